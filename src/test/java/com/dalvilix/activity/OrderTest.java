/*
 * Exercises the order lifecycle screens against the test backend. It covers the order list with
 * paging and month filters, a waiting order that can be accepted, called or cancelled, an order
 * under way with its fare and route, and paying by balance, coupon or cash. Orders are created by
 * posting the app's own order form over HTTP; the returned backend row is then edited directly to
 * put the order in the wanted status. Because the helpers return the live rows, assertions read
 * status, balance and coupon fields straight from the backend after each screen acts.
 * OrderHistoryTest reuses the static helpers, and @Before fixes the user and the device position
 * that order() posts.
 */
package com.dalvilix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.dalvilix.activity.ui.ChoiceCouponActivity;
import com.dalvilix.activity.ui.CurrentDetailsActivity;
import com.dalvilix.activity.ui.CurrentDetailsTwoActivity;
import com.dalvilix.activity.ui.HistoryDetailsActivity;
import com.dalvilix.activity.ui.MyOrderActivity;
import com.dalvilix.activity.ui.OrderPayDetailsActivity;
import com.dalvilix.activity.ui.PayMoneyActivity;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.stub.Backend;

/** My orders, a waiting order, an order under way, paying with a coupon. */
public class OrderTest extends AppTestBase {
	/**
	 * Positions in the form pos() prints them. DRIVER is where the driver marker is drawn; ME is
	 * the device location set before each test and the pickup point of every order.
	 */
	static final String DRIVER = "39.915,116.404", ME = "39.908,116.397";

	@Before
	public void user() {
		loggedIn("1", "13800000000", "1");
		// StaticValues fields are static, so the device position is set again before each test
		// instead of carrying over from another.
		StaticValues.MyLatitude = 39.908;
		StaticValues.MyLongitude = 116.397;
	}

	/** an order of user 1 made through the app's order endpoint (driver 王师傅 is nearest), then set to istatus */
	static JSONObject order(Backend backend, String istatus) throws IOException {
		// Only the reply's id is used. The row is then looked up, so edits to it, such as istatus,
		// change the backend's own data; a missing row makes find return null and put throw.
		String id = post("orderform/app-order.action", "userId=1&orderType=1&isOrder=1&oplatitude=39.908&oplongitude=116.397&cityName=" + URLEncoder.encode("北京", "UTF-8")
				+ "&startAddress=" + URLEncoder.encode("东长安街1号", "UTF-8") + "&endAddress=" + URLEncoder.encode("建国路88号", "UTF-8")).getString("id");
		JSONObject o = find(backend, "orders", "id", id);
		// Sets the status directly, skipping the app's own flow. The tests' transitions show "4"
		// as waiting, "12" under way, "5" paid, "2" cancelled and "15" deleted.
		o.put("istatus", istatus);
		return o;
	}

	/** a form posted to the backend as the app posts it */
	static JSONObject post(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(StaticValues.serverurl + path).openConnection();
		// setDoOutput(true) makes HttpURLConnection send a POST, with the UTF-8 form as its body.
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// The \A delimiter makes Scanner return the whole response as one token, which is parsed
		// as one JSON object. An empty body makes next() throw.
		return JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** the pickup (ME), then two legs of 5.56 km north: 11.12 km, past the 10 km in 北京's starting price, so one step of 20 */
	static void drive(Backend backend, String id) {
		// Points are appended in order, so the track starts at the pickup. Callers expect a
		// distance of "11.12km" and a fare of sprice plus 20.
		backend.addTrack(id, 39.908, 116.397);
		backend.addTrack(id, 39.958, 116.397);
		backend.addTrack(id, 40.008, 116.397);
	}

	static JSONObject find(Backend backend, String table, String key, String value) {
		// Linear scan that returns the first row whose key matches, or null. Rows without the key
		// are skipped, because getString gives null and value.equals(null) is false.
		for (Object o : backend.table(table))
			if (value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
		return null;
	}

	static List<Overlay> overlays(Activity a) {
		// Tests index into this list, so they depend on the order in which the screen adds its
		// markers and lines.
		return ((MapView) a.findViewById(R.id.bmapView)).getMap().getOverlays();
	}

	static String pos(LatLng p) {
		// Double concatenation drops trailing zeros: 116.400 prints as "116.4", while 39.908 stays
		// "39.908".
		return p.latitude + "," + p.longitude;
	}

	static Intent withId(String key, String id) {
		// Carries only one string extra and no target component.
		return new Intent().putExtra(key, id);
	}

	/**
	 * Clicks a row with no view, passing the position as the row id too, so the screen's click
	 * handling must work from the position alone.
	 */
	private void tapRow(Activity a, int id, int position) {
		((ListView) a.findViewById(id)).performItemClick(null, position, position);
	}

	private String ago(int days) {
		// The long literal keeps days * 86400000 in long arithmetic: 80 days is 6,912,000,000 ms,
		// beyond int's 2,147,483,647. The time is formatted in the default time zone.
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - days * 86400000L));
	}

	@Test
	public void myOrdersPageFilterAndOpen() throws Exception {
		MyOrderActivity a = launch(MyOrderActivity.class);
		// With no orders yet, the empty view is shown and the pull-to-refresh list is hidden.
		waitFor(() -> shown(a.findViewById(R.id.ly_noing)));
		assertFalse(shown(a.findViewById(R.id.main_pull_refresh_view)));

		// Eleven waiting orders plus one under way make 12 current orders, more than one page of
		// 10. The paid orders dated 40 and 80 days back and the deleted one ("15") exercise the
		// history filters.
		for (int i = 0; i < 11; i++) order(backend, "4");
		String going = order(backend, "12").getString("id");
		String thisMonth = order(backend, "5").getString("id");
		order(backend, "5").put("createTime", ago(40));
		order(backend, "5").put("createTime", ago(80));
		order(backend, "15");

		click(a, R.id.ly_current_order);
		// The first page holds 10 rows; row 0 is the order under way, as the later tap shows.
		waitFor(() -> count(a, R.id.lv_dingdan) == 10);
		assertEquals("旧代", text(row(a, R.id.lv_dingdan, 0), R.id.tv_type));
		assertEquals("东长安街1号", text(row(a, R.id.lv_dingdan, 0), R.id.tv_address));
		// Pulling with true loads the next page (10 + 2 = 12). A further pull finds no more and
		// keeps 12, and pulling with false reloads the first page back to 10.
		pull(a, R.id.main_pull_refresh_view, true);
		waitFor(() -> count(a, R.id.lv_dingdan) == 12);
		pull(a, R.id.main_pull_refresh_view, true);
		waitToast("没有更多订单！");
		assertEquals(12, count(a, R.id.lv_dingdan));
		pull(a, R.id.main_pull_refresh_view, false);
		waitFor(() -> count(a, R.id.lv_dingdan) == 10);

		// The under-way order opens the second details screen with its id; a waiting order opens
		// the first details screen.
		tapRow(a, R.id.lv_dingdan, 0);
		Intent next = nextStarted(a);
		assertEquals(CurrentDetailsTwoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(going, next.getStringExtra("id"));
		tapRow(a, R.id.lv_dingdan, 1);
		assertEquals(CurrentDetailsActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		click(a, R.id.ly_history_order);
		// History starts on this month, so only the order dated now is listed. Open and deleted
		// orders never appear here.
		waitFor(() -> count(a, R.id.lv_dingdan) == 1);
		assertEquals("本月", text(a, R.id.tv_month));
		assertEquals(thisMonth, text(row(a, R.id.lv_dingdan, 0), R.id.tv_order_num));
		click(a, R.id.rl_dd_time);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ly_eryue).performClick();
		// Widening to two months adds the order dated 40 days back, and three months adds the one
		// at 80 days.
		waitFor(() -> count(a, R.id.lv_dingdan) == 2);
		assertEquals("2个月内", text(a, R.id.tv_month));
		click(a, R.id.rl_dd_time);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ly_sanyue).performClick();
		waitFor(() -> count(a, R.id.lv_dingdan) == 3);
		assertEquals("3个月内", text(a, R.id.tv_month));

		// In the three-month list the current-month order sits at row 2, after the two older ones.
		tapRow(a, R.id.lv_dingdan, 2);
		next = nextStarted(a);
		assertEquals(HistoryDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(thisMonth, next.getStringExtra("id"));
	}

	@Test
	public void waitingOrderShowsDriverThenAcceptAndCall() throws Exception {
		JSONObject o = order(backend, "4");
		Activity a = launch(CurrentDetailsActivity.class, withId("id", o.getString("id")));
		// A waiting order has two overlays: the own position first, then the driver.
		waitFor(() -> overlays(a).size() == 2);
		assertEquals("BJ1001", text(a, R.id.tv_user));
		assertEquals("王师傅", text(a, R.id.tv_username));
		assertEquals("东长安街1号", text(a, R.id.tv_address));
		// The distance text is the row's distance value with "km" appended, so its format follows
		// Double.toString.
		assertEquals(o.getDoubleValue("distance") + "km", text(a, R.id.tv_distance));
		assertEquals(ME, pos(((Marker) overlays(a).get(0)).getPosition()));
		assertEquals(DRIVER, pos(((Marker) overlays(a).get(1)).getPosition()));

		click(a, R.id.btn_call);
		Intent call = nextStarted(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700000001", call.getDataString());

		// Accepting moves the order from "4" to "12", closes this screen and opens the under-way
		// screen for the same id.
		click(a, R.id.tv_shenqing);
		waitToast("司机已接到您");
		assertEquals("12", o.getString("istatus"));
		assertTrue(a.isFinishing());
		Intent next = nextStarted(a);
		assertEquals(CurrentDetailsTwoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(o.getString("id"), next.getStringExtra("id"));
	}

	@Test
	public void cancelWaitingOrderUnlessItMovedOn() throws Exception {
		JSONObject o = order(backend, "4");
		Activity a = launch(CurrentDetailsActivity.class, withId("id", o.getString("id")));
		waitFor(() -> overlays(a).size() == 2);
		click(a, R.id.btn_del);
		waitToast("订单已取消");
		// Cancelling a waiting order sets istatus "2".
		assertEquals("2", o.getString("istatus"));
		assertTrue(a.isFinishing());

		JSONObject late = order(backend, "4");
		Activity b = launch(CurrentDetailsActivity.class, withId("id", late.getString("id")));
		waitFor(() -> overlays(b).size() == 2);
		// The status changes in the backend after the page has loaded. The refusal shows that
		// cancelling is checked against the backend's current status, not the page's copy.
		late.put("istatus", "12"); // 司机已接到
		click(b, R.id.btn_del);
		waitToast("订单状态已改变");
		assertEquals("12", late.getString("istatus"));
		assertFalse(b.isFinishing());
	}

	@Test
	public void orderUnderWayDrawsRouteAndLeadsToPay() throws Exception {
		JSONObject o = order(backend, "12");
		drive(backend, o.getString("id"));
		Activity a = launch(CurrentDetailsTwoActivity.class, withId("id", o.getString("id")));
		// There are three overlays: a start marker at the driver, an end marker at the pickup, and
		// a two-point line between them. The line joins those two places, not the recorded track.
		waitFor(() -> overlays(a).size() == 3);
		assertEquals("BJ1001", text(a, R.id.tv_user));
		assertEquals("王师傅", text(a, R.id.tv_username));
		assertEquals("11.12km", text(a, R.id.tv_distance));
		// The fare is the starting price plus 20 for 11.12 km, printed by String.valueOf, so a
		// whole sum ends in ".0".
		String total = String.valueOf(o.getDoubleValue("sprice") + 20);
		assertEquals(total + "元", text(a, R.id.tv_money));
		Marker start = (Marker) overlays(a).get(0), end = (Marker) overlays(a).get(1);
		assertEquals("起点", start.getTitle());
		assertEquals(DRIVER, pos(start.getPosition()));
		assertEquals(ME, pos(end.getPosition()));
		List<LatLng> line = ((Polyline) overlays(a).get(2)).getPoints();
		assertEquals(DRIVER + " " + ME, pos(line.get(0)) + " " + pos(line.get(1)));

		click(a, R.id.btn_pay);
		Intent pay = nextStarted(a);
		assertEquals(PayMoneyActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(o.getString("id"), pay.getStringExtra("id"));
		// The pay screen receives the id, flag "1" and the fare string as displayed, without the
		// currency suffix.
		assertEquals("1", pay.getStringExtra("flag"));
		assertEquals(total, pay.getStringExtra("totalCosts"));
	}

	@Test
	public void payWithCouponFromBalance() throws Exception {
		JSONObject o = order(backend, "12");
		drive(backend, o.getString("id"));
		double total = o.getDoubleValue("sprice") + 20;
		Activity pay = launch(PayMoneyActivity.class, withId("id", o.getString("id")).putExtra("flag", "1"));
		waitFor(() -> text(pay, R.id.tv_zong_money).equals(total + "元"));
		// The user starts with a balance of 100.0 and no coupon applied.
		assertEquals("100.0元", text(pay, R.id.tv_yu_money));
		assertEquals("0元", text(pay, R.id.tv_you_money));

		click(pay, R.id.btn_choice);
		Intent choose = nextStarted(pay);
		Activity c = launch(ChoiceCouponActivity.class, choose);
		waitFor(() -> ((ListView) c.findViewById(R.id.listview)).getCount() == 1);
		// An empty code is rejected locally, so its toast is read without waiting. An unknown code
		// is refused by the backend, and a valid one is bound to user 1.
		click(c, R.id.btn_bangding);
		assertEquals("券码不能为空!", ShadowToast.getTextOfLatestToast());
		type(c, R.id.et_quan_ma, "DJ0001");
		click(c, R.id.btn_bangding);
		waitToast("券码不存在或已过期");
		type(c, R.id.et_quan_ma, "DJ1002");
		click(c, R.id.btn_bangding);
		waitToast("绑定成功");
		assertEquals("1", find(backend, "coupons", "code", "DJ1002").getString("userId"));
		// Row 0 is the coupon the user already held, not the newly bound one; tapping it puts its
		// code in the box.
		tapRow(c, R.id.listview, 0);
		assertEquals("DJ1003", text(c, R.id.et_quan_ma));
		click(c, R.id.tv_shenqing);
		waitFor(c::isFinishing);
		// The coupon screen was launched separately, so its result is handed back to the pay
		// screen by hand through the shadow.
		shadowOf(pay).receiveResult(choose, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals("15元", text(pay, R.id.tv_you_money));
		// For example, a fare of 59.0 less the 15 coupon leaves 44.0 to pay.
		assertEquals((total - 15) + "元", text(pay, R.id.tv_ying_money));

		click(pay, R.id.btn_yu_e_zhifu);
		waitToast("支付成功");
		Intent next = nextStarted(pay);
		assertEquals(OrderPayDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(o.getString("id"), next.getStringExtra("id"));
		assertEquals("5", o.getString("istatus"));
		// Balance payment deducts the reduced amount, e.g. 100 - (59.0 - 15) = 56.0, and sets the
		// coupon's istatus to "4".
		assertEquals(String.valueOf(100 - (total - 15)), find(backend, "users", "id", "1").getString("useinfo_costs"));
		assertEquals("4", find(backend, "coupons", "code", "DJ1003").getString("istatus"));
	}

	@Test
	public void balanceTooLowIsRefusedThenCashPays() throws Exception {
		// The balance is lowered to 10 before the order is made; the refusal below shows the fare
		// exceeds it.
		find(backend, "users", "id", "1").put("useinfo_costs", "10");
		JSONObject o = order(backend, "12");
		Activity pay = launch(PayMoneyActivity.class, withId("id", o.getString("id")).putExtra("flag", "1"));
		waitFor(() -> text(pay, R.id.tv_yu_money).equals("10元"));
		click(pay, R.id.btn_yu_e_zhifu);
		waitToast("余额不足，请先充值");
		// The refused balance payment leaves the order under way.
		assertEquals("12", o.getString("istatus"));

		// Cash payment marks the order paid with opttype "3" and leaves the balance untouched.
		click(pay, R.id.btn_xianjin);
		waitToast("支付成功");
		assertEquals("5", o.getString("istatus"));
		assertEquals("3", o.getString("opttype"));
		assertEquals("10", find(backend, "users", "id", "1").getString("useinfo_costs"));
		assertEquals(OrderPayDetailsActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
	}
}
