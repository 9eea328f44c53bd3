/*
 * Robolectric tests of the booking screens against the local backend: advance booking from home,
 * the business charter and custom driver forms, and the price table with its city picker. The
 * located city in StaticValues.GetCity is shared static state, so a @Before step sets it to 上海市
 * and an @After step restores the earlier value. Helpers read list cells through their adapters,
 * pick a date and time through the two picker fragments, and run the address screen and hand its
 * result back. Each test then checks both the screen and the row the backend stored.
 */
package com.dalvilix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvilix.activity.ui.CityActivity;
import com.dalvilix.activity.ui.DriverDingZhiActivity;
import com.dalvilix.activity.ui.GetYuYueAddressActivity;
import com.dalvilix.activity.ui.MainActivity;
import com.dalvilix.activity.ui.MyOrderActivity;
import com.dalvilix.activity.ui.MyPriceActivity;
import com.dalvilix.activity.ui.PuTongLoginActivity;
import com.dalvilix.activity.ui.YuYueActivity;
import com.dalvilix.activity.util.StaticValues;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

public class BookingTest extends AppTestBase {

	/** the phone's contacts: one person, whose number is written with spaces */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() { return true; }

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Phone data URIs start with Phone.CONTENT_URI. Anything else, such as the picked
			// contact, gets the id and has-number row.
			boolean phones = uri.toString().startsWith(Phone.CONTENT_URI.toString());
			MatrixCursor c = new MatrixCursor(phones ? new String[] { Phone.NUMBER }
					: new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER });
			// The number is stored with spaces, and the booking test expects the field to show it
			// as 13911112222.
			c.addRow(phones ? new Object[] { "139 1111 2222" } : new Object[] { "7", "1" });
			return c;
		}

		@Override
		public String getType(Uri uri) { return null; }

		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }

		@Override
		public int delete(Uri uri, String s, String[] a) { return 0; }

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private String city;

	@Before
	public void locatedInShanghai() {
		city = StaticValues.GetCity;
		// Screens take their city from this value; tests expect it as 上海, without 市, in price
		// lists and stored orders.
		StaticValues.GetCity = "上海市";
	}

	@After
	public void locatedAsBefore() {
		StaticValues.GetCity = city;
	}

	/**
	 * Builds the row fresh from the adapter rather than reading an on-screen child, so it works
	 * whether or not the list has been laid out.
	 */
	private String cell(Activity a, int list, int pos, int id) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(list);
		return ((TextView) v.getAdapter().getView(pos, null, v).findViewById(id)).getText().toString();
	}

	private void waitRows(Activity a, int list, int n) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(list);
		// The adapter can be null until the first answer arrives, so it is checked before its
		// count.
		waitFor(() -> v.getAdapter() != null && v.getAdapter().getCount() == n);
	}

	/** waits until row pos of the list shows value in view id */
	private void waitCell(Activity a, int list, int pos, int id, String value) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(list);
		// The count check keeps getView from being called past the end while rows are still
		// loading.
		waitFor(() -> v.getAdapter() != null && v.getAdapter().getCount() > pos && cell(a, list, pos, id).equals(value));
	}

	/** picks a day, then an hour and minute, with the screen's two picker dialogs */
	private void pickTime(FragmentActivity a, int year, int month, int day, int hour, int minute) {
		FragmentManager fm = a.getSupportFragmentManager();
		click(a, R.id.rl_start_time);
		// The date dialog is shown through the fragment manager, which can happen after the click
		// returns, so the test waits for its tag.
		waitFor(() -> fm.findFragmentByTag("datepicker") != null);
		DatePickerDialog date = (DatePickerDialog) fm.findFragmentByTag("datepicker");
		// The month is zero-based: 5 shows as June, so (2027, 5, 20) becomes 2027-06-20.
		date.onDayOfMonthSelected(year, month, day);
		date.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
		// Confirming the date is what opens the time dialog, so the date must be picked before the
		// time.
		waitFor(() -> fm.findFragmentByTag("timepicker") != null);
		TimePickerDialog time = (TimePickerDialog) fm.findFragmentByTag("timepicker");
		((RadialPickerLayout) time.getView().findViewById(com.fourmob.datetimepicker.R.id.time_picker)).setTime(hour, minute);
		time.getView().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
	}

	/** opens the address screen from row, enters the address and hands its result back */
	private void pickAddress(Activity a, int row, String address) {
		click(a, row);
		Intent pick = nextStarted(a);
		// The address screen is launched with the exact intent the caller started, so its result
		// can go back to the same request.
		Activity screen = launch(GetYuYueAddressActivity.class, pick);
		type(screen, R.id.searchkey, address);
		// quickly fails the test if the confirm click holds the main thread for 10 s or more.
		quickly(() -> click(screen, R.id.btn_queding));
		assertTrue(screen.isFinishing());
		// Forwards the address screen's result code and data to the caller, as the framework does
		// when a started screen finishes.
		shadowOf(a).receiveResult(pick, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/**
	 * Asserts that the table holds exactly one row and returns it, so each test also proves that
	 * nothing was sent twice.
	 */
	private JSONObject last(String table) {
		JSONArray t = backend.table(table);
		assertEquals(1, t.size());
		return t.getJSONObject(0);
	}

	@Test
	public void bookAheadFromHomeShowsInCurrentOrders() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		loggedIn("1", "13800000000", "1");
		Activity main = launch(MainActivity.class);
		click(main, R.id.btn_yuyue);
		YuYueActivity yuyue = (YuYueActivity) launch(YuYueActivity.class, nextStarted(main));
		// 上海 (id 2) 旧代 prices, then 商代
		waitRows(yuyue, R.id.lv_list_price, 2);
		// The first tab lists two rows. Switching to 商代 must replace them, after which row 0 reads
		// 55.
		assertEquals("65", cell(yuyue, R.id.lv_list_price, 1, R.id.tv_day_price));
		click(yuyue, R.id.btn_shang_dai);
		waitCell(yuyue, R.id.lv_list_price, 0, R.id.tv_day_price, "55");

		pickTime(yuyue, 2027, 5, 20, 21, 5);
		// Month 5 with 21:05 gives 2027-06-20 21:05:00 in the start-time field.
		assertEquals("2027-06-20 21:05:00", text(yuyue, R.id.tv_start_time));
		pickAddress(yuyue, R.id.rl_qi, "上海市人民广场");
		pickAddress(yuyue, R.id.rl_zhong, "上海虹桥站");
		assertEquals("上海虹桥站", text(yuyue, R.id.tv_address_zhi));
		click(yuyue, R.id.iv_change_phone);
		Intent contacts = nextStarted(yuyue);
		assertEquals(Intent.ACTION_PICK, contacts.getAction());
		shadowOf(yuyue).receiveResult(contacts, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		// The picked contact's spaced number fills the phone field without spaces.
		assertEquals("13911112222", text(yuyue, R.id.et_phone));
		// Two taps raise the riders from 1 to 3, stored as personNumber.
		click(yuyue, R.id.num_up);
		click(yuyue, R.id.num_up);
		click(yuyue, R.id.btn_yue);
		waitFor(yuyue::isFinishing);

		JSONObject o = last("orders");
		assertEquals("16", o.getString("istatus"));
		assertEquals("2", o.getString("orderType"));
		assertEquals("3", o.getString("personNumber"));
		assertEquals("13911112222", o.getString("tel"));
		assertEquals("2027-06-20 21:05:00", o.getString("appointmentTime"));
		assertEquals("上海虹桥站", o.getString("endAddress"));
		assertEquals("上海", o.getString("cityName"));
		// The stored price 55 is the 商代 row-0 figure shown before booking.
		assertEquals("55", o.getString("price"));

		// The new order shows in current orders with its type label and start address.
		Activity orders = launch(MyOrderActivity.class);
		waitRows(orders, R.id.lv_dingdan, 1);
		assertEquals("预约商代", cell(orders, R.id.lv_dingdan, 0, R.id.tv_type));
		assertEquals("上海市人民广场", cell(orders, R.id.lv_dingdan, 0, R.id.tv_address));
	}

	/**
	 * Validation order is login, phone, time, then start place. No refusal writes an order.
	 */
	@Test
	public void bookAheadChecksLoginPhoneTimeAndStartInOrder() {
		YuYueActivity yuyue = launch(YuYueActivity.class);
		click(yuyue, R.id.btn_yue);
		// Without a login, booking starts the password login screen instead.
		assertEquals(PuTongLoginActivity.class.getName(), nextStarted(yuyue).getComponent().getClassName());

		loggedIn("1", "13800000000", "1");
		type(yuyue, R.id.et_phone, "");
		click(yuyue, R.id.btn_yue);
		waitToast("请输入或选择联系人电话后操作!");
		type(yuyue, R.id.et_phone, "13800000000");
		click(yuyue, R.id.btn_yue);
		waitToast("请选择预约时间后操作!");
		pickTime(yuyue, 2027, 0, 5, 8, 30);
		assertEquals("2027-01-05 08:30:00", text(yuyue, R.id.tv_start_time));
		click(yuyue, R.id.btn_yue);
		waitToast("请选择出发地点后操作!");
		assertFalse(yuyue.isFinishing());
		assertTrue(backend.table("orders").isEmpty());

		// riders stay within 1..8
		click(yuyue, R.id.num_down);
		// num_down at 1 leaves 1, and nine taps up from 1 stop at 8 rather than reaching 10.
		assertEquals("1", text(yuyue, R.id.num_num));
		for (int i = 0; i < 9; i++) click(yuyue, R.id.num_up);
		assertEquals("8", text(yuyue, R.id.num_num));

		// no destination chosen: none is sent
		pickAddress(yuyue, R.id.rl_qi, "上海市人民广场");
		click(yuyue, R.id.btn_yue);
		waitFor(yuyue::isFinishing);
		// A missing destination is stored as an empty string.
		assertEquals("", last("orders").getString("endAddress"));
	}

	@Test
	public void businessCarKeepsClassAndTrip() {
		loggedIn("1", "13800000000", "1");
		YuYueActivity yuyue = launch(YuYueActivity.class);
		// Switching to 商包 shows its option panel and hides the 商代 one. Choosing hh marks only that
		// option.
		click(yuyue, R.id.btn_shang_bao);
		assertTrue(shown(yuyue.findViewById(R.id.ly_shangbao)));
		assertFalse(shown(yuyue.findViewById(R.id.ly_shang_dai)));
		click(yuyue, R.id.rl_shangbao_hh);
		assertTrue(shown(yuyue.findViewById(R.id.img_shangbao_hh)));
		assertFalse(shown(yuyue.findViewById(R.id.img_shangbao_jj)));

		pickTime(yuyue, 2027, 10, 11, 9, 0);
		pickAddress(yuyue, R.id.rl_qi, "上海浦东机场");
		click(yuyue, R.id.num_up);
		type(yuyue, R.id.et_phone, "13766668888");
		click(yuyue, R.id.btn_yue);
		waitToast("包车信息已提交");
		assertTrue(yuyue.isFinishing());

		JSONObject b = last("business");
		assertEquals("1", b.getString("userId"));
		assertEquals("13766668888", b.getString("userphone"));
		assertEquals("3", b.getString("itype"));
		assertEquals("2027-11-11 09:00:00", b.getString("start_time"));
		// personNum "2" comes from one tap up from 1. end_address is empty because none was
		// chosen.
		assertEquals("2", b.getString("personNum"));
		assertEquals("上海浦东机场", b.getString("start_address"));
		assertEquals("", b.getString("end_address"));
		assertEquals("上海", b.getString("city_name"));
	}

	@Test
	public void customDriverSendsEveryOption() {
		loggedIn("1", "13800000000", "1");
		YuYueActivity yuyue = launch(YuYueActivity.class);
		click(yuyue, R.id.btn_ding_zhi);
		// The custom tab closes the booking screen and starts DriverDingZhiActivity, which fills
		// in the login phone.
		assertTrue(yuyue.isFinishing());
		Activity dz = launch(DriverDingZhiActivity.class, nextStarted(yuyue));
		assertEquals("13800000000", text(dz, R.id.et_phone));

		assertFalse(shown(dz.findViewById(R.id.ll_languages_two)));
		// Choosing the second foreign-language option shows the language rows, which start hidden.
		click(dz, R.id.btn_foreign_two);
		assertTrue(shown(dz.findViewById(R.id.ll_languages_one)) && shown(dz.findViewById(R.id.ll_languages_three)));
		click(dz, R.id.btn_languages_five);
		click(dz, R.id.btn_age_three);
		// The chosen option's text turns white and the others keep another colour; this colour is
		// how the test reads which option is chosen.
		int white = dz.getResources().getColor(R.color.whit);
		assertEquals(white, ((TextView) dz.findViewById(R.id.btn_age_three)).getCurrentTextColor());
		assertTrue(white != ((TextView) dz.findViewById(R.id.btn_age_one)).getCurrentTextColor());
		click(dz, R.id.btn_drivernum_two);
		click(dz, R.id.btn_address_two);
		click(dz, R.id.btn_hight_two);
		click(dz, R.id.btn_sex_two);
		type(dz, R.id.et_phone, "13922223333");
		type(dz, R.id.et_chujia, "300");
		type(dz, R.id.et_beizhu, "需要会讲德语");
		pickTime((FragmentActivity) dz, 2027, 2, 8, 19, 30);
		pickAddress(dz, R.id.rl_qi, "上海外滩");
		assertEquals("上海外滩", text(dz, R.id.tv_address_qi));
		pickAddress(dz, R.id.rl_zhong, "上海虹桥站");
		click(dz, R.id.btn_yue);
		waitToast("定制信息已提交");
		assertTrue(dz.isFinishing());

		JSONObject c = last("customs");
		// username is the login phone, while userphone is the typed contact number.
		assertEquals("13800000000", c.getString("username"));
		assertEquals("13922223333", c.getString("userphone"));
		assertEquals("上海外滩", c.getString("address"));
		assertEquals("2027-03-08 19:30:00", c.getString("start_time"));
		assertEquals("上海虹桥站", c.getString("end_address"));
		assertEquals("300", c.getString("psyprice"));
		assertEquals("需要会讲德语", c.getString("notes"));
		// The seven option codes are joined into one string, so one assertion checks them all in
		// order.
		assertEquals("3 2 2 2 2 1 5", c.getString("dtype") + " " + c.getString("dtimetype") + " " + c.getString("acctype") + " "
				+ c.getString("heighttype") + " " + c.getString("dsex") + " " + c.getString("isforlanguages") + " " + c.getString("forlanguagestype"));
	}

	/**
	 * Validation order is login, phone, price, time, then place. Nothing reaches the customs
	 * table.
	 */
	@Test
	public void customDriverChecksLoginPhonePriceTimeAndStart() {
		Activity dz = launch(DriverDingZhiActivity.class);
		click(dz, R.id.btn_yue);
		assertEquals(PuTongLoginActivity.class.getName(), nextStarted(dz).getComponent().getClassName());

		loggedIn("1", "13800000000", "1");
		click(dz, R.id.btn_yue);
		waitToast("请输入联系人电话后操作！");
		type(dz, R.id.et_phone, "13800000000");
		click(dz, R.id.btn_yue);
		waitToast("请输入您愿意出价多少后操作！");
		type(dz, R.id.et_chujia, "200");
		click(dz, R.id.btn_yue);
		waitToast("请选择出发时间后操作！");
		pickTime((FragmentActivity) dz, 2027, 0, 5, 8, 30);
		click(dz, R.id.btn_yue);
		waitToast("请选择地点后操作！");
		assertTrue(backend.table("customs").isEmpty());

		// Turning foreign language on and then off hides the language rows and their divider
		// again.
		click(dz, R.id.btn_foreign_two);
		click(dz, R.id.btn_foreign_one);
		assertFalse(shown(dz.findViewById(R.id.ll_languages_one)));
		assertFalse(shown(dz.findViewById(R.id.iv_languages_line)));
	}

	@Test
	public void priceTableByTabAndChosenCity() {
		Activity main = launch(MainActivity.class);
		// The price entry sits in the side menu, so ll_left must open it first.
		click(main, R.id.ll_left);
		click(main, R.id.img_myprice);
		// A controller lets the test stop the price screen while the city screen runs, and restart
		// it afterwards.
		ActivityController<MyPriceActivity> c = Robolectric.buildActivity(MyPriceActivity.class, nextStarted(main)).setup();
		MyPriceActivity price = c.get();
		assertEquals("上海", text(price, R.id.tv_shenqing));
		waitRows(price, R.id.lv_price, 2);
		// Row 1 of the first tab is the 22:00-07:00 band at 65.
		assertEquals("22:00-07:00", cell(price, R.id.lv_price, 1, R.id.tv_time));
		assertEquals("65", cell(price, R.id.lv_price, 1, R.id.tv_money));
		waitFor(() -> text(price, R.id.tv_content).startsWith("起步价含8公里"));
		click(price, R.id.ly_right);
		waitCell(price, R.id.lv_price, 0, R.id.tv_money, "320");

		// another city from the grid
		click(price, R.id.tv_shenqing);
		Intent pick = nextStarted(price);
		// The price screen is paused and stopped while the city screen runs, as it would be
		// beneath it.
		c.pause().stop();
		Activity city = launch(CityActivity.class, pick);
		assertEquals("上海", text(city, R.id.tv_cur_city));
		waitRows(city, R.id.gridview, 2);
		assertEquals("北京", cell(city, R.id.gridview, 0, R.id.tv_city));
		AdapterView<?> grid = (AdapterView<?>) city.findViewById(R.id.gridview);
		// Tapping the label in grid row 0, 北京, returns that city and closes the picker.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_city).performClick();
		assertTrue(city.isFinishing());
		shadowOf(price).receiveResult(pick, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		// Restarting goes through resume, where the price screen loads the chosen city: 北京 has
		// three rows, and row 2 costs 79.
		c.restart().start().resume();
		assertEquals("北京", text(price, R.id.tv_shenqing));
		waitRows(price, R.id.lv_price, 3);
		assertEquals("79", cell(price, R.id.lv_price, 2, R.id.tv_money));
		waitFor(() -> text(price, R.id.tv_content).startsWith("起步价含10公里"));
		click(price, R.id.ly_center);
		// The middle tab replaces the rows; its row 1 reads 69.
		waitCell(price, R.id.lv_price, 1, R.id.tv_money, "69");
	}

	@Test
	public void priceTableForCityWithoutPrices() {
		// 广州市 has no price table, so the screen shows the toast with an empty list and empty
		// notes.
		StaticValues.GetCity = "广州市";
		ActivityController<MyPriceActivity> c = Robolectric.buildActivity(MyPriceActivity.class).setup();
		MyPriceActivity price = c.get();
		waitToast("当前城市未开通价格表查询！");
		assertEquals("广州", text(price, R.id.tv_shenqing));
		assertEquals(0, ((AdapterView<?>) price.findViewById(R.id.lv_price)).getAdapter().getCount());
		assertEquals("", text(price, R.id.tv_content));

		// 北京 without its first table: the second tab still shows its rows and notes
		backend.table("cities").getJSONObject(0).getJSONObject("prices").put("1", new JSONArray());
		click(price, R.id.tv_shenqing);
		// A result built by hand with cityId "1" and cityName 北京 is used in place of running the
		// city grid.
		shadowOf(price).receiveResult(nextStarted(price), Activity.RESULT_OK, new Intent().putExtra("cityId", "1").putExtra("cityName", "北京"));
		// The toast text repeats the earlier one, so it is cleared first; otherwise the wait would
		// pass at once.
		ShadowToast.reset();
		// Pausing and resuming makes the screen load 北京 again. Its empty first table brings back
		// the toast, while the middle tab still has rows and notes.
		c.pause().resume();
		waitToast("当前城市未开通价格表查询！");
		click(price, R.id.ly_center);
		waitRows(price, R.id.lv_price, 2);
		waitFor(() -> text(price, R.id.tv_content).startsWith("起步价含10公里"));
	}
}
