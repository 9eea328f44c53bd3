/*
 * Shows the signed-in user's orders in two tabs, current and history. Orders are fetched page by
 * page from the order endpoint and shown in one ListView whose adapter is swapped when the tab
 * changes. The String flag picks the active tab. Resume and tab clicks clear both lists and reset
 * both page counters to 1, pull-down resets only the active tab, pull-up bumps the active counter
 * and appends, and a month choice reloads history. Each adapter holds the activity's own ArrayList
 * object, so filling or clearing that list is what changes the rows. Every request shows a
 * DialogTools progress dialog, and each response path dismisses it.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.model.OrderModel;
import com.dalvilix.activity.refresh.PullToRefreshView;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.activity.util.URLUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 我的订单
 */
public class MyOrderActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/** 参数标识为1：当前订单 */
	// 参数标识为2：历史订单
	private String flag = "1";

	/**
	 * Hidden and replaced by ly_noing when a first page comes back empty or a request fails;
	 * resume, tab clicks and a month choice make it visible again.
	 */
	private PullToRefreshView pullToRefreshView;// 刷新控件

	// 刷新的时间
	private String time;

	// 刷新的时间格式
	private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";

	// 返回按钮
	private LinearLayout ll_back;

	// 当前订单字样
	private TextView tv_current_zi;

	// 历史订单字样
	private TextView tv_history_zi;

	// 当前订单标签
	private LinearLayout ly_current_order;

	// 历史订单标签
	private LinearLayout ly_history_order;

	// 无任何数据
	private LinearLayout ly_noing;

	// 订单列表
	private ListView lv_dingdan;

	// 当前订单的适配器
	private MyCurrentAdapter current_adapter;

	// 历史订单的适配器
	private MyHistoryAdapter history_adapter;

	// 哪个订单时间
	private RelativeLayout rl_dd_time;

	// 当前订单的集合
	private ArrayList<OrderModel> current_list;

	// 历史订单集合
	private ArrayList<OrderModel> history_list;

	// 放置的集合
	private JSONArray jsonArray;

	// 日期提示框
	private PopupWindow popupWindow;

	// 时间的月数
	private TextView tv_month;

	// 当前页码
	private int currentpage = 1;
	/**
	 * One counter per tab, sent as beginIndex. Each starts at 1, is reset to 1 on every reload and
	 * goes up by one per pull-up, e.g. two pull-ups on the current tab send "2" then "3".
	 */
	private int historypage = 1;

	// 默认显示的条数
	private String simpleNum = "10";

	// 对话框的显示
	private DialogTools dialogTools;

	// 上下文
	private Context context;

	// 记录当前请求是否为首次加载（上拉加载后为false）
	private boolean currentflag = true;
	/**
	 * currentflag is written and read only by currentNatework, historyflag only by
	 * historyNatework. Each is set from its tab's counter before sending and read in the callback,
	 * when the counter may already have moved.
	 */
	private boolean historyflag = true;

	// 时间月的标识
	private String month = "1";
	/**
	 * month is sent as timeType with history requests ("1", "2" or "3" from the pop-up) and
	 * monthStr is its label. The label reaches tv_month only when a history request gets a
	 * response, so a network failure leaves the old label showing.
	 */
	private String monthStr = "本月";

	@Override
	protected void onResume() {
		// Runs after onCreate and again on every return to this screen, e.g. back from a details
		// page, so the active tab is always refetched from page 1. Both lists and counters are
		// reset so a later tab switch starts clean.
		super.onResume();
		// 显示当前订单
		if (flag.equals("1")) {
			ly_current_order
					.setBackgroundResource(R.drawable.xiaofei);
			tv_current_zi.setTextColor(getResources()
					.getColor(R.color.whit));

			ly_history_order
					.setBackgroundResource(R.drawable.chongzhijilu_p);
			tv_history_zi.setTextColor(getResources()
					.getColor(R.color.mblue_ziti));
			ly_noing.setVisibility(View.GONE);
			rl_dd_time.setVisibility(View.GONE);
			pullToRefreshView.setVisibility(View.VISIBLE);
			current_list.clear();
			currentpage = 1;
			history_list.clear();
			historypage = 1;
			// The fresh adapter wraps the same current_list object that currentNatework appends
			// to, so its rows follow those appends.
			current_adapter = new MyCurrentAdapter(MyOrderActivity.this,
					current_list);
			lv_dingdan.setAdapter(current_adapter);
			currentNatework();
		}
		// 显示历史订单
		if (flag.equals("2")){
			ly_current_order
			.setBackgroundResource(R.drawable.xiaofei_p);
	tv_current_zi.setTextColor(getResources()
			.getColor(R.color.mblue_ziti));

	ly_history_order
			.setBackgroundResource(R.drawable.chongzhijilu);
	tv_history_zi.setTextColor(getResources()
			.getColor(R.color.whit));
	flag ="2";
	current_list.clear();
	currentpage = 1;
	history_list.clear();
	historypage = 1;
	history_adapter = new MyHistoryAdapter(MyOrderActivity.this,
			history_list);
	lv_dingdan.setAdapter(history_adapter);
	historyNatework();
	ly_noing.setVisibility(View.GONE);
	pullToRefreshView.setVisibility(View.VISIBLE);
	rl_dd_time.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so the title bar is removed
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_order);
		// init binds every view and list that onResume touches, so it has to run here, before the
		// first onResume.
		init();
		tv_month.setText(monthStr);
	}

	// 初始化数据
	private void init() {
		// Created once and never replaced; every reload clears these lists in place, which keeps
		// the adapters pointing at live data.
		current_list = new ArrayList<OrderModel>();
		history_list = new ArrayList<OrderModel>();

		dialogTools = new DialogTools();
		context = this;
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);

		tv_current_zi = (TextView) findViewById(R.id.tv_current_zi);

		tv_history_zi = (TextView) findViewById(R.id.tv_history_zi);

		ly_current_order = (LinearLayout) findViewById(R.id.ly_current_order);

		ly_history_order = (LinearLayout) findViewById(R.id.ly_history_order);

		ly_noing = (LinearLayout) findViewById(R.id.ly_noing);

		lv_dingdan = (ListView) findViewById(R.id.lv_dingdan);

		rl_dd_time = (RelativeLayout) findViewById(R.id.rl_dd_time);

		tv_month = (TextView) findViewById(R.id.tv_month);
		// 设置监听
		ll_back.setOnClickListener(this);
		ly_current_order.setOnClickListener(this);
		ly_history_order.setOnClickListener(this);
		rl_dd_time.setOnClickListener(this);
		lv_dingdan.setOnItemClickListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
	}

	/** 做假删除，只改变状态码为15 */
	private void delNatework(String orid) {
		// Sends the order id with StaticValues.DEL_STUTAS_TWO as the new status to the
		// update-order endpoint. On success the history tab is rebuilt from page 1 so the row
		// drops out of the list.
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("id", orid);
		params.put("istatus", StaticValues.DEL_STUTAS_TWO);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getUpdataOrder(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							if (JSONObject.parseObject(content).getBoolean(
									"success")) {
								history_list.clear();
								historypage = 1;
								history_adapter = new MyHistoryAdapter(
										MyOrderActivity.this, history_list);
								lv_dingdan.setAdapter(history_adapter);
								historyNatework();
								dialogTools.dismissDialog();
								Toast toast = Toast.makeText(
										MyOrderActivity.this, "删除成功！",
										Toast.LENGTH_SHORT);
								toast.show();
							} else {
								Toast toast = Toast.makeText(
										MyOrderActivity.this, JSONObject
												.parseObject(content)
												.getString("msg"),
										Toast.LENGTH_SHORT);
								toast.show();
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast toast = Toast.makeText(MyOrderActivity.this,
									"未知异常!", Toast.LENGTH_SHORT);
							toast.show();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast toast = Toast.makeText(MyOrderActivity.this,
								"服务器或网络异常!", Toast.LENGTH_SHORT);
						toast.show();
						dialogTools.dismissDialog();

					}
				});
	}

	@Override
	public void onClick(View v) {
		// Each tab click redoes what onResume does for that tab. flag is set first so later pull
		// and item callbacks act on the new tab.
		switch (v.getId()) {
		// 返回
		case R.id.ll_back:
			finish();
			break;
		// 当前订单
		case R.id.ly_current_order:
			ly_current_order
					.setBackgroundResource(R.drawable.xiaofei);
			tv_current_zi.setTextColor(getResources()
					.getColor(R.color.whit));

			ly_history_order
					.setBackgroundResource(R.drawable.chongzhijilu_p);
			tv_history_zi.setTextColor(getResources()
					.getColor(R.color.mblue_ziti));

			flag = "1";
			current_list.clear();
			currentpage = 1;
			history_list.clear();
			historypage = 1;
			current_adapter = new MyCurrentAdapter(MyOrderActivity.this,
					current_list);
			lv_dingdan.setAdapter(current_adapter);
			currentNatework();
			ly_noing.setVisibility(View.GONE);
			rl_dd_time.setVisibility(View.GONE);
			pullToRefreshView.setVisibility(View.VISIBLE);

			break;
		// 历史订单
		case R.id.ly_history_order:
			ly_current_order
					.setBackgroundResource(R.drawable.xiaofei_p);
			tv_current_zi.setTextColor(getResources()
					.getColor(R.color.mblue_ziti));

			ly_history_order
					.setBackgroundResource(R.drawable.chongzhijilu);
			tv_history_zi.setTextColor(getResources()
					.getColor(R.color.whit));

			flag = "2";
			current_list.clear();
			currentpage = 1;
			history_list.clear();
			historypage = 1;
			history_adapter = new MyHistoryAdapter(MyOrderActivity.this,
					history_list);
			lv_dingdan.setAdapter(history_adapter);
			historyNatework();
			ly_noing.setVisibility(View.GONE);
			pullToRefreshView.setVisibility(View.VISIBLE);
			rl_dd_time.setVisibility(View.VISIBLE);
			break;
		// A new pop-up is built on each click. Each option stores its month code and label, then
		// calls choiceTimeNet, which reloads history and closes this pop-up.
		case R.id.rl_dd_time:
			View popupView = LayoutInflater.from(this).inflate(
					R.layout.dingdan_time, null);
			LinearLayout ly_benyue = (LinearLayout) popupView
					.findViewById(R.id.ly_benyue);
			LinearLayout ly_eryue = (LinearLayout) popupView
					.findViewById(R.id.ly_eryue);
			LinearLayout ly_sanyue = (LinearLayout) popupView
					.findViewById(R.id.ly_sanyue);

			ly_benyue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					month = "1";
					monthStr = "本月";
					choiceTimeNet();

				}
			});
			ly_eryue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					month = "2";
					monthStr = "2个月内";
					choiceTimeNet();
				}
			});
			ly_sanyue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					month = "3";
					monthStr = "3个月内";
					choiceTimeNet();
				}
			});

			popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// setOutsideTouchable only takes effect on older Android when the pop-up has a
			// background drawable, hence the empty BitmapDrawable.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());// 空白背景
			popupWindow.setOutsideTouchable(true);// 触摸外面消失
			popupWindow.showAtLocation((View) findViewById(R.id.main),
					Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (flag.equals("1")){
			if (current_list.get(position).getIstatus().equals("4")) {
				// 进入当前订单详情
				Intent i = new Intent(this, CurrentDetailsActivity.class);
				i.putExtra("id", current_list.get(position).getId());
				startActivity(i);
			}
			if (current_list.get(position).getIstatus().equals("16")) {
				// 进入当前订单详情
				Intent i = new Intent(this, CurrentDetailsActivity.class);
				i.putExtra("id", current_list.get(position).getId());
				startActivity(i);
			}
			if (current_list.get(position).getIstatus().equals("12")) {
				// 进入当前订单详情第二类
				Intent i = new Intent(this, CurrentDetailsTwoActivity.class);
				i.putExtra("id", current_list.get(position).getId());
				startActivity(i);
			}
			if (current_list.get(position).getIstatus().equals("13")) {
				// 进入当前订单详情第二类
				Intent i = new Intent(this, CurrentDetailsTwoActivity.class);
				i.putExtra("id", current_list.get(position).getId());
				startActivity(i);
			}
			if (current_list.get(position).getIstatus().equals("14")) {
				// 进入当前订单详情第二类
				Intent i = new Intent(this, CurrentDetailsTwoActivity.class);
				i.putExtra("id", current_list.get(position).getId());
				startActivity(i);
			}
		}
		if (flag.equals("2")){
			Intent i = new Intent(this, HistoryDetailsActivity.class);
			i.putExtra("id", history_list.get(position).getId());
			startActivity(i);
		}

	}

	// 当前网络请求数据
	private void currentNatework() {
		// Beyond page 1, an empty response means "no more orders" rather than "no orders".
		currentflag = currentpage == 1;
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		// The user id is read through SPUtil under key "Id". tagTempStatus is "1" here and "4" in
		// historyNatework, which is what separates the two requests. timeType is empty, so the
		// month filter never applies to current orders.
		params.put("userId", SPUtil.get(context, "Id"));
		params.put("tagTempStatus", "1");
		params.put("beginIndex", currentpage + "");
		// simpleNum asks for 10 rows per page; it is a String because every parameter here is sent
		// as text.
		params.put("resultSize", simpleNum);
		params.put("timeType", "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getOrder(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							if (JSONObject.parseObject(content).getBoolean(
									"success")) {
								// jsonArray is shared and overwritten by each response. A missing
								// orderList makes size() throw, which ends in the catch below.
								jsonArray = JSONObject.parseObject(content)
										.getJSONArray("orderList");
								// An empty page still falls through to the loop and notify below,
								// which then add nothing.
								if (jsonArray.size() == 0) {

									if (currentflag) {
										pullToRefreshView
												.setVisibility(View.GONE);
										ly_noing.setVisibility(View.VISIBLE);
									} else {
										Toast toast = Toast.makeText(
												MyOrderActivity.this,
												"没有更多订单！",
												Toast.LENGTH_SHORT);
										toast.show();
									}
								}
								// Rows are appended, never replaced, so a page-1 load is always
								// preceded by a clear of current_list; pull-up relies on this to
								// grow the list.
								for (int i = 0; i < jsonArray.size(); i++) {
									current_list.add(jsonArray
											.getObject(i, OrderModel.class));
								}
								// setData hands back the same list object the adapter already
								// holds, so notifyDataSetChanged is what redraws.
								current_adapter.setData(current_list);
								current_adapter.notifyDataSetChanged();
								dialogTools.dismissDialog();
							} else {
								Toast toast = Toast.makeText(
										MyOrderActivity.this, JSONObject
												.parseObject(content)
												.getString("msg"),
										Toast.LENGTH_SHORT);
								toast.show();
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast toast = Toast.makeText(MyOrderActivity.this,
									"数据返回不正确!", Toast.LENGTH_SHORT);
							toast.show();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast toast = Toast.makeText(MyOrderActivity.this,
								"服务器或网络异常!", Toast.LENGTH_SHORT);
						toast.show();
						// On failure the list is hidden behind the empty view even when earlier
						// pages are loaded, until a tab switch, resume or month choice shows it
						// again.
						pullToRefreshView.setVisibility(View.GONE);
						ly_noing.setVisibility(View.VISIBLE);
						dialogTools.dismissDialog();

					}
				});
	}

	// 历史记录请求网络
	private void historyNatework() {
		historyflag = historypage == 1;
		dialogTools.showDialog(context);

		RequestParams params = new RequestParams();
		params.put("userId", SPUtil.get(context, "Id"));
		params.put("tagTempStatus", "4");
		params.put("beginIndex", historypage + "");
		params.put("resultSize", simpleNum);
		// Only history requests carry the month code chosen in the pop-up; it stays at "1" until
		// an option is picked.
		params.put("timeType", month);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getOrder(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// Set before parsing, so the label updates even when success is false or
						// the body is malformed.
						tv_month.setText(monthStr);
						try {
							if (JSONObject.parseObject(content).getBoolean(
									"success")) {
								jsonArray = JSONObject.parseObject(content)
										.getJSONArray("orderList");
								if (jsonArray.size() == 0) {
									if (historyflag) {
										pullToRefreshView
												.setVisibility(View.GONE);
										ly_noing.setVisibility(View.VISIBLE);
									} else {
										Toast toast = Toast.makeText(
												MyOrderActivity.this,
												"没有更多订单！",
												Toast.LENGTH_SHORT);
										toast.show();
									}
								}
								for (int i = 0; i < jsonArray.size(); i++) {
									history_list.add(jsonArray
											.getObject(i, OrderModel.class));
								}
								history_adapter.setData(history_list);
								history_adapter.notifyDataSetChanged();
								dialogTools.dismissDialog();
							} else {
								Toast toast = Toast.makeText(
										MyOrderActivity.this, JSONObject
												.parseObject(content)
												.getString("msg"),
										Toast.LENGTH_SHORT);
								toast.show();
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast toast = Toast.makeText(MyOrderActivity.this,
									"数据返回不正确!", Toast.LENGTH_SHORT);
							toast.show();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast toast = Toast.makeText(MyOrderActivity.this,
								"服务器或网络异常!", Toast.LENGTH_SHORT);
						toast.show();
						pullToRefreshView.setVisibility(View.GONE);
						ly_noing.setVisibility(View.VISIBLE);
						dialogTools.dismissDialog();

					}
				});
	}

	// 上拉的动作
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits one second, closes the footer spinner, raises the active tab's counter and appends
		// the next page. flag is checked when the pull happens, not when the delay ends.
		if (flag.equals("1")){
			pullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshView.onFooterRefreshComplete();
					currentpage = currentpage + 1;
					currentNatework();

				}
			}, 1000);
		}else if (flag.equals("2")){
			pullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshView.onFooterRefreshComplete();
					historypage = historypage + 1;
					historyNatework();

				}
			}, 1000);
		}
	
		
	}

	// 下拉刷新的动作
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		
		// After one second, the header is stamped with the current time in DATE_FORMAT_STR with a
		// Chinese locale. The active list is then cleared and redrawn empty before page 1 is
		// fetched, so old rows don't linger during the request. The other tab's list and counter
		// are left as they are.
		if (flag.equals("1")){
			pullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					time = new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA)
							.format(new Date());
					pullToRefreshView.onHeaderRefreshComplete(time);
					current_list.clear();
					current_adapter.notifyDataSetChanged();
					currentpage = 1;
					currentNatework();
				}
			}, 1000);
		}else if (flag.equals("2")){
			pullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					time = new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA)
							.format(new Date());
					pullToRefreshView.onHeaderRefreshComplete(time);
					history_list.clear();
					history_adapter.notifyDataSetChanged();
					historypage = 1;
					historyNatework();
				}
			}, 1000);
		}
	
	}

	/** 选择完之后请求网络 */
	private void choiceTimeNet() {
		// Only reached from the three pop-up options, so popupWindow is the one just shown by the
		// rl_dd_time click. History is cleared and reloaded from page 1 with the new month, and
		// the empty view is reset first in case the previous month had no orders.
		ly_noing.setVisibility(View.GONE);
		pullToRefreshView.setVisibility(View.VISIBLE);
		history_list.clear();
		historypage = 1;
		historyNatework();
		history_adapter = new MyHistoryAdapter(MyOrderActivity.this,
				history_list);
		lv_dingdan.setAdapter(history_adapter);
		popupWindow.dismiss();

	}

	/** 当前订单的适配器 */
	public class MyCurrentAdapter extends BaseAdapter {
		/**
		 * Rows show order type, start address and appointment time. The list held here is the
		 * activity's current_list object, so changes made there are what the adapter sees.
		 */
		private LayoutInflater inflater;
		private ArrayList<OrderModel> current_list;

		public MyCurrentAdapter(Context context,
				ArrayList<OrderModel> current_list) {
			inflater = LayoutInflater.from(context);
			this.current_list = current_list;
		}

		public void setData(ArrayList<OrderModel> current_list) {
			this.current_list = current_list;
		}

		@Override
		public int getCount() {
			return current_list.size();
		}

		@Override
		public Object getItem(int position) {
			return current_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when none is recycled, and its looked-up TextViews are
			// cached in the tag so later binds skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.myorder_list_item, null);
				holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv_type.setText(current_list.get(position).getOrderTypeStr());
			holder.tv_address.setText(current_list.get(position).getStartAddress());
			holder.tv_time
					.setText(current_list.get(position).getAppointmentTime());
			return convertView;
		}
	}

	/**
	 * Caches the three TextViews of a current-order row. It is shared by recycled rows through the
	 * view tag.
	 */
	class ViewHolder {
		TextView tv_type;
		TextView tv_address;
		TextView tv_time;

	}

	/** 历史订单的适配器 */
	public class MyHistoryAdapter extends BaseAdapter {
		/**
		 * Rows show start address, total cost with a 元 suffix, the order id and creation time,
		 * plus a delete icon. history_list is the activity's own list object.
		 */
		private LayoutInflater inflater;
		private ArrayList<OrderModel> history_list;

		public MyHistoryAdapter(Context context,
				ArrayList<OrderModel> history_list) {
			inflater = LayoutInflater.from(context);
			this.history_list = history_list;
		}

		public void setData(ArrayList<OrderModel> history_list) {
			this.history_list = history_list;
		}

		@Override
		public int getCount() {
			return history_list.size();
		}

		@Override
		public Object getItem(int position) {
			return history_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HistoryViewHolder historyHolder;
			if (convertView == null) {
				historyHolder = new HistoryViewHolder();
				convertView = inflater.inflate(R.layout.histroy_order_list_item, null);
				historyHolder.tv_his_address = (TextView) convertView
						.findViewById(R.id.tv_his_address);
				historyHolder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				historyHolder.tv_order_num = (TextView) convertView
						.findViewById(R.id.tv_order_num);
				historyHolder.tv_his_time = (TextView) convertView
						.findViewById(R.id.tv_his_time);
				historyHolder.img_del = (ImageView) convertView
						.findViewById(R.id.img_del);
				convertView.setTag(historyHolder);
			} else {
				historyHolder = (HistoryViewHolder) convertView.getTag();
			}

			historyHolder.tv_his_address.setText(history_list.get(position)
					.getStartAddress());
			// Cost is shown with a 元 suffix appended, e.g. a total of 25 displays as "25元".
			historyHolder.tv_money.setText(history_list.get(position)
					.getTotalCosts() + "元");
			historyHolder.tv_order_num.setText(history_list.get(position).getId());
			historyHolder.tv_his_time.setText(history_list.get(position)
					.getCreateTime());

			// The listener is replaced on every bind, so a recycled row's delete icon acts on the
			// row it currently shows, not the one it first held.
			historyHolder.img_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new TextView(MyOrderActivity.this);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MyOrderActivity.this);
					// Confirming is the negative button labelled 是 and cancelling is the neutral
					// button labelled 否. setCancelable(false) means only these two buttons close
					// the dialog.
					builder.setTitle("是否确认删除此订单？").setCancelable(false)
							.setNegativeButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The order id is looked up at confirm time from history_list
									// at this row's position, then handed to delNatework.
									String orid = history_list.get(position).getId();
									delNatework(orid);
									dialog.dismiss();
								}
							});

					builder.setNeutralButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
			});

			return convertView;
		}
	}

	/**
	 * Caches a history row's four TextViews and its delete icon for reuse through the view tag.
	 */
	class HistoryViewHolder {
		TextView tv_his_address;
		TextView tv_money;
		TextView tv_order_num;
		TextView tv_his_time;
		ImageView img_del;

	}
}
