package com.meltabex.bglast.util;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.bean.IDTable;
import com.meltabex.bglast.db.SysDao;
import com.meltabex.bglast.db.UserDBHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The current user's id and table names, notifications, the foreground check and small file
 * helpers.
 */
public class Util {

    private static final String CHANNEL_ID = "message";

    /**
     * The logged-in user's id, or the one stored at the last login when the session state is
     * gone.
     */
    public static String getUserID(Context context) {
        if (Contants.userID != null && !"".equals(Contants.userID)) {
            return Contants.userID;
        }
        if (Contants.context == null) {
            Contants.context = context.getApplicationContext();
        }
        return Contants.getPerferencesKV("userId", "");
    }

    /**
     * Prefix of the current user's chat tables (contacts and messages). It is looked up in the
     * registry of SysDao, and made and registered on the user's first call.
     */
    public static String getTableName(Context context) {
        String userId = getUserID(context);
        SysDao dao = new SysDao(context);
        IDTable table = dao.selectTable(userId);
        if (table == null) {
            String tabName = "u" + userId.replaceAll("\\W", "_");
            table = new IDTable(userId, tabName, tabName + UserDBHelper.MESSAGE_NAME);
            dao.updateTable(table);
        }
        return table.getTab_name();
    }

    /**
     * True while one of the app's screens is in front.
     */
    public static boolean isTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * Shows text in the status bar under the app's name; touching it opens target.
     */
    public static void showNotification(Context context, Context activity, Class<?> target, String text) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(activity, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        nm.notify(0, builder.build());
    }

    public static void clearNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    public static void delFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Paths of the files in dir; empty when dir does not exist.
     */
    public static List<String> getAllFiles(String dir) {
        List<String> paths = new ArrayList<String>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    /**
     * The content of the file as UTF-8 text, or null when it can't be read.
     */
    public static String getStringFromSD(String path) {
        try {
            InputStream in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes content as UTF-8 to dir/fileName, creating dir when missing.
     */
    public static void writetoFile(String dir, String fileName, String content) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(new File(folder, fileName));
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
