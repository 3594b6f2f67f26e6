package com.velmerix.tag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chainable builder around a JSONObject.
 */
public class JsonMap {
    protected JSONObject json = new JSONObject();

    public static JsonMap create() {
        return new JsonMap();
    }

    public static JsonMap create(JSONObject json) {
        JsonMap map = new JsonMap();
        map.json = json;
        return map;
    }

    /**
     * Puts the value under key; a JsonMap goes in as its JSON.
     */
    public JsonMap put(String key, Object value) {
        try {
            json.put(key, value instanceof JsonMap ? ((JsonMap) value).toJson() : value);
        } catch (JSONException e) {
            Logger.e("JsonMap", key, Logger.toString(e));
        }
        return this;
    }

    /**
     * Puts the key with an empty value.
     */
    public JsonMap put(String key) {
        return put(key, "");
    }

    public JSONObject toJson() {
        return json;
    }
}
