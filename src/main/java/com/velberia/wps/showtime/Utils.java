/*
 * Android helpers: whether an active network is connected, sharing text through the system
 * chooser, and this package's version code and name. When the package info cannot be read, the
 * version code falls back to 0 and the name to an empty string.
 */
package com.velberia.wps.showtime;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    /**
     * 当前是否有可用网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 通过系统分享面板分享页面：标题、内容和链接作为文本发出
     */
    public static void share(Context context, String title, String content, String url, String iconUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Content and url are joined by a newline; with one of them null only the other is sent,
        // and with both null the text extra is null.
        intent.putExtra(Intent.EXTRA_TEXT, content == null ? url : url == null ? content : content + "\n" + url);
        Intent chooser = Intent.createChooser(intent, title);
        // Required because the context may not be an activity, and starting an activity from any
        // other context needs a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVerName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
