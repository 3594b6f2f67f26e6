package com.velmerix.tag;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cysavio.camara.mafra.MainActivity;

import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as Android starts it, with NFC hardware (Robolectric's ShadowNfcAdapter), and the page's
 * side: calls to the plugin that Cordova created, whose answers are recorded.
 */
public class AppRun {
    public final ActivityController<MainActivity> controller;
    public final NFCPlugin plugin;
    /** Where the page's callbacks print what they receive, when set. */
    public PrintStream out = null;

    public AppRun() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        // HttpTask's background work runs at once; its onPostExecute waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        CordovaWebView appView = ReflectionHelpers.getField(controller.get(), "appView");
        plugin = (NFCPlugin) appView.getPluginManager().getPlugin("NFCPlugin");
    }

    /** Calls the plugin as cordova.exec does; the page's callback records what it receives. */
    public Page call(String action, Object... args) throws JSONException {
        Page page = new Page(action);
        page.returned = plugin.execute(action, new JSONArray(args), page);
        if (out != null) out.println(action + " returned " + page.returned);
        idle();
        return page;
    }

    /** Android hands an intent (a tapped tag) to the running activity. */
    public void tap(Intent intent) {
        controller.newIntent(intent);
        idle();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A callback of the page: it records each result that it receives. */
    public class Page extends CallbackContext {
        public final List<PluginResult> results = new CopyOnWriteArrayList<>();
        public boolean returned;

        public Page(String action) {
            super(action, null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
            if (out != null) out.println(getCallbackId() + " received " + PluginResult.Status.values()[result.getStatus()]
                    + " keepCallback=" + result.getKeepCallback() + " " + result.getMessage());
        }

        public JSONObject json(int i) throws JSONException {
            return new JSONObject(results.get(i).getMessage());
        }
    }
}
