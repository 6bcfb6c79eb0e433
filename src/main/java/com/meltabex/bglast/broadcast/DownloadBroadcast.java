/*
 * Handles the system download-complete broadcast by looking for the expected APK under external
 * storage. If the file is there it opens InstallApkActivity, and otherwise it shows a
 * download-failed toast.
 */
package com.meltabex.bglast.broadcast;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.activity.InstallApkActivity;

import java.io.File;

/**
 * 广播接收者，检收下载系统的状态变化
 */
public class DownloadBroadcast extends BroadcastReceiver {
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs for every broadcast received, before the action check, so the shared static context
		// is replaced even when the action is ignored.
		Contants.context = context;
		// Any other action does nothing. The finished download's id is not read, so any completed
		// download leads to the file check.
		if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {// 下载完成时执行

            File file = new File(Environment.getExternalStorageDirectory()
                                         .getAbsolutePath()
                                         + "/download/app/" + Contants.apkName);
            if (file.exists()) {
                Intent i = new Intent(context, InstallApkActivity.class);
                // NEW_TASK is required because a receiver's context is not an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else {
                Toast.makeText(
                        context,
                        context.getResources().getString(R.string.downloadFailed),
                        Toast.LENGTH_SHORT).show();
            }
        }
	}
}
