/*
 * Stand-in for the Pinguo photo editor SDK: the editor screen. It makes no edits: the "edited" photo is
 * a copy of the source file written to the output path (nothing to do when both are the same file),
 * then it closes. Result: RESULT_OK with the output path as EXTRA_DST_PATH, or RESULT_CANCELED when
 * the copy failed.
 */
package us.pinguo.edit.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class PGEditActivity extends Activity {
	public static final String EXTRA_SRC_PATH = "pg_edit_src_path";
	public static final String EXTRA_DST_PATH = "pg_edit_dst_path";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String srcPath = getIntent().getStringExtra(EXTRA_SRC_PATH);
		String dstPath = getIntent().getStringExtra(EXTRA_DST_PATH);
		try {
			// Files.copy leaves the file alone when source and output are the same file.
			Files.copy(new File(srcPath).toPath(), new File(dstPath).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_DST_PATH, dstPath));
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
