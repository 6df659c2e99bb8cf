/*
 * Describes a request that sends no parameters, an empty map and an empty string, and has the
 * networking base class parse the reply into GetQuestionGroupReportResponse, which holds a user's
 * question-group score, rank, time, profile and ids.
 */
package com.welrovex.jdxkcompoents.net.data;

import com.welrovex.jdxkcompoents.net.BaseJsonRequestData;
import com.welrovex.jdxkcompoents.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

public class GetQuestionGroupData extends BaseJsonRequestData {

	public static class GetQuestionGroupReportResponse extends BaseResponseData{
		public int questionCount;
		public int correctCount;
		public int rank;//名次
		public int duration;//时长
		public String avatar;//头像
		public String nick;//名称
		public long courseId;//课程id
		public long questionId;//分组id
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		return params;
	}

	@Override
	public String getStringParams() {
		return "";
	}

	@Override
	public Class<?> getResponseDataClass() {
		return GetQuestionGroupReportResponse.class;
	}
}
