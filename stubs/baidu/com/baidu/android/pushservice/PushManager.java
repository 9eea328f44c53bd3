// Stand-in for the Baidu push SDK (a service that can't be had): accepts the calls, pushes nothing.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void setNotificationBuilder(Context context, int builderId, CustomPushNotificationBuilder builder) {
	}
}
