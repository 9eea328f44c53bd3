/*
 * Lists the user's income records page by page for a chosen time range and lets the user request a
 * withdrawal. Choosing a spinner entry sets timeType and reloads from page 1. A pull-down clears
 * the list and reloads page 1, and a pull-up advances page and appends the next rows. natework
 * posts the user id, page, page size and time range; on success it fills three totals and appends
 * the rows to the shared list, which the adapter reads directly. The withdraw action opens a
 * dialog whose numeric amount is posted by tiXianNatework.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.model.IncomeModel;
import com.dalvilix.activity.refresh.PullToRefreshView;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.FormatTools;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.URLUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MyIncomeActivity extends Activity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Pattern for the last-refresh stamp in the pull-down header: Chinese year, month and day
	 * markers followed by 24-hour time.
	 */
	private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";
	private PullToRefreshView pullToRefreshView;
	private TextView tv_title, tv_shenqing, tv_all_money, tv_current_money,
			tv_ti_money;
	private LinearLayout ll_back;
	private PopupWindow popupWindow;
	/**
	 * Spinner labels loaded from resources; onItemSelected compares them by exact text.
	 */
	private String[] mStringArray;
	private Context context;
	private DialogTools dialogTools;
	private String time;
	private ListView listView;
	/**
	 * The same list instance is handed to every MyAdapter, so rows appended in natework appear
	 * after notifyDataSetChanged.
	 */
	private ArrayList<IncomeModel> list;
	/**
	 * Holds the orderList from the most recent successful response.
	 */
	private JSONArray jsonArray;
	private MyAdapter adapter;
	private Spinner spinner;
	private ArrayAdapter<String> mAdapter;
	/**
	 * timeType规则，1：本月；2：2个月内；3：3个月内
	 */
	private String timeType = "1";
	/**
	 * Sent as beginIndex. Pull-up adds one, and a spinner change or pull-down resets it to 1.
	 */
	private int page = 1;
	/**
	 * Sent as resultSize, the number of rows asked for per request.
	 */
	private String simpleNum = "10";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_zhang_hu);
		init();
		tv_title.setText("我的收入");
		tv_shenqing.setText("提现");
		mStringArray = getResources().getStringArray(R.array.test_string_month);
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mStringArray);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(mAdapter);
		
		// onCreate starts no request itself, so the first load comes from this listener when the
		// spinner reports its selection.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A label matching none of the three texts leaves timeType, the list and page
				// unchanged and sends no request.
				if (mStringArray[position].equals("本月")) {
					timeType = "1";
					choiceTimeNet();
				} else if (mStringArray[position].equals("2个月内")) {
					timeType = "2";
					choiceTimeNet();
				} else if (mStringArray[position].equals("3个月内")) {
					timeType = "3";
					choiceTimeNet();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		// list already exists at this point, because init created it.
		adapter = new MyAdapter(this, list);
		listView.setAdapter(adapter);
	}

	/**
	 * Clears the rows and resets page before fetching, so results from the old time range never
	 * mix with the new ones; the new adapter wraps the same list.
	 */
	private void choiceTimeNet() {
		list.clear();
		page = 1;
		adapter = new MyAdapter(this, list);
		listView.setAdapter(adapter);
		natework();
	}

	private void init() {
		context = this;
		dialogTools = new DialogTools();
		list = new ArrayList<IncomeModel>();
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view_i);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		tv_all_money = (TextView) findViewById(R.id.tv_all_money);
		tv_current_money = (TextView) findViewById(R.id.tv_current_money);
		tv_ti_money = (TextView) findViewById(R.id.tv_ti_money);
		spinner = (Spinner) findViewById(R.id.spinner);
		listView = (ListView) findViewById(R.id.listview);

		ll_back.setOnClickListener(this);
		tv_shenqing.setOnClickListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);

	}

	/**
	 * Appends to list instead of replacing it, which is why callers clear it first whenever they
	 * reload page 1.
	 */
	private void natework() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("userId", SPUtil.get(context, "Id"));
		params.put("beginIndex", page + "");
		params.put("resultSize", simpleNum);
		params.put("timeType", timeType);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getIncome(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							if (JSONObject.parseObject(content).getBoolean(
									"success")) {
								// The three totals are shown exactly as the server returns them.
								tv_all_money.setText(JSONObject
										.parseObject(content).getString("amount"));
								tv_current_money.setText(JSONObject
										.parseObject(content).getString("currentAll"));
								tv_ti_money.setText(JSONObject
										.parseObject(content).getString("currentAmount"));
								// If "orderList" is missing this is null, and size() below throws
								// into the catch, which shows the unknown-error toast.
								jsonArray = JSONObject.parseObject(content)
										.getJSONArray("orderList");
								for (int i = 0; i < jsonArray.size(); i++) {
									// Each element is converted into an IncomeModel and appended
									// after the rows already held.
									list.add(jsonArray.getObject(i, IncomeModel.class));
								}
								// Passes the same list back, so only the notify call actually
								// refreshes the view.
								adapter.setData(list);
								adapter.notifyDataSetChanged();
								dialogTools.dismissDialog();
							} else {
								String res = JSONObject.parseObject(content)
										.getString("msg");
								Toast.makeText(MyIncomeActivity.this, res,
										Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
								// A next page that was not had is asked for again by the next pull-up.
								if (page > 1) page--;
							}

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(MyIncomeActivity.this, "未知异常!",
									Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						String erroInfo = "服务器或网络异常!";
						Toast.makeText(MyIncomeActivity.this, erroInfo,
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
						// Same rollback as a rejected response: if page 3 fails, page returns to
						// 2, and the next pull-up asks for 3 again.
						if (page > 1) page--;
					}

				});
	}

	// 提现
	private void tiXianNatework(String money) {
		// Posts the user id and the entered amount; the server's "msg" is shown whether the
		// request is accepted or rejected.
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("userId", SPUtil.get(context, "Id"));
		params.put("applyAmount", money);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getTiXian(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					if (JSONObject.parseObject(content).getBoolean(
							"success")) {
						String res = JSONObject.parseObject(content)
								.getString("msg");
						Toast.makeText(MyIncomeActivity.this,
								res, Toast.LENGTH_SHORT).show();
					} else {
						String res = JSONObject.parseObject(content)
								.getString("msg");
						Toast.makeText(MyIncomeActivity.this,
								res, Toast.LENGTH_SHORT).show();
					}
					dialogTools.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MyIncomeActivity.this, "未知异常!",
							Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				String erroInfo = "服务器或网络异常!";
				Toast.makeText(MyIncomeActivity.this, erroInfo,
						Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}

		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_back: // 返回
			finish();
			break;
		case R.id.tv_shenqing: // 申请提现
			// A new dialog is built on each click; et_money is final so the button listener can
			// read it.
			final Dialog dialog = new Dialog(context, R.style.dialog);
			View dialog_view = LayoutInflater.from(this).inflate(
					R.layout.mytixian, null);
			dialog.setContentView(dialog_view);
			final EditText et_money = (EditText) dialog_view
					.findViewById(R.id.et_money);
			Button btn_tixian = (Button) dialog_view.findViewById(R.id.btn_tixian);
			btn_tixian.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The input is trimmed; empty and non-numeric amounts each get their own
					// toast, and only a value passing FormatTools.isNumeric is sent.
					String money = et_money.getText().toString().trim();
					if(!money.equals("")){
						if(FormatTools.isNumeric(money)){
							tiXianNatework(money);
						}else{
							Toast.makeText(MyIncomeActivity.this, 
									"请输入有效金额!", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(MyIncomeActivity.this, "金额不能为空!", Toast.LENGTH_SHORT)
							.show();
					}
					// Closes the dialog in all three cases, so after an invalid entry the user
					// must open it again.
					dialog.cancel();
				}
			});
			// Touching outside the dialog also dismisses it without sending anything.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits one second, then ends the footer animation before starting the request, so the
		// indicator stops while the load is still running.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onFooterRefreshComplete();
				// Incremented before the request so it asks for the following page; existing rows
				// stay and new ones are appended. A failed request takes it back.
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
				// Formats the current time with DATE_FORMAT_STR; the header shows it as the last
				// refresh time.
				time = new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA)
						.format(new Date());
				pullToRefreshView.onHeaderRefreshComplete(time);
				// Cleared before reloading page 1, because natework appends to whatever list
				// already holds; the list is told at once, as its rows are gone.
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				natework();
			}
		}, 1000);
	}

	/**
	 * Adapter over the activity's income list; item ids are simply row positions.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<IncomeModel> pay_list;

		public MyAdapter(Context context, ArrayList<IncomeModel> pay_list) {
			this.inflater = LayoutInflater.from(context);
			this.pay_list = pay_list;
		}

		/**
		 * Replaces the backing reference; the activity always passes the same list it already
		 * holds.
		 */
		public void setData(ArrayList<IncomeModel> pay_list) {
			this.pay_list = pay_list;
		}

		@Override
		public int getCount() {
			return pay_list.size();
		}

		@Override
		public Object getItem(int position) {
			return pay_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is available; recycled views reuse the
			// holder stored in their tag instead of looking the views up again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.income_list_item, null);
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				holder.tv_order = (TextView) convertView
						.findViewById(R.id.tv_order);
				holder.tv_driverId = (TextView) convertView
						.findViewById(R.id.tv_driverId);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row shows the recharge amount, id, gonghao and creation time of its
			// IncomeModel.
			holder.tv_money.setText(pay_list.get(position).getRechargeAmount());
			holder.tv_order.setText(pay_list.get(position).getId());
			holder.tv_driverId.setText(pay_list.get(position).getGonghao());
			holder.tv_time.setText(pay_list.get(position).getCreateTime());
			return convertView;
		}

	}

	/**
	 * Caches the four row TextViews, attached to each row view through setTag.
	 */
	class ViewHolder {
		TextView tv_money;
		TextView tv_order;
		TextView tv_driverId;
		TextView tv_time;
	}
}
