/*
 * Shows nearby drivers on a map or in a list around the user's position held in StaticValues, and
 * lets the user place a driver order from a slide-in panel. onCreateView binds the views and click
 * handlers and starts a one-second Timer whose ticks are posted through mHandlerwait, where each
 * tick clears the map and, once a longitude is known, calls netWork. netWork fetches the drivers
 * into the shared array, rebuilds the list adapter and redraws the markers through initOverlay, so
 * the list and the map both read the same data. GoOrderYes posts the order and starts a 60-second
 * TimeCount that hides the panel, which the static handlerhome can also hide on message 1.
 */
package com.dalvilix.activity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.imgloader.ImageLoader;
import com.dalvilix.activity.map.SfdjApplication;
import com.dalvilix.activity.model.Person;
import com.dalvilix.activity.ui.DriverDetailsActivity;
import com.dalvilix.activity.ui.HandDoAddressActivity;
import com.dalvilix.activity.ui.MainActivity;
import com.dalvilix.activity.ui.PuTongLoginActivity;
import com.dalvilix.activity.ui.YuYueActivity;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.RoundImageView;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.activity.util.URLUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * <p>附近司机Fragment</p>
 */

@SuppressWarnings("deprecation")
public class SampleListFragment extends ListFragment {
	private Context mcontext = null;
	private MapView mMapView = null;
	private UiSettings mUiSettings;
	private TextView tv_address;
	private TextView tv_map_address;
	private TextView tv_wait_time;
	private TextView tv_person_num;
	private LinearLayout ll_do_map;
	private LinearLayout ll_order_dialog;
	private LinearLayout ll_order_message;
	private EditText et_yuyue_phone;
	private ImageView iv_num_down1;
	private ImageView iv_num_down2;
	private ImageView iv_num_up1;
	private ImageView iv_num_up2;
	private ImageView iv_change_phone;
	private ImageView get_clear_location;
	private ImageView get_new_location;
	private ImageView ivChangeAddress;
	private RelativeLayout rl_hand_do_address;
	private LocationClient mLocationClient;
	private Marker mMarkerA;
	private BaiduMap mBaiduMap;
	private InfoWindow mInfoWindow;
	private LinearLayout ll_left;
	private LinearLayout ll_right;
	/**
	 * Static so that the static handlerhome and the TimeCount can reach it; it points at the panel
	 * from the most recent onCreateView.
	 */
	private static RelativeLayout rl_do_order;
	private View localView;
	private View localMyView;
	private Button btn_yuyue;
	private Button btn_woyao_daijia;
	private Button btn_order_cancel;
	private Button btn_order_yes;
	private DialogTools dialogtools;
	private ImageView iv_map_List;
	private RelativeLayout rl_drivers_list;
	private ListView lv_drivers_list;
	private MyAdapter adapteritems;
	/**
	 * True while the map is showing and false while the driver list is showing; ll_right flips it
	 * and swaps the views to match.
	 */
	boolean ismap = true;
	/**
	 * Driver records from the last successful netWork, or null before the first one. MyAdapter and
	 * initOverlay both read it directly, so replacing it must be followed by a new adapter and a
	 * redraw, as netWork does.
	 */
	private JSONArray array = null;
	/**
	 * Not assigned anywhere else in this class, so every order is posted with this empty
	 * endAddress.
	 */
	private String endAddress = "";
	/**
	 * Kept between 20 and 60 in steps of 5 by the two wait-time buttons, and shown in
	 * tv_wait_time.
	 */
	private int waittime = 20;
	/**
	 * Kept between 1 and 10 by the two person buttons, and shown in tv_person_num.
	 */
	private int personnum = 1;
	private String startAddress;
	private String personNum;
	private String waitTime;
	private String tel;
	private static final int REQUEST_PICK_CONTACT = 1;
    /**
     * Location mode and coordinate type that InitLocation copies into each new
     * LocationClientOption.
     */
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;// 定位模式
    private String tempcoor = "bd09ll";// 查询坐标类型
    /**
     * Counts successful driver fetches; the third one cancels the wait timer in netWork. It is
     * never reset.
     */
    int getok = 0;
    /**
     * Counts timer ticks in mHandlerwait; the tenth tick cancels the timer. It is never reset.
     */
    int gettime = 0;
	/**
	 * 60-second countdown started after an order is accepted; when it finishes, the order panel is
	 * hidden.
	 */
	private TimeCount time;
	BitmapDescriptor bitmap;
	BitmapDescriptor bitmapMy;
	TextView tv_person;
	TextView tv_online;
	RoundImageView roundImage_network;
	TextView tv_num;
	RatingBar ratingBar;
	LatLng personLatLng;
	ImageLoader imageLoader;

	/**
	 * Created once for the class and shared by all instances; message 1 hides whichever order
	 * panel rl_do_order currently points at, and other message codes are ignored.
	 */
	public static Handler handlerhome = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	        switch (msg.what) {  
	        case 1:
	        	rl_do_order.setVisibility(View.GONE);
	            break;    
	        }
	        
	       }
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mcontext = getActivity();
		imageLoader = new ImageLoader(mcontext);
		View mView = inflater.inflate(R.layout.activity_super_main, null);
		// 60000 ms in total with a tick every 1000 ms; onTick does nothing, so only the end of the
		// countdown has an effect.
		time = new TimeCount(60000, 1000);
		dialogtools  = new DialogTools();
		tv_address = (TextView) mView.findViewById(R.id.tv_address);
		tv_map_address = (TextView) mView.findViewById(R.id.tv_map_address);
		tv_wait_time = (TextView) mView.findViewById(R.id.tv_wait_time);
		tv_person_num = (TextView) mView.findViewById(R.id.tv_person_num);
		et_yuyue_phone = (EditText) mView.findViewById(R.id.et_yuyue_phone);
		// The location client comes from the application object, and tv_address is handed to its
		// mLocationResult field, so the client is shared with code outside this fragment.
		mLocationClient = ((SfdjApplication)getActivity().getApplication()).mLocationClient;
		((SfdjApplication)getActivity().getApplication()).mLocationResult = tv_address;
		get_new_location = (ImageView) mView.findViewById(R.id.get_new_location);
		iv_num_down1 = (ImageView) mView.findViewById(R.id.iv_num_down1);
		iv_num_down2 = (ImageView) mView.findViewById(R.id.iv_num_down2);
		iv_num_up1 = (ImageView) mView.findViewById(R.id.iv_num_up1);
		iv_num_up2 = (ImageView) mView.findViewById(R.id.iv_num_up2);
		iv_change_phone = (ImageView) mView.findViewById(R.id.iv_change_phone);
		get_clear_location = (ImageView) mView.findViewById(R.id.get_clear_location);
		ll_left = (LinearLayout) mView.findViewById(R.id.ll_left);
		ll_right = (LinearLayout) mView.findViewById(R.id.ll_right);
		rl_do_order = (RelativeLayout) mView.findViewById(R.id.rl_do_order);
		ll_do_map = (LinearLayout) mView.findViewById(R.id.ll_do_map);
		ll_order_dialog = (LinearLayout) mView.findViewById(R.id.ll_order_dialog);
		ll_order_message = (LinearLayout) mView.findViewById(R.id.ll_order_message);
		rl_drivers_list = (RelativeLayout) mView.findViewById(R.id.rl_drivers_list);
		lv_drivers_list = (ListView) mView.findViewById(R.id.lv_drivers_list);
		iv_map_List = (ImageView) mView.findViewById(R.id.iv_map_List);
		btn_yuyue = (Button) mView.findViewById(R.id.btn_yuyue);
		btn_order_cancel = (Button) mView.findViewById(R.id.btn_order_cancel);
		btn_order_yes = (Button) mView.findViewById(R.id.btn_order_yes);
		btn_woyao_daijia = (Button) mView.findViewById(R.id.btn_woyao_daijia);
		mMapView = (MapView) mView.findViewById(R.id.bmapView);
		rl_hand_do_address = (RelativeLayout) mView.findViewById(R.id.rl_hand_do_address);
		ivChangeAddress = (ImageView) mView.findViewById(R.id.iv_change_address);
		// Compass and rotation gestures are turned off here; the compass is turned back on further
		// down once the map is set up again.
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		mLocationClient.requestLocation(); // 开始请求位置
		
		iv_num_down1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Lowers the wait by 5 but not below 20: 25 becomes 20, while a tap at 20 changes
				// nothing.
				if (waittime > 20) {
					waittime = waittime - 5;
					tv_wait_time.setText(waittime + "");
				}
				
			}
		});
		
		rl_hand_do_address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mcontext, HandDoAddressActivity.class));
			}
		});
		
		iv_num_up1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Raises the wait by 5 up to 60: 55 becomes 60, while a tap at 60 changes nothing.
				if (waittime < 60) {
					waittime = waittime + 5;
					tv_wait_time.setText(waittime + "");
				}
				
			}
		});
		iv_num_down2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Lowers the person count by 1, but it cannot go below 1.
				if (personnum > 1) {
					personnum = personnum - 1;
					tv_person_num.setText(personnum + "");
				}
			}
		});
		iv_num_up2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Raises the person count by 1, but it cannot go above 10.
				if (personnum < 10) {
					personnum = personnum + 1;
					tv_person_num.setText(personnum + "");
				}
			}
		});
		
		btn_yuyue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mcontext, YuYueActivity.class);
				startActivity(intent);
			}
		});
		iv_change_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the system contact picker; the chosen contact comes back in
				// onActivityResult, and its phone number fills et_yuyue_phone.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setData(ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, REQUEST_PICK_CONTACT);
				
			}
		});
		btn_woyao_daijia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the panel in its form state: the sent-order view is hidden and the entry
				// form is shown.
				rl_do_order.setVisibility(View.VISIBLE);
				ll_order_dialog.setVisibility(View.GONE);
				ll_order_message.setVisibility(View.VISIBLE);
				rl_do_order.setClickable(true);
				// An isChange of "1" selects the located address MyGetAddress; any other value
				// selects the hand-entered handGetAddress.
				if (StaticValues.isChange.equals("1")) {
					tv_map_address.setText(StaticValues.MyGetAddress);
				} else {
					tv_map_address.setText(StaticValues.handGetAddress);
				}
				// Prefills the phone number saved under the preference key "phone".
				et_yuyue_phone.setText(SPUtil.get(mcontext, "phone"));
			}
		});
		ivChangeAddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mcontext, HandDoAddressActivity.class));
			}
		});
		btn_order_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				GoOrderYes();
			}
		});
		btn_order_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				rl_do_order.setVisibility(View.GONE);
			}
		});
		ll_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap switches between the map and the list, and swaps the toggle icon; the
				// relocate button is hidden while the list is showing.
				if (ismap) {
					rl_drivers_list.setVisibility(View.VISIBLE);
					mMapView.setVisibility(View.GONE);
					ismap = false;
					iv_map_List.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_home_map));
					get_new_location.setVisibility(View.GONE);
				} else {
					rl_drivers_list.setVisibility(View.GONE);
					mMapView.setVisibility(View.VISIBLE);
					iv_map_List.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_home_right));
					get_new_location.setVisibility(View.VISIBLE);
					ismap = true;
				}
			}
		});
		get_new_location.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clears the markers, then restarts the shared location client with fresh options
				// and fetches drivers at once, without waiting for the timer.
				clearOverlay(null);
				
				InitLocation();//初始化定位参数
				// The options are applied both before stop and before start, so the client
				// restarts with a 10-second scan span and address lookup.
				mLocationClient.stop();
				InitLocation();//初始化定位参数
				mLocationClient.start();
				mLocationClient.requestLocation();
				netWork();
			}
		});
		get_clear_location.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				clearOverlay(null);
			}
		});
		// Gets the map and its settings again and turns the compass back on, overriding the
		// earlier setting.
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setCompassEnabled(true);
		// Starts at zoom level 13; initOverlay later recenters the map but keeps this zoom.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
		mBaiduMap.setMapStatus(msu);
		// Starts the one-second polling ticks as soon as the view is built, before onResume makes
		// its own fetch.
		timerTaskWait();
		// initOverlay gives the user's own marker an empty title and gives each driver marker that
		// driver's JSON as its title, so the title tells the two kinds of marker apart here.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				

				Button button = new Button(mcontext);
				button.setBackgroundResource(R.drawable.popup);
				button.setTextSize(14);
				// Own marker: shows a "my location" bubble built from a Button, and tapping the
				// bubble hides it again.
				if (marker.getTitle().equals("")) {
					button.setText("我的位置");
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick() {
							mBaiduMap.hideInfoWindow();

						}
					};
					LatLng ll = marker.getPosition();
					
					// The -47 is the vertical pixel offset of the bubble from the marker position.
					mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
					mBaiduMap.showInfoWindow(mInfoWindow);
				} else {
					// Driver marker: the whole driver JSON is passed under the key "driverId", the
					// same as a tap on a list row.
					Intent intent = new Intent(mcontext,DriverDetailsActivity.class);
					intent.putExtra("driverId", marker.getTitle());
					startActivity(intent);
				}
				// Returning true marks the click as handled.
				return true;
			}
		});
				
		return mView;
	}

	//网络访问时间开始
	public void timerTaskWait() {
		// Delay 0 and period 1000 give a tick at once and then one every second. The task runs on
		// the timer thread, so it only posts message 1, and all view work is done in mHandlerwait.
		// Scheduling on a cancelled Timer throws IllegalStateException, which is why each cancel
		// below is followed by a new Timer.
		mTimerWait.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandlerwait.sendEmptyMessage(1);

			}
		}, 0, 1000);
	}
	/**
	 * Each tick clears the map; if MyLongitude is still 0 (no position yet) nothing is fetched,
	 * otherwise netWork reloads the drivers and shows the progress dialog again.
	 */
	public Handler mHandlerwait = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {// 根据消息内容执行Ui更新操作
					case 1:
						gettime++;
						if (StaticValues.MyLongitude == 0) {
							clearOverlay(null);
						} else {
							clearOverlay(null);
							netWork();
						}
						// The tenth tick, which comes about 9 seconds after the first, stops the
						// polling. The Timer that replaces it has nothing scheduled, and it is
						// there so that later cancel calls have a Timer to work on.
						if (gettime >= 10) {
							try {
								mTimerWait.cancel();
								mTimerWait = new Timer();
								dialogtools.dismissDialog();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}
						}
				
					break;
						
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Declared after mHandlerwait, but the handler only reads it when it runs, after construction
	 * has finished.
	 */
	public Timer mTimerWait = new Timer();
	//网络访问时间结束
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// A null result, such as a cancelled pick, returns without doing anything, and resultCode
		// is not checked.
		if(data != null) {
			Cursor cursor = null;
			String phoneNumber = null;
	        Uri uri = data.getData();    
	        if (uri != null) {
				// managedQuery ties the cursor to the activity, so it is not closed here, unlike
				// the phones cursor below.
				cursor = getActivity().managedQuery(uri, null, null, null, null);
				if (cursor.moveToFirst()) {
					String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					
					// HAS_PHONE_NUMBER comes back as the string "1" when the contact has a number;
					// it is turned into "true"/"false" so that parseBoolean can read it.
					if (hasPhone.equalsIgnoreCase("1")) {
						hasPhone = "true";
					}else {
						hasPhone = "false";
					}
					if (Boolean.parseBoolean(hasPhone)) {
						Cursor phones =  getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);  
						// Loops over every number of the contact; each one is also set as the
						// activity title, and the last one read stays in phoneNumber.
						while (phones.moveToNext()) {  
							phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							getActivity().setTitle(phoneNumber);
						  }    
						phones.close();
					}
					
				}
				// 所选联系人没有电话号码时不更新输入框
				if (phoneNumber != null) {
					// Spaces are removed before the number is shown, for example "123 456 789"
					// becomes "123456789".
					et_yuyue_phone.setText(phoneNumber.replace(" ", "").trim());
				}
				super.onActivityResult(requestCode, resultCode, data);
	        }  
		}    
	}
	@SuppressLint("NewApi") private void GoOrderYes() {
		// An empty saved "Id" means nobody is logged in, so the user is sent to the login screen
		// and no order is posted.
		if (SPUtil.get(mcontext, "Id").equals("")) {
			Intent intentToLogin = new Intent(mcontext, PuTongLoginActivity.class);
			startActivity(intentToLogin);
		}else {
			
			
			personNum = tv_person_num.getText().toString().trim();
			waitTime = tv_wait_time.getText().toString().trim();
			tel = et_yuyue_phone.getText().toString().trim();
			// The phone number and the start address must both be non-empty before the request is
			// sent; each missing one gets its own toast.
			if (tel.isEmpty()) {
				
				Toast.makeText(mcontext, "请输入或选择联系人电话后操作!", Toast.LENGTH_SHORT).show();
			}else {
				startAddress = tv_map_address.getText().toString().trim();
				if (startAddress.isEmpty()) {
					Toast.makeText(mcontext, "请选择出发地点后操作!", Toast.LENGTH_SHORT).show();
				}else {
					dialogtools.showDialog(mcontext);
					//AsyncHttpClient 方式
					RequestParams params = new RequestParams();
					params.put("userId", SPUtil.get(mcontext, "Id"));
					params.put("tel", tel);
					params.put("startAddress", startAddress);
					params.put("endAddress", endAddress);
					params.put("appointmentTime", "");
					params.put("itype", "3");
					params.put("orderType", "1");
					params.put("isOrder", "1");
					params.put("personNumber", personNum);
					// The coordinates are chosen by the same isChange rule as the panel address:
					// "1" uses MyLongitude/MyLatitude, and anything else uses Longitude/Latitude.
					if (StaticValues.isChange .equals("1")) {
						params.put("oplongitude", StaticValues.MyLongitude+"");
						params.put("oplatitude", StaticValues.MyLatitude+"");
					} else {
						params.put("oplongitude", StaticValues.Longitude+"");
						params.put("oplatitude", StaticValues.Latitude+"");
					}
					params.put("waitTime", waitTime);
					params.put("regSource", "2");
					params.put("userType", SPUtil.get(mcontext, "itype"));
					String city;
					// With no located city, the default CITY is used; otherwise the "市" character
					// is removed, so a GetCity of "X市" is sent as "X".
					if (StaticValues.GetCity.equals("")) {
						city = StaticValues.CITY;
					} else {
						city = StaticValues.GetCity.replace("市", "");
					}
					params.put("cityName",city);
					AsyncHttpClient client = new AsyncHttpClient();
					// Posted asynchronously; the progress dialog shown above is dismissed in both
					// callbacks.
					client.post(URLUtil.getDoOrder(), params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String arg0) {
							super.onSuccess(arg0);
							// On success the panel switches to its sent state, and the countdown
							// hides the whole panel after 60 seconds.
							time.start();
							ll_order_dialog.setVisibility(View.VISIBLE);
							ll_order_message.setVisibility(View.GONE);
							dialogtools.dismissDialog();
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
	
	/*
	 * 计时器
	 * ***/
	class TimeCount extends CountDownTimer {
		
		/**
		 * CountDownTimer that is used only for its onFinish, which hides the order panel.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {//计时完毕时触发
			rl_do_order.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			
		}
	}

	/********百度地图********/
	private void InitLocation() {

        // Builds new options each time and applies them to the shared client, requesting a
        // position every 10000 ms with address information.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);//设置定位模式
        option.setCoorType(tempcoor);//设置返回经纬度坐标类型
        option.setScanSpan(10000);//设置发起定位请求的间隔，单位ms
        option.setIsNeedAddress(true);//设置需要地址信息
        mLocationClient.setLocOption(option);
    }
	//网络获取附近司机
	private void netWork() {
		// Empties the current list and refreshes the adapter so that old rows vanish during the
		// load; adapteritems is always set in the same step as array, so it exists whenever array
		// does.
		if (array != null) {
			array.clear();
			adapteritems.notifyDataSetChanged();
		}
		
		// Each call shows the progress dialog, including calls from the one-second ticks; both
		// callbacks dismiss it.
		dialogtools.showDialog(mcontext);
		//AsyncHttpClient 方式
		RequestParams params = new RequestParams();
		params.put("oplongitude", StaticValues.MyLongitude+"");
		params.put("oplatitude", StaticValues.MyLatitude+"");
		Log.v("sampleListFragment", StaticValues.MyLongitude+"/"+StaticValues.MyLatitude);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(URLUtil.getDriverLists(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				
					try {
						// A reply without a boolean success field fails when it is unboxed, and it
						// lands in the catch just like invalid JSON does.
						Boolean success = JSONObject.parseObject(arg0).getBoolean("success");
						if (success) {
							getok++;
							// The third successful reply cancels the polling timer, asks the
							// client for a new position and closes the dialog.
							if (getok == 3) {
								try {
									mTimerWait.cancel();
									mTimerWait = new Timer();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								}
								mLocationClient.requestLocation();
								dialogtools.dismissDialog();
							}
							// The new array is placed before the adapter is built and before the
							// markers are drawn, because both read this field.
							array = JSONObject.parseObject(arg0).getJSONArray("listPerson");
							adapteritems = new MyAdapter(); 
							lv_drivers_list.setAdapter(adapteritems);
							clearOverlay(null);
							initOverlay();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs after either branch, so the dialog closes even when success is false or
					// parsing has failed.
					dialogtools.dismissDialog();
					
				
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(mcontext.getApplicationContext(), "获取网络数据失败", Toast.LENGTH_SHORT).show();
				dialogtools.dismissDialog();
			}
		});
	}
	public void initOverlay() {
		// Needs StaticValues to hold the user's position and array to be non-null. A bounds built
		// from a single point has that point as its center, so the map recenters on the user.
		LatLng myPosition = new LatLng(StaticValues.MyLatitude, StaticValues.MyLongitude);
		LatLngBounds bounds = new LatLngBounds.Builder()    
	    	.include(myPosition).build(); 
		MapStatusUpdate u = MapStatusUpdateFactory
		.newLatLng(bounds.getCenter());
		mBaiduMap.setMapStatus(u);
		
		localMyView = LayoutInflater.from(mcontext).inflate(R.layout.view_myself, null);
		bitmapMy = BitmapDescriptorFactory.fromView(localMyView);
		LatLng llMy = new LatLng(StaticValues.MyLatitude, StaticValues.MyLongitude);
		// The empty title marks this as the user's own marker for the marker-click listener.
		OverlayOptions ooMy = new MarkerOptions().position(llMy).icon(bitmapMy).title("").zIndex(9).draggable(false);
		mMarkerA = (Marker) (mBaiduMap.addOverlay(ooMy));
		if (array.size() != 0) {
			// One inflated view is reused for every driver; each pass fills it in and then takes a
			// bitmap of it through fromView before the next driver overwrites it.
			localView = LayoutInflater.from(mcontext).inflate(R.layout.view_person, null);
			if (array.size() > 0) {
				for(int i=0;i<array.size();i++){
					
					String imgUrl = array.getObject(i,Person.class).getPicSmall();
					// The marker goes at the driver's reported latitude and longitude.
					personLatLng = new LatLng(array.getObject(i,Person.class).getOplatitude(), array.getObject(i,Person.class).getOplongitude());
					tv_person = (TextView) localView.findViewById(R.id.tv_person);
					tv_online = (TextView) localView.findViewById(R.id.tv_online);
					if (array.getObject(i,Person.class).getOnlineStatus().equals("2")) {
						tv_online.setVisibility(View.VISIBLE);
					} else {
						tv_online.setVisibility(View.GONE);
					}
					// The nickname usernc is shown when it is present, and realname is shown
					// otherwise; the list rows use the same rule.
					if (array.getObject(i,Person.class).getUsernc() != null) {
						tv_person.setText(array.getObject(i,Person.class).getUsernc());
					} else {
						tv_person.setText(array.getObject(i,Person.class).getRealname());
					}
				
					roundImage_network = (RoundImageView) localView.findViewById(R.id.roundImage_network);
					tv_num = (TextView) localView.findViewById(R.id.tv_num);
					ratingBar = (RatingBar) localView.findViewById(R.id.ratingBar);
					ratingBar.setRating((float)(array.getObject(i,Person.class).getScoreNum()));
					tv_num.setText(array.getObject(i,Person.class).getUsername());
					imageLoader.DisplayImage(imgUrl, roundImage_network);
					bitmap = BitmapDescriptorFactory.fromView(localView);
					// The marker title carries the driver's full JSON, which the marker-click
					// listener passes on to DriverDetailsActivity.
					OverlayOptions ooA = new MarkerOptions().position(personLatLng).icon(bitmap).title(array.getJSONObject(i).toString()).zIndex(9).draggable(false);
					
					mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
				}
			}
		}
         
	}
	
	/**
	 * Removes every overlay from the map, including the user's marker and the driver markers.
	 */
	public void clearOverlay(View view) {
	    	mBaiduMap.clear();
	}
	   
	/**
	 * Redraws all the markers from the current array without fetching again.
	 */
	public void resetOverlay(View view) {
	    	clearOverlay(null);
	    	initOverlay();
	}
	/**
	 * Holds the row's child views, stored as the row's tag so that a recycled row skips
	 * findViewById.
	 */
	class HolderView {
		RelativeLayout rl_item_access;
		ImageView img_touxiang;
		TextView tv_driver_id;
		TextView tv_driver_user;
		TextView tv_address;
		TextView tv_onlines;
		TextView tv_driver_juli;
		TextView tv_driver_num;
		TextView tv_driver_age;
		RatingBar rb_xing;
	}
	/**
	 * Reads the shared array at each call, so the list shows whatever array holds when it is next
	 * drawn.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null array gives an empty list.
			return array == null ? 0 : array.size();
		}

		@Override
		public Object getItem(int position) {
			return array.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses the convertView's holder when there is one, and inflates and tags a new row
			// only for a fresh view.
			HolderView holder = null;
			if (convertView == null) {
				holder = new HolderView();
				convertView = View.inflate(mcontext, R.layout.driver_list_item, null);
				holder.rl_item_access = (RelativeLayout) convertView.findViewById(R.id.rl_item_access);
				holder.img_touxiang = (ImageView) convertView.findViewById(R.id.img_touxiang);
				holder.tv_driver_user = (TextView) convertView.findViewById(R.id.tv_driver_user);
				holder.tv_driver_id = (TextView) convertView.findViewById(R.id.tv_driver_id);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				holder.tv_onlines = (TextView) convertView.findViewById(R.id.tv_onlines);
				holder.tv_driver_juli = (TextView) convertView.findViewById(R.id.tv_driver_juli);
				holder.tv_driver_num = (TextView) convertView.findViewById(R.id.tv_driver_num);
				holder.tv_driver_age = (TextView) convertView.findViewById(R.id.tv_driver_age);
				
				holder.rb_xing = (RatingBar) convertView.findViewById(R.id.rb_xing);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			
			// The fields are read by key from the raw JSON, with nickname before realname as in
			// initOverlay.
			if (array.getJSONObject(position).getString("usernc") != null) {
				holder.tv_driver_user.setText(array.getJSONObject(position).getString("usernc"));
			} else {
				holder.tv_driver_user.setText(array.getJSONObject(position).getString("realname"));
			}
			holder.tv_driver_id.setText(array.getJSONObject(position).getString("username"));
			if (array.getJSONObject(position).getString("onlineStatus").equals("2")) {
				holder.tv_onlines.setVisibility(View.VISIBLE);
			} else {
				holder.tv_onlines.setVisibility(View.GONE);
			}
			holder.tv_address.setText("籍贯："+array.getJSONObject(position).getString("hometownName"));
			holder.tv_driver_juli.setText("距离： " + array.getJSONObject(position).getString("distance")+"公里");
			holder.tv_driver_num.setText(" | 代驾 ："+array.getJSONObject(position).getString("djNum")+"次");
			holder.tv_driver_age.setText("驾龄 ："+array.getJSONObject(position).getString("jzAge")+"年 | ");
			// scoreNum is read as a string and parsed, for example "4.5" gives a rating of 4.5.
			holder.rb_xing.setRating((float)Double.parseDouble((array.getJSONObject(position).getString("scoreNum"))));
			String imgUrl = array.getJSONObject(position).getString("picBig");
			imageLoader.DisplayImage(imgUrl, holder.img_touxiang);
			
			// The listener is set on every bind, so a recycled row opens the driver at its current
			// position.
			holder.rl_item_access.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mcontext,DriverDetailsActivity.class);
					intent.putExtra("driverId", array.getJSONObject(position).toString());
					startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
	/**
	 * Does nothing beyond the default behavior.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
	}
	/**
	 * Applies any hand-entered address to both labels, then clears the map and fetches the
	 * drivers, so every return to the fragment reloads them.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!StaticValues.handGetAddress.equals("")) {
			tv_address.setText(StaticValues.handGetAddress);
			tv_map_address.setText(StaticValues.handGetAddress);
		}
		clearOverlay(null);
		netWork();
	}
	
	
	/**
	 * Cancelling the timer stops new ticks from being posted to mHandlerwait after the fragment is
	 * destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mTimerWait.cancel();
	}

	/**
	 * The left button is wired here because it casts the host to MainActivity to open the side
	 * menu, so any other host would throw ClassCastException on a tap.
	 */
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ll_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showLeft();
			}
		});
        
    }
}
