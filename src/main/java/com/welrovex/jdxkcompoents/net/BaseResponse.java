/*
 * Reply envelope: code stays -1 unless parsing sets it, and msg and data may be null.
 */
package com.welrovex.jdxkcompoents.net;

public class BaseResponse<T> {
	public static final int RESPONSE_CODE_OK = 0;
	
	/**
	 * 0   为正常
     */
	public int code = -1; //请求状态码

	public String msg; //错误信息
	
	public T data;

}
