/*
 * Reads a string meta-data value from the application entry of the manifest, for push setup.
 */
package com.dalvilix.activity.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 推送用工具
 */
public class Utils {

	/** 读取manifest中application的meta-data，没有时返回null */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Gives null when the application has no meta-data or the key is absent, as well as
			// when the package is not found, so callers must check for null.
			return ai.metaData == null ? null : ai.metaData.getString(metaKey);
		} catch (NameNotFoundException e) {
			return null;
		}
	}
}
