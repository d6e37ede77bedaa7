package com.ixrelin.guides.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.ixrelin.guides.models.LessonObj;

import java.io.File;

public class DownloadZip {
    /**
     * Enqueues the lesson's data.zip with Android's DownloadManager, to land at
     * Utils.getAbsoluteFile(subPath + "/data.zip"). Returns the download id, which
     * ACTION_DOWNLOAD_COMPLETE carries back.
     */
    public static long downloadLesson(Context context, LessonObj lesson) {
        String dataZipPath = Utils.getSubPath(lesson) + "/data.zip";
        File destination = Utils.getAbsoluteFile(dataZipPath);
        destination.getParentFile().mkdirs();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(Utils.LESSON_SERVER + dataZipPath))
                .setTitle(lesson.getName())
                .setDestinationUri(Uri.fromFile(destination));
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return downloadManager.enqueue(request);
    }
}
