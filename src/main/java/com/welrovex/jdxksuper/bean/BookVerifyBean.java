/*
 * Carries the points gained from a book verification. It is parcelled as a single int and is also
 * Serializable, which lets it be stored inside AudioNoSerBean's serialized map.
 */
package com.welrovex.jdxksuper.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 获得书籍的验证
 */
public class BookVerifyBean implements Parcelable,Serializable {

    public BookVerifyBean(){}

    public int pointsGot;// 获得的积分

    protected BookVerifyBean(Parcel in) {
        // Reads back the single int written by writeToParcel.
        pointsGot = in.readInt();
    }

    public static final Creator<BookVerifyBean> CREATOR = new Creator<BookVerifyBean>() {
        @Override
        public BookVerifyBean createFromParcel(Parcel in) {
            return new BookVerifyBean(in);
        }

        @Override
        public BookVerifyBean[] newArray(int size) {
            return new BookVerifyBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pointsGot);
    }
}
