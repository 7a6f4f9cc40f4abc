/*
 * Drives the account screens end to end under Robolectric against the server the base class
 * starts. Each test starts activities with intents, types into their fields and clicks, then
 * checks both the screens and the records the server keeps in StubServer's lists. Login state is
 * shared through the application object: login() and the screens set its fields, and broadcasts or
 * a 401 clear them. Replies come back through the main looper, so after any click that sends a
 * request the test waits with waitFor, which idles that looper until a condition holds, instead of
 * asserting at once.
 */
package com.prilenia.glasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.prilenia.glasses.activity.CouponGainActivity;
import com.prilenia.glasses.activity.CustomizeGlassActivity;
import com.prilenia.glasses.activity.EyeHealthyActivity;
import com.prilenia.glasses.activity.ForgetPasswordActivity;
import com.prilenia.glasses.activity.MainActivity;
import com.prilenia.glasses.activity.MemberOnlyActivity;
import com.prilenia.glasses.activity.MyBookingActivity;
import com.prilenia.glasses.activity.MyCouponActivity;
import com.prilenia.glasses.activity.MyCouponDetailActivity;
import com.prilenia.glasses.activity.MyPrescriptionActivity;
import com.prilenia.glasses.activity.PromotionActivity;
import com.prilenia.glasses.activity.SetNewPasswordActivity;
import com.prilenia.glasses.activity.ShopOnlineActivity;
import com.prilenia.glasses.model.CouponModel;
import com.prilenia.glasses.util.DataPostTask;
import com.prilenia.glasses.util.MyConstant;
import com.prilenia.glasses.wxapi.WXPayEntryActivity;

import stubserver.StubServer;

/** J22 coupon gain, J23 account tab, J24 forgot password, J25 my coupons; then their rules and error paths. */
public class AccountJobsTest extends AppTestCase {

	/**
	 * Counter behind newUser's phone numbers and customer ids. It only grows, so each call asks
	 * for a number past the last one.
	 */
	private static int users;

	// ---------------------------------------------------------------- one test per job

	/** J22: logged out, the login dialog logs in; a free coupon is gained and shown in My coupons; share. */
	@Test
	public void gainFreeCouponAfterLoginDialog() {
		// Each test makes its own user, so coupons and password changes made here show up only
		// under this phone in the server's records.
		String phone = newUser("pass1234");
		Activity gain = start(CouponGainActivity.class, new Intent().putExtra("couponid", "1"));
		waitFor(() -> view(gain, R.id.content_layout).getVisibility() == View.VISIBLE);
		assertEquals("满300减50", text(gain, R.id.description_tv));

		// Sharing needs no login. One click opens the share panel once, counted by the app's
		// controller.
		view(gain, R.id.operator_btn).performClick();
		assertEquals(1, app().mController.getOpenShareCount());

		// While logged out, gain opens the login dialog instead of gaining. The focus check runs
		// 200 ms later, in the touch mode that tap sets.
		Dialog dialog = openLoginDialog(gain);
		assertTrue(focusedWithKeyboard(dialog.findViewById(R.id.phone_edt)));
		type(dialog.findViewById(R.id.phone_edt), phone);
		type(dialog.findViewById(R.id.password_edt), "pass1234");
		dialog.findViewById(R.id.login_btn).performClick();
		// The dialog closes only after the server accepts the login, so the toast and app().phone
		// are read after this wait.
		waitFor(() -> !dialog.isShowing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(phone, app().phone);

		// Now logged in, gain asks the server and on success finishes this screen and starts My
		// coupons. The record is then found in couponsGained by phone and coupon id.
		view(gain, R.id.gain_btn).performClick();
		waitFor(gain::isFinishing);
		assertNotNull(gained(phone, "1"));
		Activity mine = next(gain, MyCouponActivity.class);
		// Tab 0 is the unused list. It loads asynchronously, so the wait is on its row count.
		ListView list = couponList(mine, 0);
		waitFor(() -> items(list).size() == 1);
		assertEquals("满300减50", items(list).get(0).getDescription());
	}

	/** J22: a paid coupon goes to the pay stand-in, which answers unpaid; the result screen says so; nothing gained. */
	@Test
	public void paidCouponStaysUnpaid() {
		String phone = newUser("pass1234");
		login(phone, "pass1234");
		Activity gain = start(CouponGainActivity.class, new Intent().putExtra("couponid", "2"));
		waitFor(() -> view(gain, R.id.content_layout).getVisibility() == View.VISIBLE);
		// For this coupon the share button is hidden, unlike for coupon 1.
		assertEquals(View.GONE, view(gain, R.id.operator_btn).getVisibility());

		view(gain, R.id.gain_btn).performClick();
		// The pay screen is started only after the order request returns, hence the wait for a
		// started intent before next takes it.
		waitFor(() -> shadowOf(gain).peekNextStartedActivity() != null);
		Activity pay = next(gain, WXPayEntryActivity.class);
		assertEquals("支付未完成", text(pay, R.id.status_msg));
		// One idle of the main looper lets any pay result reach the gain screen before checking
		// that it neither finished nor started another screen.
		waitFor(() -> true);
		assertFalse(gain.isFinishing());
		assertNull(shadowOf(gain).getNextStartedActivity());
		assertNull(gained(phone, "2"));
		// The server keeps the order for this phone, marked as not paid.
		assertEquals(Boolean.FALSE, order(phone).get("paid"));
	}

	/** J23: guest view, login-gated rows idle, log in, each row opens its screen, about, web broadcasts, log out. */
	@Test
	public void accountTab() {
		String phone = newUser("abcd");
		Activity main = start(MainActivity.class, new Intent());
		view(main, R.id.account_btn).performClick();
		waitFor(() -> true);
		assertEquals(View.VISIBLE, view(main, R.id.guest_layout).getVisibility());
		assertEquals(View.GONE, view(main, R.id.account_layout).getVisibility());
		// Rows 0 to 5 are tried as a guest, and none may start a screen.
		for (int row = 0; row <= 5; row++) {
			clickRow(main, row);
			assertNull(shadowOf(main).getNextStartedActivity());
		}

		logIn(main, phone, "abcd");
		assertEquals("欢迎" + phone + "用户", text(main, R.id.phone_tv));
		// One entry per menu row, in adapter order. The null marks row 7, which opens a dialog
		// rather than a screen, so there is no started intent to check.
		Class<?>[] screens = { MyBookingActivity.class, ShopOnlineActivity.class, MyCouponActivity.class, MemberOnlyActivity.class,
				MyPrescriptionActivity.class, CustomizeGlassActivity.class, EyeHealthyActivity.class, null, PromotionActivity.class };
		app().path = "/sdcard/glass/model/male1.jpg";
		for (int row = 0; row < screens.length; row++) {
			clickRow(main, row);
			if (screens[row] != null) {
				// getNextStartedActivity removes the intent it returns, so each row's check sees
				// only what that row started.
				assertEquals(screens[row].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			}
		}
		// Row 7's dialog is still the latest one, since row 8 starts a screen. Its version text
		// begins with the app name and a V.
		TextView version = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.version_tv);
		assertTrue(version.getText().toString().startsWith(main.getString(R.string.app_name) + " V"));

		// This broadcast ends the login: the tab goes back to guest and userId becomes empty.
		main.sendBroadcast(new Intent(MyConstant.ACTIVITY_IDENTIFY_PASS));
		waitFor(() -> view(main, R.id.guest_layout).getVisibility() == View.VISIBLE);
		assertEquals("", app().userId);
		// login() sets the user fields without touching the screen. The web-login broadcast then
		// makes the tab show the account layout.
		login(phone, "abcd");
		main.sendBroadcast(new Intent(MyConstant.ACTIVITY_WEB_LOGIN));
		waitFor(() -> view(main, R.id.account_layout).getVisibility() == View.VISIBLE);

		view(main, R.id.logout_btn).performClick();
		// Logging out takes effect only through the confirm dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> view(main, R.id.guest_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view(main, R.id.account_layout).getVisibility());
		assertFalse(app().hasLogin());
		// Row 2 is My coupons. Once logged out, it must again start nothing.
		clickRow(main, 2);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** J24: forgot password → SMS code → new password → logged in; the new password works at the next login. */
	@Test
	public void resetForgottenPassword() {
		String phone = newUser("oldpass1");
		Activity main = start(MainActivity.class, new Intent());
		view(main, R.id.account_btn).performClick();
		waitFor(() -> true);
		view(main, R.id.login_regist_btn).performClick();
		// From the login form, the verify button leads to the forgot-password screen.
		view(main, R.id.go_to_verify_btn).performClick();
		Activity forget = next(main, ForgetPasswordActivity.class);
		type(view(forget, R.id.et_write_phone), phone);
		view(forget, R.id.btn_next).performClick();
		// Reads the code the SMS SDK issued for zone 86 and this phone, as the user would read it
		// from the message.
		type(view(forget, R.id.et_put_identify), SMSSDK.getIssuedCode("86", phone));
		view(forget, R.id.btn_submit).performClick();

		Activity reset = next(forget, SetNewPasswordActivity.class);
		assertEquals("手机号：" + phone, text(reset, R.id.phone_tv));
		type(view(reset, R.id.pwd_edt), "newpass1");
		type(view(reset, R.id.repwd_edt), "newpass1");
		view(reset, R.id.commit_btn).performClick();
		// Committing saves the new password on the server, logs in and finishes the screen. The
		// main screen's tab then follows with the account layout.
		waitFor(reset::isFinishing);
		assertEquals("newpass1", user(phone).get("password"));
		assertTrue(app().hasLogin());
		assertEquals(phone, app().phone);
		waitFor(() -> view(main, R.id.account_layout).getVisibility() == View.VISIBLE);

		view(main, R.id.logout_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> view(main, R.id.guest_layout).getVisibility() == View.VISIBLE);
		// The server now holds only the new password, so this login succeeds with it.
		logIn(main, phone, "newpass1");
		assertEquals("欢迎" + phone + "用户", text(main, R.id.phone_tv));
	}

	/** J25: my coupons by state, the detail with its code, shop link and share, delete one. */
	@Test
	public void myCoupons() {
		String phone = newUser("pass1234");
		login(phone, "pass1234");
		gain("1");
		gain("3");
		gain("5");
		// Marks coupon 5 used directly in the server's record, so it lists under the used tab
		// instead of the unused one.
		gained(phone, "5").put("used", 1L);

		Activity mine = start(MyCouponActivity.class, new Intent());
		ListView unused = couponList(mine, 0);
		// Two unused coupons remain. The positions used below show item 0 is coupon 3 and item 1
		// is coupon 1.
		waitFor(() -> items(unused).size() == 2);
		assertEquals("免费清洗眼镜一次", items(unused).get(0).getDescription());
		assertEquals("满300减50", items(unused).get(1).getDescription());

		view(mine, R.id.pass_btn).performClick();
		ListView used = couponList(mine, 1);
		waitFor(() -> items(used).size() == 1);
		// getView takes an adapter position that counts the list header, so position 1 is the
		// first used coupon. Its seal image marks it as used.
		View row = used.getAdapter().getView(1, null, used);
		assertEquals("验光立减10元", ((TextView) row.findViewById(R.id.description_tv)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.seal_iv).getVisibility());

		// Item click positions count the header too. Position 2 is item 1, coupon 1, whose code
		// the detail must show.
		unused.performItemClick(null, 2, 0);
		Activity detail = next(mine, MyCouponDetailActivity.class);
		waitFor(() -> view(detail, R.id.content_layout).getVisibility() == View.VISIBLE);
		assertEquals(gained(phone, "1").get("coupon_code"), text(detail, R.id.coupon_code_tv));
		view(detail, R.id.operator_btn).performClick();
		assertEquals(1, app().mController.getOpenShareCount());
		view(detail, R.id.to_shop_btn).performClick();
		Intent shop = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShopOnlineActivity.class.getName(), shop.getComponent().getClassName());
		assertTrue(shop.getStringExtra("url").startsWith("http://shop.prilenia.cn/"));

		// Position 1 is item 0, coupon 3. Menu item 0 deletes it, after which only coupon 1 is
		// left, both on screen and on the server.
		longClick(unused, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> items(unused).size() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(gained(phone, "3"));
		assertNotNull(gained(phone, "1"));
	}

	// ---------------------------------------------------------------- rules and error paths

	/** The coupon login dialog's checks, a wrong password refused by the server, and the coupon states. */
	@Test
	public void couponLoginRulesAndStates() {
		String phone = newUser("pass1234");
		Activity gain = start(CouponGainActivity.class, new Intent().putExtra("couponid", "1"));
		waitFor(() -> view(gain, R.id.content_layout).getVisibility() == View.VISIBLE);
		Dialog dialog = openLoginDialog(gain);
		// Each row is phone, password, expected toast. The first four fail local checks; for
		// example, 12345 has 5 characters, under the 6 to 16 the dialog wants. The last one passes
		// them but is refused by the server.
		String[][] cases = { { "", "", "请输入手机号码" }, { "12345", "pass1234", "请输入正确手机号码" }, { phone, "", "请输入密码" },
				{ phone, "12345", "请输入6~16位密码" }, { phone, "pass12345", "手机号或密码错误" } };
		for (String[] c : cases) {
			type(dialog.findViewById(R.id.phone_edt), c[0]);
			type(dialog.findViewById(R.id.password_edt), c[1]);
			dialog.findViewById(R.id.login_btn).performClick();
			// Waiting on the toast covers both the immediate local checks and the last case's
			// asynchronous server reply.
			waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
		}
		assertTrue(dialog.isShowing());
		assertFalse(app().hasLogin());

		// Coupon 4 opens as expired: the gain button carries the expired label and cannot be
		// clicked.
		Activity expired = start(CouponGainActivity.class, new Intent().putExtra("couponid", "4"));
		waitFor(() -> view(expired, R.id.content_layout).getVisibility() == View.VISIBLE);
		assertEquals("已过期", text(expired, R.id.gain_btn));
		assertFalse(view(expired, R.id.gain_btn).isClickable());

		login(phone, "pass1234");
		gain("3");
		// A coupon the logged-in user already gained opens with the gained label on its button.
		Activity held = start(CouponGainActivity.class, new Intent().putExtra("couponid", "3"));
		waitFor(() -> view(held, R.id.content_layout).getVisibility() == View.VISIBLE);
		assertEquals("已领取", text(held, R.id.gain_btn));

		// An unknown coupon id ends in the not-found toast once the reply arrives.
		start(CouponGainActivity.class, new Intent().putExtra("couponid", "999"));
		waitFor(() -> "优惠券不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The account tab's login checks and a refused password; a 401 from My coupons turns the tab to guest. */
	@Test
	public void accountLoginRulesAndExpiredSession() {
		String phone = newUser("abcd");
		Activity main = start(MainActivity.class, new Intent());
		view(main, R.id.account_btn).performClick();
		waitFor(() -> true);
		view(main, R.id.login_regist_btn).performClick();
		// The tab's rules differ from the dialog's. 1380000000 has only 10 digits and fails the
		// phone check, abc has 3 characters against the 4 to 20 wanted, and abce passes locally
		// but the server refuses it.
		String[][] cases = { { "", "abcd", "请输入手机号码" }, { "1380000000", "abcd", "请输入正确手机号码" }, { phone, "", "请输入密码" },
				{ phone, "abc", "请输入4~20位密码" }, { phone, "abce", "手机号或密码错误" } };
		for (String[] c : cases) {
			type(view(main, R.id.phone_edt), c[0]);
			type(view(main, R.id.pwd_edt), c[1]);
			view(main, R.id.commit_btn).performClick();
			waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals(View.VISIBLE, view(main, R.id.guest_layout).getVisibility());

		logIn(main, phone, "abcd");
		// Replacing the session cookie makes the next request come back 401. The expiry toast, the
		// guest tab, the cleared login and an empty list all follow from it.
		app().cookieString = "PHPSESSID=gone;";
		Activity mine = start(MyCouponActivity.class, new Intent());
		waitFor(() -> "登录验证过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> view(main, R.id.guest_layout).getVisibility() == View.VISIBLE);
		assertFalse(app().hasLogin());
		assertEquals(0, items(couponList(mine, 0)).size());
		// left before the 401 comes: the tab still turns to guest
		logIn(main, phone, "abcd");
		app().cookieString = "PHPSESSID=gone;";
		// AsyncTasks are now collected in this list instead of running, so the coupon screen is
		// destroyed before its request runs. Running them afterwards delivers the 401 with no
		// screen left, and the tab must still turn to guest.
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Robolectric.buildActivity(MyCouponActivity.class).setup().pause().stop().destroy();
		held.forEach(Runnable::run);
		waitFor(() -> view(main, R.id.guest_layout).getVisibility() == View.VISIBLE);
	}

	/** Forgot password: a bad phone or wrong code; new password: short, mismatched, an unknown phone. */
	@Test
	public void passwordResetRules() {
		String phone = newUser("oldpass1");
		// Built directly, without the main screen, since only this screen's own checks are under
		// test.
		Activity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		type(view(forget, R.id.et_write_phone), "1234");
		view(forget, R.id.btn_next).performClick();
		assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
		type(view(forget, R.id.et_write_phone), phone);
		view(forget, R.id.btn_next).performClick();
		String code = SMSSDK.getIssuedCode("86", phone);
		// Types a code sure to differ from the issued one: 0000, or 0001 when 0000 was issued.
		type(view(forget, R.id.et_put_identify), code.equals("0000") ? "0001" : "0000");
		view(forget, R.id.btn_submit).performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(forget).getNextStartedActivity());

		// The same extras the forgot-password screen passes on, with the real issued code.
		Intent intent = new Intent().putExtra("phone", phone).putExtra("zone", "86").putExtra("code", code);
		Activity reset = start(SetNewPasswordActivity.class, intent);
		String[][] cases = { { "", "", "请输入密码" }, { "12345", "12345", "请输入6~16位密码" }, { "newpass1", "newpass2", "两次输入密码不一致" } };
		for (String[] c : cases) {
			type(view(reset, R.id.pwd_edt), c[0]);
			type(view(reset, R.id.repwd_edt), c[1]);
			view(reset, R.id.commit_btn).performClick();
			// These checks are local, so the toast is there at once without waiting.
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused attempts reached the server, so the stored password is unchanged.
		assertEquals("oldpass1", user(phone).get("password"));

		// 13799999999 is none of the numbers newUser gives out while the counter stays below
		// 99999999. The server answers that the phone is not registered, and the screen stays open
		// with no login.
		Activity unknown = start(SetNewPasswordActivity.class, new Intent(intent).putExtra("phone", "13799999999"));
		type(view(unknown, R.id.pwd_edt), "newpass1");
		type(view(unknown, R.id.repwd_edt), "newpass1");
		view(unknown, R.id.commit_btn).performClick();
		waitFor(() -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(unknown.isFinishing());
		assertFalse(app().hasLogin());
	}

	// ---------------------------------------------------------------- helpers

	/** A user of this test's own, with a fresh phone number. */
	private static String newUser(String password) {
		String phone;
		do {
			// The number is 137 followed by the counter as 8 zero-padded digits, so the first call
			// gives 13700000001. Numbers already held by a server user are skipped.
			phone = String.format("137%08d", ++users);
		} while (user(phone) != null);
		Map<String, Object> u = new java.util.LinkedHashMap<String, Object>();
		// The customer id follows the same counter, for example 700001 for the first phone.
		u.put("customer_id", String.valueOf(700000 + users));
		u.put("phone", phone);
		u.put("password", password);
		StubServer.users.add(u);
		return phone;
	}

	private static Map<String, Object> user(String phone) {
		return find(StubServer.users, "phone", phone, null, null);
	}

	private static Map<String, Object> gained(String phone, String couponid) {
		return find(StubServer.couponsGained, "phone", phone, "couponid", couponid);
	}

	private static Map<String, Object> order(String phone) {
		return find(StubServer.payOrders, "phone", phone, null, null);
	}

	/**
	 * Returns the first map whose k1 value, turned to text with String.valueOf, equals v1, and,
	 * when k2 is given, whose k2 value equals v2; otherwise null. Comparing text lets a number
	 * stored under a key match its string form. v1 must not be null.
	 */
	private static Map<String, Object> find(List<Map<String, Object>> list, String k1, String v1, String k2, String v2) {
		// Holds the list's lock while iterating, so the loop does not interleave with other code
		// that locks the same list.
		synchronized (list) {
			for (Map<String, Object> m : list) {
				if (v1.equals(String.valueOf(m.get(k1))) && (k2 == null || v2.equals(String.valueOf(m.get(k2))))) {
					return m;
				}
			}
		}
		return null;
	}

	/** Gains a free coupon for the logged-in user through the app's request task. */
	private static void gain(String couponid) {
		// The reply's request field must read gain; any other reply fails the test here.
		assertEquals("gain", post("http://apps.store.example/api/coupon_gain.php?couponid=" + couponid, null).optString("request"));
	}

	private static JSONObject post(String url, List<NameValuePair> pairs) {
		// The one-slot array carries the reply out of the handler and ends the wait once it is
		// filled.
		final Object[] reply = new Object[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A null message object becomes an empty string, so the wait still ends; the parse
				// below then fails the test.
				reply[0] = msg.obj == null ? "" : msg.obj;
			}
		};
		// The handler runs on the main looper, which waitFor idles, so handleMessage runs inside
		// the wait.
		new DataPostTask(app(), url, pairs, handler, false).execute();
		waitFor(() -> reply[0] != null);
		try {
			return new JSONObject(reply[0].toString());
		} catch (org.json.JSONException e) {
			// A reply that is not JSON fails the test, with the reply text as the message.
			throw new AssertionError(reply[0].toString(), e);
		}
	}

	/** Taps gain while logged out; returns the login dialog that opens. */
	private static Dialog openLoginDialog(Activity gain) {
		// tap switches to touch mode first, so any focus and keyboard on the dialog come from the
		// dialog's own code.
		tap(gain.findViewById(R.id.gain_btn));
		waitFor(() -> true);
		return ShadowDialog.getLatestDialog();
	}

	/** Logs in on the account tab's form. */
	private static void logIn(Activity main, String phone, String pwd) {
		view(main, R.id.login_regist_btn).performClick();
		type(view(main, R.id.phone_edt), phone);
		type(view(main, R.id.pwd_edt), pwd);
		view(main, R.id.commit_btn).performClick();
		// Returns only once the account layout shows, which happens after the server accepts the
		// login.
		waitFor(() -> view(main, R.id.account_layout).getVisibility() == View.VISIBLE);
	}

	/** Clicks a row of the account menu the way the user does (the row's own layout). */
	private static void clickRow(Activity main, int row) {
		ListView list = (ListView) view(main, R.id.setting_lv);
		// Unwrapping the header adapter makes row the menu position, with the list header not
		// counted.
		ListAdapter settings = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The row is built fresh with getView, and its setting_layout is clicked rather than the
		// list item.
		settings.getView(row, null, list).findViewById(R.id.setting_layout).performClick();
	}

	/** The list of a My coupons tab (0 unused, 1 used or expired). */
	private static ListView couponList(Activity mine, int tab) {
		// Pager fragments carry the tag android:switcher:<pager id>:<position> used by the support
		// FragmentPagerAdapter. The wait covers the pager creating them after setup.
		waitFor(() -> ((FragmentActivity) mine).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.coupon_vPager + ":" + tab) != null);
		return (ListView) ((FragmentActivity) mine).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.coupon_vPager + ":" + tab).getView().findViewById(R.id.xListView);
	}

	private static List<CouponModel> items(ListView list) {
		// The wrapped adapter holds only the coupons, so header and footer rows are left out.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<CouponModel> out = new ArrayList<CouponModel>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add((CouponModel) adapter.getItem(i));
		}
		return out;
	}

	private static void longClick(ListView list, int position) {
		AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
		// Calls the listener directly with no row view. As with item clicks, position counts the
		// header.
		l.onItemLongClick(list, null, position, 0);
	}

	private static Activity start(Class<? extends Activity> type, Intent intent) {
		// setClass fills in the component, so the intent resolves to the given class. setup runs
		// the activity to resumed and visible.
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** Starts the screen that from started, checking its class. */
	private static Activity next(Activity from, Class<? extends Activity> type) {
		// Takes and removes the next started intent. It must exist and name the expected class.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static View view(Activity activity, int id) {
		return activity.findViewById(id);
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private static void type(View edit, String text) {
		((TextView) edit).setText(text);
	}
}
