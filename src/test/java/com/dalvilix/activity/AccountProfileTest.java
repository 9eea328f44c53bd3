/*
 * Robolectric tests of the profile screen and the screens it opens, run against the local backend
 * from AppTestBase. Before each test the app is logged in as user 1, and that user's backend
 * record is kept in me. Each test checks both what the screens show and how the record changes:
 * logout, avatar upload, phone change, emergency contact, form of address, saved addresses and
 * membership level. The nested Contacts provider answers the contact picker with one fixed person.
 */
package com.dalvilix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalvilix.activity.ui.AddAddressActivity;
import com.dalvilix.activity.ui.ChangePhoneActivity;
import com.dalvilix.activity.ui.ChengWeiActivity;
import com.dalvilix.activity.ui.DengJiQuanXianActivity;
import com.dalvilix.activity.ui.MainActivity;
import com.dalvilix.activity.ui.MyDataActivity;
import com.dalvilix.activity.ui.MyDengJiActivity;
import com.dalvilix.activity.ui.QuickPhoneActivity;
import com.dalvilix.activity.ui.UpRuleActivity;
import com.dalvilix.activity.ui.UsedAddresseActivity;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.StaticValues;

/** The profile (MyDataActivity) and the screens it opens. */
public class AccountProfileTest extends AppTestBase {

	/** the phone's contacts: one person, id 7, with one number */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c;
			// A picked contact arrives as a URI under /contacts. Any other path is taken as the
			// phone-number query and gets the single number.
			if (uri.getPath().startsWith("/contacts")) {
				c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				// The contact has id 7 and HAS_PHONE_NUMBER "1", so a lookup of its numbers
				// follows.
				c.addRow(new Object[] { "7", "1" });
			} else {
				c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				c.addRow(new Object[] { "13755556666" });
			}
			return c;
		}
		/**
		 * The remaining operations do nothing; the tests only query this provider.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The logged-in user's row in the backend users table. Assertions read it after a screen
	 * saves, and expect the backend's writes to show in it.
	 */
	JSONObject me;

	@Before
	public void logIn() {
		// Stores user 1's id, phone and type in preferences the way the login screens do, before
		// any screen starts.
		loggedIn("1", "13800000000", "1");
		me = (JSONObject) backend.table("users").get(0);
	}

	/** the profile, once its record has loaded */
	Activity profile() {
		// Waits on tv_user_type because it stays empty until the record arrives; reading other
		// fields earlier could see blanks.
		Activity d = launch(MyDataActivity.class);
		waitFor(() -> !text(d, R.id.tv_user_type).isEmpty());
		return d;
	}

	Activity open(Activity from, int row) {
		// Clicks a row, then builds whichever activity that click started, so a test can go on
		// inside the new screen.
		click(from, row);
		return follow(from);
	}

	/**
	 * Checks each profile field against the seeded record, including an empty emergency phone,
	 * then confirms logout through its dialog.
	 */
	@Test
	public void profileShowsRecordAndLogsOut() {
		Activity d = profile();
		assertEquals("普通会员", text(d, R.id.tv_dengji));
		assertEquals("13800000000", text(d, R.id.tv_zhanghao));
		assertEquals("张先生", text(d, R.id.tv_chengwei));
		assertEquals("北京市东城区东长安街1号", text(d, R.id.tv_changyong_dz));
		assertEquals("普通用户", text(d, R.id.tv_user_type));
		assertEquals("", text(d, R.id.tv_jinji_phoness));

		click(d, R.id.rl_back);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("是否退出登录", shadowOf(ask).getTitle().toString());
		// Logout is bound to the dialog's negative button. After it, the screen finishes and the
		// three stored login values are emptied.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(d::isFinishing);
		assertEquals("", SPUtil.get(app, "Id"));
		assertEquals("", SPUtil.get(app, "phone"));
		assertEquals("", SPUtil.get(app, "itype"));
	}

	@Test
	public void avatarFromCameraIsCroppedUploadedAndSaved() {
		// The camera flow writes to shared storage, so that folder must exist in Robolectric's
		// file system before the screen builds its file path.
		Environment.getExternalStorageDirectory().mkdirs();
		Activity d = profile();
		click(d, R.id.rl_touxiang);
		// The avatar row opens a popup window, and ly_paizhao inside it starts the camera for a
		// result.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ly_paizhao).performClick();
		IntentForResult camera = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// RESULT_OK with no data: the screen uses the file it passed in EXTRA_OUTPUT and hands
		// that same URI to the crop action, as the next assertion checks.
		shadowOf(d).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(d).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());

		Bitmap cropped = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);
		// The crop result carries the bitmap in the "data" extra. Its 350 px width lets the last
		// check tell this image apart from any other.
		shadowOf(d).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitToast("上传成功");
		ImageView shown = (ImageView) d.findViewById(R.id.img_touxiang);
		waitFor(() -> shown.getDrawable() != null);
		// After the upload the record's user_pic holds an address under upload/ on the server URL.
		assertTrue(me.getString("user_pic").startsWith(StaticValues.serverurl + "upload/"));
		// The same crop result is sent again while every request fails. The screen must show the
		// failure toast and leave no dialog showing.
		failing(() -> shadowOf(d).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped)), "上传失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A fresh profile loads the avatar from the saved address, and a width of 350 proves it is
		// the uploaded picture.
		ImageView next = (ImageView) profile().findViewById(R.id.img_touxiang);
		waitFor(() -> next.getDrawable() != null);
		assertEquals(350, ((BitmapDrawable) next.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void changePhoneWithCodeToNewNumber() {
		// A code is sent to the new number and a wrong code is refused. With the right code the
		// number is saved to the record and shown on a newly opened profile.
		Activity phone = open(profile(), R.id.rl_zhanghao);
		assertTrue(phone instanceof ChangePhoneActivity);
		type(phone, R.id.et_phone, "13912345678");
		clickToast(phone, R.id.btn_yanzheng, "验证码已发送");
		type(phone, R.id.et_yanzheng, "0");
		clickToast(phone, R.id.btn_queding, "验证码错误");
		// lastCode returns the code the backend issued for that number.
		type(phone, R.id.et_yanzheng, backend.lastCode("13912345678"));
		clickToast(phone, R.id.btn_queding, "保存成功");
		assertTrue(phone.isFinishing());
		assertEquals("13912345678", me.getString("phone"));
		assertEquals("13912345678", text(profile(), R.id.tv_zhanghao));
	}

	@Test
	public void emergencyPhoneTypedOrPickedFromContacts() {
		// Registers Contacts under the contacts authority, so the screen's picker queries reach
		// it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Activity quick = open(profile(), R.id.rl_jinji_dianhua);
		assertTrue(quick instanceof QuickPhoneActivity);
		// An empty field and a landline-style value are both refused before anything is saved.
		clickToast(quick, R.id.btn_queding, "手机号不能为空！");
		type(quick, R.id.et_jinji, "010-1234");
		clickToast(quick, R.id.btn_queding, "请填写正确的手机号！");

		click(quick, R.id.img_call);
		Intent pick = shadowOf(quick).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick returns contact 7's URI. The screen looks up its number and puts it in the
		// field.
		shadowOf(quick).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
		assertEquals("13755556666", text(quick, R.id.et_jinji));
		clickToast(quick, R.id.btn_queding, "保存成功");
		assertTrue(quick.isFinishing());
		assertEquals("13755556666", me.getString("emergent_phone"));
		assertEquals("13755556666", text(profile(), R.id.tv_jinji_phoness));

		// A second launch checks that a typed number is saved too, replacing the picked one.
		Activity typed = launch(QuickPhoneActivity.class);
		type(typed, R.id.et_jinji, "13600001111");
		clickToast(typed, R.id.btn_queding, "保存成功");
		assertEquals("13600001111", me.getString("emergent_phone"));
	}

	@Test
	public void formOfAddressShownOnProfileAndMenu() {
		Activity title = open(profile(), R.id.rl_chengwei);
		assertTrue(title instanceof ChengWeiActivity);
		// Tapping 女士 saves that title with sex "2", and a reopened profile shows it.
		click(title, R.id.ly_nvshi);
		clickToast(title, R.id.tv_shenqing, "保存成功");
		assertTrue(title.isFinishing());
		assertEquals("女士", me.getString("usernc"));
		assertEquals("2", me.getString("sex"));
		assertEquals("女士", text(profile(), R.id.tv_chengwei));

		// Text typed before tapping 先生 is kept as the title, while sex follows the tapped option,
		// "1". The main screen's user name then shows the typed title.
		Activity typed = launch(ChengWeiActivity.class);
		type(typed, R.id.et_chengwei, "王总");
		click(typed, R.id.ly_xiansheng);
		clickToast(typed, R.id.tv_shenqing, "保存成功");
		assertEquals("王总", me.getString("usernc"));
		assertEquals("1", me.getString("sex"));
		Activity main = launch(MainActivity.class);
		waitFor(() -> text(main, R.id.tv_username).equals("王总"));
	}

	@Test
	public void savedAddressesAddDeleteAndDefault() {
		Activity d = profile();
		click(d, R.id.rl_changyong_dizhi);
		// A controller is used so the test can pause and resume the list, which is expected to
		// reload when it comes back from the add screen.
		ActivityController<UsedAddresseActivity> c = Robolectric.buildActivity(UsedAddresseActivity.class, nextStarted(d)).setup();
		Activity list = c.get();
		// The seeded record has two addresses; row 1 is the second.
		waitFor(() -> count(list, R.id.listview) == 2);
		assertEquals("北京市朝阳区建国路88号", text(row(list, R.id.listview, 1), R.id.tv_address));

		Activity add = open(list, R.id.img_jia);
		assertTrue(add instanceof AddAddressActivity);
		// An empty address is refused before any request.
		clickToast(add, R.id.btn_queding, "地址不能为空!");
		type(add, R.id.et_address, "北京市海淀区中关村大街27号");
		clickToast(add, R.id.btn_queding, "添加成功");
		assertTrue(add.isFinishing());
		// Pausing and resuming brings the list back as if returning from the finished add screen,
		// and the wait for 3 rows shows it reloaded.
		c.pause().resume(); // back on the list
		waitFor(() -> count(list, R.id.listview) == 3);

		// Deleting row 0 removes it from both the list and the backend table, which moves the
		// former second address to row 0.
		row(list, R.id.listview, 0).findViewById(R.id.img_del).performClick();
		waitFor(() -> count(list, R.id.listview) == 2);
		assertEquals("北京市朝阳区建国路88号", text(row(list, R.id.listview, 0), R.id.tv_address));
		assertEquals(2, backend.table("addresses").size());

		((ListView) list.findViewById(R.id.listview)).performItemClick(row(list, R.id.listview, 1), 1, 1);
		waitFor(list::isFinishing);
		JSONObject added = (JSONObject) backend.table("addresses").get(1);
		assertEquals("1", added.getString("isdefault"));
		assertEquals("北京市海淀区中关村大街27号", text(profile(), R.id.tv_changyong_dz));
	}

	@Test
	public void levelFromSpendingWithItsTwoPages() {
		// Adds a 2500 payment of type 2 for user 1. With the seeded records this puts the user at
		// gold level, 2500 short of the next level.
		backend.table("records").add(new JSONObject().fluentPut("userId", "1").fluentPut("type", "2").fluentPut("realPay", "2500"));
		Activity level = open(profile(), R.id.rl_dengji);
		assertTrue(level instanceof MyDengJiActivity);
		waitFor(() -> !text(level, R.id.tv_huiyuan).isEmpty());
		assertEquals("黄金会员", text(level, R.id.tv_huiyuan));
		assertEquals("(享受1.5倍积分)", text(level, R.id.tv_guize));
		assertTrue(shown(level.findViewById(R.id.tv_three)));
		assertEquals("还差2500.0升级", text(level, R.id.tv_three));
		// getCreatedFromResId confirms that the badge background was made from the gold drawable.
		assertEquals(R.drawable.huangjin, shadowOf(level.findViewById(R.id.img_dengji).getBackground()).getCreatedFromResId());

		// Both info pages load HTML into a WebView through loadDataWithBaseURL. The test waits for
		// that call, then checks one phrase from each page.
		Activity rights = open(level, R.id.rl_dengji);
		assertTrue(rights instanceof DengJiQuanXianActivity);
		WebView w = (WebView) rights.findViewById(R.id.webview);
		waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("等级特权"));

		Activity rule = open(level, R.id.rl_tisheng);
		assertTrue(rule instanceof UpRuleActivity);
		WebView r = (WebView) rule.findViewById(R.id.webviews);
		waitFor(() -> shadowOf(r).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(r).getLastLoadDataWithBaseURL().data.contains("累计消费满500元"));
	}
}
