/*
 * Splash screen that starts the Baidu push service, stores the app's version code, then pauses
 * briefly on a background thread, chooses the next screen from two SharedPreferences flags and
 * finishes itself. seturl opens a dialog for editing the server address. It saves the address to
 * both StaticValues and SPUtil, then reruns the same routing thread.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.dalvilix.activity.R;
import com.dalvilix.activity.push.Utils;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.activity.util.UtilsVerson;

public class SplashActivity extends Activity {

	private Context context;

	private boolean isFirstUse;
	private boolean isFirstGetMap;
	
	private static EditText et_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);

		// init uses getApplicationContext and this directly, so it does not depend on the context
		// field assigned after it.
		init();
		context = this;
		StaticValues.localVersionCode = UtilsVerson.getVersionCode(getApplicationContext());

		// Routing runs off the main thread so the 300 ms sleep does not block the UI.
		new MyThread().start();
	}

	private void seturl() {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View dialog_view = LayoutInflater.from(this).inflate(R.layout.set_url,
				null);
		dialog.setContentView(dialog_view);
		et_url = (EditText) dialog_view.findViewById(R.id.et_money);

		// The address stored in SPUtil is shown when present; when that entry is empty, the
		// current StaticValues.serverurl is shown instead.
		if (SPUtil.get(context, "serverurl").equals("")) {
			et_url.setText(StaticValues.serverurl);
		} else {
			et_url.setText(SPUtil.get(context, "serverurl"));
		}
		Button btn_tixian = (Button) dialog_view.findViewById(R.id.btn_tixian);
		btn_tixian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = et_url.getText().toString().trim();
				// The trimmed address takes effect in StaticValues right away for this process and
				// is also persisted with SPUtil.
				StaticValues.serverurl = url;
				SPUtil.set(context, "serverurl", url);
				dialog.cancel();
				// Routing starts only after the dialog closes, so navigation uses the newly saved
				// address.
				new MyThread().start();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	public static String geturl(){
		return StaticValues.serverurl;
	}
	

	private void init() {
		// Starts the push service with the api_key value that Utils.getMetaValue reads for this
		// application.
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(getApplicationContext(), "api_key"));

		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				getApplicationContext(), R.layout.notification_custom_builder,
				R.id.notification_icon, R.id.notification_title,
				R.id.notification_time);
		// Tapped notifications dismiss themselves and play the default sound and vibration; the
		// builder is registered under id 1.
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(R.drawable.ic_launcher);
		PushManager.setNotificationBuilder(this, 1, cBuilder);
	}

	private class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(300);
				// Both flags default to true when they have never been written, so a fresh install
				// goes to InitAnimationActivity.
				SharedPreferences sharedPreferences = getSharedPreferences("isFirstUse", MODE_PRIVATE);
				isFirstUse = sharedPreferences.getBoolean("isFirstUse", true);
				
				SharedPreferences mapSharedPreferences = getSharedPreferences("isFirstGetMap", MODE_PRIVATE);
				isFirstGetMap = mapSharedPreferences.getBoolean("isFirstGetMap",  true);
				
				// isFirstUse is checked first: if it is false and isFirstGetMap is true,
				// XieYiStaticActivity opens with type "0"; if both are false, MainActivity opens.
				if(isFirstUse){
					Intent intent = new Intent(getApplicationContext(), InitAnimationActivity.class);
					startActivity(intent);
				}else if(isFirstGetMap){
					 Intent agreementIntent = new Intent(getApplicationContext(),XieYiStaticActivity.class);
					 agreementIntent.putExtra("type", "0");
					 startActivity(agreementIntent);
				}else{
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					startActivity(intent);
				}
				// Finishing after the start keeps the splash screen out of the back stack.
				SplashActivity.this.finish();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
