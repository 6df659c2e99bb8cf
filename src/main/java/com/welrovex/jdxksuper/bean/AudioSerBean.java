/*
 * Keeps audio playback state: saved positions keyed by a type string joined with an audio id,
 * album details keyed by album id, and the last playlist together with its index. The object is
 * parcelled field by field, with the two maps written as Serializable values. cloneParams merges
 * another instance into this one, and clear resets everything.
 */
package com.welrovex.jdxksuper.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class AudioSerBean implements Parcelable,Serializable {

    public HashMap<String,AudioDataPositionBean> positionCacheMap = new HashMap<String,AudioDataPositionBean>();
    public HashMap<Long,AlbumCacheBean> albumCacheMap = new HashMap<>();
    public ArrayList<MusicInfo> lastPlaylists = new ArrayList<>();
    /**
     * An index into lastPlaylists; clear resets it to 0.
     */
    public int lastPos;

    public void updateLastLists(int pos, ArrayList<MusicInfo> playlists){
        // The index is stored even when the new list is empty.
        this.lastPos = pos;
        // Elements are copied into the existing list instead of keeping the caller's list, so
        // later changes to the caller's list object do not show up here. A null or empty argument
        // leaves the list empty.
        if (EmptyUtils.isNotEmpty(this.lastPlaylists)){
            this.lastPlaylists.clear();
        }
        if (EmptyUtils.isNotEmpty(playlists)){
            this.lastPlaylists.addAll(playlists);
        }
    }

    public AudioSerBean(){}

    protected AudioSerBean(Parcel in) {
        // The read order (position map, album map, lastPos, playlist) must match writeToParcel
        // exactly.
        positionCacheMap = (HashMap<String, AudioDataPositionBean>) in.readSerializable();
        albumCacheMap = (HashMap<Long, AlbumCacheBean>) in.readSerializable();
        lastPos = in.readInt();
        // The playlist is rebuilt as a new list through MusicInfo.CREATOR rather than through
        // serialization.
        lastPlaylists = in.createTypedArrayList(MusicInfo.CREATOR);
    }

    public static final Creator<AudioSerBean> CREATOR = new Creator<AudioSerBean>() {
        @Override
        public AudioSerBean createFromParcel(Parcel in) {
            return new AudioSerBean(in);
        }

        @Override
        public AudioSerBean[] newArray(int size) {
            return new AudioSerBean[size];
        }
    };

    public void addCachePos(String type,long audioId,AudioDataPositionBean audioDataPositionBean){
        // The key is plain concatenation with no separator: type "A" and id 42 give "A42". A later
        // put with the same key replaces the earlier value.
        positionCacheMap.put(type + audioId,audioDataPositionBean);
    }

    public AudioDataPositionBean getCachePos(String type,long audioId){
        AudioDataPositionBean audioDataPositionBean = null;
        if(positionCacheMap.containsKey(type + audioId)){
            audioDataPositionBean = positionCacheMap.get(type + audioId);
        }
        return audioDataPositionBean;
    }

    public void addAlbumCache(Long albumId,AlbumCacheBean albumCacheBean){
        albumCacheMap.put(albumId,albumCacheBean);
    }

    public AlbumCacheBean getAlbumCache(Long albumId){
        AlbumCacheBean albumCacheBean = null;
        if(albumCacheMap.containsKey(albumId)){
            albumCacheBean = albumCacheMap.get(albumId);
        }
        return albumCacheBean;
    }

    public void cloneParams(AudioSerBean audioSerBean){
        // Returns without change when EmptyUtils reports the source empty.
        if(EmptyUtils.isEmpty(audioSerBean)){
            return;
        }

        // lastPos is always copied, even when the source playlist is empty and the current
        // playlist is therefore kept.
        lastPos = audioSerBean.lastPos;
        if(EmptyUtils.isNotEmpty(audioSerBean.positionCacheMap)){
            // This is a merge, not a replace: source entries overwrite matching keys, and other
            // existing entries stay.
            positionCacheMap.putAll(audioSerBean.positionCacheMap);
        }

        if(EmptyUtils.isNotEmpty(audioSerBean.albumCacheMap)){
            albumCacheMap.putAll(audioSerBean.albumCacheMap);
        }
        // The playlist is replaced only when the source has one; otherwise the current list stays
        // as it is.
        if (EmptyUtils.isNotEmpty(audioSerBean.lastPlaylists)){
            if (EmptyUtils.isNotEmpty(lastPlaylists)){
                lastPlaylists.clear();
            }
            lastPlaylists.addAll(audioSerBean.lastPlaylists);
        }
    }

    /**
     * 清理缓存
     */
    public void clear(){
        lastPos = 0;
        if(EmptyUtils.isNotEmpty(positionCacheMap)){
            positionCacheMap.clear();
        }
        if(EmptyUtils.isNotEmpty(albumCacheMap)){
            albumCacheMap.clear();
        }
        if (EmptyUtils.isNotEmpty(lastPlaylists)){
            lastPlaylists.clear();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(positionCacheMap);
        dest.writeSerializable(albumCacheMap);
        dest.writeInt(lastPos);
        dest.writeTypedList(lastPlaylists);
    }
}
