/*
 * Tracks playback progress for one audio item (position, duration and a completion flag) and turns
 * it into a whole percentage. It can be written to a Parcel or serialized, and init returns it to
 * the unset state.
 */
package com.welrovex.jdxksuper.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AudioDataPositionBean implements Parcelable,Serializable {

    /**
     * -1 marks a position that has not been recorded yet; init restores this value.
     */
    public long currentPosition = -1;
    public long duration;
    public boolean isComplet; //是否播放完成

    public AudioDataPositionBean(){}

    protected AudioDataPositionBean(Parcel in) {
        currentPosition = in.readLong();
        duration = in.readLong();
        // The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        isComplet = in.readByte() != 0;
    }

    public static final Creator<AudioDataPositionBean> CREATOR = new Creator<AudioDataPositionBean>() {
        @Override
        public AudioDataPositionBean createFromParcel(Parcel in) {
            return new AudioDataPositionBean(in);
        }

        @Override
        public AudioDataPositionBean[] newArray(int size) {
            return new AudioDataPositionBean[size];
        }
    };

    @Override
    public String toString() {
        return "AudioDataPositionBean{" +
                "currentPosition=" + currentPosition +
                ", duration=" + duration +
                ", isComplet=" + isComplet +
                '}';
    }

    public void init(){
        currentPosition = -1;
        duration = 0;
        isComplet = false;
    }

    public int getPercent(){
        // A zero duration gives 0 instead of dividing by zero. Integer division truncates, so
        // 119000 of 120000 gives 99.
        long percent = (duration == 0) ? 0 :  (currentPosition * 100) / duration ;

        // An unset position of -1 with a duration of 100 yields -1, and the non-negative check
        // turns that into 0. A position of 30000 with a duration of 120000 returns 25.
        if(currentPosition >= 0 && duration >= 0 && percent != 0){
            return (int)percent;
        }else{
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(currentPosition);
        dest.writeLong(duration);
        dest.writeByte((byte) (isComplet ? 1 : 0));
    }
}
