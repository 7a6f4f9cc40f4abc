/*
 * Base for screens that load server data. onCreate builds a main-thread handler, and a subclass's
 * submitData passes it to its request task. The handler sends each reply either to resultData on
 * success or to a toast on failure, and then calls onLoad. A null reply counts as a network
 * failure and moves pagex back one page. Code 401 also broadcasts
 * MyConstant.ACTIVITY_IDENTIFY_PASS.
 */
package com.prilenia.glasses.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.prilenia.glasses.util.MyConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求网络数据的界面的基类，与 BaseFragment 处理返回数据的方式相同
 */
public abstract class BaseNetActivity extends Activity {

	/**
	 * pagex is the current page number and starts at 1. A failed request lowers it by one so that
	 * a page advance is undone, for example 3 becomes 2; at 1 it stays 1. len is the page size.
	 */
	public int pagex = 1;
	public int len = 20;
	public Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is created here, before a subclass's onCreate continues. That way it already
		// exists when the subclass calls submitData after super.onCreate.
		init();
	}

	@SuppressLint("HandlerLeak")
	private void init() {
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;

				Log.i("tag", "obj==" + msg.obj);
				if (obj == null) {
					getDataFail("请检查网络连接");
					if (pagex > 1) {
						pagex--;
					}
				} else {
					JSONObject object = null;
					try {
						// A reply whose first character is not '{' (an array or plain text) keeps
						// "200" and goes to resultData unchecked. An object without a "code" key
						// also counts as success. For example, "[{...}]" goes straight to
						// resultData.
						String code = "200";
						if (getJSONType(obj.toString()) == JSON_TYPE.JSON_TYPE_OBJECT) {
							object = new JSONObject(obj.toString());
							if (object.has("code")) {
								code = object.getString("code");
							} else {
								code = "200";
							}
						}

						if (code.equals("200")) {
							resultData(obj.toString());
						} else if (code.equals("401")) {
							Intent intent = new Intent();
							intent.setAction(MyConstant.ACTIVITY_IDENTIFY_PASS);
							sendBroadcast(intent);
							getDataFail("登录验证过期，请重新登录");
						} else {
							// object is never null here: code can only differ from "200" after the
							// '{' branch has parsed the reply into object.
							String mess;
							if (object.has("errormsg")) {
								mess = object.getString("errormsg");
							} else {
								mess = "请求失败";
							}
							// An empty "errormsg" falls back to the same generic text as a missing
							// one.
							if (mess == null || "".equals(mess)) {
								mess = "请求失败";
							}
							getDataFail(mess);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(BaseNetActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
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
	 * Only the first character is checked, so leading whitespace or an empty string gives
	 * JSON_TYPE_ERROR.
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
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
	}

	/**
	 * 请求当前页的数据
	 * 
	 * @param showDialog 是否显示进度框
	 */
	public abstract void submitData(boolean showDialog);

	/**
	 * 处理请求成功返回的数据
	 * 
	 * @param result 返回的原始文本
	 */
	public abstract void resultData(String result);

	/**
	 * 每次请求结束后调用
	 */
	public abstract void onLoad();

}
