/*
 * Runs a booking screen that gathers a contact phone, passenger count, departure time and start
 * and end addresses, shows a price list for the current city and order type, and posts the order
 * to one of two server endpoints. onCreate binds the views through init, fills the phone from
 * SPUtil, and calls natework_getcityId, which resolves cityId and then chains to natework to load
 * prices. Clicks on the order-type buttons change itype and reload prices. The date picker hands
 * off to the time picker to fill tv_start_time. Address and contact choices come back through
 * onActivityResult. btn_yue routes to GoOrderTxtYes when itype is "4" and to GoOrderYes otherwise,
 * and both require a stored "Id".
 */
package com.dalvilix.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.activity.util.URLUtil;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;

/**
 * The activity is its own click, date-set and time-set listener, so every view click and both
 * picker callbacks land on this one instance.
 */
public class YuYueActivity extends FragmentActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	
	private LinearLayout ll_back; // 返回
	private TextView tv_title,tv_shenqing,tv_start_time,tv_address_qi,tv_address_zhi; //标题、预约时间、申请
	private EditText et_phone; // 电话
	
	/**
	 * These rows are clickable and open the date picker and the start and end address screens.
	 */
	private RelativeLayout rl_start_time,rl_qi,rl_zhong;
	
	private ImageView num_down,num_up,iv_change_phone; // 人数选择
	private TextView num_num; // 人数
	
	private Button btn_jiu_dai,btn_shang_dai,btn_chang_dai, // 旧代,商代,长代
			btn_ding_zhi, btn_shang_bao,btn_yue; // 定制代驾,商务报车,约代驾
	
	private LinearLayout ly_shangbao,ly_shang_dai; // 商务报车,商务代驾
	private ImageView img_shangbao_jj,img_shangbao_ss,img_shangbao_hh; // 商务报车轿车,商务,豪华
	private RelativeLayout rl_shangbao_jj,rl_shangbao_ss,rl_shangbao_hh; // 商务报车车型布局
	
	private ListView lv_list_price;
	
	/**
	 * The default "1" is kept when no city in the list matches the current city name, or when the
	 * city list request fails or reports no success.
	 */
	private String cityId = "1"; // 城市id
	
	private Context mcontext;
	private DialogTools dialogtools;
	
	/**
	 * Replaced on each successful price fetch; MyAdapter reads this field directly rather than
	 * holding its own copy.
	 */
	private JSONArray jsonArray; // 城市价格列表
	private MyAdapter adapteritems;
	
	/**
	 * Values "1" to "3" are sent both to the price request and as orderType; "4" selects the
	 * business booking path, which neither loads prices nor sends itype.
	 */
	private	String itype ;
	
	/**
	 * Created once in onCreate with the current date and time as initial values, and reused every
	 * time the pickers open.
	 */
	Calendar calendar; 
	DatePickerDialog datePickerDialog;
	TimePickerDialog timePickerDialog;
	
	/**
	 * The address defaults are placeholder texts, and both order methods detect an unset start
	 * address by equals on "从哪出发"; the time check compares tv_start_time's text with the same
	 * literal as appointmentTime's default. Changing a placeholder therefore means changing those
	 * comparisons too.
	 */
	private String years,months,days,hours,mintues,address_qi_str = "从哪出发",address_zhi_str = "到哪儿去",
			personNum,tel,waitTime = "20",appointmentTime = "什么时候出发",type = "1";
	
	 public static final String DATEPICKER_TAG = "datepicker";
	 public static final String TIMEPICKER_TAG = "timepicker";
	
	/**
	 * Set only from the start-address result; otherwise they stay 0 and are posted as "0.0".
	 */
	public double Latitude = 0,Longitude = 0;
	
	/**
	 * Request codes that let onActivityResult tell the address and contact results apart.
	 */
	private static final int SEND_START_ADDRESS = 0;
	private static final int SEND_END_ADDRESS = 1;
	private static final int REQUEST_PICK_CONTACT = 2;
	/**
	 * Passenger count, kept within 1 to 8 by num_down and num_up; the order methods read num_num's
	 * text rather than this field.
	 */
	private int number;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yu_yue_1);
		
		calendar = Calendar.getInstance();
		datePickerDialog = DatePickerDialog.newInstance(this,calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
		timePickerDialog = TimePickerDialog.newInstance(this,calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false, false);
		
		mcontext = this;
		dialogtools = new DialogTools();
		// init must run after setContentView and before et_phone is used on the next lines.
		init();

		itype = "1";
		et_phone.setText(SPUtil.get(mcontext, "phone"));
		// The price list loads only after this call's response resolves cityId, because natework
		// is called from its success branch.
		natework_getcityId();
		
		number = 1;
		
		
		tv_title.setText("预约");
		tv_shenqing.setVisibility(View.GONE);
		
		// After the activity is recreated, pickers that were showing are found by the same tags
		// used in getDate and getTime, and this new instance is attached as their listener.
		if(null!=savedInstanceState)
		{
			DatePickerDialog dpd = (DatePickerDialog)getSupportFragmentManager().findFragmentByTag(DATEPICKER_TAG);
			
			if(dpd!=null){
				dpd.setOnDateSetListener(this);
			}
			
			TimePickerDialog tpd = (TimePickerDialog)getSupportFragmentManager().findFragmentByTag(TIMEPICKER_TAG);
			
			if(tpd!=null){
				tpd.setOnTimeSetListener(this);
			}
			
		}
	  
	}
	
	/**
	 * Posts to the city list URL and compares each "cityName" with StaticValues.GetCity after "市"
	 * is removed, so "北京市" matches "北京". natework runs only when "success" is true.
	 */
	private void natework_getcityId() {
		
		AsyncHttpClient client = new AsyncHttpClient();
		
		client.post(URLUtil.getCityList(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						
						if (JSONObject.parseObject(arg0).getBoolean("success")) {
							JSONArray jsonArraycity = JSONObject.parseObject(arg0)
									.getJSONArray("listCity");
							// The loop does not break, so if two entries share the name, the last
							// one's id wins.
							for (int i = 0; i < jsonArraycity.size(); i++) {
								if (jsonArraycity.getJSONObject(i)
										.getString("cityName")
										.equals(StaticValues.GetCity.replace("市", ""))) {
									cityId = jsonArraycity.getJSONObject(i)
											.getString("id");
								}
							}
							natework();
						}
						
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
					}
				});

	}
	
	/**
	 * When data is null, the whole body is skipped, including the super call; resultCode is not
	 * checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data !=null)
		{
			if (requestCode == SEND_START_ADDRESS) {
				// The extras "Getaddress", "Longitude" and "Latitude" come from
				// GetYuYueAddressActivity.
				address_qi_str = data.getExtras().getString("Getaddress");
				Longitude = data.getExtras().getDouble("Longitude");
				Latitude = data.getExtras().getDouble("Latitude");
				tv_address_qi.setText(address_qi_str);
			}
			// Only the end address text is stored; its coordinates are not read.
			if (requestCode == SEND_END_ADDRESS) {
				address_zhi_str = data.getExtras().getString("Getaddress");
				tv_address_zhi.setText(address_zhi_str);
			}
			
			if (requestCode == REQUEST_PICK_CONTACT) {
				Uri contactData = data.getData();
				 if (contactData == null) return; 
				 tel = null;
				 Cursor cursor = ((Activity) mcontext).managedQuery(contactData, null, null, null, null);
				 if (cursor.moveToFirst()) {
					 String hasPhone = cursor.getString(cursor.getColumnIndex
							 (ContactsContract.Contacts.HAS_PHONE_NUMBER));
					 String id = cursor.getString(cursor.getColumnIndex
							 (ContactsContract.Contacts._ID));
					 // HAS_PHONE_NUMBER "1" becomes "true" and anything else becomes "false"
					 // before parseBoolean.
					 hasPhone = hasPhone.equalsIgnoreCase("1") ? "true" : "false";
					 if (Boolean.parseBoolean(hasPhone))
					 {
						 Cursor phones = mcontext.getContentResolver().
							query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null, "contact_id = ?", new String[] { id }, null); 
						 // Each phone row overwrites tel and the activity title, so the last
						 // number the query returns is the one used.
						 while (phones.moveToNext())
						 { 
							 tel = phones.getString(phones.getColumnIndex
									 (ContactsContract.CommonDataKinds.Phone.NUMBER));
							 ((Activity) mcontext).setTitle(tel);
						 }
						 phones.close();
					 }
				 }
				 // 所选联系人没有电话号码时 tel 为空，电话栏保持原样
				 if (tel != null) {
					 // Spaces are stripped before display, so "12 34 56" becomes "123456".
					 et_phone.setText(tel.replace(" ", "").trim());
				 }
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	/**
	 * Keeps the dialog open after a minute tap and shows it under TIMEPICKER_TAG, the tag onCreate
	 * uses to find it again.
	 */
	private void getTime(TimePickerDialog timePickerDialog)
	{
		
		timePickerDialog.setVibrate(true);
		timePickerDialog.setCloseOnSingleTapMinute(false);
		timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
	}
	
	/**
	 * Limits selectable years to 1985 through 2028 and shows the dialog under DATEPICKER_TAG.
	 */
	private void getDate(DatePickerDialog datePickerDialog)
	{
		datePickerDialog.setVibrate(true);
		datePickerDialog.setYearRange(1985, 2028);
		datePickerDialog.setCloseOnSingleTapDay(false);
		datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
	}

	/**
	 * Looks up every view from the inflated layout and registers this activity as the click
	 * listener for each clickable one.
	 */
	private void init() {
		
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_address_qi = (TextView) findViewById(R.id.tv_address_qi);
		tv_address_zhi = (TextView) findViewById(R.id.tv_address_zhi);
		
		et_phone = (EditText) findViewById(R.id.et_phone);
		
		rl_start_time = (RelativeLayout) findViewById(R.id.rl_start_time);
		num_down = (ImageView) findViewById(R.id.num_down);
		iv_change_phone = (ImageView) findViewById(R.id.iv_change_phone);
		
		num_up = (ImageView) findViewById(R.id.num_up);
		num_num = (TextView) findViewById(R.id.num_num);
		
		rl_qi = (RelativeLayout) findViewById(R.id.rl_qi);
		rl_zhong = (RelativeLayout) findViewById(R.id.rl_zhong);
		
		btn_jiu_dai = (Button) findViewById(R.id.btn_jiu_dai);
		btn_shang_dai = (Button) findViewById(R.id.btn_shang_dai);
		btn_chang_dai = (Button) findViewById(R.id.btn_chang_dai);
		btn_ding_zhi = (Button) findViewById(R.id.btn_ding_zhi);
		btn_shang_bao = (Button) findViewById(R.id.btn_shang_bao);
		
		ly_shangbao = (LinearLayout) findViewById(R.id.ly_shangbao);
		
		img_shangbao_jj = (ImageView) findViewById(R.id.img_shangbao_jj);
		img_shangbao_ss = (ImageView) findViewById(R.id.img_shangbao_ss);
		img_shangbao_hh = (ImageView) findViewById(R.id.img_shangbao_hh);
		
		ly_shang_dai = (LinearLayout) findViewById(R.id.ly_shang_dai);
		
		lv_list_price = (ListView) findViewById(R.id.lv_list_price);
		
		btn_yue = (Button) findViewById(R.id.btn_yue);
		
		rl_shangbao_jj = (RelativeLayout) findViewById(R.id.rl_shangbao_jj);
		rl_shangbao_ss = (RelativeLayout) findViewById(R.id.rl_shangbao_ss);
		rl_shangbao_hh = (RelativeLayout) findViewById(R.id.rl_shangbao_hh);
		
		
		
		
		
		
		
		
		ll_back.setOnClickListener(this);
		
		rl_start_time.setOnClickListener(this);
		num_down.setOnClickListener(this);
		num_up.setOnClickListener(this);
		
		rl_qi.setOnClickListener(this);
		rl_zhong.setOnClickListener(this);
		
		btn_jiu_dai.setOnClickListener(this);
		btn_shang_dai.setOnClickListener(this);
		btn_chang_dai.setOnClickListener(this);
		btn_ding_zhi.setOnClickListener(this);
		btn_shang_bao.setOnClickListener(this);
		
		btn_yue.setOnClickListener(this);
		
		rl_shangbao_jj.setOnClickListener(this);
		rl_shangbao_ss.setOnClickListener(this);
		rl_shangbao_hh.setOnClickListener(this);
		iv_change_phone.setOnClickListener(this);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids not listed fall to the default branch and do
		// nothing.
		switch (v.getId()) {
		case R.id.rl_start_time: // 开始时间
			getDate(datePickerDialog);
			break;
		case R.id.num_down: // 乘车人数减 1
			
			// The bounds keep the count from 1 to 8: pressing down at 1 or up at 8 leaves the text
			// unchanged.
			if (number > 1) {
				number--;
				num_num.setText(number + "");
			}

			break;
		case R.id.num_up: // 乘车人数加 1
			
			if (number < 8) {
				number++;
				num_num.setText(number + "");
			}

			break;
		case R.id.iv_change_phone:
			// Opens the system contact picker; the chosen contact comes back under
			// REQUEST_PICK_CONTACT.
			Intent intent2 = new Intent();
			intent2.setAction(Intent.ACTION_PICK);
			intent2.setData(ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent2, REQUEST_PICK_CONTACT);
			break;
		case R.id.rl_qi: // 出发地点选择
			Intent intent1 = new Intent(mcontext, GetYuYueAddressActivity.class);
			// Extra "type" "0" marks the start-address request and "1" the end-address request;
			// each result returns under its own request code.
			intent1.putExtra("type", "0");
			startActivityForResult(intent1, SEND_START_ADDRESS);
			break;
		case R.id.rl_zhong: // 目的选择
			Intent intent3 = new Intent(mcontext, GetYuYueAddressActivity.class);
			intent3.putExtra("type", "1");
			startActivityForResult(intent3, SEND_END_ADDRESS);
			break;
		case R.id.btn_yue: // 约代驾
			
			// The order path follows the last order-type button pressed, or the "1" set in
			// onCreate.
			if ( itype.equals("4")) { // 商务
				
				GoOrderTxtYes();
				
			} else {
				GoOrderYes();
			}
			
			
			break;
		case R.id.ll_back: // 返回
			finish();
			break;
		case R.id.btn_jiu_dai: //旧代
			// Each of these three buttons sets itype, reloads the price list, shows the price
			// section, hides the business section, and gives the chosen button the btn1 background
			// and white text while the others get btn2 and grey.
			itype = "1";
			natework();
			ly_shang_dai.setVisibility(View.VISIBLE);
			
			ly_shangbao.setVisibility(View.GONE);
			btn_jiu_dai.setBackgroundResource(R.drawable.btn1);
			btn_shang_dai.setBackgroundResource(R.drawable.btn2);
			btn_chang_dai.setBackgroundResource(R.drawable.btn2);
			btn_shang_bao.setBackgroundResource(R.drawable.btn2);
			btn_jiu_dai.setTextColor(getResources().getColor(R.color.whit));
			btn_shang_dai.setTextColor(getResources().getColor(R.color.gey_ziti));
			btn_chang_dai.setTextColor(getResources().getColor(R.color.gey_ziti));
			btn_shang_bao.setTextColor(getResources().getColor(R.color.gey_ziti));
			break;
		case R.id.btn_shang_dai: //商代
			itype = "2";
			natework();
			ly_shang_dai.setVisibility(View.VISIBLE);
			ly_shangbao.setVisibility(View.GONE);
			btn_jiu_dai.setBackgroundResource(R.drawable.btn2);
			btn_shang_dai.setBackgroundResource(R.drawable.btn1);
			btn_chang_dai.setBackgroundResource(R.drawable.btn2);
			btn_shang_bao.setBackgroundResource(R.drawable.btn2);
			btn_jiu_dai.setTextColor(getResources().getColor(R.color.gey_ziti));
			btn_shang_dai.setTextColor(getResources().getColor(R.color.whit));
			btn_chang_dai.setTextColor(getResources().getColor(R.color.gey_ziti));
			btn_shang_bao.setTextColor(getResources().getColor(R.color.gey_ziti));
			break;
		case R.id.btn_chang_dai: //长代
			itype = "3";
			natework();
			ly_shang_dai.setVisibility(View.VISIBLE);
			ly_shangbao.setVisibility(View.GONE);
			btn_jiu_dai.setBackgroundResource(R.drawable.btn2);
			btn_shang_dai.setBackgroundResource(R.drawable.btn2);
			btn_chang_dai.setBackgroundResource(R.drawable.btn1);
			btn_shang_bao.setBackgroundResource(R.drawable.btn2);
			btn_jiu_dai.setTextColor(getResources().getColor(R.color.gey_ziti));
			btn_shang_dai.setTextColor(getResources().getColor(R.color.gey_ziti));
			btn_chang_dai.setTextColor(getResources().getColor(R.color.whit));
			btn_shang_bao.setTextColor(getResources().getColor(R.color.gey_ziti));
			break;
		case R.id.btn_ding_zhi: //定制
			// The custom booking button does not change itype; it opens another screen and closes
			// this one.
			Intent intent4 = new Intent(this,DriverDingZhiActivity.class);
			startActivity(intent4);
			finish();
			break;
		case R.id.btn_shang_bao: // 商务
			// Unlike the other type buttons, this does not call natework; it hides the price
			// section and shows the vehicle-class choices.
			itype = "4";
			ly_shang_dai.setVisibility(View.GONE);
			ly_shangbao.setVisibility(View.VISIBLE);
			
			btn_jiu_dai.setBackgroundResource(R.drawable.btn2);
			btn_shang_dai.setBackgroundResource(R.drawable.btn2);
			btn_chang_dai.setBackgroundResource(R.drawable.btn2);
			btn_shang_bao.setBackgroundResource(R.drawable.btn1);
			btn_jiu_dai.setTextColor(getResources().getColor(R.color.gey_ziti));
			btn_shang_dai.setTextColor(getResources().getColor(R.color.gey_ziti));
			btn_chang_dai.setTextColor(getResources().getColor(R.color.gey_ziti));
			btn_shang_bao.setTextColor(getResources().getColor(R.color.whit));
			
			break;
		case R.id.rl_shangbao_jj: // 商务报车轿车
			// type "1" to "3" is the vehicle class sent by GoOrderTxtYes; only the selected row's
			// check image stays visible.
			type = "1";
			
			img_shangbao_jj.setVisibility(View.VISIBLE);
			img_shangbao_ss.setVisibility(View.GONE);
			img_shangbao_hh.setVisibility(View.GONE);
			
			break;
		case R.id.rl_shangbao_ss: //商务 
			type = "2";
			
			img_shangbao_jj.setVisibility(View.GONE);
			img_shangbao_ss.setVisibility(View.VISIBLE);
			img_shangbao_hh.setVisibility(View.GONE);
			
			break;
		case R.id.rl_shangbao_hh: //豪华
			type = "3";
			
			img_shangbao_jj.setVisibility(View.GONE);
			img_shangbao_ss.setVisibility(View.GONE);
			img_shangbao_hh.setVisibility(View.VISIBLE);
			
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Checks in order: a stored "Id" (empty opens login), a non-empty phone, a chosen time, and a
	 * chosen start address. The first that fails shows a toast and stops. The end address is
	 * optional.
	 */
	@SuppressLint("NewApi")
	private void GoOrderYes() {
		
		if (SPUtil.get(mcontext, "Id").equals("")) {

			Intent intentToLogin = new Intent(mcontext, PuTongLoginActivity.class);
			startActivity(intentToLogin);

		} else {
			
			personNum = num_num.getText().toString().trim();
			
			tel = et_phone.getText().toString().trim();
			
			
			if(tel.isEmpty()){
				
				Toast.makeText(mcontext, "请输入或选择联系人电话后操作!", Toast.LENGTH_SHORT).show();
				
			}else {
				
			
			
			appointmentTime = tv_start_time.getText().toString().trim();
			
			if (appointmentTime.equals("什么时候出发")) {
				
				Toast.makeText(mcontext, "请选择预约时间后操作!", Toast.LENGTH_SHORT).show();
			
			} else if (address_qi_str.equals("从哪出发")) {

				Toast.makeText(mcontext, "请选择出发地点后操作!", Toast.LENGTH_SHORT).show();

			} else {
				
				dialogtools.showDialog(mcontext);
				
				RequestParams params = new RequestParams();

				params.put("userId", SPUtil.get(mcontext, "Id"));//乘车人ID
				params.put("tel", tel);//乘车人电话
				params.put("startAddress", address_qi_str);//出发地点
				params.put("endAddress", address_zhi_str.equals("到哪儿去") ? "" : address_zhi_str);//目的地 (none chosen is sent empty)
				params.put("appointmentTime", appointmentTime);//预约时间
				// The request's itype is fixed at "3", while the screen's own itype goes out as
				// orderType.
				params.put("itype", "3");//APP下单	固定传3
				params.put("orderType", itype);//订单类型 1代表旧代 2代表商代 3代表长代
				params.put("isOrder", "3");
				params.put("personNumber", personNum);//乘车人数
				// Without a start-address result, these are sent as "0.0".
				params.put("oplongitude", Longitude + "");//经度	取不到默认0
				params.put("oplatitude", Latitude + "");//纬度	取不到默认0
				params.put("waitTime", waitTime);//订单有效时间
				params.put("regSource", "2");//信息来源
				params.put("userType", SPUtil.get(mcontext, "itype")); // 区别员工
				params.put("cityName", StaticValues.GetCity.replace("市", ""));// 订单城市名称
				
				AsyncHttpClient client = new AsyncHttpClient();
				
				client.post(URLUtil.getDoOrder(),params, new AsyncHttpResponseHandler() {
							
					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						// The dialog is dismissed in both callbacks. The screen closes only when
						// "success" is true; otherwise it stays open with no message.
						dialogtools.dismissDialog();
						if (JSONObject.parseObject(arg0).getBoolean("success")) {

							
							Toast.makeText(mcontext, JSONObject.parseObject(arg0).getString("msg"), Toast.LENGTH_SHORT).show();
							
							finish();
							
						} 
						}
				
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						dialogtools.dismissDialog();
						Toast.makeText(mcontext, "服务或网络异常！", Toast.LENGTH_SHORT).show();
					}
				});
				
				}				
			}
		}
			
	}
	
	
	/**
	 * Runs the same checks in the same order as GoOrderYes, but posts different parameter names to
	 * the business booking URL and sends the vehicle class in type as itype.
	 */
	@SuppressLint("NewApi")
	private void GoOrderTxtYes() {
		
		if (SPUtil.get(mcontext, "Id").equals("")) {

			Intent intentToLogin = new Intent(mcontext, PuTongLoginActivity.class);
			startActivity(intentToLogin);

		} else {
			personNum = num_num.getText().toString().trim();
			
			// The contact phone, typed or picked from contacts, is sent as userphone.
			tel = et_phone.getText().toString().trim();
			
			if(tel.isEmpty()){
				
				Toast.makeText(mcontext, "请输入或选择联系人电话后操作!", Toast.LENGTH_SHORT).show();
				
			}else {
			
			appointmentTime = tv_start_time.getText().toString().trim();
			
			if (appointmentTime.equals("什么时候出发")) {
				
				Toast.makeText(mcontext, "请选择预约时间后操作!", Toast.LENGTH_SHORT).show();
			
			} else if (address_qi_str.equals("从哪出发")) {

				Toast.makeText(mcontext, "请选择出发地点后操作!", Toast.LENGTH_SHORT).show();

			} else {

				// This overwrites the field itself, not just the posted value, while
				// tv_address_zhi keeps its text.
				if (address_zhi_str.equals("到哪儿去")) {
					address_zhi_str = "";
				} 
				
				
				RequestParams params = new RequestParams();
				params.put("userId", SPUtil.get(mcontext, "Id"));/* 乘车人ID */
				params.put("userphone", tel);// 乘车人电话
				params.put("start_time", appointmentTime); // 预约时间
				params.put("personNum", personNum); // 乘车人数
				params.put("start_address", address_qi_str); // 出发地点
				params.put("end_address", address_zhi_str); // 目的地
				params.put("itype", type);  // 轿车标示
				
				params.put("city_name", StaticValues.GetCity.replace("市", ""));

				dialogtools.showDialog(mcontext);
				AsyncHttpClient client = new AsyncHttpClient();
				client.post(URLUtil.getShangwuBaoche(),
						params, new AsyncHttpResponseHandler() {
							
							@Override
							public void onSuccess(String arg0) {
								super.onSuccess(arg0);
								
								// The server's "msg" is shown and the screen closes without
								// checking "success", unlike GoOrderYes.
								Toast.makeText(mcontext, JSONObject.parseObject(arg0).getString("msg"), Toast.LENGTH_SHORT).show();
								
								
								dialogtools.dismissDialog();
								
								finish();
								
							}

								@Override
								public void onFailure(Throwable arg0, String arg1) {
									super.onFailure(arg0, arg1);
									dialogtools.dismissDialog();
									Toast.makeText(mcontext, "服务或网络异常！", Toast.LENGTH_SHORT).show();
								}	
							});
				}
			}
		}
	}
	
	/**
	 * Posts cityId and itype to the price URL. On success it replaces jsonArray from "listPrice"
	 * and sets a new MyAdapter on the list.
	 */
	private void natework() {

		RequestParams params = new RequestParams();
		params.put("cityId", cityId);
		params.put("itype", itype);
		AsyncHttpClient client = new AsyncHttpClient();

		client.post(URLUtil.getCityPrice(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						if (JSONObject.parseObject(arg0).getBoolean("success")) {
							
							jsonArray = JSONObject.parseObject(arg0).getJSONArray("listPrice");
							
							adapteritems = new MyAdapter();
							lv_list_price.setAdapter(adapteritems);
							
							if (jsonArray.size() == 0) {
							}
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						Toast.makeText(mcontext, "服务器或网络异常！",Toast.LENGTH_SHORT).show();
						super.onFailure(arg0, arg1);}
				});
	}
	
	/**
	 * Presents each jsonArray entry as one row showing its "dateTimeStr" and "price".
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Before the first successful price load, jsonArray is null, so the list shows no
			// rows.
			return jsonArray == null ? 0 : jsonArray.size();
		}

		@Override
		public Object getItem(int position) {
			return jsonArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HolderView holderView = null;

			// A new row is inflated only when no recycled view is offered; recycled views reuse
			// the holder stored in their tag.
			if (convertView == null) {
				holderView = new HolderView();
				convertView = View.inflate(mcontext,R.layout.city_price_item, null);

				holderView.ll_item_all = (LinearLayout) convertView.findViewById(R.id.ll_item_all);
				
				holderView.tv_day_time = (TextView) convertView.findViewById(R.id.tv_day_time);
				holderView.tv_day_price = (TextView) convertView.findViewById(R.id.tv_day_price);

				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			
			holderView.tv_day_time.setText(jsonArray.getJSONObject(position).getString("dateTimeStr"));
			holderView.tv_day_price.setText(jsonArray.getJSONObject(position).getString("price"));
			
			return convertView;
		}

	}

	/**
	 * Caches a row's child views so getView skips findViewById on recycled rows.
	 */
	class HolderView {
		LinearLayout ll_item_all;
		TextView tv_day_time,tv_day_price;
	}

	/**
	 * month is zero-based, so 8 becomes "09" and 9 becomes "10"; day 5 becomes "05". The time
	 * picker then opens, so a date alone never updates tv_start_time.
	 */
	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int month, int day) {
		                years = year+"";
		                
		                if(month<9)
		                {
		                	months = "0"+(month+1);
		                }
		                else {
		                
		                	months = (month+1)+"";
		                }
		                
		                if(day<10)
		                {
		                	days = "0"+day;
		                }
		                else {
		                	days = day+"";
		                }
		                
		                getTime(timePickerDialog);
		               
	}

	/**
	 * Zero-pads the hour and minute and writes the combined value with seconds fixed at "00"; hour
	 * 9 and minute 5 give "09:05:00" after the date part.
	 */
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		
		if(hourOfDay<10)
		{
		  hours = "0"+hourOfDay;
		}
		else {
			 hours = hourOfDay+"";
		}
		
		if(minute<10)
		{
			mintues = "0"+minute;
		}
		else {
			mintues = minute+"";
		}
		tv_start_time.setText(years+"-"+months+"-"+days+" "+hours+":"+mintues+":00");
	}
}
