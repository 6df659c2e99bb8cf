/*
 * Converts between org.json values and Java objects by reflection, keeping no state between calls.
 * Parsing enters through parseObject or parseArray and funnels into convert, which dispatches on
 * the reflected Type and recurses through toBean, toArray, toList and toMap for nested values.
 * Serialising runs the other way: toJSON hands the value to toJSONValue, which walks arrays,
 * collections, maps and public fields. Failures are printed and turned into null or a skipped
 * field, never thrown, so a malformed document yields a partly filled result.
 */
package com.welrovex.jdxkcompoents.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Maps JSON onto public-field classes by field name, and back. A field takes the JSON value of the
 * same name: numbers, booleans and strings into primitives, their boxes and String; objects into
 * nested beans and maps; arrays into arrays and lists, whose element type comes from the field's
 * generic type. Names the class lacks are skipped, and so are fields whose value is missing, null
 * or of the wrong shape, and fields typed by a type variable (BaseResponse.data), which the request
 * classes fill themselves.
 */
public class JSONHelper {

    private JSONHelper() {
    }

    /**
     * Parses json into a new clazz. Returns null when json is null or not a JSON object.
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        if (json == null || clazz == null) {
            return null;
        }
        try {
            // A JSONException here means the text is not a JSON object, for example an array or
            // plain text.
            return parseObject(new JSONObject(json), clazz);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps obj onto a new clazz. Returns null when obj is null or clazz has no constructor without
     * arguments.
     */
    @SuppressWarnings("unchecked")
    public static <T> T parseObject(JSONObject obj, Class<T> clazz) {
        if (obj == null || clazz == null) {
            return null;
        }
        return (T) toBean(obj, clazz);
    }

    /**
     * Parses a JSON array text into a list of elementClass. Returns an empty list when json is null
     * or not a JSON array.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> parseArray(String json, Class<T> elementClass) {
        // Created before parsing, so text that is not a JSON array still returns an empty list.
        List<T> list = new ArrayList<>();
        if (json == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // An element that cannot be converted is added as null, so the list keeps the
                // array's length and positions.
                list.add((T) convert(array.opt(i), elementClass));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The JSON text of value: arrays and collections become JSON arrays, maps and beans (their
     * public fields) JSON objects, strings, numbers and booleans JSON values.
     */
    public static String toJSON(Object value) {
        Object json = toJSONValue(value);
        if (json instanceof String) {
            // A top-level string must be quoted, because String.valueOf would give its raw text:
            // toJSON("a") gives "\"a\"". JSONObject.NULL prints as null, so toJSON(null) gives
            // "null".
            return JSONObject.quote((String) json);
        }
        return String.valueOf(json);
    }

    private static Object toBean(JSONObject obj, Class<?> clazz) {
        Object bean;
        try {
            // getDeclaredConstructor with setAccessible also accepts a private no-argument
            // constructor.
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // getFields returns only public fields, inherited ones included; non-public fields are
        // never filled.
        for (Field field : clazz.getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                continue;
            }
            Object raw = obj.opt(field.getName());
            if (raw == null || raw == JSONObject.NULL) {
                // A missing or JSON null value leaves whatever the constructor or field
                // initializer put there.
                continue;
            }
            Object value = convert(raw, field.getGenericType());
            if (value == null) {
                continue;
            }
            try {
                // A failing set is printed and skipped, and the remaining fields are still filled.
                field.set(bean, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    /**
     * Converts a JSON value to type, or returns null when it can't.
     */
    private static Object convert(Object raw, Type type) {
        if (raw == null || raw == JSONObject.NULL) {
            return null;
        }
        if (type instanceof WildcardType) {
            Type[] upper = ((WildcardType) type).getUpperBounds();
            // A bound such as ? extends Page converts as Page; an unbounded wildcard reports
            // Object as its upper bound.
            return convert(raw, upper.length > 0 ? upper[0] : Object.class);
        }
        if (type instanceof GenericArrayType) {
            if (!(raw instanceof JSONArray)) {
                return null;
            }
            Type componentType = ((GenericArrayType) type).getGenericComponentType();
            // For a field typed List<String>[], the component type is List<String> and the array
            // is created as List[].
            return toArray((JSONArray) raw, componentType, rawClass(componentType));
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Class<?> rawClass = rawClass(parameterized.getRawType());
            Type[] arguments = parameterized.getActualTypeArguments();
            if (Collection.class.isAssignableFrom(rawClass)) {
                // Only the first type argument matters: List<Page> gives a list of Page beans.
                return toList(raw, arguments.length > 0 ? arguments[0] : Object.class);
            }
            if (Map.class.isAssignableFrom(rawClass)) {
                // JSON object keys are always strings, so only the value type, the second
                // argument, is used.
                return toMap(raw, arguments.length > 1 ? arguments[1] : Object.class);
            }
            // Any other generic class drops its type arguments and converts as its raw class.
            return convert(raw, rawClass);
        }
        if (!(type instanceof Class)) {
            // A type variable: the type is not known here.
            return null;
        }
        Class<?> clazz = (Class<?>) type;
        try {
            if (clazz == String.class || clazz == CharSequence.class) {
                return raw.toString();
            }
            if (clazz == int.class || clazz == Integer.class) {
                // Numbers truncate toward zero: 3.9 gives 3, and the string "12.7" goes through
                // Double.parseDouble to 12.
                return raw instanceof Number ? ((Number) raw).intValue() : (int) Double.parseDouble(raw.toString());
            }
            if (clazz == long.class || clazz == Long.class) {
                return raw instanceof Number ? ((Number) raw).longValue() : (long) Double.parseDouble(raw.toString());
            }
            if (clazz == double.class || clazz == Double.class) {
                return raw instanceof Number ? ((Number) raw).doubleValue() : Double.parseDouble(raw.toString());
            }
            if (clazz == float.class || clazz == Float.class) {
                return raw instanceof Number ? ((Number) raw).floatValue() : Float.parseFloat(raw.toString());
            }
            if (clazz == short.class || clazz == Short.class) {
                return raw instanceof Number ? ((Number) raw).shortValue() : Short.parseShort(raw.toString());
            }
            if (clazz == byte.class || clazz == Byte.class) {
                return raw instanceof Number ? ((Number) raw).byteValue() : Byte.parseByte(raw.toString());
            }
            if (clazz == boolean.class || clazz == Boolean.class) {
                if (raw instanceof Boolean) {
                    return raw;
                }
                if (raw instanceof Number) {
                    return ((Number) raw).intValue() != 0;
                }
                // Boolean.parseBoolean is true only for "true" in any case, so "yes" or "1" as
                // text give false, while the number 1 gives true.
                return Boolean.parseBoolean(raw.toString());
            }
            if (clazz == char.class || clazz == Character.class) {
                String text = raw.toString();
                // The first character is kept; an empty string gives null, so the field keeps its
                // default.
                return text.length() > 0 ? text.charAt(0) : null;
            }
        } catch (NumberFormatException e) {
            // Text that is not a number, such as "abc" for an int or "1.5" for a short, gives null
            // instead of an exception.
            return null;
        }
        if (clazz == JSONObject.class || clazz == JSONArray.class) {
            return clazz.isInstance(raw) ? raw : null;
        }
        if (clazz == Object.class) {
            // Object passes the value on unchanged, so nested objects and arrays stay JSONObject
            // and JSONArray.
            return raw;
        }
        if (clazz.isEnum()) {
            for (Object constant : clazz.getEnumConstants()) {
                // Matching uses the exact constant name; a different case or an unknown name gives
                // null.
                if (((Enum<?>) constant).name().equals(raw.toString())) {
                    return constant;
                }
            }
            return null;
        }
        if (clazz.isArray()) {
            return raw instanceof JSONArray
                    ? toArray((JSONArray) raw, clazz.getComponentType(), clazz.getComponentType()) : null;
        }
        if (Collection.class.isAssignableFrom(clazz)) {
            // A collection or map field without type arguments holds elements converted as Object,
            // that is the raw JSON values.
            return toList(raw, Object.class);
        }
        if (Map.class.isAssignableFrom(clazz)) {
            return toMap(raw, Object.class);
        }
        // Only a JSON object can fill a bean; a string or number for a bean field gives null.
        if (raw instanceof JSONObject) {
            return toBean((JSONObject) raw, clazz);
        }
        return null;
    }

    private static Object toArray(JSONArray array, Type componentType, Class<?> componentClass) {
        Object result = Array.newInstance(componentClass, array.length());
        for (int i = 0; i < array.length(); i++) {
            Object element = convert(array.opt(i), componentType);
            // Unconvertible elements keep the array's default (0, false or null); setting null
            // into a primitive array would throw.
            if (element != null) {
                Array.set(result, i, element);
            }
        }
        return result;
    }

    private static List<Object> toList(Object raw, Type elementType) {
        if (!(raw instanceof JSONArray)) {
            return null;
        }
        JSONArray array = (JSONArray) raw;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Unlike toArray, null results are added, so positions match the JSON array.
            list.add(convert(array.opt(i), elementType));
        }
        return list;
    }

    private static Map<String, Object> toMap(Object raw, Type valueType) {
        if (!(raw instanceof JSONObject)) {
            return null;
        }
        JSONObject obj = (JSONObject) raw;
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A value that cannot be converted is stored as null under its key.
            map.put(key, convert(obj.opt(key), valueType));
        }
        return map;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof GenericArrayType) {
            // A zero-length array instance is the way to get the array class, for example List[]
            // for List<String>[].
            return Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        // Type variables and wildcards fall back to Object.
        return Object.class;
    }

    private static Object toJSONValue(Object value) {
        if (value == null) {
            // JSONObject.NULL, not Java null, keeps an array slot or map entry as an explicit JSON
            // null.
            return JSONObject.NULL;
        }
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String
                || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character || value instanceof CharSequence || value instanceof Enum) {
            // An enum is written by toString, which is its name unless the enum overrides it, so
            // it reads back through convert's name match.
            return value.toString();
        }
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                // Array.get boxes primitive elements, so int[] and Object[] take the same path.
                array.put(toJSONValue(Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object element : (Collection<?>) value) {
                array.put(toJSONValue(element));
            }
            return array;
        }
        JSONObject obj = new JSONObject();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    // Keys of any type are written by String.valueOf, so a key 5 becomes "5".
                    obj.put(String.valueOf(entry.getKey()), toJSONValue(entry.getValue()));
                }
                return obj;
            }
            for (Field field : value.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Object fieldValue = field.get(value);
                // Null fields are left out, unlike null map values, which are written as JSON
                // null.
                if (fieldValue != null) {
                    obj.put(field.getName(), toJSONValue(fieldValue));
                }
            }
        } catch (Exception e) {
            // On an exception the object is returned with only the entries put before it.
            e.printStackTrace();
        }
        return obj;
    }
}
