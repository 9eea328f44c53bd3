/*
 * Shows a service agreement page whose HTML is fetched from the server and rendered in a WebView,
 * with a layout chosen by the "type" extra of the launching intent. onCreate binds the views in
 * init, sets the layout mode, then starts the request in natework, whose response fills the
 * WebView later on the main thread. Accepting opens MainActivity and sets two first-use preference
 * flags to false before closing; declining or going back just closes.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.util.URLUtil;

public class XieYiStaticActivity extends Activity implements OnClickListener{
	private LinearLayout ll_back,ll_xieyi_dibu;
	private TextView tv_title,tv_shenqing;
	private Button btn_xieyi_no,btn_xieyi_yes;
	private WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xie_yi);
		init();
		// Type "1" is view-only: the back bar is shown and the bottom accept/decline bar is
		// hidden. Any other value hides the back bar and leaves the decision buttons visible.
		if (getIntent().getExtras().getString("type").equals("1")) {
			ll_back.setVisibility(View.VISIBLE);
			ll_xieyi_dibu.setVisibility(View.GONE);
		}else {
			ll_back.setVisibility(View.GONE);
		}
		tv_title.setText("安行代驾服务协议");
		tv_shenqing.setVisibility(View.GONE);
		natework();
	}
	private void natework() {
		RequestParams params=new RequestParams();
		// The request sends only itype "1"; a successful response carries the page HTML at
		// staticPage.content.
		params.put("itype", "1");
		new AsyncHttpClient().post(URLUtil.getHttpPage(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				boolean result=JSONObject.parseObject(content).getBoolean("success");
				if (result) {
					String html=JSONObject.parseObject(content).getJSONObject("staticPage").getString("content");
					// With a null base URL the HTML string is loaded as-is in UTF-8; when success
					// is false nothing is loaded and the WebView stays empty.
					webview.loadDataWithBaseURL(null, html, "text/html", "utf-8",null);
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				// Failures only reach the base handler, so the page stays blank with no message.
				super.onFailure(error, content);
			}
		});
	}

	private void init() {
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		ll_xieyi_dibu=(LinearLayout) findViewById(R.id.ll_xieyi_dibu);
		tv_title=(TextView) findViewById(R.id.tv_title);
		btn_xieyi_no=(Button) findViewById(R.id.btn_xieyi_no);
		btn_xieyi_yes=(Button) findViewById(R.id.btn_xieyi_yes);
		tv_shenqing=(TextView) findViewById(R.id.tv_shenqing);
		webview=(WebView) findViewById(R.id.webview);
		ll_back.setOnClickListener(this);
		btn_xieyi_no.setOnClickListener(this);
		btn_xieyi_yes.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_back:
			finish();
		case R.id.btn_xieyi_no:
			finish();
			break;
		case R.id.btn_xieyi_yes:
			// MainActivity is started before the flags are written and this screen finishes, so
			// the next screen is already launching when this one closes.
			Intent intent=new Intent(getApplicationContext(),MainActivity.class);
			startActivity(intent);
			// commit writes synchronously, so both flags are stored before finish runs; each flag
			// lives in its own preferences file of the same name.
			SharedPreferences share = getSharedPreferences("isFirstUse",MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putBoolean("isFirstUse", false);
			editor.commit();
			
			SharedPreferences getMap = getSharedPreferences("isFirstGetMap",MODE_PRIVATE);
			SharedPreferences.Editor getMapEditor = getMap.edit();
			getMapEditor.putBoolean("isFirstGetMap", false);
			getMapEditor.commit();
			finish();
			break;
		}
	}
}
