/*
 * Shows a city's price table for one of three price types chosen with tabs, with extra note lines
 * below the list. onCreate picks the starting city name from StaticValues. onResume resets to type
 * "1" and loads by city name via natework, which also stores the cityId the server returns. Tab
 * clicks set itype and reload by that stored cityId via cityIdnatework. Tapping the city label
 * opens CityActivity, whose returned cityId and cityName replace the current ones. Both loaders
 * share list, adapter, content and dialogTools, and a successful non-empty answer replaces the
 * rows and rebuilds content from "listOtherText".
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.model.PriceModel;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.activity.util.URLUtil;

import java.util.ArrayList;

public class MyPriceActivity extends Activity implements View.OnClickListener {

	/**
	 * ly_left, ly_center and ly_right are the three tab containers; tv_left, tv_center and
	 * tv_right are their labels.
	 */
	private LinearLayout ll_back, ly_left, ly_center, ly_right;
	private TextView tv_title, tv_shenqing, tv_left, tv_center, tv_right,
			tv_content;
	private Context context;
	private ArrayList<PriceModel> list;
	private MyAdapter adapter;
	private DialogTools dialogTools;
	/**
	 * itype is "1", "2" or "3" for the left, center or right tab. cityId is set by a server answer
	 * or by CityActivity. content collects the note lines shown in tv_content.
	 */
	private String city,itype = "1",cityId,content = "";
	private JSONArray jsonArray1,jsonArray2;
	private ListView lv_price;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Null data means the picker closed without a result, so the current city is kept.
		if (data != null) {
			// Request code 0 matches the startActivityForResult call in onClick.
			if (requestCode == 0) {
				cityId = data.getExtras().getString("cityId");
				city = data.getExtras().getString("cityName");
				tv_shenqing.setText(city);
			}
		}
	}

	/**
	 * Runs on first display and again after returning from CityActivity. Android delivers
	 * onActivityResult before onResume, so a newly picked city name is what natework sends. The
	 * tab selection always snaps back to the left tab.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		itype = "1";
		chage();
		ly_left.setBackgroundResource(R.drawable.left);
		tv_left.setTextColor(getResources().getColor(R.color.whit));
		// Old rows are cleared and redrawn at once. natework only starts an asynchronous request,
		// so the new rows arrive later in onSuccess and setData here just points the adapter at
		// the same list.
		list.clear();
		natework();
		adapter.setData(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_price);
		init();
		// An empty GetCity falls back to StaticValues.CITY. Otherwise every "市" character is
		// removed, so "A市" becomes "A".
		if (StaticValues.GetCity.equals("")) {
			city = StaticValues.CITY;
		} else {
			city = StaticValues.GetCity.replace("市", "");
		}
		tv_title.setText("价格表");
		tv_shenqing.setText(city.trim());
		// onResume runs after onCreate, so the adapter exists before its first use there.
		adapter = new MyAdapter(context, list);
		lv_price.setAdapter(adapter);
	}

	private void init() {
		context = this;
		dialogTools = new DialogTools();
		list = new ArrayList<PriceModel>();
		tv_content=(TextView) findViewById(R.id.tv_content);
		lv_price = (ListView) findViewById(R.id.lv_price);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		ly_left = (LinearLayout) findViewById(R.id.ly_left);
		ly_center = (LinearLayout) findViewById(R.id.ly_center);
		ly_right = (LinearLayout) findViewById(R.id.ly_right);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_center = (TextView) findViewById(R.id.tv_center);
		tv_right = (TextView) findViewById(R.id.tv_right);

		ll_back.setOnClickListener(this);
		tv_shenqing.setOnClickListener(this);
		ly_left.setOnClickListener(this);
		ly_center.setOnClickListener(this);
		ly_right.setOnClickListener(this);
	}

	// Puts all three tabs back into their unselected look.
	private void chage() {
		ly_left.setBackgroundResource(R.drawable.left_p);
		ly_center.setBackgroundResource(R.drawable.center_p);
		ly_right.setBackgroundResource(R.drawable.right_p);
		tv_left.setTextColor(getResources().getColor(R.color.mblue_ziti));
		tv_center.setTextColor(getResources().getColor(R.color.mblue_ziti));
		tv_right.setTextColor(getResources().getColor(R.color.mblue_ziti));
	}

	/**
	 * Loads the price list for the current city name and price type.
	 */
	private void natework() {
		// Reset so text from an earlier load is not appended to, nor left on screen.
		content="";
		tv_content.setText(content);
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		// The city is sent by name here, unlike cityIdnatework, which sends the id.
		params.put("cityName", city);
		params.put("itype", itype);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getPriceList(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							boolean success = JSONObject.parseObject(arg0)
									.getBoolean("success");

							if (success) {
								jsonArray1 = JSONObject.parseObject(arg0).getJSONArray("listPrice");
								// The server's cityId is kept so later tab clicks can query by id.
								cityId=JSONObject.parseObject(arg0).getString("cityId");
								
								// An empty "listPrice" gets the same toast as a failed answer, and
								// the list stays as cleared by the caller.
								if(jsonArray1.size()!=0){
								// Only this answer's rows are shown, whichever request answered first.
								list.clear();
								for (int i = 0; i < jsonArray1.size(); i++) {
									list.add(jsonArray1.getObject(i,
											PriceModel.class));
								}
								adapter.setData(list);
								adapter.notifyDataSetChanged();
								dialogTools.dismissDialog();
								// One line per entry, each ending in a newline, so entries "a" and
								// "b" give "a\nb\n". String.valueOf turns a missing "otherText"
								// into the text "null".
								jsonArray2 = JSONObject.parseObject(arg0).getJSONArray("listOtherText");
								for (int i = 0; i < jsonArray2.size(); i++) {
									content+=String.valueOf(jsonArray2.getJSONObject(i).getString("otherText"))+"\n";
								}
								tv_content.setText(content);
								}else{
									Toast.makeText(MyPriceActivity.this, "当前城市未开通价格表查询！",
											Toast.LENGTH_SHORT).show();
									dialogTools.dismissDialog();
								}
							} else {
								Toast.makeText(MyPriceActivity.this, "当前城市未开通价格表查询！",
										Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(MyPriceActivity.this, "未知异常!",
									Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(MyPriceActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});
	}

	/**
	 * Loads the price list for the current city id and price type.
	 */
	private void cityIdnatework() {
		content="";
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		// This uses the cityId from the last natework answer or from CityActivity, whichever was
		// set most recently.
		params.put("cityId", cityId);
		params.put("itype", itype);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getPriceList_id(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							boolean success = JSONObject.parseObject(arg0)
									.getBoolean("success");
							if (success) {
								jsonArray1 = JSONObject.parseObject(arg0)
										.getJSONArray("listPrice");
								// The id echoed by the server overwrites the one that was sent.
								cityId=JSONObject.parseObject(arg0).getString("cityId");
								if (jsonArray1.size() != 0) {
									list.clear();
									for (int i = 0; i < jsonArray1.size(); i++) {
										list.add(jsonArray1
												.getObject(i, PriceModel.class));
									}
									adapter.setData(list);
									adapter.notifyDataSetChanged();
									dialogTools.dismissDialog();
									jsonArray2 = JSONObject.parseObject(arg0).getJSONArray("listOtherText");
									for (int i = 0; i < jsonArray2.size(); i++) {
										// As in natework, content was reset above, so the notes
										// are rebuilt rather than appended to the previous load.
										content+=String.valueOf(jsonArray2.getJSONObject(i).getString("otherText"))+"\n";
									}
									tv_content.setText(content);
								} else {
									Toast.makeText(MyPriceActivity.this,
											"当前城市未开通价格表查询！", Toast.LENGTH_SHORT)
											.show();
									dialogTools.dismissDialog();
								}
							} else {
								Toast.makeText(MyPriceActivity.this,
										"当前城市未开通价格表查询！", Toast.LENGTH_SHORT)
										.show();
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(MyPriceActivity.this, "未知异常!",
									Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(MyPriceActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_shenqing:
			// The current name goes to the picker; its choice comes back through onActivityResult
			// with request code 0, then onResume reloads.
			Intent intent = new Intent(MyPriceActivity.this, CityActivity.class);
			intent.putExtra("city", city);
			startActivityForResult(intent, 0);
			break;
		// Each tab runs the same steps: set itype, reset all tabs, highlight this one, empty the
		// list so stale prices vanish, then reload by cityId.
		case R.id.ly_left:
			itype = "1";
			chage();
			ly_left.setBackgroundResource(R.drawable.left);
			tv_left.setTextColor(getResources().getColor(R.color.whit));
			list.clear();
			adapter.notifyDataSetChanged();
			cityIdnatework();
			break;
		case R.id.ly_center:
			itype = "2";
			chage();
			ly_center.setBackgroundResource(R.drawable.center);
			tv_center.setTextColor(getResources().getColor(R.color.whit));
			list.clear();
			adapter.notifyDataSetChanged();
			cityIdnatework();
			break;
		case R.id.ly_right:
			itype = "3";
			chage();
			ly_right.setBackgroundResource(R.drawable.right);
			tv_right.setTextColor(getResources().getColor(R.color.whit));
			list.clear();
			adapter.notifyDataSetChanged();
			cityIdnatework();
			break;

		default:
			break;
		}
	}

	/**
	 * Reads rows from whichever list reference it holds; setData only swaps the reference, so
	 * notifyDataSetChanged must follow.
	 */
	public class MyAdapter extends BaseAdapter {
		private ArrayList<PriceModel> list;
		private LayoutInflater inflater;

		public MyAdapter(Context context, ArrayList<PriceModel> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		public void setData(ArrayList<PriceModel> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A null convertView means no row is free to reuse, so one is inflated and its holder
			// stored in its tag; otherwise the stored holder is reused.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.price_list_item, null);
				viewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_time.setText(list.get(position).getDateTimeStr());
			viewHolder.tv_money.setText(list.get(position).getPrice());
			return convertView;
		}
	}

	/**
	 * Holds one price row's date and price TextViews so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tv_time, tv_money;
	}
}
