package com.velmerix.tag;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (see README): the app as Android starts it, the page's calls, and the tags given, tapped
 * in turn; it prints what the page receives and the plugin's log. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        ServerStandIn server = new ServerStandIn();
        AppRun app = new AppRun();
        app.out = System.out;
        ShadowLog.stream = System.out;
        JSONObject args = new JSONObject(System.getProperty("args", "{}"));
        String url = System.getProperty("url", server.url());
        if (!args.has("url") && !url.equals("")) args.put("url", url);
        app.call("pluginChannel");
        app.call("pluginInit");
        app.call("execute", System.getProperty("request", "read"), args);
        for (String tag : System.getProperty("tags", "").split(",")) {
            if (!tag.equals("")) app.tap(TagStandIn.intent(tag));
        }
        server.stop();
    }
}
