package com.callalin.core.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class NXJsonUtil {

    private static final Gson gson = new Gson();

    /** Reads json into the given class; throws JsonParseException when it does not parse. */
    public static <T> T fromObject(String json, Class<T> classOfT) {
        T object = gson.fromJson(json, classOfT);
        if (object == null) {
            throw new JsonParseException("Empty JSON : " + json);
        }
        return object;
    }

    public static String toJsonString(Object object) {
        return gson.toJson(object);
    }
}
