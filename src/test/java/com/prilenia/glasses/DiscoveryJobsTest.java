/*
 * Drives the discovery, nearby, city picker, article, booking and eye-health screens against the
 * server the base class starts. Position comes from Robolectric's location shadow: located sets
 * last known fixes before a screen starts, and simulateLocation delivers a fresh fix to running
 * listeners. Tests open MainActivity on a tab through mainOn, reach the nearby sub-tabs through
 * tab and list, and read lists as text with rows and texts, which build fresh row views from the
 * adapter. Results are checked in started intents, dialogs, toasts, and the booking records in
 * StubServer.optometristBookings.
 */
package com.prilenia.glasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prilenia.glasses.activity.ArticleContentActivity;
import com.prilenia.glasses.activity.CouponGainActivity;
import com.prilenia.glasses.activity.EyeHealthyActivity;
import com.prilenia.glasses.activity.MainActivity;
import com.prilenia.glasses.activity.OptometristBookingActivity;
import com.prilenia.glasses.activity.SelectCityActivity;
import com.prilenia.glasses.activity.ShopActivity;
import com.prilenia.glasses.activity.ShopOnlineActivity;
import com.prilenia.glasses.fragment.NearbyFragment;
import com.prilenia.glasses.util.MyConstant;
import com.prilenia.glasses.widget.XListView;

import stubserver.StubServer;

/** J17–J21: discovery articles, an article, the nearby tabs, the city picker, eye health. */
public class DiscoveryJobsTest extends AppTestCase {

	/**
	 * Latitude and longitude pairs: index 0 is used as the latitude and index 1 as the longitude.
	 */
	private static final double[] WANGFUJING = { 39.915, 116.404 };
	private static final double[] SHANGHAI = { 31.2304, 121.4737 };
	private static final double[] HANGZHOU = { 30.2741, 120.1551 };

	@Test
	public void j17DiscoveryArticlesOpenTheirTargets() {
		MainActivity main = mainOnTab(R.id.discovery_btn);
		ListView list = (ListView) main.findViewById(R.id.xListView);
		waitFor(() -> rows(list).size() > 0);
		// rows reads the first visible text of each row, so a list prints as its titles.
		assertEquals("[验光前要注意什么, 镜片折射率怎么选, 免费清洗眼镜]", rows(list).toString());

		row(list, 0).performClick();
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleContentActivity.class.getName(), article.getComponent().getClassName());
		// Row 0 opens article 7, while row 2 is a coupon entry and opens the gain screen for
		// coupon 3.
		assertEquals("7", article.getStringExtra("articleid"));
		row(list, 2).performClick();
		Intent coupon = shadowOf(main).getNextStartedActivity();
		assertEquals(CouponGainActivity.class.getName(), coupon.getComponent().getClassName());
		assertEquals("3", coupon.getStringExtra("couponid"));
		main.findViewById(R.id.photo_top_iv).performClick();
		assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("couponid"));
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.stage3_layout)).getChildAt(0)).getChildAt(0).performClick();
		// The first item of the third stage block opens the online shop with a product URL.
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopOnlineActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("http://shop.prilenia.cn/index.php?route=product/product&product_id=5", shop.getStringExtra("url"));
	}

	@Test
	public void j18ArticleShowsItsContent() {
		ArticleContentActivity activity = article("6");
		TextView title = (TextView) activity.findViewById(R.id.title_tv);
		// The title arrives asynchronously. The body goes to the WebView as data loaded with a
		// base URL.
		waitFor(() -> "护眼小知识".equals(title.getText().toString()));
		assertEquals("用眼四十分钟，远眺五分钟。",
				shadowOf((WebView) activity.findViewById(R.id.content_wv)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void j19NearbyShopsNearestFirstOpenTheShop() {
		located(WANGFUJING);
		MainActivity main = mainOnTab(R.id.nearby_btn);
		ListView list = list(tab(main, 0));
		waitFor(() -> rows(list).size() > 0);
		assertEquals("[明亮眼镜(王府井店), 视界眼镜(西单店), 清晰眼镜(国贸店)]", rows(list).toString());
		// Shops are listed nearest first, with distances in km to two decimals: 0.59 for the first
		// and 4.87 for the third.
		assertTrue(texts(row(list, 0)).contains("距离你0.59km"));
		assertTrue(texts(row(list, 2)).contains("距离你4.87km"));

		// Item click positions count the list header, unlike the indexes used by rows and row.
		list.performItemClick(null, 2, 0);
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("2", shop.getStringExtra("shopid"));
	}

	@Test
	public void j19OptometristBookedFromTheOptometryTab() {
		located(WANGFUJING);
		MainActivity main = mainOnTab(R.id.nearby_btn);
		main.findViewById(R.id.optometry_btn).performClick();
		ListView list = list(tab(main, 1));
		waitFor(() -> rows(list).size() > 0);
		assertEquals("[明亮眼镜(王府井店), 清晰眼镜(国贸店)]", rows(list).toString());
		list.performItemClick(null, 1, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(OptometristBookingActivity.class.getName(), intent.getComponent().getClassName());

		OptometristBookingActivity booking = Robolectric.buildActivity(OptometristBookingActivity.class, intent).setup().get();
		// fillBooking picks tomorrow, the third time slot and this phone.
		fillBooking(booking, "13766660019");
		booking.findViewById(R.id.commit_btn).performClick();
		// The answer comes as a message dialog; message returns null until one with a message text
		// is on top.
		waitFor(() -> message() != null);
		Map<String, Object> stored = find(StubServer.optometristBookings, "13766660019");
		assertNotNull(stored);
		assertEquals("下午14:30-17:30", stored.get("time"));
		// The server stores the latitude as the text the app sent, WANGFUJING's first value.
		assertEquals("39.915", stored.get("lat"));
		// The message names the stored date and the chosen slot.
		assertTrue(message().startsWith("预约成功，验光师王师傅将于" + stored.get("date") + " 下午14:30-17:30上门验光"));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		assertTrue(booking.isFinishing());
	}

	@Test
	public void j19j20CouponsOfTheLocatedThenTheChosenCity() {
		located(WANGFUJING);
		MainActivity main = mainOnTab(R.id.nearby_btn);
		main.findViewById(R.id.coupon_btn).performClick();
		Fragment coupons = tab(main, 2);
		ListView list = list(coupons);
		TextView cityBtn = (TextView) main.findViewById(R.id.location_btn);
		waitFor(() -> rows(list).size() > 0);
		// The city button shows the city of the last known fix.
		assertEquals("北京", cityBtn.getText().toString());
		assertEquals("[北京眼镜店优惠汇总]", rows(list).toString());
		coupons.getView().findViewById(R.id.photo_top_iv).performClick();
		Intent coupon = shadowOf(main).getNextStartedActivity();
		assertEquals(CouponGainActivity.class.getName(), coupon.getComponent().getClassName());
		assertEquals("1", coupon.getStringExtra("couponid"));

		cityBtn.performClick();
		// The picker is started for a result, so its intent is read from the for-result queue.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SelectCityActivity.class.getName(), pick.getComponent().getClassName());
		SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
		TextView locatedCity = (TextView) select.findViewById(R.id.location_city_tv);
		waitFor(() -> "北京".equals(locatedCity.getText().toString()));
		ListView cities = (ListView) select.findViewById(R.id.city_lv);
		((EditText) select.findViewById(R.id.search_edt)).setText("sh");
		// The search filters asynchronously; the wait ends once fewer than 42 rows remain.
		waitFor(() -> cities.getAdapter().getCount() < 42);
		assertEquals("[上海, 沈阳, 深圳, 石家庄]", rows(cities).toString());
		cities.performItemClick(null, 0, 0);
		assertTrue(select.isFinishing());

		// The picker's result is handed to the main screen by hand, which then reloads the coupon
		// list for the chosen city.
		shadowOf(main).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		waitFor(() -> rows(list).contains("上海旗舰店开业"));
		assertEquals("上海", cityBtn.getText().toString());
	}

	@Test
	public void j21EyeHealthShowsWeatherUvAndSunglassesHint() {
		EyeHealthyActivity eye = Robolectric.buildActivity(EyeHealthyActivity.class).setup().get();
		// Before any fix, the weather block stays hidden.
		assertEquals(View.GONE, eye.findViewById(R.id.weather_layout).getVisibility());
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(WANGFUJING[0]);
		fix.setLongitude(WANGFUJING[1]);
		fix.setTime(System.currentTimeMillis());
		// A fresh fix reaches the screen's location listener and starts the weather lookup.
		shadowOf(locationManager()).simulateLocation(fix);
		TextView hint = (TextView) eye.findViewById(R.id.need_sunglass_tv);
		waitFor(() -> hint.getText().length() > 0);
		assertEquals("[26, 北京, 晴|北风3-4级]", texts(eye.findViewById(R.id.weather_layout)).toString());
		assertEquals("强", text(eye, R.id.grade_tv));
		assertEquals("今日适合佩戴太阳镜", hint.getText().toString());
		assertEquals(View.GONE, eye.findViewById(R.id.loading_tv).getVisibility());
	}

	@Test
	public void j19NearbyTabsWorkAfterTheScreenIsRecreated() {
		located(WANGFUJING);
		// recreate destroys and rebuilds the activity, restoring its fragments from saved state.
		MainActivity main = mainOn(R.id.nearby_btn).recreate().get();
		// back on the restored tab, each restored page pulled down locates again and uses the tab's buttons
		main.findViewById(R.id.nearby_btn).performClick();
		waitFor(() -> true);
		// Each row is the sub-tab index, the button that selects it (0 for the shops tab, shown
		// first), and the row count expected after a refresh.
		int[][] pages = { { 0, 0, 3 }, { 1, R.id.optometry_btn, 2 }, { 2, R.id.coupon_btn, 1 } };
		for (int[] page : pages) {
			if (page[1] != 0) {
				main.findViewById(page[1]).performClick();
			}
			((XListView.IXListViewListener) tab(main, page[0])).onRefresh();
			// After its refresh, each page must fill with its expected number of rows.
			waitFor(() -> rows(list(tab(main, page[0]))).size() == page[2]);
		}
		assertEquals("北京", text(main, R.id.location_btn));
	}

	// ---------------------------------------------------------------- rules and errors

	@Test
	public void articleErrorsShowTheServersMessage() {
		ArticleContentActivity missing = article("999");
		waitFor(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The title keeps its default text when the article is missing.
		assertEquals("文章", text(missing, R.id.title_tv));

		// a members' article while logged out: a 401 ends the login everywhere
		ArticleContentActivity member = article("18");
		waitFor(() -> "登录验证过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("文章", text(member, R.id.title_tv));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast the application sent is the logout action.
		assertEquals(MyConstant.ACTIVITY_IDENTIFY_PASS, sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void nearbyEmptyResultsAskToWidenTheRange() {
		// A point with two shops inside the default range.
		located(39.93, 116.43);
		MainActivity main = mainOnTab(R.id.nearby_btn);
		ListView shops = list(tab(main, 0));
		waitFor(() -> rows(shops).size() > 0);
		assertEquals("[明亮眼镜(王府井店), 清晰眼镜(国贸店)]", rows(shops).toString());
		main.findViewById(R.id.km_btn).performClick();
		// Item 0 of the range dialog is 1 km. At that range no shop is left, so the list empties
		// and a toast asks to widen the range.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("1公里", text(main, R.id.km_btn));
		waitFor(() -> "附近没有眼镜店，请扩大搜索范围".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(shops).size());

		// far from every shop and from the home optometrist: neither the booking header nor shops
		located(HANGZHOU);
		// Switching to the optometry tab loads with the new last-known fix near HANGZHOU.
		main.findViewById(R.id.optometry_btn).performClick();
		waitFor(() -> "附近没有验光点，请扩大搜索范围".equals(ShadowToast.getTextOfLatestToast()));
		ListView optometry = list(tab(main, 1));
		// Only the list's own header remains, with no rows.
		assertEquals(1, optometry.getHeaderViewsCount());
		assertEquals(0, rows(optometry).size());
	}

	@Test
	public void optometristBookingFormRules() {
		OptometristBookingActivity booking = booking(WANGFUJING);
		// Committing an empty form stops at a local check.
		booking.findViewById(R.id.commit_btn).performClick();
		assertEquals("请完善预约信息", ShadowToast.getTextOfLatestToast());
		booking.findViewById(R.id.phone_layout).performClick();
		Dialog phone = ShadowDialog.getLatestDialog();
		((EditText) phone.findViewById(R.id.phone_edt)).setText("1376666");
		// A seven-digit phone is refused: the dialog stays open and the phone field on the form
		// stays empty.
		phone.findViewById(R.id.confirm_btn).performClick();
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.isShowing());
		assertEquals("", text(booking, R.id.phone_tv));

		// no home optometrist near the given place: the server refuses and stores nothing
		OptometristBookingActivity far = booking(SHANGHAI);
		// This booking intent carries SHANGHAI as its latitude and longitude.
		fillBooking(far, "13766660028");
		far.findViewById(R.id.commit_btn).performClick();
		waitFor(() -> "您附近暂时没有上门验光服务".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(find(StubServer.optometristBookings, "13766660028"));
		assertFalse(far.isFinishing());
	}

	@Test
	public void selectCityLocatedHeaderAndNicknameSearch() {
		// Started without extras. Before any fix, clicking the located header only shows a wait
		// toast and picks nothing.
		SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		select.findViewById(R.id.header_layout).performClick();
		assertEquals("正在定位，请稍候", ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());

		ListView cities = (ListView) select.findViewById(R.id.city_lv);
		((EditText) select.findViewById(R.id.search_edt)).setText("杭");
		waitFor(() -> cities.getAdapter().getCount() == 1);
		assertEquals("[杭州]", rows(cities).toString());
		// the next search fills a list of its own: the rows shown until it ends stay as they were
		ListAdapter shown = cities.getAdapter();
		((EditText) select.findViewById(R.id.search_edt)).setText("s");
		// Each search sets a new adapter, so the wait is on that replacement; the old adapter
		// still holds its single row.
		waitFor(() -> cities.getAdapter() != shown);
		assertEquals(1, shown.getCount());

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(SHANGHAI[0]);
		fix.setLongitude(SHANGHAI[1]);
		// Once a fix arrives, the header shows the located city, and clicking it returns that city
		// with RESULT_OK.
		shadowOf(locationManager()).simulateLocation(fix);
		waitFor(() -> "上海".equals(text(select, R.id.location_city_tv)));
		select.findViewById(R.id.header_layout).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals("上海", shadowOf(select).getResultIntent().getStringExtra("city"));
	}

	@Test
	public void eyeHealthWeakUvGivesAnEyeCareTip() {
		// SHANGHAI is the last known fix before the screen starts.
		located(SHANGHAI);
		EyeHealthyActivity eye = Robolectric.buildActivity(EyeHealthyActivity.class).setup().get();
		// the stored fix is the one: a fresh fix near Hangzhou during the lookup starts no second one
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(HANGZHOU[0]);
		fix.setLongitude(HANGZHOU[1]);
		shadowOf(locationManager()).simulateLocation(fix);
		waitFor(() -> text(eye, R.id.need_sunglass_tv).length() > 0);
		// The screen keeps the stored fix, so the city and UV grade are those for SHANGHAI.
		assertEquals("上海", text(eye, R.id.city_tv));
		assertEquals("弱", text(eye, R.id.grade_tv));
		assertNotEquals("今日适合佩戴太阳镜", text(eye, R.id.need_sunglass_tv));
	}

	@Test
	public void eyeHealthLeftBeforeTheFixLocatesAgainOnReturn() {
		ActivityController<EyeHealthyActivity> c = Robolectric.buildActivity(EyeHealthyActivity.class).setup();
		// The screen is paused, stopped and resumed before any fix arrives, and it still acts on
		// the later fix.
		c.pause().stop().start().resume();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(WANGFUJING[0]);
		fix.setLongitude(WANGFUJING[1]);
		shadowOf(locationManager()).simulateLocation(fix);
		waitFor(() -> "北京".equals(text(c.get(), R.id.city_tv)));
		assertEquals(View.GONE, c.get().findViewById(R.id.loading_tv).getVisibility());
	}

	// ---------------------------------------------------------------- helpers

	private static LocationManager locationManager() {
		// The application's location manager; its shadow sets last known fixes and delivers
		// simulated ones.
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The device's last known position. */
	private static void located(double... at) {
		// Sets the same fix for both GPS and network, so the screen finds it whichever provider it
		// asks.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location l = new Location(provider);
			l.setLatitude(at[0]);
			l.setLongitude(at[1]);
			l.setTime(System.currentTimeMillis());
			shadowOf(locationManager()).setLastKnownLocation(provider, l);
		}
	}

	private static MainActivity mainOnTab(int button) {
		return mainOn(button).get();
	}

	/** The main screen with a saved face photo, on the tab of the button. */
	private static ActivityController<MainActivity> mainOn(int button) {
		// Writes a blank 300 by 400 JPEG into the app's files dir, and points app().path at it
		// before the screen starts.
		File face = new File(app().getFilesDir(), "face.jpg");
		try (FileOutputStream out = new FileOutputStream(face)) {
			Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		app().path = face.getAbsolutePath();
		// The controller is returned rather than the activity, so a test can recreate the screen.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(button).performClick();
		waitFor(() -> true);
		return main;
	}

	/** A child tab of the nearby tab (0 shops, 1 optometry, 2 coupons). */
	private static Fragment tab(MainActivity main, int index) {
		// Finds the nearby tab among the main screen's fragments and takes the page at index from
		// its pager adapter; fails the test if that tab is absent.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof NearbyFragment) {
				ViewPager pager = (ViewPager) f.getView().findViewById(R.id.nearby_vPager);
				return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
			}
		}
		throw new AssertionError("no nearby tab");
	}

	private static ListView list(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.xListView);
	}

	private static ArticleContentActivity article(String id) {
		return Robolectric.buildActivity(ArticleContentActivity.class,
				new Intent(app(), ArticleContentActivity.class).putExtra("articleid", id)).setup().get();
	}

	/** The booking screen as the optometry tab starts it. */
	private static OptometristBookingActivity booking(double... at) {
		// The coordinates go in as the double extras lat and lng.
		Intent intent = new Intent(app(), OptometristBookingActivity.class).putExtra("lat", at[0]).putExtra("lng", at[1]);
		return Robolectric.buildActivity(OptometristBookingActivity.class, intent).setup().get();
	}

	/** Tomorrow, the afternoon, and the phone typed into the phone dialog. */
	private static void fillBooking(OptometristBookingActivity booking, String phone) {
		booking.findViewById(R.id.date_layout).performClick();
		// Item 1 of the date dialog, checked below to read as tomorrow, then item 2 of the time
		// dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		booking.findViewById(R.id.time_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		booking.findViewById(R.id.phone_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.phone_edt)).setText(phone);
		dialog.findViewById(R.id.confirm_btn).performClick();
		assertEquals("明天", text(booking, R.id.date_tv));
		assertEquals(phone, text(booking, R.id.phone_tv));
	}

	/** The text of the message dialog on top, or null. */
	private static String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null when no dialog was shown or the top one has no message_tv.
		TextView tv = dialog == null ? null : (TextView) dialog.findViewById(R.id.message_tv);
		return tv == null ? null : tv.getText().toString();
	}

	/** The list's rows (headers left out), as the first text of each. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Adapter positions cover headers, rows and footers; the loop takes only the rows between
		// them. A row without text gives an empty string.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			List<String> t = texts(adapter.getView(i, null, list));
			out.add(t.isEmpty() ? "" : t.get(0));
		}
		return out;
	}

	private static View row(ListView list, int index) {
		// index counts rows only; the header count is added to reach the adapter position.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	/** The visible texts of a view and its children, in order. */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// An invisible view adds nothing, and neither do its children; texts come depth first.
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				out.add(((TextView) view).getText().toString());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					out.addAll(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return out;
	}

	private static Map<String, Object> find(List<Map<String, Object>> list, String phone) {
		synchronized (list) {
			for (Map<String, Object> m : list) {
				// Matches only a phone stored as an equal String, unlike AccountJobsTest's find,
				// which compares text forms.
				if (phone.equals(m.get("phone"))) {
					return m;
				}
			}
		}
		return null;
	}
}
