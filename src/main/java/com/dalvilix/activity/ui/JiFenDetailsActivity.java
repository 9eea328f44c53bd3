/*
 * Shows one gift's details and lets the user redeem it for points. onCreate reads the gift id from
 * the intent extras, and natework posts it to the detail endpoint. The reply fills the image and
 * the HTML description in the WebView, and sets the content and credit fields. Tapping the redeem
 * button opens a confirmation dialog that shows content; confirming calls duiNatework, which posts
 * the stored user id, the gift id and credit to the redeem endpoint and closes the screen on
 * success. content and credit are set only once the detail reply arrives, so a redeem sent before
 * then carries them as null.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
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

public class JiFenDetailsActivity extends Activity implements OnClickListener {
	private Button btn_duihuan;
	private LinearLayout ll_back;
	private TextView tv_title, tv_shenqing;
	private String id, content, credit;
	private WebView webview;
	private DialogTools dialogTools;
	private Context context;
	private  ImageLoader imageLoader;
	private ImageView img_my_img;
	private JSONObject jsonObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ji_fen_details);
		init();
		Intent intent = getIntent();
		// getExtras() returns null when the intent has no extras, so the caller must always put an
		// "id" extra. The id is kept here because both requests send it.
		id = intent.getExtras().getString("id");
		tv_title.setText("详情");
		tv_shenqing.setVisibility(View.GONE);
		// Runs after init because the response handler uses dialogTools, imageLoader and the views
		// that init looks up.
		natework();
	}

	private void init() {
		context = this;
		dialogTools = new DialogTools();
		imageLoader=new ImageLoader(context);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		btn_duihuan = (Button) findViewById(R.id.btn_duihuan);
		webview = (WebView) findViewById(R.id.webview);
		img_my_img = (ImageView) findViewById(R.id.img_my_img);
		
		ll_back.setOnClickListener(this);
		btn_duihuan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_duihuan:
			// A new dialog is built on every tap. Both of its buttons cancel it, and touches
			// outside it are ignored.
			final Dialog dialog = new Dialog(context, R.style.dialog);
			View dialog_view = LayoutInflater.from(this).inflate(R.layout.duihuan_jifen, null);
			dialog.setContentView(dialog_view);
			TextView tv_content = (TextView) dialog_view.findViewById(R.id.tv_content);
			Button btn_no = (Button) dialog_view.findViewById(R.id.btn_no);
			Button btn_yes = (Button) dialog_view.findViewById(R.id.btn_yes);
			tv_content.setText(content);
			btn_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			btn_yes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The redeem request is sent first and the dialog is closed at once. The
					// result is reported by a toast, not inside the dialog.
					duiNatework();
					dialog.cancel();
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			break;
		default:
			break;
		}
	}

	private void natework() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("id", id);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post(URLUtil.getJiFenxq(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				try {
					// getBoolean returns a Boolean. A reply without "success" therefore unboxes
					// null and throws, and the catch below turns that into the generic error
					// toast.
					if (JSONObject.parseObject(arg0).getBoolean("success")) {
						jsonObject = JSONObject.parseObject(arg0).getJSONObject("gift");
						content = jsonObject.getString("promt");
						imageLoader.DisplayImage(jsonObject.getString("gift_image"), img_my_img);
						// The description is an HTML fragment. It is loaded with no base URL as
						// UTF-8 text.
						webview.loadDataWithBaseURL(null, jsonObject.getString("discrib"), "text/html", "utf-8",null);
						// Kept as a string and sent back unchanged as gscore when the user
						// redeems.
						credit = jsonObject.getString("credit");
						// Each branch dismisses the loading dialog itself, so every outcome closes
						// it, including a parse failure or a network error.
						dialogTools.dismissDialog();
					} else {
						Toast.makeText(JiFenDetailsActivity.this, JSONObject.parseObject(arg0).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(JiFenDetailsActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(JiFenDetailsActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}
		});
	}

	private void duiNatework() {
		RequestParams params = new RequestParams();
		// The user id comes from the "Id" preference, which the quick login screen stores after a
		// successful login.
		params.put("user_id", SPUtil.get(context, "Id"));
		params.put("gift_id", id);
		params.put("gscore", credit);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post(URLUtil.getJiFendh(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				try {
					if (JSONObject.parseObject(arg0).getBoolean("success")) {
						JSONObject.parseObject(arg0).getJSONObject("gift");
						Toast.makeText(JiFenDetailsActivity.this, JSONObject.parseObject(arg0).getString("msg"), Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(JiFenDetailsActivity.this, JSONObject.parseObject(arg0).getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(JiFenDetailsActivity.this, "数据返回不正确!", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(JiFenDetailsActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
			}
		});

	}
}
