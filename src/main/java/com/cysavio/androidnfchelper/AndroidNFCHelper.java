/*
 * Stand-in for the maker's NFC helper library, which can't be had: written from its callers
 * (com.velmerix.tag.NFCHelper and NFCPlugin). It keeps the id and the NDEF message of the last
 * tag intent that it was given.
 */
package com.cysavio.androidnfchelper;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidNFCHelper {
    protected byte[] id = new byte[0];
    protected byte[] extraData = new byte[0];

    /**
     * Reads the tag of an NFC intent: its id (EXTRA_ID) and its first NDEF message.
     */
    public void readIntent(Intent intent) {
        byte[] tagId = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        id = tagId == null ? new byte[0] : tagId;
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        extraData = messages == null ? new byte[0] : ((NdefMessage) messages[0]).toByteArray();
    }

    /**
     * The tag's id in hex, bytes in their own order.
     */
    public String getHexSN() {
        StringBuilder hex = new StringBuilder();
        for (byte b : id) hex.append(String.format("%02X", b));
        return hex.toString();
    }

    /**
     * The tag's NDEF message bytes in Base64, "" when it has none.
     */
    public String getBase64ExtraData() {
        return Base64.encodeToString(extraData, Base64.NO_WRAP);
    }

    public String buildJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", getHexSN()).put("ndef", getBase64ExtraData());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
