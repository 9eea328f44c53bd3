/*
 * Exercises the home screen and the screens it opens through Robolectric. Each test seeds or edits
 * the base class's backend tables, fakes the device position with locate, and builds MainActivity
 * with home(). It then clicks views and checks shown texts, started intents, toasts and the orders
 * written back. The static location fields in StaticValues are reset before and after every test,
 * and the list fragment's timer is cancelled after any test that built the home through home().
 * Map markers carry their driver as JSON in the title, which driverMarkers parses, while
 * orders(userId) reads back what an order submission stored.
 */
package com.dalvilix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.dalvilix.activity.map.SfdjApplication;
import com.dalvilix.activity.ui.DriverDetailsActivity;
import com.dalvilix.activity.ui.HandDoAddressActivity;
import com.dalvilix.activity.ui.MainActivity;
import com.dalvilix.activity.ui.MoreActivity;
import com.dalvilix.activity.ui.MyAccountActivity;
import com.dalvilix.activity.ui.MyChongZhiActivity;
import com.dalvilix.activity.ui.MyDataActivity;
import com.dalvilix.activity.ui.MyOrderActivity;
import com.dalvilix.activity.ui.MyPriceActivity;
import com.dalvilix.activity.ui.MyShareActivity;
import com.dalvilix.activity.ui.MyYouHuiActivity;
import com.dalvilix.activity.ui.PuTongLoginActivity;
import com.dalvilix.activity.ui.ScoreActivity;
import com.dalvilix.activity.ui.ShangJiaYouHuiActivity;
import com.dalvilix.activity.ui.XieYiActivity;
import com.dalvilix.activity.ui.XieYiStaticActivity;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.activity.view.SampleListFragment;

/** issue 3: the home screen's jobs (agreement, nearby drivers, order now, start address, driver details, left menu) */
public class HomeTest extends AppTestBase {
	/**
	 * Set only by home(). JUnit builds a new test instance for each test, so this stays null in
	 * tests that build the activity another way, and stopPolling then skips the cancel.
	 */
	private ActivityController<MainActivity> home;

	/** the location fields are static: each test starts unlocated */
	@Before
	@After
	public void unlocated() {
		// The chained assignment zeroes the user's and the map's coordinates together, so no
		// position from an earlier test survives into the next.
		StaticValues.MyLatitude = StaticValues.MyLongitude = StaticValues.Latitude = StaticValues.Longitude = 0;
		// Both address fields are cleared, so a hand-picked start address from one test can't
		// appear as the start address of the next.
		StaticValues.MyGetAddress = StaticValues.handGetAddress = "";
		// The city goes back to 北京市, where the other tests locate, after
		// driverOrderRefusedWhereTheServiceIsNotOpen locates in 广州市.
		StaticValues.GetCity = "北京市";
		StaticValues.isChange = "1";
	}

	@After
	public void stopPolling() {
		// Only tests that called home() have a list fragment whose timer needs stopping; without
		// the cancel it would be left running past the test's end.
		if (home != null) {
			list().mTimerWait.cancel();
		}
	}

	/** the device's position and the address its geocoder gives */
	private void locate(double lat, double lng, String address, String city) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		// The fix is pushed through the shadow LocationManager as a GPS update. Every test here
		// calls locate before home() so the first reading already has it.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, address);
		a.setLocality(city);
		shadowOf(((SfdjApplication) app).mLocationClient.getGeocoder()).setFromLocation(Collections.singletonList(a));
	}

	private MainActivity home() {
		// setup() takes the activity through its lifecycle up to visible. The controller is kept
		// so tests can pause and resume the home later.
		home = Robolectric.buildActivity(MainActivity.class).setup();
		return home.get();
	}

	private SampleListFragment list() {
		// The fragment in R.id.center_frame is the driver list whose timer stopPolling cancels.
		return (SampleListFragment) home.get().getSupportFragmentManager().findFragmentById(R.id.center_frame);
	}

	private BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	/** driver markers (their titles), once the map shows the drivers and the user's own marker */
	private List<JSONObject> driverMarkers(Activity a) {
		// Four overlays are the three seeded drivers plus the user's own marker. Markers with an
		// empty title are skipped, so only the driver JSON in the other titles is parsed.
		waitFor(() -> map(a).getOverlays().size() == 4);
		List<JSONObject> drivers = new ArrayList<JSONObject>();
		for (Overlay o : map(a).getOverlays()) {
			if (!((Marker) o).getTitle().isEmpty()) {
				drivers.add(JSONObject.parseObject(((Marker) o).getTitle()));
			}
		}
		return drivers;
	}

	private JSONArray orders(String userId) {
		JSONArray out = new JSONArray();
		// The whole orders table is scanned on each call. When the user has no order the result is
		// an empty array rather than null, which the isEmpty checks rely on.
		for (Object o : backend.table("orders")) {
			if (userId.equals(((JSONObject) o).getString("userId"))) {
				out.add(o);
			}
		}
		return out;
	}

	private String agreement() {
		// The expected agreement is the content of the first entry in the backend's pages.
		return backend.db.getJSONArray("pages").getJSONObject(0).getString("content");
	}

	private void waitPage(Activity a) {
		WebView page = (WebView) a.findViewById(R.id.webview);
		// The page is loaded through loadDataWithBaseURL, so the check waits for that call and
		// compares its data field, not a URL.
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertEquals(agreement(), shadowOf(page).getLastLoadDataWithBaseURL().data);
	}

	// ---------- 1. agreement ----------

	@Test
	public void agreementAcceptedOpensHomeAndRecordsFirstRun() {
		// With type "0" the agreement shows without the back bar. Accepting opens MainActivity,
		// finishes this screen and stores false for both first-run flags.
		Activity xieyi = launch(XieYiActivity.class, new Intent().putExtra("type", "0"));
		waitPage(xieyi);
		assertFalse(shown(xieyi.findViewById(R.id.ll_back)));
		click(xieyi, R.id.btn_xieyi_yes);
		assertEquals(MainActivity.class.getName(), nextStarted(xieyi).getComponent().getClassName());
		assertTrue(xieyi.isFinishing());
		// Each flag is read from a preferences file of the same name with a default of true, so
		// only a stored false passes.
		for (String flag : new String[] { "isFirstUse", "isFirstGetMap" }) {
			assertFalse(app.getSharedPreferences(flag, Context.MODE_PRIVATE).getBoolean(flag, true));
		}

		// With the pages table emptied, a fresh launch finds no agreement and shows the no-data
		// toast instead of a page.
		backend.table("pages").clear();
		launch(XieYiActivity.class, new Intent().putExtra("type", "0"));
		waitToast("没有找到数据");
	}

	@Test
	public void agreementGateDeclinesAndViewFromMoreGoesBack() {
		// With type "0" this screen is the gate with the bottom buttons. Declining only finishes
		// it: nothing is started and isFirstUse keeps its default of true.
		Activity gate = launch(XieYiStaticActivity.class, new Intent().putExtra("type", "0"));
		waitPage(gate);
		assertFalse(shown(gate.findViewById(R.id.ll_back)));
		assertTrue(shown(gate.findViewById(R.id.ll_xieyi_dibu)));
		click(gate, R.id.btn_xieyi_no);
		assertTrue(gate.isFinishing());
		assertNull(shadowOf(gate).getNextStartedActivity());
		assertTrue(app.getSharedPreferences("isFirstUse", Context.MODE_PRIVATE).getBoolean("isFirstUse", true));

		// Type "1" is the read-only view: the back bar shows, the bottom buttons are hidden and
		// back finishes the screen.
		Activity view = launch(XieYiStaticActivity.class, new Intent().putExtra("type", "1"));
		waitPage(view);
		assertTrue(shown(view.findViewById(R.id.ll_back)));
		assertFalse(shown(view.findViewById(R.id.ll_xieyi_dibu)));
		click(view, R.id.ll_back);
		assertTrue(view.isFinishing());
	}

	// ---------- 2. nearby drivers ----------

	@Test
	public void nearbyDriversOnMapAndListNearestFirst() {
		locate(39.975, 116.315, "北京市海淀区中关村大街1号", "北京市");
		MainActivity main = home();
		waitFor(() -> text(main, R.id.tv_address).equals("北京市海淀区中关村大街1号"));
		List<JSONObject> drivers = driverMarkers(main);
		assertEquals(3, drivers.size());
		waitFor(() -> count(main, R.id.lv_drivers_list) == 3);
		// 孙师傅 stands at 39.98,116.31: the nearest
		assertEquals("孙师傅", text(row(main, R.id.lv_drivers_list, 0), R.id.tv_driver_user));
		assertEquals("王师傅", text(row(main, R.id.lv_drivers_list, 1), R.id.tv_driver_user));
		// The device is at 39.975,116.315 and personId 3 is 0.005° off on each axis. That is about
		// 0.56 km north and 0.43 km east, roughly 0.70 km in all, which fits the 0.x km pattern.
		assertTrue(text(row(main, R.id.lv_drivers_list, 0), R.id.tv_driver_juli).matches("距离： 0\\.\\d+公里"));

		// ll_right toggles between the two views: the first press hides bmapView and shows the
		// list, the second brings the map back.
		click(main, R.id.ll_right);
		assertTrue(shown(main.findViewById(R.id.rl_drivers_list)));
		assertFalse(shown(main.findViewById(R.id.bmapView)));
		// Tapping the row's access area opens DriverDetailsActivity with the driver's JSON in the
		// driverId extra. Row 0 is personId 3, the nearest driver.
		row(main, R.id.lv_drivers_list, 0).findViewById(R.id.rl_item_access).performClick();
		Intent details = nextStarted(main);
		assertEquals(DriverDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("3", JSONObject.parseObject(details.getStringExtra("driverId")).getString("personId"));
		click(main, R.id.ll_right);
		assertTrue(shown(main.findViewById(R.id.bmapView)));

		// moved next to 赵师傅 (39.93,116.44): locate again
		locate(39.931, 116.439, "北京市朝阳区东三环中路1号", "北京市");
		// get_new_location rereads the position set just above. The list is waited on until its
		// first row changes, because the old list also has three rows.
		click(main, R.id.get_new_location);
		waitFor(() -> text(main, R.id.tv_address).equals("北京市朝阳区东三环中路1号"));
		waitFor(() -> count(main, R.id.lv_drivers_list) == 3 && text(row(main, R.id.lv_drivers_list, 0), R.id.tv_driver_user).equals("赵师傅"));
		// The first parsed marker is expected to be personId 2, the driver now nearest.
		assertEquals("2", driverMarkers(main).get(0).getString("personId"));
	}

	@Test
	public void driversFailingAfterHomeClosedOnlyTellIt() {
		// Built without home(), so stopPolling leaves it alone. The full lifecycle to destroy runs
		// inside beforeAnswer, and the test expects only the network-failure toast.
		ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
		failing(() -> beforeAnswer(() -> closed.pause().resume().pause().stop().destroy()), "获取网络数据失败");
	}

	// ---------- 3. order a driver now ----------

	@Test
	public void orderNowFromHome() {
		// User "1" is logged in before home() so the order panel fills its phone field.
		loggedIn("1", "13800000000", "1");
		locate(39.916, 116.405, "北京市东城区东长安街1号", "北京市");
		MainActivity main = home();
		waitFor(() -> text(main, R.id.tv_address).equals("北京市东城区东长安街1号"));
		click(main, R.id.btn_woyao_daijia);
		assertTrue(shown(main.findViewById(R.id.rl_do_order)));
		assertEquals("北京市东城区东长安街1号", text(main, R.id.tv_map_address));
		assertEquals("13800000000", text(main, R.id.et_yuyue_phone));
		// A single down press on each stepper is expected to leave 20 minutes and 1 person.
		click(main, R.id.iv_num_down1);
		click(main, R.id.iv_num_down2);
		assertEquals("20", text(main, R.id.tv_wait_time));
		assertEquals("1", text(main, R.id.tv_person_num));
		// The stepper values are capped: ten up presses from 20 reach 60, not 70, and from 1 reach
		// 10, not 11.
		for (int i = 0; i < 10; i++) {
			click(main, R.id.iv_num_up1);
			click(main, R.id.iv_num_up2);
		}
		assertEquals("60", text(main, R.id.tv_wait_time));
		assertEquals("10", text(main, R.id.tv_person_num));
		// Five down presses from 60 give 35, so the wait time moves in steps of 5 minutes.
		for (int i = 0; i < 5; i++) {
			click(main, R.id.iv_num_down1);
		}
		click(main, R.id.iv_num_down2);
		assertEquals("35", text(main, R.id.tv_wait_time));
		assertEquals("9", text(main, R.id.tv_person_num));

		click(main, R.id.btn_order_yes);
		waitFor(() -> shown(main.findViewById(R.id.ll_order_dialog)));
		assertFalse(shown(main.findViewById(R.id.ll_order_message)));
		// The order is read back from the backend, with the panel's values stored as strings.
		JSONObject order = orders("1").getJSONObject(0);
		assertEquals("北京市东城区东长安街1号", order.getString("startAddress"));
		assertEquals("13800000000", order.getString("tel"));
		assertEquals("35", order.getString("waitTime"));
		assertEquals("9", order.getString("personNumber"));
		assertEquals("4", order.getString("istatus"));
		// the nearest free driver is assigned: 王师傅 at 39.915,116.404
		assertEquals("1", order.getString("personId"));
	}

	/** the contacts app, which the picker asks */
	public static class Contacts extends ContentProvider {
		/**
		 * Two kinds of query are answered. A URI under the phone-data URI gets one spaced number;
		 * any other URI gets one contact row with _ID "7" and HAS_PHONE_NUMBER "1".
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				c.addRow(new Object[] { "139 1234 5678" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER });
			c.addRow(new Object[] { "7", "1" });
			return c;
		}

		/**
		 * Only query returns data; the other abstract methods are met with empty answers.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void orderNowNeedsLoginAndPhoneWhichContactsCanGive() {
		// No user is logged in yet, so confirming the order starts the login screen instead of
		// submitting.
		locate(39.916, 116.405, "北京市东城区东长安街1号", "北京市");
		MainActivity main = home();
		waitFor(() -> !text(main, R.id.tv_address).isEmpty());
		click(main, R.id.btn_woyao_daijia);
		click(main, R.id.btn_order_yes);
		assertEquals(PuTongLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		// A logged-in user with an empty phone gets the phone toast, and no order is stored.
		loggedIn("1", "", "1");
		click(main, R.id.btn_woyao_daijia);
		click(main, R.id.btn_order_yes);
		waitToast("请输入或选择联系人电话后操作!");
		assertTrue(orders("1").isEmpty());

		// The provider is registered under the contacts authority, so the picker's lookups reach
		// it.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		click(main, R.id.iv_change_phone);
		Intent pick = nextStarted(main);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The result names contact 7. Its number "139 1234 5678" comes back as 13912345678 with
		// the spaces removed, and the order is then stored with it.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("13912345678", text(main, R.id.et_yuyue_phone));
		click(main, R.id.btn_order_yes);
		waitFor(() -> shown(main.findViewById(R.id.ll_order_dialog)));
		assertEquals("13912345678", orders("1").getJSONObject(0).getString("tel"));
	}

	// ---------- 4. start address by hand ----------

	@Test
	public void handPickedStartAddressIsShownAndOrderedWith() {
		loggedIn("1", "13800000000", "1");
		locate(39.916, 116.405, "北京市东城区东长安街1号", "北京市");
		MainActivity main = home();
		waitFor(() -> !text(main, R.id.tv_address).isEmpty());

		// a used address
		click(main, R.id.rl_hand_do_address);
		Activity pick = follow(main);
		assertEquals(HandDoAddressActivity.class, pick.getClass());
		ListView used = (ListView) pick.findViewById(R.id.listview);
		// The used-address list has two rows; picking item 1 finishes the screen.
		waitFor(() -> used.getAdapter().getCount() == 2);
		quickly(() -> used.performItemClick(null, 1, 1));
		assertTrue(pick.isFinishing());
		// The home is paused and resumed before the check, because the chosen address is expected
		// only once it is back in front.
		home.pause().resume();
		assertEquals("北京市朝阳区建国路88号", text(main, R.id.tv_address));

		// a typed one, from the order panel
		click(main, R.id.btn_woyao_daijia);
		assertEquals("北京市朝阳区建国路88号", text(main, R.id.tv_map_address));
		click(main, R.id.iv_change_address);
		Activity typed = follow(main);
		// An empty search key is refused with a toast and the screen stays open. After typing, the
		// same button finishes it, and the typed address fills both tv_address and the panel
		// field.
		click(typed, R.id.btn_queding);
		waitToast("地址不能为空!");
		assertFalse(typed.isFinishing());
		type(typed, R.id.searchkey, "北京市西城区金融街1号");
		quickly(() -> click(typed, R.id.btn_queding));
		assertTrue(typed.isFinishing());
		home.pause().resume();
		assertEquals("北京市西城区金融街1号", text(main, R.id.tv_address));
		assertEquals("北京市西城区金融街1号", text(main, R.id.tv_map_address));
		click(main, R.id.btn_order_yes);
		waitFor(() -> shown(main.findViewById(R.id.ll_order_dialog)));
		assertEquals("北京市西城区金融街1号", orders("1").getJSONObject(0).getString("startAddress"));
	}

	// ---------- 5. driver details ----------

	@Test
	public void driverDetailsFromMarkerWithPagedCommentsAndOrderNow() {
		// Ten added comments for personId 1 make twelve in all, per the 评价详情(12) check. The first
		// page shows 10, a pull-up adds 2, a second pull-up toasts there is no more, and a
		// pull-down reloads the first 10.
		for (int i = 0; i < 10; i++) {
			backend.table("comments").add(JSONObject.parseObject("{\"personId\":\"1\",\"score_numNum\":\"5\",\"comment_text\":\"好评" + i
					+ "\",\"create_time\":\"2024-01-01 20:00:00\"}"));
		}
		locate(39.916, 116.405, "北京市东城区东长安街1号", "北京市");
		MainActivity main = home();
		waitFor(() -> !text(main, R.id.tv_address).isEmpty());
		driverMarkers(main);
		// The count is changed after the markers came, so seeing 321 on the details screen means
		// the driver is fetched anew rather than read from the marker's JSON.
		backend.table("drivers").getJSONObject(0).put("djNum", "321"); // a drive since the list came
		// The marker for personId 1 is clicked through the map's own listener, as a tap would be.
		for (Overlay o : map(main).getOverlays()) {
			if (((Marker) o).getTitle().contains("王师傅")) {
				map(main).getOnMarkerClickListener().onMarkerClick((Marker) o);
			}
		}
		Activity details = follow(main);
		assertEquals("王师傅", text(details, R.id.tv_driver_user));
		assertEquals("BJ1001", text(details, R.id.tv_driver_id));
		waitFor(() -> text(details, R.id.tv_pingjia_num).equals("评价详情(12)"));
		waitFor(() -> text(details, R.id.tv_driver_num).equals("代驾：321"));
		assertTrue(shown(details.findViewById(R.id.tv_onlines)));

		waitFor(() -> count(details, R.id.lv_driver_pingjia_list) == 10);
		assertEquals("驾驶平稳，服务周到", text(row(details, R.id.lv_driver_pingjia_list, 0), R.id.tv_content));
		pull(details, R.id.main_pull_refresh_view, true);
		waitFor(() -> count(details, R.id.lv_driver_pingjia_list) == 12);
		pull(details, R.id.main_pull_refresh_view, true);
		waitToast("没有更多内容了！");
		pull(details, R.id.main_pull_refresh_view, false);
		waitFor(() -> count(details, R.id.lv_driver_pingjia_list) == 10);

		// Logged out, order now starts the login screen. After loggedIn the same button opens the
		// panel, filled with the located address and the user's phone.
		click(details, R.id.btn_do_order_now);
		assertEquals(PuTongLoginActivity.class.getName(), nextStarted(details).getComponent().getClassName());
		loggedIn("1", "13800000000", "1");
		click(details, R.id.btn_do_order_now);
		assertTrue(shown(details.findViewById(R.id.rl_do_order)));
		assertEquals("北京市东城区东长安街1号", text(details, R.id.tv_map_address));
		assertEquals("13800000000", text(details, R.id.tv_yuyue_phone));
		click(details, R.id.btn_order_yes);
		waitFor(() -> shown(details.findViewById(R.id.ll_order_dialog)));
		assertFalse(shown(details.findViewById(R.id.ll_order_message)));
		assertEquals("1", orders("1").getJSONObject(0).getString("personId"));
	}

	@Test
	public void driverOrderRefusedWhereTheServiceIsNotOpen() {
		// The user is located in 广州市, and requestLocation is called directly because no home is
		// built. The details screen gets the second backend driver's JSON, and the order must be
		// refused with no order stored.
		loggedIn("1", "13800000000", "1");
		locate(23.13, 113.26, "广州市越秀区中山五路1号", "广州市");
		((SfdjApplication) app).mLocationClient.requestLocation();
		JSONObject driver = backend.table("drivers").getJSONObject(1);
		Activity details = launch(DriverDetailsActivity.class, new Intent().putExtra("driverId", driver.toJSONString()));
		click(details, R.id.btn_do_order_now);
		click(details, R.id.btn_order_yes);
		waitToast("当前城市未开通服务");
		assertTrue(shown(details.findViewById(R.id.ll_order_message)));
		assertTrue(orders("1").isEmpty());
	}

	// ---------- 6. left menu ----------

	private String started(Activity a, int id) {
		// Clicks the view and returns the class name of the activity that the click started.
		click(a, id);
		return nextStarted(a).getComponent().getClassName();
	}

	@Test
	public void leftMenuShowsTheUserAndOpensEachEntry() {
		// One type "2" record of 600 for user 1 drives the level icon. The head picture URL points
		// under serverurl so that img_touxiang gets a drawable.
		backend.table("records").add(JSONObject.parseObject("{\"userId\":\"1\",\"type\":\"2\",\"realPay\":\"600\"}"));
		backend.table("users").getJSONObject(0).put("user_pic", StaticValues.serverurl + "img/head.png");
		loggedIn("1", "13800000000", "1");
		MainActivity main = home();
		click(main, R.id.ll_left);
		assertTrue(shown(main.findViewById(R.id.left_frame)));
		waitFor(() -> text(main, R.id.tv_username).equals("张先生"));
		assertEquals("13800000000", text(main, R.id.tv_phone));
		assertEquals("余额:100.0", text(main, R.id.tv_yu_e));
		assertEquals("积分:1200", text(main, R.id.tv_jifen));
		assertFalse(shown(main.findViewById(R.id.rl_kuaisu)));
		// spent 600: 白银
		assertEquals(R.drawable.baiyin, shadowOf(main.findViewById(R.id.img_dengji).getBackground()).getCreatedFromResId());
		waitFor(() -> ((ImageView) main.findViewById(R.id.img_touxiang)).getDrawable() != null);

		// ids and screens are parallel arrays: entry i of ids must start screens[i]. The balance
		// entry and the account icon both open MyAccountActivity.
		int[] ids = { R.id.rl_xianshi, R.id.ly_yu_e, R.id.ly_jifen, R.id.img_myzhanghu, R.id.img_mydingdan, R.id.img_myyouhui,
				R.id.img_mychongzhi, R.id.img_myfenxiang, R.id.img_myprice, R.id.ly_more, R.id.ly_shangjia };
		Class<?>[] screens = { MyDataActivity.class, MyAccountActivity.class, ScoreActivity.class, MyAccountActivity.class,
				MyOrderActivity.class, MyYouHuiActivity.class, MyChongZhiActivity.class, MyShareActivity.class, MyPriceActivity.class,
				MoreActivity.class, ShangJiaYouHuiActivity.class };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(screens[i].getName(), started(main, ids[i]));
		}
		// tv_phonenum opens the dialer with a tel: URI rather than placing a call.
		click(main, R.id.tv_phonenum);
		Intent dial = nextStarted(main);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
	}

	@Test
	public void leftMenuLoggedOutSendsToLogin() {
		MainActivity main = home();
		click(main, R.id.ll_left);
		// Logged out, the quick-login row replaces the user's row and the balance and points area.
		// Each entry in the loop sends to login, while price and more open without it.
		assertTrue(shown(main.findViewById(R.id.rl_kuaisu)));
		assertFalse(shown(main.findViewById(R.id.rl_xianshi)));
		assertFalse(shown(main.findViewById(R.id.ly_yu_ji)));
		String login = PuTongLoginActivity.class.getName();
		for (int id : new int[] { R.id.rl_kuaisu, R.id.ly_jifen, R.id.img_myzhanghu, R.id.img_mydingdan, R.id.img_myyouhui,
				R.id.img_mychongzhi, R.id.img_myfenxiang }) {
			assertEquals(login, started(main, id));
		}
		assertEquals(MyPriceActivity.class.getName(), started(main, R.id.img_myprice));
		assertEquals(MoreActivity.class.getName(), started(main, R.id.ly_more));

		// a stored user the backend does not know: its refusal is shown
		loggedIn("999", "13000000000", "1");
		// Pausing and resuming makes the menu ask the backend again for the stored user, so its
		// refusal is expected as a toast.
		home.pause().resume();
		waitToast("用户不存在");
	}
}
