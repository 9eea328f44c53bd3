/*
 * Shows an order's amounts and sends a payment for it. onCreate reads a flag from the launching
 * intent. With "0", the total and balance come from intent extras; with "1", dingdanwork fetches
 * them from the server by order id. Choosing a coupon returns through onActivityResult into
 * setprice, which lowers the amount due held in yingfuCost. Both pay buttons set pay_type and call
 * natework, which posts yingfuCost with the coupon fields and, on success, opens
 * OrderPayDetailsActivity and closes this screen.
 */
package com.dalvilix.activity.ui;

import java.math.BigDecimal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.URLUtil;

/**
 * 选择支付方式
 * 
 */
public class PayMoneyActivity extends Activity implements View.OnClickListener {
	private TextView tv_details, tv_ying_money, tv_zong_money, tv_you_money,
			tv_yu_money;
	private Button btn_xianjin, btn_choice, btn_yu_e_zhifu, btn_chongzhi;
	private Context context;
	private Intent intent;
	private DialogTools dialogTools;
	/**
	 * totalCosts is filled either from the intent or from the server response, and it is the base
	 * that setprice subtracts from; pay_type is set by onClick just before natework reads it.
	 */
	private String yu_e, totalCosts, pay_type, flag, id;
	private JSONObject jsonObject;
	// 应付金额
	private Double yingfuCost;
	/**
	 * codeCosts and codeId start empty and code starts null until a coupon result arrives;
	 * natework sends them as they are, so a payment made without choosing a coupon carries these
	 * defaults.
	 */
	private String codeCosts = "", codeId = "", code;;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the coupon picker started from btn_choice; resultCode is not
		// checked, so any returned intent is applied.
		if (requestCode == 0 && data != null) {
			codeCosts = data.getExtras().getString("codeCosts");
			codeId = data.getExtras().getString("codeId");
			code = data.getExtras().getString("code");		
			// Recomputes the amount due from the current totalCosts, so the result depends on
			// whether the flag "1" request has already filled it in.
			setprice();
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_money);
		// init must run before switchMoney, because the flag "0" branch writes straight into the
		// text views it looks up.
		init();
		intent = getIntent();
		// The launching intent must carry extras, since getExtras is dereferenced; flag picks the
		// branch in switchMoney and id is the order that dingdanwork loads and natework pays.
		flag = intent.getExtras().getString("flag");
		id = intent.getExtras().getString("id");

		Log.i("PayMoneyActivity", "-------------------------flag" + flag);
		switchMoney();
	}

	/**
	 * 判断钱数
	 */
	public void switchMoney() {
		// Any flag other than "0" or "1" leaves the amounts unset, so yingfuCost stays null.
		if ("0".equals(flag)) {
			yu_e = intent.getExtras().getString("yu_e");
			totalCosts = intent.getExtras().getString("totalCosts");
			tv_zong_money.setText(totalCosts + "元");
			tv_ying_money.setText(totalCosts + "元");
			tv_you_money.setText("0元");
			tv_yu_money.setText(yu_e + "元");
			// Example: totalCosts "88.5" gives yingfuCost 88.5, and the coupon line starts at 0元
			// because no coupon has been applied yet.
			yingfuCost = Double.parseDouble(totalCosts);
		} else if ("1".equals(flag)) {
			dingdanwork();
		}
	}

	/**
	 * 订单总额和余额
	 */
	private void dingdanwork() {
		// The progress dialog is dismissed on every path of the handler below, including a parse
		// error and a network failure.
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("username", "");
		params.put("password", "");
		AsyncHttpClient httpclient = new AsyncHttpClient();
		httpclient.post(URLUtil.getOrderDetails(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						try {
							if (com.alibaba.fastjson.JSONObject
									.parseObject(data).getBoolean("success")) {
								jsonObject = com.alibaba.fastjson.JSONObject
										.parseObject(data).getJSONObject(
												"orderform");
								// The server order supplies its own coupon amount for display, but
								// the codeCosts field is left unchanged, so setprice and natework
								// still use the locally chosen coupon.
								tv_ying_money.setText(jsonObject.getString("totalCosts") + "元");
								tv_zong_money.setText(jsonObject.getString("totalCosts") + "元");
								tv_you_money.setText(jsonObject.getString("codeCosts") + "元");
								tv_yu_money.setText(jsonObject.getString("accountLeft") + "元");
								// Storing totalCosts here is what lets a later coupon choice
								// subtract from the server total; yingfuCost is reset to the full
								// total, discarding any earlier deduction.
								totalCosts = jsonObject.getString("totalCosts");
								yingfuCost = Double.parseDouble(totalCosts);

								Log.i("PayMoneyActivity",
										"总金额"
												+ com.alibaba.fastjson.JSONObject
														.parseObject(data)
														.getJSONObject(
																"orderform")
														.getString("totalCosts")
														.toString()
												+ "元"
												+ "余额"
												+ com.alibaba.fastjson.JSONObject
														.parseObject(data)
														.getJSONObject(
																"orderform")
														.getString(
																"accountLeft")
														+ "元");
								
								dialogTools.dismissDialog();
							} else {
								Toast.makeText(
										PayMoneyActivity.this,
										com.alibaba.fastjson.JSONObject
												.parseObject(data).getString(
														"msg"),
										Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(PayMoneyActivity.this, "未知异常!",
									Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(PayMoneyActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});
	}

	private void init() {
		context = this;
		dialogTools = new DialogTools();
		tv_details = (TextView) findViewById(R.id.tv_details);
		tv_ying_money = (TextView) findViewById(R.id.tv_ying_money);
		tv_zong_money = (TextView) findViewById(R.id.tv_zong_money);
		tv_you_money = (TextView) findViewById(R.id.tv_you_money);
		tv_yu_money = (TextView) findViewById(R.id.tv_yu_money);

		btn_xianjin = (Button) findViewById(R.id.btn_xianjin);
		btn_choice = (Button) findViewById(R.id.btn_choice);
		btn_yu_e_zhifu = (Button) findViewById(R.id.btn_yu_e_zhifu);
		btn_chongzhi = (Button) findViewById(R.id.btn_chongzhi);

		tv_details.setOnClickListener(this);
		btn_xianjin.setOnClickListener(this);
		btn_choice.setOnClickListener(this);
		btn_yu_e_zhifu.setOnClickListener(this);
		btn_chongzhi.setOnClickListener(this);

	}

	/**
	 * 算出应付的价格
	 */
	private void setprice() {
		// A coupon result without these extras arrives as null, so both strings fall back to "0.0"
		// before BigDecimal parses them.
		if(codeCosts ==null){
			codeCosts = "0.0";
		}
		if(totalCosts ==null){
			totalCosts = "0.0";
		}
		// Worked out in decimal, so money keeps its cents exactly.
		yingfuCost = new BigDecimal(totalCosts).subtract(new BigDecimal(codeCosts)).doubleValue();
			
		// Example: 100.00 minus 30.50 gives 69.5 and shows "69.5元"; 20 minus 35 gives -15, which
		// is clamped here.
		if (yingfuCost <= 0) {
			// A coupon worth more than the order leaves nothing to pay.
			yingfuCost = 0.0;
			tv_ying_money.setText("0.0" + "元");
		} else {
			tv_ying_money.setText(yingfuCost + "元");
		}
		// The coupon line always shows the raw codeCosts string, even when it exceeded the total.
		tv_you_money.setText(codeCosts + "元");
	}

	/**
	 * 数据请求
	 */
	private void natework() {
		dialogTools.showDialog(context);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// userId is the "Id" value that PuTongLoginActivity stores after a successful login.
		params.put("userId", SPUtil.get(context, "Id"));
		params.put("accountId", "");
		params.put("username", "");
		params.put("notes", "");
		// The amount is sent as Double text, so 69.5 becomes "69.5"; if yingfuCost was never set,
		// the concatenation sends "null".
		params.put("pay", yingfuCost + "");
		params.put("itype", "3");
		// opttype is whatever onClick assigned just before this call: "3" from btn_xianjin or "2"
		// from btn_yu_e_zhifu.
		params.put("opttype", pay_type);
		params.put("orderId", id);
		params.put("passwordId", codeId);
		params.put("passwordCodePay", codeCosts);
		params.put("passwordCode", code);
		
		httpClient.post(URLUtil.getPay(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						try {
							if (com.alibaba.fastjson.JSONObject
									.parseObject(data).getBoolean("success")) {
								Toast.makeText(PayMoneyActivity.this,
										com.alibaba.fastjson.JSONObject
												.parseObject(data).getString(
														"msg"),
										Toast.LENGTH_SHORT).show();
								// This local intent shadows the field and passes only the order id
								// to the details screen before this activity finishes.
								Intent intent = new Intent(
										PayMoneyActivity.this,
										OrderPayDetailsActivity.class);
								intent.putExtra("id", id);
								startActivity(intent);
								dialogTools.dismissDialog();
								finish();
							} else {
								Toast.makeText(
										PayMoneyActivity.this,
										com.alibaba.fastjson.JSONObject
												.parseObject(data).getString(
														"msg"),
										Toast.LENGTH_SHORT).show();
								dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(PayMoneyActivity.this, "未知异常!",
									Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(PayMoneyActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}
				});
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.tv_details:
			finish();
			break;
		case R.id.btn_xianjin:
			pay_type = "3";
			natework();
			break;
		case R.id.btn_choice:
			intent = new Intent(this, ChoiceCouponActivity.class);
			// Request code 0 is the value onActivityResult checks for.
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_yu_e_zhifu:
			pay_type = "2";
			natework();
			break;
		case R.id.btn_chongzhi:
			// MyChongZhiActivity is started without a result, so returning from it does not
			// refresh the amounts shown here.
			intent = new Intent(this, MyChongZhiActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}
}
