/*
 * Shows one order's details on the screen for an order still waiting to be accepted, with actions
 * to accept it, cancel it or call the person. onCreate reads the order id from the launching
 * intent, starts an asynchronous details request and fixes the map zoom at 16. When that request
 * succeeds, the text views, phone number and grab-point strings are filled, and initOverlay places
 * a marker at the device's stored location and, when known, a second marker at the grab point.
 * Accepting and cancelling both post to the same cancel-order URL and differ only in tagTempOpt
 * ("2" versus "1"). A successful accept closes this screen and opens CurrentDetailsTwoActivity
 * with the same id, and the MapView receives the activity's pause, resume and destroy events.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.activity.util.URLUtil;

import java.math.BigDecimal;

/**
 * 当前订单（待接收）详情
 *
 */
public class CurrentDetailsActivity extends Activity implements View.OnClickListener{
	private LinearLayout ll_back;
	private TextView tv_title,tv_shenqing,tv_user,tv_username,tv_address,tv_distance;
	private Button btn_call,btn_del;

	private DialogTools dialogTools;
	/**
	 * Order id from the launching intent's "id" extra; it is sent with every request here and
	 * passed on to CurrentDetailsTwoActivity.
	 */
	private String id;
	private JSONObject jsonObject;
	private Context context;
	/**
	 * Filled from personPhone in a successful details response and used to build the tel: URI for
	 * btn_call.
	 */
	private String phone;
	BigDecimal distanceDecimal;
	/**
	 * The distance rounded to two decimals; see the worked example in natework.
	 */
	double distanceKm; //千米值
	
	/**标识点**/
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Marker mMarkerA;
	private Marker mMarkerB;
	BitmapDescriptor markerBitmapA;//当前位置
	BitmapDescriptor markerBitmapB;//接单位置
	private View myAddressView,jdAddressView;
	
	/**
	 * Raw coordinate strings from the details response; if either one is exactly "0.0",
	 * initOverlay draws no second marker.
	 */
	private String grabxpoint,grabypoint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_current_details);
		// init must run before the setText calls because it looks up the views they use.
		init();
		tv_title.setText("订单详情");
		tv_shenqing.setText("接到我");
		
		Intent intent=getIntent();
		id=intent.getExtras().getString("id");
		
		// The response handler runs on the main thread after onCreate returns, so mBaiduMap below
		// is already assigned when initOverlay uses it.
		natework();
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// The zoom is set only here; initOverlay later re-centres the map but keeps level 16.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);
	}
	
	private void init(){
		dialogTools=new DialogTools();
		context=this;
		
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_shenqing=(TextView) findViewById(R.id.tv_shenqing);
		tv_user=(TextView) findViewById(R.id.tv_user);
		tv_username=(TextView) findViewById(R.id.tv_username);
		tv_address=(TextView) findViewById(R.id.tv_address);
		tv_distance=(TextView) findViewById(R.id.tv_distance);
		
		btn_call=(Button) findViewById(R.id.btn_call);
		btn_del=(Button) findViewById(R.id.btn_del);
		ll_back.setOnClickListener(this);
		tv_shenqing.setOnClickListener(this);
		
		btn_call.setOnClickListener(this);
		btn_del.setOnClickListener(this);
	}
	
	
	/**
	 * 获取订单详情
	 */
	private void natework(){
		// The progress dialog stays up until a callback dismisses it; each branch below (success,
		// server-reported failure, exception, network failure) calls dismissDialog.
		dialogTools.showDialog(context);
		
		RequestParams params=new RequestParams();
		params.put("id", id);
		params.put("username", "");
		params.put("password", "");
		
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(URLUtil.getOrderDetails(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// If success is false, the server's msg is shown; any exception while parsing
					// or reading fields, such as a non-numeric distance, falls into the catch and
					// shows a generic toast.
					if(JSONObject.parseObject(content).getBoolean("success")){
						jsonObject=JSONObject.parseObject(content).getJSONObject("orderform");
						tv_user.setText(jsonObject.getString("gonghao"));
						tv_username.setText(jsonObject.getString("personName"));
						tv_address.setText(jsonObject.getString("startAddress"));
						phone=jsonObject.getString("personPhone");
						distanceDecimal = new BigDecimal(jsonObject.getString("distance"));
						// For example, distance "3.456" rounds HALF_UP to 3.46 and shows as
						// "3.46km", while "2.5" becomes 2.50, which doubleValue turns back into
						// 2.5, so the text is "2.5km".
						distanceKm=distanceDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();//第一个指保留小数点位数，第二个指舍入的方式。
						tv_distance.setText(distanceKm+"km");
						
						grabxpoint=jsonObject.getString("grabxpoint");
						grabypoint=jsonObject.getString("grabypoint");

						// The overlay is drawn only after the grab-point strings are stored,
						// because initOverlay reads them.
						initOverlay();

						dialogTools.dismissDialog();
					}else{
						Toast.makeText(CurrentDetailsActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CurrentDetailsActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(CurrentDetailsActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}
		});
	}
	
	
	/**
	 * 取消订单
	 */
	private void delNatework(){
		dialogTools.showDialog(context);
		
		RequestParams params=new RequestParams();
		params.put("id", id);
		params.put("cancelReason", "");
		// tagTempOpt "1" is the only difference from JieNatework, which posts to the same URL with
		// "2"; userId is read from SPUtil under the key "Id".
		params.put("tagTempOpt", "1");
		params.put("userId", SPUtil.get(context, "Id"));
		
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(URLUtil.getCancelOrder(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					if(JSONObject.parseObject(content).getBoolean("success")){
						Toast.makeText(CurrentDetailsActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
						
						// The screen closes only after a successful cancel; on any failure it
						// stays open so the action can be repeated.
						finish();
					}else{
						Toast.makeText(CurrentDetailsActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CurrentDetailsActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(CurrentDetailsActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}
		});
	}
	
	
	/**
	 * 接收订单
	 */
	private void JieNatework(){
		dialogTools.showDialog(context);
		
		RequestParams params=new RequestParams();
		params.put("id", id);
		params.put("cancelReason", "");
		params.put("tagTempOpt", "2");
		params.put("userId", SPUtil.get(context, "Id"));
		
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(URLUtil.getCancelOrder(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					if(JSONObject.parseObject(content).getBoolean("success")){
						Toast.makeText(CurrentDetailsActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
						
						// finish only marks this activity to close, so the startActivity below
						// still runs and the next screen replaces this one instead of stacking
						// over it.
						finish();
						Intent intent=new Intent(CurrentDetailsActivity.this,CurrentDetailsTwoActivity.class);
						intent.putExtra("id", id);
						startActivity(intent);
					}else{
						Toast.makeText(CurrentDetailsActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CurrentDetailsActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(CurrentDetailsActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}
		});
	}
	
	
	/**
	 * 覆盖物
	 */
	private void initOverlay() {
        /** 开始点 **/
        LatLng pointA=new LatLng(StaticValues.MyLatitude,StaticValues.MyLongitude);
        //缩放地图
        LatLngBounds bounds = new LatLngBounds.Builder().include(pointA).build();
		// A bounds built from one point has that point as its centre, so this centres the map on
		// the current location.
		MapStatusUpdate mapstate = MapStatusUpdateFactory.newLatLng(bounds.getCenter());
		mBaiduMap.setMapStatus(mapstate);
		
        myAddressView = LayoutInflater.from(context).inflate(R.layout.order_myaddress, null);
        markerBitmapA = BitmapDescriptorFactory.fromView(myAddressView);
        // Marker A uses the inflated order_myaddress layout as its bitmap.
        OverlayOptions markerOptionsA = new MarkerOptions().position(pointA).icon(markerBitmapA).title("").zIndex(9);
        mMarkerA = (Marker) (mBaiduMap.addOverlay(markerOptionsA));
		
		/** 结束点 **/
		if(!grabxpoint.equals("0.0")&&!grabypoint.equals("0.0")){
       		// LatLng takes latitude first, so grabypoint is used as latitude and grabxpoint as
       		// longitude.
       		LatLng pointB = new LatLng(Double.parseDouble(grabypoint),Double.parseDouble(grabxpoint));
       		//缩放地图
            LatLngBounds bounds2 = new LatLngBounds.Builder().include(pointA).include(pointB).build();
    		// Centres the map on the middle of the box around both points; for example, latitudes
    		// 30.0 and 30.2 give a centre latitude of 30.1. The zoom level is not changed.
    		MapStatusUpdate mapstate2 = MapStatusUpdateFactory.newLatLng(bounds2.getCenter());
    		mBaiduMap.setMapStatus(mapstate2);
            
	        jdAddressView = LayoutInflater.from(context).inflate(R.layout.order_jdaddress, null);
	        markerBitmapB = BitmapDescriptorFactory.fromView(jdAddressView);
	        OverlayOptions markerOptionsB = new MarkerOptions().position(pointB).icon(markerBitmapB).title("").zIndex(9);
	        mMarkerB = (Marker) (mBaiduMap.addOverlay(markerOptionsB));
        }
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back://返回
			finish();
			break;
		// Tapping the title-bar text accepts the order.
		case R.id.tv_shenqing://接到我
			JieNatework();
			break;
		case R.id.btn_call://打电话
			// ACTION_CALL places the call directly instead of opening the dialer, and it needs the
			// CALL_PHONE permission.
			Intent intent1=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
			startActivity(intent1);
			break;
		case R.id.btn_del://取消
			delNatework();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		// The map SDK's MapView must receive the hosting activity's lifecycle events, so each
		// override below forwards them.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
