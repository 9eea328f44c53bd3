/*
 * Static helpers that read the default display of the context's WindowManager: its width and
 * height in pixels, and its density, which falls back to 1.0 when any exception is thrown while
 * reading the metrics.
 */
package com.dalvilix.activity.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 工具类
 */
public class Utils {

	/**
	 * 返回屏幕宽度
	 */
	public static int getScreenWidth(Context context) {
		// Each call fetches the window service again; nothing is cached between calls.
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();

		return display.getWidth();
	}

	/**
	 * 返回屏幕高度
	 */
	public static int getScreenHeight(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();

		return display.getHeight();
	}

	/**
	 * 返回屏幕密度，出错时返回1.0
	 */
	public static float getScreenDensity(Context context) {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager manager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			manager.getDefaultDisplay().getMetrics(dm);
			return dm.density;

		} catch (Exception e) {
			return 1.0f;
		}
	}
}
