/*
 * Draws the recorded track of one order on a Baidu map. onCreate reads the orderId extra, wires
 * the views and the clear and reset buttons, then calls natework. natework posts the order id with
 * the stored username and password. A successful response's orderData array is kept in
 * jsonarray_list and drawn by addCustomElementsDemo as a start marker, an end marker and a red
 * polyline through every point. Clear removes all overlays and reset draws the stored track again.
 * The MapView also receives the activity's pause, resume and destroy calls.
 */
package com.dalvilix.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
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
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.URLUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class OrderMapListActivity extends Activity implements OnClickListener {
	MapView mMapView;
	BaiduMap mBaiduMap;
	
	private Context context;
	private LinearLayout ll_back;
	private TextView tv_title, tv_shenqing;

	private View localMyView;
	private Marker mMarkerA;
	private String orderid;
	/**
	 * Track points from the last successful response. It stays null until then, which is what
	 * resetClick checks before redrawing.
	 */
	private JSONArray jsonarray_list;
	private DialogTools dialogTools;


	Button clearBtn;
	Button resetBtn;

	BitmapDescriptor bitmapMy;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_order_map_list);
		init();
		// The launching intent must carry an extras bundle. Without one, getExtras returns null
		// and this line throws before the map is set up.
		orderid = getIntent().getExtras().getString("orderId");
		tv_title.setText("订单轨迹");
		tv_shenqing.setVisibility(View.GONE);
		
		// This must exist before natework runs at the end of onCreate, since natework shows the
		// dialog at once. It also uses the context that init assigned.
		dialogTools = new DialogTools();

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		clearBtn = (Button) findViewById(R.id.button1);
		resetBtn = (Button) findViewById(R.id.button2);

		OnClickListener clearListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearClick();
			}
		};
		OnClickListener resetListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetClick();
			}
		};

		clearBtn.setOnClickListener(clearListener);
		resetBtn.setOnClickListener(resetListener);

		natework();
	}
	
	private void natework() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("id", orderid);
		params.put("username", SPUtil.get(context, "username"));
		params.put("password", SPUtil.get(context, "pwd"));
		params.put("ispath", "1");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getOrderMapList(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							// When success is false, the dialog is dismissed on the line after
							// this block with no message to the user.
							if (JSONObject.parseObject(content).getBoolean(
									"success")) {
									jsonarray_list = JSONObject
											.parseObject(content).getJSONArray(
													"orderData");
									// Returning here on an empty array keeps addCustomElementsDemo
									// from reading element 0 of an empty array.
									if(jsonarray_list.size() < 1){
										Toast.makeText(context, "没有获取到订单轨迹", Toast.LENGTH_SHORT).show();
										dialogTools.dismissDialog();
										return;
									}
									//地图开绘制地图
									addCustomElementsDemo();
							}
							dialogTools.dismissDialog();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "没有获取到订单轨迹", Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						dialogTools.dismissDialog();
				}
			});
	}


	private void init() {
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Draws the stored track: a view_qi marker on the first point, a view_zhong marker on the
	 * last, and one polyline through all points in array order, centering the map on the first
	 * point.
	 */
	public void addCustomElementsDemo() {
		List<LatLng> points = new ArrayList<LatLng>();
		// The bounds hold only the start point, so their center is the start point itself. The
		// update u therefore centers the map there both times it is applied.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		LatLng startPoint = new LatLng(jsonarray_list.getJSONObject(0).getDouble("oplatitude"), jsonarray_list.getJSONObject(0).getDouble("oplongitude"));
		builder.include(startPoint);
		LatLngBounds bounds = builder.build();
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(bounds.getCenter());
		for (int i = 0; i < jsonarray_list.size(); i++) {
			// With a single point, this branch and the last-point branch both run for index 0, so
			// the two markers sit on the same spot.
			if(i == 0){
				mBaiduMap.setMapStatus(u);
				localMyView = LayoutInflater.from(context).inflate(
						R.layout.view_qi, null);
				bitmapMy = BitmapDescriptorFactory.fromView(localMyView);
				LatLng llMy= new LatLng(jsonarray_list.getJSONObject(i)
						.getDouble("oplatitude"), jsonarray_list
						.getJSONObject(i).getDouble("oplongitude"));
				OverlayOptions ooMy = new MarkerOptions().position(llMy)
						.icon(bitmapMy).title("").zIndex(9).draggable(false);
				mMarkerA = (Marker) (mBaiduMap.addOverlay(ooMy));
			}
			if(i == jsonarray_list.size()-1){
				mBaiduMap.setMapStatus(u);
				localMyView = LayoutInflater.from(context).inflate(
						R.layout.view_zhong, null);
				bitmapMy = BitmapDescriptorFactory.fromView(localMyView);
				LatLng llMy= new LatLng(jsonarray_list.getJSONObject(i)
						.getDouble("oplatitude"), jsonarray_list
						.getJSONObject(i).getDouble("oplongitude"));
				OverlayOptions ooMy = new MarkerOptions().position(llMy)
						.icon(bitmapMy).title("").zIndex(9).draggable(false);
				mMarkerA = (Marker) (mBaiduMap.addOverlay(ooMy));
			}
			LatLng p1 = new LatLng(jsonarray_list
					.getJSONObject(i).getDouble("oplatitude"),
					jsonarray_list.getJSONObject(i).getDouble("oplongitude"));
			points.add(p1);
		}
		// The color is ARGB: alpha 0xAA over pure red, which gives a partly transparent red line
		// of width 10.
		OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAAFF0000).points(points);
		mBaiduMap.addOverlay(ooPolyline);
	}

	public void resetClick() {
		// The track is drawn again only once it has come.
		if (jsonarray_list != null) {
			// Each call adds new markers and a new polyline without removing the old ones, so
			// clearing first leaves a single copy on the map.
			addCustomElementsDemo();
		}
	}

	public void clearClick() {
		// clear removes every overlay, markers and polyline alike. jsonarray_list is kept, so
		// reset can redraw it afterwards.
		mMapView.getMap().clear();
	}

	@Override
	protected void onPause() {
		
		// The Baidu MapView has to be given the activity's lifecycle calls. Here, and in onResume
		// and onDestroy, it is called before the matching super method.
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
