/*
 * Sets a new password that the user types twice. onClick checks that both fields are non-empty and
 * equal, then posts the account id and password to URLUtil.getChangePwd through the shared
 * StaticValues.httpclient. A loading dialog covers the request. A successful reply closes the
 * screen, and any other outcome shows a toast and leaves the screen open.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.activity.util.URLUtil;

public class ChangePwdActivity extends Activity implements OnClickListener{
	private LinearLayout ll_back;
	private TextView tv_title,tv_shenqing;
	private EditText et_pwd_one,et_pwd_two;
	private Button btn_queding;
	private String pwd_one,pwd_two,phone;
	private DialogTools dialogtools;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_pwd);
		init();
		tv_title.setText("修改密码");
		// The header's right-hand text view is not used here, so it is hidden.
		tv_shenqing.setVisibility(View.GONE);
	}
	private void init() {
		dialogtools = new DialogTools();
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		et_pwd_one = (EditText) findViewById(R.id.et_pwd_one);
		et_pwd_two = (EditText) findViewById(R.id.et_pwd_two);
		btn_queding = (Button) findViewById(R.id.btn_queding);
		ll_back.setOnClickListener(this);
		btn_queding.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_queding:
			// Both entries are trimmed, so surrounding spaces are ignored when checking for empty
			// and when comparing; " abc " matches "abc".
			pwd_one = et_pwd_one.getText().toString().trim();
			pwd_two = et_pwd_two.getText().toString().trim();
			// The checks run in order: first field not empty, second field not empty, the two
			// equal; the first one that fails shows its toast, and no request is sent.
			if(!pwd_one.equals("")){
				if(!pwd_two.equals("")){
					if(pwd_one.equals(pwd_two)){
						//修改密码
						dialogtools.showDialog(context);
						RequestParams params = new RequestParams();
						// The id comes from the SPUtil key "linshi_Id", not from "Id".
						params.put("id", SPUtil.get(context, "linshi_Id"));
						// Only the first entry is sent; the second serves only the equality check.
						params.put("password", pwd_one);
						StaticValues.httpclient.post(URLUtil.getChangePwd(), params, new AsyncHttpResponseHandler(){
							@Override
							public void onSuccess(String arg0) {
								super.onSuccess(arg0);
								try {
									JSONObject json = JSONObject.parseObject(arg0);
									// A true "success" flag dismisses the dialog and closes the
									// screen, after showing the server's msg.
									if(json.getBoolean("success")){
										Toast.makeText(ChangePwdActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
										dialogtools.dismissDialog();
										finish();
									}else{
										Toast.makeText(ChangePwdActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
										dialogtools.dismissDialog();
									}
								} catch (Exception e) {
									dialogtools.dismissDialog();
									Toast.makeText(ChangePwdActivity.this, "未知异常！", Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
							}
							@Override
							public void onFailure(Throwable arg0, String arg1) {
								Toast.makeText(ChangePwdActivity.this, "服务器异常！", Toast.LENGTH_LONG).show();
								dialogtools.dismissDialog();
								super.onFailure(arg0, arg1);
							}
						});
					}else{
						Toast.makeText(this, "密码不一致！", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "再次输入密码不能为空！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
