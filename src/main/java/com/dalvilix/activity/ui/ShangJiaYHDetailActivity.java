/*
 * Shows one merchant discount. It takes an id from the launching intent, posts it to the server,
 * and renders the returned merchantDiscount context field as HTML in wv_content. Only the back
 * button has a click handler.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.util.URLUtil;

public class ShangJiaYHDetailActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	/**
	 * Replaced in onCreate by the intent's id extra before any request is made.
	 */
	private String id = "1";

	private LinearLayout ll_back;
	private TextView tv_title;
	private TextView tv_shenqing;
	private ImageView iv_bussiness_img;
	private WebView wv_content;
	
	private JSONObject jsonObject;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sjyh_detail);

		// The launching intent must carry extras with a string id, because the result of
		// getExtras() is used directly.
		id = this.getIntent().getExtras().getString("id");

		mContext = this;
		// init must come before the title lines and natework, which use the views it assigns.
		init();

		tv_title.setText("商家优惠信息");
		tv_shenqing.setVisibility(View.GONE);
		natework();
	}

	private void natework() {
		RequestParams params = new RequestParams();
		params.put("id", id);
		AsyncHttpClient httpclient = new AsyncHttpClient();
		httpclient.post(URLUtil.getBussinessDetail(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						// The body is parsed twice: once to read success, and again into
						// jsonObject for the content.
						boolean success = JSONObject.parseObject(arg0)
								.getBoolean("success");
						if (success) {
							jsonObject = JSONObject.parseObject(arg0);
							jsonObject.getJSONObject("merchantDiscount").getString("bigPic");
							String html = jsonObject.getJSONObject("merchantDiscount").getString("context");  
							// With a null base URL the WebView uses about:blank as the base; the
							// content is declared as UTF-8 text/html.
							wv_content.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						// A failed request leaves the page showing only its title.
						super.onFailure(arg0, arg1);
					}
				});
	}

	private void init() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		iv_bussiness_img = (ImageView) findViewById(R.id.iv_bussiness_img);
		wv_content = (WebView) findViewById(R.id.wv_content);
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;

		default:
			break;
		}
	}

}
