/*
 * Keeps one process-wide SQLite helper for the downloads database, which holds two tables: video
 * downloads and album audio tracks. Each table has an autoincrement _id, and its uid column keeps
 * one user's rows apart from another's. getInstance creates the helper lazily. The framework calls
 * onCreate the first time the database is opened, and onUpgrade when VERSION is higher than the
 * stored version.
 */
package com.welrovex.jdxksuper.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of downloads: video lessons (video_download) and the audio lessons of albums
 * (album_music), each row belonging to the user (uid) who stored it.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    private static final String NAME = "downloads.db";
    /**
     * Raising this makes the framework run onUpgrade on existing databases, which empties both
     * tables.
     */
    private static final int VERSION = 1;

    /**
     * Package-private so DownloadDbManager, in the same package, can name the tables in its
     * queries.
     */
    static final String TABLE_VIDEO = "video_download";
    static final String TABLE_MUSIC = "album_music";

    private static DownloadDbHelper instance;

    /**
     * Synchronized so two threads asking at once share one helper; the application context keeps
     * the singleton from holding an Activity.
     */
    public static synchronized DownloadDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DownloadDbHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column besides _id has a constraint, so one video per user and album is kept by
        // DownloadDbManager.save, which tries an update before it inserts.
        db.execSQL("CREATE TABLE " + TABLE_VIDEO + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "course_id INTEGER,"
                + "video_id TEXT,"
                + "album_id INTEGER,"
                + "album_title TEXT,"
                + "album_type INTEGER,"
                + "title TEXT,"
                + "cover_url TEXT,"
                + "share_url TEXT,"
                + "share_title TEXT,"
                + "share_desc TEXT,"
                + "audio_mode_url TEXT,"
                + "group_index INTEGER,"
                + "course_index INTEGER,"
                + "quality TEXT,"
                + "file_path TEXT,"
                + "file_size INTEGER,"
                + "progress INTEGER,"
                + "state TEXT,"
                + "has_marked INTEGER,"
                + "create_time INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_MUSIC + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "album_id INTEGER,"
                + "course_id INTEGER,"
                + "downloaded INTEGER,"
                + "position INTEGER,"
                + "url TEXT,"
                + "title TEXT,"
                + "name TEXT,"
                + "author TEXT,"
                + "cover TEXT,"
                + "duration INTEGER,"
                + "size INTEGER,"
                + "course_title TEXT,"
                + "album_title TEXT,"
                + "album_type TEXT,"
                + "album_cover TEXT,"
                + "video_id TEXT,"
                + "video_index INTEGER,"
                + "only_audio INTEGER,"
                + "create_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops both tables and recreates them empty, so every stored row for every uid is gone
        // after an upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MUSIC);
        onCreate(db);
    }
}
