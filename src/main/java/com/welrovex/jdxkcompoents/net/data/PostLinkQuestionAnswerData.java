/*
 * Describes a parameterless JSON request whose reply is parsed into
 * LinkQuestionAnswerResponseData, a ranking for one question. It holds the best participant, a
 * list of top participants and the caller's own entry, each a QuestionLinkPartcipant, plus the
 * course and question ids.
 */
package com.welrovex.jdxkcompoents.net.data;

import com.welrovex.jdxkcompoents.net.BaseJsonRequestData;
import com.welrovex.jdxkcompoents.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

public class PostLinkQuestionAnswerData extends BaseJsonRequestData {
	public static class LinkQuestionAnswerResponseData extends BaseResponseData {
		public QuestionLinkPartcipant best;//当前问题的冠军
		public QuestionLinkPartcipant[] list;//当前问题的前几位的数组
		public QuestionLinkPartcipant mine;//当前问题本人参与
		public long courseId;//课程id
		public long questionId;//问题id
	}

	/**
	 * Plain holder that does not derive from BaseResponseData; it is used only as a field type
	 * inside the response.
	 */
	public static class QuestionLinkPartcipant{
		public String avatar;//头像
		public String nick;//昵称
		public int rank;//排名
		public long duration;//本人时长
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
		return LinkQuestionAnswerResponseData.class;
	}
}
