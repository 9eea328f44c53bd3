/*
 * Tests the money screens. Each test logs a user in with the base class's loggedIn, adds rows to
 * the backend tables and launches one screen. It then checks list counts, shown texts, toasts and
 * what the tables hold afterwards. User "1" with PHONE is an ordinary user and user "2" with
 * PARTNER, type "6", is the partner who sees the income entry. find reads a table row back, and
 * dialog fills and confirms the latest popup.
 */
package com.dalvilix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvilix.activity.ui.AlipayPayActivity;
import com.dalvilix.activity.ui.ApplyFaPiaoActivity;
import com.dalvilix.activity.ui.MoreActivity;
import com.dalvilix.activity.ui.MyAccountActivity;
import com.dalvilix.activity.ui.MyChongZhiActivity;
import com.dalvilix.activity.ui.MyIncomeActivity;
import com.dalvilix.activity.ui.MyYouHuiActivity;
import com.dalvilix.activity.util.StaticValues;

/** Balance and records, invoice, recharge, coupons and a partner's income. */
public class MoneyTest extends AppTestBase {
	/**
	 * In every loggedIn call here PHONE goes with user "1" and PARTNER with user "2".
	 */
	static final String PHONE = "13800000000", PARTNER = "13900000000";

	static JSONObject find(JSONArray t, String key, String value) {
		// Returns the first row whose key equals the value, or null when none does. value.equals
		// keeps rows lacking the key from matching.
		for (Object o : t) if (value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
		return null;
	}

	/** presses a button of the dialog just opened, after typing into its field */
	static void dialog(int field, String value, int button) {
		// Takes the most recent dialog, so call this straight after the click that opens it.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(field)).setText(value);
		d.findViewById(button).performClick();
	}

	/** picks a spinner item; the two-argument form runs the real spinner, which tells its listener once */
	void pick(Activity a, int spinner, int pos) {
		((Spinner) a.findViewById(spinner)).setSelection(pos, false);
		// The selection callback is posted to the main looper, so idling it runs the listener
		// before the test checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void balanceAndRecordsPageByTen() {
		loggedIn("1", PHONE, "1");
		// Twelve records with realPay 1.0 to 12.0. The first page shows ten, and row 0 holds 1.0,
		// the first one added.
		for (int i = 1; i <= 12; i++)
			backend.table("records").add(new JSONObject().fluentPut("userId", "1").fluentPut("type", "2")
					.fluentPut("realPay", i + ".0").fluentPut("payTime", "2024-02-" + (10 + i) + " 20:00:00"));
		Activity a = launch(MyAccountActivity.class);
		waitFor(() -> count(a, R.id.lv_jilu) == 10);
		assertEquals("￥100.0", text(a, R.id.tv_yu_e));
		assertEquals("1.0", text(row(a, R.id.lv_jilu, 0), R.id.tv_money));
		// A pull-up appends the last two (12 rows), a second pull-up finds nothing and toasts, and
		// a pull-down reloads the first ten.
		pull(a, R.id.main_pull_refresh_view_a, true);
		waitFor(() -> count(a, R.id.lv_jilu) == 12);
		pull(a, R.id.main_pull_refresh_view_a, true);
		waitToast("没有更多记录了！");
		pull(a, R.id.main_pull_refresh_view_a, false);
		waitFor(() -> count(a, R.id.lv_jilu) == 10);

		// The recharge tab replaces the list with user 1's single recharge record of 100.0.
		click(a, R.id.ly_chongzhi_jilu);
		waitFor(() -> count(a, R.id.lv_jilu) == 1);
		assertTrue(shown(a.findViewById(R.id.ly_bt2)));
		assertEquals("100.0", text(row(a, R.id.lv_jilu, 0), R.id.tv_money));

		// 没有记录的用户看到空视图
		loggedIn("2", PARTNER, "6");
		// For the partner with no records, the empty view replaces the pull list and the balance
		// reads ￥0.
		Activity b = launch(MyAccountActivity.class);
		waitFor(() -> shown(b.findViewById(R.id.ly_noing)));
		assertFalse(shown(b.findViewById(R.id.main_pull_refresh_view_a)));
		assertEquals("￥0", text(b, R.id.tv_yu_e));
	}

	@Test
	public void invoiceWithoutMailingIsKept() {
		loggedIn("1", PHONE, "1");
		Activity account = launch(MyAccountActivity.class);
		click(account, R.id.tv_shenqing);
		// The invoice screen is launched with the intent the account screen started, so it gets
		// that intent's extras.
		Activity a = launch(ApplyFaPiaoActivity.class, nextStarted(account));
		click(a, R.id.btn_que);
		waitToast("公司抬头不能为空!");
		type(a, R.id.et_company, "北京某某科技有限公司");
		type(a, R.id.et_content, "代驾服务费");
		// Position 1 of each spinner is expected in storage as "2" for type and Issue_type.
		// Without the mail radio, receive_type is "2".
		pick(a, R.id.spinner, 1);
		pick(a, R.id.spinner1, 1);
		click(a, R.id.btn_que);
		waitToast("发票申请已提交");
		assertTrue(a.isFinishing());
		JSONObject i = backend.table("invoices").getJSONObject(0);
		assertEquals("1", i.getString("user_id"));
		assertEquals("北京某某科技有限公司", i.getString("invoice_title"));
		assertEquals("代驾服务费", i.getString("invoice_content"));
		assertEquals("2", i.getString("type"));
		assertEquals("2", i.getString("Issue_type"));
		assertEquals("2", i.getString("receive_type"));
	}

	@Test
	public void invoiceByMailChecksTheMailingFields() {
		loggedIn("1", PHONE, "1");
		Activity a = launch(ApplyFaPiaoActivity.class);
		assertFalse(shown(a.findViewById(R.id.ly_youjian)));
		// radio1 shows the mail fields and makes receive_type "1", and type stays "1" with the
		// spinner untouched. Checks run in order: recipient, its phone (12345 refused, 13812345678
		// accepted), mail address. No invoice is stored until all pass.
		click(a, R.id.radio1);
		assertTrue(shown(a.findViewById(R.id.ly_youjian)));
		type(a, R.id.et_company, "北京某某科技有限公司");
		click(a, R.id.btn_que);
		waitToast("收件人不能为空!");
		type(a, R.id.et_user, "张三");
		click(a, R.id.btn_que);
		waitToast("收件人电话不能为空!");
		type(a, R.id.et_phone, "12345");
		click(a, R.id.btn_que);
		waitToast("请输入正确的手机号!");
		type(a, R.id.et_phone, "13812345678");
		click(a, R.id.btn_que);
		waitToast("邮件地址不能为空!");
		assertTrue(backend.table("invoices").isEmpty());
		type(a, R.id.et_address, "北京市朝阳区建国路88号");
		click(a, R.id.btn_que);
		waitToast("发票申请已提交");
		JSONObject i = backend.table("invoices").getJSONObject(0);
		assertEquals("1", i.getString("receive_type"));
		assertEquals("1", i.getString("type"));
		assertEquals("张三", i.getString("user_name"));
		assertEquals("13812345678", i.getString("receivePhone"));
		assertEquals("北京市朝阳区建国路88号", i.getString("address"));
	}

	@Test
	public void rechargeOpensAlipayPageThatLeavesBalance() throws Exception {
		loggedIn("1", PHONE, "1");
		Activity a = launch(MyChongZhiActivity.class);
		assertEquals(PHONE, text(a, R.id.tv_user));
		// An empty amount toasts and starts nothing; 12.5 is passed on unchanged as the "money"
		// extra.
		click(a, R.id.ly_queding);
		waitToast("充值金额不能为空！");
		assertNull(shadowOf(a).getNextStartedActivity());
		type(a, R.id.dt_money, "12.5");
		click(a, R.id.ly_queding);
		assertEquals("12.5", nextStarted(a).getStringExtra("money"));

		click(a, R.id.ly_wubai);
		assertEquals("500", text(a, R.id.dt_money));
		click(a, R.id.ly_queding);
		// The pay screen loads the pay action with userId and total_fee in the query. The test
		// fetches the same URL and expects the not-paid page, so the balance stays at 100.0.
		Activity pay = launch(AlipayPayActivity.class, nextStarted(a));
		String url = shadowOf((WebView) pay.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(StaticValues.serverurl + "pay/alipayapi.action?userId=1&total_fee=500", url);
		// 页面即WebView所示：支付未完成
		Scanner page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		assertTrue(page.next().contains("500元未支付"));
		page.close();
		assertEquals("100.0", find(backend.table("users"), "id", "1").getString("useinfo_costs"));
	}

	@Test
	public void couponsListAndBindCode() {
		loggedIn("1", PHONE, "1");
		Activity a = launch(MyYouHuiActivity.class);
		waitFor(() -> count(a, R.id.lv_youhui) == 1);
		assertEquals("DJ1003", text(row(a, R.id.lv_youhui, 0), R.id.tv_quanma));
		click(a, R.id.tv_shenqing);
		// Four codes in turn: a blank code counts as empty, NO0000 is unknown, DJ1003 is already
		// bound to this user, and DJ1001 binds. A fresh launch then lists two coupons.
		dialog(R.id.et_quanma, " ", R.id.btn_yes);
		waitToast("券码不能为空!");
		click(a, R.id.tv_shenqing);
		dialog(R.id.et_quanma, "NO0000", R.id.btn_yes);
		waitToast("券码不存在或已过期");
		click(a, R.id.tv_shenqing);
		dialog(R.id.et_quanma, "DJ1003", R.id.btn_yes);
		waitToast("券码已被绑定");
		click(a, R.id.tv_shenqing);
		dialog(R.id.et_quanma, "DJ1001", R.id.btn_yes);
		waitToast("绑定成功");
		assertEquals("1", find(backend.table("coupons"), "code", "DJ1001").getString("userId"));
		Activity again = launch(MyYouHuiActivity.class);
		waitFor(() -> count(again, R.id.lv_youhui) == 2);
	}

	@Test
	public void partnerIncomeByPeriodAndWithdrawal() {
		loggedIn("1", PHONE, "1");
		// User "1" doesn't see the income entry; user "2", logged in as partner, does.
		assertFalse(shown(launch(MoreActivity.class).findViewById(R.id.ly_incme)));
		loggedIn("2", PARTNER, "6");
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// Ten incomes of 1.0 with ids 10 to 19, stamped with the current time so they fall in the
		// current period.
		for (int i = 10; i < 20; i++)
			backend.table("incomes").add(new JSONObject().fluentPut("id", "" + i).fluentPut("userId", "2")
					.fluentPut("rechargeAmount", "1.0").fluentPut("gonghao", "BJ1001").fluentPut("createTime", now));
		Activity more = launch(MoreActivity.class);
		assertTrue(shown(more.findViewById(R.id.ly_incme)));
		click(more, R.id.ly_incme);
		Activity a = launch(MyIncomeActivity.class, nextStarted(more));
		waitFor(() -> count(a, R.id.listview) == 10);
		assertEquals("50.5", text(a, R.id.tv_all_money));
		assertEquals("22.0", text(a, R.id.tv_current_money));
		assertEquals("50.5", text(a, R.id.tv_ti_money));
		assertEquals("BJ1001", text(row(a, R.id.listview, 0), R.id.tv_driverId));
		// The first pull-up fails with the server toast. The retry asks for the same page and
		// reaches 11 rows: the ten added plus the partner's one existing row, which the withdrawal
		// test counts alone.
		failing(() -> pull(a, R.id.main_pull_refresh_view_i, true), "服务器或网络异常!");
		pull(a, R.id.main_pull_refresh_view_i, true); // the failed page is asked again
		waitFor(() -> count(a, R.id.listview) == 11);
		pick(a, R.id.spinner, 1); // 2个月内
		// After the period change the current amount reads 30.5, and the list is back to its first
		// page of ten.
		waitFor(() -> "30.5".equals(text(a, R.id.tv_current_money)));
		assertEquals(10, count(a, R.id.listview));

		click(a, R.id.tv_shenqing);
		// 30 is below the 50.5 withdrawable, so it is stored as 30.0.
		dialog(R.id.et_money, "30", R.id.btn_tixian);
		waitToast("提现申请已提交");
		assertEquals("30.0", backend.table("withdrawals").getJSONObject(0).getString("applyAmount"));
	}

	@Test
	public void withdrawalRefusesEmptyBadOrTooLargeAmounts() {
		loggedIn("2", PARTNER, "6");
		Activity a = launch(MyIncomeActivity.class);
		waitFor(() -> count(a, R.id.listview) == 1);
		click(a, R.id.tv_shenqing);
		// Blank counts as empty, 12a is not a number, and 100 exceeds what the partner can
		// withdraw with only its own income row. None of the three stores a withdrawal.
		dialog(R.id.et_money, " ", R.id.btn_tixian);
		waitToast("金额不能为空!");
		click(a, R.id.tv_shenqing);
		dialog(R.id.et_money, "12a", R.id.btn_tixian);
		waitToast("请输入有效金额!");
		click(a, R.id.tv_shenqing);
		dialog(R.id.et_money, "100", R.id.btn_tixian);
		waitToast("可提现金额不足");
		assertTrue(backend.table("withdrawals").isEmpty());
	}
}
