package com.welrovex.jdxksuper.bean;

import com.welrovex.jdxksuper.net.data.GetVideoDetailData;

import java.io.Serializable;

/**
 * What AppDataManager keeps of the video player between launches: the last video played, which
 * the main screen offers again in its float window.
 */
public class VideoSerBean implements Serializable {

    public GetVideoDetailData.VideoDetail.ListBean lastVideoListBean;
}
