package com.velmerix.tag;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

/**
 * Writes to Android's log and sends events to the page on the channel that "pluginChannel" opened.
 */
public class Logger {
    private static final String TAG = "Logger";

    public static CallbackContext channelCallback = null;

    /**
     * Logs the values joined by spaces.
     */
    public static void e(Object... values) {
        StringBuilder line = new StringBuilder();
        for (Object value : values) {
            line.append(line.length() > 0 ? " " : "").append(value);
        }
        Log.e(TAG, line.toString());
    }

    public static String toString(Exception e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        return trace.toString();
    }

    /**
     * Sends the map's JSON to the channel and keeps the channel open.
     */
    public static void sendChannel(JsonMap map) {
        if (channelCallback == null) return;
        PluginResult result = new PluginResult(PluginResult.Status.OK, map.toJson());
        result.setKeepCallback(true);
        channelCallback.sendPluginResult(result);
    }

    public static void sendSuccess(JSONObject response, JSONObject params) {
        sendChannel(JsonMap.create().put("type", "success")
                .put("result", JsonMap.create().put("data", response).put("params", params)));
    }
}
