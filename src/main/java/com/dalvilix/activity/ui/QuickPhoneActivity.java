/*
 * Lets the user enter an emergency phone number and save it to the server, either by typing it or
 * by picking a contact. A tap on img_call opens the system contact picker, and onActivityResult
 * reads the chosen contact's numbers and writes one into et_jinji. A tap on btn_queding trims the
 * field and checks that it is non-empty and passes FormatTools.IsPhoneNum. natework then posts it
 * with the stored user id and closes the screen once the server reports success.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.activity.util.URLUtil;

/**
 * 保存快速紧急呼叫电话
 */
public class QuickPhoneActivity extends Activity implements View.OnClickListener {

	private Context context;
	private LinearLayout ll_back;
	private TextView tv_title;
	private TextView tv_shenqing;
	private ImageView img_call;

	/**
	 * Holds the number to save, whether typed by hand or filled in from the contact picker result.
	 */
	private EditText et_jinji;
	/**
	 * Trimmed text from et_jinji, captured when the user confirms and read by natework when it
	 * builds the request.
	 */
	private String phone;
	private Button btn_queding;
	private DialogTools dialogtools;
	private FormatTools formatTools;
	/**
	 * Request code that ties the contact picker launch to its branch in onActivityResult.
	 */
	private static final int REQUEST_PICK_CONTACT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_quick_phone);
		// init must run before the next two lines, because it assigns tv_title and tv_shenqing
		// from the inflated layout.
		init();
		tv_title.setText("我的资料");
		tv_shenqing.setVisibility(View.GONE);

	}

	private void init() {
		formatTools = new FormatTools();
		dialogtools = new DialogTools();
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		et_jinji = (EditText) findViewById(R.id.et_jinji);
		img_call = (ImageView) findViewById(R.id.img_call);
		btn_queding = (Button) findViewById(R.id.btn_queding);
		ll_back.setOnClickListener(this);
		img_call.setOnClickListener(this);
		btn_queding.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.img_call:
			// 通过Intent跳到手机系统的联系人列表界面
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			// Picking from the Contacts table returns a contact Uri, not a phone row, so
			// onActivityResult has to look up the numbers separately.
			intent.setData(ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, REQUEST_PICK_CONTACT);
			break;
		case R.id.btn_queding:
			// Trimming first means input made only of spaces counts as empty and gets the
			// empty-number toast.
			phone = et_jinji.getText().toString().trim();
			if (!phone.equals("")) {
				if (FormatTools.IsPhoneNum(phone)) {
					natework();
				} else {
					// A toast duration of 0 is Toast.LENGTH_SHORT; 1, used further down, is
					// Toast.LENGTH_LONG.
					Toast.makeText(this, "请填写正确的手机号！", 0).show();
				}
			} else {
				Toast.makeText(this, "手机号不能为空！", 0).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK together with REQUEST_PICK_CONTACT is handled here; any other combination
		// goes through the inner default into the outer default and reaches the super call at the
		// end.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case REQUEST_PICK_CONTACT:
				if(null!=data){
					String telphone = null;
					// 得到用于查询联系人的Uri(相当于SQL语句)
					Uri uri = data.getData();
					if (null!=uri) {
						Cursor cursor = managedQuery(uri, null, null, null, null);
						if (cursor.moveToFirst()) {
							// 读取联系人表中联系人对应的"HAS_PHONE_NUMBER"值
							String hasTelephone = cursor
									.getString(cursor
											.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
							// 读取联系人表中联系人对应的"_ID"值
							String id = cursor
									.getString(cursor
											.getColumnIndex(ContactsContract.Contacts._ID));
							// HAS_PHONE_NUMBER holds "1" when the contact has numbers; any other
							// value, such as "0", maps to false, skips the phone query and leaves
							// telphone null.
							hasTelephone = hasTelephone.equalsIgnoreCase("1") ? "true"
									: "false";
							if (Boolean.parseBoolean(hasTelephone)) {
								// Query all the phone numbers if
								// the contact has more then one phone number
								Cursor phones = getContentResolver().query(
										ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
										new String[] { id }, null);
								// 遍历联系人表中联系人的所有电话号码
								while (phones.moveToNext()) {
									// 取出相应电话号码的"data1"字段值
									telphone = phones
											.getString(phones
													.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									// Each pass sets the window title to the current number and
									// overwrites telphone, so a contact with numbers A then B ends
									// with B written into et_jinji.
									setTitle(telphone);
								}
								// Only the phones cursor is closed here; the cursor from
								// managedQuery is managed by the activity.
								phones.close();
							}
						}
						// 将该电话号码写到文本控件中
						et_jinji.setText(telphone);
						super.onActivityResult(requestCode, resultCode, data);
					}
				}
				// Returning here skips the super call at the end; super has already run above
				// whenever a Uri was present.
				return;
			default:
				break;
			}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the dialog, then posts the value stored under key Id and the trimmed number through
	 * the shared StaticValues.httpclient; every path in both handlers dismisses the dialog again.
	 */
	private void natework() {
		dialogtools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("id", SPUtil.get(context, "Id"));
		params.put("emergent_person", phone);
		params.put("emergent_phone", phone);
		StaticValues.httpclient.post(URLUtil.chageQuickPhone(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							JSONObject jsonObject = JSONObject.parseObject(arg0);
							// msg is shown whether or not success is true, but only a true success
							// finishes the activity and returns to the previous screen.
							if (jsonObject.getBoolean("success")) {
								Toast.makeText(QuickPhoneActivity.this,
										jsonObject.getString("msg"), 0).show();
								dialogtools.dismissDialog();
								finish();
							} else {
								Toast.makeText(QuickPhoneActivity.this,
										jsonObject.getString("msg"), 0).show();
								dialogtools.dismissDialog();
							}
						} catch (Exception e) {
							// A body that is not JSON, or one that lacks success, ends here with a
							// long toast; the number stays in the field.
							e.printStackTrace();
							Toast.makeText(QuickPhoneActivity.this, "未知异常！", 1).show();
							dialogtools.dismissDialog();
						}

					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						// On a network or HTTP failure the screen stays open with the number still
						// entered, so confirming again retries.
						Toast.makeText(QuickPhoneActivity.this, "服务器异常！", 1).show();
						dialogtools.dismissDialog();
						super.onFailure(arg0, arg1);
					}

				});
	}
}
