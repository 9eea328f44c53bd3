/*
 * Logs a user in with a phone number and a verification code. One button requests a code by
 * posting the trimmed phone number and an Md5Util key derived from it. The other button runs local
 * checks on the phone number, the code and the agreement checkbox, and if they pass it posts the
 * login through the shared StaticValues.httpclient. A successful login stores the returned id,
 * phone, itype and service number in SPUtil preferences and then finishes; other screens read
 * these values later, such as the gift detail screen reading "Id". Each request shows a loading
 * dialog, and every reply path dismisses it.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.activity.util.URLUtil;

public class KuaiLoginActivity extends Activity implements OnClickListener {

	private LinearLayout ll_back;
	private ImageView img_pu_denglu;
	private TextView tv_title;
	private EditText et_phone, et_yanzheng;
	private CheckBox cb_xiuyi;
	private TextView tv_xiuyi;
	private Button btn_login, btn_yanzheng;
	private Context context;
	private String phone, yanzhengma, codeKey;
	private DialogTools dialogtools;
	private FormatTools formatTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kuai_login);
		init();

		// Hidden right after init wires its listener. While it stays GONE, its click path to
		// PuTongLoginActivity gets no taps.
		img_pu_denglu.setVisibility(View.GONE);
	}

	private void init() {
		formatTools = new FormatTools();
		dialogtools = new DialogTools();
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_xiuyi = (TextView) findViewById(R.id.tv_xiuyi);

		img_pu_denglu = (ImageView) findViewById(R.id.img_pu_denglu);

		et_phone = (EditText) findViewById(R.id.et_phone);
		et_yanzheng = (EditText) findViewById(R.id.et_yanzheng);
		cb_xiuyi = (CheckBox) findViewById(R.id.cb_xiuyi);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_yanzheng = (Button) findViewById(R.id.btn_yanzheng);

		ll_back.setOnClickListener(this);
		tv_xiuyi.setOnClickListener(this);
		img_pu_denglu.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_yanzheng.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.img_pu_denglu:
			Intent intent = new Intent(KuaiLoginActivity.this, PuTongLoginActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_yanzheng:
			// Trimmed so that surrounding spaces neither slip past the empty check nor reach the
			// server.
			phone = et_phone.getText().toString().trim();
			// Computed before the checks, so a key is derived even for an empty or malformed
			// number. It is sent only when the number passes IsPhoneNum.
			codeKey = Md5Util.codeKey(phone);
			if (phone.equals("")) {
				Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
			} else if (FormatTools.IsPhoneNum(phone)) {
				dialogtools.showDialog(context);
				RequestParams params = new RequestParams();
				params.put("phone", phone);
				params.put("codeKey", codeKey);
				StaticValues.httpclient.post(URLUtil.getYanZhengMa(), params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							JSONObject jsonObject = JSONObject.parseObject(arg0);
							// On either outcome the server's msg is shown and the loading dialog
							// is dismissed. Only a parse error or a missing "success" (null
							// unboxing) reaches the catch.
							if (jsonObject.getBoolean("success")) {
								Toast.makeText(KuaiLoginActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
								jsonObject.getString("codenum");
								dialogtools.dismissDialog();
							} else {
								Toast.makeText(KuaiLoginActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
								dialogtools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							dialogtools.dismissDialog();
							Toast.makeText(KuaiLoginActivity.this, "服务器异常！", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						// A network failure shows the same server toast as an unreadable reply and
						// still dismisses the dialog.
						Toast.makeText(KuaiLoginActivity.this, "服务器异常！", Toast.LENGTH_LONG).show();
						dialogtools.dismissDialog();
						super.onFailure(arg0, arg1);
					}
				});

			} else {
				Toast.makeText(this, "请填写正确的手机号！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.btn_login:
			phone = et_phone.getText().toString().trim();
			yanzhengma = et_yanzheng.getText().toString().trim();
			// The checks run in a fixed order: empty phone, phone format, empty code, unchecked
			// agreement. The first check that fails shows its toast, and nothing is sent.
			if (phone.equals("")) {
				Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
			} else if (FormatTools.IsPhoneNum(phone)) {
				if (!yanzhengma.equals("")) {
					if (cb_xiuyi.isChecked()) {
						dialogtools.showDialog(context);
						RequestParams params = new RequestParams();
						params.put("phone", phone);
						params.put("verCode", yanzhengma);
						// A fixed source value sent with every quick login.
						params.put("reg_source", "2");
						// Removes the city suffix from the shared city name, so "北京市" is sent as
						// "北京". replace removes every occurrence, and GetCity must not be null
						// here.
						params.put("cityName", StaticValues.GetCity.replace("市", ""));
						// Both ids are read from preferences saved elsewhere and sent exactly as
						// SPUtil.get returns them.
						params.put("baiduId", SPUtil.get(context, "baiduId"));
						params.put("channelId", SPUtil.get(context, "channelId"));
						StaticValues.httpclient.post(URLUtil.getKuaiLogin(), params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String arg0) {
								super.onSuccess(arg0);
								try {
									JSONObject jsonObject = JSONObject.parseObject(arg0);
									if (jsonObject.getBoolean("success")) {
										Toast.makeText(KuaiLoginActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
										// Later screens read these four keys; for example, the
										// gift detail screen sends "Id" as user_id. They are
										// written through the application context before finish(),
										// so they outlive this activity.
										SPUtil.set(getApplicationContext(), "Id", jsonObject.getString("id"));
										SPUtil.set(getApplicationContext(), "phone", jsonObject.getString("phone"));
										SPUtil.set(getApplicationContext(), "itype", jsonObject.getString("itype"));
										SPUtil.set(getApplicationContext(), "SERVICE_TEL", jsonObject.getString("SERVICE_TEL"));
										dialogtools.dismissDialog();
										// Finishing returns to whichever screen opened this one.
										// The logged-in state lives only in the stored
										// preferences.
										finish();
									} else {
										Toast.makeText(KuaiLoginActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
										dialogtools.dismissDialog();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(KuaiLoginActivity.this, "未知异常！", Toast.LENGTH_LONG).show();
									dialogtools.dismissDialog();
								}
							}

							@Override
							public void onFailure(Throwable arg0, String arg1) {
								Toast.makeText(KuaiLoginActivity.this, "服务器异常！", Toast.LENGTH_LONG).show();
								dialogtools.dismissDialog();
								super.onFailure(arg0, arg1);
							}
						});
					} else {
						Toast.makeText(this, "请同意协议！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "请填写正确的手机号！", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

}
