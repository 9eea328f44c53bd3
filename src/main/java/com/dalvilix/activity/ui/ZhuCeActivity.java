/*
 * Registers an account by phone number: the user first requests a verification code, then submits
 * phone, code and password. Both buttons check input locally (non-empty fields and phone format
 * through FormatTools) before posting with the shared StaticValues.httpclient. Each post shows a
 * progress dialog that every success, error and failure path dismisses. A successful code request
 * starts a 60-second TimeCount that disables the code button and shows the remaining seconds, and
 * onDestroy cancels it. A successful registration closes the screen; server messages and errors
 * appear as toasts.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.FormatTools;
import com.dalvilix.activity.util.Md5Util;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.activity.util.URLUtil;

public class ZhuCeActivity extends Activity implements OnClickListener {
	private LinearLayout ll_back;
	private TextView tv_title, tv_shenqing;
	private EditText et_phone, et_yanzheng, et_pwd;
	private Button btn_yanzheng, btn_submit;

	private String phone;
	private String codeKey;
	private String yanzhengma;
	private String pwd;
	private DialogTools dialogtools;
	private FormatTools formatTools;
	private Context context;
	/**
	 * Created once in onCreate with a 60000 ms span and 1000 ms ticks, and started only after a
	 * code request succeeds.
	 */
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zhu_ce);
		init();
		time = new TimeCount(60000, 1000);//构造CountDownTimer对象
		tv_title.setText("注册");
		tv_shenqing.setVisibility(View.GONE);
	}

	private void init() {
		formatTools = new FormatTools();
		dialogtools = new DialogTools();
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_yanzheng = (EditText) findViewById(R.id.et_yanzheng);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_yanzheng = (Button) findViewById(R.id.btn_yanzheng);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		ll_back.setOnClickListener(this);
		btn_yanzheng.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_yanzheng:
			phone = et_phone.getText().toString().trim();
			// codeKey is derived from the phone before the empty check, but it is sent only once
			// the phone passes both checks.
			codeKey = Md5Util.codeKey(phone);
			if (!phone.equals("")) {
				if (FormatTools.IsPhoneNum(phone)) {
					// 立即获取
					dialogtools.showDialog(context);
					RequestParams params = new RequestParams();
					params.put("phone", phone);
					params.put("codeKey", codeKey);
					StaticValues.httpclient.post(URLUtil.getYanZhengMa(),
							params, new AsyncHttpResponseHandler() {
								public void onSuccess(String str) {
									super.onSuccess(str);
									try {
										JSONObject json = JSONObject
												.parseObject(str);
										boolean success = json
												.getBoolean("success");
										if (success) {
											// The countdown starts only after the server accepts
											// the request, so a rejected or failed request leaves
											// the button clickable for an immediate retry.
											time.start();
											Toast.makeText(
													ZhuCeActivity.this,
													json.getString("msg"),
													Toast.LENGTH_SHORT).show();
											json.getString("codenum");
											dialogtools.dismissDialog();

										} else {
											Toast.makeText(
													ZhuCeActivity.this,
													json.getString("msg"),
													Toast.LENGTH_SHORT).show();
											dialogtools.dismissDialog();
										}
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(ZhuCeActivity.this,
												"未知异常！", Toast.LENGTH_LONG)
												.show();
										dialogtools.dismissDialog();
									}
								}

								// Transport or HTTP failures also close the dialog, so no outcome
								// leaves it open.
								public void onFailure(Throwable t, String strMsg) {
									Toast.makeText(ZhuCeActivity.this, "服务器异常！",
											Toast.LENGTH_LONG).show();
									dialogtools.dismissDialog();
									super.onFailure(t, strMsg);
								}

							});
				} else {
					Toast.makeText(this, "请填写正确的手机号！", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_submit:
			phone = et_phone.getText().toString().trim();
			yanzhengma = et_yanzheng.getText().toString().trim();
			pwd = et_pwd.getText().toString().trim();
			// Checks run in order: phone empty, phone format, code empty, password empty. The
			// first failure shows its own toast and nothing is sent.
			if (!phone.equals("")) {
				if (FormatTools.IsPhoneNum(phone)) {
					if (!yanzhengma.equals("")) {
						if (!pwd.equals("")) {
							// 提交注册信息
							dialogtools.showDialog(context);
							RequestParams params = new RequestParams();
							params.put("phone", phone);
							params.put("verCode", yanzhengma);
							params.put("password", pwd);
							// The code is sent as verCode and the password as typed, trimmed of
							// surrounding spaces.
							params.put("reg_source", "2");
							// cityName is StaticValues.GetCity with every 市 removed, e.g. "杭州市"
							// becomes "杭州".
							params.put("cityName", StaticValues.GetCity.replace("市", ""));
							StaticValues.httpclient.post(URLUtil.getZhuCe(),
									params, new AsyncHttpResponseHandler() {
										public void onSuccess(String str) {
											super.onSuccess(str);
											try {
												JSONObject json = JSONObject
														.parseObject(str);
												boolean success = json
														.getBoolean("success");
												if (success) {
													Toast.makeText(
															ZhuCeActivity.this,
															json.getString("msg"),
															Toast.LENGTH_SHORT)
															.show();
													dialogtools.dismissDialog();
													// The form closes only on success; when success is
													// false the user's input stays in place to correct
													// and resubmit.
													finish();
												} else {
													Toast.makeText(
															ZhuCeActivity.this,
															json.getString("msg"),
															Toast.LENGTH_SHORT)
															.show();
													dialogtools.dismissDialog();
												}
											} catch (Exception e) {
												e.printStackTrace();
												Toast.makeText(
														ZhuCeActivity.this,
														"未知异常！",
														Toast.LENGTH_LONG)
														.show();
												dialogtools.dismissDialog();
											}
										}

										public void onFailure(Throwable t,
												String strMsg) {
											Toast.makeText(ZhuCeActivity.this,
													"服务器异常！",
													Toast.LENGTH_LONG).show();
											dialogtools.dismissDialog();
											super.onFailure(t, strMsg);
										}

									});
						} else {
							Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(this, "请填写正确的手机号！", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// The code countdown stops with the screen.
		time.cancel();
		super.onDestroy();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		/**
		 * millisInFuture is the total span and countDownInterval the tick spacing, both in
		 * milliseconds.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// When the span elapses the button is re-enabled and shows the retry label.
			btn_yanzheng.setText("点击重新获取");
			btn_yanzheng.setClickable(true);	
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_yanzheng.setClickable(false);// 防止重复点击
			// The label shows whole remaining seconds by integer division, e.g. 59500 ms shows
			// "59秒"; anything under 1000 ms shows "0秒".
			if (millisUntilFinished / 1000 < 1) {
				btn_yanzheng.setText("0秒");
			} else {
				btn_yanzheng.setText(millisUntilFinished / 1000 + "秒");
			}
		}

	}
}
