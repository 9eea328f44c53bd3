/*
 * Reads this app's versionCode from the package manager, and returns 0 when the lookup of its own
 * package fails.
 */
package com.dalvilix.activity.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 版本信息
 */
public class UtilsVerson {

	/** 本应用的versionCode，取不到时为0 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}
}
