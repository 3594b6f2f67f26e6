/*
 * Extends AndroidNFCHelper with logging of its JSON output and a way to read a tag serial number
 * straight from an NFC intent.
 */
package com.velmerix.tag;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.cysavio.androidnfchelper.AndroidNFCHelper;

public class NFCHelper extends AndroidNFCHelper{
    protected static final String TAG = "NFCHelper";
    public String buildJsonString(){
        String params = super.buildJsonString();
        Logger.e(TAG,"JSON:"+params);
        return params;
    }

    public String getTag(Intent intent){
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // Returns an empty string when the intent carries no tag.
        if(tag!=null)return getHexSerial(tag.getId());
        return "";
    }

    public String getTag(){
        return super.getHexSN();
    }

    // Hex string of the tag id bytes in reverse order
    private String getHexSerial(byte[] UIDNfc)
    {
    String serialNumber = "";
        // Bytes are written from last to first as two-digit uppercase hex, so id bytes 04 A1 3F
        // give "3FA104".
        for(int i= UIDNfc.length -1; i >= 0; i--)
            serialNumber += String.format("%02X", UIDNfc[i]);

        return serialNumber;
    }

    public String getExtra(){
        return super.getBase64ExtraData();
    }

    @Override
	public String toString(){
        return getTag();
    }

}
