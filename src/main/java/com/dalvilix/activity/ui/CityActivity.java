/*
 * Loads a list of cities from the server into a grid and returns the tapped city's id and name to
 * the caller. onCreate shows the current city from StaticValues.GetCity with "市" removed, attaches
 * an adapter that shares the activity's list, then posts the request without parameters. The
 * response appends each "listCity" entry and refreshes the grid. Selection goes through a click
 * listener set on each row's text view, which returns result code 0 with cityId and cityName and
 * finishes.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalvilix.activity.R;
import com.dalvilix.activity.model.CityModel;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.activity.util.URLUtil;

import java.util.ArrayList;

/**
 * 城市选择
 */
public class CityActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private GridView gridview;
	private TextView tv_title, tv_shenqing, tv_cur_city;
	private LinearLayout ll_back;
	private ArrayList<CityModel> list;
	private JSONArray jsonArray;
	private Context context;
	private MyAdapter adapter;
	private DialogTools dialogTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_city);
		init();
		tv_title.setText("价格表");
		// The title bar's action text is hidden because nothing here uses it.
		tv_shenqing.setVisibility(View.GONE);
		adapter = new MyAdapter(context, list);
		gridview.setAdapter(adapter);
		getIntent();
		// Removes every "市" character from the stored name, so "杭州市" is shown as "杭州".
		tv_cur_city.setText(StaticValues.GetCity.replace("市", ""));
		natework();
	}

	private void init() {
		context = this;
		dialogTools = new DialogTools();
		list = new ArrayList<CityModel>();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title  =(TextView) findViewById(R.id.tv_title);
		tv_shenqing =(TextView) findViewById(R.id.tv_shenqing);
		gridview = (GridView) findViewById(R.id.gridview);
		tv_cur_city=(TextView) findViewById(R.id.tv_cur_city);
		ll_back.setOnClickListener(this);
		gridview.setOnItemClickListener(this);
	}

	private void natework() {
		dialogTools.showDialog(context);
		AsyncHttpClient client = new AsyncHttpClient();
		// Posts with no parameters; the whole city list comes from one call.
		client.post(URLUtil.getCityList(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// A reply with no "success" key unboxes a null Boolean and throws, which is
					// caught below as "未知异常!".
					if (JSONObject.parseObject(content).getBoolean("success")) {
						jsonArray = JSONObject.parseObject(content).getJSONArray("listCity");
						if (jsonArray.size() != 0) {
							// Appends to the shared list, which init creates empty.
							for (int i = 0; i < jsonArray.size(); i++) {
								list.add(jsonArray.getObject(i, CityModel.class));
							}
							// Same list the adapter already holds; notifyDataSetChanged is what
							// redraws the grid.
							adapter.setData(list);
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(CityActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
						}
						dialogTools.dismissDialog();
					} else {
						Toast.makeText(CityActivity.this,
								JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT)
								.show();
						dialogTools.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CityActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(CityActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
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

		default:
			break;
		}

	}

	/**
	 * Grid item clicks do nothing; selection is handled by the listener getView sets on each row's
	 * text view.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	class ViewHolder {
		TextView tv_city;
	}

	/**
	 * 城市列表
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<CityModel> list;

		public MyAdapter(Context context, ArrayList<CityModel> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}

		public void setData(ArrayList<CityModel> list) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new cell is inflated only when no recycled view is offered; otherwise its tagged
			// holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.city_list_item, null);
				holder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_city.setText(list.get(position).getCityName());
			// 点击城市后把所选城市返回给调用方
			holder.tv_city.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String id = list.get(position).getId();
					String city = list.get(position).getCityName();
					Intent i = new Intent();
					i.putExtra("cityId", id);
					i.putExtra("cityName", city);
					// Result code 0 equals Activity.RESULT_CANCELED, so the caller must accept
					// that code to read cityId and cityName.
					setResult(0, i);
					finish();
				}
			});
			return convertView;
		}
	}

}
