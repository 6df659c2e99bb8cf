/*
 * Describes a request that sends no parameters and whose reply is parsed into
 * GetSpokenEvaluateReportResponse: a leaderboard array of SpokenRankItemBean entries, the caller's
 * own entry, and the course and question ids.
 */
package com.welrovex.jdxkcompoents.net.data;

import com.welrovex.jdxkcompoents.bean.SpokenRankItemBean;
import com.welrovex.jdxkcompoents.net.BaseJsonRequestData;
import com.welrovex.jdxkcompoents.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

public class GetSpokenEvaluateReportData extends BaseJsonRequestData {
	public static class GetSpokenEvaluateReportResponse extends BaseResponseData {
		public SpokenRankItemBean[] list; // 表示排行榜上前几名
		public SpokenRankItemBean mine; // 表示自己的排名
		public long courseId;//课程id
		public long questionId;//问题id
	}

	@Override
	public Map<String, String> getParams() {
		// A fresh map is built on each call, so anything a caller adds to it does not carry over
		// into later requests.
		Map<String, String> params = new HashMap<String, String>();
		return params;
	}

	@Override
	public String getStringParams() {
		return "";
	}

	@Override
	public Class<?> getResponseDataClass() {
		return GetSpokenEvaluateReportResponse.class;
	}
}
