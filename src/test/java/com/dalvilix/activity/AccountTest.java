/*
 * Robolectric tests of the account screens against the local backend: registration, password
 * login, SMS-code quick login and password recovery. sendCode drives a screen's code button and
 * reads back the code the backend issued. user finds a users row by phone. Together they let each
 * test check both the toasts shown and what was stored.
 */
package com.dalvilix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.dalvilix.activity.ui.ChangePwdActivity;
import com.dalvilix.activity.ui.KuaiLoginActivity;
import com.dalvilix.activity.ui.MainActivity;
import com.dalvilix.activity.ui.PuTongLoginActivity;
import com.dalvilix.activity.ui.WangJiPwdActivity;
import com.dalvilix.activity.ui.ZhuCeActivity;
import com.dalvilix.activity.util.SPUtil;

/** Register, log in (password and SMS code), recover the password. */
public class AccountTest extends AppTestBase {

	/** asks the screen for an SMS code and returns the one the stand-in sent */
	String sendCode(Activity a, String phone) {
		// The code is read only after the sent toast, so the backend has issued it by then.
		type(a, R.id.et_phone, phone);
		clickToast(a, R.id.btn_yanzheng, "验证码已发送");
		return backend.lastCode(phone);
	}

	/**
	 * Scans the users table in order and returns null when no row has this phone; tests use that
	 * null to prove that nothing was created.
	 */
	JSONObject user(String phone) {
		for (Object o : backend.table("users"))
			if (phone.equals(((JSONObject) o).getString("phone"))) return (JSONObject) o;
		return null;
	}

	@Test
	public void registerWithSmsCode() {
		Activity login = launch(PuTongLoginActivity.class);
		click(login, R.id.tv_zhuce);
		Activity reg = follow(login);
		assertTrue(reg instanceof ZhuCeActivity);
		// Validation order: an empty phone is refused before the format check, and 1380000 has
		// only 7 digits.
		clickToast(reg, R.id.btn_yanzheng, "手机号不能为空！");
		type(reg, R.id.et_phone, "1380000");
		clickToast(reg, R.id.btn_yanzheng, "请填写正确的手机号！");

		String code = sendCode(reg, "13711112222");
		// The button counts down from 60 seconds; one tick may already have passed when it is
		// read, so 60 or 59 are both accepted.
		assertTrue(text(reg, R.id.btn_yanzheng).matches("(60|59)秒"));
		// Advancing the main looper 61 s runs out the whole countdown, and the button goes back to
		// offering a new code.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("点击重新获取", text(reg, R.id.btn_yanzheng));

		type(reg, R.id.et_pwd, "pw7788");
		type(reg, R.id.et_yanzheng, "0");
		// A wrong code is refused, and no user row is created for the number.
		clickToast(reg, R.id.btn_submit, "验证码错误");
		assertNull(user("13711112222"));
		type(reg, R.id.et_yanzheng, code);
		clickToast(reg, R.id.btn_submit, "注册成功");
		assertTrue(reg.isFinishing());
		assertEquals("pw7788", user("13711112222").getString("password"));
	}

	/**
	 * Password login checks, in order, an empty phone, the phone format, an empty password and the
	 * agreement box, then the credentials. A wrong password stores nothing; the right one stores
	 * id, phone and type and opens MainActivity.
	 */
	@Test
	public void passwordLoginChecksThenOpensHome() {
		Activity login = launch(PuTongLoginActivity.class);
		clickToast(login, R.id.btn_login, "手机号不能为空！");
		// 138000000 has 9 digits, one short of a valid number.
		type(login, R.id.et_phone, "138000000");
		clickToast(login, R.id.btn_login, "请填写正确的手机号！");
		type(login, R.id.et_phone, "13800000000");
		clickToast(login, R.id.btn_login, "密码不能为空！");
		type(login, R.id.et_pwd, "654321");
		((CheckBox) login.findViewById(R.id.cb_xiuyi)).setChecked(false);
		clickToast(login, R.id.btn_login, "请同意协议！");
		((CheckBox) login.findViewById(R.id.cb_xiuyi)).setChecked(true);
		clickToast(login, R.id.btn_login, "手机号或密码错误");
		assertEquals("", SPUtil.get(app, "Id"));

		type(login, R.id.et_pwd, "123456");
		clickToast(login, R.id.btn_login, "登录成功");
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals("1", SPUtil.get(app, "Id"));
		assertEquals("13800000000", SPUtil.get(app, "phone"));
		assertEquals("1", SPUtil.get(app, "itype"));
		assertTrue(login.isFinishing());
	}

	/**
	 * The first quick login with a new number creates its user, stores the login values and
	 * finishes the screen. A wrong code before that creates nothing.
	 */
	@Test
	public void quickLoginCreatesUserOnFirstUse() {
		Activity login = launch(PuTongLoginActivity.class);
		click(login, R.id.tv_shenqing);
		Activity quick = follow(login);
		assertTrue(quick instanceof KuaiLoginActivity);
		String code = sendCode(quick, "13622223333");
		type(quick, R.id.et_yanzheng, "0");
		clickToast(quick, R.id.btn_login, "验证码错误");
		assertNull(user("13622223333"));

		type(quick, R.id.et_yanzheng, code);
		clickToast(quick, R.id.btn_login, "登录成功");
		assertTrue(quick.isFinishing());
		JSONObject u = user("13622223333");
		assertEquals(u.getString("id"), SPUtil.get(app, "Id"));
		assertEquals("13622223333", SPUtil.get(app, "phone"));
		assertEquals("1", SPUtil.get(app, "itype"));
		// The created row has reg_source "2".
		assertEquals("2", u.getString("reg_source"));
	}

	@Test
	public void forgotPasswordSetsNewOne() {
		Activity login = launch(PuTongLoginActivity.class);
		click(login, R.id.tv_wangji);
		Activity find = follow(login);
		assertTrue(find instanceof WangJiPwdActivity);
		String code = sendCode(find, "13800000000");
		type(find, R.id.et_yanzheng, code);
		// A correct code stores the user's id under linshi_Id and starts ChangePwdActivity.
		clickToast(find, R.id.btn_submit, "验证成功");
		Intent next = nextStarted(find);
		assertEquals(ChangePwdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", SPUtil.get(app, "linshi_Id"));

		// The password screen is built with the exact intent the recovery screen sent.
		Activity change = launch(ChangePwdActivity.class, next);
		type(change, R.id.et_pwd_one, "abc999");
		type(change, R.id.et_pwd_two, "abc998");
		// Two different entries are refused before any request.
		clickToast(change, R.id.btn_queding, "密码不一致！");
		type(change, R.id.et_pwd_two, "abc999");
		clickToast(change, R.id.btn_queding, "保存成功");
		assertTrue(change.isFinishing());
		assertEquals("abc999", user("13800000000").getString("password"));

		// The first login screen is reused: the old password now fails and the new one logs in.
		type(login, R.id.et_phone, "13800000000");
		type(login, R.id.et_pwd, "123456");
		clickToast(login, R.id.btn_login, "手机号或密码错误");
		type(login, R.id.et_pwd, "abc999");
		clickToast(login, R.id.btn_login, "登录成功");
		assertEquals("1", SPUtil.get(app, "Id"));
	}
}
