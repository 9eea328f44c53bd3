/*
 * Validates a phone number and password, then posts them with push identifiers to the login
 * endpoint and stores the returned user fields. init looks up the views, wires clicks to onClick
 * and starts the push service through baiduInit, but only while no baiduId is saved. onClick
 * checks the fields in order and sends the request only when the agreement box cb_xiuyi is ticked.
 * On success it opens MainActivity, saves Id, phone, itype and SERVICE_TEL through SPUtil and
 * finishes.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.push.Utils;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.FormatTools;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.activity.util.URLUtil;

/**
 * 普通登录
 */
public class PuTongLoginActivity extends Activity implements View.OnClickListener {

	private LinearLayout ll_back;
	private TextView tv_title, tv_shenqing, tv_xiuyi, tv_zhuce, tv_wangji;
	private Button btn_login;
	private EditText et_phone, et_pwd;
	private CheckBox cb_xianshi, cb_xiuyi;
	private Context context;
	private DialogTools dialogtools;
	private FormatTools formatTools;
	/**
	 * Filled from the trimmed inputs on each login click.
	 */
	private String phone, pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pu_tong_login);
		init();
		tv_title.setText("登录");
		tv_shenqing.setText("快速登录");
		// setFlags replaces the paint's flags with the underline flag alone rather than adding it
		// to the existing ones.
		tv_wangji.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_zhuce.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		cb_xianshi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked shows the password as plain text; unchecked restores the masked password
				// type.
				if (isChecked) {
					et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable editable = et_pwd.getText();
					// Changing the input type can reset the cursor, so the selection is put back
					// at the end of the text.
					Selection.setSelection(editable, editable.length());
				} else {
					et_pwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable editable = et_pwd.getText();
					Selection.setSelection(editable, editable.length());
				}
			}
		});

	}

	/**
	 * 百度推送
	 */
	private void baiduInit() {
		// Starts push work with the api_key read from the app metadata by Utils.getMetaValue; the
		// login request later sends whatever baiduId and channelId SPUtil holds at that time.
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(getApplicationContext(), "api_key"));
		// Uses a custom notification layout with its icon, title and time view ids. Tapping a
		// notification clears it, and arrival plays the default sound and vibration.
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				getApplicationContext(), R.layout.notification_custom_builder,
				R.id.notification_icon, R.id.notification_title,
				R.id.notification_time);
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(R.drawable.ic_launcher);
		// Registered under builder id 1 on this activity's context.
		PushManager.setNotificationBuilder(this, 1, cBuilder);

	}

	private void init() {
		formatTools = new FormatTools();
		dialogtools = new DialogTools();
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		tv_xiuyi = (TextView) findViewById(R.id.tv_xiuyi);
		tv_zhuce = (TextView) findViewById(R.id.tv_zhuce);
		tv_wangji = (TextView) findViewById(R.id.tv_wangji);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		cb_xianshi = (CheckBox) findViewById(R.id.cb_xianshi);
		cb_xiuyi = (CheckBox) findViewById(R.id.cb_xiuyi);
		btn_login = (Button) findViewById(R.id.btn_login);

		ll_back.setOnClickListener(this);
		tv_shenqing.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		tv_xiuyi.setOnClickListener(this);
		tv_wangji.setOnClickListener(this);
		tv_zhuce.setOnClickListener(this);

		// 初始化百度
		if (SPUtil.get(context, "baiduId").equals("")) {
			baiduInit();
			Log.d("MyPushMessageReceiver", "login");
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_login:
			// Trimming means an input of only spaces counts as empty.
			phone = et_phone.getText().toString().trim();
			pwd = et_pwd.getText().toString().trim();
			// The checks run in order (empty phone, phone format via FormatTools.IsPhoneNum, empty
			// password), and only the first failure is shown.
			if (phone.equals("")) {
				Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
			} else if (!FormatTools.IsPhoneNum(phone)) {
				Toast.makeText(this, "请填写正确的手机号！", Toast.LENGTH_SHORT).show();
			} else if (pwd.equals("")) {
				Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				// With the agreement box unticked, no request is made; the else branch only shows
				// a toast.
				if (cb_xiuyi.isChecked()) {
					dialogtools.showDialog(context);
					RequestParams params = new RequestParams();
					params.put("phone", phone);
					params.put("password", pwd);
					params.put("baiduId", SPUtil.get(context, "baiduId"));
					params.put("channelId", SPUtil.get(context, "channelId"));
					// Uses the shared StaticValues.httpclient rather than creating a new client
					// for each request.
					StaticValues.httpclient.post(URLUtil.getLogin(), params,
							new AsyncHttpResponseHandler() {
								public void onSuccess(String data) {
									super.onSuccess(data);
									try {
										JSONObject jsonObject = JSONObject
												.parseObject(data);
										if (jsonObject.getBoolean("success")) {
											Toast.makeText(
													PuTongLoginActivity.this,
													jsonObject
															.getString("msg"),
													Toast.LENGTH_SHORT).show();
											Intent intent = new Intent(
													PuTongLoginActivity.this,
													MainActivity.class);
											startActivity(intent);
											// The user fields are written right after
											// startActivity in the same callback, then the dialog
											// closes and this screen finishes; the stored "Id" is
											// what PayMoneyActivity sends as userId.
											SPUtil.set(
													getApplicationContext(),
													"Id",
													jsonObject
															.getString("id"));
											SPUtil.set(
													getApplicationContext(),
													"phone",
													jsonObject
															.getString("phone"));
											SPUtil.set(
													getApplicationContext(),
													"itype",
													jsonObject
															.getString("itype"));
											SPUtil.set(
													getApplicationContext(),
													"SERVICE_TEL",
													jsonObject
															.getString("SERVICE_TEL"));
											dialogtools.dismissDialog();
											finish();
										} else {
											Toast.makeText(
													PuTongLoginActivity.this,
													jsonObject
															.getString("msg"),
													Toast.LENGTH_SHORT).show();
											dialogtools.dismissDialog();
										}

									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(
												PuTongLoginActivity.this,
												"未知异常！", Toast.LENGTH_LONG).show();
										dialogtools.dismissDialog();
									}
								};

								public void onFailure(Throwable error,
										String content) {
									// Unlike the success handler, this one shows the toast and
									// dismisses the dialog before the superclass call.
									Toast.makeText(PuTongLoginActivity.this,
											"服务器异常！", Toast.LENGTH_LONG).show();
									dialogtools.dismissDialog();
									super.onFailure(error, content);
								};
							});
				} else {
					Toast.makeText(this, "请同意协议！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.tv_shenqing:
			// Switching to KuaiLoginActivity finishes this screen, whereas the forgot-password and
			// register screens below keep it on the back stack.
			intent = new Intent(this, KuaiLoginActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.tv_wangji:
			intent = new Intent(this, WangJiPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_zhuce:
			intent = new Intent(this, ZhuCeActivity.class);
			startActivity(intent);

			break;

		default:
			break;
		}
	}
}
