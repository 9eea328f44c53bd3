/*
 * Runs a two-step phone check: it requests a code for the entered phone, then submits the phone
 * and code and, on success, moves on to ChangePwdActivity. Both buttons trim the phone field and
 * require it to be non-empty and to pass FormatTools.IsPhoneNum before any request; submit also
 * needs a non-empty code. Requests go through the shared StaticValues.httpclient, with the
 * DialogTools dialog shown before posting and dismissed on every reply path. A successful code
 * request starts the 60-second TimeCount, which keeps the code button unclickable and shows the
 * seconds left until it finishes.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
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
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.activity.util.URLUtil;

public class WangJiPwdActivity extends Activity implements View.OnClickListener{
	private Context context;
	private LinearLayout ll_back;
	private TextView tv_title,tv_shenqing;
	private EditText et_phone,et_yanzheng;
	/**
	 * codeKey is derived from the phone by Md5Util.codeKey and sent along with the code request.
	 */
	private String phone,yanzhengma,codeKey;
	private Button btn_yanzheng,btn_submit;
	private TimeCount time;
	private FormatTools formatTools;
	private DialogTools   dialogtools;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wang_ji_pwd);
		init();
		// 60000 ms in total with 1000 ms ticks gives a countdown of about sixty one-second steps,
		// during which onTick keeps the code button disabled.
		time = new TimeCount(60000, 1000);

		tv_title.setText("找回密码");
		tv_shenqing.setVisibility(View.GONE);
	}
	
	private void init(){
		formatTools = new FormatTools();
		dialogtools = new DialogTools();
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_yanzheng = (EditText) findViewById(R.id.et_yanzheng);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_yanzheng = (Button) findViewById(R.id.btn_yanzheng);
		ll_back.setOnClickListener(this);
		btn_yanzheng.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_yanzheng:
			phone = et_phone.getText().toString().trim();
			// codeKey is computed before the empty check, so it is derived even from an empty
			// phone, but it is only sent once both checks pass.
			codeKey=Md5Util.codeKey(phone);
			if(!phone.equals("")){
				if(FormatTools.IsPhoneNum(phone)){
					
					dialogtools.showDialog(context);
					RequestParams	params = new RequestParams();
					params.put("phone", phone);
					params.put("codeKey", codeKey);
					StaticValues.httpclient.post(URLUtil.getYanZhengMa(),params, new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(String arg0) {
							super.onSuccess(arg0);
							try {
								JSONObject jsonObject = JSONObject.parseObject(arg0);
								Boolean res = jsonObject.getBoolean("success");
								if(res){
									// The countdown starts only after the server accepts the
									// request, so a rejected or failed send leaves the button
									// usable for another try.
									time.start();
									Toast.makeText(WangJiPwdActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									jsonObject.getString("codenum");
									dialogtools.dismissDialog();
								}else{
									Toast.makeText(WangJiPwdActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									dialogtools.dismissDialog();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(WangJiPwdActivity.this, "未知异常！", Toast.LENGTH_LONG).show();
								dialogtools.dismissDialog();
							}
						}
						@Override
						public void onFailure(Throwable arg0, String arg1) {
							// The toast is shown and the dialog dismissed before super runs.
							Toast.makeText(WangJiPwdActivity.this, "服务器异常！", Toast.LENGTH_LONG).show();
							dialogtools.dismissDialog();
							super.onFailure(arg0, arg1);
						}
					});
					
				}else{
					Toast.makeText(WangJiPwdActivity.this, "请填写正确的手机号！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(WangJiPwdActivity.this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.btn_submit:
			phone = et_phone.getText().toString().trim();
			yanzhengma= et_yanzheng.getText().toString().trim();
			
			// Checks run in order: empty phone, then phone format, then empty code; each failure
			// shows its own toast and sends nothing.
			if(!phone.equals("")){
				if(FormatTools.IsPhoneNum(phone)){
					if(!yanzhengma.equals("")){
						dialogtools.showDialog(context);
						RequestParams	params = new RequestParams();
						params.put("phone", phone);
						params.put("verCode", yanzhengma);
						StaticValues.httpclient.post(URLUtil.getFindPwd(),params, new AsyncHttpResponseHandler(){
							@Override
							public void onSuccess(String arg0) {
								super.onSuccess(arg0);
								try {
									JSONObject jsonObject = JSONObject.parseObject(arg0);
									Boolean res = jsonObject.getBoolean("success");
									if(res){
										Toast.makeText(WangJiPwdActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
										// The returned "id" is stored under "linshi_Id" before
										// ChangePwdActivity starts; this screen is not finished,
										// so it stays in the back stack.
										SPUtil.set(getApplicationContext(), "linshi_Id", jsonObject.getString("id"));
										Intent intent = new Intent(WangJiPwdActivity.this, ChangePwdActivity.class);
										startActivity(intent);
										dialogtools.dismissDialog();
									}else{
										Toast.makeText(WangJiPwdActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
										dialogtools.dismissDialog();
									}
								} catch (Exception e) {
									Toast.makeText(WangJiPwdActivity.this, "未知异常！", Toast.LENGTH_LONG).show();
									dialogtools.dismissDialog();
									e.printStackTrace();
								}
							}
							@Override
							public void onFailure(Throwable arg0, String arg1) {
								Toast.makeText(WangJiPwdActivity.this, "服务器异常！", Toast.LENGTH_LONG).show();
								dialogtools.dismissDialog();
								super.onFailure(arg0, arg1);
							}
						});
					}else{
						Toast.makeText(WangJiPwdActivity.this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(WangJiPwdActivity.this, "请填写正确的手机号！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(WangJiPwdActivity.this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_back:
			finish();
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
		 * Takes the total length and the tick interval in milliseconds; the activity builds one
		 * with 60000 and 1000.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			// Once the time runs out the button gets a prompt to request again and becomes
			// clickable.
			btn_yanzheng.setText("点击重新获取");
			btn_yanzheng.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The button is made unclickable again on every tick. Example: 59400 ms left gives
			// 59400/1000 = 59 and the label "59秒"; below 1000 ms the integer division gives 0, and
			// the first branch shows "0秒".
			btn_yanzheng.setClickable(false);
			if(millisUntilFinished/1000 < 1){
				btn_yanzheng.setText("0"+"秒");
			}else{
				btn_yanzheng.setText(millisUntilFinished / 1000 + "秒");
			}
		}
	}
}
