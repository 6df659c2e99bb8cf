/*
 * Keeps the audio lessons saved on the device in the music table of DownloadDbHelper's database,
 * with each row keyed by the current uid, album_id and course_id. add writes a row by updating
 * first and inserting when nothing matched, getCachedMusics reads rows back in lesson order, and
 * remove deletes one row. The public methods are synchronized on the single instance, so no other
 * call on this store runs between add's update and its insert.
 */
package com.welrovex.jdxksuper.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.global.MyApplication;

import java.util.ArrayList;

/**
 * Audio lessons downloaded (cached) to the device, stored per album and user. Every query takes
 * its values as parameters.
 */
public class AlbumMusicStore {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AlbumMusicStore instance;

    public static synchronized AlbumMusicStore getInstance() {
        if (instance == null) {
            instance = new AlbumMusicStore();
        }
        return instance;
    }

    /**
     * Asks the helper for the database on every call; this store holds no connection of its own.
     */
    private SQLiteDatabase db() {
        return DownloadDbHelper.getInstance(MyApplication.getInstance()).getWritableDatabase();
    }

    /**
     * The audio lessons of this album (of every album when albumId is 0, as the download list of
     * the "me" page asks) downloaded to the device (their downloads may still run), in lesson
     * order.
     */
    public synchronized ArrayList<MusicInfo> getCachedMusics(long albumId) {
        ArrayList<MusicInfo> list = new ArrayList<>();
        // An albumId of 0 or less drops the album filter and sorts by album first. Within an
        // album, rows sort by position, and _id breaks ties in insertion order.
        Cursor cursor = albumId <= 0
                ? db().query(DownloadDbHelper.TABLE_MUSIC, null, "uid=? AND downloaded=1",
                new String[]{String.valueOf(DownloadDbManager.currentUid())}, null, null, "album_id ASC, position ASC, _id ASC")
                : db().query(DownloadDbHelper.TABLE_MUSIC, null, "uid=? AND album_id=? AND downloaded=1",
                new String[]{String.valueOf(DownloadDbManager.currentUid()), String.valueOf(albumId)},
                null, null, "position ASC, _id ASC");
        // The cursor is closed in finally, even when read throws partway through.
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Records an audio lesson of its album (music.albumId) as downloaded to the device, when its
     * download starts; an earlier record of the same lesson is replaced.
     */
    public synchronized void add(MusicInfo music) {
        ContentValues values = new ContentValues();
        values.put("uid", DownloadDbManager.currentUid());
        values.put("album_id", music.albumId);
        values.put("course_id", music.courseId);
        values.put("downloaded", 1);
        // The position column takes videoIndex, the same value as video_index, so list order
        // depends on the caller setting videoIndex.
        values.put("position", music.videoIndex);
        values.put("url", music.url);
        values.put("title", music.title);
        values.put("name", music.name);
        values.put("author", music.author);
        values.put("cover", music.cover);
        values.put("duration", music.duration);
        values.put("size", music.size);
        values.put("course_title", music.courseTitle);
        values.put("album_title", music.albumTitle);
        values.put("album_type", music.albumType);
        values.put("album_cover", music.albumCoverUrl);
        values.put("video_id", music.videoId);
        values.put("video_index", music.videoIndex);
        values.put("only_audio", music.isOnlyAudio ? 1 : 0);
        // The time is reset on every add, including when an existing row is overwritten.
        values.put("create_time", System.currentTimeMillis());
        // Updating first keeps one row per lesson and user. Re-adding a lesson overwrites its
        // columns, and an insert happens only when no row matched.
        int updated = db().update(DownloadDbHelper.TABLE_MUSIC, values, "uid=? AND album_id=? AND course_id=?",
                new String[]{String.valueOf(DownloadDbManager.currentUid()), String.valueOf(music.albumId), String.valueOf(music.courseId)});
        if (updated == 0) {
            db().insert(DownloadDbHelper.TABLE_MUSIC, null, values);
        }
    }

    /**
     * Forgets the downloaded audio of one lesson.
     */
    public synchronized int remove(long albumId, long courseId) {
        // Returns the number of rows deleted, or 0 when this user had no such lesson.
        return db().delete(DownloadDbHelper.TABLE_MUSIC, "uid=? AND album_id=? AND course_id=?",
                new String[]{String.valueOf(DownloadDbManager.currentUid()), String.valueOf(albumId), String.valueOf(courseId)});
    }

    /**
     * Only stored columns are copied back. id, recId, pageIds, hasCommented and the points fields
     * keep their defaults, and uid, position and create_time are not read.
     */
    private static MusicInfo read(Cursor cursor) {
        MusicInfo music = new MusicInfo();
        music.albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
        music.courseId = cursor.getLong(cursor.getColumnIndex("course_id"));
        music.url = cursor.getString(cursor.getColumnIndex("url"));
        music.title = cursor.getString(cursor.getColumnIndex("title"));
        music.name = cursor.getString(cursor.getColumnIndex("name"));
        music.author = cursor.getString(cursor.getColumnIndex("author"));
        music.cover = cursor.getString(cursor.getColumnIndex("cover"));
        music.duration = cursor.getInt(cursor.getColumnIndex("duration"));
        music.size = cursor.getLong(cursor.getColumnIndex("size"));
        music.courseTitle = cursor.getString(cursor.getColumnIndex("course_title"));
        music.albumTitle = cursor.getString(cursor.getColumnIndex("album_title"));
        music.albumType = cursor.getString(cursor.getColumnIndex("album_type"));
        music.albumCoverUrl = cursor.getString(cursor.getColumnIndex("album_cover"));
        music.videoId = cursor.getString(cursor.getColumnIndex("video_id"));
        music.videoIndex = cursor.getInt(cursor.getColumnIndex("video_index"));
        // only_audio is stored as 1 or 0, and only 1 reads back as true.
        music.isOnlyAudio = cursor.getInt(cursor.getColumnIndex("only_audio")) == 1;
        return music;
    }
}
