/*
 * Base fragment that turns replies posted to its shared handler into calls on subclass hooks. A
 * reply is checked for a JSON "code": 200 goes to resultData, 401 sends a broadcast and a toast,
 * and any other code toasts the reply's error message. onLoad then runs after every reply. pagex
 * holds the page number; refreshData resets it, and an empty reply steps it back. checkInternet
 * shows a blocking dialog when offline, whose retry button calls afterCheckInternet.
 */
package com.prilenia.glasses.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.util.MyConstant;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {

	/**
	 * Starts at 1 and is reset to 1 by refreshData.
	 */
	public int pagex = 1;
	public int len = 20;
	public Handler handler;

	public BaseFragment() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		// Runs after super.onCreate, while getActivity is still non-null, because init reads the
		// application context from it.
		init();
	}

	@SuppressLint("HandlerLeak")
	private void init() {
		// The handler exists only from onCreate onward. Its replies may come after the fragment has
		// left its activity, so the broadcast and the toast use the application's context.
		final Context context = getActivity().getApplicationContext();
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;

				Log.i("tag","obj=="+msg.obj);
				if (obj == null) {
					getDataFail("请检查网络连接");
					// An empty reply rolls pagex back by one but never below 1: page 3 becomes 2,
					// and page 1 stays 1.
					if(pagex>1){
						pagex--;
					}
				} else {
					JSONObject object = null;
					try {
						String code = "200";
						// Only text starting with '{' is parsed. A reply such as "[1,2]" keeps
						// code "200" and reaches resultData unchanged, so object is non-null
						// whenever a non-200 branch runs.
						if (getJSONType(obj.toString()) == JSON_TYPE.JSON_TYPE_OBJECT) {
							object = new JSONObject(obj.toString());
							if (object.has("code")) {
								// getString also returns numeric codes as text, so a numeric 401
								// still matches "401".
								code = object.getString("code");
							} else {
								code = "200";
							}
						}

						if (code.equals("200")) {
							resultData(obj.toString());
						}else if(code.equals("401")){
							Intent intent=new Intent();
							intent.setAction(MyConstant.ACTIVITY_IDENTIFY_PASS);
							context.sendBroadcast(intent);
							getDataFail("登录验证过期，请重新登录");
						}
						else {
							String mess ;
							if (object.has("errormsg")) {
								mess = object.getString("errormsg");
							} else {
								mess = "请求失败";
							}
							// An errormsg that is present but empty also falls back to the generic
							// message.
							if (mess == null || "".equals(mess)) {
								mess = "请求失败";
							}
							getDataFail(mess);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
					}
				}
				
				onLoad();
			}
		};
	}

	private static enum JSON_TYPE {
		JSON_TYPE_OBJECT, JSON_TYPE_ARRAY, JSON_TYPE_ERROR
	}

	/**
	 * The type is decided by the first character alone, so text with leading whitespace is
	 * reported as an error type.
	 */
	private JSON_TYPE getJSONType(String str) {
		if (TextUtils.isEmpty(str)) {
			return JSON_TYPE.JSON_TYPE_ERROR;
		}
		final char first = str.charAt(0);
		if (first == '{') {
			return JSON_TYPE.JSON_TYPE_OBJECT;
		} else if (first == '[') {
			return JSON_TYPE.JSON_TYPE_ARRAY;
		} else {
			return JSON_TYPE.JSON_TYPE_ERROR;
		}
	}

	private void getDataFail(String str) {
		// No toast is shown once the fragment has no activity.
		if (getActivity() != null) {
			MyApplication application = (MyApplication) getActivity()
					.getApplicationContext();
			if (application != null) {
				Toast.makeText(application, str, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Requests the data for the current page.
	 * 
	 * @param showDialog whether to show a progress dialog
	 */
	public abstract void submitData(boolean showDialog);

	/**
	 * Handles a successful response.
	 * 
	 * @param result the raw response text
	 */
	public abstract void resultData(String result);

	/**
	 * When the data request completed and refresh data
	 */
	public abstract void onLoad();

	/**
	 * 刷新数据
	 * 
	 * @param isNeedProgress whether to show a progress dialog
	 */
	public void refreshData(boolean isNeedProgress) {
		// Refreshing always restarts from the first page before the subclass sends its request.
		pagex = 1;
		submitData(isNeedProgress);
	}
	
	protected boolean checkInternet() {

		ConnectivityManager connManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = connManager.getActiveNetworkInfo();
		// Returns true when a network is connected. Otherwise it returns false at once, and the
		// dialog's buttons decide later whether to retry through afterCheckInternet or finish the
		// activity.
		if (netinfo != null && netinfo.isConnected()) {
			return true;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("提示");
			builder.setMessage("请检查网络连接");
			// The dialog cannot be dismissed with back, so the user must pick one of its two
			// buttons.
			builder.setCancelable(false);
			builder.setPositiveButton("刷新", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					afterCheckInternet();
				}
			});
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					getActivity().finish();
				}
			});
			builder.create().show();

			return false;

		}
	}
	
	public abstract void afterCheckInternet();
	


}
