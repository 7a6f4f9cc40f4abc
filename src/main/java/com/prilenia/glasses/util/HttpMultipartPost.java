/*
 * Uploads one file as a multipart POST in the background, showing a horizontal progress dialog and
 * updating the given views from the server's answer. CustomMultipartEntity reports bytes written,
 * doInBackground turns them into a percentage via publishProgress, and onProgressUpdate moves the
 * dialog bar on the UI thread. The session cookie stored on MyApplication goes with the request.
 * onPostExecute passes the body to JsonParse.getUploadReturn and branches on the returned code,
 * broadcasting ACTIVITY_IDENTIFY_PASS when the login has expired.
 */
package com.prilenia.glasses.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.application.MyApplication;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpMultipartPost extends
		AsyncTask<String, Integer, String> {
	private Context context;
	private TextView msgTv;
	private Button historyBtn;
	private TextView takePhotoTv;
	private String filePath;
	private ProgressDialog pd;

	/**
	 * Set from the entity's length before execute and read by the progress listener while the body
	 * is written, so percentages are relative to the whole multipart body.
	 */
	private long totalSize;

	public HttpMultipartPost(Context context, TextView msgTv, TextView takePhotoTv,
			Button historyBtn, String filePath) {
		this.context = context;
		this.msgTv = msgTv;
		this.takePhotoTv = takePhotoTv;
		this.historyBtn = historyBtn;
		this.filePath = filePath;
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在上传...");
		pd.setCancelable(false);
		pd.show();
	}

	@Override
	protected String doInBackground(String... params) {
		String serverResponse = null;

		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost("http://apps.vendor.example/api/prescription_upload.php");
		try {
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// Float division keeps the fraction: 512 of 2048 bytes gives 25.
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
					});
			multipartContent.addPart("uploadfile", new FileBody(
					new File(filePath)));
			// Must be taken before execute, since the listener divides by it as soon as bytes are
			// written.
			totalSize = multipartContent.getContentLength();
			httpPost.setEntity(multipartContent);
			MyApplication myApp = (MyApplication) context
					.getApplicationContext();
			if (myApp.cookieString != null) {
				httpPost.addHeader("cookie", myApp.cookieString);
			}
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			// The body is read whatever the status; any exception leaves serverResponse null, and
			// that null still goes to getUploadReturn.
			serverResponse = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return serverResponse;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Values run from 0 to 100, matching the dialog's default maximum of 100.
		pd.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		StringBuilder msg = new StringBuilder();
		// msg is handed to getUploadReturn to fill, and its text is shown only for code 400.
		int resultCode = JsonParse.getUploadReturn(result, msg);
		if (resultCode == 200) {
			Toast.makeText(context, "上传成功，我们正在帮你录入数据",
					Toast.LENGTH_LONG).show();
			// Views change only when msgTv and historyBtn were supplied and historyBtn is still
			// GONE, so later uploads leave the texts as they are.
			if( (msgTv != null) && (historyBtn != null)){
				if(historyBtn.getVisibility() == View.GONE){
					msgTv.setText("已上传验光单，请等待确认");
					takePhotoTv.setText("已上传验光单，请等待我们帮您录入数据");
					takePhotoTv.setVisibility(View.VISIBLE);
					historyBtn.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (resultCode == 401) {
				Intent intent = new Intent();
				// A 401 means the stored cookie no longer authenticates, so a broadcast asks
				// receivers to handle a new login.
				intent.setAction(MyConstant.ACTIVITY_IDENTIFY_PASS);
				context.sendBroadcast(intent);
				Toast.makeText(context, "登录验证过期，请重新登录",
						Toast.LENGTH_SHORT).show();
			} else if (resultCode == 400) {
				Toast.makeText(context, "上传失败：" + msg, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}
		// Runs after every result code; the dialog was made non-cancelable, so this is where it
		// closes.
		pd.dismiss();
	}

	@Override
	protected void onCancelled() {
	}

	
}
