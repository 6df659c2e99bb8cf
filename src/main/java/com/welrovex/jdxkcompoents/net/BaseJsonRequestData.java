package com.welrovex.jdxkcompoents.net;

import org.json.JSONObject;

/**
 * BaseJsonRequest sends this object as the request body.
 */
public abstract class BaseJsonRequestData extends BaseRequestData {
    public JSONObject jsonObject ;
}
