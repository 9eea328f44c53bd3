/*
 * Opens a payment page in a WebView. onCreate builds the URL from URLUtil.getPays(), the stored
 * user Id and the money extra, enables JavaScript, registers a JavaScriptInterface under the name
 * HTMLOUT and loads the page. After each page finishes loading, the WebViewClient runs script that
 * passes the document's scrollWidth back through HTMLOUT.getContentWidth, which stores it in
 * webviewContentWidth.
 */
package com.dalvilix.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvilix.activity.R;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.URLUtil;

public class AlipayPayActivity extends Activity implements View.OnClickListener{
	private LinearLayout ll_back;
	private TextView tv_title;
	private TextView tv_shenqing;
	private WebView webView;
	/**
	 * Static, so the value is shared by every instance and kept after this activity closes.
	 */
	private static int webviewContentWidth=0;
	private String money;
	private Context context;
	private StringBuffer path =new StringBuffer();

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alipay_pay);	
		init();
		tv_title.setText("支付");
		tv_shenqing.setVisibility(View.GONE);
		Intent intent=getIntent();
		// The starting Intent must carry extras with a money entry; getExtras() returns null when
		// there are none, and this call would then throw.
		money=intent.getExtras().getString("money");
		// For user Id 12 and money "0.50" the URL becomes getPays() + "?userId=12&total_fee=0.50",
		// with the values appended as they are.
		path.append(URLUtil.getPays()).append("?userId=");
		path.append(SPUtil.get(context, "Id"));
		path.append("&total_fee=").append(money);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setSaveEnabled(true);
		webView.addJavascriptInterface(new JavaScriptInterface(), "HTMLOUT");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// html加载完成之后，安卓调用js中的函数
				webView.loadUrl("javascript:window.HTMLOUT.getContentWidth(document.getElementsByTagName('html')[0].scrollWidth);");
			}
		});
		webView.loadUrl(path.toString());
	}
	/*
	 * 初始化控件
	 */
	private void init() {
		context=this;
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_shenqing=(TextView) findViewById(R.id.tv_shenqing);
		webView=(WebView) findViewById(R.id.webView);
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			this.finish();
			break;
		}
	}
	class JavaScriptInterface {
		public void getContentWidth(String value) {   
			if (value!=null) {
				webviewContentWidth = Integer.parseInt(value);
			}
		}
	}


}
