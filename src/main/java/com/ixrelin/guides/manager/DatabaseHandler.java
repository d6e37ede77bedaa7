/*
 * Keeps a SQLite database of topics and their lessons, created and filled from two static arrays
 * the first time it is opened. onCreate builds both tables and inserts every row, and onUpgrade
 * drops both tables and runs onCreate again. Each read method opens the database, queries it,
 * copies each row into an AppObj or LessonObj and closes everything before returning, so callers
 * get plain lists in id order. The lesson queries all go through one private helper and differ
 * only in their filter and row limit.
 */
package com.ixrelin.guides.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrelin.guides.models.AppObj;
import com.ixrelin.guides.models.LessonObj;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own database: the topics (table app) and their lessons (table lesson), filled with
 * the bundled data when it is first created. Saved lessons (is_like = 1) ship their step images
 * in assets/savedata/; the others are downloaded.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "guides.db";
    /**
     * Raising this makes onUpgrade drop both tables and rebuild them from the arrays below the
     * next time the database is opened.
     */
    private static final int DATABASE_VERSION = 1;

    // app_id, name
    private static final Object[][] APPS = {
            {1, "Animals"},
            {2, "Flowers"},
    };

    // lesson_id, app_id, name, steps, is_like
    private static final Object[][] LESSONS = {
            {1, 1, "Cute Cat", 3, 1},
            {2, 1, "Snowy Owl", 3, 1},
            {3, 1, "Happy Dog", 3, 0},
            {4, 1, "Little Fish", 3, 0},
            {5, 1, "Bunny", 3, 0},
            {6, 1, "Elephant", 3, 0},
            {7, 1, "Lion", 3, 0},
            {8, 1, "Turtle", 3, 0},
            {9, 1, "Penguin", 3, 0},
            {10, 1, "Horse", 3, 0},
            {11, 1, "Fox", 3, 0},
            {12, 2, "Red Rose", 3, 1},
            {13, 2, "Sunflower", 3, 0},
            {14, 2, "Tulip", 3, 0},
    };

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app (app_id INTEGER PRIMARY KEY, name TEXT NOT NULL)");
        db.execSQL("CREATE TABLE lesson (lesson_id INTEGER PRIMARY KEY, app_id INTEGER NOT NULL REFERENCES app (app_id),"
                + " name TEXT NOT NULL, steps INTEGER NOT NULL, is_like INTEGER NOT NULL DEFAULT 0)");
        // Topics are inserted before lessons, whose app_id column refers to them.
        for (Object[] app : APPS) {
            db.execSQL("INSERT INTO app (app_id, name) VALUES (?, ?)", app);
        }
        for (Object[] lesson : LESSONS) {
            db.execSQL("INSERT INTO lesson (lesson_id, app_id, name, steps, is_like) VALUES (?, ?, ?, ?, ?)", lesson);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS lesson");
        db.execSQL("DROP TABLE IF EXISTS app");
        // Recreating refills only from the arrays, so rows added in any other way do not survive
        // an upgrade.
        onCreate(db);
    }

    public List<AppObj> getAllApps() {
        List<AppObj> apps = new ArrayList<>();
        // try-with-resources closes the cursor and then the database even if reading throws.
        // Sorting by app_id puts Animals (1) before Flowers (2).
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query("app", new String[]{"app_id", "name"}, null, null, null, null, "app_id")) {
            while (cursor.moveToNext()) {
                apps.add(new AppObj(cursor.getInt(0), cursor.getString(1)));
            }
        }
        return apps;
    }

    public List<LessonObj> getAllLessons() {
        return getLessons(null, null, null);
    }

    public List<LessonObj> getSavedLessons() {
        return getLessons("is_like = ?", new String[]{"1"}, null);
    }

    public List<LessonObj> getAllLessonsWithAppId(int appId) {
        return getLessons("app_id = ?", new String[]{String.valueOf(appId)}, null);
    }

    /**
     * Rows are sorted by lesson_id before the limit of nine applies. For app 1 this gives lessons
     * 1 to 9 of its 11 and leaves out Horse (10) and Fox (11).
     */
    public List<LessonObj> getNineLessonsWithAppId(int appId) {
        return getLessons("app_id = ?", new String[]{String.valueOf(appId)}, "9");
    }

    /**
     * A null selection and null args return every lesson, and a null limit adds no LIMIT clause.
     * For example, getSavedLessons matches is_like = 1 and gets lessons 1, 2 and 12 in that order.
     */
    private List<LessonObj> getLessons(String selection, String[] selectionArgs, String limit) {
        List<LessonObj> lessons = new ArrayList<>();
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query("lesson", new String[]{"lesson_id", "app_id", "name", "steps", "is_like"},
                     selection, selectionArgs, null, null, "lesson_id", limit)) {
            while (cursor.moveToNext()) {
                // Columns are read by index, so these indexes must follow the projection order
                // above.
                lessons.add(new LessonObj(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getInt(4)));
            }
        }
        return lessons;
    }
}
