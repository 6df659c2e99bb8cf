/*
 * A serializable record describing one book, with display fields, marking state and an optional
 * list of audio entries. The audio list is private and starts as null until setMusicInfos assigns
 * it.
 */
package com.welrovex.jdxksuper.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BookBean implements Serializable {
    public long id;
    public String title;
    public String subtitle;
    public String coverUrl;
    public String type;
    public String desc;
    public String shortDesc;
    public boolean hasFinished;
    public long markedId; //被标记书籍的主题id
    public String markedUrl; //标记的图片
    public boolean isLatestMarked; //是否没有标记最新
    public long startDate;
    public boolean onlyText;
    public boolean isNew;
    public boolean isLocked;
    public String author;
    private ArrayList<MusicInfo> musicInfos;

    public void setMusicInfos(ArrayList<MusicInfo> musicInfos) {
        this.musicInfos = musicInfos;
    }

    /**
     * Returns the same list object that was set, not a copy, and null if none was set.
     */
    public ArrayList<MusicInfo> getMusicInfos() {
        return musicInfos;
    }
}
