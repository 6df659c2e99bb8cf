/*
 * Supplies a request's form parameters, its URL query string and the class that the reply's data
 * field is parsed into.
 */
package com.welrovex.jdxkcompoents.net;

import java.util.Map;

public abstract class BaseRequestData {

	public abstract Map<String, String> getParams();

	public abstract String getStringParams();
	
	public abstract Class<?> getResponseDataClass();

}
