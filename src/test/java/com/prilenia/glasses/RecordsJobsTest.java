/*
 * Walks the bookings, prescriptions, member-only and promotion screens in Robolectric against
 * StubServer. Records are put straight into its shared static lists (bookings, prescriptions,
 * users, uploads), and the tests check those same lists afterwards. Each test logs in, or
 * deliberately doesn't, then seeds records and builds the activities. It drives them with clicks,
 * list-dialog items, long presses, camera results and activity results handed back by hand. The
 * row helpers find records by their model object in a list adapter, and page finds a pager's
 * fragment by the tag its pager gives it.
 */
package com.prilenia.glasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.prilenia.glasses.activity.CouponGainActivity;
import com.prilenia.glasses.activity.MemberOnlyActivity;
import com.prilenia.glasses.activity.MyBookingActivity;
import com.prilenia.glasses.activity.MyBookingCommentActivity;
import com.prilenia.glasses.activity.MyBookingDetailActivity;
import com.prilenia.glasses.activity.MyPrescriptionActivity;
import com.prilenia.glasses.activity.MyPrescriptionDetailActivity;
import com.prilenia.glasses.activity.MyPrescriptionListActivity;
import com.prilenia.glasses.activity.PromotionActivity;
import com.prilenia.glasses.activity.ShopOnlineActivity;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.model.ArticleModel;
import com.prilenia.glasses.model.BookingModel;
import com.prilenia.glasses.model.PrescriptionModel;
import com.prilenia.glasses.util.MyConstant;

import stubserver.StubServer;

/** J26 my bookings, J27 my prescriptions, J28 member only, J29 promotion; then their rules and error paths. */
public class RecordsJobsTest extends AppTestCase {

	@Test
	public void myBookingsByStateDeleteDetailCancelAndComment() {
		login("13800000001", "123456");
		// Booking times are epoch seconds. Three and four days ahead count as coming, three days
		// back counts as past.
		long now = System.currentTimeMillis() / 1000;
		Map<String, Object> coming = addBooking(now + 3 * 86400, "J26下周试戴");
		Map<String, Object> other = addBooking(now + 4 * 86400, "J26不要了");
		Map<String, Object> past = addBooking(now - 3 * 86400, "J26已到店");

		MyBookingActivity bookings = Robolectric.buildActivity(MyBookingActivity.class).setup().get();
		// Page 0 holds the coming bookings. The past one must not appear there.
		ListView inTime = page(bookings, R.id.booking_vPager, 0);
		waitFor(() -> row(inTime, "J26下周试戴") > 0 && row(inTime, "J26不要了") > 0);
		assertEquals(-1, row(inTime, "J26已到店"));
		// Page 1 holds the past bookings, fetched after its tab is chosen.
		bookings.findViewById(R.id.over_time_btn).performClick();
		ListView overTime = page(bookings, R.id.booking_vPager, 1);
		waitFor(() -> row(overTime, "J26已到店") > 0);

		// a long press offers 删除 (and opens nothing); the booking is gone from the list and the server
		longPress(inTime, row(inTime, "J26不要了"));
		assertNull(shadowOf(bookings).getNextStartedActivity());
		// Item 0 of the long-press dialog is the delete entry.
		clickItem(ShadowAlertDialog.getLatestAlertDialog(), 0);
		waitFor(() -> row(inTime, "J26不要了") == -1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The server's list must no longer hold the very map that addBooking created.
		assertFalse(StubServer.bookings.contains(other));

		// the detail of the coming one: cancel it; the list drops it
		inTime.performItemClick(null, row(inTime, "J26下周试戴"), 0);
		// This Intent object is kept because receiveResult finds the pending request by the intent
		// that started it.
		Intent toDetail = shadowOf(bookings).getNextStartedActivity();
		MyBookingDetailActivity detail = Robolectric.buildActivity(MyBookingDetailActivity.class, toDetail).setup().get();
		// The booking view becomes visible once the detail has loaded. A coming booking has no
		// comment button.
		waitFor(() -> detail.findViewById(R.id.booking_view).getVisibility() == View.VISIBLE);
		assertEquals("J26下周试戴", text(detail, R.id.message_tv));
		assertEquals(View.GONE, detail.findViewById(R.id.comment_btn).getVisibility());
		detail.findViewById(R.id.cancel_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals("预约取消成功", ShadowToast.getTextOfLatestToast());
		// Cancelling sets the "cancelled" flag on the server record instead of removing it.
		assertEquals(Boolean.TRUE, coming.get("cancelled"));
		// The list only drops the row once the detail's result is handed back to it.
		shadowOf(bookings).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertEquals(-1, row(inTime, "J26下周试戴"));

		// the past one: comment it with stars; its detail then shows the comment
		overTime.performItemClick(null, row(overTime, "J26已到店"), 0);
		toDetail = shadowOf(bookings).getNextStartedActivity();
		MyBookingDetailActivity pastDetail = Robolectric.buildActivity(MyBookingDetailActivity.class, toDetail).setup().get();
		// A past booking shows a comment button and hides the cancel button.
		waitFor(() -> pastDetail.findViewById(R.id.comment_btn).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, pastDetail.findViewById(R.id.cancel_btn).getVisibility());
		pastDetail.findViewById(R.id.comment_btn).performClick();
		Intent toComment = shadowOf(pastDetail).getNextStartedActivity();
		MyBookingCommentActivity comment = Robolectric.buildActivity(MyBookingCommentActivity.class, toComment).setup().get();
		assertEquals("J26已到店", text(comment, R.id.message_tv));
		((RatingBar) comment.findViewById(R.id.comment_rb)).setRating(4.5f);
		((TextView) comment.findViewById(R.id.content_edt)).setText("J26 验光仔细");
		comment.findViewById(R.id.commit_btn).performClick();
		waitFor(() -> comment.isFinishing());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The comment's result goes to the detail screen, which then shows the text and hides the
		// comment button.
		shadowOf(pastDetail).receiveResult(toComment, Activity.RESULT_OK, shadowOf(comment).getResultIntent());
		assertEquals("J26 验光仔细", text(pastDetail, R.id.shop_comment_tv));
		assertEquals(View.GONE, pastDetail.findViewById(R.id.comment_btn).getVisibility());

		// A fresh detail built from the same intent loads from the server, showing that the
		// comment and its 4.5 rating were stored.
		MyBookingDetailActivity again = Robolectric.buildActivity(MyBookingDetailActivity.class, toDetail).setup().get();
		waitFor(() -> again.findViewById(R.id.shop_comment_view).getVisibility() == View.VISIBLE);
		assertEquals("J26 验光仔细", text(again, R.id.shop_comment_tv));
		assertEquals(4.5f, ((RatingBar) again.findViewById(R.id.shop_comment_rb)).getRating(), 0.01f);
		assertEquals(View.GONE, again.findViewById(R.id.comment_btn).getVisibility());
		// The comment gave the booking a nonzero comment id, and it now appears on the commented
		// page, page 2.
		assertFalse(past.get("commentid").equals(0L));
		bookings.findViewById(R.id.has_comment_btn).performClick();
		ListView commented = page(bookings, R.id.booking_vPager, 2);
		waitFor(() -> row(commented, "J26已到店") > 0);
	}

	@Test
	public void myPrescriptionUploadHistoryDeleteDetailAndCopy() throws Exception {
		// A fresh user has no prescriptions, so every record seen below is one this test made.
		String phone = addUser();
		MyApplication app = login(phone, "888888");
		long now = System.currentTimeMillis() / 1000;
		// The seeded prescription is one day old and already verified.
		Map<String, Object> mine = addPrescription(phone, now - 86400);
		long id = (Long) mine.get("id");

		MyPrescriptionActivity latest = Robolectric.buildActivity(MyPrescriptionActivity.class).setup().get();
		waitFor(() -> latest.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		// The summary shows the stored "-1.25" left myopia as "125", while the detail screen below
		// shows "-1.25".
		assertEquals("125", text(latest, R.id.left_myopia_degree_tv));
		assertEquals("-0.25", text(latest, R.id.right_astigmia_degree_tv));
		assertEquals("85", text(latest, R.id.right_astigmia_direction_tv));
		latest.findViewById(R.id.total_prescription_btn).performClick();
		// The int extra is widened to long and compared with the seeded id.
		assertEquals(id, shadowOf(latest).getNextStartedActivity().getIntExtra("id", 0));

		// a photo of a paper prescription, taken with the camera, is uploaded with its progress shown
		byte[] photo = Files.readAllBytes(new File("stubs/img/shop1.png").toPath());
		uploadByCamera(latest, photo);
		waitFor(() -> "上传成功，我们正在帮你录入数据".equals(ShadowToast.getTextOfLatestToast()));
		// When the upload is done, the last dialog is the progress dialog, at 100 and closed.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		// The newest entry in the server's list is the uploaded one. Its "thumb" value is the key
		// of the stored bytes.
		Map<String, Object> uploaded = StubServer.prescriptions.get(StubServer.prescriptions.size() - 1);
		assertEquals(phone, uploaded.get("phone"));
		assertTrue(Arrays.equals(photo, StubServer.uploads.get(uploaded.get("thumb"))));

		// the history: verified ones, and the one waiting, which is deleted
		latest.findViewById(R.id.history_btn).performClick();
		// turned before the pages load: each page keeps its list
		MyPrescriptionListActivity history = Robolectric.buildActivity(MyPrescriptionListActivity.class,
				shadowOf(latest).getNextStartedActivity()).setup().recreate().get();
		// Page 0 lists verified prescriptions. Page 1, reached with verify_btn, lists the waiting
		// upload but not the verified one.
		ListView passed = page(history, R.id.prescription_vPager, 0);
		waitFor(() -> row(passed, id) > 0);
		history.findViewById(R.id.verify_btn).performClick();
		ListView waiting = page(history, R.id.prescription_vPager, 1);
		long uploadedId = (Long) uploaded.get("id");
		waitFor(() -> row(waiting, uploadedId) > 0);
		assertEquals(-1, row(waiting, id));
		// Item 0 of the long-press dialog deletes the waiting upload from the list and from the
		// server.
		longPress(waiting, row(waiting, uploadedId));
		clickItem(ShadowAlertDialog.getLatestAlertDialog(), 0);
		waitFor(() -> row(waiting, uploadedId) == -1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(StubServer.prescriptions.contains(uploaded));

		// the whole prescription; its link and its data go to the clipboard
		passed.performItemClick(null, row(passed, id), 0);
		MyPrescriptionDetailActivity detail = Robolectric.buildActivity(MyPrescriptionDetailActivity.class,
				shadowOf(history).getNextStartedActivity()).setup().get();
		waitFor(() -> detail.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		assertEquals("-1.25", text(detail, R.id.left_myopia_degree_tv));
		assertEquals("J27验光中心", text(detail, R.id.place_tv));
		assertEquals("1.2", text(detail, R.id.right_correct_tv));
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		detail.findViewById(R.id.copy_url_btn).performClick();
		// The copied link is built from the prescription id.
		assertEquals("http://data.example/prescription-" + id + ".html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		detail.findViewById(R.id.copy_data_btn).performClick();
		assertEquals("验光数据已复制", ShadowToast.getTextOfLatestToast());
		String data = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		// Copied data puts the right eye before the left on each line and ends with the axis and
		// the far pupil distance, 62, not the near 59.
		assertTrue(data, data.startsWith("右眼球镜(SPH)：-1.00     左眼球镜(SPH)：-1.25\n右眼柱镜(CYL)：-0.25"));
		assertTrue(data, data.endsWith("左眼轴位(AXIS)：90\n瞳距：62"));
	}

	@Test
	public void memberOnlyArticlesCouponsAndShopLinks() {
		login("13800000001", "123456");
		MemberOnlyActivity member = Robolectric.buildActivity(MemberOnlyActivity.class).setup().get();
		ListView list = (ListView) member.findViewById(R.id.xListView);
		// The list is loaded once member article 19 appears.
		waitFor(() -> article(list, "19") > 0);
		assertEquals("会员独享", text(member, R.id.title_tv));

		// the list's own article opens as an article
		list.getAdapter().getView(article(list, "18"), null, list).performClick();
		assertEquals("18", shadowOf(member).getNextStartedActivity().getStringExtra("articleid"));
		// the header: the top banner is a coupon, the grid a coupon and the member shop
		View header = list.getAdapter().getView(1, null, list);
		header.findViewById(R.id.photo_top_iv).performClick();
		Intent coupon = shadowOf(member).getNextStartedActivity();
		assertEquals(CouponGainActivity.class.getName(), coupon.getComponent().getClassName());
		assertEquals("2", coupon.getStringExtra("couponid"));
		// In the grid's first row, child 0 opens a coupon and child 2 opens the member shop page.
		TableRow grid = (TableRow) ((TableLayout) header.findViewById(R.id.stage3_layout)).getChildAt(0);
		grid.getChildAt(0).performClick();
		assertEquals("5", shadowOf(member).getNextStartedActivity().getStringExtra("couponid"));
		grid.getChildAt(2).performClick();
		Intent shop = shadowOf(member).getNextStartedActivity();
		assertEquals(ShopOnlineActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("http://shop.prilenia.cn/", shop.getStringExtra("url"));
	}

	@Test
	public void promotionShowsTheAdContainer() {
		// No login is needed. The ad container must hold exactly one child.
		Activity promotion = Robolectric.buildActivity(PromotionActivity.class).setup().get();
		assertEquals("应用推荐", text(promotion, R.id.title_tv));
		assertEquals(1, ((android.view.ViewGroup) promotion.findViewById(R.id.ad)).getChildCount());
	}

	@Test
	public void bookingCommentsOnceAndADeletedBookingIsGone() {
		login("13800000001", "123456");
		long now = System.currentTimeMillis() / 1000;
		Map<String, Object> past = addBooking(now - 86400, "J26点评过了");
		// A nonzero comment id makes the server treat this booking as already commented.
		past.put("commentid", 99999L);
		Intent toDetail = new Intent().putExtra("bookingid", past.get("bookingid").toString());

		// the server takes one comment per booking: a second one is refused and the screen stays
		Intent toComment = new Intent().putExtras(toDetail);
		MyBookingCommentActivity comment = Robolectric.buildActivity(MyBookingCommentActivity.class, toComment).setup().get();
		((TextView) comment.findViewById(R.id.content_edt)).setText("再评一次");
		comment.findViewById(R.id.commit_btn).performClick();
		waitFor(() -> "该预约已点评".equals(ShadowToast.getTextOfLatestToast()));
		// The refused comment keeps the comment screen open.
		assertFalse(comment.isFinishing());

		// deleted from its own detail screen: the list is told, and the booking no longer opens
		MyBookingDetailActivity detail = Robolectric.buildActivity(MyBookingDetailActivity.class, toDetail).setup().get();
		// The operator button appears once the detail has loaded. The comment button stays hidden
		// because a comment exists.
		waitFor(() -> detail.findViewById(R.id.operator_btn).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, detail.findViewById(R.id.comment_btn).getVisibility());
		detail.findViewById(R.id.operator_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals("预约删除成功", ShadowToast.getTextOfLatestToast());
		// The result carries the deleted booking's id so the list can drop it.
		assertEquals(past.get("bookingid").toString(), shadowOf(detail).getResultIntent().getStringExtra("bookingid"));
		assertFalse(StubServer.bookings.contains(past));
		// Opening the deleted booking again shows the not-found toast and hides both the booking
		// view and the operator button.
		MyBookingDetailActivity gone = Robolectric.buildActivity(MyBookingDetailActivity.class, toDetail).setup().get();
		waitFor(() -> "预约不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, gone.findViewById(R.id.booking_view).getVisibility());
		assertEquals(View.GONE, gone.findViewById(R.id.operator_btn).getVisibility());
	}

	@Test
	public void prescriptionStatesUploadFailureAndOthersPrescription() throws Exception {
		String phone = addUser();
		login(phone, "888888");

		// nothing yet: no history, no whole prescription
		MyPrescriptionActivity none = Robolectric.buildActivity(MyPrescriptionActivity.class).setup().get();
		waitFor(() -> none.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		// With no records, the screen shows "--" placeholders and hides history, and the
		// whole-prescription button only shows a toast.
		assertEquals("未有验光数据，请拍摄或者输入数据", text(none, R.id.msg_tv));
		assertEquals(View.GONE, none.findViewById(R.id.history_btn).getVisibility());
		assertEquals("--", text(none, R.id.left_myopia_degree_tv));
		none.findViewById(R.id.total_prescription_btn).performClick();
		assertEquals("未有验光数据，请上传验光单", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(none).getNextStartedActivity());

		// an empty picture is refused; a real one waits for the optician, also when the screen opens again
		uploadByCamera(none, new byte[0]);
		waitFor(() -> "上传失败：没有收到验光单照片".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, none.findViewById(R.id.history_btn).getVisibility());
		// A real photo makes history visible and shows the waiting message. A newly opened screen
		// shows the same state.
		uploadByCamera(none, Files.readAllBytes(new File("stubs/img/shop2.png").toPath()));
		waitFor(() -> none.findViewById(R.id.history_btn).getVisibility() == View.VISIBLE);
		assertEquals("已上传验光单，请等待确认", text(none, R.id.msg_tv));
		MyPrescriptionActivity waiting = Robolectric.buildActivity(MyPrescriptionActivity.class).setup().get();
		waitFor(() -> waiting.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		assertEquals("已上传验光单，请等待确认", text(waiting, R.id.msg_tv));
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.history_btn).getVisibility());

		// another user's prescription does not open, and nothing is copied
		MyPrescriptionDetailActivity other = Robolectric.buildActivity(MyPrescriptionDetailActivity.class,
				new Intent().putExtra("id", 1)).setup().get();
		waitFor(() -> "验光单不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, other.findViewById(R.id.content_layout).getVisibility());
		other.findViewById(R.id.copy_url_btn).performClick();
		assertEquals("复制验光数据失败，请重新尝试", ShadowToast.getTextOfLatestToast());
		// Copying after the failed load leaves the clipboard empty.
		assertFalse(((ClipboardManager) other.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
	}

	@Test
	public void loggedOutRecordsSayTheLoginExpired() throws Exception {
		// No login here, so each screen's first request meets an expired session.
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		MyBookingActivity bookings = Robolectric.buildActivity(MyBookingActivity.class).setup().get();
		// Broadcasts pile up over the test, so each step waits for one more: 1 for bookings, 2 for
		// member only, 3 for prescriptions, 4 for the upload.
		assertLoginExpired(app, 1);
		// The adapter counts two positions besides the bookings, so 0 here means no booking rows.
		assertEquals(0, page(bookings, R.id.booking_vPager, 0).getAdapter().getCount() - 2);
		Robolectric.buildActivity(MemberOnlyActivity.class).setup();
		assertLoginExpired(app, 2);
		MyPrescriptionActivity prescription = Robolectric.buildActivity(MyPrescriptionActivity.class).setup().get();
		assertLoginExpired(app, 3);
		int stored = StubServer.uploads.size();
		uploadByCamera(prescription, Files.readAllBytes(new File("stubs/img/shop1.png").toPath()));
		assertLoginExpired(app, 4);
		// The refused upload stores no picture on the server.
		assertEquals(stored, StubServer.uploads.size());
	}

	// ------------------------------------------------------------------ helpers

	/** A booking of user 1 on the server, at the given time (epoch seconds), told apart by its message. */
	private static Map<String, Object> addBooking(long time, String message) {
		// The new id is one past the highest existing one: ids 3 and 7 give 8, an empty list gives
		// 1.
		long id = 0;
		synchronized (StubServer.bookings) {
			for (Map<String, Object> b : StubServer.bookings) {
				id = Math.max(id, ((Number) b.get("bookingid")).longValue());
			}
		}
		Map<String, Object> b = new LinkedHashMap<String, Object>();
		b.put("bookingid", id + 1);
		// Owner is user 1's phone, matching the login the booking tests use.
		b.put("owner", "13800000001");
		b.put("shopid", "1");
		b.put("shopname", "明亮眼镜(王府井店)");
		b.put("address", "北京市东城区王府井大街88号");
		b.put("phone", "13800000001");
		b.put("time", time);
		// The booking was requested a week before its time.
		b.put("requesttime", time - 86400 * 7);
		b.put("message", message);
		// Numbers are Long so later checks such as equals(0L) and the preset 99999L compare by
		// type as well as value.
		b.put("iscoupon", 0L);
		b.put("bookinglist", new ArrayList<String>());
		b.put("shopmsg", "");
		b.put("shopreply", 0L);
		b.put("commentid", 0L);
		b.put("cancelled", false);
		StubServer.bookings.add(b);
		return b;
	}

	/** A prescription of this phone that the optician has entered (verified), taken at the given time. */
	private static Map<String, Object> addPrescription(String phone, long time) {
		// The new id is 100 past the highest existing id: highest 5 gives 105, an empty list gives
		// 100.
		long id = 0;
		synchronized (StubServer.prescriptions) {
			for (Map<String, Object> p : StubServer.prescriptions) {
				id = Math.max(id, ((Number) p.get("id")).longValue());
			}
		}
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		// Names and values alternate. Degrees are strings, while vision and correction values are
		// doubles.
		Object[] values = { "id", id + 100, "phone", phone, "time", time, "verified", true, "left_myopia_degree", "-1.25",
				"right_myopia_degree", "-1.00", "left_astigmia_degree", "-0.50", "right_astigmia_degree", "-0.25",
				"left_astigmia_direction", "90", "right_astigmia_direction", "85", "pupillary_distance", "62",
				"pupillary_distance_near", "59", "left_nv", 0.5, "right_nv", 0.6, "left_correct", 1.0, "right_correct", 1.2,
				"description", "", "place", "J27验光中心", "optometrist", "J27王医生", "optometry_time", time, "thumb", "" };
		for (int i = 0; i < values.length; i += 2) {
			p.put((String) values[i], values[i + 1]);
		}
		StubServer.prescriptions.add(p);
		return p;
	}

	/** The toast of an expired login, and the n-th ACTIVITY_IDENTIFY_PASS broadcast that tells the account tab. */
	private static void assertLoginExpired(MyApplication app, final int n) {
		// n counts every matching broadcast sent so far in the test, not just the latest one.
		waitFor(() -> identifyPasses(app) == n);
		assertEquals("登录验证过期，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	private static int identifyPasses(MyApplication app) {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (MyConstant.ACTIVITY_IDENTIFY_PASS.equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	/** A new user of the server with no records; returns the phone (password 888888). */
	private static String addUser() {
		// The phone is "1370008" plus the user count padded to four digits, so 12 users give
		// "13700080012" and customer_id "80012". %04d pads but never cuts, so counts of 10000 or
		// more make a longer phone.
		String phone = String.format("1370008%04d", StubServer.users.size());
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("customer_id", "8" + phone.substring(7));
		u.put("phone", phone);
		u.put("password", "888888");
		StubServer.users.add(u);
		return phone;
	}

	/** Take photo → 拍照 → the camera writes this picture where it was asked to → the upload starts. */
	private static void uploadByCamera(Activity prescription, byte[] photo) throws Exception {
		prescription.findViewById(R.id.take_photo_btn).performClick();
		// Item 1 of the take-photo dialog is the camera entry.
		clickItem(ShadowAlertDialog.getLatestAlertDialog(), 1);
		Intent camera = shadowOf(prescription).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture is written to the file named in EXTRA_OUTPUT, so the result carries no data
		// intent.
		File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(out.toPath(), photo);
		shadowOf(prescription).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** The list position of the member article with this id, -1 if it is not shown. */
	private static int article(ListView list, String articleId) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Only ArticleModel items count, so header positions are skipped. The first match is
			// returned.
			if (item instanceof ArticleModel && articleId.equals(((ArticleModel) item).getArticleId())) {
				return i;
			}
		}
		return -1;
	}

	/** The list position of the prescription with this id, -1 if it is not shown. */
	private static int row(ListView list, long id) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Only PrescriptionModel items count, so header and footer positions are skipped.
			if (item instanceof PrescriptionModel && ((PrescriptionModel) item).getId() == id) {
				return i;
			}
		}
		return -1;
	}

	/** The list of page i of a tab pager. */
	private static ListView page(android.support.v4.app.FragmentActivity a, int pagerId, int i) {
		// The tag has the form "android:switcher:<pager id>:<position>". If that page has not been
		// created, f is null and the call throws.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + i);
		return (ListView) f.getView().findViewById(R.id.xListView);
	}

	/** The list position of the booking with this message, -1 if it is not shown. */
	private static int row(ListView list, String message) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Only BookingModel items count, so header and footer positions are skipped. The first
			// booking with this message wins.
			if (item instanceof BookingModel && message.equals(((BookingModel) item).getMessage())) {
				return i;
			}
		}
		return -1;
	}

	/** A finger held on the row past the long-press timeout, then lifted. */
	private static void longPress(ListView list, int position) {
		// Idling first runs pending layout, so the row's child view exists and has its bounds.
		shadowOf(Looper.getMainLooper()).idle();
		// Child views are indexed from the first visible row, not from the adapter position.
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = child.getLeft() + child.getWidth() / 2f;
		float y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moving the main looper past twice the long-press timeout lets the pending long-press run
		// before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
		// The lift keeps the same down time so the list treats both events as one gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks entry which of a list dialog through its shadow, as if the user had tapped it.
	 */
	private static void clickItem(AlertDialog dialog, int which) {
		shadowOf(dialog).clickOnItem(which);
	}

}
