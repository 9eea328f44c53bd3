/*
 * Loads images from URLs into ImageViews. A cache hit is set at once; otherwise one of five pool
 * threads downloads and decodes the image, caches it and posts it back to the main thread. The
 * cache, the view-to-URL map and the pool are static, so every instance shares them. The map lets
 * a late download skip a view that has since been given another URL.
 */
package com.dalvilix.activity.imgloader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 网络图片加载：后台线程下载，内存缓存，回到主线程设置
 */
public class ImageLoader {
	// 所有实例共用，最多40张
	private static LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(40);
	// 每个ImageView当前要显示的url
	private static Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Posts to the main looper so setImageBitmap runs on the UI thread although the download ran
	 * on a pool thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// 空地址不动原图
		if (url == null || url.equals("")) {
			return;
		}
		// Recorded before the cache check, so a pending download for an older URL on this view no
		// longer matches and is dropped.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = getBitmap(url);
				if (bmp == null) {
					return;
				}
				memoryCache.put(url, bmp);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 列表复用时该View可能已换了url
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			// Any failure, including a connect past 10 s or a read past 20 s, gives null, and the
			// view is left unchanged.
			return null;
		}
	}
}
