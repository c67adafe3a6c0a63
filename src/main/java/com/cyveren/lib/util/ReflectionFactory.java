/*
 * Turns an org.json object into a typed bean by writing it back to text and letting one shared
 * Gson instance map that text.
 */
package com.cyveren.lib.util;

import com.google.gson.Gson;

import org.json.JSONObject;

public class ReflectionFactory {
    private static final Gson GSON = new Gson();

    /**
     * Maps a JSON object onto the public fields of a new instance of clazz.
     */
    public static Object create(JSONObject json, Class<?> clazz) {
        return GSON.fromJson(json.toString(), clazz);
    }
}
