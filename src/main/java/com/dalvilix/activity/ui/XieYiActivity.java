/*
 * Shows a service agreement page fetched from the server in a WebView and records acceptance.
 * natework posts itype "1" to the page URL and loads the "staticPage" "content" HTML from a
 * successful reply into the WebView. After each page load, the WebViewClient runs a script that
 * passes the document's scrollWidth back through the "HTMLOUT" interface into the static
 * webviewContentWidth. Accepting starts MainActivity, writes false for "isFirstUse" and
 * "isFirstGetMap" in their preference files, and finishes; declining only finishes.
 */
package com.dalvilix.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.util.URLUtil;

public class XieYiActivity extends Activity implements View.OnClickListener{

	private LinearLayout ll_back;
	private TextView tv_title,tv_shenqing;
	private Button btn_xieyi_no,btn_xieyi_yes;
	private LinearLayout ll_xieyi_dibu;
	private WebView webview;
	/**
	 * Static, so the value is shared by all instances and outlives this activity; only
	 * JavaScriptInterface writes it.
	 */
	private static int webviewContentWidth = 0 ;
	
	@SuppressLint("JavascriptInterface") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xie_yi);
		init();
		tv_title.setText("示例服务协议");
		tv_shenqing.setVisibility(View.GONE);
		ll_back.setVisibility(View.GONE);

		webview.getSettings().setJavaScriptEnabled(true); // 启用js
		webview.setSaveEnabled(true);
		// Registered only on API 17 and above, where only @JavascriptInterface methods are
		// callable from script; on older versions window.HTMLOUT does not exist in the page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webview.addJavascriptInterface(new JavaScriptInterface(), "HTMLOUT"); //获取原页面宽度
		}
		webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished load, including the HTML from loadDataWithBaseURL;
                // scrollWidth is the full width of the html element, passed as a number to
                // getContentWidth.
                webview.loadUrl("javascript:window.HTMLOUT.getContentWidth(" + "document.getElementsByTagName('html')[0].scrollWidth);");
            }
		});
		natework();
	}
	//java方法提供给js调用
   class JavaScriptInterface {
       /**
        * A null value leaves the previous width in place; any other value is parsed as an int.
        */
       @JavascriptInterface
       public void getContentWidth(String value) {
           if (value != null) {
               webviewContentWidth = Integer.parseInt(value);
           }
       }
   }
	
	private void natework(){
		RequestParams	params = new RequestParams();
		params.put("itype", "1");
		new AsyncHttpClient().post(URLUtil.getHttpPage(),params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				JSONObject jsonObject = JSONObject.parseObject(arg0);
				jsonObject.getString("res");
				if (jsonObject.getBoolean("success")) {
					String content = jsonObject.getJSONObject("staticPage").getString("content");
					// With a null base URL, the HTML is loaded as UTF-8 text and no history URL is
					// given.
					webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
				} else {
					Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(getApplicationContext(), "服务器或网络异常!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void init(){
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_xieyi_no = (Button) findViewById(R.id.btn_xieyi_no);
		btn_xieyi_yes = (Button) findViewById(R.id.btn_xieyi_yes);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		ll_xieyi_dibu = (LinearLayout) findViewById(R.id.ll_xieyi_dibu);
		webview = (WebView) findViewById(R.id.webview);
		
		ll_back.setOnClickListener(this);
		btn_xieyi_no.setOnClickListener(this);
		btn_xieyi_yes.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_xieyi_no:
			finish();
			break;
		case R.id.btn_xieyi_yes:
			// MainActivity is started before the flags are written; commit writes each file
			// synchronously, so both values are stored before finish runs.
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			SharedPreferences pref = getSharedPreferences("isFirstUse", Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean("isFirstUse", false);
			edit.commit();
			
			// Each flag lives in its own preference file under a key of the same name.
			SharedPreferences pref1 = getSharedPreferences("isFirstGetMap", Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit1 = pref1.edit();
			edit1.putBoolean("isFirstGetMap", false);
			edit1.commit();
			
			finish();
			break;
			
		}
	}
	
}
