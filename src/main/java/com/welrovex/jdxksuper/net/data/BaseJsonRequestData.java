package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Request data sent as a JSON body: the body is jsonObject, which the caller sets directly or a
 * subclass builds from its fields in toParams(). Subclasses only name the response class.
 */
public abstract class BaseJsonRequestData extends BaseRequestData {
    public JSONObject jsonObject;

    /**
     * A JSON request has no form parameters.
     */
    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    /**
     * A JSON request has no query string.
     */
    @Override
    public String getStringParams() {
        return "";
    }
}
