package com.prilenia.glasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ViewSwitcher;

import com.prilenia.glasses.activity.GlassActivity;
import com.prilenia.glasses.activity.MainActivity;
import com.prilenia.glasses.activity.SelectFunctionActivity;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.database.DBManager;
import com.prilenia.glasses.emoji.EmojiTextView;
import com.prilenia.glasses.model.CategoryModel;
import com.prilenia.glasses.model.CouponModel;
import com.prilenia.glasses.model.GlassModel;
import com.prilenia.glasses.model.PrescriptionModel;
import com.prilenia.glasses.model.ShopModel;
import com.prilenia.glasses.model.WeatherModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.DateUtil;
import com.prilenia.glasses.util.DecriptUtil;
import com.prilenia.glasses.util.JsonParse;

/** The rules the jobs rest on: JsonParse on the server's shapes, the SQLite tables, comment text, dates. */
public class RulesTest extends AppTestCase {

	/** JsonParse's image host, and what the screens take for "no photo". */
	private static final String IMG = "http://apps.optics.example";

	@Test
	public void jsonParseReadsTheServersAnswers() {
		// glasses: photos get the image host; "urls" lists the online shops, "" none
		List<GlassModel> glasses = JsonParse.getGlassList(get("http://apps.optical.example/api/glass_list.php?pagex=1&len=20&排序=推荐"));
		assertEquals(6, glasses.size());
		assertEquals("1", glasses.get(0).getGlassId());
		assertEquals(IMG + "/upload/glass1.png", glasses.get(0).getPhoto1());
		ShopModel online = glasses.get(0).getShopList().get(0);
		assertEquals("眼镜商城", online.getName());
		assertEquals("http://shop.prilenia.cn/index.php?route=product/product&product_id=1", online.getUrl());
		assertEquals("3", glasses.get(2).getGlassId());
		assertTrue(glasses.get(2).getShopList().isEmpty());

		// shops near a point: nearest first with its distance; an empty pic stays empty; s1 = optometry
		List<ShopModel> shops = JsonParse.getShopList(get("http://apps.vendor.example/api/shop_near.php?pagex=1&len=20&lng=116.4108&lat=39.9139&km=50"));
		assertEquals(4, shops.size());
		assertEquals("1", shops.get(0).getShopid());
		assertEquals("0.00", shops.get(0).getKm());
		assertEquals(IMG + "/upload/shop1.png", shops.get(0).getPic());
		assertTrue(shops.get(0).getIsOptometry());
		for (int i = 1; i < shops.size(); i++) {
			assertTrue(Double.parseDouble(shops.get(i - 1).getKm()) <= Double.parseDouble(shops.get(i).getKm()));
			assertEquals("4".equals(shops.get(i).getShopid()), "".equals(shops.get(i).getPic()));
			assertEquals("3".equals(shops.get(i).getShopid()), shops.get(i).getIsOptometry());
		}

		// a paid coupon, asked for logged out
		CouponModel coupon = JsonParse.getMyCoupon(get("http://apps.store.example/api/coupon_one.php?couponid=2"));
		assertEquals(9.9f, coupon.getPrice(), 0.001f);
		assertEquals(IMG + "/upload/coupon.png", coupon.getPhoto());
		assertEquals("明亮眼镜(王府井店)", coupon.getShopname());
		assertEquals("", coupon.getStatus());

		// a shop's glass without a second photo gets the bare image host, which the shop glass list takes for none
		ShopModel shop = JsonParse.getShopGlass(get("http://apps.eyewear-app.example/api/shop_glass.php?shopid=2&pagex=1&len=20"));
		assertEquals("视界眼镜(西单店)", shop.getName());
		GlassModel noPhoto = null;
		for (GlassModel g : shop.getGlassList()) {
			if ("3".equals(g.getGlassId())) {
				noPhoto = g;
			}
		}
		assertEquals(IMG, noPhoto.getPhoto2());
		assertEquals("钛架", noPhoto.getMaterial());

		// weather of a city that the service doesn't know: no results, so every field stays "" (eye health keeps loading)
		WeatherModel none = JsonParse.getWeather(get("http://api.map.baidu.com/telematics/v3/weather?location=拉萨&output=json"));
		assertEquals("[, , ]", Arrays.asList(none.getTemperature(), none.getWeather(), none.getUv()).toString());

		// prescription.php: a checked one fills the model, else only the count waiting; list thumbs get the host
		PrescriptionModel p = new PrescriptionModel();
		assertEquals(0, JsonParse.getPrescription("{\"request\":\"prescription\",\"data\":{\"id\":7,\"left_myopia_degree\":\"-3.25\","
				+ "\"left_nv\":0.3,\"place\":\"明亮眼镜\",\"optometry_time\":1699990000}}", p));
		assertEquals(7, p.getId());
		assertEquals("-3.25", p.getLeftMyopiaDegree());
		assertEquals(0.3f, p.getLeftNv(), 0.0001f);
		assertEquals(1699990000, p.getOptometryTime());
		assertEquals(2, JsonParse.getPrescription("{\"request\":\"prescription\",\"status\":2}", new PrescriptionModel()));
		assertEquals(IMG + "/upload/prescription/3.jpg",
				JsonParse.getPrescriptionList("{\"data\":[{\"id\":3,\"thumb\":\"/upload/prescription/3.jpg\"}]}").get(0).getThumb());
	}

	@Test
	public void likeAndCategoryTables() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		DBManager db = app.dbManager;
		db.updateIsLike("6", IMG + "/upload/sunglass.png", true);
		db.updateIsLike("6", IMG + "/upload/sunglass.png", true);
		assertTrue(db.queryIsLike("6"));
		assertEquals(1, db.queryLike().size());
		assertEquals(IMG + "/upload/sunglass.png", db.queryLike().get(0).getPhoto1());
		db.updateIsLike("6", null, false);
		assertFalse(db.queryIsLike("6"));
		assertTrue(db.queryLike().isEmpty());
		db.updateIsLike("6", IMG + "/upload/sunglass.png", true);

		// SelectFunction writes rows 0 (sex) and 1 (function); the glass tab asks for those: only glass 6 (liked)
		Intent sex = new Intent(app, SelectFunctionActivity.class).putExtra("sex", "女士");
		Robolectric.buildActivity(SelectFunctionActivity.class, sex).setup().get().findViewById(R.id.sunglass_btn).performClick();
		List<CategoryModel> rows = db.queryCategory();
		assertEquals(8, rows.size());
		assertEquals("适用人群", rows.get(0).getKey());
		assertEquals("女士", rows.get(0).getValue());
		assertEquals("太阳眼镜", rows.get(1).getValue());
		assertEquals("推荐", rows.get(2).getValue());

		app.path = "/sdcard/glass/face/1.jpg";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewSwitcher shown = main.findViewById(R.id.change_glass_vs);
		waitFor(() -> shown.getVisibility() == View.VISIBLE);
		assertTrue(((CheckBox) shown.getCurrentView().findViewById(R.id.like_cb)).isChecked());
		shown.getCurrentView().findViewById(R.id.buy_btn).performClick();
		Intent buy = shadowOf(main).getNextStartedActivity();
		assertEquals(GlassActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("6", buy.getStringExtra("glassid"));
	}

	@Test
	public void commentTextAndDates() {
		// a comment travels as \\uXXXX escapes and shows as typed, emoji included
		String typed = "好看😀 ok";
		String sent = DecriptUtil.string2Unicode(typed);
		assertTrue(sent, sent.startsWith("\\u597d\\u770b\\ud83d\\ude00\\u0020"));
		EmojiTextView view = new EmojiTextView(RuntimeEnvironment.getApplication());
		view.setText(sent);
		assertEquals(typed, view.getText().toString());

		// booking times: seconds there and back; the day's start (+9 h / +20 h are the opening hours)
		String at = DateUtil.getAllTimestamp("2030-05-06 09:00");
		assertEquals("2030-05-06", DateUtil.transformToDate(at));
		assertEquals("09:00", DateUtil.transformToTime(at));
		assertEquals("2030-05-06 09:00", DateUtil.TimeStampDate(at));
		assertEquals(Long.parseLong(at), Long.parseLong(DateUtil.getTimestamp(DateUtil.transformToDate(at))) + 9 * 3600);
		assertEquals("2030年05月06日", DateUtil.transformToFormat(at, "yyyy年MM月dd日"));
		assertEquals("", DateUtil.transformToDate(""));
	}

	private static String get(String url) {
		final String[] reply = new String[1];
		new DataGetTask(RuntimeEnvironment.getApplication(), url, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = msg.obj == null ? "" : (String) msg.obj;
			}
		}, false).execute();
		waitFor(() -> reply[0] != null);
		return reply[0];
	}
}
