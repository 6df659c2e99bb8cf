package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getVideoDetail (GET /videos).
 */
public class GetVideoDetailData extends BaseRequestData {
    public long videoId;

    @Override
    public Class<?> getResponseDataClass() {
        return VideoDetail.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "?videoId=" + videoId;
    }

    /**
     * A video course and its lessons.
     */
    public static class VideoDetail extends BaseResponseData {
        public long id;
        public String title;
        public String coverUrl;
        public String audioCoverUrl;
        public String topUrl;
        public int price;
        public boolean hasBought;
        public int markedIndex;
        public long markedCourseId;
        public String shareTitle;
        public String shareDesc;
        public String serviceGroupURL;
        public ArrayList<ListBean> list;

        /**
         * A video lesson; the lastOp and audioLaoYu fields describe what the player last played,
         * set on the client.
         */
        public static class ListBean extends BaseResponseData implements Cloneable {
            public long id;
            public String title;
            public String videoId;
            public String playAuth;
            public boolean isFreeIndex;
            public boolean hasMarked;
            public MusicInfo audio;
            public ArrayList<String> playUrls;
            public ArrayList<String> ppt;
            public ArrayList<GetLiveAddressData.LiveAddressResponse.LiveAdsResponse> ads;
            public String shareTitle;
            public String shareDesc;
            public String targetUrl;
            public boolean isPlayUrlMode;
            public int courseIndex;
            public String groupTitle;
            public long audioCourseId;
            public String audioLaoYuUrl;
            public String audioLaoYualbumTitle;
            public String audioLaoYucourseTitle;
            public String lastOpType; // VIDEO or VIDEOAUDIO
            public long lastOpId;
            public String lastOpTitle;
            public String lastOpSubTitle;
            public String lastOpCover;
            public long lastOptime;

            /**
             * A stable course id for the audio of a video lesson, which has none of its own.
             */
            public static long getVideoCourseId(String videoId, String name) {
                return Math.abs((videoId + "_" + name).hashCode());
            }

            /**
             * Makes sure audio is set and describes this lesson of the course detail: album id and
             * title, course id and title, cover, video id, type VIDEO.
             */
            public void generateMusicInfo(VideoDetail detail) {
                if (audio == null) {
                    audio = new MusicInfo();
                }
                audio.courseId = getVideoCourseId(videoId, title);
                audio.courseTitle = title;
                audio.albumId = detail.id;
                audio.albumTitle = detail.title;
                audio.albumType = "VIDEO";
                audio.videoId = videoId;
                audio.cover = detail.audioCoverUrl;
            }

            /**
             * A shallow copy.
             */
            @Override
            public ListBean clone() {
                try {
                    return (ListBean) super.clone();
                } catch (CloneNotSupportedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
