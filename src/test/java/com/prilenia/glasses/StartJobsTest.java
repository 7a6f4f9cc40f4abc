/*
 * Robolectric tests of the launch route and the main screen's tab shell. The two launch tests
 * differ only in whether the application's path field holds a face photo before WelcomeActivity is
 * built. That field decides whether the next screen started is SelectSexActivity or MainActivity.
 * The shell test clicks tabs in a set order and, after each click, checks that only the clicked
 * button is green and only its page is visible. It then goes on through recreation, the about and
 * exit menu items and the double back press.
 */
package com.prilenia.glasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.prilenia.glasses.activity.MainActivity;
import com.prilenia.glasses.activity.SelectSexActivity;
import com.prilenia.glasses.activity.WelcomeActivity;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.fragment.AccountFragment;
import com.prilenia.glasses.fragment.ChooseGlassFragment;
import com.prilenia.glasses.fragment.DiscoveryFragment;
import com.prilenia.glasses.fragment.LikeFragment;
import com.prilenia.glasses.fragment.NearbyFragment;

/** J1 launch (both routes), J3 main shell. */
public class StartJobsTest extends AppTestCase {

	@Test
	public void launchWithoutFacePhotoStartsFirstRun() {
		// No path is set here, so the welcome screen takes the first-run route.
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(SelectSexActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void launchWithFacePhotoOpensMain() {
		((MyApplication) RuntimeEnvironment.getApplication()).path = "/sdcard/glass/face/1.jpg";
		// The path is set before the activity is built, because the welcome screen reads it while
		// it starts.
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainShellSwitchesTabsAndExits() {
		((MyApplication) RuntimeEnvironment.getApplication()).path = "/sdcard/glass/face/1.jpg";
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// tabs and pages are index-aligned: clicking tabs[i] must show pages[i].
		int[] tabs = { R.id.choose_glass_btn, R.id.like_btn, R.id.discovery_btn, R.id.nearby_btn, R.id.account_btn };
		Class<?>[] pages = { ChooseGlassFragment.class, LikeFragment.class, DiscoveryFragment.class, NearbyFragment.class,
				AccountFragment.class };
		int green = main.getResources().getColor(R.color.common_green);
		int grey = main.getResources().getColor(R.color.bottom_grey);
		// The order visits every tab and ends on 2 again, so a page that already exists is shown a
		// second time.
		for (int tab : new int[] { 2, 4, 1, 3, 0, 2 }) {
			main.findViewById(tabs[tab]).performClick();
			// The condition holds at once, so the call only lets queued main-thread work, such as
			// fragment transactions, run before the checks.
			waitFor(() -> true);
			for (int i = 0; i < tabs.length; i++) {
				assertEquals(i == tab ? green : grey, ((Button) main.findViewById(tabs[i])).getCurrentTextColor());
			}
			// Counts the visible fragments: exactly one may be shown, and it must be the clicked
			// tab's page.
			int shown = 0;
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				if (!f.isHidden()) {
					assertEquals(pages[tab], f.getClass());
					shown++;
				}
			}
			assertEquals(1, shown);
		}
		// Five fragments after six clicks: each page is added once and afterwards only hidden or
		// shown.
		assertEquals(5, main.getSupportFragmentManager().getFragments().size());
		// recreated (say, on rotation): the restored pages are taken up again, none added twice
		main = controller.recreate().get();
		waitFor(() -> true);
		assertEquals(5, main.getSupportFragmentManager().getFragments().size());
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// The last tab clicked was 2, yet the recreated screen shows only ChooseGlassFragment
			// and hides the other four.
			assertEquals(f.getClass() != ChooseGlassFragment.class, f.isHidden());
		}

		// menu: about shows the app name and version, exit asks first
		shadowOf(main).clickMenuItem(R.id.about);
		TextView version = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.version_tv);
		// The about dialog's version line is the app name followed by " V1.0".
		assertEquals(main.getString(R.string.app_name) + " V1.0", version.getText().toString());
		shadowOf(main).clickMenuItem(R.id.exit);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		// Declining the exit dialog must leave the activity running.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(main.isFinishing());

		// back twice within 2 s exits; the first only warns
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only shows the warning toast.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second press, sent right after the first, finishes the activity.
		assertTrue(main.isFinishing());
	}
}
