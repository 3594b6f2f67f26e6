package com.velmerix.tag;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * The NFC tag plugin that Cordova loads from config.xml as "NFCPlugin". Its action "read" reads the
 * tags that the phone is tapped on, sends each to the page as a "tag" event and, when the page gave a
 * url, posts it there.
 */
public class NFCPlugin extends CPlugin implements HttpListener {

    protected NFCHelper nfcHelper = new NFCHelper();
    protected String serial = "";

    @Override
    protected void pluginInit(CallbackContext callbackContext) {
        add(new ActionPlugin("read") {
            @Override
            public void exec() {
                params = getData();
            }

            @Override
            public void processFunction(ActionPlugin p) {
                if (permitions()) pluginStart();
            }

            @Override
            public void onDataFunction(ActionPlugin p, String r) throws Exception {
                readTag(r);
            }

            @Override
            public void completeFunction(ActionPlugin p) {
                sendSuccess(response.toJson(), params);
            }
        });
        Activity activity = getActivity();
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
        intentFilters.add(new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED));
        pluginStart();
        callbackContext.success();
    }

    /**
     * Turns on NFC foreground dispatch, so that tag intents come to this activity.
     */
    @Override
    protected void pluginStart() {
        Activity activity = getActivity();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        activity.runOnUiThread(() -> adapter.enableForegroundDispatch(activity, getPendingIntent(), getIntentFilters(), null));
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (recycledIntent(intent)) return;
        savedIntent = intent;
        tagCard = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        serial = nfcHelper.getTag(intent);
        onValidIntent(serial);
    }

    @Override
    protected void proccessRequest() throws Exception {
        super.proccessRequest();
        if ("".equals(request)) return;
        m.onData(serial);
    }

    /**
     * Sends the tag to the page and, when there is a url, posts it with the params.
     */
    protected void readTag(String serial) throws Exception {
        nfcHelper.readIntent(savedIntent);
        MifareAdapter mifare = new MifareAdapter(savedIntent);
        JsonMap data = JsonMap.create(new JSONObject(nfcHelper.buildJsonString()))
                .put("serial", serial).put("mifare", mifare.check());
        sendEvent("tag", data);
        String method = currentArgs.optString("method", "");
        if (!method.equals("")) mifare.execute(method);
        if (url.equals("")) return;
        params.put("tag", serial);
        new HttpTask(url, this).execute(paramsToJson().toString());
    }

    @Override
    public void successHttp(JsonMap r) {
        response = r;
        m.complete();
    }

    @Override
    public void errorHttp(JsonMap r) {
        sendEvent("error", r);
    }
}
