/*
 * Shows the user's account balance and two paged histories, consumption and recharge, in one
 * ListView with a tab for each. Each fetch posts several values to the same URLUtil endpoint: the
 * user id and user type read through SPUtil, a 1-based page number, a page size of 10 and the
 * tab's type code. The response's "rows" are appended to the active tab's list and its adapter is
 * refreshed, while the balance comes only from the consumption response's "amount". Tab clicks and
 * onResume clear both lists and page counters before fetching page 1; pull-down reloads page 1 and
 * pull-up fetches the next page, each after a one-second delay. The shared flag field decides
 * which list, counter and request each callback uses.
 */
package com.dalvilix.activity.ui;

import android.annotation.SuppressLint;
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
import com.dalvilix.activity.model.AccountModel;
import com.dalvilix.activity.model.ChongzhiModel;
import com.dalvilix.activity.refresh.PullToRefreshView;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.URLUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 账户余明细
 */
public class MyAccountActivity extends Activity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm"; // 日期的格式化字符串
	/**
	 * Consumption rows accumulated across pages; the same list object is handed to MyPayAdapter,
	 * so clearing or appending here changes what the adapter shows once it is notified.
	 */
	private ArrayList<AccountModel> pay_list;
	private ArrayList<ChongzhiModel> chongzhi_list;
	/**
	 * Holds the rows of whichever response arrived last; both request callbacks overwrite it.
	 */
	private JSONArray jsonArray;
	private Context context;
	private DialogTools dialogTools;
	/**
	 * Replaced with a new instance on each tab switch and in onResume, while chongzhi_adapter
	 * stays null until the recharge tab is first clicked.
	 */
	private MyPayAdapter pay_adapter;
	private MyChongzhiAdapter chongzhi_adapter;
	private TextView tv_yu_e;
	/**
	 * Also sent as the request's type parameter and checked by both refresh callbacks to pick the
	 * list; only "2" and "1" are handled there.
	 */
	private String flag="2";//2消费记录  1充值记录
	private TextView tv_shenqing,tv_content,tv_tab_xiaof,tv_tab_chong;
	private LinearLayout ll_back,ly_xiaofei_jilu,ly_chongzhi_jilu,ly_noing,ly_bt1,ly_bt2;
	private ListView lv_jilu;
	/**
	 * 1-based page numbers sent as beginIndex; each tab keeps its own, reset to 1 on tab switch,
	 * onResume and pull-down.
	 */
	private int paypage=1;
	private int chongzhipage=1;
	/**
	 * Page size sent as resultSize.
	 */
	private String simpleNum = "10";
	/** 下拉刷新View */
	private PullToRefreshView pullToRefreshView;
	/** 时间变量 */
	private String time;
	private TextView tv_title;
	/**
	 * True while the pending request is for page 1; it is set when the request starts so the
	 * callback can tell an empty first page (no records) from an empty later page (end of list).
	 */
	private boolean payflag = true;
	private boolean chongzhiflag = true;
	/**
	 * Runs after onCreate and again whenever the activity returns to the foreground, so coming
	 * back from another screen such as the invoice request always lands on the consumption tab
	 * with both lists and counters reset and page 1 fetched anew. It depends on init having bound
	 * every view.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		flag="2";
		ly_xiaofei_jilu.setBackgroundResource(R.drawable.xiaofei);
		tv_tab_xiaof.setTextColor(getResources().getColor(R.color.whit));
		ly_chongzhi_jilu.setBackgroundResource(R.drawable.chongzhijilu_p);
		tv_tab_chong.setTextColor(getResources().getColor(R.color.mblue_ziti));
		ly_bt1.setVisibility(View.VISIBLE);
		ly_bt2.setVisibility(View.GONE);
		ly_noing.setVisibility(View.GONE);
		pullToRefreshView.setVisibility(View.VISIBLE);
		pay_list.clear();
		paypage=1;
		chongzhi_list.clear();
		chongzhipage=1;
		pay_adapter=new MyPayAdapter(MyAccountActivity.this, pay_list);
		lv_jilu.setAdapter(pay_adapter);
		payNatework();
}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_account);
		init();

	}

	/**
	 * Creates both lists before any adapter or request uses them and binds views and listeners;
	 * the recharge adapter is not created here, only when the recharge tab is clicked.
	 */
	private void init() {
		pay_list = new ArrayList<AccountModel>();
		chongzhi_list= new ArrayList<ChongzhiModel>();
		context = this;
		dialogTools = new DialogTools();
		pullToRefreshView = (PullToRefreshView) this
				.findViewById(R.id.main_pull_refresh_view_a);
		ll_back=(LinearLayout)findViewById(R.id.ll_back);
		ly_xiaofei_jilu=(LinearLayout)findViewById(R.id.ly_xiaofei_jilu);
		ly_chongzhi_jilu=(LinearLayout)findViewById(R.id.ly_chongzhi_jilu);
		ly_noing=(LinearLayout)findViewById(R.id.ly_noing);
		ly_bt1=(LinearLayout)findViewById(R.id.ly_bt1);
		ly_bt2=(LinearLayout)findViewById(R.id.ly_bt2);
		tv_yu_e=(TextView)findViewById(R.id.tv_yu_e);
		tv_shenqing=(TextView)findViewById(R.id.tv_shenqing);
		tv_content=(TextView)findViewById(R.id.tv_content);
		tv_tab_xiaof=(TextView)findViewById(R.id.tv_tab_xiaof);
		tv_tab_chong=(TextView)findViewById(R.id.tv_tab_chong);
		lv_jilu=(ListView)findViewById(R.id.lv_jilu);
		ll_back.setOnClickListener(this);
		ly_xiaofei_jilu.setOnClickListener(this);
		ly_chongzhi_jilu.setOnClickListener(this);
		tv_shenqing.setOnClickListener(this);
		// 为下拉刷新控件设置监听器
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);

	}
	//获取消费列表
	private void payNatework(){
		// Example: on first load paypage is 1, so payflag becomes true; after one pull-up paypage
		// is 2, beginIndex is sent as "2" and payflag is false.
		payflag = paypage == 1;
		dialogTools.showDialog(context);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("userId", SPUtil.get(context, "Id"));
		params.put("beginIndex", paypage+"");
		params.put("resultSize", simpleNum);
		params.put("type", flag);
		params.put("userType", SPUtil.get(context, "itype"));
		httpClient.post(URLUtil.getXiaoFei(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {

						super.onSuccess(response);
						try {

								// The balance is set before the success check, so it is written
								// from every parsable response.
								tv_yu_e.setText("￥"+JSONObject.parseObject(response).getString("amount"));
							if (JSONObject.parseObject(response).getBoolean("success")) {


								jsonArray = JSONObject.parseObject(response).getJSONArray("rows");
								// An empty page while payflag is true (page 1) means there are no
								// records, so the list is swapped for the empty-state view. An
								// empty later page only shows a toast.
								if(jsonArray.size()==0){
									if(payflag){
										pullToRefreshView.setVisibility(View.GONE);
										ly_noing.setVisibility(View.VISIBLE);
									}else {
										Toast.makeText(MyAccountActivity.this, "没有更多记录了！", Toast.LENGTH_SHORT).show();
									}
									dialogTools.dismissDialog();
								}
								// Rows are appended, not replaced: pull-up pages accumulate in
								// pay_list, and only the callers clear it for a fresh page 1. On
								// an empty page the loop does nothing.
								for (int i = 0; i < jsonArray.size(); i++) {
									pay_list.add(jsonArray
											.getObject(i, AccountModel.class));
								}
								// setData passes back the same list the adapter already holds;
								// notifyDataSetChanged is what makes the ListView redraw.
								pay_adapter.setData(pay_list);
								pay_adapter.notifyDataSetChanged();
								dialogTools.dismissDialog();

								

							} else {
								// When success is false the server's msg text is shown and the
								// list is left as it was.
								Toast.makeText(MyAccountActivity.this,
										JSONObject.parseObject(response)
												.getString("msg"),
										Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
							}

						} catch (Exception e) {
							// Any parse problem ends here, including a missing success or rows
							// field. It shows a toast and dismisses the dialog so the progress
							// dialog does not stay up.
							e.printStackTrace();
							Toast.makeText(MyAccountActivity.this,
									"数据返回不正确!", Toast.LENGTH_SHORT).show();

							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(MyAccountActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						// A network failure hides the list and shows the empty view on any page,
						// including a later pull-up page that already has rows loaded.
						pullToRefreshView.setVisibility(View.GONE);
						ly_noing.setVisibility(View.VISIBLE);
						dialogTools.dismissDialog();
					}

				});
	}
	//获取充值列表
		private void chongzhiNatework(){
			// Mirrors payNatework for the recharge tab, using the same endpoint but type "1" from
			// flag, and it never touches the balance. It uses chongzhi_adapter, which exists only
			// after the recharge tab has been clicked, so it must run after that click.
			chongzhiflag = chongzhipage == 1;
			dialogTools.showDialog(context);
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("userId", SPUtil.get(context, "Id"));
			params.put("beginIndex", chongzhipage+"");
			params.put("resultSize", simpleNum);
			params.put("type", flag);
			params.put("userType", SPUtil.get(context, "itype"));
			httpClient.post(URLUtil.getXiaoFei(), params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {

							super.onSuccess(response);
							try {


								if (JSONObject.parseObject(response).getBoolean("success")) {


									jsonArray = JSONObject.parseObject(response).getJSONArray("rows");
									// Same empty-page rule as the consumption list: an empty page
									// 1 shows the empty view, a later empty page only shows a
									// toast.
									if(jsonArray.size()==0){
										if(chongzhiflag){
											pullToRefreshView.setVisibility(View.GONE);
											ly_noing.setVisibility(View.VISIBLE);
										}else {
											Toast.makeText(MyAccountActivity.this, "没有更多订单！", Toast.LENGTH_SHORT).show();
										}
										dialogTools.dismissDialog();
									}
									for (int i = 0; i < jsonArray.size(); i++) {
										chongzhi_list.add(jsonArray
												.getObject(i, ChongzhiModel.class));
									}
									chongzhi_adapter.setData(chongzhi_list);
									chongzhi_adapter.notifyDataSetChanged();
									dialogTools.dismissDialog();

									

								} else {
									Toast.makeText(MyAccountActivity.this,
											JSONObject.parseObject(response)
													.getString("msg"),
													Toast.LENGTH_SHORT).show();
									dialogTools.dismissDialog();
								}

							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(MyAccountActivity.this,
										"数据返回不正确!", Toast.LENGTH_SHORT).show();

								dialogTools.dismissDialog();
							}
						}

						@Override
						public void onFailure(Throwable arg0, String arg1) {
							super.onFailure(arg0, arg1);
							Toast.makeText(MyAccountActivity.this, "服务器或网络异常!",
									Toast.LENGTH_SHORT).show();
							pullToRefreshView.setVisibility(View.GONE);
							ly_noing.setVisibility(View.VISIBLE);
							dialogTools.dismissDialog();
						}

					});
		}
	 
	

	/**
	 * Tab clicks swap highlight drawables and text colours and set flag. They then clear both
	 * lists, reset both counters, install a fresh adapter on the shared ListView and fetch page 1.
	 * Both lists are cleared, so switching back never shows stale rows from the other tab.
	 */
	@SuppressLint("ResourceAsColor") @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ly_xiaofei_jilu:
			{
				ly_xiaofei_jilu.setBackgroundResource(R.drawable.xiaofei);
				tv_tab_xiaof.setTextColor(getResources().getColor(R.color.whit));
				ly_chongzhi_jilu.setBackgroundResource(R.drawable.chongzhijilu_p);
				tv_tab_chong.setTextColor(getResources().getColor(R.color.mblue_ziti));
				flag="2";
				pay_list.clear();
				paypage=1;
				chongzhi_list.clear();
				chongzhipage=1;
				pay_adapter=new MyPayAdapter(MyAccountActivity.this, pay_list);
				lv_jilu.setAdapter(pay_adapter);
				// The request is asynchronous, so the visibility resets below still take effect
				// before its callback may hide the list again.
				payNatework();
				ly_bt1.setVisibility(View.VISIBLE);
				ly_bt2.setVisibility(View.GONE);
				ly_noing.setVisibility(View.GONE);
				pullToRefreshView.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.ly_chongzhi_jilu:
			{
				ly_xiaofei_jilu.setBackgroundResource(R.drawable.xiaofei_p);
				tv_tab_xiaof.setTextColor(getResources().getColor(R.color.mblue_ziti));
				ly_chongzhi_jilu.setBackgroundResource(R.drawable.chongzhijilu);
				tv_tab_chong.setTextColor(getResources().getColor(R.color.whit));
				flag="1";
				pay_list.clear();
				paypage=1;
				chongzhi_list.clear();
				chongzhipage=1;
				chongzhi_adapter=new MyChongzhiAdapter(MyAccountActivity.this, chongzhi_list);
				lv_jilu.setAdapter(chongzhi_adapter);
				chongzhiNatework();
				ly_bt1.setVisibility(View.GONE);
				ly_bt2.setVisibility(View.VISIBLE);
				ly_noing.setVisibility(View.GONE);
				pullToRefreshView.setVisibility(View.VISIBLE);
				break;
			}
			
			
		case R.id.tv_shenqing:
			{
				// Opens ApplyFaPiaoActivity; on return onResume resets the screen to the
				// consumption tab.
				Intent intent=new Intent(MyAccountActivity.this,ApplyFaPiaoActivity.class);
				startActivity(intent);
				break;
			}
		default:
			break;
		}
	}
	/** 上拉加载回调 */
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// The one-second postDelayed lets the footer animation show before the request. flag is
		// read at pull time, but the counter only advances when the Runnable runs. Example: with
		// consumption page 1 loaded, a pull-up sets paypage to 2 a second later and its rows are
		// appended.
		if (flag.equals("2")) {
			pullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {// 停止刷新
					pullToRefreshView.onFooterRefreshComplete();
					paypage+=1;
					payNatework();
				}
			}, 1000);
		} else if (flag.equals("1")) {
			pullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {// 停止刷新
					pullToRefreshView.onFooterRefreshComplete();
					chongzhipage += 1;
					chongzhiNatework();
				}
			}, 1000);
		}
	}

	/** 下拉刷新回调 */
	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		// Pull-down restarts the active tab after a second. The header shows the current time
		// formatted with DATE_FORMAT_STR, and the list is cleared and the adapter notified at once
		// so old rows vanish before the reload. The page counter then goes back to 1, so an empty
		// reply shows the empty view.
		if (flag.equals("2")) {
			pullToRefreshView.postDelayed(new Runnable() {

				@Override
				public void run() {// 停止刷新
					SimpleDateFormat format = new SimpleDateFormat(
							DATE_FORMAT_STR, Locale.CHINA);
					time = format.format(new Date());
					pullToRefreshView.onHeaderRefreshComplete(time);
					pay_list.clear();
					pay_adapter.notifyDataSetChanged();
					paypage=1;
					payNatework();
				}
			}, 1000);
		} else if (flag.equals("1")) {
			pullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {// 停止刷新
					SimpleDateFormat format = new SimpleDateFormat(
							DATE_FORMAT_STR, Locale.CHINA);
					time = format.format(new Date());
					pullToRefreshView.onHeaderRefreshComplete(time);
					chongzhi_list.clear();
					chongzhi_adapter.notifyDataSetChanged();
					chongzhipage=1;
					chongzhiNatework();
				}
			}, 1000);
		}
	}
	//消费列表适配器
	public class MyPayAdapter extends BaseAdapter {
		/**
		 * Holds the activity's pay_list object rather than a copy, so rows the activity appends
		 * appear after notifyDataSetChanged.
		 */
		private ArrayList<AccountModel> pay_list;
		private LayoutInflater inflater;

		public MyPayAdapter(Context context, ArrayList<AccountModel> pay_list) {
			inflater = LayoutInflater.from(context);
			this.pay_list = pay_list;
		}

		public void setData(ArrayList<AccountModel> pay_list) {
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
			// The position doubles as the id, since rows carry no id of their own here.
			return position;
		}

		/**
		 * Inflates account_list_item only when the ListView offers no recycled row and caches its
		 * two TextViews in a ViewHolder stored as the view tag. Recycled rows reuse that holder
		 * and only have their text replaced.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.account_list_item, null);
				holder.tv_money=(TextView)convertView.findViewById(R.id.tv_money);
				holder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Model values go straight into setText, with no formatting applied here.
			holder.tv_money.setText(pay_list.get(position).getRealPay());
			holder.tv_time.setText(pay_list.get(position).getPayTime());
			return convertView;
		}
	}
	//充值列表适配器
	public class MyChongzhiAdapter extends BaseAdapter {
		/**
		 * Same pattern as MyPayAdapter for recharge rows: the list is shared with the activity,
		 * and each row reuses the account_list_item layout to show the recharge amount and time.
		 */
		private ArrayList<ChongzhiModel> chongzhi_list;
		private LayoutInflater inflater;

		public MyChongzhiAdapter(Context context,
				ArrayList<ChongzhiModel> chongzhi_list) {
			inflater = LayoutInflater.from(context);
			this.chongzhi_list = chongzhi_list;
		}

		public void setData(ArrayList<ChongzhiModel> chongzhi_list) {
			this.chongzhi_list = chongzhi_list;
		}

		@Override
		public int getCount() {
			return chongzhi_list.size();
		}

		@Override
		public Object getItem(int position) {
			return chongzhi_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.account_list_item, null);
				holder.tv_money=(TextView)convertView.findViewById(R.id.tv_money);
				holder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_money.setText(chongzhi_list.get(position).getRechargeAmount());
			holder.tv_time.setText(chongzhi_list.get(position).getRechargeTime());
			return convertView;
		}
	}
	/**
	 * Shared by both adapters, since both inflate the same row layout with tv_money and tv_time.
	 */
	class ViewHolder {
		TextView tv_money;
		TextView tv_time;

	}
}
