package com.dalvilix.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.stub.Backend;
import com.loopj.android.http.AsyncHttpResponseHandler;

/** Runs the app in Robolectric against the backend stand-in, started on a free loopback port for each test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.StrongResponder.class, instrumentedPackages = "com.loopj.android.http")
public abstract class AppTestBase {
	/**
	 * loopj 1.4.4 keeps the response handler only through a WeakReference until the answer reaches the
	 * main thread, so a GC in between drops the answer silently (its issue #453, fixed in 1.4.5). This
	 * shadow keeps it strongly, so no test hangs on a lost answer.
	 */
	@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
	public static class StrongResponder {
		private AsyncHttpResponseHandler responder;

		@Implementation
		protected void __constructor__(AsyncHttpResponseHandler service) {
			responder = service;
		}

		@Implementation
		public void handleMessage(Message msg) throws Exception {
			Method m = AsyncHttpResponseHandler.class.getDeclaredMethod("handleMessage", Message.class);
			m.setAccessible(true);
			m.invoke(responder, msg);
		}
	}

	protected Application app;
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		app = RuntimeEnvironment.getApplication();
		backend = Backend.start(0);
		StaticValues.serverurl = "http://127.0.0.1:" + backend.port() + "/sfdjweb/";
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Idles the main looper until the condition holds (the HTTP answers come from loopj's threads). */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000; // the first request of a run loads and instruments many classes
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs a step on the main thread and fails when it held the screen (the platform's blocking calls wait 15 s). */
	protected void quickly(Runnable step) {
		long start = System.currentTimeMillis();
		step.run();
		assertTrue("the screen was held", System.currentTimeMillis() - start < 10000);
	}

	/** Runs a step while the backend holds its answers. */
	protected void beforeAnswer(Runnable step) {
		synchronized (backend) {
			step.run();
		}
	}

	/** Runs a step while every request fails (the backend answers 404), and waits for the toast that tells of it. */
	protected void failing(Runnable step, String toast) {
		String url = StaticValues.serverurl;
		StaticValues.serverurl = url + "gone/";
		ShadowToast.reset();
		step.run();
		waitToast(toast);
		StaticValues.serverurl = url;
	}

	protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent == null ? new Intent(app, screen) : intent.setClass(app, screen)).setup().get();
	}

	protected <T extends Activity> T launch(Class<T> screen) {
		return launch(screen, null);
	}

	/** The next activity the screen started (waiting for it), built as the host would. */
	protected Activity follow(Activity from) {
		Intent next = nextStarted(from);
		try {
			return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	protected Intent nextStarted(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	protected void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** rows of a list or grid */
	protected int count(Activity a, int list) {
		return ((AbsListView) a.findViewById(list)).getAdapter().getCount();
	}

	/** row pos of a list or grid, as its adapter draws it */
	protected View row(Activity a, int list, int pos) {
		AbsListView v = (AbsListView) a.findViewById(list);
		return v.getAdapter().getView(pos, null, v);
	}

	protected void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	protected boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	/** Scrolls a PullToRefreshView's list to its start and pulls down (refresh), or to its end and pulls up (next page); then lets its 1 s delay pass. */
	protected void pull(Activity a, int id, boolean up) {
		ViewGroup v = (ViewGroup) a.findViewById(id);
		for (int i = 0; i < v.getChildCount(); i++)
			if (v.getChildAt(i) instanceof AbsListView) {
				AbsListView l = (AbsListView) v.getChildAt(i);
				l.setSelection(up ? l.getCount() - 1 : 0);
			}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int y = v.getHeight() / 2, d = up ? -1 : 1;
		int[] ys = { y, y + 20 * d, y + 1000 * d, y + 1000 * d };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(0, 0, action, 10, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Waits for a toast with this text. */
	protected void waitToast(String expected) {
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Clicks and waits for this toast, even when an earlier toast had the same text. */
	protected void clickToast(Activity a, int id, String expected) {
		ShadowToast.reset();
		click(a, id);
		waitToast(expected);
	}

	/** Logs the app in as a user of the backend stand-in, as the login screens store it. */
	protected void loggedIn(String id, String phone, String itype) {
		SPUtil.set(app, "Id", id);
		SPUtil.set(app, "phone", phone);
		SPUtil.set(app, "itype", itype);
	}
}
