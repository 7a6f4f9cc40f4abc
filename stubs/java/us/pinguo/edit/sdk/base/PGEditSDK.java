/*
 * Stand-in for the Pinguo photo editor SDK: startEdit opens the editor activity with the source and
 * output paths (extras PGEditActivity.EXTRA_SRC_PATH and EXTRA_DST_PATH); the caller reads the output
 * file when it comes back.
 */
package us.pinguo.edit.sdk.base;

import android.app.Activity;
import android.content.Intent;

import us.pinguo.edit.sdk.PGEditActivity;

public class PGEditSDK {
	private static final PGEditSDK instance = new PGEditSDK();

	public static PGEditSDK instance() {
		return instance;
	}

	public void startEdit(Activity activity, Class<?> editActivity, String srcPath, String dstPath) {
		Intent intent = new Intent(activity, editActivity);
		intent.putExtra(PGEditActivity.EXTRA_SRC_PATH, srcPath);
		intent.putExtra(PGEditActivity.EXTRA_DST_PATH, dstPath);
		activity.startActivity(intent);
	}
}
