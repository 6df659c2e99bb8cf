/*
 * Caches BookVerifyBean results keyed by audio id. For a Parcel, the whole HashMap is written as
 * one Serializable value and read back the same way, which replaces the map created by the field
 * initializer.
 */
package com.welrovex.jdxksuper.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 获取书籍验证
 */
public class AudioNoSerBean implements Parcelable,Serializable {

    /**
     * The Long keys come from autoboxing the long audio ids passed to addBookVerify and
     * getBookVerify.
     */
    public HashMap<Long, BookVerifyBean> bookVerifyBeanHashMap = new HashMap<>();

    public AudioNoSerBean(){}

    protected AudioNoSerBean(Parcel in) {
        bookVerifyBeanHashMap = (HashMap<Long, BookVerifyBean>) in.readSerializable();
    }

    public static final Creator<AudioNoSerBean> CREATOR = new Creator<AudioNoSerBean>() {
        @Override
        public AudioNoSerBean createFromParcel(Parcel in) {
            return new AudioNoSerBean(in);
        }

        @Override
        public AudioNoSerBean[] newArray(int size) {
            return new AudioNoSerBean[size];
        }
    };

    public void addBookVerify(long audioId,BookVerifyBean bookVerifyBean){
        // A second call with the same audio id replaces the earlier entry.
        bookVerifyBeanHashMap.put(audioId,bookVerifyBean);
    }

    public BookVerifyBean getBookVerify(long audioId){
        BookVerifyBean bookVerifyBean = null;
        // Returns null both when the id is absent and when it was stored with a null value.
        if(bookVerifyBeanHashMap.containsKey(audioId)){
            bookVerifyBean = bookVerifyBeanHashMap.get(audioId);
        }
        return bookVerifyBean;
    }

    /**
     * 清理缓存
     */
    public void clear(){
        if(EmptyUtils.isNotEmpty(bookVerifyBeanHashMap)){
            bookVerifyBeanHashMap.clear();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(bookVerifyBeanHashMap);
    }
}
