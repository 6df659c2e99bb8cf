package com.welrovex.jdxksuper.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrovex.jdxksuper.bean.VideoDownloadInfo;
import com.welrovex.jdxksuper.global.MyApplication;
import com.welrovex.jdxksuper.util.DownloadInfoUtils;
import com.welrovex.jdxksuper.util.PreferenceHelper;

import java.util.ArrayList;

/**
 * Stores the video downloads of the logged-in user. Rows are written with the values of
 * DownloadInfoUtils.convert; every query takes its values as parameters.
 */
public class DownloadDbManager {

    private static DownloadDbManager instance;

    public static synchronized DownloadDbManager getInstance() {
        if (instance == null) {
            instance = new DownloadDbManager();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return DownloadDbHelper.getInstance(MyApplication.getInstance()).getWritableDatabase();
    }

    static long currentUid() {
        return PreferenceHelper.getInstance().getLong("last_login", "uid", -1L);
    }

    /**
     * Inserts the download, or updates the row already stored for the same video of the same
     * album.
     */
    public synchronized void save(VideoDownloadInfo info) {
        ContentValues values = DownloadInfoUtils.convert(info);
        values.put("uid", currentUid());
        int updated = db().update(DownloadDbHelper.TABLE_VIDEO, values, "uid=? AND video_id=? AND album_id=?",
                new String[]{String.valueOf(currentUid()), info.getVideoId(), String.valueOf(info.getAlbumId())});
        if (updated == 0) {
            db().insert(DownloadDbHelper.TABLE_VIDEO, null, values);
        }
    }

    /**
     * Writes values (the converted download, with its mark) to the row of this video in this
     * album at this place.
     */
    public synchronized int updateMarked(ContentValues values, String videoId, long albumId, int groupIndex, int courseIndex) {
        return db().update(DownloadDbHelper.TABLE_VIDEO, values,
                "uid=? AND video_id=? AND album_id=? AND group_index=? AND course_index=?",
                new String[]{String.valueOf(currentUid()), videoId, String.valueOf(albumId),
                        String.valueOf(groupIndex), String.valueOf(courseIndex)});
    }

    /**
     * How many stored downloads use the file of this video in this quality.
     */
    public synchronized int getDownloadCount(String videoId, String quality) {
        Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + DownloadDbHelper.TABLE_VIDEO
                        + " WHERE uid=? AND video_id=? AND quality=?",
                new String[]{String.valueOf(currentUid()), videoId, quality == null ? "" : quality});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes the row of this video in this album; rows of the same video in other albums stay.
     */
    public synchronized int deleteByVideoId(String videoId, long albumId) {
        return db().delete(DownloadDbHelper.TABLE_VIDEO, "uid=? AND video_id=? AND album_id=?",
                new String[]{String.valueOf(currentUid()), videoId, String.valueOf(albumId)});
    }

    /**
     * Every download of the logged-in user, oldest first.
     */
    public synchronized ArrayList<VideoDownloadInfo> queryAll() {
        ArrayList<VideoDownloadInfo> list = new ArrayList<>();
        Cursor cursor = db().query(DownloadDbHelper.TABLE_VIDEO, null, "uid=?",
                new String[]{String.valueOf(currentUid())}, null, null, "create_time ASC, _id ASC");
        try {
            while (cursor.moveToNext()) {
                list.add(DownloadInfoUtils.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
