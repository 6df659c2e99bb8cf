/*
 * Maps a VideoDownloadInfo to and from one database row. convert builds the ContentValues for an
 * insert or update, and fromCursor reads the current row of a cursor back into a new object. Both
 * methods use the same column names, so a column renamed in one must also be renamed in the other
 * and in the table. The download state is stored as its enum constant's name and the marked flag
 * as 1 or 0, and fromCursor decodes both the same way.
 */
package com.welrovex.jdxksuper.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.welrovex.jdxksuper.bean.VideoDownloadInfo;

/**
 * Turns a video download into the column values of its database row, and a row back into a
 * download.
 */
public class DownloadInfoUtils {

    /**
     * Builds a new ContentValues on each call; the object's id is stored under course_id, and
     * fromCursor reads that column back into setId.
     */
    public static ContentValues convert(VideoDownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("course_id", info.getId());
        values.put("video_id", info.getVideoId());
        values.put("album_id", info.getAlbumId());
        values.put("album_title", info.getAlbumTitle());
        values.put("album_type", info.getAlbumType());
        values.put("title", info.getTitle());
        values.put("cover_url", info.getCoverUrl());
        values.put("share_url", info.getShareUrl());
        values.put("share_title", info.getShareTitle());
        values.put("share_desc", info.getShareDesc());
        values.put("audio_mode_url", info.getAudioModeUrl());
        values.put("group_index", info.getGroupIndex());
        values.put("course_index", info.getCourseIndex());
        values.put("quality", info.getQuality());
        values.put("file_path", info.getFilePath());
        values.put("file_size", info.getFileSize());
        values.put("progress", info.getDownloadProgress());
        // Stores the constant's name, for example FAILED, so getDownloadState must not be null
        // here or name() throws.
        values.put("state", info.getDownloadState().name());
        // SQLite has no boolean type, so the flag is written as 1 or 0.
        values.put("has_marked", info.isHasMarked() ? 1 : 0);
        values.put("create_time", info.getCreateTime());
        return values;
    }

    /**
     * Reads the row the cursor currently points at; the caller moves and closes the cursor.
     */
    public static VideoDownloadInfo fromCursor(Cursor cursor) {
        VideoDownloadInfo info = new VideoDownloadInfo();
        info.setId(cursor.getLong(cursor.getColumnIndex("course_id")));
        info.setVideoId(cursor.getString(cursor.getColumnIndex("video_id")));
        info.setAlbumId(cursor.getLong(cursor.getColumnIndex("album_id")));
        info.setAlbumTitle(cursor.getString(cursor.getColumnIndex("album_title")));
        info.setAlbumType(cursor.getInt(cursor.getColumnIndex("album_type")));
        info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        info.setCoverUrl(cursor.getString(cursor.getColumnIndex("cover_url")));
        info.setShareUrl(cursor.getString(cursor.getColumnIndex("share_url")));
        info.setShareTitle(cursor.getString(cursor.getColumnIndex("share_title")));
        info.setShareDesc(cursor.getString(cursor.getColumnIndex("share_desc")));
        info.setAudioModeUrl(cursor.getString(cursor.getColumnIndex("audio_mode_url")));
        info.setGroupIndex(cursor.getInt(cursor.getColumnIndex("group_index")));
        info.setCourseIndex(cursor.getInt(cursor.getColumnIndex("course_index")));
        info.setQuality(cursor.getString(cursor.getColumnIndex("quality")));
        info.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
        info.setFileSize(cursor.getLong(cursor.getColumnIndex("file_size")));
        info.setDownloadProgress(cursor.getInt(cursor.getColumnIndex("progress")));
        String state = cursor.getString(cursor.getColumnIndex("state"));
        // A stored name that matches no constant, or a null state column, makes valueOf throw, and
        // the download then reads as FAILED instead of the read failing.
        try {
            info.setDownloadState(VideoDownloadInfo.DownloadState.valueOf(state));
        } catch (Exception e) {
            info.setDownloadState(VideoDownloadInfo.DownloadState.FAILED);
        }
        // Any value other than 1 reads as false, matching the 1 or 0 that convert writes.
        info.setHasMarked(cursor.getInt(cursor.getColumnIndex("has_marked")) == 1);
        info.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        return info;
    }
}
