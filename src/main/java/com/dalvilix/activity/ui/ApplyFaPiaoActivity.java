/*
 * Collects an invoice request and posts it to URLUtil.getFapiao(). The two spinners turn the
 * selected label into the codes kept in type and issue_type, and the radio buttons set
 * receive_type and show or hide ly_youjian. Pressing btn_que branches on receive_type. With "2"
 * only the company title is checked by isNullCop before natework sends the recipient fields as
 * empty strings. With "1" isNull also runs before emailNatework sends them filled in. Both
 * requests show the dialog and share the same reply handling: success true shows msg and closes,
 * false shows msg and stays.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.FormatTools;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.URLUtil;

public class ApplyFaPiaoActivity extends Activity implements View.OnClickListener{
	private LinearLayout ll_back;
	private TextView tv_title;
	private TextView tv_shenqing;
	private Button btn_que;
	private EditText et_company;
	private EditText et_user;
	private EditText et_phone;
	private EditText et_address;
	private EditText et_content;
	private Spinner spinner;
	private Spinner spinner1;
	private String[] mStringArray;
	private String[] mStringArray1;
	private ArrayAdapter<String> mAdapter;
	private ArrayAdapter<String> mAdapter1;
	private String taitou;
	/**
	 * These codes are sent as they are until a spinner selection or radio click changes them;
	 * receive_type starts at "2", the branch that skips the mailing checks.
	 */
	private String type="1";
	private String issue_type="1";
	private String receive_type="2";
	private String user;
	private String phone;
	private String address;
	private String content;
	private Context context;
	private DialogTools dialogTools;
	private RadioButton radio0;
	private RadioButton radio1;
	private FormatTools formatTools;
	private LinearLayout ly_youjian;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_apply_fa_piao);
		init();
		tv_title.setText("发票申请");
		tv_shenqing.setVisibility(View.GONE);		
		// Visibility follows whichever radio the layout marks checked at start; receive_type is
		// changed only by radio clicks in onClick.
		if (radio0.isChecked()) {
			ly_youjian.setVisibility(View.GONE);
		}
		if (radio1.isChecked()) {
			ly_youjian.setVisibility(View.VISIBLE);
		}

		//发票类型
		mStringArray=getResources().getStringArray(R.array.test_string_array);
		// The spinner shows the labels from R.array.test_string_array, and the listener below maps
		// them back by comparing text.
		mAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,mStringArray);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(mAdapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Matching is on the label text, so picking "增值税发票" sets type to "2"; a label
				// matching neither branch leaves type at its previous value.
				if(mStringArray[position].equals("普通发票")){
					type="1";
				}else if(mStringArray[position].equals("增值税发票")){
					type="2";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		//开票类型   
		mStringArray1=getResources().getStringArray(R.array.test_string_array1);
		mAdapter1=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,mStringArray1);
		mAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(mAdapter1);

		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Same text matching for the issue kind: "手写" gives issue_type "1" and "机打" gives
				// "2".
				if(mStringArray1[position].equals("手写")){
					issue_type="1";
				}else if(mStringArray1[position].equals("机打")){
					issue_type="2";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

	}
	/*
	 * 初始化控件
	 */
	private void init() {
		formatTools=new FormatTools();
		context=this;
		dialogTools=new DialogTools();
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_shenqing=(TextView) findViewById(R.id.tv_shenqing);
		btn_que=(Button) findViewById(R.id.btn_que);
		et_company=(EditText) findViewById(R.id.et_company);
		et_user=(EditText) findViewById(R.id.et_user);
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_address=(EditText) findViewById(R.id.et_address);
		et_content=(EditText) findViewById(R.id.et_content);

		ly_youjian=(LinearLayout) findViewById(R.id.ly_youjian);		
		radio0=(RadioButton) findViewById(R.id.radio0);
		radio1=(RadioButton) findViewById(R.id.radio1);
		spinner=(Spinner) findViewById(R.id.spinner);
		spinner1=(Spinner) findViewById(R.id.spinner1);
		ll_back.setOnClickListener(this);
		tv_shenqing.setOnClickListener(this);
		btn_que.setOnClickListener(this);
		radio0.setOnClickListener(this);
		radio1.setOnClickListener(this);
	}
	/*
	 * 非邮寄方式请求
	 */
	private void natework() {
		// The dialog is shown before the inputs are read, and only a handler callback dismisses
		// it.
		dialogTools.showDialog(context);
		taitou=et_company.getText().toString().trim();
		content=et_content.getText().toString().trim();
		RequestParams params=new RequestParams();
		params.put("user_id", SPUtil.get(context, "Id"));
		params.put("invoice_title", taitou);
		params.put("type", type);
		params.put("Issue_type", issue_type);
		params.put("receive_type", receive_type);
		// The recipient keys are still sent, as empty strings, so the request carries the same
		// keys as emailNatework.
		params.put("receivePhone", "");
		params.put("user_name", "");
		params.put("address", "");
		params.put("invoice_content", content);	
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(URLUtil.getFapiao(), params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					if (JSONObject.parseObject(content).getBoolean("success")) {
						Toast.makeText(ApplyFaPiaoActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
						ApplyFaPiaoActivity.this.finish();
					}else {
						Toast.makeText(ApplyFaPiaoActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ApplyFaPiaoActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(ApplyFaPiaoActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}

		});
	}

	/*
	 * 邮寄方式请求
	 */
	private void emailNatework() {
		// Reads all five inputs into fields at send time; onClick has already checked them through
		// isNullCop and isNull.
		dialogTools.showDialog(context);
		taitou=et_company.getText().toString().trim();
		content=et_content.getText().toString().trim();
		user=et_user.getText().toString().trim();
		address=et_address.getText().toString().trim();
		phone=et_phone.getText().toString().trim();

		RequestParams params=new RequestParams();
		params.put("user_id", SPUtil.get(context, "Id"));
		params.put("invoice_title", taitou);
		params.put("type", type);
		params.put("Issue_type", issue_type);
		params.put("receive_type", receive_type);
		params.put("user_name", user);
		params.put("receivePhone", phone);
		params.put("address", address);
		params.put("invoice_content", content);	
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(URLUtil.getFapiao(), params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// Same handling as natework: success true shows msg and finishes, false shows
					// msg and keeps the entered data for correction, and a missing success key
					// throws into the catch.
					if (JSONObject.parseObject(content).getBoolean("success")) {
						Toast.makeText(ApplyFaPiaoActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
						ApplyFaPiaoActivity.this.finish();
					}else {
						Toast.makeText(ApplyFaPiaoActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ApplyFaPiaoActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(ApplyFaPiaoActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// radio0 and radio1 each set both the visibility and receive_type, which keeps the two in
		// step after any click.
		case R.id.radio0:
			ly_youjian.setVisibility(View.GONE);
			receive_type="2";
			break;
		case R.id.radio1:
			ly_youjian.setVisibility(View.VISIBLE);
			receive_type="1";
			break;
		case R.id.btn_que:
			// A receive_type other than "1" or "2" would send nothing; only these two values are
			// ever assigned.
			if (receive_type.equals("2")){
				if (isNullCop()) {
					natework();
				}
			}else if(receive_type.equals("1")){
				// isNullCop runs first, so at most one toast appears, and isNull is reached only
				// with a non-blank company title.
				if (isNullCop()) {
					if (isNull()) {
						emailNatework();
					}
				}
			}
			break;
		case R.id.ll_back:
			this.finish();
			break;
		}

	}
	/*
	 * 判断
	 */
	private boolean isNull() {
		// Checks in order the recipient name, a non-blank phone, the phone format via
		// FormatTools.IsPhoneNum, then the address. The first failure shows its toast and returns
		// false without checking later fields, so a blank name is the only thing reported even if
		// the phone is blank too.
		boolean bool=false;
		if (!et_user.getText().toString().trim().equals("")) {
			if (!et_phone.getText().toString().trim().equals("")) {
				if (FormatTools.IsPhoneNum(et_phone.getText().toString().trim())) {
					if (!et_address.getText().toString().trim().equals("")) {
						bool=true;
					}else {
						Toast.makeText(ApplyFaPiaoActivity.this, "邮件地址不能为空!", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(ApplyFaPiaoActivity.this, "请输入正确的手机号!", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(ApplyFaPiaoActivity.this, "收件人电话不能为空!", Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(ApplyFaPiaoActivity.this, "收件人不能为空!", Toast.LENGTH_SHORT).show();
		}
		return bool;
	}
	/*
	 * 判断
	 */
	private boolean isNullCop() {
		// Only the trimmed company title is required, so whitespace such as "  " counts as blank
		// and shows the toast.
		boolean bool=false;
		if (!et_company.getText().toString().trim().equals("")) {
			bool=true;
		}else {
			Toast.makeText(ApplyFaPiaoActivity.this, "公司抬头不能为空!", Toast.LENGTH_SHORT).show();
		}
		return bool;
	}

}
