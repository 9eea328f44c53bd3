/*
 * Shows an accepted order's details and cost, a walking route between the order's coordinates and
 * the device's stored location, and a button that leads to payment. onCreate reads the order id,
 * starts the details request, then wires up the map and creates the RoutePlanSearch with this
 * activity as its listener. A successful details response fills the views and the xPoint/yPoint
 * fields, then calls SearchButtonProcess. The result of that walking search arrives in
 * onGetWalkingRouteResult, which draws the first route line. The pay button passes the id, balance
 * and total cost to PayMoneyActivity, and onDestroy releases the search object and the MapView.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.activity.util.URLUtil;

/**
 * 当前订单（已接收）详情
 *
 */
public class CurrentDetailsTwoActivity extends Activity implements View.OnClickListener,BaiduMap.OnMapClickListener,OnGetRoutePlanResultListener {
	private LinearLayout ll_back;
	private TextView tv_title,tv_shenqing,tv_user,tv_username,tv_address,tv_distance,tv_money;
	private Button btn_pay;
	
	private DialogTools dialogTools;
	private Context context;
	/**
	 * yu_e and totalCosts are copied from the details response and passed on by the pay button;
	 * they stay null until that response succeeds.
	 */
	private String id,yu_e,totalCosts,codeCosts;
	private JSONObject jsonObject;
	
	/**
	 * Order coordinates from the response; xPoint is used as longitude and yPoint as latitude when
	 * building LatLng values.
	 */
	private double xPoint;
	private double yPoint;
	
	private RouteLine route = null;
	/**
	 * Reset to -1 each time a new walking route arrives.
	 */
	int nodeIndex = -1;
	
	// 浏览路线
    private RoutePlanSearch mSearch = null;
    private MapView mMapView = null;
    private BaiduMap mBaidumap = null;
    private OverlayManager routeOverlay = null;
    
    /**
     * The start node is the order position and the end node is the current location from
     * StaticValues. The search is asynchronous, and its result arrives in onGetWalkingRouteResult.
     * It relies on mSearch already existing, which is true because it is called from the details
     * response after onCreate has created it.
     */
    public void SearchButtonProcess() {
        route = null;
        PlanNode stNode = PlanNode.withLocation(new LatLng(yPoint, xPoint));
        PlanNode enNode = PlanNode.withLocation(new LatLng(StaticValues.MyLatitude,StaticValues.MyLongitude));
        mSearch.walkingSearch((new WalkingRoutePlanOption())
                .from(stNode)
                .to(enNode));
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_current_details_two);
		init();
		tv_title.setText("当前订单详情");
		// This screen has no accept action, so the title-bar text is hidden.
		tv_shenqing.setVisibility(View.GONE);
		
		Intent intent=getIntent();
		id=intent.getExtras().getString("id");
		
		// The request starts before mSearch is created below, but its response is handled after
		// onCreate returns, when the search already exists.
		natework();
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaidumap = mMapView.getMap();
        mBaidumap.setOnMapClickListener(this);
        // 初始化搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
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
		tv_money=(TextView) findViewById(R.id.tv_money);
		
		btn_pay=(Button) findViewById(R.id.btn_pay);
		ll_back.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
	}
	
	
	/**
	 * 获取订单详情
	 */
	private void natework(){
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
					if(JSONObject.parseObject(content).getBoolean("success")){
						jsonObject=JSONObject.parseObject(content).getJSONObject("orderform");
						xPoint=jsonObject.getDouble("xPoint");
						yPoint=jsonObject.getDouble("yPoint");
						tv_user.setText(jsonObject.getString("gonghao"));
						tv_username.setText(jsonObject.getString("personName"));
						tv_address.setText(jsonObject.getString("startAddress"));
						// accountLeft is kept as the balance that the pay button passes on.
						yu_e=jsonObject.getString("accountLeft");//余额
						totalCosts=jsonObject.getString("totalCosts");
						codeCosts=jsonObject.getString("codeCosts");
						tv_distance.setText(jsonObject.getString("djKm")+"km");
						tv_money.setText(jsonObject.getString("price")+"元");
						
						// These repeat the two setText calls above, and the second overwrites
						// tv_money, so the amount shown is totalCosts, not price.
						tv_distance.setText(jsonObject.getString("djKm")+"km");
						tv_money.setText(jsonObject.getString("totalCosts")+"元");//费用合计

						dialogTools.dismissDialog();
						
						// The route search starts only after the coordinates have loaded; the
						// failure branches never start it.
						SearchButtonProcess();
					}else{
						Toast.makeText(CurrentDetailsTwoActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CurrentDetailsTwoActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(CurrentDetailsTwoActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}
		});
	}
	
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back://返回
			finish();
			break;
		// The extra flag "1" is passed to PayMoneyActivity together with id, yu_e and totalCosts.
		case R.id.btn_pay:
			Intent intent=new Intent(this,PayMoneyActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("yu_e", yu_e);
			intent.putExtra("totalCosts", totalCosts);
			intent.putExtra("flag", "1");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	
	/**
	 * SearchButtonProcess issues only walking searches, so the driving and transit callbacks do
	 * nothing.
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// A null result or any error other than NO_ERROR shows a "not found" toast and stops here.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            // 起终点或途经点地址有岐义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            nodeIndex = -1;
            // Only the first of the returned route lines is used and drawn.
            route = result.getRouteLines().get(0);
            WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaidumap);
            // The route overlay becomes the map's marker click listener, so taps on its markers go
            // to it.
            mBaidumap.setOnMarkerClickListener(overlay);
            routeOverlay = overlay;
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            // zoomToSpan moves the camera so that the whole route fits on screen.
            overlay.zoomToSpan();
        }
	}
	
	// 定制RouteOverly
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }
        @Override
        public BitmapDescriptor getStartMarker() {
            return null;
        }
        @Override
        public BitmapDescriptor getTerminalMarker() {
            return null;
        }
    }

    @Override
    protected void onPause() {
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
        // The route search instance is destroyed before the map view, alongside the forwarded
        // lifecycle call.
        mSearch.destroy();
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Required by BaiduMap.OnMapClickListener; taps on the map and on its POIs are not handled
     * here.
     */
    @Override
    public void onMapClick(LatLng point) {

    }

    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        return false;
    }

}
