package com.prilenia.glasses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;

import com.prilenia.glasses.activity.MainActivity;
import com.prilenia.glasses.activity.SelectSexActivity;
import com.prilenia.glasses.activity.WelcomeActivity;
import com.prilenia.glasses.application.MyApplication;

/** J1 launch (both routes). */
public class StartJobsTest extends AppTestCase {

	@Test
	public void launchWithoutFacePhotoStartsFirstRun() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(SelectSexActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void launchWithFacePhotoOpensMain() {
		((MyApplication) RuntimeEnvironment.getApplication()).path = "/sdcard/glass/face/1.jpg";
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}
}
