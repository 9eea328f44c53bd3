/*
 * Shows a static HTML page titled 如何提升等级. On creation it posts itype 14 to URLUtil.getHttpPage and
 * renders the returned staticPage.content in a WebView. A DialogTools progress dialog is shown
 * before the request and dismissed on every outcome: success, a server-reported failure with its
 * msg toast, an exception while reading the response, or a network failure.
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

public class UpRuleActivity extends Activity implements View.OnClickListener{
	/**
	 * 声明标题栏,返回,报名
	 */
	private LinearLayout ll_back;
	private TextView tv_title;
	private TextView tv_shenqing;
	/**
	 * 声明文本Webview
	 */
	private WebView webview;
	
	private Context context;
	private DialogTools dialogTools;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_up_rule);
		// init must come first because it assigns tv_title, tv_shenqing, context and dialogTools,
		// which the next lines and natework use.
		init();
		tv_title.setText("如何提升等级");
		tv_shenqing.setVisibility(View.GONE);
		
		natework();
	}

	/**
	 * 初始化findViewById
	 */
	private void init() {
		dialogTools = new DialogTools();
		context = this;
		ll_back = (LinearLayout)findViewById(R.id.ll_back);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_shenqing = (TextView)findViewById(R.id.tv_shenqing);
		webview = (WebView)findViewById(R.id.webviews);
		
		ll_back.setOnClickListener(this);
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			UpRuleActivity.this.finish();
			break;

		default:
			break;
		}
		
	}
	
	private void natework(){
		// The dialog opens here and each branch of the handler below dismisses it.
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("itype", "14");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getHttpPage(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// The response is parsed again on each access; a false success flag routes to
					// the toast showing the server's msg field.
					if (JSONObject.parseObject(content).getBoolean("success")) {
						
						// The content string is loaded as UTF-8 HTML with no base URL.
						webview.loadDataWithBaseURL(null,JSONObject.parseObject(content).getJSONObject("staticPage").getString("content"), "text/html", "utf-8",null);
						dialogTools.dismissDialog();
					}else{
						Toast.makeText(UpRuleActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
					
				} catch (Exception e) {
					// Non-JSON content or a missing key throws here and ends in a generic
					// unknown-error toast instead of crashing the handler.
					e.printStackTrace();
					Toast.makeText(UpRuleActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
				
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				// Network or server errors get their own toast and also close the dialog.
				Toast.makeText(UpRuleActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}
		});
	}

}
