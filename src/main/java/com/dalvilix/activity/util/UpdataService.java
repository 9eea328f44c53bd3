/*
 * Downloads an APK on a background thread and reports progress and result through one
 * notification, always posted with id 0 so each update replaces the last. onStartCommand picks the
 * target file, posts the first notice and starts UpdateRunnable. The runnable calls
 * downloadUpdateFile and then hasOwnSignature before sending a Message to updateHandler. The
 * handler, keyed on arg1, shows an install or error notice and stops the service. The notification
 * fields set in onStartCommand are shared with the thread, so they must be filled before it
 * starts.
 */
package com.dalvilix.activity.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dalvilix.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdataService extends Service {

	private static final int DOWNLOAD_COMPLETE=0;
	private static final int DOWNLOAD_FAIL=1;
	private File updateDir=null;
	private File updateFile=null;
	private NotificationManager updateNotificationManager=null;
	private Notification updateNotification=null;
	private Intent updateIntent=null;
	private PendingIntent updatePendingIntent=null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Both branches name the same file inside StaticValues.downloadDir; only the base
		// directory depends on whether external storage is mounted.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			updateDir=new File(Environment.getExternalStorageDirectory(),StaticValues. downloadDir);
			updateFile=new File(updateDir.getPath(),"sfdj.apk");
		}else{
			updateDir=new File(getFilesDir().getAbsolutePath(),StaticValues. downloadDir);
			updateFile=new File(updateDir.getPath(),"sfdj.apk");
		}
		this.updateNotificationManager=(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		this.updateNotification=new Notification();
		this.updateIntent=new Intent(Intent.ACTION_MAIN);
		this.updateIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Explicit launcher intent for the package's .ui.SplashActivity, so tapping the
		// in-progress notification opens the app.
		this.updateIntent.setComponent(new ComponentName(this.getPackageName(),this.getPackageName()+".ui.SplashActivity"));
		this.updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		this.updatePendingIntent=PendingIntent.getActivity(this, 0, updateIntent, 0);
		this.updateNotification.icon=R.drawable.ic_launcher;
		this.updateNotification.tickerText="开始下载";
		setLatestEventInfo(getResources().getString(R.string.app_name), "正在下载", updatePendingIntent);
		this.updateNotificationManager.notify(0, updateNotification);
		new Thread(new UpdateRunnable()).start();//这个是下载的重点，是下载的过程
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	// Stands for the removed Notification.setLatestEventInfo; keeps the icon and ticker.
	private void setLatestEventInfo(CharSequence title, CharSequence text, PendingIntent intent) {
		// Builds a fresh Notification from the icon and ticker of the current one and stores it in
		// the field; callers still have to call notify for it to show.
		updateNotification=new Notification.Builder(this).setSmallIcon(updateNotification.icon).setTicker(updateNotification.tickerText).setContentTitle(title).setContentText(text).setContentIntent(intent).build();
	}
	public void stopser(){
		Intent intentser=new Intent(this, UpdataService.class);
		stopService(intentser);
	}

	/**
	 * Returns false when the archive cannot be parsed or carries no signatures; otherwise true
	 * only if the installed package's signature array equals the archive's, element by element and
	 * in the same order.
	 */
	private boolean hasOwnSignature(File apk) throws Exception {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
		return Arrays.equals(own.signatures, archive.signatures);
	}

	/**
	 * 这个是下载的方法，返回写入的字节数
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile)throws Exception {
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		// Fallback total for the percentage, used unless the server answers 200, in which case
		// Content-Length replaces it.
		int updateTotalSize = StaticValues.apksize;

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try
		{
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("Accept-Encoding", "identity");
			if(currentSize > 0)
			{
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			if (httpConnection.getResponseCode() == 200)
			{
				updateTotalSize = httpConnection.getContentLength();
			}

			if (httpConnection.getResponseCode() == 404)
			{
				throw new Exception("fail!");
			}


			is = httpConnection.getInputStream();

			fos = new FileOutputStream(saveFile, false);
			byte []buffer = new byte[4096];
			int readsize = 0;

			while((readsize = is.read(buffer)) > 0)
			{
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 每增加5%更新一次通知
				if ((downloadCount == 0) || (int) (totalSize * 100 / updateTotalSize) - 5 > downloadCount)
				{ 
					// The threshold rises by 5 per notification whatever the jump: with
					// downloadCount 5, a chunk reaching 12% passes 12 - 5 > 5, shows 12% and sets
					// the threshold to 10, so a next chunk at 16% shows again.
					downloadCount += 5;  
					setLatestEventInfo(getResources().getString(R.string.download_app_title),(int)(totalSize*100/updateTotalSize) + "%",updatePendingIntent);
					this.updateNotificationManager.notify(0,updateNotification);
				}
			}
			StaticValues.appFileSize=totalSize;
		} finally {
			// Runs on success and on failure; any exception from the body still reaches the caller
			// after cleanup.
			if (httpConnection != null)
			{
				httpConnection.disconnect();
			}
			if (is != null)
			{
				is.close();
			}
			if (fos != null)
			{
				fos.close();
			}
		}

		return totalSize;
	}
/**
 * 开启一个线程，用来进行后台的下载
 *
 */
	class UpdateRunnable implements Runnable{

		/**
		 * One Message is obtained per runnable and sent at most once, on success or in the catch;
		 * if zero bytes are written nothing is sent and the notification keeps its last progress.
		 */
		Message message=updateHandler.obtainMessage();
		public void run() {
		
			try{
				long writtenSize=0;
				if(!updateDir.exists())
				{
					updateDir.mkdirs();
				}
				if(!updateFile.exists())
				{
					updateFile.createNewFile();
				}
				writtenSize=downloadUpdateFile(StaticValues.apk_url,updateFile);
				if(writtenSize>0)
				{
					// A foreign or unreadable signature becomes an exception so it takes the same
					// failure path as a network error.
					if(!hasOwnSignature(updateFile))
					{
						throw new Exception("fail!");
					}
					//下载成功
					message.arg1=DOWNLOAD_COMPLETE;

					updateHandler.sendMessage(message);
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
				message.arg1=DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	}
	/**
	 * Created while the service object is constructed, so handleMessage runs on that thread's
	 * looper; the download thread only sends messages.
	 */
	private Handler updateHandler=new Handler()
    {
    	public void handleMessage(Message msg) {
    		Log.d("file", "1what :"+msg.what);
    		super.handleMessage(msg);
    		switch (msg.arg1) {
			case DOWNLOAD_COMPLETE:
				// The pending intent is replaced with one that opens the downloaded file as an
				// APK, so tapping the finished notification starts installation.
				Uri uri=Uri.fromFile(updateFile);
				Intent installIntent=new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				updatePendingIntent=PendingIntent.getActivity(UpdataService.this, 0, installIntent, 0);
				setLatestEventInfo(getResources().getString(R.string.app_name), getResources().getString(R.string.download_app_ok), updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				Log.d("file", "2what :"+msg.arg1);
				stopser();
				stopService(updateIntent);
				break;
			case DOWNLOAD_FAIL:
				setLatestEventInfo(getResources().getString(R.string.app_name), getResources().getString(R.string.download_app_err), updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				Log.d("file", "3what :"+msg.arg1);
				stopser();
				stopService(updateIntent);
				break;
			default:
				break;
			}
			stopService(updateIntent);
    	};
    };
}
