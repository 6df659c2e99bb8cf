/*
 * Holds an album's title and id and can travel both through an Android Parcel and through Java
 * serialization. The Parcel constructor reads the fields in the same order writeToParcel writes
 * them.
 */
package com.welrovex.jdxksuper.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 专辑缓存的基本信息
 */
public class AlbumCacheBean implements Parcelable,Serializable {

    public String courseTitle;
    public long courseId; //专辑id

    /**
     * The read order, title then id, must stay identical to writeToParcel or the values are
     * misread.
     */
    protected AlbumCacheBean(Parcel in) {
        courseTitle = in.readString();
        courseId = in.readLong();
    }

    /**
     * Used by code that fills the public fields directly, such as album caches kept in serialized
     * maps.
     */
    public AlbumCacheBean(){}

    public static final Creator<AlbumCacheBean> CREATOR = new Creator<AlbumCacheBean>() {
        @Override
        public AlbumCacheBean createFromParcel(Parcel in) {
            return new AlbumCacheBean(in);
        }

        @Override
        public AlbumCacheBean[] newArray(int size) {
            return new AlbumCacheBean[size];
        }
    };

    @Override
    public String toString() {
        return "AlbumCacheBean{" +
                "courseTitle='" + courseTitle + '\'' +
                ", courseId=" + courseId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseTitle);
        dest.writeLong(courseId);
    }
}
