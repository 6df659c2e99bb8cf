package com.welrovex.jdxksuper.net;

/**
 * Base of every response bean of the app; a response's data field is parsed into a subclass of it,
 * public field by public field.
 */
public class BaseResponseData extends com.welrovex.jdxkcompoents.net.BaseResponseData {
}
