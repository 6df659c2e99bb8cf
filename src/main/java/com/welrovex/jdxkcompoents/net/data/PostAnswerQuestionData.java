/*
 * Turns one answered question into a form-style parameter map for a request whose reply is a bare
 * BaseResponseData. The caller fills the public fields before getParams is called, and type
 * decides which extra fields are sent.
 */
package com.welrovex.jdxkcompoents.net.data;

import com.welrovex.jdxkcompoents.net.BaseRequestData;
import com.welrovex.jdxkcompoents.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class PostAnswerQuestionData extends BaseRequestData {
	public long courseId;
	public long questionId;
	public int answer;//在单选和多选题中为答案语序(A=1,AB=3,ABC=7)
	public int type;
	public JSONArray blankAnswers;//在填空题中的答案
	public JSONArray blankAnswersIsRight;//在填空题中的结果
	public boolean isRight;
	public String result;//在主观题中表达的是百分比 等级
	public double score;//在主观题中，代表的百分数
	public String url;//在主观题中，代表录音的url


	@Override
	public Class<?> getResponseDataClass() {
		return BaseResponseData.class;
	}

	@Override
	public Map<String, String> getParams() {
		HashMap<String, String> paramsMap = new HashMap<>();
		// Numbers and booleans become strings by concatenation, e.g. courseId 42 gives "42" and
		// isRight false gives "false".
		paramsMap.put("courseId", courseId + "");
		paramsMap.put("questionId", questionId + "");
		paramsMap.put("answer", answer + "");
		paramsMap.put("type",type + "");
		if(url != null) {
			paramsMap.put("url", url);
		}
		// Types 2 and 4 send both blank-answer arrays through JSONArray.toString, so both arrays
		// must be set for these types or this line throws NullPointerException.
		if(type == 2 || type == 4) {
			paramsMap.put("blankAnswers", blankAnswers.toString());
			paramsMap.put("blankAnswersIsRight", blankAnswersIsRight.toString());
		}
		paramsMap.put("isRight",isRight+"");
		// Only type 3 sends result and score. Score is sent even when it was never set, so the
		// default goes out as "0.0".
		if(type == 3) {
			if(result != null) {
				paramsMap.put("result", result + "");
			}
			paramsMap.put("score", score + "");
		}
		return paramsMap;
	}

	@Override
	public String getStringParams() {
		return "";
	}
}
