package com.ixrelin.guides.manager;

import android.os.Environment;

import com.ixrelin.guides.models.LessonObj;

import java.io.File;

/**
 * Where a lesson's files are: on the lesson server, in the app's assets (savedata/) and on disk.
 */
public class Utils {
    // The lesson server (stubs/lessons served on this machine, see README).
    public static final String LESSON_SERVER = "http://localhost:8000/";

    // The lesson's folder, the same under savedata/ in assets, on the server and on disk.
    public static String getSubPath(LessonObj lesson) {
        return lesson.getApp_id() + "/" + lesson.getLesson_id();
    }

    // The path under the folder that downloads land in.
    public static File getAbsoluteFile(String path) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), path);
    }

    public static boolean isDownloaded(LessonObj lesson) {
        return getAbsoluteFile(getSubPath(lesson) + "/data.zip").exists();
    }

    public static String getIconUrl(LessonObj lesson) {
        return LESSON_SERVER + getSubPath(lesson) + "/icon.png";
    }
}
