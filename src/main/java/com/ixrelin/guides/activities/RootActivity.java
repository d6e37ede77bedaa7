/*
 * Base activity for screens that download lessons. A subclass sets lessonObjSelected and
 * downloadID and calls registerListenDownload. When DownloadManager broadcasts a completion whose
 * id matches downloadID, pushToDetail extracts the lesson archive if needed and opens
 * GuideActivity with the lesson. onDestroy unregisters the receiver, so registerListenDownload
 * must have been called by then, otherwise unregisterReceiver throws IllegalArgumentException.
 */
package com.ixrelin.guides.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrelin.guides.manager.Utils;
import com.ixrelin.guides.models.LessonObj;

import ir.mahdi.mzip.zip.ZipArchive;

import java.io.File;

public class RootActivity extends AppCompatActivity {

    protected LessonObj lessonObjSelected;
    protected long downloadID;

    protected BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // A broadcast without the extra yields -1. Completions for any other download fail the
            // comparison below and are ignored.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadID == id) {
                pushToDetail();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(onDownloadComplete);
    }

    protected void pushToDetail() {
        // Nothing happens unless Utils reports the lesson as downloaded, so an early or failed
        // completion does not navigate.
        if (Utils.isDownloaded(lessonObjSelected)) {
            String subPath = Utils.getSubPath(lessonObjSelected);
            String dataZipPath = subPath + "/data.zip";
            String iconPath = subPath + "/icon.png";
            File file = Utils.getAbsoluteFile(iconPath);
            // Extract the lesson archive unless it has been extracted already
            if (!file.exists()) {
                // Extracts data.zip into the lesson's own folder using the password constant from
                // MainActivity. This runs synchronously on the calling thread before navigating.
                ZipArchive.unzip(Utils.getAbsoluteFile(dataZipPath).getAbsolutePath(),
                        Utils.getAbsoluteFile(subPath).getAbsolutePath(), MainActivity.PASSWORD_UNZIP);
            }
            changeActivity();
        }
    }

    protected void registerListenDownload() {
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * A null context returns false. Below Android Q the active network's connected state decides.
     * From Q onward only Wi-Fi or cellular transports count, so for example an Ethernet-only
     * network returns false.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        if (ctx == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                try {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (networkCapabilities != null) {
                    return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                }
            }
        }
        return false;
    }

    /**
     * The lesson travels as a Serializable extra under MainActivity.LESSON_SELECTED. This activity
     * is not finished, so back returns to it.
     */
    protected void changeActivity() {
        Intent intent = new Intent(this, GuideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(MainActivity.LESSON_SELECTED, lessonObjSelected);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
