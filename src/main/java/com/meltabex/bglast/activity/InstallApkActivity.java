package com.meltabex.bglast.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.meltabex.bglast.Contants;

import java.io.File;

/**
 * Hands the downloaded update (<external storage>/download/app/ + Contants.apkName, see
 * DownloadApk and DownloadBroadcast) to the platform's package installer, then closes.
 */
public class InstallApkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File apk = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/download/app/" + Contants.apkName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
