/*
 * Shows a static level-privileges page. On creation it hides the title bar and the apply button,
 * posts itype 13 to the shared page endpoint, and renders the returned staticPage HTML in the
 * WebView. A progress dialog stays up from the request until a reply arrives, whether success or
 * failure, and failures appear as toasts.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.URLUtil;

public class DengJiQuanXianActivity extends Activity implements
		View.OnClickListener {
	private LinearLayout ll_back;
	private TextView tv_title,tv_shenqing;
	private DialogTools dialogTools;
	private Context context;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features can no longer be requested once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_deng_ji_quan_xian);
		// Binds the views, so it has to come before the setText and setVisibility calls that
		// follow.
		init();
		tv_title.setText("等级特权");
		tv_shenqing.setVisibility(View.GONE);
		natework();
	}
	private void init() {
		dialogTools = new DialogTools();
		context = this;
		ll_back = (LinearLayout)findViewById(R.id.ll_back);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_shenqing = (TextView)findViewById(R.id.tv_shenqing);
		webview = (WebView)findViewById(R.id.webview);
		ll_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		}
	}
	private void natework(){
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("itype", "13");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getHttpPage(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// getBoolean returns a Boolean; if the reply has no success field, unboxing it
					// throws and the catch below shows the generic toast.
					boolean success = JSONObject.parseObject(content).getBoolean("success");
					if (success) {
						// The HTML is read from staticPage.content and loaded with a null base
						// URL; a missing staticPage makes this line throw into the catch.
						webview.loadDataWithBaseURL(null, JSONObject.parseObject(content).getJSONObject("staticPage").getString("content"), "text/html", "utf-8", null);
						dialogTools.dismissDialog();
					}else{
						Toast.makeText(DengJiQuanXianActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(DengJiQuanXianActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Network and HTTP errors land here, and this branch closes the dialog too so it
				// does not stay on screen.
				Toast.makeText(DengJiQuanXianActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}
		});
	}
}
