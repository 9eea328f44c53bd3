/*
 * Drives the app's "more" menu screen under Robolectric. Each test launches MoreActivity, clicks
 * its rows and checks what follows: the activity, dialog, service or notification it produces, and
 * what the backend's tables hold afterwards. Started intents are read from the activity's or the
 * application's Robolectric shadow, which hands each intent out once, so the reads must follow the
 * order in which the screen starts them. The login state set by loggedIn, the backend's feedback
 * and versions tables, and the StaticValues fields written by the update check are the state that
 * the screen and the assertions share.
 */
package com.dalvilix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalvilix.activity.ui.AboutUsActivity;
import com.dalvilix.activity.ui.FeedBackActivity;
import com.dalvilix.activity.ui.HandBookActivity;
import com.dalvilix.activity.ui.MoreActivity;
import com.dalvilix.activity.ui.MyIncomeActivity;
import com.dalvilix.activity.ui.PuTongLoginActivity;
import com.dalvilix.activity.ui.SplashActivity;
import com.dalvilix.activity.ui.TJYingYongActivity;
import com.dalvilix.activity.ui.XieYiStaticActivity;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.activity.util.UpdataService;

public class MoreTest extends AppTestBase {

	/**
	 * Clicks a row and returns the class name of the activity it started. The intent is taken off
	 * the shadow's queue, so each call sees only the screen its own click opened. A row that
	 * starts nothing leaves the queue empty, and getComponent then fails on null.
	 */
	private String opens(Activity more, int row) {
		click(more, row);
		return shadowOf(more).getNextStartedActivity().getComponent().getClassName();
	}

	private String page(Activity a, int id) {
		// Returns the HTML the WebView last received through loadDataWithBaseURL. Before any such
		// load the shadow gives null, which is why callers wait for a load first.
		return shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	private String text(Notification n) {
		// String.valueOf turns a missing text extra into the string "null" instead of throwing, so
		// comparisons against it simply fail.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** 版本检查：等到更新对话框出现 */
	private Dialog checkVersion(Activity more) {
		// Both the update offer and the up-to-date case show a dialog with btn_que. Waiting for
		// that button only proves that the version answer arrived; the caller decides which case
		// it is.
		click(more, R.id.ly_banben);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_que) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void menuRowsOpenTheirScreensAndLogOut() {
		// Logged in as user "2" with itype "6". The income row is visible in this state and hidden
		// after logout, as the end of the test checks.
		loggedIn("2", "13900000000", "6");
		Activity more = launch(MoreActivity.class);
		assertEquals("更多", text(more, R.id.tv_title));
		assertTrue(shown(more.findViewById(R.id.ly_incme)));
		// Each opens call consumes one started intent, so these five checks run in sequence
		// without leftover intents.
		assertEquals(TJYingYongActivity.class.getName(), opens(more, R.id.ly_tuijian));
		assertEquals(FeedBackActivity.class.getName(), opens(more, R.id.ly_fankui));
		assertEquals(HandBookActivity.class.getName(), opens(more, R.id.ly_shouce));
		assertEquals(AboutUsActivity.class.getName(), opens(more, R.id.ly_women));
		assertEquals(MyIncomeActivity.class.getName(), opens(more, R.id.ly_incme));
		click(more, R.id.ly_xieyi);
		Activity xieyi = follow(more);
		assertTrue(xieyi instanceof XieYiStaticActivity);
		assertTrue(shown(xieyi.findViewById(R.id.ll_back)));

		click(more, R.id.ly_share);
		// Sharing starts a chooser that wraps the real ACTION_SEND intent in EXTRA_INTENT. The
		// text is checked only by its leading slogan.
		Intent chooser = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("顺风代驾,陪您安全回家"));

		// 退出登录：确定后清掉用户并关闭
		click(more, R.id.rl_back);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出登录", shadowOf(ask).getTitle().toString());
		// On this confirm dialog the negative button is the one that logs out.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> more.isFinishing());
		// Logout leaves Id and itype stored as empty strings rather than removing them.
		assertEquals("", SPUtil.get(app, "Id"));
		assertEquals("", SPUtil.get(app, "itype"));

		// 未登录：无收入行，意见反馈先去登录
		Activity again = launch(MoreActivity.class);
		// With no user, the income row is hidden and the feedback row routes to the login screen
		// instead of the form.
		assertFalse(shown(again.findViewById(R.id.ly_incme)));
		assertEquals(PuTongLoginActivity.class.getName(), opens(again, R.id.ly_fankui));
	}

	@Test
	public void feedbackIsSentAndKept() {
		loggedIn("1", "13800000000", "1");
		Activity more = launch(MoreActivity.class);
		click(more, R.id.ly_fankui);
		Activity feedback = follow(more);
		assertEquals("意见反馈", text(feedback, R.id.tv_title));
		// The entry has spaces on both sides; the stored content is trimmed, as the last assertion
		// shows.
		type(feedback, R.id.et_feedback, "  司机很准时，服务很好 ");
		click(feedback, R.id.btn_submit);
		waitToast("感谢您的反馈");
		assertTrue(feedback.isFinishing());
		JSONObject kept = backend.table("feedback").getJSONObject(0);
		// The stored row carries the user id and itype taken from the login state.
		assertEquals("1", kept.getString("userId"));
		assertEquals("1", kept.getString("itype"));
		assertEquals("司机很准时，服务很好", kept.getString("content"));
	}

	@Test
	public void feedbackOfUnknownUserIsRefusedAndStays() {
		// User 99 is logged in locally but the backend refuses it. The form must stay open with
		// its text kept and nothing stored.
		loggedIn("99", "13700000000", "1");
		Activity feedback = launch(FeedBackActivity.class);
		type(feedback, R.id.et_feedback, "意见");
		click(feedback, R.id.btn_submit);
		waitToast("请先登录");
		assertFalse(feedback.isFinishing());
		assertEquals("意见", text(feedback, R.id.et_feedback));
		assertTrue(backend.table("feedback").isEmpty());
	}

	@Test
	public void newerVersionDownloadsUpdateAndFailsSignatureCheck() throws Exception {
		Activity more = launch(MoreActivity.class);
		Dialog dialog = checkVersion(more);
		JSONObject version = backend.table("versions").getJSONObject(0);
		// The dialog shows the version row's intro in a WebView. The check copies that row's url
		// and version codes into StaticValues; server 2 against local 1 makes this an update
		// offer.
		assertEquals(version.getString("intro"), shadowOf((WebView) dialog.findViewById(R.id.tv_content)).getLastLoadDataWithBaseURL().data);
		assertEquals(version.getString("url"), StaticValues.apk_url);
		assertEquals(2, StaticValues.serverVersionCode);
		assertEquals(1, StaticValues.localVersionCode);

		dialog.findViewById(R.id.btn_que).performClick();
		assertFalse(dialog.isShowing());
		// The update service is started through the application context, so its intent is read
		// from the application's shadow, not the activity's.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdataService.class.getName(), start.getComponent().getClassName());

		// Robolectric only records started services, so the service is built from the captured
		// intent and driven by hand through create and one start command.
		Robolectric.buildService(UpdataService.class, start).create().startCommand(0, 1).get();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// 结果消息要等主线程处理，先看进度通知（文件很小，一次读完即100%）
		long end = System.currentTimeMillis() + 10000;
		// Polls notification 0 every 10 ms for up to 10 seconds until its text ends with a percent
		// sign. The deadline turns a hang into a failed assertion.
		while (!text(shadowOf(nm).getNotification(0)).endsWith("%")) {
			assertTrue("no progress", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		Notification progress = shadowOf(nm).getNotification(0);
		assertEquals(app.getString(R.string.download_app_title), progress.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("100%", text(progress));
		// 点通知回到启动页
		assertEquals(SplashActivity.class.getName(), shadowOf(progress.contentIntent).getSavedIntent().getComponent().getClassName());

		// 下载的不是本应用签名的包：下载失败
		String err = app.getString(R.string.download_app_err);
		// The outcome reuses notification id 0, so its text changes in place from the percentage
		// to the error string.
		waitFor(() -> err.equals(text(shadowOf(nm).getNotification(0))));
		// 文件已下载到本地
		File apk = new File(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory() : app.getFilesDir(), StaticValues.downloadDir + "sfdj.apk");
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("stand-in update package"));
		// The size the service recorded must equal the file on disk, so the whole body was
		// written.
		assertEquals(apk.length(), StaticValues.appFileSize);
	}

	@Test
	public void sameVersionSaysUpToDate() {
		// Setting the server versionCode to "1", equal to the local code 1, turns the check into
		// the up-to-date case.
		backend.table("versions").getJSONObject(0).put("versionCode", "1");
		Activity more = launch(MoreActivity.class);
		checkVersion(more).findViewById(R.id.btn_que).performClick();
		waitToast("已经是新版本！");
		// No service intent was queued, so confirming did not start a download.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void handbookAndAboutShowTheirPages() {
		Activity more = launch(MoreActivity.class);
		click(more, R.id.ly_shouce);
		Activity handbook = follow(more);
		assertEquals("使用手册", text(handbook, R.id.tv_title));
		// The handbook page arrives asynchronously, so the test waits for a load before reading
		// it.
		waitFor(() -> shadowOf((WebView) handbook.findViewById(R.id.wv_handbook)).getLastLoadDataWithBaseURL() != null);
		assertTrue(page(handbook, R.id.wv_handbook).contains("我要代驾"));

		click(more, R.id.ly_women);
		Activity about = follow(more);
		waitFor(() -> shadowOf((WebView) about.findViewById(R.id.wv_aboutus)).getLastLoadDataWithBaseURL() != null);
		// The about page is compared in full, so the HTML must reach the WebView unchanged.
		assertEquals("<h3>关于我们</h3><p>我们提供专业、安全的代驾服务。</p>", page(about, R.id.wv_aboutus));
	}

	@Test
	public void recommendedAppsListAndOpenLink() {
		Activity more = launch(MoreActivity.class);
		click(more, R.id.ly_tuijian);
		Activity apps = follow(more);
		assertEquals("推荐应用", text(apps, R.id.tv_title));
		ListView list = (ListView) apps.findViewById(R.id.listview);
		// The adapter holds three entries whose items are the app names. Clicking position 1 opens
		// that app's link with ACTION_VIEW.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("示例应用二", list.getAdapter().getItem(1));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent open = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.example.com/app2", open.getDataString());
	}
}
