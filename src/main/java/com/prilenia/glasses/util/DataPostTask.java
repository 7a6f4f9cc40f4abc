/*
 * Sends a form-encoded HTTP POST on a background thread and hands the response body to a
 * caller-supplied Handler. The constructor captures the URL, form pairs, Handler and dialog flag;
 * execute() then runs onPreExecute on the UI thread to show an optional progress dialog,
 * doInBackground to call getData, and onPostExecute to dismiss the dialog and post the body as
 * Message.obj. getData attaches the session cookie kept on the application object through
 * AddCookies. After the response, saveCookies rebuilds the Set-Cookie headers into one string and
 * stores it in the application object and shared preferences. The application object's
 * cookieString is therefore state shared by every request that uses these methods.
 */
package com.prilenia.glasses.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DataPostTask extends AsyncTask<String, Integer, String>{
        private String url;
        private String TAG = "DataTask";
        private Context mContext;
        private Handler handler ;
        private ProgressDialog progressDialog;
        private LayoutInflater mInflater;
        private View view;
        private List<NameValuePair> nameValuePairs;
        /**
         * When false, progressDialog is never created, so each dialog call below is guarded by
         * this flag.
         */
        private boolean isShowDialog;
        public DataPostTask(Context context,String url,List<NameValuePair> nameValuePairs,
                            Handler handler, boolean isShowDialog){
            this.url = url;
            this.mContext=context;
            this.handler = handler;
            this.nameValuePairs = nameValuePairs;
            this.isShowDialog = isShowDialog;
        }


        /**
         * Returns the body only for status 200; any other status, or any encoding, protocol or I/O
         * exception, yields null, which onPostExecute still forwards to the handler.
         */
        private String getData() {
            String result=null ;
            HttpPost post = new HttpPost(this.url);

            HttpParams httpParameters = new BasicHttpParams();
            DefaultHttpClient client= new DefaultHttpClient(httpParameters);
            try {
                // A null list sends the POST with no body.
                if (nameValuePairs != null) {
                    post.setEntity(new UrlEncodedFormEntity(this.nameValuePairs, "UTF-8"));
                }
                AddCookies(post);
                // Only connecting is bounded, to 5000 ms; no socket read timeout is set here.
                int timeoutConnection = 5000;
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        timeoutConnection);
                HttpResponse httpResponse = client.execute(post);

                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    result = EntityUtils.toString(httpResponse.getEntity());
                } else {
                    Log.i(TAG, "请求失败");
                }
                // Cookies are saved whatever the status code, so a non-200 response can still
                // refresh the stored session.
                saveCookies(httpResponse);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each call builds its own client, and shutting it down in finally releases its
                // connections on success and on failure alike.
                client.getConnectionManager().shutdown();
            }
            return result;
        }


    /**
     * Sends the whole stored string as a single "cookie" header; with nothing stored the request
     * goes out without cookies.
     */
    public void AddCookies(HttpUriRequest httpMethod){
        MyApplication myApp = (MyApplication)mContext.getApplicationContext();
        if( myApp.cookieString != null){
            httpMethod.addHeader("cookie", myApp.cookieString);
        }
    }

    protected void saveCookies(HttpResponse httpResponse){
        Header[] head =  httpResponse.getHeaders("Set-Cookie");
        String headstr = head.toString();
        if( headstr != null && !("").equals(headstr)){
            StringBuilder sb = new StringBuilder();
            for( int i=0; i< head.length; i++){
                // Each header value is split on ';' and each piece only on its first '=', so
                // values containing '=' stay whole, and attributes are rebuilt as pairs too:
                // "PHPSESSID=abc; path=/" becomes "PHPSESSID=abc;path=/;", and a bare attribute
                // becomes "key=".
                String[] cookievalues = head[i].getValue().split(";");
                for( int j = 0; j < cookievalues.length; j++){
                    String[] keyPair = cookievalues[j].split("=", 2);
                    String key = keyPair[0].trim();
                    String value = "";
                    if(keyPair.length>1){
                        value = keyPair[1].trim();
                    }
                    sb.append(key).append("=").append(value).append(";");
                }
            }
            String cookiesString = sb.toString();
            MyApplication myApp = (MyApplication)mContext.getApplicationContext();
            // Only a string containing PHPSESSID replaces the stored one, and only when it
            // differs, so responses without that cookie leave the session alone and an unchanged
            // cookie skips the preferences write.
            if( cookiesString.contains("PHPSESSID")){
                if( !(cookiesString.equals(myApp.cookieString))){
                    myApp.cookieString = cookiesString;
                    SharedPreferences settings = myApp.getMySharedPreferences();
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(MyConstant.SharedPreferencesCookieString, myApp.cookieString);
                    // commit() writes synchronously, which is acceptable here because saveCookies
                    // runs from getData on the background thread.
                    editor.commit();
                }
            }
        }
    }


        @Override
        protected void onPreExecute(){
            if( isShowDialog){
                mInflater = LayoutInflater.from(mContext);
                progressDialog = new ProgressDialog(mContext);
                // Cancelable lets the user dismiss the dialog, but that does not cancel the task;
                // the result is still delivered.
                progressDialog.setCancelable(true);
                view = mInflater.inflate(R.layout.dialog_progress, null);
                progressDialog.show();
                // The inflated layout is set after show() so that the dialog's own layout, set up
                // when it is first shown, does not replace it.
                progressDialog.setContentView(view);
            }

        }

        @Override
        protected String doInBackground(String... params) {
            return getData();
        }

        @Override
        protected void onPostExecute(String result) {
            if( isShowDialog){
                progressDialog.dismiss();
            }
            // The result, possibly null, is the only payload and what stays 0, so the receiving
            // Handler must tell success from failure by checking obj for null.
            Message msg = new Message();
            msg.obj = result;
            handler.sendMessage(msg);
            return;
        }

        @Override
        protected void onCancelled() {
            // Only the dialog is closed; on cancellation the handler receives no message at all.
            if( isShowDialog){
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

    }
