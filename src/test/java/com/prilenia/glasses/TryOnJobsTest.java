/*
 * Robolectric tests of the first run and the try-on screens, driven as a user would. Each screen
 * is built from the intent its predecessor started, which the next and start helpers take from the
 * shadow. The screens share state through the application: dbManager holds the category filter and
 * the likes, while path, glassMatrix, the shared preferences and the files under glass/face carry
 * the current face photo. Most tests first call photoTried, which saves a face photo and runs
 * DealPhotoActivity through to placement, so that MainActivity has a face to work on. Native
 * graphics mode gives the decoded and composed bitmaps real sizes, which many assertions check.
 */
package com.prilenia.glasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import com.prilenia.glasses.activity.AlbumActivity;
import com.prilenia.glasses.activity.BeautifyPhotoActivity;
import com.prilenia.glasses.activity.CategoryActivity;
import com.prilenia.glasses.activity.CustomizeGlassActivity;
import com.prilenia.glasses.activity.DealPhotoActivity;
import com.prilenia.glasses.activity.GlassActivity;
import com.prilenia.glasses.activity.MainActivity;
import com.prilenia.glasses.activity.MyPrescriptionActivity;
import com.prilenia.glasses.activity.SelectFaceActivity;
import com.prilenia.glasses.activity.SelectFunctionActivity;
import com.prilenia.glasses.activity.SelectSexActivity;
import com.prilenia.glasses.activity.SharePhotoActivity;
import com.prilenia.glasses.activity.TakePhotoActivity;
import com.prilenia.glasses.fragment.AccountFragment;
import com.prilenia.glasses.fragment.LikeFragment;
import com.prilenia.glasses.model.CategoryModel;
import com.prilenia.glasses.util.DensityUtil;
import com.prilenia.glasses.util.FacePreview;
import com.prilenia.glasses.util.MyConstant;
import com.prilenia.glasses.widget.CameraPreview;
import com.prilenia.glasses.widget.FaceDetectView;
import com.umeng.socialize.media.UMImage;

import us.pinguo.edit.sdk.PGEditActivity;

/** J2 and J4 to J9: the first run and the try-on screens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TryOnJobsTest.RealViewAnimator.class)
public class TryOnJobsTest extends AppTestCase {

	/**
	 * Robolectric's own ViewAnimator shadow keeps the shown child apart from the view's field, so
	 * ViewSwitcher.getNextView never moves on; with this one the framework's code runs.
	 */
	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}

	/**
	 * Runs before every test, so that a like or filter change made by one test does not carry over
	 * to the next through these static fields.
	 */
	@Before
	public void freshProcess() {
		// The tab flags are static: a new process starts with these values.
		MainActivity.likeIsUpdate = true;
		MainActivity.glassIsUpdate = false;
	}

	@Test
	public void firstRunPlacesGlassesOnModelFaceAndOpensMain() {
		// Each tap from here on stores a choice and opens the next screen, whose intent start then
		// takes.
		Activity sex = Robolectric.buildActivity(SelectSexActivity.class).setup().get();
		sex.findViewById(R.id.male_btn).performClick();
		Activity function = start(sex, SelectFunctionActivity.class);
		function.findViewById(R.id.sunglass_btn).performClick();
		// Row 0 of the category table holds the sex chosen and row 1 the kind of glasses.
		List<CategoryModel> rows = app().dbManager.queryCategory();
		assertEquals("男士", rows.get(0).getValue());
		assertEquals("太阳眼镜", rows.get(1).getValue());
		Activity take = start(function, TakePhotoActivity.class);
		// Skip shows only on this route, where a sex has been chosen; from the album it is hidden.
		assertEquals(View.VISIBLE, take.findViewById(R.id.skip_btn).getVisibility());
		take.findViewById(R.id.skip_btn).performClick();
		Activity face = start(take, SelectFaceActivity.class);
		face.findViewById(R.id.sex1_btn).performClick();
		// The model's intent is started only after background work, so the test waits for it with
		// a peek, which leaves the intent queued.
		waitFor(() -> shadowOf(face).peekNextStartedActivity() != null);
		Intent deal = shadowOf(face).getNextStartedActivity();
		String modelPath = deal.getStringExtra("path");
		// A male run with the first sex button picks the male1 model photo.
		assertTrue(modelPath.contains("/glass/model/male1"));

		DealPhotoActivity dealActivity = Robolectric.buildActivity(DealPhotoActivity.class, deal).setup().get();
		// The button bar turns visible once the glasses are placed on the face; the tests use it
		// as the ready sign.
		waitFor(() -> dealActivity.findViewById(R.id.button_layout).getVisibility() == View.VISIBLE);
		// Drag the glasses 150 px right and 20 px down: a drag goes at most 100 px each way.
		FaceDetectView faceView = (FaceDetectView) ((ViewGroup) dealActivity.findViewById(R.id.face_layout)).getChildAt(0);
		// Matrix values 2 and 5 are the x and y translation and value 0 the x scale, so this copy
		// is the starting position for the checks below.
		float[] placed = new float[9];
		faceView.mGlass.getValues(placed);
		// The move goes from (100, 100) to (250, 120): dx 150 is cut to 100, while dy 20 stays
		// under the limit and is kept.
		faceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		faceView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 250, 120, 0));
		faceView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 250, 120, 0));
		Intent main = placeGlasses(dealActivity);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// All five first-run screens finish, so back from the main screen does not lead into them
		// again.
		for (Activity a : new Activity[] { sex, function, take, face, dealActivity }) {
			assertTrue(a.getClass().getSimpleName(), a.isFinishing());
		}
		SharedPreferences sp = app().getSharedPreferences(MyConstant.SharedPreferencesName, 0);
		assertEquals(modelPath, sp.getString(MyConstant.SharedPreferencesPath, ""));
		assertEquals(modelPath, app().path);
		assertTrue(sp.getFloat(MyConstant.SharedPreferencesMidX, 0) > 0);
		assertTrue(sp.getFloat(MyConstant.SharedPreferencesEyeDistant, 0) > 0);
		float[] values = new float[9];
		app().glassMatrix.getValues(values);
		// Worked through: x is placed + 100 (the 150 px drag cut to 100) and y is placed + 20.
		assertEquals(placed[2] + 100, values[2], 0.001f);
		assertEquals(placed[5] + 20, values[5], 0.001f);
		// Each of the nine matrix values is saved under the matrix key followed by its index 0 to
		// 8.
		for (int i = 0; i < 9; i++) {
			assertEquals(values[i], sp.getFloat(MyConstant.SharedPreferencesMatrix + i, -1), 0.0001f);
		}
	}

	@Test
	public void glassesKeepTheirLimitsFromGestureToGesture() throws Exception {
		// photoTried already placed glasses once; this second screen on the same photo is the one
		// the gestures act on.
		Intent intent = new Intent(app(), DealPhotoActivity.class).putExtra("path", photoTried("gestures"));
		DealPhotoActivity deal = Robolectric.buildActivity(DealPhotoActivity.class, intent).setup().get();
		waitFor(() -> deal.findViewById(R.id.button_layout).getVisibility() == View.VISIBLE);
		FaceDetectView face = (FaceDetectView) ((ViewGroup) deal.findViewById(R.id.face_layout)).getChildAt(0);
		float[] placed = new float[9];
		face.mGlass.getValues(placed);
		// 60 px right, a tap, then 100 px more: the glasses stop 100 px right of where they were placed.
		for (int x : new int[] { 160, 100, 200 }) {
			touch(face, MotionEvent.ACTION_DOWN, 100, 100);
			// The tap at x 100 sends no move, so it must not shift the glasses.
			if (x != 100) {
				touch(face, MotionEvent.ACTION_MOVE, x, 100);
			}
			touch(face, MotionEvent.ACTION_UP, x, 100);
		}
		float[] now = new float[9];
		face.mGlass.getValues(now);
		assertEquals(placed[2] + 100, now[2], 0.001f);
		// A pinch to half the span shrinks them to the least size, 0.8.
		touch(face, MotionEvent.ACTION_DOWN, 100, 100);
		// The second pointer goes down at (300, 100), a span of 200 px; the move brings it to 200,
		// a span of 100, so the gesture asks for half the size.
		touch(face, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 300, 100);
		touch(face, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
		touch(face, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100);
		touch(face, MotionEvent.ACTION_UP, 100, 100);
		face.mGlass.getValues(now);
		// Value 0 is the x scale: half the span asks for 0.5, which the view raises to 0.8 of the
		// placed scale.
		assertEquals(placed[0] * 0.8f, now[0], 0.001f);
	}

	@Test
	public void chooseGlassTabWearsFilteredGlasses() throws Exception {
		String path = photoTried("j4");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewSwitcher vs = (ViewSwitcher) main.findViewById(R.id.change_glass_vs);
		View forward = main.findViewById(R.id.forward_btn);
		View backward = main.findViewById(R.id.backward_btn);
		// A null before accepts the first worn picture, whatever it is.
		waitWorn(vs, null);
		// The saved filter (男士, 光学眼镜) selects glasses 1 and 3.
		assertEquals("1", buy(main, vs));
		// The back arrow is hidden on the first glasses.
		assertEquals(View.GONE, backward.getVisibility());
		step(vs, forward);
		// The second glasses show no buy button and, being the last, no forward arrow.
		assertEquals(View.GONE, vs.getCurrentView().findViewById(R.id.buy_btn).getVisibility());
		assertEquals(View.GONE, forward.getVisibility());
		step(vs, backward);
		assertEquals("1", buy(main, vs));

		CheckBox like = (CheckBox) vs.getCurrentView().findViewById(R.id.like_cb);
		// Each like toggle writes the database at once, and the like tab shows the change when it
		// is opened.
		like.performClick();
		assertTrue(app().dbManager.queryIsLike("1"));
		assertEquals(1, likeGrid(main).getAdapter().getCount());
		// Back to the try-on tab, so the same checkbox can be tapped again.
		main.findViewById(R.id.choose_glass_btn).performClick();
		like.performClick();
		assertFalse(app().dbManager.queryIsLike("1"));
		assertEquals(0, likeGrid(main).getAdapter().getCount());
		main.findViewById(R.id.choose_glass_btn).performClick();
		waitFor(() -> true);
		// a like made on another screen (its "all" broadcast) still reaches this tab when the like tab is opened first
		app().dbManager.updateIsLike("1", "", true);
		app().sendBroadcast(new Intent(MyConstant.ACTIVITY_UPDATE_LIKE).putExtra("data", "all"));
		waitFor(() -> true);
		assertEquals(1, likeGrid(main).getAdapter().getCount());
		main.findViewById(R.id.choose_glass_btn).performClick();
		// The checkbox on the try-on tab has picked up the like as well.
		assertTrue(like.isChecked());
		app().dbManager.updateIsLike("1", "", false);

		main.findViewById(R.id.share_btn).performClick();
		Intent beautify = next(main, BeautifyPhotoActivity.class);
		// Sharing from this tab writes a 600 px wide picture and hands its path to the beautify
		// screen.
		assertEquals(600, BitmapFactory.decodeFile(beautify.getStringExtra("photoPath")).getWidth());
		main.findViewById(R.id.rephoto_btn).performClick();
		// Rephoto passes the face photo in use as nowPath, so the album knows which photo may not
		// be deleted.
		assertEquals(path, next(main, AlbumActivity.class).getStringExtra("nowPath"));
		main.findViewById(R.id.category_btn).performClick();
		next(main, CategoryActivity.class);
	}

	@Test
	public void quickStepsShowTheChosenGlasses() throws Exception {
		photoTried("quick");
		List<CategoryModel> rows = app().dbManager.queryCategory();
		// Row 1 becomes 全部, so the filter now lets glasses 1, 3 and 5 through.
		rows.get(1).setValue("全部");
		app().dbManager.updateCategory(rows);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewSwitcher vs = (ViewSwitcher) main.findViewById(R.id.change_glass_vs);
		View forward = main.findViewById(R.id.forward_btn);
		View backward = main.findViewById(R.id.backward_btn);
		waitWorn(vs, null);
		// One full step forward and back first, so that both views of the switcher have held a
		// worn picture before the quick clicks.
		step(vs, forward);
		step(vs, backward);
		Bitmap first = ((BitmapDrawable) currentFace(vs)).getBitmap();
		// Glasses 1, 3 and 5: two steps on and two back before the picture of 5 comes, which must then not land.
		for (View arrow : new View[] { forward, forward, backward, backward }) {
			// The four clicks go in without waiting, so pictures for 3 and 5 are still loading
			// when the switcher is back on 1.
			arrow.performClick();
		}
		// 1.5 s of real time lets any late picture arrive.
		settle(1500);
		// sameAs compares pixels: the shown face must still be glasses 1, not a late picture of
		// another glass.
		assertTrue(((BitmapDrawable) currentFace(vs)).getBitmap().sameAs(first));
	}

	@Test
	public void albumPicksDeletesAndTakesNew() throws Exception {
		String old = photoTried("old");
		// The later call leaves path on now.jpg, so that photo is the one in use.
		String now = photoTried("now");
		Activity album = Robolectric.buildActivity(AlbumActivity.class,
				new Intent(app(), AlbumActivity.class).putExtra("nowPath", app().path)).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.photo_gv);
		assertEquals(7, grid.getCount());
		// The delete view turns on delete mode, in which each row shows its delete button.
		album.findViewById(R.id.delete_view).performClick();
		// The photo in use is refused with a toast and nothing is deleted.
		row(grid, indexOf(grid, "now_t.jpg")).findViewById(R.id.photo_delete_btn).performClick();
		assertEquals("不能删除正在使用的照片", ShadowToast.getTextOfLatestToast());
		View oldRow = row(grid, indexOf(grid, "old_t.jpg"));
		assertEquals(View.VISIBLE, oldRow.findViewById(R.id.photo_delete_btn).getVisibility());
		oldRow.findViewById(R.id.photo_delete_btn).performClick();
		// Deleting asks first; the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals(6, grid.getCount());
		// Only the old file is removed from storage; the one in use stays.
		assertFalse(new File(old).exists());
		assertTrue(new File(now).exists());
		// A second tap on the delete view leaves delete mode, so the next taps pick photos
		// instead.
		album.findViewById(R.id.delete_view).performClick();

		row(grid, indexOf(grid, "now_t.jpg")).findViewById(R.id.photo_iv).performClick();
		Intent pick = next(album, DealPhotoActivity.class);
		assertEquals(now, pick.getStringExtra("path"));

		// Row 2 is a model face; picking it opens the try-on screen flagged with isModel, after
		// some background work.
		row(grid, 2).findViewById(R.id.photo_iv).performClick();
		waitFor(() -> shadowOf(album).peekNextStartedActivity() != null);
		Intent model = next(album, DealPhotoActivity.class);
		assertTrue(model.getBooleanExtra("isModel", false));
		placeGlasses(Robolectric.buildActivity(DealPhotoActivity.class, model).setup().get());
		// Placing glasses on a model makes a new file under glass/model named female1 and fourteen
		// digits, which becomes the path in use.
		assertTrue(app().path, app().path.matches(".*/glass/model/female1\\d{14}\\.jpg"));
		assertTrue(new File(app().path).exists());

		// Row 0 opens the camera with no sex extra, so skip stays hidden.
		row(grid, 0).findViewById(R.id.photo_iv).performClick();
		Activity take = Robolectric.buildActivity(TakePhotoActivity.class, next(album, TakePhotoActivity.class)).setup().get();
		assertEquals(View.GONE, take.findViewById(R.id.skip_btn).getVisibility());
	}

	@Test
	public void categoryChoiceIsSavedAndTheListFollows() throws Exception {
		photoTried("j6");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewSwitcher vs = (ViewSwitcher) main.findViewById(R.id.change_glass_vs);
		waitWorn(vs, null);
		main.findViewById(R.id.category_btn).performClick();
		Intent request = next(main, CategoryActivity.class);
		Activity category = Robolectric.buildActivity(CategoryActivity.class, request).setup().get();
		ListView properties = (ListView) category.findViewById(R.id.property_lv);
		// Row 0 holds the sex and kind buttons; only the sex is changed, so the kind stays 光学眼镜.
		row(properties, 0).findViewById(R.id.female_btn).performClick();
		View order = row(properties, 1);
		// Clicking a property row opens a list dialog of its values.
		properties.performItemClick(order, 1, 1);
		pick("最热");
		assertEquals("最热", ((TextView) order.findViewById(R.id.value_tv)).getText().toString());
		// The brand list comes from the server, so pick waits for its dialog.
		properties.performItemClick(row(properties, 2), 2, 2);
		pick("海伦凯勒");
		// Finish writes the choices to the database before the main screen gets any result.
		category.findViewById(R.id.finish_btn).performClick();
		List<CategoryModel> rows = app().dbManager.queryCategory();
		assertEquals("女士", rows.get(0).getValue());
		assertEquals("光学眼镜", rows.get(1).getValue());
		assertEquals("最热", rows.get(2).getValue());
		assertEquals("海伦凯勒", rows.get(3).getValue());

		Drawable before = currentFace(vs);
		// The result is handed to the main screen by hand, as when the filter screen closes.
		shadowOf(main).receiveResult(request, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());
		// Waiting on before makes sure the picture checked next is the one loaded for the new
		// filter.
		waitWorn(vs, before);
		// Without the brand, 最热 would show glass 2 first.
		assertEquals("4", buy(main, vs));
	}

	@Test
	public void likeTabSharesOneToFourGlasses() throws Exception {
		photoTried("j7");
		for (int id = 1; id <= 5; id++) {
			// Five likes whose images cycle by id % 3 + 1: id 1 gets glass2, 2 glass3, 3 glass1, 4
			// glass2, 5 glass3.
			app().dbManager.updateIsLike("" + id, "http://apps.optics.example/upload/glass" + (id % 3 + 1) + ".png", true);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView likes = likeGrid(main);
		assertEquals(5, likes.getAdapter().getCount());
		ImageView worn = (ImageView) row(likes, 0).findViewById(R.id.face_iv);
		waitFor(() -> worn.getDrawable() instanceof BitmapDrawable);
		// Each like thumbnail is decoded to 80 dp wide in pixels.
		assertEquals(DensityUtil.dip2px(app(), 80), ((BitmapDrawable) worn.getDrawable()).getBitmap().getWidth());
		worn.performClick();
		// Row 0 is glass 1, and tapping its face opens the glass screen for that id.
		assertEquals("1", next(main, GlassActivity.class).getStringExtra("glassid"));
		fragment(main, LikeFragment.class).getView().findViewById(R.id.share_btn).performClick();
		Activity share = Robolectric.buildActivity(SharePhotoActivity.class, next(main, SharePhotoActivity.class)).setup().get();
		GridView grid = (GridView) share.findViewById(R.id.share_gv);
		// Four boxes are ticked; the fifth is refused, stays unticked and shows the limit toast.
		for (int i = 0; i < 4; i++) {
			row(grid, i).findViewById(R.id.share_cb).performClick();
		}
		CheckBox fifth = (CheckBox) row(grid, 4).findViewById(R.id.share_cb);
		fifth.performClick();
		assertFalse(fifth.isChecked());
		assertEquals("最多选择4张图片", ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.operator_btn).performClick();
		// The chosen pictures are composed in the background before the beautify screen starts.
		waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
		Activity beautify = Robolectric.buildActivity(BeautifyPhotoActivity.class, next(share, BeautifyPhotoActivity.class)).setup().get();
		beautify.findViewById(R.id.goToShare).performClick();
		Bitmap shared = ((UMImage) app().mController.getShareMedia()).getBitmap();
		// Sharing hands out one 800 by 800 picture and opens the share panel once.
		assertEquals(800, shared.getWidth());
		assertEquals(800, shared.getHeight());
		assertEquals(1, app().mController.getOpenShareCount());
	}

	@Test
	public void beautifiedCopyComesBackAndIsSaved() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "glass/share");
		dir.mkdirs();
		File photo = new File(dir, "j8.jpg");
		// A 600 by 600 photo in glass/share stands in for a composed picture.
		save(Bitmap.createBitmap(600, 600, Bitmap.Config.RGB_565), photo);
		// Only create runs first, so the picture the page opens on can be checked before the rest
		// of its lifecycle.
		ActivityController<BeautifyPhotoActivity> controller = Robolectric.buildActivity(BeautifyPhotoActivity.class,
				new Intent().putExtra("photoPath", photo.getAbsolutePath())).create();
		Activity beautify = controller.get();
		ImageView image = (ImageView) beautify.findViewById(R.id.beautifyPhoto);
		// the page opens on a smaller decode of the photo
		assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// The rest of the lifecycle runs before the beautify button is tapped, as on a device.
		controller.start().postCreate(null).resume().visible();
		Drawable before = image.getDrawable();
		beautify.findViewById(R.id.goToBeautify).performClick();
		Intent edit = shadowOf(beautify).getNextStartedActivity();
		// The page pauses and stops, as when another screen covers it.
		controller.pause().stop();
		Activity editor = Robolectric.buildActivity(PGEditActivity.class, edit).setup().get();
		// The editor screen finishes at once with RESULT_OK.
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// Coming back through restart and resume puts a new picture in the view, decoded at the
		// full 600 px.
		controller.restart().resume();
		assertNotSame(before, image.getDrawable());
		assertEquals(600, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		beautify.findViewById(R.id.operator_btn).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("照片已存入："));
		// The toast carries the saved file's path after its prefix.
		File saved = new File(toast.substring("照片已存入：".length()));
		// The saved copy is a new file, not the photo the page opened.
		assertTrue(toast, saved.exists() && !saved.equals(photo));
		assertEquals(600, BitmapFactory.decodeFile(saved.getPath()).getWidth());
	}

	@Test
	public void customizeShowsFaceOrModelThumbnail() throws Exception {
		photoTried("j9");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = logIn(main);
		// Row 6 of the account menu opens customizing; with a face photo in use, its thumbnail is
		// 600 px wide.
		row(menu, 6).findViewById(R.id.setting_layout).performClick();
		Activity customize = Robolectric.buildActivity(CustomizeGlassActivity.class,
				next(main, CustomizeGlassActivity.class)).setup().get();
		Drawable thumb = ((ImageView) customize.findViewById(R.id.face_type_iv)).getDrawable();
		assertEquals(600, ((BitmapDrawable) thumb).getBitmap().getWidth());

		// A female model chosen with the second button becomes the face in use.
		modelTried("女士", R.id.sex2_btn);
		row(menu, 5).findViewById(R.id.setting_layout).performClick();
		Activity prescription = Robolectric.buildActivity(MyPrescriptionActivity.class,
				next(main, MyPrescriptionActivity.class)).setup().get();
		prescription.findViewById(R.id.optometry_plan_btn).performClick();
		Intent model = next(prescription, CustomizeGlassActivity.class);
		// With a model face, the thumbnail goes as a drawable resource id in the thumb extra
		// instead of a file.
		assertEquals(R.drawable.img_female2_s, model.getIntExtra("thumb", -1));
		customize = Robolectric.buildActivity(CustomizeGlassActivity.class, model).setup().get();
		thumb = ((ImageView) customize.findViewById(R.id.face_type_iv)).getDrawable();
		assertEquals(R.drawable.img_female2_s, shadowOf(thumb).getCreatedFromResId());

		photoTried("lost");
		// A new photo is tried on and then its thumbnail file removed, so the customize screen has
		// no picture to show.
		assertTrue(new File(FacePreview.getThumbPath(app())).delete());
		row(menu, 6).findViewById(R.id.setting_layout).performClick();
		assertEquals("照片已经丢失，请重新拍摄", ShadowToast.getTextOfLatestToast());
		// The missing thumbnail is refused with a toast, and nothing is started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void photoFlowRefusals() throws Exception {
		// From the album's new-photo tile: no sex, so no skip; Robolectric's camera hands over an empty picture.
		Activity take = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
		// Built without an intent, as from the album's new-photo tile.
		assertEquals(View.GONE, take.findViewById(R.id.skip_btn).getVisibility());
		CameraPreview preview = (CameraPreview) ((ViewGroup) take.findViewById(R.id.content_layout)).getChildAt(0);
		// Robolectric creates no real surface, so the callback is called by hand to start the
		// preview before the shot.
		preview.surfaceCreated(preview.getHolder());
		take.findViewById(R.id.take_photo_btn).performClick();
		assertEquals("拍照失败，请重新拍摄", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(take).getNextStartedActivity());

		// A path with no file behind it.
		Intent lost = new Intent(app(), DealPhotoActivity.class).putExtra("path", "/nowhere/face.jpg");
		Activity deal = Robolectric.buildActivity(DealPhotoActivity.class, lost).setup().get();
		assertEquals("获取图片失败，请重新选择", ShadowToast.getTextOfLatestToast());
		// The button bar stays invisible when the photo cannot be read.
		assertEquals(View.INVISIBLE, deal.findViewById(R.id.button_layout).getVisibility());
		deal.findViewById(R.id.redo_btn).performClick();
		assertTrue(deal.isFinishing());
		// Redo closes the screen with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(deal).getResultCode());
	}

	@Test
	public void tryOnTabRefusals() throws Exception {
		photoTried("rules");
		// Offline: the glass list asks to check the network, and refreshes once it is back.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The online state is kept so it can be restored after the offline check.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请检查网络连接", shadowOf(offline).getMessage().toString());
		// The network comes back before the dialog's button is tapped, so the refresh that follows
		// succeeds.
		shadowOf(cm).setActiveNetworkInfo(online);
		offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ViewSwitcher vs = (ViewSwitcher) main.findViewById(R.id.change_glass_vs);
		waitWorn(vs, null);

		// Back leaves the filter as it was; a filter nothing matches shows the empty view, which opens the filter again.
		main.findViewById(R.id.category_btn).performClick();
		Activity category = start(main, CategoryActivity.class);
		row((ListView) category.findViewById(R.id.property_lv), 0).findViewById(R.id.female_btn).performClick();
		category.findViewById(R.id.goback_btn).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(category).getResultCode());
		// Going back did not save the female choice; row 0 still holds 男士.
		assertEquals("男士", app().dbManager.queryCategory().get(0).getValue());
		main.findViewById(R.id.category_btn).performClick();
		Intent request = next(main, CategoryActivity.class);
		category = Robolectric.buildActivity(CategoryActivity.class, request).setup().get();
		ListView properties = (ListView) category.findViewById(R.id.property_lv);
		// Sunglasses with the shape 圆形 is a filter no glasses match.
		row(properties, 0).findViewById(R.id.sunglass_btn).performClick();
		properties.performItemClick(row(properties, 3), 3, 3);
		pick("圆形");
		category.findViewById(R.id.finish_btn).performClick();
		assertEquals("太阳眼镜", app().dbManager.queryCategory().get(1).getValue());
		shadowOf(main).receiveResult(request, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());
		View empty = main.findViewById(R.id.empty_layout);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		// While the empty view shows, the switcher is invisible.
		assertEquals(View.INVISIBLE, vs.getVisibility());
		// Tapping the empty view opens the filter screen again.
		empty.performClick();
		next(main, CategoryActivity.class);

		// Nothing liked: no share screen; nothing picked: no composing.
		LikeFragment likeTab = fragmentAfterTab(main, R.id.like_btn, LikeFragment.class);
		// With nothing liked, share only shows a toast.
		likeTab.getView().findViewById(R.id.share_btn).performClick();
		assertEquals("你还没有收藏喜欢的眼镜", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		app().dbManager.updateIsLike("2", "http://apps.optics.example/upload/glass2.png", true);
		// Built without an intent; the share screen reads the likes from the database itself.
		Activity share = Robolectric.buildActivity(SharePhotoActivity.class).setup().get();
		// Nothing ticked, so nothing is composed.
		share.findViewById(R.id.operator_btn).performClick();
		assertEquals("请选择至少一张图片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(share).getNextStartedActivity());
		// A picture that fails to load composes nothing; unticked, the next tap shares the rest alone.
		app().dbManager.updateIsLike("9", "http://apps.optics.example/upload/none.png", true);
		Activity sharing = Robolectric.buildActivity(SharePhotoActivity.class).setup().get();
		GridView grid = (GridView) sharing.findViewById(R.id.share_gv);
		// Ticks the working like in row 0 and the failing one in row 1.
		row(grid, 0).findViewById(R.id.share_cb).performClick();
		View lost = row(grid, 1).findViewById(R.id.share_cb);
		lost.performClick();
		sharing.findViewById(R.id.operator_btn).performClick();
		// The failing picture stops the whole composition: after 1.5 s nothing has been started.
		settle(1500);
		assertNull(shadowOf(sharing).getNextStartedActivity());
		// Unticking the failing picture lets the next tap compose the other one alone.
		lost.performClick();
		sharing.findViewById(R.id.operator_btn).performClick();
		waitFor(() -> shadowOf(sharing).peekNextStartedActivity() != null);
		assertEquals(600, BitmapFactory.decodeFile(next(sharing, BeautifyPhotoActivity.class).getStringExtra("photoPath")).getWidth());
		// The face photo is gone: the share screen closes with a note.
		assertTrue(new File(app().path).delete());
		share = Robolectric.buildActivity(SharePhotoActivity.class).setup().get();
		assertEquals("照片已经丢失，请重新拍摄", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
		// The main screen still opens, so that 重拍 can pick another photo.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		again.findViewById(R.id.rephoto_btn).performClick();
		// Rephoto still opens the album, the way to choose another photo.
		next(again, AlbumActivity.class);
	}

	// ---- helpers ----

	/** Starts the screen that from opened last, with the intent it used. */
	private static <T extends Activity> T start(Activity from, Class<T> type) {
		// The new activity runs through the full setup lifecycle.
		return Robolectric.buildActivity(type, next(from, type)).setup().get();
	}

	/** The intent of the screen that from opened last; it must be of the given type. */
	private static Intent next(Activity from, Class<? extends Activity> type) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started screen
		// can be read only once; waits use peek instead.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(type.getSimpleName() + " not started", next);
		// A wrong screen fails here, with both class names in the message.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** A touch event with one pointer per x, y pair. */
	private static void touch(View view, int action, float... xy) {
		// Pointer count is half the number of values, so a trailing odd value is dropped.
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow the order of the pairs: 0, 1 and so on.
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// Every event gets time 0, a pressure and size of 1 for each pointer, precision 1 and no
		// meta state, buttons, device, edge flags, source or flags.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Runs the main looper for a while, so that pictures on their way come in. */
	private static void settle(long millis) {
		// Measured on the wall clock, so the wait lasts that long in real time whatever the looper
		// does.
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Waits until the glasses sit on the face, taps next and returns what it started. */
	private static Intent placeGlasses(DealPhotoActivity deal) {
		waitFor(() -> deal.findViewById(R.id.button_layout).getVisibility() == View.VISIBLE);
		// Next starts its screen from a posted task, so the looper runs once more before the
		// intent is read.
		deal.findViewById(R.id.next_btn).performClick();
		waitFor(() -> true);
		// Returns null if nothing was started.
		return shadowOf(deal).getNextStartedActivity();
	}

	/** A face photo where the camera saves it, then tried on as after taking it (the device camera gives no picture). */
	private static String photoTried(String name) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "glass/face");
		dir.mkdirs();
		File file = new File(dir, name + ".jpg");
		// A resource face scaled to 360 by 480 stands in for the camera picture, saved where the
		// camera saves it.
		Bitmap face = BitmapFactory.decodeResource(app().getResources(), R.drawable.img_female1);
		save(Bitmap.createScaledBitmap(face, 360, 480, true), file);
		// glassRes -1 goes with the intent as when coming from the camera.
		Intent deal = new Intent(app(), DealPhotoActivity.class).putExtra("path", file.getPath()).putExtra("glassRes", -1);
		placeGlasses(Robolectric.buildActivity(DealPhotoActivity.class, deal).setup().get());
		// Each call with the same name writes over the same file.
		return file.getPath();
	}

	/** A model face chosen on the model screen and tried on. */
	private static void modelTried(String sex, int button) {
		Intent intent = new Intent(app(), SelectFaceActivity.class).putExtra("sex", sex).putExtra("glassRes", -1);
		Activity face = Robolectric.buildActivity(SelectFaceActivity.class, intent).setup().get();
		face.findViewById(button).performClick();
		waitFor(() -> shadowOf(face).peekNextStartedActivity() != null);
		// The model screen starts the try-on screen after background work, hence the wait before
		// start.
		placeGlasses(start(face, DealPhotoActivity.class));
	}

	private static void save(Bitmap bitmap, File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 90; the stream is closed by the try block even if compress fails.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** The row view the list's adapter gives for a position (header rows included). */
	private static View row(AbsListView list, int position) {
		// No view is passed to reuse, so the adapter builds the row itself, whether or not the
		// list shows it; clicks on it go through the adapter's own listeners.
		return list.getAdapter().getView(position, null, list);
	}

	private static int indexOf(AbsListView list, String fileName) {
		for (int i = 0; i < list.getCount(); i++) {
			// Matches on the item's text ending in a slash and the name, so old.jpg does not match
			// bold.jpg; the first match wins.
			if (list.getAdapter().getItem(i).toString().endsWith("/" + fileName)) {
				return i;
			}
		}
		// Fails the test when no row matches.
		throw new AssertionError(fileName + " not listed");
	}

	private static Drawable currentFace(ViewSwitcher vs) {
		return ((ImageView) vs.getCurrentView().findViewById(R.id.person_iv)).getDrawable();
	}

	/** Waits until the shown view holds a new picture of the face with the glasses on. */
	private static void waitWorn(ViewSwitcher vs, Drawable before) {
		// before is compared by identity, so a picture that only looks the same still counts as
		// new; null accepts any bitmap.
		waitFor(() -> vs.getVisibility() == View.VISIBLE && currentFace(vs) instanceof BitmapDrawable && currentFace(vs) != before);
		Bitmap worn = ((BitmapDrawable) currentFace(vs)).getBitmap();
		// A worn picture is always as wide as the screen.
		assertEquals(app().getResources().getDisplayMetrics().widthPixels, worn.getWidth());
	}

	/** Flips to the next or previous glasses by the arrow. */
	private static void step(ViewSwitcher vs, View arrow) {
		// getNextView is the switcher's other child, the one the arrow will bring in; its old
		// picture is what waitWorn must see replaced.
		Drawable before = ((ImageView) vs.getNextView().findViewById(R.id.person_iv)).getDrawable();
		arrow.performClick();
		waitWorn(vs, before);
	}

	/** Taps buy on the shown glasses and returns the glass id the purchase screen gets. */
	private static String buy(MainActivity main, ViewSwitcher vs) {
		View buy = vs.getCurrentView().findViewById(R.id.buy_btn);
		// A hidden buy button fails here rather than being tapped.
		assertEquals(View.VISIBLE, buy.getVisibility());
		buy.performClick();
		return next(main, GlassActivity.class).getStringExtra("glassid");
	}

	private static GridView likeGrid(MainActivity main) {
		return (GridView) fragmentAfterTab(main, R.id.like_btn, LikeFragment.class).getView().findViewById(R.id.like_gv);
	}

	private static <T extends Fragment> T fragmentAfterTab(MainActivity main, int tab, Class<T> type) {
		main.findViewById(tab).performClick();
		// Lets the tab switch run before the fragment is looked up.
		waitFor(() -> true);
		return fragment(main, type);
	}

	private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Returns the first fragment of the type, whether shown or hidden.
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** Picks an entry of the list dialog shown last (waiting for it when it comes from the server). */
	private static void pick(String entry) {
		// While a list loads from the server the latest dialog is a progress dialog, so the wait
		// is for a showing dialog of another kind.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
		// On failure the message lists the items on offer.
		assertTrue(items + "", items.contains(entry));
		shadowOf(dialog).clickOnItem(items.indexOf(entry));
		// The dialog is dismissed so the next pick waits for a fresh one.
		dialog.dismiss();
	}

	/** Logs in from the account tab as a user does; returns the account menu. */
	private static ListView logIn(MainActivity main) {
		fragmentAfterTab(main, R.id.account_btn, AccountFragment.class);
		ListView menu = (ListView) main.findViewById(R.id.setting_lv);
		// The login form sits in the menu's header row, position 0.
		View header = row(menu, 0);
		header.findViewById(R.id.login_regist_btn).performClick();
		((EditText) header.findViewById(R.id.phone_edt)).setText("13800000001");
		((EditText) header.findViewById(R.id.pwd_edt)).setText("123456");
		header.findViewById(R.id.commit_btn).performClick();
		// Login completes asynchronously; the wait ends once the application reports a logged-in
		// user.
		waitFor(() -> app().hasLogin());
		return menu;
	}
}
