package com.prilenia.glasses;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.model.UserModel;
import com.prilenia.glasses.util.DataPostTask;
import com.prilenia.glasses.util.JsonParse;

import stubserver.StubServer;

/** Base of the app's tests: the stand-in server runs in this JVM; waitFor lets the app's AsyncTasks finish. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestCase {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A tap as on a phone: the screen goes into touch mode, where a new dialog gives no field the focus. */
	public static void tap(View view) {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		view.performClick();
	}

	/** Whether a login dialog's field has the focus and the keyboard 200 ms after the dialog opened, on the main thread. */
	public static boolean focusedWithKeyboard(View field) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		InputMethodManager imm = (InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		return field.isFocused() && shadowOf(imm).isSoftInputVisible();
	}

	public static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Logs in through customer_login.php with the app's DataPostTask, and keeps the user as the login screens do. */
	public static MyApplication login(String phone, String pwd) {
		final String[] reply = new String[1];
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("phone", phone));
		pairs.add(new BasicNameValuePair("pwd", pwd));
		new DataPostTask(app(), "http://apps.eyewear.example/api/customer_login.php", pairs, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = String.valueOf(msg.obj);
			}
		}, false).execute();
		waitFor(() -> reply[0] != null);
		UserModel user = JsonParse.getUserInfo(reply[0]);
		MyApplication app = app();
		app.userId = user.getUId();
		app.phone = user.getPhone();
		app.pwd = pwd;
		return app;
	}
}
