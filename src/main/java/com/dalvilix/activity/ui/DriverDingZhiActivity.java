/*
 * Collects a request for a hired driver and posts it to a server endpoint. Every tap goes through
 * one onClick switch. Option buttons write a code string into a field and repaint their group,
 * while the start-time row, address rows and contact icon open a picker or another activity. Those
 * results come back through onDateSet, onTimeSet or onActivityResult and land in fields and views.
 * Date and time are picked in a fixed order: onDateSet stores the date parts and opens the time
 * picker, and onTimeSet joins both into the start-time text. GoOrderYuYue then checks login and
 * required inputs, sends every field as form parameters, and finishes the screen only when the
 * reply reports success.
 */
package com.dalvilix.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.URLUtil;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;

/**
 * 功能：定制司机
 */
public class DriverDingZhiActivity extends FragmentActivity implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener {

	// 选项参数
	private String username;
	/**
	 * Contact phone. onActivityResult sets it from a picked contact, but GoOrderYuYue overwrites
	 * it from et_phone before sending, so the edit field's text is what gets sent.
	 */
	private String userphone;
	/**
	 * The initial text marks "nothing chosen": GoOrderYuYue refuses to send while the value still
	 * equals it, and only a start-address result replaces it.
	 */
	private String address_qi_str = "从哪出发";
	/**
	 * Stays null until an end address is returned; GoOrderYuYue sends an empty string in that
	 * case.
	 */
	private String address_zhi_str;
	private String psyprice;
	private String notes;
	/**
	 * Each option field holds the code of the chosen button in its group, from "1" up to the group
	 * size, and is sent as-is; each default matches the group's first button.
	 */
	private String dtype = "1";// 司机年龄
	private String dtimetype = "1";// 从业时间
	private String dsex = "1";// 司机性别
	private String acctype = "1";// 常用开车路途
	private String heighttype = "1";// 身高
	/**
	 * In onClick, btn_foreign_one writes "2" and hides the language rows, and btn_foreign_two
	 * writes "1" and shows them. forlanguagestype is sent whatever this holds.
	 */
	private String isforlanguages = "2";// 是否 需要外语司机(1 是，2否)
	private String forlanguagestype = "1";// 司机语言

	// 定时器参数
	private String years;
	private String months;
	private String days;
	private String hours;
	private String mintues;
	/**
	 * Starts at 0 as an int field default. num_up raises it by one up to 8, and num_down lowers it
	 * by one but never below 1, so after the first increase it stays within 1..8.
	 */
	private int number;//常用地（多选功能数量）
	// 变量
	private ImageView iv_change_phone;// 选择联系人
	private TextView tv_start_time, tv_address_qi, tv_address_zhi, tv_title,
			tv_shenqing;
	private EditText et_phone, et_chujia, et_beizhu;// 联系人电话/出价/备注
	private ImageView num_down, num_up;// 常用地减少/增加
	private TextView num_num;
	/**
	 * Set to this in onCreate before init, so every click and result handler and the HTTP
	 * callbacks can use it.
	 */
	private Context mcontext;// 上下文
	/**
	 * Shows a progress dialog while the request is in flight; both HTTP callbacks dismiss it.
	 */
	private DialogTools dialogtools;// 弹出框构造类
 	private Button btn_yue;// 约车
	private LinearLayout ll_back;// 返回键
	private RelativeLayout rl_start_time, rl_qi, rl_zhong;
	private LinearLayout ll_languages_one, ll_languages_two, ll_languages_three;
	private ImageView iv_languages_line;
	// 各种选项按钮
	/**
	 *司机年龄
	 */
	private Button btn_age_one, btn_age_two, btn_age_three, btn_age_four;
	/**
	 *从业时间
	 */
	private Button btn_drivernum_one, btn_drivernum_two;
	/**
	 *常用地
	 */
	private Button btn_address_one, btn_address_two;
	/**
	 *身高
	 */
	private Button btn_hight_one, btn_hight_two;
	/**
	 *性别
	 */
	private Button btn_sex_one, btn_sex_two;
	/**
	 *是否要外语司机
	 */
	private Button btn_foreign_one, btn_foreign_two;
	/**
	 *8种外语
	 */
	private Button btn_languages_one, btn_languages_two, btn_languages_three,
			btn_languages_four, btn_languages_five, btn_languages_six,
			btn_languages_seven, btn_languages_eight;

	/**
	 * Request codes passed to startActivityForResult. onActivityResult tells the three results
	 * apart only by these values, so they must stay distinct.
	 */
	private static final int SEND_START_ADDRESS = 0; // 请求选择出发地
	private static final int SEND_END_ADDRESS = 1; // 请求选择终点
	private static final int REQUEST_PICK_CONTACT = 2; // 请求选择通讯录信息

	/**
	 * Current time at creation, used only to seed the two pickers' starting values.
	 */
	Calendar calendar;
	// 定时器弹出框
	DatePickerDialog datePickerDialog;
	TimePickerDialog timePickerDialog;
	/**
	 * Fragment tags the pickers are shown under; onCreate looks up dialogs restored after
	 * recreation by these same tags.
	 */
	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_TAG = "timepicker";

	/**
	 * Builds both pickers before init, so a tap on the start-time row always has a dialog to show.
	 * Then it binds views and fills in the header texts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_driver_ding_zhi);
		calendar = Calendar.getInstance();
		// Both pickers report to this activity, which implements both listener interfaces. The
		// date picker opens on today's date and the time picker on the current hour and minute.
		datePickerDialog = DatePickerDialog.newInstance(DriverDingZhiActivity.this,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), true);
		timePickerDialog = TimePickerDialog.newInstance(DriverDingZhiActivity.this,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), false, false);
		mcontext = this;
		dialogtools = new DialogTools();
		init();
		// Pre-fills the contact phone with the account phone stored under "phone"; the user can
		// edit it or replace it by picking a contact.
		et_phone.setText(SPUtil.get(mcontext, "phone"));
		tv_title.setText("定制司机");
		tv_shenqing.setVisibility(View.GONE);
		// The fragment manager restores a dialog that was showing, and that fragment is a
		// different object from the ones built above. Setting this instance as its listener again
		// is what lets a pick made in it reach onDateSet or onTimeSet here.
		if (savedInstanceState != null) {
			// 重建后重新绑定弹出层的回调
			DatePickerDialog dpd = (DatePickerDialog) getSupportFragmentManager()
					.findFragmentByTag(DATEPICKER_TAG);
			if (dpd != null) {
				dpd.setOnDateSetListener(this);
			}
			TimePickerDialog tpd = (TimePickerDialog) getSupportFragmentManager()
					.findFragmentByTag(TIMEPICKER_TAG);
			if (tpd != null) {
				tpd.setOnTimeSetListener(this);
			}
		}
	}

	/**
	 * Branches on the request code alone and never reads resultCode. When no Intent comes back,
	 * nothing runs, including the super call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// Both address screens return the chosen text in the "Getaddress" extra; it is kept
			// for the request and shown in the matching row.
			if (requestCode == SEND_START_ADDRESS) {
				address_qi_str = data.getExtras().getString("Getaddress");
				tv_address_qi.setText(address_qi_str);
			}
			if (requestCode == SEND_END_ADDRESS) {
				address_zhi_str = data.getExtras().getString("Getaddress");
				tv_address_zhi.setText(address_zhi_str);
			}
			// Resolves the picked contact Uri to a phone number in two queries: the contact row
			// supplies its id and phone flag, then the phone table is searched by that id.
			if (requestCode == REQUEST_PICK_CONTACT) {
				Uri contactData = data.getData();
				if (contactData == null) {
					return;
				}
				// Cleared first so a number from an earlier pick is not reused when this contact
				// yields none.
				userphone = null;
				// The cursor holds the picked contact, and only its first row is read.
				Cursor cursor = ((Activity) mcontext).managedQuery(
						contactData, null, null, null, null);
				if (cursor.moveToFirst()) {
					String phoned = "false";// 是否有电话号码
					String contactId = "";
					String has_phone_number = cursor.getString(cursor
							.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
					contactId = cursor.getString(cursor
							.getColumnIndex(Contacts._ID));
					// HAS_PHONE_NUMBER comes back as text. Only "1" sets the flag to "true"; any
					// other value skips the phone lookup.
					if (has_phone_number.equalsIgnoreCase("1"))
						phoned = "true";
					else
						phoned = "false";
					if (Boolean.parseBoolean(phoned)) {
						// The selection is built by appending the id to the WHERE text, with no
						// selection arguments.
						Cursor phoneCursor = mcontext
								.getContentResolver()
								.query(CommonDataKinds.Phone.CONTENT_URI,
										null,
										CommonDataKinds.Phone.CONTACT_ID
												+ " = " + contactId, null,
										null);
						// Walks every number of the contact, and each pass overwrites userphone
						// and the window title. The last row wins: numbers A then B leave B.
						while (phoneCursor.moveToNext()) {
							userphone = phoneCursor
									.getString(phoneCursor
											.getColumnIndex(CommonDataKinds.Phone.NUMBER));
							((Activity) mcontext).setTitle(userphone);
						}
						phoneCursor.close();
					}
				}
				// If the picked contact has no number, userphone stays null and the field keeps
				// what it holds.
				if (userphone != null) {
					// Spaces are removed before display, so "12 34 5" becomes "12345".
					et_phone.setText(userphone.replace(" ", "").trim());
				}
			}
			// Runs for every request code whenever data was non-null, after this activity's own
			// handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 初始化控件
	private void init() {
		// Looks up views in the layout set in onCreate, so it must run after setContentView. A
		// missing id would leave its field null and fail at the setOnClickListener calls below.
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_address_qi = (TextView) findViewById(R.id.tv_address_qi);
		tv_address_zhi = (TextView) findViewById(R.id.tv_address_zhi);
		et_phone = (EditText) findViewById(R.id.et_phone);
		iv_change_phone = (ImageView) findViewById(R.id.iv_change_phone);
		ll_languages_one = (LinearLayout) findViewById(R.id.ll_languages_one);
		ll_languages_two = (LinearLayout) findViewById(R.id.ll_languages_two);
		ll_languages_three = (LinearLayout) findViewById(R.id.ll_languages_three);
		rl_start_time = (RelativeLayout) findViewById(R.id.rl_start_time);
		iv_languages_line = (ImageView) findViewById(R.id.iv_languages_line);
		num_down = (ImageView) findViewById(R.id.num_down);
		num_up = (ImageView) findViewById(R.id.num_up);
		num_num = (TextView) findViewById(R.id.num_num);
		rl_qi = (RelativeLayout) findViewById(R.id.rl_qi);
		rl_zhong = (RelativeLayout) findViewById(R.id.rl_zhong);
		btn_age_one = (Button) findViewById(R.id.btn_age_one);
		btn_age_two = (Button) findViewById(R.id.btn_age_two);
		btn_age_three = (Button) findViewById(R.id.btn_age_three);
		btn_age_four = (Button) findViewById(R.id.btn_age_four);
		btn_drivernum_one = (Button) findViewById(R.id.btn_drivernum_one);
		btn_drivernum_two = (Button) findViewById(R.id.btn_drivernum_two);
		btn_address_one = (Button) findViewById(R.id.btn_address_one);
		btn_address_two = (Button) findViewById(R.id.btn_address_two);
		btn_hight_one = (Button) findViewById(R.id.btn_hight_one);
		btn_hight_two = (Button) findViewById(R.id.btn_hight_two);
		btn_sex_one = (Button) findViewById(R.id.btn_sex_one);
		btn_sex_two = (Button) findViewById(R.id.btn_sex_two);
		btn_foreign_one = (Button) findViewById(R.id.btn_foreign_one);
		btn_foreign_two = (Button) findViewById(R.id.btn_foreign_two);
		btn_languages_one = (Button) findViewById(R.id.btn_languages_one);
		btn_languages_two = (Button) findViewById(R.id.btn_languages_two);
		btn_languages_three = (Button) findViewById(R.id.btn_languages_three);
		btn_languages_four = (Button) findViewById(R.id.btn_languages_four);
		btn_languages_five = (Button) findViewById(R.id.btn_languages_five);
		btn_languages_six = (Button) findViewById(R.id.btn_languages_six);
		btn_languages_seven = (Button) findViewById(R.id.btn_languages_seven);
		btn_languages_eight = (Button) findViewById(R.id.btn_languages_eight);
		et_chujia = (EditText) findViewById(R.id.et_chujia);
		et_beizhu = (EditText) findViewById(R.id.et_beizhu);
		btn_yue = (Button) findViewById(R.id.btn_yue);
		// Every clickable view shares this activity as its listener, and onClick chooses the
		// action by view id.
		ll_back.setOnClickListener(this);
		rl_start_time.setOnClickListener(this);
		num_down.setOnClickListener(this);
		num_up.setOnClickListener(this);
		rl_qi.setOnClickListener(this);
		rl_zhong.setOnClickListener(this);
		btn_age_one.setOnClickListener(this);
		btn_age_two.setOnClickListener(this);
		btn_age_three.setOnClickListener(this);
		btn_age_four.setOnClickListener(this);
		btn_drivernum_one.setOnClickListener(this);
		btn_drivernum_two.setOnClickListener(this);
		btn_address_one.setOnClickListener(this);
		btn_address_two.setOnClickListener(this);
		btn_hight_one.setOnClickListener(this);
		btn_hight_two.setOnClickListener(this);
		btn_sex_one.setOnClickListener(this);
		btn_sex_two.setOnClickListener(this);
		btn_foreign_one.setOnClickListener(this);
		btn_foreign_two.setOnClickListener(this);
		btn_languages_one.setOnClickListener(this);
		btn_languages_two.setOnClickListener(this);
		btn_languages_three.setOnClickListener(this);
		btn_languages_four.setOnClickListener(this);
		btn_languages_five.setOnClickListener(this);
		btn_languages_six.setOnClickListener(this);
		btn_languages_seven.setOnClickListener(this);
		btn_languages_eight.setOnClickListener(this);
		btn_yue.setOnClickListener(this);
		iv_change_phone.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Ids not listed here fall to the empty default.
		switch (view.getId()) {
		/*
		 * Dialog选择器：日期/时间选择
		 */
		case R.id.rl_start_time:
			// Opens only the date picker; the time picker follows from onDateSet once a date is
			// set.
			getDate(datePickerDialog);
			break;
		/*
		 * 常用地增加和减少
		 */
		case R.id.num_down:
			// With number at 3, a tap shows 2; at 1 (or at the initial 0) the tap changes nothing.
			if (number > 1) {
				number--;
				num_num.setText(String.valueOf(number));
			}
			break;
		case R.id.num_up:
			// From the initial 0 the first tap shows 1; at 8 further taps are ignored.
			if (number < 8) {
				number++;
				num_num.setText(String.valueOf(number));
			}
			break;
			/*
			 * 联系人
			 */
		case R.id.iv_change_phone:
			Intent intent1 = new Intent();
			intent1.setAction(Intent.ACTION_PICK);
			intent1.setData(Contacts.CONTENT_URI);
			// The contacts picker returns a contact Uri, which onActivityResult resolves to a
			// phone number under REQUEST_PICK_CONTACT.
			startActivityForResult(intent1, REQUEST_PICK_CONTACT);
			break;
			/*
			 * 地点
			 */
		case R.id.rl_qi:
			Intent intent2 = new Intent(mcontext, GetYuYueAddressActivity.class);
			// The same address screen serves both rows. The "type" extra ("0" start, "1" end)
			// tells it which one, and the request code tells onActivityResult which field to fill.
			intent2.putExtra("type", "0");
			startActivityForResult(intent2, SEND_START_ADDRESS);
			break;
		case R.id.rl_zhong:
			Intent intent3 = new Intent(mcontext, GetYuYueAddressActivity.class);
			intent3.putExtra("type", "1");
			startActivityForResult(intent3, SEND_END_ADDRESS);
			break;
			/*
			 * 司机年龄
			 */
		case R.id.btn_age_one:
			// Every option group follows one pattern. It stores the code, gives the tapped button
			// the btn1 background and whit text, and resets the rest of the group to btn2 and
			// gey_ziti, so one button per group looks chosen after any tap.
			dtype = "1";
			btn_age_one.setBackgroundResource(R.drawable.btn1);
			btn_age_two.setBackgroundResource(R.drawable.btn2);
			btn_age_three.setBackgroundResource(R.drawable.btn2);
			btn_age_four.setBackgroundResource(R.drawable.btn2);
			btn_age_one.setTextColor(getResources().getColor(R.color.whit));
			btn_age_two.setTextColor(getResources().getColor(R.color.gey_ziti));
			btn_age_three
					.setTextColor(getResources().getColor(R.color.gey_ziti));
			btn_age_four.setTextColor(getResources().getColor(R.color.gey_ziti));
			break;
		case R.id.btn_age_two:
			dtype = "2";
			btn_age_one.setBackgroundResource(R.drawable.btn2);
			btn_age_two.setBackgroundResource(R.drawable.btn1);
			btn_age_three.setBackgroundResource(R.drawable.btn2);
			btn_age_four.setBackgroundResource(R.drawable.btn2);
			btn_age_one.setTextColor(getResources().getColor(R.color.gey_ziti));
			btn_age_two.setTextColor(getResources().getColor(R.color.whit));
			btn_age_three
					.setTextColor(getResources().getColor(R.color.gey_ziti));
			btn_age_four.setTextColor(getResources().getColor(R.color.gey_ziti));
			break;
		case R.id.btn_age_three:
			dtype = "3";
			btn_age_one.setBackgroundResource(R.drawable.btn2);
			btn_age_two.setBackgroundResource(R.drawable.btn2);
			btn_age_three.setBackgroundResource(R.drawable.btn1);
			btn_age_four.setBackgroundResource(R.drawable.btn2);
			btn_age_one.setTextColor(getResources().getColor(R.color.gey_ziti));
			btn_age_two.setTextColor(getResources().getColor(R.color.gey_ziti));
			btn_age_three.setTextColor(getResources().getColor(R.color.whit));
			btn_age_four.setTextColor(getResources().getColor(R.color.gey_ziti));
			break;
		case R.id.btn_age_four:
			dtype = "4";
			btn_age_one.setBackgroundResource(R.drawable.btn2);
			btn_age_two.setBackgroundResource(R.drawable.btn2);
			btn_age_three.setBackgroundResource(R.drawable.btn2);
			btn_age_four.setBackgroundResource(R.drawable.btn1);
			btn_age_one.setTextColor(getResources().getColor(R.color.gey_ziti));
			btn_age_two.setTextColor(getResources().getColor(R.color.gey_ziti));
			btn_age_three
					.setTextColor(getResources().getColor(R.color.gey_ziti));
			btn_age_four.setTextColor(getResources().getColor(R.color.whit));
			break;
			/*
			 * 从业时间
			 */
		case R.id.btn_drivernum_one:
			// The two-button groups from here on repeat the same pattern with codes "1" and "2".
			dtimetype = "1";
			btn_drivernum_one.setBackgroundResource(R.drawable.btn1);
			btn_drivernum_two.setBackgroundResource(R.drawable.btn2);
			btn_drivernum_one.setTextColor(getResources()
					.getColor(R.color.whit));
			btn_drivernum_two.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			break;
		case R.id.btn_drivernum_two:
			dtimetype = "2";
			btn_drivernum_one.setBackgroundResource(R.drawable.btn2);
			btn_drivernum_two.setBackgroundResource(R.drawable.btn1);
			btn_drivernum_one.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_drivernum_two.setTextColor(getResources().getColor(
					R.color.whit));
			break;
			/*
			 * 常用地
			 */
		case R.id.btn_address_one:
			acctype = "1";
			btn_address_one.setBackgroundResource(R.drawable.btn1);
			btn_address_two.setBackgroundResource(R.drawable.btn2);
			btn_address_one.setTextColor(getResources().getColor(R.color.whit));
			btn_address_two.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			break;
		case R.id.btn_address_two:
			acctype = "2";
			btn_address_one.setBackgroundResource(R.drawable.btn2);
			btn_address_two.setBackgroundResource(R.drawable.btn1);
			btn_address_one.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_address_two.setTextColor(getResources().getColor(R.color.whit));
			break;
			/*
			 * 身高
			 */
		case R.id.btn_hight_one:
			heighttype = "1";
			btn_hight_one.setBackgroundResource(R.drawable.btn1);
			btn_hight_two.setBackgroundResource(R.drawable.btn2);
			btn_hight_one.setTextColor(getResources().getColor(R.color.whit));
			btn_hight_two.setTextColor(getResources().getColor(R.color.gey_ziti));
			break;
		case R.id.btn_hight_two:
			heighttype = "2";
			btn_hight_one.setBackgroundResource(R.drawable.btn2);
			btn_hight_two.setBackgroundResource(R.drawable.btn1);
			btn_hight_one.setTextColor(getResources().getColor(R.color.gey_ziti));
			btn_hight_two.setTextColor(getResources().getColor(R.color.whit));
			break;
			/*
			 * 性别
			 */
		case R.id.btn_sex_one:
			dsex = "1";
			btn_sex_one.setBackgroundResource(R.drawable.btn1);
			btn_sex_two.setBackgroundResource(R.drawable.btn2);
			btn_sex_one.setTextColor(getResources().getColor(R.color.whit));
			btn_sex_two.setTextColor(getResources().getColor(R.color.gey_ziti));
			break;
		case R.id.btn_sex_two:
			dsex = "2";
			btn_sex_one.setBackgroundResource(R.drawable.btn2);
			btn_sex_two.setBackgroundResource(R.drawable.btn1);
			btn_sex_one.setTextColor(getResources().getColor(R.color.gey_ziti));
			btn_sex_two.setTextColor(getResources().getColor(R.color.whit));
			break;
			/*
			 * 是否需要外语司机(1 是，2否)
			 */
		case R.id.btn_foreign_one:
			// Hides the three language rows and their divider. forlanguagestype keeps its last
			// value and is still sent.
			isforlanguages = "2";
			ll_languages_one.setVisibility(View.GONE);
			ll_languages_two.setVisibility(View.GONE);
			ll_languages_three.setVisibility(View.GONE);
			iv_languages_line.setVisibility(View.GONE);
			btn_foreign_one.setBackgroundResource(R.drawable.btn1);
			btn_foreign_two.setBackgroundResource(R.drawable.btn2);
			btn_foreign_one.setTextColor(getResources().getColor(R.color.whit));
			btn_foreign_two.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			break;
		case R.id.btn_foreign_two:
			// Shows the language rows again, with the previously stored language and its
			// highlighted button unchanged.
			isforlanguages = "1";
			ll_languages_one.setVisibility(View.VISIBLE);
			ll_languages_two.setVisibility(View.VISIBLE);
			ll_languages_three.setVisibility(View.VISIBLE);
			iv_languages_line.setVisibility(View.VISIBLE);
			btn_foreign_one.setBackgroundResource(R.drawable.btn2);
			btn_foreign_two.setBackgroundResource(R.drawable.btn1);
			btn_foreign_one.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_foreign_two.setTextColor(getResources().getColor(R.color.whit));
			break;
			/*
			 * 司机语言
			 */
		case R.id.btn_languages_one:
			// The eight language buttons map to codes "1" to "8" in order, and each case repaints
			// all eight.
			forlanguagestype = "1";
			btn_languages_one.setBackgroundResource(R.drawable.btn1);
			btn_languages_two.setBackgroundResource(R.drawable.btn2);
			btn_languages_three.setBackgroundResource(R.drawable.btn2);
			btn_languages_four.setBackgroundResource(R.drawable.btn2);
			btn_languages_five.setBackgroundResource(R.drawable.btn2);
			btn_languages_six.setBackgroundResource(R.drawable.btn2);
			btn_languages_seven.setBackgroundResource(R.drawable.btn2);
			btn_languages_eight.setBackgroundResource(R.drawable.btn2);
			btn_languages_one.setTextColor(getResources()
					.getColor(R.color.whit));
			btn_languages_two.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_three.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_four.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_five.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_six.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_seven.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_eight.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			break;
		case R.id.btn_languages_two:
			forlanguagestype = "2";
			btn_languages_one.setBackgroundResource(R.drawable.btn2);
			btn_languages_two.setBackgroundResource(R.drawable.btn1);
			btn_languages_three.setBackgroundResource(R.drawable.btn2);
			btn_languages_four.setBackgroundResource(R.drawable.btn2);
			btn_languages_five.setBackgroundResource(R.drawable.btn2);
			btn_languages_six.setBackgroundResource(R.drawable.btn2);
			btn_languages_seven.setBackgroundResource(R.drawable.btn2);
			btn_languages_eight.setBackgroundResource(R.drawable.btn2);
			btn_languages_one.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_two.setTextColor(getResources()
					.getColor(R.color.whit));
			btn_languages_three.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_four.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_five.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_six.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_seven.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_eight.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			break;
		case R.id.btn_languages_three:
			forlanguagestype = "3";
			btn_languages_one.setBackgroundResource(R.drawable.btn2);
			btn_languages_two.setBackgroundResource(R.drawable.btn2);
			btn_languages_three.setBackgroundResource(R.drawable.btn1);
			btn_languages_four.setBackgroundResource(R.drawable.btn2);
			btn_languages_five.setBackgroundResource(R.drawable.btn2);
			btn_languages_six.setBackgroundResource(R.drawable.btn2);
			btn_languages_seven.setBackgroundResource(R.drawable.btn2);
			btn_languages_eight.setBackgroundResource(R.drawable.btn2);
			btn_languages_one.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_two.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_three.setTextColor(getResources().getColor(
					R.color.whit));
			btn_languages_four.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_five.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_six.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_seven.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_eight.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			break;
		case R.id.btn_languages_four:
			forlanguagestype = "4";
			btn_languages_one.setBackgroundResource(R.drawable.btn2);
			btn_languages_two.setBackgroundResource(R.drawable.btn2);
			btn_languages_three.setBackgroundResource(R.drawable.btn2);
			btn_languages_four.setBackgroundResource(R.drawable.btn1);
			btn_languages_five.setBackgroundResource(R.drawable.btn2);
			btn_languages_six.setBackgroundResource(R.drawable.btn2);
			btn_languages_seven.setBackgroundResource(R.drawable.btn2);
			btn_languages_eight.setBackgroundResource(R.drawable.btn2);
			btn_languages_one.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_two.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_three.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_four.setTextColor(getResources().getColor(
					R.color.whit));
			btn_languages_five.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_six.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_seven.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_eight.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			break;
		case R.id.btn_languages_five:
			forlanguagestype = "5";
			btn_languages_one.setBackgroundResource(R.drawable.btn2);
			btn_languages_two.setBackgroundResource(R.drawable.btn2);
			btn_languages_three.setBackgroundResource(R.drawable.btn2);
			btn_languages_four.setBackgroundResource(R.drawable.btn2);
			btn_languages_five.setBackgroundResource(R.drawable.btn1);
			btn_languages_six.setBackgroundResource(R.drawable.btn2);
			btn_languages_seven.setBackgroundResource(R.drawable.btn2);
			btn_languages_eight.setBackgroundResource(R.drawable.btn2);
			btn_languages_one.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_two.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_three.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_four.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_five.setTextColor(getResources()
					.getColor(R.color.whit));
			btn_languages_six.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_seven.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_eight.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			break;
		case R.id.btn_languages_six:
			forlanguagestype = "6";
			btn_languages_one.setBackgroundResource(R.drawable.btn2);
			btn_languages_two.setBackgroundResource(R.drawable.btn2);
			btn_languages_three.setBackgroundResource(R.drawable.btn2);
			btn_languages_four.setBackgroundResource(R.drawable.btn2);
			btn_languages_five.setBackgroundResource(R.drawable.btn2);
			btn_languages_six.setBackgroundResource(R.drawable.btn1);
			btn_languages_seven.setBackgroundResource(R.drawable.btn2);
			btn_languages_eight.setBackgroundResource(R.drawable.btn2);
			btn_languages_one.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_two.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_three.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_four.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_five.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_six.setTextColor(getResources()
					.getColor(R.color.whit));
			btn_languages_seven.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_eight.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			break;
		case R.id.btn_languages_seven:
			forlanguagestype = "7";
			btn_languages_one.setBackgroundResource(R.drawable.btn2);
			btn_languages_two.setBackgroundResource(R.drawable.btn2);
			btn_languages_three.setBackgroundResource(R.drawable.btn2);
			btn_languages_four.setBackgroundResource(R.drawable.btn2);
			btn_languages_five.setBackgroundResource(R.drawable.btn2);
			btn_languages_six.setBackgroundResource(R.drawable.btn2);
			btn_languages_seven.setBackgroundResource(R.drawable.btn1);
			btn_languages_eight.setBackgroundResource(R.drawable.btn2);
			btn_languages_one.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_two.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_three.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_four.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_five.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_six.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_seven.setTextColor(getResources().getColor(
					R.color.whit));
			btn_languages_eight.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			break;
		case R.id.btn_languages_eight:
			forlanguagestype = "8";
			btn_languages_one.setBackgroundResource(R.drawable.btn2);
			btn_languages_two.setBackgroundResource(R.drawable.btn2);
			btn_languages_three.setBackgroundResource(R.drawable.btn2);
			btn_languages_four.setBackgroundResource(R.drawable.btn2);
			btn_languages_five.setBackgroundResource(R.drawable.btn2);
			btn_languages_six.setBackgroundResource(R.drawable.btn2);
			btn_languages_seven.setBackgroundResource(R.drawable.btn2);
			btn_languages_eight.setBackgroundResource(R.drawable.btn1);
			btn_languages_one.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_two.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_three.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_four.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_five.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_six.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_seven.setTextColor(getResources().getColor(
					R.color.gey_ziti));
			btn_languages_eight.setTextColor(getResources().getColor(
					R.color.whit));
			break;
		case R.id.btn_yue:
			// Validation and sending happen only here, reading each option field as it stands at
			// this tap.
			GoOrderYuYue();
			break;
		case R.id.ll_back:
			// Ends the screen without sending anything.
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 预约
	 */
	@SuppressLint("NewApi")
	private void GoOrderYuYue() {
		// A stored "Id" equal to the empty string counts as logged out and opens the login screen
		// instead of sending; the form keeps its contents.
		if (SPUtil.get(mcontext, "Id").equals("")) {
			Intent intentToLogin = new Intent(mcontext,
					PuTongLoginActivity.class);
			startActivity(intentToLogin);
		} else {
			// The account phone comes from stored preferences, separate from the contact phone
			// typed or picked in et_phone.
			username = SPUtil.get(mcontext, "phone");
			userphone = et_phone.getText().toString().trim();
			// Checks run in this order: contact phone, then price, then start time, then start
			// address. Only the first missing item is reported, and nothing is sent until all pass.
			if (userphone.isEmpty()) {
				Toast.makeText(mcontext, "请输入联系人电话后操作！",
						Toast.LENGTH_SHORT).show();
			} else {
				psyprice = et_chujia.getText().toString().trim();
				if (psyprice.isEmpty()) {
					Toast.makeText(mcontext, "请输入您愿意出价多少后操作！",
							Toast.LENGTH_SHORT).show();
				} else {
					// The start-time row still shows this text until onTimeSet, the only place in
					// this class that rewrites it, has run.
					if (tv_start_time.getText().toString().equals("什么时候出发")) {
						Toast.makeText(mcontext, "请选择出发时间后操作！",
								Toast.LENGTH_SHORT).show();
					} else if (address_qi_str.equals("从哪出发")) {
						Toast.makeText(mcontext, "请选择地点后操作！",
								Toast.LENGTH_SHORT).show();
					} else {
						notes = et_beizhu.getText().toString().trim();
						// Shown before the request starts; whichever HTTP callback runs dismisses
						// it.
						dialogtools.showDialog(mcontext);
						RequestParams params = new RequestParams();
						// 用户账号
						params.put("userId", SPUtil.get(mcontext, "Id"));
						// 用户电话
						params.put("username", username);
						// 联系人电话
						params.put("userphone", userphone);
						// 出发地
						params.put("address", address_qi_str);
						// 出发时间, 目的地 (none chosen is sent empty)
						params.put("start_time", tv_start_time.getText().toString());
						params.put("end_address", address_zhi_str == null ? "" : address_zhi_str);
						params.put("psyprice", psyprice);
						params.put("dtype", dtype);
						params.put("dtimetype", dtimetype);
						params.put("dsex", dsex);
						params.put("acctype", acctype);
						params.put("heighttype", heighttype);
						params.put("isforlanguages", isforlanguages);
						params.put("forlanguagestype", forlanguagestype);
						// 备注
						params.put("notes", notes);
						// post returns at once, and the reply arrives later in one of the handler
						// methods below.
						AsyncHttpClient client = new AsyncHttpClient();
						client.post(URLUtil.getDriverDingZhi(), params,
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(String content) {
										super.onSuccess(content);
										// Expects a JSON reply with a boolean "success" and a text
										// "msg". On true the screen finishes, and in either case
										// "msg" is shown as a toast.
										if (JSONObject.parseObject(
												content)
												.getBoolean("success"))
											finish();
										Toast.makeText(
												mcontext,
												JSONObject
														.parseObject(
																content)
														.getString(
																"msg"),
												Toast.LENGTH_SHORT)
												.show();
										// Dismissed after the toast, on the success path too,
										// where finish may already have been called.
										dialogtools.dismissDialog();
									}

									@Override
									public void onFailure(
											Throwable error, String content) {
										super.onFailure(error, content);
										// On a network or HTTP failure the dialog closes and a
										// fixed message is shown. The screen stays open, so the
										// user can tap again.
										dialogtools.dismissDialog();
										Toast.makeText(mcontext,
												"服务或网络异常",
												Toast.LENGTH_SHORT)
												.show();
									}

								});
					}
				}
			}
		}
	}

	// 时间选择器及操作
	private void getTime(TimePickerDialog time) {
		// Called only from onDateSet. It is shown under TIMEPICKER_TAG so that onCreate can find
		// it after recreation.
		time.setVibrate(true);
		time.setCloseOnSingleTapMinute(false);
		time.show(getSupportFragmentManager(), TIMEPICKER_TAG);
	}

	// 日期选择器及操作
	private void getDate(DatePickerDialog date) {
		date.setVibrate(true);
		// Limits the picker to the years in the span passed here.
		date.setYearRange(1985, 2028);
		date.setCloseOnSingleTapDay(false);
		// The tag links this shown fragment to the lookup in onCreate.
		date.show(getSupportFragmentManager(), DATEPICKER_TAG);
	}

	@Override
	public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
		// Stores the date parts for onTimeSet to join, then opens the time picker, so the start
		// time is written only after both picks.
		years = String.valueOf(year);
		// The picker's month is zero-based, so 1 is added. month < 9 covers indexes 0..8, which
		// become "01".."09": index 8 gives "09" and index 9 gives "10".
		if (month < 9)
			months = "0" + (month + 1);
		else
			months = String.valueOf(month + 1);
		// Days below 10 get a leading zero: 5 gives "05", and 12 stays "12".
		if (day < 10)
			days = "0" + day;
		else
			days = String.valueOf(day);
		getTime(timePickerDialog);
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		// Hours below 10 are padded: 7 gives "07" and 0 gives "00"; minutes follow the same rule
		// below.
		if (hourOfDay < 10)
			hours = "0" + hourOfDay;
		else
			hours = String.valueOf(hourOfDay);

		if (minute < 10)
			mintues = "0" + minute;
		else
			mintues = String.valueOf(minute);
		// Needs years, months and days from onDateSet in this instance. Seconds are fixed at 00:
		// month index 2, day 5, 7 and 30 give "-03-05 07:30:00" after the year. This text is sent
		// as start_time and replaces the placeholder GoOrderYuYue checks for.
		tv_start_time.setText(years + "-" + months + "-" + days + " " + hours + ":" + mintues + ":00");
	}
}
