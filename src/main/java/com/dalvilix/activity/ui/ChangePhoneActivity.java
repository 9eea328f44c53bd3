/*
 * Lets the user change the account's phone number in two steps: first request a verification code
 * for the typed number, then submit the number with that code. onCreate inflates the layout, and
 * init wires every clickable view to the single onClick, which switches on the view id. Both
 * requests use the shared StaticValues.httpclient. A loading dialog is shown before each post and
 * closed in every callback branch. The account id is read from SPUtil under "Id".
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.activity.util.URLUtil;

public class ChangePhoneActivity extends Activity implements OnClickListener{
	private LinearLayout ll_back;
	private TextView tv_title,tv_shenqing,tv_xiuyi;
	private EditText et_phone,et_yanzheng;
	private Button btn_yanzheng,btn_queding;
	private CheckBox cb_xiuyi;
	/**
	 * Overwritten from the input boxes on each button press and used only by that press's request.
	 */
	private String phone,codeKey,yanzhengma;
	private Context context;
	private DialogTools dialogtools;
	private FormatTools formatTools;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_phone);
		// Must come before the tv_title and tv_shenqing calls below, because those fields stay
		// null until findViewById runs in init.
		init();
		tv_title.setText("修改手机号");
		// The shared header's right-hand text view has no role on this screen, so it is hidden.
		tv_shenqing.setVisibility(View.GONE);
	}
	private void init() {
		formatTools = new FormatTools();
		dialogtools = new DialogTools();
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		tv_xiuyi = (TextView) findViewById(R.id.tv_xiuyi);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_yanzheng = (EditText) findViewById(R.id.et_yanzheng);
		btn_yanzheng = (Button) findViewById(R.id.btn_yanzheng);
		btn_queding = (Button) findViewById(R.id.btn_queding);
		cb_xiuyi = (CheckBox) findViewById(R.id.cb_xiuyi);
		ll_back.setOnClickListener(this);
		btn_yanzheng.setOnClickListener(this);
		btn_queding.setOnClickListener(this);
		btn_queding.setOnClickListener(this);
		tv_xiuyi.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_yanzheng:
			phone = et_phone.getText().toString().trim();
			// The trimmed number is run through Md5Util.codeKey, and the result is posted
			// alongside it as "codeKey".
			codeKey = Md5Util.codeKey(phone);
			// The empty check comes first, then FormatTools.IsPhoneNum; each failing check shows
			// its own toast, and no request is sent.
			if(!phone.equals("")){
				if(FormatTools.IsPhoneNum(phone)){
					// Every callback path dismisses this dialog: a true success flag, a false
					// flag, a parse exception and an HTTP failure.
					dialogtools.showDialog(context);
					RequestParams params = new RequestParams();
					params.put("phone", phone);
					params.put("codeKey", codeKey);
					StaticValues.httpclient.post(URLUtil.getYanZhengMa(), params, new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(String arg0) {
							super.onSuccess(arg0);
							try {
								JSONObject json = JSONObject.parseObject(arg0);
								// The reply must be JSON with a boolean "success" and a "msg"; the
								// server's msg is shown whether the flag is true or false.
								if(json.getBoolean("success")){
									Toast.makeText(ChangePhoneActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
									String codenum = json.getString("codenum");
									dialogtools.dismissDialog();
								}else{
									Toast.makeText(ChangePhoneActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
									dialogtools.dismissDialog();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(ChangePhoneActivity.this, "未知异常！", Toast.LENGTH_LONG).show();
								dialogtools.dismissDialog();
							}	
						}
						@Override
						public void onFailure(Throwable arg0, String arg1) {
							Toast.makeText(ChangePhoneActivity.this, "服务器异常！", Toast.LENGTH_LONG).show();
							dialogtools.dismissDialog();
							super.onFailure(arg0, arg1);
						}
					});
				}else{
					Toast.makeText(this, "请填写正确的手机号！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_queding:
			// The phone box is read again here, so the number sent is whatever the box holds now.
			phone = et_phone.getText().toString().trim();
			yanzhengma = et_yanzheng.getText().toString().trim();
			// The checks run in order: phone not empty, phone format valid, code not empty,
			// agreement box ticked; the first one that fails shows a toast and stops.
			if(!phone.equals("")){
				if(FormatTools.IsPhoneNum(phone)){
					if(!yanzhengma.equals("")){
						if(cb_xiuyi.isChecked()){
							
							dialogtools.showDialog(context);
							RequestParams params = new RequestParams();
							// The new number goes out as "phoneNew" and the typed code as
							// "verCode", together with the stored account id.
							params.put("id", SPUtil.get(context, "Id"));
							params.put("phoneNew", phone);
							params.put("verCode", yanzhengma);
							StaticValues.httpclient.post(URLUtil.changePhone(), params, new AsyncHttpResponseHandler(){
								@Override
								public void onSuccess(String arg0) {
									super.onSuccess(arg0);
									try {
										JSONObject json = JSONObject.parseObject(arg0);
										if(json.getBoolean("success")){
											Toast.makeText(ChangePhoneActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
											// On success the server's msg is toasted and the
											// screen closes.
											finish();
											dialogtools.dismissDialog();
										}else{
											Toast.makeText(ChangePhoneActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
											dialogtools.dismissDialog();
										}
									} catch (Exception e) {
										Toast.makeText(ChangePhoneActivity.this, "未知异常！", Toast.LENGTH_LONG).show();
										dialogtools.dismissDialog();
										e.printStackTrace();
									}
								}
								@Override
								public void onFailure(Throwable arg0, String arg1) {
									Toast.makeText(ChangePhoneActivity.this, "服务器异常！", Toast.LENGTH_LONG).show();
									dialogtools.dismissDialog();
									super.onFailure(arg0, arg1);
								}
							});
						}else{
							Toast.makeText(this, "请同意协议！", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "请填写正确的手机号！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
