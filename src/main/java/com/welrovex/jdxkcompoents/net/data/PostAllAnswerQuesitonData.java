/*
 * Describes a JSON request whose reply is read as a bare BaseResponseData. Unlike its siblings,
 * both parameter methods return null, so any code that reads them must cope with null.
 */
package com.welrovex.jdxkcompoents.net.data;

import com.welrovex.jdxkcompoents.net.BaseJsonRequestData;
import com.welrovex.jdxkcompoents.net.BaseResponseData;

import java.util.Map;

public class PostAllAnswerQuesitonData extends BaseJsonRequestData{

	@Override
	public Class<?> getResponseDataClass() {
		return BaseResponseData.class;
	}

	@Override
	public Map<String, String> getParams() {
		return null;
	}

	@Override
	public String getStringParams() {
		return null;
	}

}
