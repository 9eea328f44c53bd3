/*
 * Shows the user's remaining points and a paged list of redeemable gifts, loaded from the server
 * ten at a time. The fields page and list are shared by every load. onResume and a pull-down reset
 * page to 1 and clear list before calling natework, while a pull-up increments page first, and
 * natework appends each returned row to list and refreshes MyAdapter. Each row's details button
 * opens JiFenDetailsActivity with that gift's id, and the two header links open MyJiFenActivity
 * and GetJiFenActivity.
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
import android.widget.Button;
import android.widget.ImageView;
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
import com.dalvilix.activity.imgloader.ImageLoader;
import com.dalvilix.activity.model.ScoreModel;
import com.dalvilix.activity.refresh.PullToRefreshView;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.URLUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 积分商城
 */
public class ScoreActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private Context context;
	private LinearLayout ll_back;
	private TextView tv_title;
	private TextView tv_shenqing;
	private TextView tv_fenshu;
	private LinearLayout ly_jifen_mingxi;
	private LinearLayout ly_huoqu_jifen;

	private ListView listview;

	private MyAdapter adapter;
	/**
	 * The one list shared with MyAdapter: natework appends to it and the refresh paths clear it,
	 * so the adapter keeps seeing the same object.
	 */
	private ArrayList<ScoreModel> list;
	private JSONArray jsonArray;

	private PullToRefreshView pullToRefreshView;
	/**
	 * Page number starting at 1, sent as beginIndex; the refresh handlers change it, and natework
	 * steps it back when a later page fails.
	 */
	private int page = 1;
	/**
	 * Page size, sent as resultSize.
	 */
	private String simpleNum = "10";

	private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";
	private String time;

	private ImageLoader imageLoader;
	private DialogTools dialogTools;

	/**
	 * Runs after onCreate, so list and adapter already exist. It reloads from page 1 each time the
	 * screen comes back to the front, for example after returning from a detail screen. The
	 * request is asynchronous, so the notify below shows an empty list until rows arrive.
	 */
	protected void onResume() {
		super.onResume();
		page = 1;
		list.clear();
		natework();
		adapter.setData(list);
		adapter.notifyDataSetChanged();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_score);
		init();
		// init creates list, so the adapter has to be built after it.
		adapter = new MyAdapter(context, list);
		listview.setAdapter(adapter);
		tv_title.setText("积分商城");
		tv_shenqing.setVisibility(View.GONE);
	}

	private void natework() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("user_id", SPUtil.get(context, "Id"));
		// Example: after a fresh load and three pull-ups, page is 4 and beginIndex is sent as "4".
		params.put("beginIndex", page + "");
		params.put("resultSize", simpleNum);
		// A new AsyncHttpClient is built for every request.
		AsyncHttpClient httpclient = new AsyncHttpClient();
		httpclient.post(URLUtil.getJiFenShangC(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							if (JSONObject.parseObject(arg0).getBoolean(
									"success")) {
								// rows carries the current page of gifts.
								jsonArray = JSONObject.parseObject(arg0).getJSONArray("rows");
								// left_integral is the points balance: shown with the 分 suffix, or
								// as 0分 when the field is absent.
								if (JSONObject.parseObject(arg0).getString(
										"left_integral") == null) {
									tv_fenshu.setText("0分");
								} else {
									tv_fenshu.setText(JSONObject
											.parseObject(arg0).getString(
													"left_integral") + "分");
								}
								// A success response without rows only shows the server msg and
								// adds nothing to the list.
								if (jsonArray == null) {
									Toast.makeText(
											context,
											JSONObject.parseObject(arg0)
													.getString("msg"), 0)
											.show();
									dialogTools.dismissDialog();
								} else {
									if (jsonArray.size() != 0) {
										for (int i = 0; i < jsonArray.size(); i++) {
											// fastjson binds each row to ScoreModel, and the row
											// is appended, so earlier pages stay above it in the
											// list.
											list.add(jsonArray
													.getObject(i,
															ScoreModel.class));
										}
										adapter.setData(list);
										adapter.notifyDataSetChanged();
									} else {
										Toast.makeText(ScoreActivity.this, "没有数据", 0).show();
									}
									dialogTools.dismissDialog();
								}

							} else {
								Toast.makeText(ScoreActivity.this, JSONObject
										.parseObject(arg0).getString("msg"), 0)
										.show();
								dialogTools.dismissDialog();
								// A next page that was not had is asked for again by the next pull-up.
								if (page > 1) page--;
							}
						} catch (Exception e) {
							// Parse failures, or a response with no success field, land here and
							// only show a toast.
							e.printStackTrace();
							Toast.makeText(ScoreActivity.this, "数据返回不正确!", 0)
									.show();
							dialogTools.dismissDialog();
						}

					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(ScoreActivity.this, "服务器或网络异常!", 0).show();
						dialogTools.dismissDialog();
						// Example: a pull-up raises page from 2 to 3; if that request fails, page
						// goes back to 2, so the next pull-up asks for 3 again.
						if (page > 1) page--;
					}
				});
	}

	private void init() {
		dialogTools = new DialogTools();
		context = this;
		imageLoader = new ImageLoader(this);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		tv_fenshu = (TextView) findViewById(R.id.tv_fenshu);
		ly_jifen_mingxi = (LinearLayout) findViewById(R.id.ly_jifen_mingxi);
		ly_huoqu_jifen = (LinearLayout) findViewById(R.id.ly_huoqu_jifen);
		listview = (ListView) findViewById(R.id.listview);
		ll_back.setOnClickListener(this);
		ly_jifen_mingxi.setOnClickListener(this);
		ly_huoqu_jifen.setOnClickListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		list = new ArrayList<ScoreModel>();

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ly_jifen_mingxi:
			intent = new Intent(this, MyJiFenActivity.class);
			startActivity(intent);
			break;
		case R.id.ly_huoqu_jifen:
			intent = new Intent(this, GetJiFenActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The one-second delay lets the footer animation show before loading; the animation is
		// closed first, then page moves on and natework appends the next page.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onFooterRefreshComplete();
				page++;
				natework();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Formats the current time with DATE_FORMAT_STR (year, month, day, hour and
				// minute) for the header's update label.
				SimpleDateFormat formatter = new SimpleDateFormat(
						DATE_FORMAT_STR, Locale.CHINA);
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				time = formatter.format(curDate);
				pullToRefreshView.onHeaderRefreshComplete(time);
				// Clearing and notifying before the request empties the visible list, so rows from
				// older pages are not mixed in with the new page 1.
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				natework();
			}
		}, 1000);
	}

	/**
	 * Adapter over the ScoreModel list; it keeps a reference, not a copy, so changes to the
	 * activity's list appear after notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<ScoreModel> list;

		public MyAdapter(Context context, ArrayList<ScoreModel> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}

		public void setData(ArrayList<ScoreModel> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position stands in as the item id; the gift's own id is read in the button's
			// click handler instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder stored as the view's tag, so findViewById runs
			// only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.jifen_list_item, null);
				holder.tv_you_name = (TextView) convertView
						.findViewById(R.id.tv_you_name);
				holder.tv_jifen = (TextView) convertView
						.findViewById(R.id.tv_jifen);
				holder.img_youhui = (ImageView) convertView
						.findViewById(R.id.img_youhui);
				holder.btn_xiangqing = (Button) convertView
						.findViewById(R.id.btn_xiangqing);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_you_name.setText(list.get(position).getGiftName());
			holder.tv_jifen.setText(list.get(position).getCredit());
			// Passes the gift's small image address and the row's ImageView to imageLoader.
			imageLoader.DisplayImage(list.get(position).getSmall_image(),
					holder.img_youhui);
			// A new listener is set on every bind, so a recycled row's button opens the gift at
			// its current position, not the one the row was first made for.
			holder.btn_xiangqing.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,
							JiFenDetailsActivity.class);
					intent.putExtra("id", list.get(position).getId());
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches the four child views of one jifen_list_item row.
	 */
	class ViewHolder {

		TextView tv_you_name;
		TextView tv_jifen;
		ImageView img_youhui;
		Button btn_xiangqing;
	}

}
