package com.welrovex.jdxksuper.util;

import com.welrovex.jdxkcompoents.utils.JSONHelper;

import java.util.List;

/**
 * The app's JSON shortcuts, over the component library's JSONHelper: beans are public-field
 * classes mapped by field name.
 */
public class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Returns null when json is null or not a JSON object.
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        return JSONHelper.parseObject(json, clazz);
    }

    /**
     * Returns an empty list when json is null or not a JSON array.
     */
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        return JSONHelper.parseArray(json, clazz);
    }

    /**
     * The JSON text of a bean, map, array or collection.
     */
    public static String toJson(Object value) {
        return JSONHelper.toJSON(value);
    }
}
