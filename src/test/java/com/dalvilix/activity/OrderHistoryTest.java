/*
 * Covers what follows a paid order: rating it from the payment details screen or from history
 * details, reading a finished order's fare breakdown and driver facts, deleting it, and drawing
 * its recorded track on a map. Orders come from OrderTest's static helpers, which post through the
 * app's endpoints and return the backend's own order row. Assertions on that row therefore see
 * what the screens wrote through the backend. Every test runs as user 1 with itype 1, set before
 * each test.
 */
package com.dalvilix.activity;

import static com.dalvilix.activity.OrderTest.drive;
import static com.dalvilix.activity.OrderTest.order;
import static com.dalvilix.activity.OrderTest.overlays;
import static com.dalvilix.activity.OrderTest.pos;
import static com.dalvilix.activity.OrderTest.post;
import static com.dalvilix.activity.OrderTest.withId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.dalvilix.activity.ui.HistoryDetailsActivity;
import com.dalvilix.activity.ui.MyOrderActivity;
import com.dalvilix.activity.ui.OrderMapListActivity;
import com.dalvilix.activity.ui.OrderPayDetailsActivity;

/** Rating a paid order, history details and delete, the order's track. */
public class OrderHistoryTest extends AppTestBase {

	@Before
	public void user() {
		loggedIn("1", "13800000000", "1");
	}

	/**
	 * Reads a RatingBar's current value. History details has a display bar (rb_myxing) and a
	 * separate entry bar (rb_myxing_do).
	 */
	private float stars(Activity a, int id) {
		return ((RatingBar) a.findViewById(id)).getRating();
	}

	@Test
	public void rateAfterPayment() throws Exception {
		// Status "5" is the paid state, the one that paying in OrderTest produces.
		JSONObject o = order(backend, "5");
		Activity a = launch(OrderPayDetailsActivity.class, withId("id", o.getString("id")));
		// The driver name appears only once the order details have loaded, so it serves as the
		// load signal.
		waitFor(() -> text(a, R.id.tv_driver_user).equals("王师傅"));
		assertEquals(o.getString("id"), text(a, R.id.tv_order_hao));
		assertEquals("￥" + o.getString("price") + "元", text(a, R.id.tv_money));

		// Empty and over-long comments are rejected locally: the toast is read right away without
		// waiting, and isEvaluate stays "1".
		click(a, R.id.btn_submit);
		assertEquals("评论内容不能为空!", ShadowToast.getTextOfLatestToast());
		// Builds 51 copies of one character, one over the 50-character limit, by replacing the
		// NULs of a 51-char zero array.
		type(a, R.id.et_feedback, new String(new char[51]).replace('\0', '好'));
		click(a, R.id.btn_submit);
		assertEquals("评论内容大于50字!", ShadowToast.getTextOfLatestToast());
		assertEquals("1", o.getString("isEvaluate"));

		// Tapping two tags writes their phrases into the comment box, here not in tap order. Their
		// codes are sent comma-joined, giving complainType "1,4".
		click(a, R.id.tv_shoufei);
		click(a, R.id.tv_gongfu);
		assertEquals("服务态度好,收费合理", text(a, R.id.et_feedback));
		((RatingBar) a.findViewById(R.id.rb_myxing)).setRating(4);
		click(a, R.id.btn_submit);
		waitToast("评价成功");
		assertTrue(a.isFinishing());
		// A successful rating moves isEvaluate from "1" to "2" and stores a comments row with the
		// star value as score_numNum.
		assertEquals("2", o.getString("isEvaluate"));
		JSONObject c = backend.table("comments").getJSONObject(0);
		assertEquals(o.getString("id"), c.getString("orderId"));
		assertEquals("服务态度好,收费合理", c.getString("comment_text"));
		assertEquals("1,4", c.getString("complainType"));
		assertEquals("4", c.getString("score_numNum"));

		Activity h = launch(HistoryDetailsActivity.class, withId("id", o.getString("id")));
		// Once the order is rated, history details show the rated text, hide the entry panel and
		// put the stored score on the display bar.
		waitFor(() -> text(h, R.id.tv_isping).equals("已评价"));
		assertFalse(h.findViewById(R.id.ly_pinglun_do).isShown());
		assertEquals(4f, stars(h, R.id.rb_myxing), 0);

		Activity again = launch(OrderPayDetailsActivity.class, withId("id", o.getString("id")));
		// A second rating of the same order passes the local checks because a tag is chosen. It is
		// then refused after the request, hence waitToast.
		click(again, R.id.tv_jishu);
		click(again, R.id.btn_submit);
		waitToast("该订单已评价");
	}

	@Test
	public void rateFromHistory() throws Exception {
		JSONObject o = order(backend, "5");
		Activity h = launch(HistoryDetailsActivity.class, withId("id", o.getString("id")));
		// An unrated order shows the entry panel with its own rating bar, separate from the
		// display bar read later.
		waitFor(() -> text(h, R.id.tv_isping).equals("未评价"));
		assertTrue(h.findViewById(R.id.ly_pinglun_do).isShown());
		click(h, R.id.btn_submit);
		assertEquals("评论内容不能为空!", ShadowToast.getTextOfLatestToast());
		click(h, R.id.tv_jishu);
		click(h, R.id.tv_taidu);
		assertEquals("到达速度快,驾驶技术好", text(h, R.id.et_feedback));
		((RatingBar) h.findViewById(R.id.rb_myxing_do)).setRating(5);
		click(h, R.id.btn_submit);
		waitToast("评价成功");
		assertTrue(h.isFinishing());
		// From history, the score lands on the order row as scoreNum and the tags are stored as
		// "2,3".
		assertEquals("5", o.getString("scoreNum"));
		assertEquals("2,3", backend.table("comments").getJSONObject(0).getString("complainType"));

		Activity again = launch(HistoryDetailsActivity.class, withId("id", o.getString("id")));
		waitFor(() -> text(again, R.id.tv_isping).equals("已评价"));
		assertEquals(5f, stars(again, R.id.rb_myxing), 0);
	}

	@Test
	public void historyDetailsThenDelete() throws Exception {
		JSONObject o = order(backend, "12");
		drive(backend, o.getString("id"));
		// The fare matches the under-way screen: starting price sprice plus one 20 step for the
		// 11.12 km track. String.valueOf of a double, so a whole sum ends in ".0".
		String total = String.valueOf(o.getDoubleValue("sprice") + 20);
		// Settles the fare by posting to the expense endpoint as the app would, with opttype 3,
		// the value a cash payment records in OrderTest.
		post("account/do-expense.action", "userId=1&opttype=3&orderId=" + o.getString("id") + "&pay=" + total);
		backend.addTrack(o.getString("id"), 40.108, 116.397); // paid: the figures stay
		Activity h = launch(HistoryDetailsActivity.class, withId("id", o.getString("id")));
		waitFor(() -> text(h, R.id.tv_isping).equals("未评价"));
		assertEquals(o.getString("id"), text(h, R.id.tv_order_hao));
		assertEquals(o.getString("createTime"), text(h, R.id.tv_time));
		assertEquals("￥" + total + "元", text(h, R.id.tv_money));
		// The breakdown is 20.0 for mileage, the starting price, and 0 for the third item. The
		// track point added after payment leaves all of them unchanged.
		assertEquals("20.0元", text(h, R.id.tv_lc_money));
		assertEquals(o.getString("sprice") + "元", text(h, R.id.tv_qb_money));
		assertEquals("0元", text(h, R.id.tv_dh_money));
		assertEquals("东长安街1号", text(h, R.id.tv_start_address));
		assertEquals("建国路88号", text(h, R.id.tv_end_address));
		assertEquals("王师傅", text(h, R.id.tv_driver_user));
		assertEquals("BJ1001", text(h, R.id.tv_driver_id));
		assertEquals(4.5f, stars(h, R.id.rb_xing), 0);
		assertEquals("12年", text(h, R.id.tv_driver_age));
		assertEquals("320次", text(h, R.id.tv_driver_num));
		assertEquals("北京", text(h, R.id.tv_address));

		click(h, R.id.tv_shenqing);
		// As on the logout dialog, the negative button confirms the delete, which moves istatus to
		// "15".
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitToast("删除成功！");
		assertEquals("15", o.getString("istatus"));
		assertTrue(h.isFinishing());

		Activity list = launch(MyOrderActivity.class);
		// With its only order deleted, the current tab is empty. Switching to history hides the
		// empty view at once, so the later wait really sees the reloaded, empty history.
		waitFor(() -> list.findViewById(R.id.ly_noing).isShown()); // 没有当前订单
		click(list, R.id.ly_history_order);
		assertFalse(list.findViewById(R.id.ly_noing).isShown());
		waitFor(() -> list.findViewById(R.id.ly_noing).isShown());
	}

	@Test
	public void orderTrackOnTheMap() throws Exception {
		JSONObject o = order(backend, "5");
		String id = o.getString("id");
		// Two track points are added after the order was made; the map should draw them after the
		// driver's position.
		backend.addTrack(id, 39.911, 116.400);
		backend.addTrack(id, 39.908, 116.397);
		Activity h = launch(HistoryDetailsActivity.class, withId("id", id));
		click(h, R.id.rl_order_map_list);
		Intent next = nextStarted(h);
		assertEquals(id, next.getStringExtra("orderId"));
		beforeAnswer(() -> click(launch(OrderMapListActivity.class, next), R.id.button2)); // reset before the track came
		Activity m = launch(OrderMapListActivity.class, next);
		// There are three overlays: the driver marker, the own marker, and the polyline. The
		// polyline's first point is the driver position, followed by the track. pos prints
		// doubles, so 116.400 reads "116.4".
		waitFor(() -> overlays(m).size() == 3);
		assertEquals(OrderTest.DRIVER, pos(((Marker) overlays(m).get(0)).getPosition()));
		assertEquals(OrderTest.ME, pos(((Marker) overlays(m).get(1)).getPosition()));
		assertEquals("[39.915,116.404, 39.911,116.4, 39.908,116.397]",
				((Polyline) overlays(m).get(2)).getPoints().stream().map(OrderTest::pos).collect(java.util.stream.Collectors.toList()).toString());

		JSONObject none = order(backend, "5");
		// Clearing this order's track leaves nothing to draw, so the screen toasts and adds no
		// overlay.
		backend.track(none.getString("id")).clear();
		Activity empty = launch(OrderMapListActivity.class, withId("orderId", none.getString("id")));
		waitToast("没有获取到订单轨迹");
		assertTrue(overlays(empty).isEmpty());
	}
}
