/*
 * Wraps the MIFARE Ultralight technology of the tag carried in an NFC intent, loaded through
 * reflection. Callers can use it to test that the tag answers, to close it, or to call any public
 * no-argument method by name. The constructor resolves the technology once, and check, close and
 * execute all rely on that result.
 */
package com.velmerix.tag;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MifareAdapter {
    protected static final String TAG = "MifareAdapter";
    protected TagTechnology tagTechnology = null;
    protected Class<?> tagTechnologyClass;
    protected Intent savedIntent;

    public MifareAdapter(Intent savedIntent){
        this.savedIntent = savedIntent;
        // With a null intent nothing is resolved and tagTechnologyClass stays null, so execute
        // needs a non-null intent.
        if(savedIntent!=null)
        try{
            // MifareUltralight.get returns null for a tag without that technology. Any failure
            // here also leaves tagTechnology null, which makes check and close return false.
            tagTechnologyClass = Class.forName("android.nfc.tech.MifareUltralight");
            Method methodGet = tagTechnologyClass.getMethod("get", Tag.class);
            Tag tag = savedIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            tagTechnology = (TagTechnology) methodGet.invoke(null, tag);
            Logger.e(TAG,"tech get",tagTechnology,tag);
        }catch(Exception e){
            tagTechnology = null;
            Logger.e(TAG,"tech fail",Logger.toString(e));
        }
    }

    public boolean close(){
        if(savedIntent!=null && tagTechnology!=null){
            try{
                tagTechnology.close();
                return true;
            }catch(Exception e){Logger.e(TAG,"connect ex fail");return false;}
        }
        Logger.e(TAG,"connect fail");
        return false;
    }

    public boolean check(){
        if(savedIntent!=null && tagTechnology!=null){
            try{
                // Returns true only when connect succeeds, and the connection is closed again
                // right away, so none is left open.
                tagTechnology.connect();
                tagTechnology.close();
                return true;
            }catch(Exception e){Logger.e(TAG,"connect ex fail");return false;}
        }
        Logger.e(TAG,"connect fail");
        return false;
    }

    public void execute(String method) throws IOException{
        try {
            // Example: "getType" calls MifareUltralight.getType and logs the int it returns.
            Method m = tagTechnologyClass.getMethod(method);
            Logger.e(TAG,"response execute::",m.invoke(tagTechnology));
        }catch (NoSuchMethodException|SecurityException| IllegalAccessException|IllegalArgumentException ex) {
            Logger.e(TAG,"error on execute",Logger.toString(ex));
        }catch ( InvocationTargetException ex) {
            // What gets logged is the message of the exception thrown inside the invoked method.
            Logger.e(TAG,"error on execute",ex.getTargetException().getMessage());
        }
    }
}
