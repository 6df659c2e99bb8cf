/*
 * Describes a parameterless request for an upload token whose reply is parsed into
 * UploadTokenData, which carries one token string. It extends BaseRequestData rather than the JSON
 * base that most sibling requests use.
 */
package com.welrovex.jdxkcompoents.net.data;

import com.welrovex.jdxkcompoents.net.BaseRequestData;
import com.welrovex.jdxkcompoents.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

public class GetUploadTokenData extends BaseRequestData {
	
	public static class UploadTokenData extends BaseResponseData{
		public String token;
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
		return UploadTokenData.class;
	}

}
