/*
 * Shows one driver's profile with the comments users left on them, and lets a logged-in user place
 * an order with that driver. The driver JSON passed in through the intent is drawn at once, then a
 * detail request redraws the same fields from the server while a separate request loads the first
 * page of comments. Pages of 10 comments are appended to all_list; pulling up fetches the next
 * page and pulling down clears the list and reloads from page 1. Ordering opens an overlay, posts
 * the order, then switches to a waiting panel that a 60-second countdown closes.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.imgloader.ImageLoader;
import com.dalvilix.activity.model.Person;
import com.dalvilix.activity.refresh.PullToRefreshView;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.activity.util.URLUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DriverDetailsActivity extends Activity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	private LinearLayout ll_back, ll_bottom, ll_order_dialog, ll_order_message;
	private TextView tv_title, tv_shenqing, tv_driver_user, tv_driver_id, tv_map_address, tv_yuyue_phone, tv_driver_num,
					 tv_driver_age, tv_address, tv_pingjia_num, tv_driver_type, tv_driver_juli, tv_onlines;
	private RatingBar rb_xing;
	private ImageView img_touxiang;
	private Button btn_do_order_now, btn_order_yes, btn_order_cancel;
	private RelativeLayout rl_do_order;
	/**
	 * Starts as the driver object from the intent and is replaced by the server's person object
	 * once the detail request succeeds; both sethead and the detail callback draw from it.
	 */
	private JSONObject jsonObject;
	/**
	 * endAddress stays empty in this class, so orders are posted without a destination;
	 * startAddress, tel, personNum and waitTime are filled in GoOrderYes just before posting.
	 */
	private String driverId, startAddress, endAddress = "", tel, personNum, waitTime;
	/**
	 * Holds every comment loaded so far across pages; the adapter reads it directly, so appending
	 * or clearing here changes what the list shows.
	 */
	private ArrayList<Person> all_list;
	private Context mcontext;
	private DialogTools dialogtools;
	/**
	 * 1-based comment page number: pulling up increments it before fetching, and pulling down
	 * resets it to 1.
	 */
	private int page = 1;
	private JSONArray jsonArray;
	private MessageAdapter adapter;
	private TimeCount times;
	private ListView lv_driver_pingjia_list;
	private PullToRefreshView pullToRefreshView;
	private String time;
    /**
     * Pattern for the last-refresh stamp shown after a pull-down: year, month and day with Chinese
     * markers, then 24-hour time.
     */
    private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_driver_details);
		// The extra named driverId carries the whole driver as a JSON string, not just an id; the
		// id itself is its personId field. Without that extra, getExtras returns null and the
		// screen cannot open.
		jsonObject = JSONObject.parseObject(getIntent().getExtras().getString("driverId"));
		driverId = jsonObject.getString("personId");
		mcontext = this;
		// 对话框
		dialogtools = new DialogTools();
		// 初始化
		init();
		//倒计时
		times = new TimeCount(60000, 1000);
		// 初始化
		dialogtools = new DialogTools();
		tv_title.setText("司机详情");
		tv_shenqing.setVisibility(View.GONE);
		// Draws the intent data right away so the header is not blank while the detail request is
		// in flight.
		sethead();
		//获取列表信息
		nateWork();
		// The two requests run at the same time and update different views, so their replies may
		// arrive in either order.
		nateworkhead();
		
	}
	@SuppressWarnings("deprecation")
	private void sethead() {
		String imgUrl = jsonObject.getString("picSmall");
		new ImageLoader(getApplicationContext()).DisplayImage(imgUrl, img_touxiang);// 加载头像
		tv_driver_user.setText(jsonObject.getString("realname"));
		tv_driver_id.setText(jsonObject.getString("username"));
		// scoreNum must be a numeric string, for example "4.5" becomes 4.5 stars; null or
		// non-numeric text makes parseDouble throw here.
		rb_xing.setRating((float)Double.parseDouble((jsonObject.getString("scoreNum"))));
		// Only status "2" shows the tv_onlines marker and any other value hides it; a missing
		// onlineStatus makes equals throw.
		if (jsonObject.getString("onlineStatus").equals("2")) {
			tv_onlines.setVisibility(View.VISIBLE);
		}else{
			tv_onlines.setVisibility(View.GONE);
		}
		// The labels are split so each unit starts the next view: djNum 12 and jzAge 5 give
		// "代驾：12", "次  | 驾龄: 5" and "年  | 籍贯：…", which read in sequence as 12次 and 5年.
		tv_driver_num.setText("代驾：" + jsonObject.getString("djNum"));
		tv_driver_age.setText("次  | 驾龄: " + jsonObject.getString("jzAge"));
		tv_address.setText("年  | 籍贯：" + jsonObject.getString("hometownName"));
		tv_driver_type.setText(jsonObject.getString("onlineStatusName"));
		tv_driver_juli.setText(jsonObject.getString("distance")+"公里");
		
	}
	/**
	 * Fetches the driver again with the user's current longitude and latitude and redraws the same
	 * header fields as sethead, except the online marker. If success is false, jsonObject keeps
	 * the intent data and those values are drawn again.
	 */
	private void nateworkhead() {// 司机信息详细
		RequestParams paramshead = new RequestParams();
		paramshead.put("id",driverId);
		paramshead.put("oplongitude", String.valueOf(StaticValues.MyLongitude));
		paramshead.put("oplatitude", String.valueOf(StaticValues.MyLatitude));
		AsyncHttpClient clienthead = new AsyncHttpClient();
		clienthead.get(URLUtil.getDriverDetails(), paramshead, new AsyncHttpResponseHandler() {
			
			@Override
			@SuppressWarnings("deprecation")
			public void onSuccess(String content) {
				super.onSuccess(content);
				boolean success = JSONObject.parseObject(content).getBoolean("success");
				if (success) {
					jsonObject = JSONObject.parseObject(content).getJSONObject("person");
				}
				String imgUrl = jsonObject.getString("picSmall");
				new ImageLoader(getApplicationContext()).DisplayImage(imgUrl, img_touxiang);// 加载头像
				tv_driver_user.setText(jsonObject.getString("realname"));
				tv_driver_id.setText(jsonObject.getString("username"));
				rb_xing.setRating((float)Double.parseDouble((jsonObject.getString("scoreNum"))));
				tv_driver_num.setText("代驾：" + jsonObject.getString("djNum"));
				tv_driver_age.setText("次  | 驾龄: " + jsonObject.getString("jzAge"));
				tv_address.setText("年  | 籍贯：" + jsonObject.getString("hometownName"));
				tv_driver_type.setText(jsonObject.getString("onlineStatusName"));
				tv_driver_juli.setText(jsonObject.getString("distance")+"公里");
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Nothing is shown on failure; the header keeps what sethead drew from the intent.
				super.onFailure(error, content);
			}

		});
	}

	/**
	 * Loads the 10 comments of the current page and appends them to all_list; the progress dialog
	 * opens before the request and is closed on every outcome.
	 */
	private void nateWork() {
		RequestParams params = new RequestParams();
		params.put("id", driverId);
		params.put("page", String.valueOf(page));
		params.put("rows", "10");
		dialogtools.showDialog(mcontext);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(URLUtil.getDriverPingjia(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							if (JSONObject.parseObject(content)
									.getBoolean("success")) {
								jsonArray = JSONObject.parseObject(content)
										.getJSONObject("listComment")
										.getJSONArray("rows");
								// The count shown comes from listComment.total, the overall number
								// of comments, not the size of this page.
								tv_pingjia_num.setText("评价详情("+JSONObject.parseObject(content)
										.getJSONObject("listComment").getString("total")+")");
							} else {
								// No page came, so the last one is not added again.
								jsonArray = null;
							}
							if (jsonArray == null) {
								dialogtools.dismissDialog();
								return;
							}
							// Rows are appended and never replaced, so each page extends the list;
							// a pull-down empties it first.
							for (int i = 0; i < jsonArray.size(); i++) {
								all_list.add(jsonArray.getObject(i,
										Person.class));
							}
							// An empty page means the previous one was the last; the list is still
							// rebound with the rows it already had.
							if (jsonArray.size() == 0) {
								Toast.makeText(getApplicationContext(),
										"没有更多内容了！", Toast.LENGTH_SHORT).show();
							}
							// A new adapter wrapping the same all_list is built and set after
							// every page.
							adapter = new MessageAdapter(getApplicationContext(),all_list);
							adapter.setData(all_list);
							lv_driver_pingjia_list.setAdapter(adapter);
						} catch (Exception e) {
							// Parse errors are swallowed; the dismiss after the catch still closes
							// the dialog.
							e.printStackTrace();
						}
						dialogtools.dismissDialog();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						dialogtools.dismissDialog();
					}
				});
	}

	/**
	 * Places an immediate order for this driver from the user's current position with personNumber
	 * 1 and waitTime 20. itype 3, orderType 1, isOrder 1 and regSource 2 are fixed values, and the
	 * user's id, phone and login type are read from SPUtil.
	 */
	private void GoOrderYes() {
		personNum = "1";
		waitTime = "20";// 等待时间
		tel = SPUtil.get(getApplicationContext(), "phone");// 联系方式
		startAddress = StaticValues.MyGetAddress;// 出发地名
		RequestParams params = new RequestParams();
		params.put("userId", SPUtil.get(getApplicationContext(), "Id"));// 用户id
		params.put("tel", tel);// 电话
		params.put("personId", driverId);// 司机id
		params.put("startAddress", startAddress);// 开始定位的位置
		params.put("endAddress", endAddress);// 终点位置
		params.put("appointmentTime", "");// 预约时间
		params.put("itype", "3");
		params.put("orderType", "1");// 下单类型
		params.put("isOrder", "1");// 是否有意愿单
		params.put("personNumber", personNum);// 人数
		params.put("oplongitude", String.valueOf(StaticValues.MyLongitude));// 经度
		params.put("oplatitude", String.valueOf(StaticValues.MyLatitude));// 纬度
		params.put("waitTime", waitTime);// 等待时间
		params.put("regSource", "2");// 注册来源
		params.put("userType", SPUtil.get(mcontext, "itype"));// 当前登陆的类型
		// Every 市 character is removed from the current city name, so "X市" is sent as "X".
		params.put("cityName", StaticValues.GetCity.replace("市", ""));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getDoOrder(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (JSONObject.parseObject(content).getBoolean(
								"success")) {
							// On success the countdown starts and the overlay swaps its form for
							// the waiting panel; after 60 s TimeCount hides the whole overlay.
							times.start();
							ll_order_dialog.setVisibility(View.VISIBLE);
							ll_order_message.setVisibility(View.GONE);
						} else {
							Toast.makeText(mcontext,
									JSONObject.parseObject(content).getString(
											"msg"), Toast.LENGTH_SHORT).show();
						}
						dialogtools.dismissDialog();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(getApplicationContext(), "服务或网络异常",
								Toast.LENGTH_SHORT).show();
						dialogtools.dismissDialog();
					}
				});
	}

	/**
	 * Binds views and listeners and creates all_list; onCreate calls it before sethead and both
	 * requests, since they all use these fields.
	 */
	private void init() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		img_touxiang = (ImageView) findViewById(R.id.img_touxiang);
		tv_driver_user = (TextView) findViewById(R.id.tv_driver_user);
		tv_driver_id = (TextView) findViewById(R.id.tv_driver_id);
		tv_map_address = (TextView) findViewById(R.id.tv_map_address);
		tv_yuyue_phone = (TextView) findViewById(R.id.tv_yuyue_phone);
		rb_xing = (RatingBar) findViewById(R.id.rb_xing);
		tv_driver_num = (TextView) findViewById(R.id.tv_driver_num);
		tv_driver_age = (TextView) findViewById(R.id.tv_driver_age);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_pingjia_num = (TextView) findViewById(R.id.tv_pingjia_num);
		tv_driver_type = (TextView) findViewById(R.id.tv_driver_type);
		tv_driver_juli = (TextView) findViewById(R.id.tv_driver_juli);
		
		tv_onlines = (TextView)findViewById(R.id.tv_onlines);

		rl_do_order = (RelativeLayout) findViewById(R.id.rl_do_order);
		btn_do_order_now = (Button) findViewById(R.id.btn_do_order_now);
		btn_order_yes = (Button) findViewById(R.id.btn_order_yes);
		btn_order_cancel = (Button) findViewById(R.id.btn_order_cancel);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		ll_order_dialog = (LinearLayout) findViewById(R.id.ll_order_dialog);
		ll_order_message = (LinearLayout) findViewById(R.id.ll_order_message);
		lv_driver_pingjia_list = (ListView) findViewById(R.id.lv_driver_pingjia_list);
		pullToRefreshView = (PullToRefreshView)findViewById(R.id.main_pull_refresh_view);
		
		
		btn_order_yes.setOnClickListener(this);
		btn_order_cancel.setOnClickListener(this);
		btn_do_order_now.setOnClickListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		all_list = new ArrayList<Person>();
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;

		case R.id.btn_do_order_now:
			// An empty stored Id means no one is logged in, so the login screen opens instead of
			// the order form.
			if (SPUtil.get(mcontext, "Id").equals("")) {
				Intent intentToLogin = new Intent(mcontext,
						PuTongLoginActivity.class);
				startActivity(intentToLogin);
			} else {
				// Opens the overlay in its form state, filled in with the current address and the
				// stored phone.
				rl_do_order.setVisibility(View.VISIBLE);
				ll_order_message.setVisibility(View.VISIBLE);
				ll_order_dialog.setVisibility(View.GONE);
				tv_map_address.setText(StaticValues.MyGetAddress);
				tv_yuyue_phone.setText(SPUtil.get(
						getApplicationContext(), "phone"));
				// A clickable overlay consumes taps so they do not reach the views beneath it.
				rl_do_order.setClickable(true);
			}
			break;

		// 点击下单
		case R.id.btn_order_yes:
			GoOrderYes();
			break;

		// 点击取消
		case R.id.btn_order_cancel:
			rl_do_order.setVisibility(View.GONE);
			break;
		}
	}
	/**
	 * Binds comment rows. getCount uses the list it was given while getView reads all_list;
	 * nateWork passes all_list itself, so both are the same object.
	 */
	public class MessageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<Person> list;
		private ViewHolder vHolder;

		public MessageAdapter(Context context, ArrayList<Person> contents) {
			inflater = LayoutInflater.from(context);
			this.list = contents;

		}
		public void setData(ArrayList<Person> content) {
			this.list = content;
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
			// A new row is inflated only when no recycled view is offered; otherwise the holder
			// cached in its tag is reused, so findViewById runs once per row view.
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.pinglun_list_item,
						null);
				vHolder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				vHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				vHolder.ratingBar = (RatingBar) convertView
						.findViewById(R.id.ratingBar);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			
			try {
				
				// A missing score shows 0 stars; a non-numeric one throws NumberFormatException,
				// which is caught below so one bad score does not break the list.
				if (all_list.get(position).getScore_numNum() != null) {
					vHolder.ratingBar.setRating((float)Double.parseDouble(all_list.get(position).getScore_numNum()));
				} else {
					vHolder.ratingBar.setRating(0);
				}
				vHolder.tv_content.setText(all_list.get(position).getComment_text());
				vHolder.tv_time.setText(all_list.get(position).getCreate_time());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
	}
	/**
	 * Caches the three views of one comment row and is stored as that row's tag.
	 */
	class ViewHolder {
		TextView tv_content, tv_time;
		RatingBar ratingBar;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a 1 s delay the footer spinner is closed, then the page number advances and the
		// next page is fetched and appended.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshView.onFooterRefreshComplete();
				page++;
				nateWork();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				 // Stamps the refresh with the current time, then empties all_list and notifies
				 // the adapter so old rows disappear before page 1 reloads.
				 time = new SimpleDateFormat(DATE_FORMAT_STR,
                Locale.CHINA).format(new Date());
				 pullToRefreshView.onHeaderRefreshComplete(time);
				 all_list.clear();
				 if (adapter != null) adapter.notifyDataSetChanged();
				 page = 1;
				nateWork();
			}
		}, 1000);
	}
	//倒记时类
	class TimeCount extends CountDownTimer {
		/**
		 * Counts down millisInFuture in steps of countDownInterval; onTick is empty, so nothing
		 * changes on screen during the wait.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			rl_do_order.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
}
