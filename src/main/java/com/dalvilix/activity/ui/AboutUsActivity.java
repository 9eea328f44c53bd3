/*
 * Shows one HTML page fetched from the server. onCreate binds the views in init, sets the title,
 * hides tv_shenqing and calls natework. natework shows the progress dialog and posts itype=41 to
 * URLUtil.getHttpPage(). When the JSON reply has success true, the handler renders its
 * staticPage.content string in wv_aboutus; every outcome, including a parse error or a network
 * failure, dismisses the dialog. Tapping ll_back closes the screen.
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

public class AboutUsActivity extends Activity implements View.OnClickListener{
	private LinearLayout ll_back;
	private TextView tv_title;
	private TextView tv_shenqing;
	private WebView wv_aboutus;
	private Context context;
	private DialogTools dialogTools;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);	
		// init must run before the next lines, which use the views it looks up.
		init();
		tv_title.setText("关于我们");
		tv_shenqing.setVisibility(View.GONE);
		natework();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		context=this;
		dialogTools=new DialogTools();
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_shenqing=(TextView) findViewById(R.id.tv_shenqing);
		wv_aboutus=(WebView) findViewById(R.id.wv_aboutus);
		ll_back.setOnClickListener(this);
	}

	/**
	 * 网络请求
	 */
	private void natework() {
		dialogTools.showDialog(context);
		RequestParams params=new RequestParams();
		params.put("itype", "41");
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(URLUtil.getHttpPage(), params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// getBoolean yields a Boolean, so a reply without a success key makes the
					// unboxing throw, and the catch below shows the toast and dismisses the
					// dialog.
					if (JSONObject.parseObject(content).getBoolean("success")) {
						// With null base and history URLs, the HTML string from the reply is
						// rendered directly as text/html in UTF-8.
						wv_aboutus.loadDataWithBaseURL(null, JSONObject.parseObject(content).getJSONObject("staticPage").getString("content"), "text/html" , "utf-8", null);
						dialogTools.dismissDialog();
					}else {
						dialogTools.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(AboutUsActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(AboutUsActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}

		}); 	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			this.finish();
			break;
		}

	}
}
