/*
 * Starts an app package download through the system DownloadManager from Contants.url. The id of
 * an earlier download is kept in the download preferences; that download is removed before a new
 * one is queued so only one stays tracked. The file name is the part of the URL after its last
 * slash, stored in Contants.apkName, and any old copy under download/app on external storage is
 * deleted first. The request is queued only when external storage is mounted.
 */
package com.meltabex.bglast.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.meltabex.bglast.Contants;

import java.io.File;

public class DownloadApk {

	@SuppressLint("NewApi")
	public static void downloads(Context context) {
		DownloadManager manager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);
		SharedPreferences preferences = context.getSharedPreferences("download", context.MODE_PRIVATE);
		if (preferences.contains("downloadId")) {
			// A stored id is removed from DownloadManager and the preferences cleared, so a
			// repeated call does not leave two downloads.
			manager.remove(preferences.getLong("downloadId", 0));
			preferences.edit().clear().commit();
		}
		Uri uri = Uri.parse(Contants.url); // 创建下载请求
		DownloadManager.Request down = new DownloadManager.Request(uri);
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// The MIME type comes from the URL's extension; if the extension is unknown this is null.
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(Contants.url));
		down.setMimeType(mimeString);
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI); // 设置允许使用的网络类型，这里是移动网络和wifi都可以
		down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); // 下载时及完成后，通知栏显示
		down.setVisibleInDownloadsUi(true);// 显示下载界面

		String mSavePath = Environment.getExternalStorageDirectory() + "/";
		int index = Contants.url.lastIndexOf("/");
		// A URL ending in /app-release.apk gives app-release.apk; a URL without a slash gives the
		// whole string.
		String fname = Contants.url.substring(index + 1);
		Contants.apkName = fname;
		File apkFile = new File(mSavePath + "/download/app/" + Contants.apkName);
		if (apkFile.exists()) {
			apkFile.delete();
		}
		// 设置下载后文件存放的位置
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			down.setDestinationInExternalPublicDir("/download/app/", Contants.apkName);
			long id = manager.enqueue(down);

			// The new id is saved so the next call can remove this download.
			preferences.edit().putLong("downloadId", id).commit();
		} else {

			Toast.makeText(context, "", 0).show();
			return;
		}
	}
}
