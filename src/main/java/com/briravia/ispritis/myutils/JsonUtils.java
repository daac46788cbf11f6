/*
 * Both overloads go through one shared static Gson instance. The Class form just widens to Type,
 * so a TypeToken type can use the same path.
 */
package com.briravia.ispritis.myutils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson parsing; a malformed input gives null instead of an exception.
 */
public class JsonUtils {
    private static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return fromJson(json, (Type) cls);
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
