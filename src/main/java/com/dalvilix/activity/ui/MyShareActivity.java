/*
 * Shows the current user's share code and discount amount, and lets them send a promotion text to
 * other apps. onCreate binds the views and then calls natework, which posts the stored user id to
 * the share endpoint. On success the response's db object fills the code, amount and share-text
 * views. Otherwise a toast shows the server message or an error. The share button reads the
 * sharecode and price fields that this response handler sets, so its text depends on that request
 * having succeeded first.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.imgloader.ImageLoader;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.URLUtil;

/**
 * 分享有礼
 */
public class MyShareActivity extends Activity implements OnClickListener {

	private TextView tv_title,tv_shenqing,tv_qm,tv_money,tv_share_text;
	private Button btn_share;
	private LinearLayout ll_back;
	private String sharecode;
	private String shareprice;
	private DialogTools dialogTools;
	private Context context;
	private ImageLoader imageLoader;
	/**
	 * Whole-yuan amount parsed from shareprice. It is 0 until a successful response, and the share
	 * button reads it as well as the amount view.
	 */
	int price = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, because Android throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_share);
		// init looks up the views, so it has to run before any setText or visibility call below.
		init();
		tv_title.setText("分享有礼");
		tv_shenqing.setVisibility(View.GONE);
		natework();
	}

	private void init() {
		dialogTools = new DialogTools();
		context = this;
		imageLoader = new ImageLoader(context);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		btn_share = (Button) findViewById(R.id.btn_share);
		tv_qm = (TextView) findViewById(R.id.tv_qm);
		tv_share_text = (TextView) findViewById(R.id.tv_share_text);
		tv_money = (TextView) findViewById(R.id.tv_money);
		ll_back.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		
	}

	private void natework() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("user_id", SPUtil.get(context, "Id"));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getShare(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						
						try {
							// Every lookup in this handler parses content again. A non-JSON body,
							// or a missing success key unboxed to boolean, throws and ends in the
							// catch below.
							if (JSONObject.parseObject(content).getBoolean(
									"success")) {
								sharecode = JSONObject.parseObject(content).getJSONObject("db").getString("code");
								shareprice = JSONObject.parseObject(content).getJSONObject("db").getString("price");
								// The int cast truncates toward zero, so "12.8" gives 12 and "5.0"
								// gives 5. A missing price makes parseDouble throw, which the
								// catch turns into a toast.
								price =(int)Double.parseDouble(shareprice);
								tv_share_text.setText("安途出行为您提供了优惠券，您可以分享给您的好友，下单立减" + price + "元。【安途出行】");
								tv_money.setText(price+"");
								tv_qm.setText(sharecode);
								// Each branch and the catch dismiss the progress dialog
								// themselves, so it closes on every outcome of the request.
								dialogTools.dismissDialog();
							} else {
								Toast.makeText(MyShareActivity.this,
										JSONObject.parseObject(content).getString("msg"),
										Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(MyShareActivity.this, "未知异常!",
									Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(MyShareActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
					
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_share:
			// ACTION_SEND with type text/plain, wrapped in createChooser, lets the user pick any
			// app that accepts plain text.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			intent.putExtra(Intent.EXTRA_TEXT, "使用我的安途出行优惠码：" + sharecode
					+ "，即可在代驾服务中优惠"+price+"元。快来体验吧 !http://www.app.example/down.html【安途出行】");
			startActivity(Intent.createChooser(intent, "分享到"));
			break;

		default:
			break;
		}
	}

}
