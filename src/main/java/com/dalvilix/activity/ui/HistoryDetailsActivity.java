/*
 * Shows one past order fetched from the server, and lets the user delete it, open its map list, or
 * rate the driver when it is not yet rated. onCreate reads the order id, binds the views in init
 * and calls natework, whose response fills the text fields and picks which review panel is shown.
 * Four tag buttons toggle paired code and label fields, and each tap rewrites the feedback box
 * from the labels. On submit, setEdtext joins the codes before nateworkpinglun posts them. Each
 * request first shows the DialogTools dialog, and every success, failure or exception path
 * dismisses it.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.activity.util.URLUtil;

/**
 * 历史订单详情界面
 */
public class HistoryDetailsActivity extends Activity implements View.OnClickListener {
	private LinearLayout ll_back,ly_pinglun_do,ll_pinglun_view;
	private RelativeLayout rl_order_map_list;
	private TextView tv_title, tv_shenqing, tv_order_hao, tv_time, tv_money,
			tv_lc_money, tv_qb_money, tv_dh_money, tv_start_address,
			tv_end_address, tv_driver_user, tv_driver_id, tv_driver_age,
			tv_driver_num, tv_address, tv_isping,tv_gongfu,
			tv_jishu,tv_taidu,tv_shoufei;
	private RatingBar rb_xing, rb_myxing, rb_myxing_do;
	private DialogTools dialogTools;
	private Button btn_submit, btn_del;
	private EditText et_feedback;
	/**
	 * Order id from the launching Intent, used by all three requests and the map screen; content
	 * is the trimmed feedback text checked on submit.
	 */
	private String id, content;
	private Context context;
	/**
	 * Star score sent with a review; the rating bar's float is truncated, so 3.5 stars posts "3".
	 */
	private int num;
	/**
	 * The "orderform" object of the last successful detail response.
	 */
	private JSONObject jsonObject;
	/**
	 * One flag per tag button: true means the tag is not selected, so the next tap selects it.
	 */
	private boolean flag1 = true, flag2 = true, flag3 = true, flag4 = true;
	/**
	 * Codes "1" to "4" for the selected tags, empty when unselected; setEdtext joins them into the
	 * complainType parameter.
	 */
	private String gongfu = "", jishu = "", taidu = "", shoufei = "";
	/**
	 * Display labels for the same four tags; setEdtextStr joins them into the text written to the
	 * feedback box.
	 */
	private String gongfuStr = "", jishuStr = "", taiduStr = "", shoufeiStr = "";
	/**
	 * content_two holds the joined codes that are posted, content_twoStr the joined labels that
	 * are shown.
	 */
	private String content_two ="",content_twoStr ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_history_details);
		// Views must be bound before the title texts are set, or tv_title would still be null.
		init();
		tv_title.setText("历史订单详情");
		tv_shenqing.setText("删除");
		Intent intent = getIntent();
		// The launching Intent must carry extras with a string "id"; getExtras() returns null when
		// there are none, and this line would then throw.
		id = intent.getExtras().getString("id");
		natework();
	}

	/**
	 * Binds every view once and routes all clickable ones to this activity's onClick, which tells
	 * them apart by view id.
	 */
	private void init() {
		dialogTools = new DialogTools();
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		rl_order_map_list = (RelativeLayout) findViewById(R.id.rl_order_map_list);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		tv_order_hao = (TextView) findViewById(R.id.tv_order_hao);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_lc_money = (TextView) findViewById(R.id.tv_lc_money);
		tv_qb_money = (TextView) findViewById(R.id.tv_qb_money);
		tv_dh_money = (TextView) findViewById(R.id.tv_dh_money);
		tv_start_address = (TextView) findViewById(R.id.tv_start_address);
		tv_end_address = (TextView) findViewById(R.id.tv_end_address);
		tv_driver_user = (TextView) findViewById(R.id.tv_driver_user);
		tv_driver_id = (TextView) findViewById(R.id.tv_driver_id);
		rb_xing = (RatingBar) findViewById(R.id.rb_xing);
		rb_myxing = (RatingBar) findViewById(R.id.rb_myxing);
		tv_driver_age = (TextView) findViewById(R.id.tv_driver_age);
		tv_driver_num = (TextView) findViewById(R.id.tv_driver_num);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_isping = (TextView) findViewById(R.id.tv_isping);
		ll_pinglun_view = (LinearLayout) findViewById(R.id.ll_pinglun_view);
		ly_pinglun_do = (LinearLayout) findViewById(R.id.ly_pinglun_do);
		rb_myxing_do = (RatingBar) findViewById(R.id.rb_myxing_do);
		tv_gongfu = (TextView) findViewById(R.id.tv_gongfu);
		tv_jishu = (TextView) findViewById(R.id.tv_jishu);
		tv_taidu = (TextView) findViewById(R.id.tv_taidu);
		tv_shoufei = (TextView) findViewById(R.id.tv_shoufei);
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_del = (Button) findViewById(R.id.btn_del);
		ll_back.setOnClickListener(this);
		tv_shenqing.setOnClickListener(this);
		rl_order_map_list.setOnClickListener(this);
		ll_pinglun_view.setOnClickListener(this);
		tv_gongfu.setOnClickListener(this);
		tv_jishu.setOnClickListener(this);
		tv_taidu.setOnClickListener(this);
		tv_shoufei.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_del.setOnClickListener(this);
	}
	/**
	 * Posts the review: the order id, the feedback text, the joined tag codes and the star score.
	 * The submit branch of onClick sets content, content_two and num just before this call, so
	 * calling it from anywhere else would send stale or empty values. When "success" is true the
	 * server's msg is shown and the screen closes; otherwise only the msg is shown, so the user
	 * can try again.
	 */
	private void nateworkpinglun() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("commentText", content);
		params.put("complainType", content_two);
		params.put("score", String.valueOf(num));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getPing(), params, new AsyncHttpResponseHandler() {
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				try {
					if (JSONObject.parseObject(arg0).getBoolean("success")) {
						Toast.makeText(HistoryDetailsActivity.this,
								JSONObject.parseObject(arg0).getString("msg"),
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
						finish();
					} else {
						Toast.makeText(HistoryDetailsActivity.this,
								JSONObject.parseObject(arg0).getString("msg"),
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(HistoryDetailsActivity.this, "未知异常!",
							Toast.LENGTH_SHORT).show();
					dialogTools.dismissDialog();
				}
			}

			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(HistoryDetailsActivity.this, "服务器或网络异常!",
						Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}
		});
	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// This button only closes the screen; deleting the order goes through tv_shenqing.
		case R.id.btn_del:
			finish();
			break;
		case R.id.btn_submit:
			// Submit reads the text and the stars, builds content_two, then posts only if the
			// trimmed text has 1 to 50 characters. Tag taps write their labels into the box, so
			// selecting tags alone already gives non-empty text.
			content = et_feedback.getText().toString().trim();
			num = (int) rb_myxing_do.getRating();
			// Must run before nateworkpinglun, which sends the content_two set here; the return
			// value is not needed.
			setEdtext();
			if (!content.equals("")) {
				if (content.length() > 50) {
					Toast.makeText(HistoryDetailsActivity.this, "评论内容大于50字!",
							Toast.LENGTH_SHORT).show();
				} else {
					nateworkpinglun();
				}
			} else {
				Toast.makeText(HistoryDetailsActivity.this, "评论内容不能为空!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_order_map_list:
			Intent intent2 = new Intent(context, OrderMapListActivity.class);
			intent2.putExtra("orderId", id);
			startActivity(intent2);
			break;
		// Each tag tap toggles its flag, its colours and its code and label pair, then replaces
		// the whole feedback box with the joined labels, so any typed text is overwritten.
		case R.id.tv_gongfu:
				if(flag1){
					tv_gongfu.setBackgroundResource(R.drawable.ping);
					gongfu = "1";
					gongfuStr = "服务态度好";
					tv_gongfu.setTextColor(getResources().getColor(R.color.whit));
					flag1 = false;
				}else{
					tv_gongfu.setBackgroundResource(R.drawable.ping_p);
					tv_gongfu.setTextColor(getResources().getColor(R.color.gey_ziti));
					gongfu = "";
					gongfuStr = "";
					flag1 = true;
				}
				et_feedback.setText(setEdtextStr());
			break;
		// Same toggle as above, with code "2".
		case R.id.tv_jishu:
			if(flag2){
				tv_jishu.setBackgroundResource(R.drawable.ping);
				tv_jishu.setTextColor(getResources().getColor(R.color.whit));
				jishu = "2";
				jishuStr = "到达速度快";
				flag2 = false;
			}else{
				tv_jishu.setBackgroundResource(R.drawable.ping_p);
				tv_jishu.setTextColor(getResources().getColor(R.color.gey_ziti));
				jishu = "";
				jishuStr = "";
				flag2 = true;
			}
			et_feedback.setText(setEdtextStr());
			break;
		// Same toggle, with code "3".
		case R.id.tv_taidu:
			if(flag3){
				tv_taidu.setBackgroundResource(R.drawable.ping);
				tv_taidu.setTextColor(getResources().getColor(R.color.whit));
				taidu = "3";
				taiduStr = "驾驶技术好";
				flag3 = false;
			}else{
				tv_taidu.setBackgroundResource(R.drawable.ping_p);
				tv_taidu.setTextColor(getResources().getColor(R.color.gey_ziti));
				taidu = "";
				taiduStr = "";
				flag3 = true;
			}
			et_feedback.setText(setEdtextStr());
			break;
		// Same toggle, with code "4".
		case R.id.tv_shoufei:
			if(flag4){
				tv_shoufei.setBackgroundResource(R.drawable.ping);
				tv_shoufei.setTextColor(getResources().getColor(R.color.whit));
				shoufei = "4";
				shoufeiStr = "收费合理";
				flag4 = false;
			}else{
				tv_shoufei.setBackgroundResource(R.drawable.ping_p);
				tv_shoufei.setTextColor(getResources().getColor(R.color.gey_ziti));
				shoufei = "";
				shoufeiStr = "";
				flag4 = true;
			}
			et_feedback.setText(setEdtextStr());
			break;
		case R.id.ll_back:
			finish();
			break;
		// Deletion needs confirmation. The dialog cannot be cancelled, so one of its two buttons
		// must be chosen: "是" (the negative button) starts delNatework, and "否" only closes the
		// dialog.
		case R.id.tv_shenqing:
			TextView tv = new TextView(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("是否确认删除此订单？")
					.setCancelable(false)
					.setNegativeButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							delNatework(id);
							dialog.dismiss();
						}
					});
			builder.setNeutralButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Joins the non-empty tag codes with commas in the fixed order gongfu, jishu, taidu, shoufei,
	 * whatever order they were tapped in. The first non-empty code is added without a comma and
	 * each later one with a leading comma. Example: with jishu "2" and shoufei "4" selected the
	 * result is "2,4"; with none selected it is "".
	 */
	private String setEdtext(){
		content_two = "";
		if(!gongfu.equals("")){
			content_two = gongfu;
		}
		if(!jishu.equals("")){
			if(content_two.equals("")){
				content_two +=jishu;
			}else{
				content_two = content_two +","+jishu;
			}
		}
		if(!taidu.equals("")){
			if(content_two.equals("")){
				content_two +=taidu;
			}else{
				content_two = content_two +","+taidu;
			}
		}
		if(!shoufei.equals("")){
			if(content_two.equals("")){
				content_two +=shoufei;
			}else{
				content_two = content_two +","+shoufei;
			}
		}
		return content_two;
	}
	
	/**
	 * Same join as setEdtext, over the labels: with gongfu and taidu selected it gives
	 * "服务态度好,驾驶技术好", which onClick writes into the feedback box.
	 */
	private String setEdtextStr(){
		content_twoStr = "";
		if(!gongfuStr.equals("")){
			content_twoStr = gongfuStr;
		}
		if(!jishuStr.equals("")){
			if(content_twoStr.equals("")){
				content_twoStr +=jishuStr;
			}else{
				content_twoStr = content_twoStr +","+jishuStr;
			}
		}
		if(!taiduStr.equals("")){
			if(content_twoStr.equals("")){
				content_twoStr +=taiduStr;
			}else{
				content_twoStr = content_twoStr +","+taiduStr;
			}
		}
		if(!shoufeiStr.equals("")){
			if(content_twoStr.equals("")){
				content_twoStr +=shoufeiStr;
			}else{
				content_twoStr = content_twoStr +","+shoufeiStr;
			}
		}
		return content_twoStr;
	}
	/**
	 * Fetches the order details by id and fills the screen from the "orderform" object. The
	 * isEvaluate field chooses the review area: "2" shows the read-only panel with the earlier
	 * score, and any other value shows the input form.
	 */
	private void natework() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("username", "");
		params.put("password", "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getOrderDetails(), params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							if (JSONObject.parseObject(arg0).getBoolean(
									"success")) {
								jsonObject = JSONObject
										.parseObject(arg0)
										.getJSONObject("orderform");
								tv_order_hao.setText(id);
								tv_time.setText(jsonObject
										.getString("createTime"));
								tv_money.setText("￥"
										+ jsonObject.getString("price") + "元");
								tv_lc_money.setText(jsonObject
										.getString("tprice") + "元");
								tv_qb_money.setText(jsonObject
										.getString("sprice") + "元");
								tv_dh_money.setText(jsonObject
										.getString("waitingCosts") + "元");
								tv_start_address.setText(jsonObject
										.getString("startAddress"));
								tv_end_address.setText(jsonObject
										.getString("endAddress"));
								tv_driver_user.setText(jsonObject
										.getString("personName"));
								tv_driver_id.setText(jsonObject
										.getString("gonghao"));
								// Driver level is capped at 5 stars, so "7" shows 5 and "3.5"
								// shows 3.5. A missing or non-numeric value throws here and lands
								// in the catch below.
								if (Float.parseFloat(jsonObject
										.getString("personClass")) > 5) {
									rb_xing.setRating(5);
								} else {
									rb_xing.setRating(Float
											.parseFloat(jsonObject
													.getString("personClass")));
								}
								tv_driver_age.setText(jsonObject
										.getString("jzAge") + "年");
								tv_driver_num.setText(jsonObject
										.getString("djnum") + "次");
								tv_address.setText(jsonObject
										.getString("hometown"));
								// The user's earlier score uses the same cap of 5.
								if (Float.parseFloat(jsonObject
										.getString("scoreNum")) > 5) {
									rb_myxing.setRating(5);
								} else {
									rb_myxing.setRating(Float
											.parseFloat(jsonObject
													.getString("scoreNum")));
								}
								if (jsonObject.getString("isEvaluate").equals(
										"2")) {
									tv_isping.setText("已评价");
									ly_pinglun_do.setVisibility(View.GONE);
									ll_pinglun_view.setVisibility(View.VISIBLE);
								} else {
									tv_isping.setText("未评价");
									ll_pinglun_view.setVisibility(View.GONE);
									ly_pinglun_do.setVisibility(View.VISIBLE);
								}

							} else {
								Toast.makeText(HistoryDetailsActivity.this,
										JSONObject.parseObject(arg0).getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
							// Reached by both success branches; the catch block and onFailure
							// dismiss on their own paths.
							dialogTools.dismissDialog();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(HistoryDetailsActivity.this, "未知异常!",
									Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}

					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(HistoryDetailsActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});
	}

	/**
	 * Deletes by posting the order id, with istatus set to StaticValues.DEL_STUTAS_TWO, to the
	 * order update URL.
	 */
	private void delNatework(String orid) {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("id", orid);
		params.put("istatus", StaticValues.DEL_STUTAS_TWO);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getUpdataOrder(), params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							if (JSONObject.parseObject(arg0).getBoolean(
									"success")) {
								Toast.makeText(HistoryDetailsActivity.this,
										"删除成功！", Toast.LENGTH_SHORT).show();
								// finish() does not return early, so the dismissDialog below still
								// runs.
								finish();
							} else {
								Toast.makeText(HistoryDetailsActivity.this,
										JSONObject.parseObject(arg0).getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
							dialogTools.dismissDialog();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(HistoryDetailsActivity.this, "未知异常!",
									Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}

					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(HistoryDetailsActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});
	}
}
