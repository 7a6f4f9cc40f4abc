/*
 * Robolectric tests that drive the glass purchase, shop, shop glasses, booking, shop comment,
 * claim and online shop screens through their own views, then check the outcome in toasts, started
 * intents, the like table, the web view and the lists kept by StubServer. The two shadows named in
 * @Config replace WebView and ViewSwitcher behaviour for every test here: one records postUrl
 * calls, the other picks the next switcher child the way the screens need. StubServer's static
 * lists are shared by all tests and some tests append to them. Expected counts are therefore read
 * from those lists when needed, and new entries carry nanoTime-based text so they can be found
 * again. The helpers at the end read list rows past their headers, pop started intents in click
 * order, and make raw HTTP calls to the same site the web view uses.
 */
package com.prilenia.glasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewAnimator;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.prilenia.glasses.activity.BookingActivity;
import com.prilenia.glasses.activity.CouponGainActivity;
import com.prilenia.glasses.activity.GlassActivity;
import com.prilenia.glasses.activity.GlassDetailActivity;
import com.prilenia.glasses.activity.LocationActivity;
import com.prilenia.glasses.activity.MyBookingActivity;
import com.prilenia.glasses.activity.ShopActivity;
import com.prilenia.glasses.activity.ShopClaimActivity;
import com.prilenia.glasses.activity.ShopCommentActivity;
import com.prilenia.glasses.activity.ShopCommentListActivity;
import com.prilenia.glasses.activity.ShopGlassActivity;
import com.prilenia.glasses.activity.ShopOnlineActivity;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.util.DecriptUtil;
import com.prilenia.glasses.util.MyConstant;

import stubserver.StubServer;

/** J10–J16: glass purchase, shop, shop glasses, booking, shop comments, claim, shop online. */
@Config(shadows = { ShopJobsTest.PostingWebView.class, ShopJobsTest.SwitchingViewSwitcher.class })
public class ShopJobsTest extends AppTestCase {

	// Base of the online shop site; the product, redirect, judge, login and logout urls in the web
	// view tests are all built on it.
	private static final String SHOP_SITE = "http://shop.prilenia.cn";

	/** Robolectric's WebView drops postUrl; this one keeps the last post and shows its url, as a real one would. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Url of the most recent postUrl call; it stays null until the first post, and a test
		 * resets it to null to prove that a later post really happened.
		 */
		String postedUrl;
		/**
		 * Body of that post, decoded with the platform default charset, which is enough for the
		 * url-encoded ASCII bodies these tests compare.
		 */
		String postedData;

		/**
		 * Records the post and then loads the url, so the shadow's loaded-url state matches what a
		 * page load would leave.
		 */
		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			postedData = new String(postData);
			loadUrl(url);
		}
	}

	/** Robolectric's ViewAnimator keeps the shown child apart from the field getNextView reads; this one reads it as a phone does. */
	@Implements(ViewSwitcher.class)
	public static class SwitchingViewSwitcher extends ShadowViewAnimator {
		/**
		 * Returns whichever child is not on screen: shown index 0 gives child 1, and any other
		 * index gives child 0, so consecutive tries alternate between the two header views.
		 */
		@Implementation
		protected View getNextView() {
			return ((ViewGroup) realView).getChildAt(getDisplayedChild() == 0 ? 1 : 0);
		}
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void glassOnlineTabShowsTheGlassAndItsShopLinkOpensShopOnline() throws Exception {
		// Must run before the activity is built, because it sets app().path, the face photo the
		// try-on screen draws on.
		facePhoto();
		GlassActivity glass = Robolectric.buildActivity(GlassActivity.class, new Intent().putExtra("glassid", "1")).setup().get();
		// The glass loads asynchronously, so the test polls until its name appears before it reads
		// the other fields.
		waitFor(() -> "经典商务全框".equals(text(glass, R.id.name_tv)));
		assertEquals("材质：板材", text(glass, R.id.material_tv));
		assertEquals("款式：全框/方形", text(glass, R.id.style_tv));
		assertEquals("299", text(glass, R.id.price_tv));
		assertEquals(View.VISIBLE, glass.findViewById(R.id.select_layout).getVisibility());
		// The buy button of the online tab is expected to open ShopOnlineActivity with the first
		// online shop's product url as the "url" extra.
		glass.findViewById(R.id.buy_btn).performClick();
		assertEquals(SHOP_SITE + "/index.php?route=product/product&product_id=1", started(glass, ShopOnlineActivity.class).getStringExtra("url"));
	}

	@Test
	public void glassShopTabListsTheShopsHoldingTheGlassNearestFirst() throws Exception {
		facePhoto();
		GlassActivity glass = Robolectric.buildActivity(GlassActivity.class, new Intent().putExtra("glassid", "1")).setup().get();
		glass.findViewById(R.id.buy_shop_btn).performClick();
		waitFor(() -> true);
		// the user stands in Xidan, next to shop 2
		shadowOf((LocationManager) glass.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(39.9080, 116.3745));
		ListView list = (ListView) glass.findViewById(R.id.xListView);
		waitFor(() -> dataRows(list) > 0);
		assertEquals(3, dataRows(list));
		assertEquals("视界眼镜(西单店)", rowText(list, 0, R.id.name_tv));
		assertEquals("明亮眼镜(王府井店)", rowText(list, 1, R.id.name_tv));
		assertEquals("明亮眼镜(南京路店)", rowText(list, 2, R.id.name_tv));
		assertEquals("距离你0.07km", rowText(list, 0, R.id.km_tv));
		// The list has one header view, so item position 1 is data row 0, the Xidan shop, whose id
		// "2" the started intent must carry.
		list.performItemClick(null, 1, 1);
		assertEquals("2", started(glass, ShopActivity.class).getStringExtra("shopid"));
	}

	@Test
	public void shopShowsInfoServicesCouponsMapAndOpensItsScreens() {
		ShopActivity shop = openShop("1");
		assertEquals("北京市东城区王府井大街88号", text(shop, R.id.address_tv));
		assertEquals("010-6512 3456,13800138000", text(shop, R.id.phone_tv));
		assertEquals("验光20元", text(shop, R.id.optometry_tv));
		// The count is read from StubServer rather than fixed, because other tests add comments
		// for shops to the same list.
		assertEquals("网友点评(" + commentCount("1") + ")", text(shop, R.id.comment_btn));
		// Shop 1 is expected to hide its claim button; shop 4 in shopClaimIsStored shows it.
		assertEquals(View.GONE, shop.findViewById(R.id.claim_btn).getVisibility());
		// a service tile explains itself
		shop.findViewById(R.id.clean_tv).performClick();
		assertTrue(shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString().startsWith("清洗"));
		// coupons: a row opens CouponGainActivity
		ListView content = (ListView) shop.findViewById(R.id.content_lv);
		assertEquals(2, dataRows(content));
		assertTrue(rowText(content, 0, R.id.time_tv).startsWith("有效期至"));
		// Item position 1 is the first coupon row after the header, and the intent is expected to
		// carry that coupon's id "1".
		content.performItemClick(null, 1, 0);
		assertEquals("1", started(shop, CouponGainActivity.class).getStringExtra("couponid"));
		// map: the shop's marker
		shop.findViewById(R.id.location_btn).performClick();
		LocationActivity map = Robolectric.buildActivity(LocationActivity.class, started(shop, LocationActivity.class)).setup().get();
		// The map view is taken as the first child of location_layout, and its first overlay
		// should be the shop's marker at the shop's coordinates.
		BaiduMap baiduMap = ((MapView) ((ViewGroup) map.findViewById(R.id.location_layout)).getChildAt(0)).getMap();
		MarkerOptions marker = (MarkerOptions) baiduMap.getOverlays().get(0);
		assertEquals(39.9139, marker.getPosition().latitude, 1e-6);
		assertEquals(116.4108, marker.getPosition().longitude, 1e-6);
		// comments, glasses, booking
		shop.findViewById(R.id.comment_btn).performClick();
		assertEquals("1", started(shop, ShopCommentListActivity.class).getStringExtra("shopid"));
		shop.findViewById(R.id.shop_glass_btn).performClick();
		Intent glasses = started(shop, ShopGlassActivity.class);
		assertEquals("明亮眼镜(王府井店)", glasses.getStringExtra("shopname"));
		// Shop 1 passes canbooking true, which the shop glasses screen uses to allow booking from
		// its list.
		assertTrue(glasses.getBooleanExtra("canbooking", false));
		shop.findViewById(R.id.booking_btn).performClick();
		Intent booking = started(shop, BookingActivity.class);
		assertEquals("1", booking.getStringExtra("shopid"));
		assertEquals("北京市东城区王府井大街88号", booking.getStringExtra("address"));
	}

	@Test
	public void shopLeftDuringItsLoadLoadsAgainOnReturn() {
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTasks are collected instead of run, so the shop's load stays pending while the
		// activity goes through pause, stop, start and resume.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<ShopActivity> c = Robolectric.buildActivity(ShopActivity.class,
				new Intent().putExtra("shopid", "2").putExtra("pic", "")).setup();
		c.pause().stop().start().resume();
		// The held loads run only after the activity is back on screen; the test expects the shop
		// to fill in anyway and the progress dialog of the cancelled load to be closed.
		held.forEach(Runnable::run);
		waitFor(() -> c.get().findViewById(R.id.operate_layout).getVisibility() == View.VISIBLE);
		assertEquals("视界眼镜(西单店)", text(c.get(), R.id.name_tv));
		// the cancelled load's progress dialog went with it
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shopGlassesTryOnLikeDetailAndBookTheChosenOnes() throws Exception {
		facePhoto();
		MyApplication app = app();
		ShopGlassActivity shopGlass = Robolectric.buildActivity(ShopGlassActivity.class, new Intent()
				.putExtra("shopid", "1").putExtra("shopname", "明亮眼镜(王府井店)").putExtra("canbooking", true)).setup().get();
		ListView list = (ListView) shopGlass.findViewById(R.id.xListView);
		waitFor(() -> dataRows(list) > 0);
		assertEquals(4, dataRows(list));
		assertEquals("明亮眼镜(王府井店)", text(shopGlass, R.id.title_tv));
		// The try-on header relies on SwitchingViewSwitcher: each try draws into the child that is
		// not on screen and then switches to it.
		ViewSwitcher header = (ViewSwitcher) shopGlass.findViewById(R.id.header_vs);
		assertEquals("点击眼镜进行试戴", ((TextView) header.getCurrentView().findViewById(R.id.glassname_tv)).getText().toString());
		// try on glass 2
		list.performItemClick(null, 2, 1);
		View shown = header.getCurrentView();
		assertEquals("复古圆框", ((TextView) shown.findViewById(R.id.glassname_tv)).getText().toString());
		shown.findViewById(R.id.like_cb).performClick();
		// The like checkbox in the header writes straight to the like table, so the database
		// answers at once without waiting.
		assertTrue(app.dbManager.queryIsLike("2"));
		shown.findViewById(R.id.face_iv).performClick();
		Intent detail = started(shopGlass, GlassDetailActivity.class);
		GlassDetailActivity detailScreen = Robolectric.buildActivity(GlassDetailActivity.class, detail).setup().get();
		assertEquals("复古圆框", text(detailScreen, R.id.glassname_tv));
		assertEquals("金属", text(detailScreen, R.id.material_tv));
		// choose glasses 1 and 4 and book them
		row(list, 0).findViewById(R.id.booking_cb).performClick();
		row(list, 2).findViewById(R.id.booking_cb).performClick();
		shopGlass.findViewById(R.id.operator_btn).performClick();
		Intent booking = started(shopGlass, BookingActivity.class);
		assertEquals("经典商务全框", booking.getStringExtra("booking0"));
		assertEquals("时尚猫眼", booking.getStringExtra("booking1"));
		BookingActivity bookingScreen = Robolectric.buildActivity(BookingActivity.class, booking).setup().get();
		ListView names = (ListView) bookingScreen.findViewById(R.id.booking_lv);
		assertEquals(2, dataRows(names));
		// a booking made returns RESULT_OK, and the shop's glasses close too
		shadowOf(shopGlass).receiveResult(booking, Activity.RESULT_OK, booking);
		assertTrue(shopGlass.isFinishing());
	}

	@Test
	public void shopGlassesFrameLoadedAfterTheNextTapStaysInItsOwnHeader() throws Exception {
		facePhoto();
		ShopGlassActivity shopGlass = Robolectric.buildActivity(ShopGlassActivity.class, new Intent()
				.putExtra("shopid", "1").putExtra("shopname", "明亮眼镜(王府井店)").putExtra("canbooking", true)).setup().get();
		ListView list = (ListView) shopGlass.findViewById(R.id.xListView);
		waitFor(() -> dataRows(list) > 0);
		ViewSwitcher header = (ViewSwitcher) shopGlass.findViewById(R.id.header_vs);
		// Clearing the memory cache forces the first frame image to load again asynchronously, so
		// it can finish only after the second tap has switched the header.
		app().getImageLoader().clearMemoryCache();
		list.performItemClick(null, 1, 0);
		View first = header.getCurrentView();
		// This tap switches the header to the other child while the first glass's frame is still
		// loading.
		list.performItemClick(null, 3, 2);
		// the first glass's frame, loaded after the second tap, is drawn under the first glass's name
		waitFor(() -> ((ImageView) first.findViewById(R.id.face_iv)).getDrawable() != null);
		assertEquals("经典商务全框", ((TextView) first.findViewById(R.id.glassname_tv)).getText().toString());
	}

	@Test
	public void goodBookingIsStoredReturnsOkAndShowsInMyBookings() throws Exception {
		login("13900000002", "654321");
		BookingActivity booking = Robolectric.buildActivity(BookingActivity.class, new Intent().putExtra("shopid", "2")
				.putExtra("shopname", "视界眼镜(西单店)").putExtra("shopphone", "010-6601 2345")
				.putExtra("address", "北京市西城区西单北大街120号").putExtra("booking0", "轻盈半框")).setup().get();
		waitFor(() -> true);
		// The phone field is expected to start with the logged-in user's phone; the test then
		// types a different number to tell the booking phone apart from its owner.
		assertEquals("13900000002", text(booking, R.id.phone_edt));
		String phone = "13700005555";
		((EditText) booking.findViewById(R.id.phone_edt)).setText(phone);
		((EditText) booking.findViewById(R.id.message_edt)).setText("J13 预约");
		// 10:30 tomorrow lies inside the 9:00 to 20:00 opening hours that
		// bookingChecksThePhoneAndTheTime rejects outside of.
		Calendar when = tomorrowAt(10, 30);
		pickDateAndTime(booking, when);
		booking.findViewById(R.id.operator_btn).performClick();
		waitFor(booking::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(booking).getResultCode());
		assertEquals("预约成功！", ShadowToast.getTextOfLatestToast());
		Map<String, Object> stored = find(StubServer.bookings, "phone", phone);
		assertNotNull(stored);
		assertEquals("13900000002", stored.get("owner"));
		// tomorrowAt zeroes seconds and milliseconds, so millis / 1000 must equal the stored
		// seconds exactly.
		assertEquals(when.getTimeInMillis() / 1000, ((Number) stored.get("time")).longValue());
		assertEquals("[· 轻盈半框]", String.valueOf(stored.get("bookinglist")));
		MyBookingActivity mine = Robolectric.buildActivity(MyBookingActivity.class).setup().get();
		ListView inTime = (ListView) mine.findViewById(R.id.xListView);
		// The new booking should appear in MyBookingActivity's list, found by its unique phone
		// number in any row.
		waitFor(() -> anyRow(inTime, R.id.phone_tv, phone));
	}

	@Test
	public void shopCommentIsPostedWithEmojiAndListAndCountUpdate() {
		ShopActivity shop = openShop("1");
		shop.findViewById(R.id.comment_btn).performClick();
		ShopCommentListActivity list = Robolectric.buildActivity(ShopCommentListActivity.class, started(shop, ShopCommentListActivity.class)).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.xListView);
		waitFor(() -> dataRows(rows) > 0);
		assertEquals(commentCount("1"), dataRows(rows));
		list.findViewById(R.id.operator_btn).performClick();
		Intent write = shadowOf(list).getNextStartedActivityForResult().intent;
		ShopCommentActivity comment = Robolectric.buildActivity(ShopCommentActivity.class, write).setup().get();
		waitFor(() -> comment.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		assertEquals("明亮眼镜(王府井店)", text(comment, R.id.shop_name_tv));
		// The nanoTime suffix makes the comment unique across runs, since StubServer's comment
		// list is shared; the surrogate pair checks that the emoji survives the round trip.
		String content = "镜框很合适\uD83D\uDE00 " + System.nanoTime();
		((EditText) comment.findViewById(R.id.content_edt)).setText(content);
		((RatingBar) comment.findViewById(R.id.comment_rb)).setRating(4);
		comment.findViewById(R.id.commit_btn).performClick();
		waitFor(comment::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> stored = find(StubServer.comments, "content", DecriptUtil.string2Unicode(content));
		assertNotNull(stored);
		assertEquals(4.0, ((Number) stored.get("score")).doubleValue(), 0);
		// the shop's button follows the broadcast count, the list reloads with the comment on top
		assertEquals("网友点评(" + commentCount("1") + ")", text(shop, R.id.comment_btn));
		// Returning RESULT_OK to the list triggers a reload; the newest comment is expected in the
		// first data row.
		shadowOf(list).receiveResult(write, Activity.RESULT_OK, write);
		waitFor(() -> dataRows(rows) == commentCount("1"));
		assertEquals(content, rowText(rows, 0, R.id.comment_tv));
	}

	@Test
	public void shopClaimIsStored() {
		ShopActivity shop = openShop("4");
		assertEquals(View.VISIBLE, shop.findViewById(R.id.claim_btn).getVisibility());
		shop.findViewById(R.id.claim_btn).performClick();
		ShopClaimActivity claim = Robolectric.buildActivity(ShopClaimActivity.class, started(shop, ShopClaimActivity.class)).setup().get();
		assertEquals("老街眼镜铺", text(claim, R.id.shop_name_tv));
		// The unique weixin id is the key for finding this claim among all stored claims.
		String weixin = "claim" + System.nanoTime();
		((EditText) claim.findViewById(R.id.name_edt)).setText("王店长");
		((EditText) claim.findViewById(R.id.phone_edt)).setText("13600001111");
		((EditText) claim.findViewById(R.id.weixin_edt)).setText(weixin);
		claim.findViewById(R.id.operator_btn).performClick();
		waitFor(claim::isFinishing);
		assertEquals("认领申请已提交，我们会尽快与您联系", ShadowToast.getTextOfLatestToast());
		Map<String, Object> stored = find(StubServer.claims, "weixin", weixin);
		assertEquals("4", stored.get("shopid"));
		assertEquals("老街眼镜铺", stored.get("shopname"));
		assertEquals("王店长", stored.get("name"));
		assertEquals("13600001111", stored.get("phone"));
	}

	@Test
	public void shopOnlineLogsInOnThePageRedirectsTheLoginShowsThePrescriptionLinkAndLogsOut() throws Exception {
		MyApplication app = app();
		String product = SHOP_SITE + "/index.php?route=product/product&product_id=1";
		ShopOnlineActivity online = Robolectric.buildActivity(ShopOnlineActivity.class, new Intent().putExtra("url", product)).setup().get();
		WebView web = (WebView) online.findViewById(R.id.glass_wv);
		PostingWebView shadow = (PostingWebView) shadowOf(web);
		// On create, the screen posts url=<encoded product url> to the redirect route instead of
		// loading the product page directly.
		assertEquals(SHOP_SITE + "/index.php?route=apps/redirect", shadow.postedUrl);
		assertEquals("url=" + URLEncoder.encode(product, "UTF-8"), shadow.postedData);
		// The page title that the chrome client receives becomes the screen's title text.
		shadow.getWebChromeClient().onReceivedTitle(web, "登录");
		assertEquals("登录", text(online, R.id.title_tv));
		// logged out: the page's login form hands phone and password over, its success page asks the app to log in
		shadow.getWebViewClient().onPageStarted(web, SHOP_SITE + "/index.php?route=account/login", null);
		// sendmsg hands over phone and password, and sendlogin then makes the app log in as user 1
		// with that password.
		callPage(web, "sendmsg", "13800000001", "123456");
		callPage(web, "sendlogin");
		waitFor(app::hasLogin);
		assertEquals("1", app.userId);
		assertEquals("123456", app.pwd);
		assertTrue(broadcast(MyConstant.ACTIVITY_WEB_LOGIN));
		// logged in: the redirect page sends the web view on to judge, where the app posts its login, which the site takes
		String judge = SHOP_SITE + "/index.php?route=apps/redirect/judge";
		// When logged in, the judge url is intercepted (true) and posted by the app itself;
		// replaying that body to the site must redirect to the product url.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, judge));
		assertEquals(judge, shadow.postedUrl);
		assertEquals(product, redirectOf(judge, shadow.postedData));
		// the prescription button shows the user's data; its link opens the prescription page
		online.findViewById(R.id.prescription_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.copy_url_btn) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("-3.25", ((TextView) dialog.findViewById(R.id.left_myopia_degree_tv)).getText().toString());
		assertEquals("推荐使用折射率为1.56的镜片", ((TextView) dialog.findViewById(R.id.recommend_tv)).getText().toString());
		// The copy button puts the user's prescription link on the clipboard; fetching it must
		// return a page that holds the left myopia degree.
		dialog.findViewById(R.id.copy_url_btn).performClick();
		String link = ((ClipboardManager) online.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
		assertEquals("http://data.prilenia.cn/prescription-1.html", link);
		assertTrue(get(link).contains("-3.25"));
		// the logout page logs the app out
		shadow.getWebViewClient().onPageFinished(web, SHOP_SITE + "/index.php?route=account/logout");
		assertFalse(app.hasLogin());
		assertEquals("", app.getMySharedPreferences().getString(MyConstant.SharedPreferencesUserId, null));
		assertTrue(broadcast(MyConstant.ACTIVITY_IDENTIFY_PASS));
		// a password with '&', '+' or '=' reaches judge whole
		Map<String, Object> user = new java.util.HashMap<String, Object>();
		user.put("customer_id", "900001");
		user.put("phone", "13700009001");
		// '&', '+' and '=' would split or change an unencoded form body; judge must still redirect
		// to the product, which shows that the password is encoded.
		user.put("password", "a&b+c=12");
		StubServer.users.add(user);
		app.phone = "13700009001";
		app.pwd = "a&b+c=12";
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, judge));
		assertEquals(product, redirectOf(judge, shadow.postedData));
	}

	// ---------------------------------------------------------------- rules and errors

	@Test
	public void bookingChecksThePhoneAndTheTime() {
		BookingActivity booking = Robolectric.buildActivity(BookingActivity.class, new Intent().putExtra("shopid", "2")
				.putExtra("shopname", "视界眼镜(西单店)")).setup().get();
		waitFor(() -> true);
		// Bookings stored before this test, so the last check can show that no rejected attempt
		// reached the server.
		int before = StubServer.bookings.size();
		EditText phone = (EditText) booking.findViewById(R.id.phone_edt);
		phone.setText("");
		booking.findViewById(R.id.operator_btn).performClick();
		assertEquals("请输入预约手机号码", ShadowToast.getTextOfLatestToast());
		phone.setText("1234567");
		booking.findViewById(R.id.operator_btn).performClick();
		assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
		phone.setText("13700006666");
		// Tomorrow minus two days gives yesterday at 10:00, a time already past.
		Calendar yesterday = tomorrowAt(10, 0);
		yesterday.add(Calendar.DAY_OF_MONTH, -2);
		pickDateAndTime(booking, yesterday);
		booking.findViewById(R.id.operator_btn).performClick();
		assertEquals("预约时间已过，请重新选择", ShadowToast.getTextOfLatestToast());
		// 20:30 and, below, 8:50 both fall outside 9:00 to 20:00 and must give the same
		// opening-hours toast.
		pickDateAndTime(booking, tomorrowAt(20, 30));
		booking.findViewById(R.id.operator_btn).performClick();
		assertEquals("营业时间9:00 - 20:00，请在该范围内选择", ShadowToast.getTextOfLatestToast());
		pickDateAndTime(booking, tomorrowAt(8, 50));
		booking.findViewById(R.id.operator_btn).performClick();
		assertEquals("营业时间9:00 - 20:00，请在该范围内选择", ShadowToast.getTextOfLatestToast());
		waitFor(() -> true);
		assertFalse(booking.isFinishing());
		assertEquals(before, StubServer.bookings.size());
	}

	@Test
	public void emptyFieldsOfClaimAndCommentGiveTheirToasts() {
		ShopClaimActivity claim = Robolectric.buildActivity(ShopClaimActivity.class, new Intent().putExtra("shopid", "4")
				.putExtra("shopname", "老街眼镜铺")).setup().get();
		// The claim fields are checked in order: name, empty phone, phone format, then weixin;
		// each click stops at the first failing one.
		claim.findViewById(R.id.operator_btn).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		((EditText) claim.findViewById(R.id.name_edt)).setText("王店长");
		claim.findViewById(R.id.operator_btn).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) claim.findViewById(R.id.phone_edt)).setText("12345");
		claim.findViewById(R.id.operator_btn).performClick();
		assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) claim.findViewById(R.id.phone_edt)).setText("13600001111");
		claim.findViewById(R.id.operator_btn).performClick();
		assertEquals("请输入微信号", ShadowToast.getTextOfLatestToast());
		assertFalse(claim.isFinishing());

		ShopCommentActivity comment = Robolectric.buildActivity(ShopCommentActivity.class, new Intent().putExtra("shopid", "3")).setup().get();
		waitFor(() -> comment.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		((EditText) comment.findViewById(R.id.content_edt)).setText("   ");
		comment.findViewById(R.id.commit_btn).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertFalse(comment.isFinishing());
	}

	@Test
	public void commentListPagesWithLoadMore() {
		String shopid = "3";
		// Twenty-two extra comments make shop 3 exceed one page of 20 rows.
		for (int i = 0; i < 22; i++) {
			StubServer.comments.add(comment(shopid, "第" + i + "条"));
		}
		int all = commentCount(shopid);
		ShopCommentListActivity list = Robolectric.buildActivity(ShopCommentListActivity.class, new Intent().putExtra("shopid", shopid)).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.xListView);
		waitFor(() -> dataRows(rows) > 0);
		assertEquals(20, dataRows(rows));
		ListAdapter adapter = rows.getAdapter();
		// The adapter's last item is the footer; clicking its view asks for the next page.
		adapter.getView(adapter.getCount() - 1, null, rows).performClick();
		waitFor(() -> dataRows(rows) == all);
		// Newest comments come first, so the earliest one added, 第0条, must end up in the last row.
		assertEquals("第0条", rowText(rows, all - 1, R.id.comment_tv));
	}

	@Test
	public void shopOnlineLoginDialogChecksItsFieldsThenLogsInAndRedirectsAgain() throws Exception {
		MyApplication app = app();
		ShopOnlineActivity online = Robolectric.buildActivity(ShopOnlineActivity.class, new Intent().putExtra("url", SHOP_SITE + "/")).setup().get();
		WebView web = (WebView) online.findViewById(R.id.glass_wv);
		PostingWebView shadow = (PostingWebView) shadowOf(web);
		// the site's own logout link, then the dialog's login: the redirect asks for the account page, not the logout
		String logout = SHOP_SITE + "/index.php?route=account/logout";
		// The site's own logout link is intercepted (true); finishing the logout page then logs
		// the app out, so the prescription button opens the login dialog.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, logout));
		shadow.getWebViewClient().onPageFinished(web, logout);
		tap(online.findViewById(R.id.prescription_btn));
		Dialog login = ShadowDialog.getLatestDialog();
		EditText phone = (EditText) login.findViewById(R.id.phone_edt);
		// The phone field must have focus with the soft keyboard shown as soon as the dialog
		// opens.
		assertTrue(focusedWithKeyboard(phone));
		EditText pwd = (EditText) login.findViewById(R.id.password_edt);
		View ok = login.findViewById(R.id.login_btn);
		ok.performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		phone.setText("1380000000");
		ok.performClick();
		assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
		phone.setText("13800000001");
		ok.performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		pwd.setText("12345");
		ok.performClick();
		// Passwords must be 6 to 16 characters; five characters gives this toast before any
		// request is sent.
		assertEquals("请输入6~16位密码", ShadowToast.getTextOfLatestToast());
		pwd.setText("000000");
		ok.performClick();
		waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app.hasLogin());
		// Cleared so that the assertion after the successful login proves a fresh redirect post.
		shadow.postedUrl = null;
		pwd.setText("123456");
		ok.performClick();
		waitFor(app::hasLogin);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isShowing());
		assertEquals(SHOP_SITE + "/index.php?route=apps/redirect", shadow.postedUrl);
		// After the dialog login the redirect asks for the account page, not the logout url that
		// was last loaded.
		assertEquals("url=" + URLEncoder.encode(SHOP_SITE + "/index.php?route=account/account", "UTF-8"), shadow.postedData);
	}

	@Test
	public void failedRequestsAndAnExpiredLoginShowTheirToasts() {
		// An unknown shop id is expected to give the 店铺不存在 toast and leave operate_layout hidden.
		ShopActivity unknown = Robolectric.buildActivity(ShopActivity.class, new Intent().putExtra("shopid", "999")).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("店铺不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, unknown.findViewById(R.id.operate_layout).getVisibility());

		// the app thinks it is logged in, but the server has no session for it
		MyApplication app = app();
		// The app's fields claim a login that was never made against the server, so the
		// prescription request must report an expired login and broadcast ACTIVITY_IDENTIFY_PASS.
		app.userId = "1";
		app.phone = "13800000001";
		ShopOnlineActivity online = Robolectric.buildActivity(ShopOnlineActivity.class, new Intent().putExtra("url", SHOP_SITE + "/")).setup().get();
		online.findViewById(R.id.prescription_btn).performClick();
		waitFor(() -> "登录验证过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(broadcast(MyConstant.ACTIVITY_IDENTIFY_PASS));
	}

	// ---------------------------------------------------------------- helpers

	/** A face photo saved as the try-on screens expect it. */
	private static void facePhoto() throws Exception {
		File face = new File(app().getFilesDir(), "face.png");
		// The path is relative to the working directory; REPLACE_EXISTING lets several tests in
		// one run copy over the same file.
		Files.copy(new File("stubs/img/shop1.png").toPath(), face.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		app().path = face.getAbsolutePath();
	}

	private static ShopActivity openShop(String shopid) {
		// The "pic" extra is passed as "" for every shop opened here; the helper returns only once
		// operate_layout is visible, that is, after the shop has loaded.
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, new Intent().putExtra("shopid", shopid).putExtra("pic", "")).setup().get();
		waitFor(() -> shop.findViewById(R.id.operate_layout).getVisibility() == View.VISIBLE);
		return shop;
	}

	private static Location location(double lat, double lng) {
		// A GPS fix stamped with the current time, for simulateLocation.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	private static Calendar tomorrowAt(int hour, int minute) {
		// Calendar.add carries across month and year ends, so December 31 becomes January 1 of the
		// next year.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		// Seconds and milliseconds are zeroed so that the booking's stored seconds can be compared
		// exactly.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Picks the day and the time through the booking screen's own dialogs. */
	private static void pickDateAndTime(Activity booking, Calendar when) {
		// The date goes first, then the time, each through its own dialog and positive button; the
		// zero-based Calendar month passes unchanged, since DatePickerDialog also counts months
		// from 0.
		booking.findViewById(R.id.date_tv).performClick();
		DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
		day.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		booking.findViewById(R.id.time_tv).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	private static Intent started(Activity from, Class<?> type) {
		// getNextStartedActivity pops the oldest pending intent, so calls must follow the order of
		// the taps, and the class is checked before the intent is returned.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Rows of the list's adapter that hold data (not its headers and footers). */
	private static int dataRows(ListView list) {
		// For example, 20 comments plus one header and one footer give a count of 22, of which 20
		// are data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int index) {
		// Offsets by the header count so that index 0 is the first data row; a null convertView
		// makes the adapter build a fresh row view.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	private static String rowText(ListView list, int index, int id) {
		return ((TextView) row(list, index).findViewById(id)).getText().toString();
	}

	private static boolean anyRow(ListView list, int id, String text) {
		// Scans only data rows and stops at the first row whose text view holds the text.
		for (int i = 0; i < dataRows(list); i++) {
			if (text.equals(rowText(list, i, id))) {
				return true;
			}
		}
		return false;
	}

	private static boolean broadcast(String action) {
		// Searches every broadcast the application has sent so far, not only those from the
		// current step.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	private static int commentCount(String shopid) {
		int n = 0;
		// Locks the shared list while counting; String.valueOf lets a shopid stored as a number
		// still match its string form.
		synchronized (StubServer.comments) {
			for (Map<String, Object> c : StubServer.comments) {
				n += shopid.equals(String.valueOf(c.get("shopid"))) ? 1 : 0;
			}
		}
		return n;
	}

	private static Map<String, Object> comment(String shopid, String content) {
		Map<String, Object> c = new java.util.LinkedHashMap<String, Object>();
		// Ids start at 100000 plus the list size, so each added comment gets a new id; the time is
		// in seconds.
		c.put("id", 100000L + StubServer.comments.size());
		c.put("shopid", shopid);
		c.put("bookingid", "");
		c.put("phone", "13500000000");
		c.put("score", 3.0);
		c.put("content", content);
		c.put("time", System.currentTimeMillis() / 1000);
		return c;
	}

	private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
		// Returns the first entry whose value, as a string, equals the given one, or null if none
		// does; the list is locked while it is read.
		synchronized (list) {
			for (Map<String, Object> m : list) {
				if (value.equals(String.valueOf(m.get(key)))) {
					return m;
				}
			}
		}
		return null;
	}

	/** Calls the page's bridge ("android") as a page script does: on the web view's own bridge thread, not the main one. */
	private static void callPage(WebView web, String method, String... args) throws Exception {
		// Every bridge argument is a String, so the method is looked up by arity; setAccessible
		// allows calls on a bridge class that is not public.
		Object bridge = shadowOf(web).getJavascriptInterface("android");
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		java.lang.reflect.Method m = bridge.getClass().getMethod(method, types);
		m.setAccessible(true);
		Throwable[] failed = new Throwable[1];
		// Runs on a fresh thread and joins it; any failure is kept and then asserted null, with
		// its cause as the message.
		Thread thread = new Thread(() -> {
			try {
				m.invoke(bridge, (Object[]) args);
			} catch (Throwable t) {
				failed[0] = t;
			}
		});
		thread.start();
		thread.join();
		assertNull(failed[0] == null ? null : String.valueOf(failed[0].getCause()), failed[0]);
	}

	/** Posts the body as the web view would and gives where the site sends it on (null when it does not). */
	private static String redirectOf(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so a 3xx reply keeps its Location header; any other status
		// returns null.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		return c.getResponseCode() / 100 == 3 ? c.getHeaderField("Location") : null;
	}

	private static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
			// The \A delimiter makes the whole body a single token; the 200 check comes first, so
			// an error reply fails the test instead of returning its body.
			return in.useDelimiter("\\A").next();
		}
	}
}
