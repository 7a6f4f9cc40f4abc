/*
 * Drives the app's own request tasks against the local test server and reads the raw JSON text
 * they answer with. The tests cover login, with its session cookie and a refused password, then
 * adding a booking and finding it in the booking list. Each request goes through post or get,
 * which build a DataPostTask or DataGetTask whose Handler writes the reply into a one-slot array.
 * answer then waits on that slot and hands back the text.
 */
package com.prilenia.glasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.model.BookingModel;
import com.prilenia.glasses.model.UserModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.DataPostTask;
import com.prilenia.glasses.util.DateUtil;
import com.prilenia.glasses.util.JsonParse;

/** The app's requests (DataPostTask/DataGetTask, answered to a Handler as msg.obj) against the stand-in server. */
public class NetTest extends AppTestCase {

	@Test
	public void loginSessionIsKeptAndWrongPasswordRefused() throws Exception {
		// The application object holds the session cookie, so the checks below read it directly.
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		String prescription = "http://apps.optician-app.example/api/prescription.php";
		// logged out: the session call answers 401 (BaseFragment's expired-login code)
		assertEquals("401", new JSONObject(get(prescription)).getString("code"));

		// A wrong password must leave no cookie behind, so the later call to the prescription
		// service still fails until a good login.
		JSONObject refused = new JSONObject(loginAnswer("13900000002", "000000"));
		assertEquals("400", refused.getString("code"));
		assertEquals("手机号或密码错误", refused.getString("errormsg"));
		assertNull(app.cookieString);

		// A good login stores the cookie twice, in the field and in shared preferences under
		// "cookieString", and the two must match.
		UserModel user = JsonParse.getUserInfo(loginAnswer("13900000002", "654321"));
		assertEquals("2", user.getUId());
		assertEquals("13900000002", user.getPhone());
		String cookie = app.cookieString;
		assertTrue(cookie, cookie.contains("PHPSESSID="));
		assertEquals(cookie, app.getMySharedPreferences().getString("cookieString", null));

		// With the cookie set, the answer has no "code" field and the cookie stays the same.
		String answer = get(prescription);
		assertFalse(answer, new JSONObject(answer).has("code"));
		assertEquals("prescription", JsonParse.getRequest(answer));
		assertEquals(cookie, app.cookieString);
	}

	@Test
	public void bookingAddedIsListed() {
		loginAnswer("13900000002", "654321");
		// The booking is for tomorrow: now in seconds plus 86400 gives tomorrow's date, and 10:30
		// that day becomes the timestamp sent and later compared.
		String date = DateUtil.transformToDate(System.currentTimeMillis() / 1000 + 86400 + "");
		String time = DateUtil.getAllTimestamp(date + " 10:30");
		String added = post("http://apps.shop.example/api/booking_add.php", "shopid", "2", "shopname", "视界眼镜(西单店)",
				"shopphone", "010-6601 2345", "address", "北京市西城区西单北大街120号", "phone", "13700000003", "message", "网络测试预约", "time", time,
				"iscoupon", "1", "bookingname0", "· 轻盈半框");
		// The first entry parsed from the add reply is taken as the new booking's id.
		String bookingId = JsonParse.getBookingData(added).get(0);
		assertFalse(added, bookingId.isEmpty());

		BookingModel found = null;
		// The last row with a matching id wins, though a single match is expected.
		for (BookingModel b : JsonParse.getBookingList(get("http://apps.eyewear-shop.example/api/booking_list.php?len=20&status=0"))) {
			if (bookingId.equals(b.getBookingid())) {
				found = b;
			}
		}
		assertNotNull(found);
		assertEquals("13700000003", found.getPhone());
		assertEquals(time, found.getTime());
		assertEquals("网络测试预约", found.getMessage());
		assertTrue(found.getIsCoupon());
	}

	/** customer_login.php as the login screens send it. */
	private static String loginAnswer(String phone, String pwd) {
		return post("http://apps.eyewear.example/api/customer_login.php", "phone", phone, "pwd", pwd);
	}

	/**
	 * pairs alternate name and value, so ("phone", "x", "pwd", "y") gives two pairs. An odd count
	 * throws on pairs[i + 1].
	 */
	private static String post(String url, String... pairs) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			list.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		final Object[] reply = new Object[1];
		new DataPostTask(RuntimeEnvironment.getApplication(), url, list, handler(reply), false).execute();
		return answer(reply);
	}

	private static String get(String url) {
		final Object[] reply = new Object[1];
		new DataGetTask(RuntimeEnvironment.getApplication(), url, handler(reply), false).execute();
		return answer(reply);
	}

	/**
	 * A null msg.obj is stored as "", so null in the slot still means "no answer yet". answer then
	 * treats "" as a failed request.
	 */
	private static Handler handler(final Object[] reply) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = msg.obj == null ? "" : msg.obj;
			}
		};
	}

	/**
	 * Waits until the Handler has filled the slot, then fails the test on an empty answer.
	 */
	private static String answer(final Object[] reply) {
		waitFor(() -> reply[0] != null);
		assertFalse("request failed", "".equals(reply[0]));
		return (String) reply[0];
	}
}
