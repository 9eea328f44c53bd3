/*
 * Lets the user pick a recharge amount from four preset tiles or type one in, then passes that
 * amount to AlipayPayActivity as the "money" extra. onCreate inflates the layout and calls init,
 * which binds the views and registers this activity as their single click listener. onClick then
 * either restyles the tiles and fills in the amount field, or checks the field and starts the
 * payment screen. A Handler turns result strings carried in messages into toasts, and helper
 * methods build a quoted key="value" order string from the out_trade_no, payOrderName and money
 * fields.
 */
package com.dalvilix.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvilix.activity.R;
import com.dalvilix.activity.alipay.Result;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.StaticValues;

import java.net.URLEncoder;

public class MyChongZhiActivity extends Activity implements View.OnClickListener {


	private Context context;
	private LinearLayout ll_back;
	private TextView tv_title;
	private TextView tv_shenqing;
	private TextView tv_user;
	private LinearLayout ly_yibai;
	private LinearLayout ly_erbai;
	private LinearLayout ly_wubai;
	private LinearLayout ly_yiqian;
	private LinearLayout ly_queding;
	private TextView tv_yibai;
	private TextView tv_erbai;
	private TextView tv_wubai;
	private TextView tv_yiqian;
	private EditText dt_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because Android throws if it is
		// called after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_chong_zhi);
		init();
		// init must run first, since it assigns context and tv_user, which are null until then;
		// this shows the stored "phone" value as the account.
		tv_user.setText(SPUtil.get(context, "phone"));
		tv_title.setText("充值");
		// Hides the title bar's extra action view on this screen.
		tv_shenqing.setVisibility(View.GONE);
	}

	/**
	 * These codes are matched against msg.what in mHandler.
	 */
	private static final int RQF_PAY = 1;

	private static final int RQF_LOGIN = 2;

	public static final String TAG = "alipay-sdk";

	private String orderInfo;
	/**
	 * Holds the trimmed amount text from the last confirm click; getNewOrderInfo reads it as
	 * total_fee.
	 */
	private String money;
	private String out_trade_no = "2334";
	private String payOrderName = "测试"; // 支付订单名称

	/**
	 * Binds every view and wires the six clickable ones (back, four tiles, confirm) to onClick, so
	 * each of their ids needs a case there.
	 */
	private void init() {
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		tv_user = (TextView) findViewById(R.id.tv_user);
		ly_yibai = (LinearLayout) findViewById(R.id.ly_yibai);
		ly_erbai = (LinearLayout) findViewById(R.id.ly_erbai);
		ly_wubai = (LinearLayout) findViewById(R.id.ly_wubai);
		ly_yiqian = (LinearLayout) findViewById(R.id.ly_yiqian);
		tv_yibai = (TextView) findViewById(R.id.tv_yibai);
		tv_erbai = (TextView) findViewById(R.id.tv_erbai);
		tv_wubai = (TextView) findViewById(R.id.tv_wubai);
		tv_yiqian = (TextView) findViewById(R.id.tv_yiqian);
		ly_queding = (LinearLayout) findViewById(R.id.ly_queding);
		dt_money = (EditText) findViewById(R.id.dt_money);

		ll_back.setOnClickListener(this);
		ly_yibai.setOnClickListener(this);
		ly_erbai.setOnClickListener(this);
		ly_wubai.setOnClickListener(this);
		ly_yiqian.setOnClickListener(this);
		ly_queding.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Each tile case gives its own tile the selected background and white text and resets the
		// other three, so only the last tapped tile looks selected.
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ly_yibai:
			ly_yibai.setBackgroundResource(R.drawable.jiaqian);
			tv_yibai.setTextColor(getResources().getColor(R.color.whit));
			ly_erbai.setBackgroundResource(R.drawable.jianqian_p);
			tv_erbai.setTextColor(getResources().getColor(R.color.gey_ziti));
			ly_wubai.setBackgroundResource(R.drawable.jianqian_p);
			tv_wubai.setTextColor(getResources().getColor(R.color.gey_ziti));
			ly_yiqian.setBackgroundResource(R.drawable.jianqian_p);
			tv_yiqian.setTextColor(getResources().getColor(R.color.gey_ziti));
			// Fills the field with the preset value, which the user can still edit before
			// confirming.
			dt_money.setText(StaticValues.MONEY_YIBAI);
			break;
		case R.id.ly_erbai:
			ly_yibai.setBackgroundResource(R.drawable.jianqian_p);
			tv_yibai.setTextColor(getResources().getColor(R.color.gey_ziti));
			ly_erbai.setBackgroundResource(R.drawable.jiaqian);
			tv_erbai.setTextColor(getResources().getColor(R.color.whit));
			ly_wubai.setBackgroundResource(R.drawable.jianqian_p);
			tv_wubai.setTextColor(getResources().getColor(R.color.gey_ziti));
			ly_yiqian.setBackgroundResource(R.drawable.jianqian_p);
			tv_yiqian.setTextColor(getResources().getColor(R.color.gey_ziti));
			dt_money.setText(StaticValues.MONEY_ERBAI);
			break;
		case R.id.ly_wubai:
			ly_yibai.setBackgroundResource(R.drawable.jianqian_p);
			tv_yibai.setTextColor(getResources().getColor(R.color.gey_ziti));
			ly_erbai.setBackgroundResource(R.drawable.jianqian_p);
			tv_erbai.setTextColor(getResources().getColor(R.color.gey_ziti));
			ly_wubai.setBackgroundResource(R.drawable.jiaqian);
			tv_wubai.setTextColor(getResources().getColor(R.color.whit));
			ly_yiqian.setBackgroundResource(R.drawable.jianqian_p);
			tv_yiqian.setTextColor(getResources().getColor(R.color.gey_ziti));
			dt_money.setText(StaticValues.MONEY_WUBAI);
			break;
		case R.id.ly_yiqian:
			ly_yibai.setBackgroundResource(R.drawable.jianqian_p);
			tv_yibai.setTextColor(getResources().getColor(R.color.gey_ziti));
			ly_erbai.setBackgroundResource(R.drawable.jianqian_p);
			tv_erbai.setTextColor(getResources().getColor(R.color.gey_ziti));
			ly_wubai.setBackgroundResource(R.drawable.jianqian_p);
			tv_wubai.setTextColor(getResources().getColor(R.color.gey_ziti));
			ly_yiqian.setBackgroundResource(R.drawable.jiaqian);
			tv_yiqian.setTextColor(getResources().getColor(R.color.whit));
			dt_money.setText(StaticValues.MONEY_YIQIAN);
			break;
		case R.id.ly_queding:
			// Trimming means input of only spaces, such as "  ", becomes "" and is rejected below;
			// no numeric check is done, so text like "abc" is passed on as is.
			money = dt_money.getText().toString().trim();
			if (money.isEmpty()) {
				Toast.makeText(this, "充值金额不能为空！", Toast.LENGTH_SHORT).show();
				// Uses return rather than break, so no activity starts on empty input.
				return;
			}
			Intent intent = new Intent(context, AlipayPayActivity.class);
			// The amount travels as a String under the key "money".
			intent.putExtra("money", money);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * Built on the main thread, so handleMessage runs there and can show toasts; msg.obj must be a
	 * String or the cast throws ClassCastException.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);

			// Both known codes show the same toast, and any other what value is ignored after the
			// Result has been built.
			switch (msg.what) {
			case RQF_PAY:
				Toast.makeText(MyChongZhiActivity.this, result.getResult(),
						Toast.LENGTH_SHORT).show();
				break;
			case RQF_LOGIN:
				Toast.makeText(MyChongZhiActivity.this, result.getResult(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getNewOrderInfo() {
		// Joins pairs with & and wraps each value in double quotes, so money "100" yields
		// total_fee="100"; if no confirm click has happened yet, money is null and appends as
		// "null".
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append("YOUR_PARTNER_ID");
		sb.append("\"&out_trade_no=\"");
		sb.append(out_trade_no);
		sb.append("\"&subject=\"");
		sb.append(payOrderName);
		sb.append("\"&body=\"");
		sb.append(payOrderName);
		sb.append("\"&total_fee=\"");
		sb.append(this.money);
		sb.append("\"&notify_url=\"");

		// 网址需要做URL编码
		sb.append(URLEncoder
				.encode("http://203.0.113.10:8080/payCenter/users/chargenotify-url.action"));
		// Each append closes the previous value's quote before starting the next key, and the
		// final append closes the last value.
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder
				.encode("http://203.0.113.10:8080/payCenter/users/chargereturn-url.action"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append("seller@merchant.example");
		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");

		return new String(sb);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		// Returns the signature type pair in the same quoted form as the order string.
		return "sign_type=\"RSA\"";
	}
}
