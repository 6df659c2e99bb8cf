/*
 * Carries one audio track between screens and the player as a Parcelable, and can also be
 * Java-serialized. The parcel constructor and writeToParcel move every field in the same fixed
 * order, so a field added to the class has to be written and read at the same position in both.
 * Booleans travel as single bytes and pageIds as a long array.
 */
package com.welrovex.jdxksuper.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One audio track as the server sends it (inside album, book, recommendation and video lists) and
 * as the player queues it. courseId and albumId identify the lesson and its album; albumType
 * (AUDIO, FREE, BOOK, THEME_BOOK, RECOMMEND, THEME_RECOMMEND, LAOYU, VIDEO) decides how pages treat
 * it. duration is in seconds, size in bytes.
 */
public class MusicInfo implements Parcelable, Serializable {

    public long id;
    public String name;
    public String title;
    public String author;
    public String url;
    public String cover;
    public int duration;
    public long size;

    public long courseId;
    public String courseTitle;
    public long albumId;
    public String albumTitle;
    public String albumType;
    public String albumCoverUrl;

    public long recId;
    public String recTitle;
    public String videoId;
    public int videoIndex;

    public boolean isOnlyAudio;
    public boolean isLatestMarked;
    public boolean hasCommented;
    public long[] pageIds;

    /**
     * Listening points of book tracks: pointsToken asks the server for them after pointsSeconds
     * of listening.
     */
    public String pointsToken;
    public int pointsSeconds;
    public int pointsGot;
    public int pointsLeft;

    public MusicInfo() {
    }

    /**
     * Rebuilds a track from a parcel. A Parcel has no field names, so reads must follow
     * writeToParcel's order exactly; one read out of place shifts every later value into the wrong
     * field.
     */
    protected MusicInfo(Parcel in) {
        id = in.readLong();
        name = in.readString();
        title = in.readString();
        author = in.readString();
        url = in.readString();
        cover = in.readString();
        duration = in.readInt();
        size = in.readLong();
        courseId = in.readLong();
        courseTitle = in.readString();
        albumId = in.readLong();
        albumTitle = in.readString();
        albumType = in.readString();
        albumCoverUrl = in.readString();
        recId = in.readLong();
        recTitle = in.readString();
        videoId = in.readString();
        videoIndex = in.readInt();
        // Any nonzero byte reads back as true, matching the 1 or 0 that writeToParcel writes.
        isOnlyAudio = in.readByte() != 0;
        isLatestMarked = in.readByte() != 0;
        hasCommented = in.readByte() != 0;
        // createLongArray gives back null when writeLongArray was handed null, so a track without
        // pageIds keeps a null array.
        pageIds = in.createLongArray();
        pointsToken = in.readString();
        pointsSeconds = in.readInt();
        pointsGot = in.readInt();
        pointsLeft = in.readInt();
    }

    /**
     * Android finds this static field by name to unparcel tracks; newArray only allocates an empty
     * array for typed array reads.
     */
    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel in) {
            return new MusicInfo(in);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are among the fields, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that the Parcel constructor reads back.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(url);
        dest.writeString(cover);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeLong(courseId);
        dest.writeString(courseTitle);
        dest.writeLong(albumId);
        dest.writeString(albumTitle);
        dest.writeString(albumType);
        dest.writeString(albumCoverUrl);
        dest.writeLong(recId);
        dest.writeString(recTitle);
        dest.writeString(videoId);
        dest.writeInt(videoIndex);
        // Each boolean is one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isOnlyAudio ? 1 : 0));
        dest.writeByte((byte) (isLatestMarked ? 1 : 0));
        dest.writeByte((byte) (hasCommented ? 1 : 0));
        dest.writeLongArray(pageIds);
        dest.writeString(pointsToken);
        dest.writeInt(pointsSeconds);
        dest.writeInt(pointsGot);
        dest.writeInt(pointsLeft);
    }
}
