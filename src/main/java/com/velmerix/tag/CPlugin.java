/*
 * Base for Cordova plugins that route JavaScript calls to registered ActionPlugin objects. execute
 * handles three actions: pluginChannel stores the callback context in Logger, pluginInit hands off
 * to the subclass, and execute takes a request name from args[0] and an optional options object
 * from args[1]. executeInternal stores these in request, currentArgs and url, then method picks
 * the matching ActionPlugin and reflectively calls its exec and then the requested command. At
 * least one action must be registered with add first; otherwise the lookup fails, the exception is
 * logged and execute returns false.
 */
package com.velmerix.tag;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.Tag;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class extends the Cordova Plugin class and provides extra functions.
 * pluginInit and pluginStart must be implemented by the new plugin.
 */
public abstract class CPlugin extends Callback{

    protected static final String EXECUTE = "execute", INIT = "pluginInit";
    
    public JSONObject params = new JSONObject();
    protected ArrayList<String> permissions = new ArrayList<String>();
    protected List<IntentFilter> intentFilters = new ArrayList<IntentFilter>();
    protected JSONObject currentArgs = new JSONObject();
    protected JsonMap response = new JsonMap();
    /**
     * request holds the action name of the latest execute call and url holds the optional url
     * option from its args; both default to empty.
     */
    protected String request = "", url = "";

    /**
     * restartPlugin allows restartLimit calls before it throws; restartCounter counts those calls
     * and is reset once the limit is passed.
     */
    protected int restartLimit = 1;
    protected int restartCounter = 0;
    protected ArrayList<ActionPlugin> actionableObjects = new ArrayList<ActionPlugin>();
    public ActionPlugin m = null;

    protected abstract void pluginInit(CallbackContext callbackContext);
    protected abstract void pluginStart() throws JSONException;
    
    /**
     * Called when the plugin is initialized.
     * @param _cordova The current Cordova interface
     * @param _app The Cordova web view
     */
	@Override
    public void initialize(CordovaInterface _cordova, CordovaWebView _app) {
        super.initialize(_cordova, _app);
    }

    /**
     * Add actions to happen on the plugin exec.
     */
    public void add(ActionPlugin actionable){
        actionable.plugin = this;
        actionableObjects.add(actionable);
    }

    /**
     * Forwards messages to the parent's onMessage.
     */
    @Override
    public Object onMessage(String id, Object data) {
         super.onMessage(id, data);
         return null;
    }

    /** 
     * Invoked when an activity started for result returns.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data){
    	super.onActivityResult(reqCode, resultCode, data);
        Logger.e(TAG,"onActivityResult" ,reqCode,resultCode,data);
    }
   
   /**
     * Dispatches the pluginChannel, pluginInit and execute actions.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException{
        // Stored before dispatch so that onRequestPermissionResult replies to the caller of the
        // most recent action.
        this.callbackContext = callbackContext;
        try{
            if (action.equalsIgnoreCase("pluginChannel")) {
                Logger.channelCallback = callbackContext;
                return true;
            } else 
            if (action.equals(INIT)) {
                pluginInit(callbackContext);
                return true;
            }else 
            if (action.equals(EXECUTE)){
                String request = args.getString(0);
                JSONObject fargs = JsonMap.create().toJson();
                if(args.length() > 1)fargs = JsonMap.create(args.getJSONObject(1)).toJson();
                return executeInternal(request,fargs);
            }
        }catch(Exception e){
            // Any exception, such as a missing args[0] or an empty action list, is only logged,
            // and execute then returns false.
            Logger.e( "Exception on execute", errors(e));
        }
        return false;
    }

    public boolean executeInternal(String request, JSONObject fargs) throws Exception {
        this.request = request;
        this.currentArgs = fargs;
        this.url = currentArgs.optString("url","");
        Logger.e("NFC with args",request,currentArgs);
        if(request.equals(""))return false;
        String command = currentArgs.optString("command","");
        // Example: request "read" with options {"command":"complete"} finds the action named
        // "read" and calls its exec and then complete. With no command, the empty string makes
        // ActionPlugin.command run process.
        method(this.request,"exec");
        method(this.request,command);
        return true;
    }
    
    /**
     * Counts restart attempts and throws once {restartLimit} is exceeded.
     */
    public void restartPlugin() throws Exception{
        // With restartLimit 1, the first call raises the counter to 1 and returns. The second
        // raises it to 2, resets it to 0 and throws "limit", so the cycle starts over.
        restartCounter++;
        if(restartCounter > restartLimit){
            restartCounter = 0;
            throw new Exception("limit");
        }
    }

    protected JSONObject paramsToJson(){
        return JsonMap.create().put("data",params).toJson();
    }

    protected void proccessRequest() throws Exception {
        // Resets response so that each request starts from an empty result.
        this.response = JsonMap.create();
        if("".equals(request))return;
    }

    protected void onValidIntent(String TagCard) {
        Logger.e( TAG, "tag::nfc:intent");
        try {
            proccessRequest();
        } catch (Exception e) {
            Logger.e( "Exception on intent", errors(e));
        }
    }    

    protected JSONObject getData(){
        try{
            // Returns the "params" option, or a new empty object when it is absent or not an
            // object, so callers never get null.
            if(this.currentArgs.has("params"))return this.currentArgs.getJSONObject("params");
        }catch(Exception e){}
        return new JSONObject();
    }

    protected Activity getActivity(){
        return this.cordova.getActivity();
    }

    protected Intent getIntent(){
        return this.getActivity().getIntent();
    }

    protected void setIntent(Intent i){
        this.getActivity().setIntent(i);
    }

    protected IntentFilter[] getIntentFilters(){
        return intentFilters.toArray(new IntentFilter[intentFilters.size()]);
    }
    
    protected Boolean recycledIntent(Intent i){
        // The flag is set when the activity is relaunched from the recent tasks list, which hands
        // back the old intent; such an intent is reported as recycled.
        if ((i.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY ) {
            Log.e(TAG, "Launched from history, killing recycled intent");
            return true;
        }
        return false;
    }
    protected PendingIntent pendingIntent = null;

    protected PendingIntent getPendingIntent(){
        return pendingIntent;
    }

    protected Intent savedIntent = null;
    protected Tag tagCard = null;

    public static String[] GetStringArray(ArrayList<String> arr)
    { 
        String [] str = new String[arr.size()];
        for (int j = 0; j < arr.size(); j++) {
            str[j] = arr.get(j);
        }
        return str; 
    }

    @Override
    public void requestPermissions( int requestCode ){
        Logger.e(TAG,"REQUEST OF PERMITIONS!");
        // Asks for every name currently in permissions; the answer arrives in
        // onRequestPermissionResult.
        PermissionHelper.requestPermissions(this, requestCode, GetStringArray(permissions));
    }

    @Override
    public void onRequestPermissionResult( int requestCode, String[] permissions, int[] grantResults ) throws JSONException{
        Logger.e(TAG,"RESULTS OF PERMITIONS!");
        // The first denied permission sends ILLEGAL_ACCESS_EXCEPTION to the stored callback and
        // stops. When all are granted, or none were asked for, nothing is sent.
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                Logger.e(TAG, "Permission Denied!");
                this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION));
                return;
            }
        }
    }

    @Override
    public boolean hasPermisssion() {
        for (String p : permissions)
        {
            if(!cordova.hasPermission(p)){
                Logger.e(TAG,"HAS PERMITIONS FALSE!");
                return false;
            }
        }
        return true;
    }

    public void sendSuccess(JSONObject response, JSONObject params){
        Logger.sendSuccess(response, params);
    }

    public void eventExtra(JsonMap params){}

    public void sendEvent(String r, JsonMap p){
        // The event carries the data under "data" and the current request name under "request".
        // eventExtra lets subclasses add fields before the event is wrapped with its type and sent
        // on the Logger channel.
        JsonMap params = JsonMap.create().put("data",p.toJson()).put("request",request);
        eventExtra(params);
        Logger.sendChannel(JsonMap.create().put("type",r).put("result",params));
    }

    protected boolean permitions(){
        try{
            // Rebuilds the list from the "permitions" option by prefixing each entry, so
            // ["CAMERA","NFC"] becomes android.permission.CAMERA and android.permission.NFC.
            permissions = new ArrayList<String>();
            JSONArray args = this.currentArgs.optJSONArray("permitions");
            // When the option is missing, optJSONArray returns null and the length call throws.
            // That exception is swallowed and the list stays empty, so the check below passes.
            if(args.length()>0)
            for (int i=0; i<args.length(); i++) {
                permissions.add("android.permission."+args.getString(i));
            }
        }catch(Exception e){}

        // Returns false after starting the permission request; the outcome is only known later, in
        // onRequestPermissionResult.
        if(!this.hasPermisssion()) {
            Logger.e(TAG,"permitions","args",this.currentArgs);
            this.requestPermissions(0);
            return false;
        }
        return true;
    }

    protected void find(String request, ArrayList<ActionPlugin> actionableObjects){
        for (ActionPlugin action : actionableObjects) {
            // Names must match exactly. If several actions share a name, the first one wins, and
            // an unknown request falls back to the first registered action.
            if(action.name.equals(request)) {
                m = action;
                return;
            }
        }
        m = actionableObjects.get(0);
    }

    protected void method(String request, String cmd){
        find(request,actionableObjects);
        Logger.e(TAG,"find name:",request,m.name);
        m.command(cmd);
    }

    protected void call(String request) throws Exception {}

    protected void checkParams() throws Exception {}

    private String errors(Exception e){
        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }
}
