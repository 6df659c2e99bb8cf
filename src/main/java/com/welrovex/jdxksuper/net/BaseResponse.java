package com.welrovex.jdxksuper.net;

/**
 * The response envelope as the app's listeners receive it: code (0 = success), msg and data.
 */
public class BaseResponse<T> extends com.welrovex.jdxkcompoents.net.BaseResponse<T> {
}
