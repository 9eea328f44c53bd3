/*
 * Shows the logged-in user's points history as a scrolling list. onCreate builds the views and an
 * empty list, gives that same list object to the adapter, then calls natework. natework posts the
 * user id stored under "Id" to the points endpoint. On an answer whose "success" is true, each
 * element of "rows" becomes a MyJiFenModel appended to the shared list and the adapter redraws.
 * Otherwise the server's "msg" or a fixed error text is toasted. The back bar finishes the
 * activity.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import com.dalvilix.activity.model.MyJiFenModel;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.URLUtil;

import java.util.ArrayList;

public class MyJiFenActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private LinearLayout ll_back;
	private TextView tv_title, tv_shenqing;
	private Context context;
	private AlertDialog alertDialog;
	private MyAdapter adapter;
	private ArrayList<MyJiFenModel> list;
	private DialogTools dialogTools;
	private JSONArray jsonArray;
	private ListView lv_jifen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws when the
		// content is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_ji_fen);
		// init must run first because it creates list and context, which the adapter takes here.
		init();
		adapter = new MyAdapter(context, list);
		lv_jifen.setAdapter(adapter);
		tv_title.setText("我的积分");
		// This screen has no right-hand header action, so the shared header's button is hidden.
		tv_shenqing.setVisibility(View.GONE);
		natework();
	}

	/**
	 * Loads the current user's points records and shows them in the list.
	 */
	private void natework() {
		RequestParams params = new RequestParams();
		// The id comes from the key "Id" in SPUtil storage and is the only request parameter.
		params.put("user_id", SPUtil.get(context, "Id"));

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getMyJiFen(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							// A missing "success" key yields a null Boolean, and unboxing it
							// throws NullPointerException, which the catch below turns into a
							// toast.
							boolean success = JSONObject.parseObject(arg0).getBoolean("success");

							if (success) {
								// Rows are appended after whatever list already holds; list is the
								// object the adapter was built with, so setData only re-points it
								// at the same reference.
								jsonArray = JSONObject.parseObject(arg0).getJSONArray("rows");
								for (int i = 0; i < jsonArray.size(); i++) {
									// fastjson maps each JSON object onto MyJiFenModel by matching
									// property names.
									list.add(jsonArray.getObject(i,MyJiFenModel.class));
								}
								adapter.setData(list);
								adapter.notifyDataSetChanged();
							} else {
								String msg = JSONObject.parseObject(arg0).getString("msg");
								Toast.makeText(MyJiFenActivity.this, msg,Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(MyJiFenActivity.this, "数据返回不正确!",Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(MyJiFenActivity.this, "服务器或网络异常!",Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});
	}

	private void init() {
		list = new ArrayList<MyJiFenModel>();
		context = this;
		dialogTools = new DialogTools();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		lv_jifen=(ListView) findViewById(R.id.lv_jifen);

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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
	/**
	 * Caches a row's two TextViews in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tv_jifen, tv_time;
	}
	/**
	 * Reads rows from whichever list reference it holds, so a caller must call
	 * notifyDataSetChanged after changing or replacing it.
	 */
	public class MyAdapter extends BaseAdapter {
		private ArrayList<MyJiFenModel> list;
		private LayoutInflater inflater;

		public MyAdapter(Context context, ArrayList<MyJiFenModel> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		public void setData(ArrayList<MyJiFenModel> list) {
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
			// The row id is just its position, so ids change whenever rows shift.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A null convertView means no row is free to reuse, so one is inflated and its holder
			// stored; otherwise the stored holder is read back.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.myjifen_list_item, null);
				viewHolder.tv_jifen = (TextView) convertView.findViewById(R.id.tv_jifen);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_jifen.setText(list.get(position).getIntregral_value());
			viewHolder.tv_time.setText(list.get(position).getCreate_time());
			return convertView;
		}
	}
}
