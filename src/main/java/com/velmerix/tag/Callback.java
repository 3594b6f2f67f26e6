package com.velmerix.tag;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;

/**
 * The Cordova plugin base of CPlugin: it keeps the callback of the latest call.
 */
public class Callback extends CordovaPlugin {
    protected static final String TAG = "NFCPlugin";
    protected CallbackContext callbackContext = null;
}
