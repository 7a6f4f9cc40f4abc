/*
 * Performs an HTTP GET on the task's url in the background. It sends cookies through AddCookies
 * before the request and passes the response to saveCookies after it. Only status 200 yields a
 * result, which is the body decoded as UTF-8; any other status or an IOException returns null.
 */
package com.prilenia.glasses.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * GET 请求：与 DataPostTask 相同的 cookie、进度框和消息（HTTP 200 时的内容，否则 null）
 */
public class DataGetTask extends DataPostTask {
	private String url;

	public DataGetTask(Context context, String url, Handler handler, boolean isShowDialog) {
		super(context, url, null, handler, isShowDialog);
		this.url = url;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		HttpGet get = new HttpGet(this.url);

		HttpParams httpParameters = new BasicHttpParams();
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		try {
			AddCookies(get);
			// 5000 ms connect timeout, set on the params object the client was built with.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpResponse httpResponse = client.execute(get);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			} else {
				Log.i("DataTask", "请求失败");
			}
			// Runs for any status, not only 200.
			saveCookies(httpResponse);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs after success and after an IOException alike, releasing the client's
			// connections.
			client.getConnectionManager().shutdown();
		}
		return result;
	}
}
