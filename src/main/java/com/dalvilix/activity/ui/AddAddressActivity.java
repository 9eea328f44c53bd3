/*
 * Adds an address for the stored user. Tapping btn_queding trims the input into the address field;
 * blank input only shows a toast. Otherwise the dialog is shown and natework posts the user Id
 * from SPUtil and that address to URLUtil.addAddress(). A reply with success true shows the
 * server's msg and closes the screen, while success false shows msg and keeps the form open for
 * another try. Parse errors and network failures show a fixed toast, and each path dismisses the
 * dialog.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.URLUtil;

public class AddAddressActivity extends Activity implements View.OnClickListener{
	private LinearLayout ll_back;
	private TextView tv_title;
	private TextView tv_shenqing;
	private EditText et_address;
	private Button btn_queding;
	/**
	 * Set in onClick just before natework reads it, so natework must not run before a click has
	 * filled it.
	 */
	private String address;
	private Context context;
	private DialogTools dialogtools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_address);			
		init();
		tv_title.setText("添加常用地址");
		tv_shenqing.setVisibility(View.GONE);
	}

	/*
	 * 初始化控件
	 */
	private void init() {
		context=this;
		dialogtools=new DialogTools();
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_shenqing=(TextView) findViewById(R.id.tv_shenqing);
		et_address=(EditText) findViewById(R.id.et_address);
		btn_queding=(Button) findViewById(R.id.btn_queding);
		ll_back.setOnClickListener(this);
		btn_queding.setOnClickListener(this);
	}
	/*
	 * 数据请求
	 */
	private void natework() {
		RequestParams params=new RequestParams();
		// Relies on context, which init assigns, so init must have run before any request is
		// built.
		params.put("id", SPUtil.get(context, "Id"));
		params.put("address", address);
		
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(URLUtil.addAddress(), params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// A reply without a success key makes the unboxing throw, which lands in the
					// catch below.
					if (JSONObject.parseObject(content).getBoolean("success")) {
						Toast.makeText(AddAddressActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogtools.dismissDialog();
						AddAddressActivity.this.finish();
					}else {
						Toast.makeText(AddAddressActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogtools.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(AddAddressActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
					dialogtools.dismissDialog();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(AddAddressActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogtools.dismissDialog();
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			this.finish();
			break;
		case R.id.btn_queding:
			// Trimming first means whitespace-only input, e.g. "   ", becomes "" and is rejected
			// below.
			address=et_address.getText().toString().trim();
			if (!address.equals("")) {
				// The dialog is shown here rather than inside natework, so natework's handlers
				// always have a shown dialog to dismiss.
				dialogtools.showDialog(context);
				natework();
			}else {
				Toast.makeText(AddAddressActivity.this, "地址不能为空!", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

}
