/*
 * Posts a JSON body to a URL on a background thread and reports the outcome to an HttpListener.
 * execute(body) runs doInBackground, which sends the body and reads the whole reply. onPostExecute
 * then runs on the UI thread and calls either errorHttp with a code or successHttp with the parsed
 * reply. The codes are "403" for a malformed URL, "410" for any I/O failure and "500" for a reply
 * that is not JSON.
 */
package com.velmerix.tag;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "HttpTask";
    URL url;
    HttpListener listener;
    String errorCode = null;
    public HttpTask(String url, HttpListener listener ){
        this.listener = listener;
        try{
            // A malformed URL reports 403 at once, on the constructing thread, and leaves url
            // null, so running the task later also fails with 410.
            this.url  = new URL(url);
        }catch(Exception e){ 
            error("403"); 
        }
    }
    
    protected String doInBackground(String... json) {
        // Only the first argument is sent, so execute must be given at least one.
        String body = json[0];
        Logger.e(TAG, url,"HTTPTASK Before send: "+body);
        HttpURLConnection httpcon = null;
        BufferedReader br = null;
        StringBuffer sb = new StringBuffer();
        try {
            httpcon = (HttpURLConnection)  url.openConnection();
            // The 15-second limit applies to connecting and to each wait for the response.
            httpcon.setConnectTimeout(15000);
            httpcon.setReadTimeout(15000);
            httpcon.setRequestMethod("POST");
            httpcon.setDoInput(true);
            httpcon.setDoOutput(true);

            httpcon.setRequestProperty("Content-Type", "application/json");

            // Getting the output stream already opens the connection, so the later connect call
            // does nothing.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(httpcon.getOutputStream()));
            writer.write(body);
            writer.flush();
            writer.close();
            httpcon.connect();

            br = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
            String line = null;
            // readLine strips line breaks, so a reply spread over several lines is joined into one
            // line.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            // Any failure reports "410" in onPostExecute, and the body read so far is not used.
            errorCode = "410";
            e.printStackTrace();
        }finally {
          if(br!=null)try {
            br.close();
          }catch (Exception e) {
            errorCode = "410";
            e.printStackTrace();
          }
          if(httpcon!=null)httpcon.disconnect();
        }
        return sb.toString();
    }
 
    protected void onPostExecute(String RESPONSE) {
        Log.e(TAG,"onpostexecute:" + RESPONSE);
        // Failures reach errorHttp here, on the UI thread. An empty body, or one that is not JSON,
        // never reaches successHttp.
        if(errorCode!=null)error(errorCode);
        else if(!"".equals(RESPONSE)){
            JsonMap r = response(RESPONSE);
            // A parse failure has already reported 500 and left r empty, so successHttp is
            // skipped. A reply such as {"fault_code":3} still reaches successHttp, with code 3 and
            // status false.
            if(r.toJson().length()>0)listener.successHttp(r);
        }
    }

    public JsonMap response(String result){
        Logger.e(TAG,"response:",result);
        JsonMap r = JsonMap.create();
        try{
            JSONObject data = new JSONObject(result);
            int code = data.optInt("fault_code", 0);
            r.put("data",data).put("code",code).put("status",(code==0));
        }catch(JSONException e){
            error();
        }
        return r;
    }

    public void error(){
        error("500");
    }

    public void error(String code){
        listener.errorHttp(JsonMap.create().put("data").put("code",code).put("status",false));
    }
}
