/*
 * Stores and reads string values by key in the app-private shared preferences file "sfdjclient";
 * set writes one key, and get returns the saved value, or an empty string when the key is absent.
 */
package com.dalvilix.activity.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
	public static String get(Context context,String key){
		SharedPreferences sp=context.getSharedPreferences("sfdjclient", Context.MODE_PRIVATE);
		// 取出保存的值，不存在时返回空串
		String value =sp.getString(key, "");
		return value;
	}
	
	public static void set(Context context,String key,String value){
		SharedPreferences sp=context.getSharedPreferences("sfdjclient", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed=sp.edit();
		ed.putString(key, value).commit();
	}
}
