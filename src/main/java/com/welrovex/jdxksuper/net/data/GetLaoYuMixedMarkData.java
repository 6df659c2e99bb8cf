package com.welrovex.jdxksuper.net.data;

/**
 * 课程标记接口
 */

public class GetLaoYuMixedMarkData extends GetBookMarkData {
}
