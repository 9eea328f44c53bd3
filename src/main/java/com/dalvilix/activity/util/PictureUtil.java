/*
 * Helpers for photo files on shared storage: a picture subfolder made on demand, a broadcast that
 * asks the media scanner to index one file so the gallery lists it, and deleting a file by path.
 */
package com.dalvilix.activity.util;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

/**
 * 拍照用的图片文件工具
 */
public class PictureUtil {

	/** 相册下本应用的文件夹，不存在时创建 */
	public static File getAlbumDir() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "sfdj");
		// mkdirs returns false when the folder already exists, so its result is ignored and the
		// folder is returned either way.
		dir.mkdirs();
		return dir;
	}

	/** 把图片加入系统图库 */
	public static void galleryAddPic(Context context, String path) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(mediaScanIntent);
	}

	/** 删除临时图片文件 */
	public static boolean deleteTempFile(String path) {
		// The result is false when nothing was deleted, for example when the path names no file.
		return new File(path).delete();
	}
}
