/*
 * Drives the points mall, points records, share code and merchant offer screens against a test
 * backend whose tables the tests seed and read back, so each check covers both what a screen shows
 * and what it stored. Tests log in as user 1 where needed, launch a screen, wait for its list or
 * web page to fill, then act and follow the intent it starts into the next screen. page and points
 * are the two local readers: the HTML a WebView last loaded and user 1's stored points.
 */
package com.dalvilix.activity;

import static com.dalvilix.activity.MoneyTest.PHONE;
import static com.dalvilix.activity.MoneyTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvilix.activity.ui.GetJiFenActivity;
import com.dalvilix.activity.ui.JiFenDetailsActivity;
import com.dalvilix.activity.ui.MyJiFenActivity;
import com.dalvilix.activity.ui.MyShareActivity;
import com.dalvilix.activity.ui.ScoreActivity;
import com.dalvilix.activity.ui.ShangJiaYHDetailActivity;
import com.dalvilix.activity.ui.ShangJiaYouHuiActivity;

/** Points mall, share code and merchant offers. */
public class PointsTest extends AppTestBase {

	/** the HTML a WebView was given */
	static String page(Activity a, int id) {
		// Before any loadDataWithBaseURL call the shadow gives null; returning the empty string
		// lets the waitFor conditions call contains while a page is still loading.
		ShadowWebView.LoadDataWithBaseURL d = shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL();
		return d == null ? "" : d.data;
	}

	private String points() {
		// Points are stored as text in the integral field of the users row with id 1, so the tests
		// compare strings such as "700".
		return find(backend.table("users"), "id", "1").getString("integral");
	}

	@Test
	public void pointsMallPagesGiftsAndShowsRecordsAndHowTo() {
		loggedIn("1", PHONE, "1");
		// Nine gifts, ids 4 to 12, at 100 points each; the checks below show twelve gifts in all,
		// split into a first page of ten and a second of two.
		for (int i = 4; i <= 12; i++)
			backend.table("gifts").add(new JSONObject().fluentPut("id", "" + i).fluentPut("giftName", "礼品" + i).fluentPut("credit", "100"));
		Activity a = launch(ScoreActivity.class);
		waitFor(() -> count(a, R.id.listview) == 10);
		assertEquals("1200分", text(a, R.id.tv_fenshu));
		assertEquals("洗车券", text(row(a, R.id.listview, 0), R.id.tv_you_name));
		assertEquals("500", text(row(a, R.id.listview, 0), R.id.tv_jifen));
		// A pull with true loads the next page (10 to 12 rows). A second pull finds nothing more
		// and only toasts. A pull with false reloads the first page, back to 10 rows.
		pull(a, R.id.main_pull_refresh_view, true);
		waitFor(() -> count(a, R.id.listview) == 12);
		pull(a, R.id.main_pull_refresh_view, true);
		waitToast("没有数据");
		pull(a, R.id.main_pull_refresh_view, false);
		waitFor(() -> count(a, R.id.listview) == 10);

		click(a, R.id.ly_jifen_mingxi);
		// The records screen is launched from the intent the mall started, and its single entry is
		// the +1200 behind the 1200 balance.
		Activity records = launch(MyJiFenActivity.class, nextStarted(a));
		waitFor(() -> count(records, R.id.lv_jifen) == 1);
		assertEquals("+1200", text(row(records, R.id.lv_jifen, 0), R.id.tv_jifen));
		click(a, R.id.ly_huoqu_jifen);
		Activity how = launch(GetJiFenActivity.class, nextStarted(a));
		waitFor(() -> page(how, R.id.webview).contains("获取积分"));
	}

	@Test
	public void exchangingGiftTakesItsPointsUnlessTooFew() {
		loggedIn("1", PHONE, "1");
		Activity mall = launch(ScoreActivity.class);
		waitFor(() -> count(mall, R.id.listview) == 3);
		// The details button of row 0 opens its gift by id, here gift 1, the 500-point 洗车券.
		row(mall, R.id.listview, 0).findViewById(R.id.btn_xiangqing).performClick();
		Intent open = nextStarted(mall);
		assertEquals("1", open.getStringExtra("id"));
		Activity a = launch(JiFenDetailsActivity.class, open);
		waitFor(() -> page(a, R.id.webview).contains("洗车店"));
		click(a, R.id.btn_duihuan);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("兑换洗车券将扣除500积分，确定兑换吗？", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
		d.findViewById(R.id.btn_yes).performClick();
		waitToast("兑换成功");
		// After success the details screen closes, user 1 drops from 1200 to 700, and the first
		// points row records -500 under the field name intregral_value.
		assertTrue(a.isFinishing());
		assertEquals("700", points());
		assertEquals("-500", backend.table("points").getJSONObject(0).getString("intregral_value"));

		// 车载充电器要3000分，积分不足
		Activity b = launch(JiFenDetailsActivity.class, new Intent().putExtra("id", "3"));
		waitFor(() -> page(b, R.id.webview).contains("快充"));
		click(b, R.id.btn_duihuan);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		waitToast("积分不足");
		// On failure the screen stays open and the balance is untouched at 700.
		assertFalse(b.isFinishing());
		assertEquals("700", points());
	}

	@Test
	public void shareShowsCodeAndSharesIt() {
		loggedIn("1", PHONE, "1");
		Activity a = launch(MyShareActivity.class);
		// The code arrives after launch, so the test waits for tv_qm to fill before comparing it
		// with the code stored for user 1.
		waitFor(() -> !text(a, R.id.tv_qm).isEmpty());
		String code = find(backend.table("shares"), "user_id", "1").getString("code");
		assertEquals(code, text(a, R.id.tv_qm));
		assertEquals("10", text(a, R.id.tv_money));
		assertTrue(text(a, R.id.tv_share_text).contains("下单立减10元"));
		click(a, R.id.btn_share);
		Intent chooser = nextStarted(a);
		// Sharing goes through a chooser; the send intent travels inside it as EXTRA_INTENT, and
		// its text carries the code and the 10-yuan discount.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("优惠码：" + code + "，即可在代驾服务中优惠10元"));
	}

	@Test
	public void merchantOffersPageByFourAndOpen() {
		// Runs without loggedIn. Offers load four per page, five in all, so the second page adds
		// one.
		Activity a = launch(ShangJiaYouHuiActivity.class);
		waitFor(() -> count(a, R.id.gv_youhui) == 4);
		pull(a, R.id.grid_pull_refresh_view, true);
		waitFor(() -> count(a, R.id.gv_youhui) == 5);
		pull(a, R.id.grid_pull_refresh_view, true);
		waitToast("没有更多消息了！");
		pull(a, R.id.grid_pull_refresh_view, false);
		waitFor(() -> count(a, R.id.gv_youhui) == 4);
		// After the reload back to four, the next pull reaches five again, showing the reload also
		// reset the paging.
		pull(a, R.id.grid_pull_refresh_view, true);
		waitFor(() -> count(a, R.id.gv_youhui) == 5);

		// Cell 1 is the second offer, id 2, the 8折 car wash; tapping ll_item_all opens its details
		// by that id.
		View cell = row(a, R.id.gv_youhui, 1);
		assertEquals("洗车行 8折", text(cell, R.id.tv_play_name));
		cell.findViewById(R.id.ll_item_all).performClick();
		Intent open = nextStarted(a);
		assertEquals("2", open.getStringExtra("id"));
		Activity d = launch(ShangJiaYHDetailActivity.class, open);
		waitFor(() -> page(d, R.id.wv_content).contains("精洗套餐8折"));
	}
}
