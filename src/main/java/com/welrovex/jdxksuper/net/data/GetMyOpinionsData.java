/*
 * Fetches one page of the user's questions. The reply lists OpinionsBean entries, and each entry
 * turns its content's picture list into PhotoInfo objects or URL strings for display. getContent,
 * getPicturesInfo and getPicUrl all read the content field and need it to be set.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.bean.PhotoInfo;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取我的问题列表
 */
public class GetMyOpinionsData extends BaseRequestData {

    public long pageNo;

    /**
     * Defaults to 10, while pageNo defaults to 0.
     */
    public long pageSize = 10;

    @Override
    public Class<?> getResponseDataClass() {
        return MyOpinionsResponse.class;
    }

    @Override
    public String getStringParams() {
        // With the defaults this gives "?pageNo=0&pageSize=10".
        return "?pageNo=" + pageNo + "&pageSize=" + pageSize;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    public static class MyOpinionsResponse extends BaseResponseData {

        public int pageCount;

        public int count;

        public ArrayList<OpinionsBean> data;
    }

    /**
     * Serializable, so a whole entry, with its ClockDataBean content and MusicInfo audio, can go
     * through Java serialization.
     */
    public static class OpinionsBean implements Serializable {
        public long id;
        public String title;
        public String refTitle;
        public long userId;
        public long courseId;
        public long createTime;
        /**
         * type is a string code; each of cn, en and sh is a possible value.
         */
        public String type;//cn,en,sh
        public String nick;
        public String cover;
        public String avatar;
        public ClockData.ClockDataBean content;
        public MusicInfo refCourseAudio;
        public String reply;
        public String refContent;
        public String refCover;
        public boolean hasLiked;
        public boolean isPrivate;
        public boolean isStar;
        public boolean isEditable;
        public int likeCount;
        public long replyTime;

        /**
         * Returns content.text; content must be set, or this throws a NullPointerException.
         */
        public String getContent() {
            return content.text;
        }

        /**
         * Builds a new list on each call, copying width, height and url from each picture in
         * order. Two pictures of 800 by 600 give two PhotoInfo objects with w 800 and h 600.
         */
        public List<PhotoInfo> getPicturesInfo() {
            ArrayList<ClockData.ClockDataBean.PicturesBean> picturesBeen = content.pictures;
            List<PhotoInfo> proId = new ArrayList<>();
            // When EmptyUtils.isNotEmpty says there are no pictures, the loop is skipped and an
            // empty list is returned, never null.
            if (EmptyUtils.isNotEmpty(picturesBeen)) {
                for (int i = 0; i < picturesBeen.size(); i++) {
                    ClockData.ClockDataBean.PicturesBean imgBean = picturesBeen.get(i);
                    PhotoInfo info = new PhotoInfo();
                    info.w = imgBean.width;
                    info.h = imgBean.height;
                    info.url = imgBean.url;
                    proId.add(info);
                }
            }
            return proId;
        }

        /**
         * Same walk as getPicturesInfo, but keeps only each picture's url, so the two lists line
         * up index by index.
         */
        public List<String> getPicUrl() {
            ArrayList<ClockData.ClockDataBean.PicturesBean> picturesBeen = content.pictures;
            List<String> url = new ArrayList<>();
            if (EmptyUtils.isNotEmpty(picturesBeen)) {
                for (int i = 0; i < picturesBeen.size(); i++) {
                    ClockData.ClockDataBean.PicturesBean imgBean = picturesBeen.get(i);
                    url.add(imgBean.url);
                }
            }
            // Always a new list; it is empty when there are no pictures.
            return url;
        }
    }
}
