/*
 * Stand-in for the commonlibs network library (not served by any registry): Gson-backed parsing
 * of a JSON tree into a bean or an array of beans.
 */
package com.anzewei.commonlibs.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class JSONParser {
    private static final JSONParser sInstance = new JSONParser();
    private final Gson mGson = new Gson();

    public static JSONParser getInstance() {
        return sInstance;
    }

    public <T> T parser(Class<T> cls, JsonElement element) {
        return mGson.fromJson(element, cls);
    }

    public <T> T parser(JsonElement element, Class<T> cls) {
        return parser(cls, element);
    }

    Gson gson() {
        return mGson;
    }
}
