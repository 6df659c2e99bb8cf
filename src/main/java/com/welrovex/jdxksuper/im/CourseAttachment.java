package com.welrovex.jdxksuper.im;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.welrovex.jdxksuper.net.data.DoLiveSearchData;

/**
 * Attachment of a course card posted to a live chat room: the course it opens.
 */
public class CourseAttachment implements MsgAttachment {

    /**
     * A course as shown on a card and opened through CommonUtils.openTargetPage.
     */
    public static class CustomCourse {
        public long targetId;
        public String targetType;
        public String title;
        public String subTitle;
        public String cover;
    }

    public CustomCourse course;

    public CourseAttachment(DoLiveSearchData.SearchItem item) {
        course = new CustomCourse();
        course.targetType = item.type;
        if (item.data != null) {
            course.targetId = item.data.id;
            course.title = item.data.title;
            course.cover = item.data.coverUrl;
        }
    }
}
