/*
 * Robolectric tests of NFCPlugin driven through AppRun: each test starts the app, opens the page's
 * event channel, then calls pluginInit and execute and taps TagStandIn tags. The checks cover what
 * the channel, the page callbacks, the shadow NFC adapter and the log received. ServerStandIn
 * answers the posts that read makes. Channel results are indexed in order of arrival. With a url,
 * each tap adds a tag event and then a success or error event, so the indexes count the events of
 * earlier taps.
 */
package com.velmerix.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import java.io.OutputStream;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NFCPluginTest {
    AppRun app;
    /**
     * The page's pluginChannel callback, which receives every event the tests inspect.
     */
    AppRun.Page channel;
    ServerStandIn server;

    @Before
    public void start() throws Exception {
        app = new AppRun();
        // Opened before any other call so that it sees every event of the test.
        channel = app.call("pluginChannel");
        server = new ServerStandIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * pluginInit runs again before every execute, and both calls must report that the plugin took
     * the action.
     */
    void read(String args) throws Exception {
        assertTrue(app.call("pluginInit").returned);
        assertTrue(app.call("execute", "read", new JSONObject(args)).returned);
    }

    JSONObject event(int i) throws Exception {
        // Each channel message holds the event's body under "result", and its payload under
        // "result.data".
        return channel.json(i).getJSONObject("result");
    }

    JSONObject data(int i) throws Exception {
        return event(i).getJSONObject("data");
    }

    boolean logged(String text) {
        // Matches a substring of any log message of the test, whatever its tag or level.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void appStartLoadsThePlugin() {
        // Cordova created the plugin when the activity started, so the plugin manager returns it
        // by its name.
        assertNotNull(app.plugin);
    }

    @Test
    public void pluginInitTurnsOnForegroundDispatch() throws Exception {
        AppRun.Page init = app.call("pluginInit");
        // pluginInit answers OK, and the shadow adapter then holds this activity, the plugin's
        // pending intent and an ACTION_TAG_DISCOVERED filter first.
        assertEquals(PluginResult.Status.OK.ordinal(), init.results.get(0).getStatus());
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app.controller.get());
        assertSame(app.controller.get(), shadowOf(adapter).getEnabledActivity());
        assertSame(app.plugin.getPendingIntent(), shadowOf(adapter).getIntent());
        assertEquals(NfcAdapter.ACTION_TAG_DISCOVERED, shadowOf(adapter).getFilters()[0].getAction(0));
    }

    @Test
    public void executeRunsExecThenTheCommandOfTheNamedActionOrTheFirst() throws Exception {
        app.call("pluginInit");
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app.controller.get());
        // Dispatch is switched off here, so the later check needs a pluginInit or read to switch
        // it on again.
        adapter.disableForegroundDispatch(app.controller.get());
        read("{\"params\":{\"site\":\"A\"}}");
        // The "params" object of execute's args reaches plugin.params.
        assertEquals("A", app.plugin.params.getString("site"));
        assertSame(app.controller.get(), shadowOf(adapter).getEnabledActivity());
        // An unknown action name still returns true and leaves read as the current action m, and
        // the log then holds ActionPlugin.process's signature.
        assertTrue(app.call("execute", "unknown", new JSONObject("{\"command\":\"nothing\"}")).returned);
        assertEquals("read", app.plugin.m.name);
        assertTrue(logged("public void com.velmerix.tag.ActionPlugin.process()"));
        // An empty action name makes execute return false.
        assertFalse(app.call("execute", "", new JSONObject()).returned);
    }

    @Test
    public void aDeniedPermissionAnswersIllegalAccess() throws Exception {
        app.call("pluginInit");
        // A permission named in the args makes read ask Android for it, with the
        // android.permission. prefix added.
        AppRun.Page page = app.call("execute", "read", new JSONObject("{\"permitions\":[\"CAMERA\"]}"));
        ShadowActivity.PermissionsRequest request = shadowOf(app.controller.get()).getLastRequestedPermission();
        assertEquals("android.permission.CAMERA", request.requestedPermissions[0]);
        // Answering the request as denied gives the read call's page an ILLEGAL_ACCESS_EXCEPTION
        // result first.
        app.controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION.ordinal(), page.results.get(0).getStatus());
    }

    @Test
    public void eachTappedTagReachesTheChannel() throws Exception {
        // getType is run on each tapped tag after its tag event, and with no url each tap gives a
        // single event.
        read("{\"method\":\"getType\"}");
        app.tap(TagStandIn.intent("04A12B"));
        app.tap(TagStandIn.intent("0411223344"));
        // The channel keeps its callback, so the second event still arrives.
        assertTrue(channel.results.get(1).getKeepCallback());
        assertEquals("tag", channel.json(0).getString("type"));
        // The serial is the id with its bytes reversed, so 04 A1 2B becomes 2BA104, while "id"
        // keeps the tag's order.
        assertEquals("2BA104", data(0).getString("serial"));
        assertEquals("04A12B", data(0).getString("id"));
        assertTrue(data(0).getBoolean("mifare"));
        // Five bytes 04 11 22 33 44 reverse to 4433221104.
        assertEquals("4433221104", data(1).getString("serial"));
        assertEquals("read", event(1).getString("request"));
        // MIFARE Ultralight's getType: TYPE_ULTRALIGHT
        assertTrue(logged("response execute:: 1"));
        // A method that throws is logged, and the tag is still posted.
        read("{\"method\":\"reconnect\",\"url\":\"" + server.url() + "\"}");
        // This read adds a url, so the tap gives a tag event at index 2 and the server's success
        // at index 3.
        app.tap(TagStandIn.intent("04A12B"));
        assertEquals("success", channel.json(3).getString("type"));
    }

    @Test
    public void intentsThatAreReplayedOrHoldNoTag() throws Exception {
        read("{}");
        // An intent flagged as launched from history is skipped, so the channel gets nothing.
        app.tap(TagStandIn.intent("04A12B").addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        assertEquals(0, channel.results.size());
        // An intent with no tag or id extras still gives a tag event, with an empty serial and
        // mifare false.
        app.tap(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));
        assertEquals("", data(0).getString("serial"));
        assertFalse(data(0).getBoolean("mifare"));
    }

    @Test
    public void aTagIsPostedToTheServerAndItsReplyReachesThePage() throws Exception {
        read("{\"url\":\"" + server.url() + "\",\"params\":{\"site\":\"A\"}}");
        app.tap(TagStandIn.intent("04A12B"));
        assertEquals("success", channel.json(1).getString("type"));
        assertTrue(data(1).getBoolean("status"));
        // The path runs through the success event's data, the server's reply, the body it
        // received, and the params with the serial added as "tag".
        assertEquals("2BA104", data(1).getJSONObject("data").getJSONObject("received").getJSONObject("data").getString("tag"));
        // The read's params come back under "params" beside the reply.
        assertEquals("A", event(1).getJSONObject("params").getString("site"));
    }

    @Test
    public void serverFaultsAndFailedPosts() throws Exception {
        // fault_code 7 in the params comes back in the reply, and the event then shows status
        // false and code 7.
        read("{\"url\":\"" + server.url() + "\",\"params\":{\"fault_code\":7}}");
        app.tap(TagStandIn.intent("04A12B"));
        assertFalse(data(1).getBoolean("status"));
        assertEquals(7, data(1).getInt("code"));
        // The /page context answers 200 with plain text rather than JSON, and a post there gives
        // code "500".
        server.server.createContext("/page", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("page".getBytes());
            }
        });
        read("{\"url\":\"" + server.url() + "page\"}");
        app.tap(TagStandIn.intent("04A12B"));
        assertEquals("500", data(3).getString("code"));
        // Two taps so far, with two events each.
        assertEquals(4, channel.results.size());
        server.stop();
        // Tapped without AppRun.tap's idle, so only the tag event has arrived when the results are
        // counted.
        app.controller.newIntent(TagStandIn.intent("04A12B"));
        // The failure reaches the page from the UI thread, after the post.
        assertEquals(5, channel.results.size());
        app.idle();
        assertEquals("error", channel.json(5).getString("type"));
        // With the server stopped, the post fails with code "410".
        assertEquals("410", data(5).getString("code"));
        // A url that isn't an address gives code "403".
        read("{\"url\":\"not an address\"}");
        app.tap(TagStandIn.intent("04A12B"));
        assertEquals("403", data(7).getString("code"));
    }

    @Test
    public void restartPluginPassesRestartLimitTimesThenThrowsAndStartsOver() throws Exception {
        // The first call passes, the second throws with the message "limit", and the third passes
        // again.
        app.plugin.restartPlugin();
        try {
            app.plugin.restartPlugin();
            fail();
        } catch (Exception e) {
            assertEquals("limit", e.getMessage());
        }
        app.plugin.restartPlugin();
    }
}
