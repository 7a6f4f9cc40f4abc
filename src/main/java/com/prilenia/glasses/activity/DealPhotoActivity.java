/*
 * Lets the user place a glasses overlay on a face photo and then saves the result for the main
 * screen. onCreate takes the photo path and glasses drawable from the intent extras, falling back
 * to application state and the category list, and hosts them in a FaceDetectView. onTouch turns
 * one-finger drags and two-finger pinches into a matrix handed to faceIv.moveGlass, and keeps drag
 * room and scale bounds in fields so that they carry across gestures. The next button writes a
 * thumbnail for non-model photos and may rename files by timestamp. It then stores the path, face
 * midpoint, eye distance and glass matrix in preferences and application fields, opens
 * MainActivity and broadcasts a finish action.
 */
package com.prilenia.glasses.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.model.CategoryModel;
import com.prilenia.glasses.util.FacePreview;
import com.prilenia.glasses.util.MyConstant;
import com.prilenia.glasses.widget.FaceDetectView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DealPhotoActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {

	private SharedPreferences mSp = null;

	private FrameLayout faceLayout;
	private RelativeLayout buttonLayout;
	private LinearLayout imageLayout;
	private Button redoBtn;
	private Button nextBtn;
	private FaceDetectView faceIv;
	private String path;
	private MyApplication myApp;
	private int glassRes;

	/**
	 * 0 means no gesture, MODE_DRAG is set by the first finger and MODE_ZOOM once a second finger
	 * lands.
	 */
	private int mode = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;

	/**
	 * matrix is sent to the view on every event. currentMatrix is the glass matrix at gesture
	 * start, and each move rebuilds from it, so offsets do not pile up between move events.
	 */
	private Matrix matrix = new Matrix();
	private Matrix currentMatrix = new Matrix();
	private PointF startPoint = new PointF();
	private PointF midPoint;
	private float startDis;
	private float startRotate;

	/**
	 * LEFT/RIGHT/TOP/BOTTOM are the pixels the glasses may still travel each way. Each axis pair
	 * sums to 2 * LIMIT_XY, and ACTION_UP keeps that sum. For example, a 60 px drag to the right
	 * leaves RIGHT 40 and LEFT 160.
	 */
	private float LIMIT_XY = 100.0f;
	/**
	 * These hold the raw, unclamped offset of the current drag, which ACTION_UP subtracts from the
	 * room.
	 */
	private float limitX = 0.0f;
	private float limitY = 0.0f;
	private float LEFT = 100.0f;
	private float RIGHT = 100.0f;
	private float TOP = 100.0f;
	private float BOTTOM = 100.0f;
	/**
	 * These bound a single pinch relative to the accumulated nowScale, so the total stays within
	 * 0.8..1.2. After a pinch to 1.1, MAX becomes 1.2/1.1 ≈ 1.09 and MIN becomes 0.8/1.1 ≈ 0.73.
	 */
	private float MAX_SCALE = 1.2f;
	private float MIN_SCALE = 0.8f;
	private float offsetScale = 0.0f;
	private float nowScale = 1.0f;

	/**
	 * This is the rotation counterpart of the drag room, with each side clamped to 0..2 *
	 * LIMIT_ROTATE at ACTION_UP.
	 */
	private float LIMIT_ROTATE = 15.0f;
	private float LEFT_ROTATE = 15.0f;
	private float RIGHT_ROTATE = 15.0f;
	private float offsetRotate = 0.0f;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal_photo);

		Bundle b = getIntent().getExtras();
		myApp = (MyApplication) getApplicationContext();
		// If the intent carries no path, the photo last held by the application is used.
		path = b.getString("path");
		if (path == null) {
			path = myApp.path;
		}
		// -1 means no drawable was passed. glass2 is chosen only when the second category's value
		// equals the literal. With fewer than two categories the value stays -1 and falls to
		// glass1 below.
		glassRes = b.getInt("glassRes", -1);
		if (glassRes == -1){
			List<CategoryModel> catelist = myApp.dbManager.queryCategory();
			if(catelist != null && catelist.size() > 1){
				if("太阳眼镜".equals(catelist.get(1).getValue())){
					glassRes = R.drawable.glass2;
				}else{
					glassRes = R.drawable.glass1;
				}
			}
		}

		faceLayout = (FrameLayout) findViewById(R.id.face_layout);
		buttonLayout = (RelativeLayout) findViewById(R.id.button_layout);
		imageLayout = (LinearLayout) findViewById(R.id.image_layout);
		redoBtn = (Button) findViewById(R.id.redo_btn);
		redoBtn.setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(this);

		if(glassRes == -1){
			glassRes = R.drawable.glass1;
		}
		// The view is created after the layouts are found because it receives buttonLayout and
		// imageLayout.
		faceIv = new FaceDetectView(this, path, buttonLayout, imageLayout,
				glassRes);
		faceIv.setOnTouchListener(this);

		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		fp.gravity = Gravity.CENTER_HORIZONTAL;
		// Index 0 draws the face view beneath faceLayout's other children.
		faceLayout.addView(faceIv, 0, fp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			// Model photos skip the thumbnail and are only renamed, keeping a gender prefix.
			boolean isModel = getIntent().getBooleanExtra("isModel", false);
			if(!isModel){
				int width = myApp.getWindowWidth(this);
				// The first decode reads only the bounds, so outWidth is known without loading
				// pixels. For a 3000 px image on a 1080 px window, the integer division gives a
				// sample size of 2 and a width of about 1500. BitmapFactory treats a result below
				// 1 as 1.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				opts.inSampleSize = opts.outWidth / width;
				opts.inJustDecodeBounds = false;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap bitmap = BitmapFactory.decodeFile(path, opts).copy(
						Bitmap.Config.RGB_565, true);
	
				// Scaling by width / bitmapWidth, for example 1080 / 1500 = 0.72, brings the
				// bitmap to exactly the window width.
				float picScale = (float) width / (float) bitmap.getWidth();
				Matrix mat = new Matrix();
				mat.postScale(picScale, picScale);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), mat, true).copy(
						Bitmap.Config.RGB_565, true);
				// LEFT - LIMIT_XY is the total rightward drag and TOP - LIMIT_XY the downward one.
				// After a 60 px drag right, the crop centre moves 60 px right of the detected
				// midpoint.
				Bitmap bitmapThumb = FacePreview.getThumbnailFace(bitmap,
						faceIv.myMidPoint.x + LEFT - LIMIT_XY, faceIv.myMidPoint.y
								+ TOP - LIMIT_XY);
				// This inserts "_t" before the extension, so /a/b/img.jpg becomes /a/b/img_t.jpg.
				// The path must contain at least one dot.
				String pathThumb = "";
				{
					String[] strarry = path.split("\\.");
					String pathTemp = strarry[strarry.length - 2] + "_t";
					strarry[strarry.length - 2] = pathTemp;
					for (int i = 0; i < strarry.length; i++) {
						pathThumb += strarry[i];
						if (i != strarry.length - 1) {
							pathThumb += ".";
						}
					}
				}
				// Only the file name is kept, and the thumbnail is written under glass/face/thumb
				// on external storage. Each level is created separately because mkdir does not
				// create parents.
				String[] strarry = pathThumb.split("/");
				pathThumb = strarry[strarry.length - 1];
				String fileParentName = Environment.getExternalStorageDirectory()
						+ "/glass/";
				File fileParent = new File(fileParentName);
				if (!fileParent.exists()) {
					fileParent.mkdir();
				}
				fileParentName += "face/";
				fileParent = new File(fileParentName);
				if (!fileParent.exists()) {
					fileParent.mkdir();
				}
				fileParentName += "thumb/";
				fileParent = new File(fileParentName);
				if (!fileParent.exists()) {
					fileParent.mkdir();
				}
				pathThumb = fileParentName + pathThumb;
				try {
					FileOutputStream fout = new FileOutputStream(pathThumb);
					BufferedOutputStream bos = new BufferedOutputStream(fout);
					// The JPEG is written at quality 80. A write failure is printed and the flow
					// still continues to save state.
					bitmapThumb.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// The photo is renamed to a fourteen-digit yyyyMMddHHmmss stamp in its own folder,
				// and path is updated to match. The thumbnail gets the same stamp plus "_t.jpg".
				if(getIntent().getBooleanExtra("rename", false)){
					Date date = new Date();
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");  
					String newFileName = format.format(date);
					
					// The parent directory is rebuilt by joining every segment except the last
					// with "/".
					String[] pathParts = path.split("/");
					String pathParent = "";
					for (int i = 0; i < pathParts.length - 1; i++) {
						pathParent += pathParts[i] + "/";
					}
					File fileOld = new File(pathParent,
							pathParts[pathParts.length - 1]);
					String newFile = newFileName + ".jpg";
					File fileNew = new File(pathParent, newFile);
					fileOld.renameTo(fileNew);
					path = pathParent + newFile;

					pathParts = pathThumb.split("/");
					pathParent = "";
					for (int i = 0; i < pathParts.length - 1; i++) {
						pathParent += pathParts[i] + "/";
					}
					fileOld = new File(pathParent,
							pathParts[pathParts.length - 1]);
					newFile = newFileName + "_t.jpg";
					fileNew = new File(pathParent, newFile);
					fileOld.renameTo(fileNew);
				}
			}else{
				if(getIntent().getBooleanExtra("rename", false)){
					Date date = new Date();
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");  
					String newFileName = format.format(date);
					
					String[] pathParts = path.split("/");
					String pathParent = "";
					for (int i = 0; i < pathParts.length - 1; i++) {
						pathParent += pathParts[i] + "/";
					}
					File fileOld = new File(pathParent,
							pathParts[pathParts.length - 1]);
					String prefix = "";
					// "female" names are tested before "male" ones because "female1" also contains
					// "male1". If nothing matches, the prefix stays empty.
					if(pathParts[pathParts.length - 1].contains("female1")){
						prefix = "female1";
					}else if(pathParts[pathParts.length - 1].contains("female2")){
						prefix = "female2";
					}else if(pathParts[pathParts.length - 1].contains("male1")){
						prefix = "male1";
					}else if(pathParts[pathParts.length - 1].contains("male2")){
						prefix = "male2";
					}
					String newFile = prefix + newFileName + ".jpg";
					File fileNew = new File(pathParent, newFile);
					fileOld.renameTo(fileNew);
					path = pathParent + newFile;
				}
			}

			// The nine glass matrix values are stored under the key plus index 0..8. commit writes
			// synchronously before MainActivity starts.
			mSp = getSharedPreferences(MyConstant.SharedPreferencesName, Context.MODE_PRIVATE);
			SharedPreferences.Editor edt = mSp.edit();
			edt.putString(MyConstant.SharedPreferencesPath, path);
			edt.putFloat(MyConstant.SharedPreferencesMidX, faceIv.myMidPoint.x);
			edt.putFloat(MyConstant.SharedPreferencesMidY, faceIv.myMidPoint.y);
			edt.putFloat(MyConstant.SharedPreferencesEyeDistant,
					faceIv.myEyesDistance);
			float[] f = new float[9];
			faceIv.mGlass.getValues(f);
			for (int i = 0; i < f.length; i++) {
				edt.putFloat(MyConstant.SharedPreferencesMatrix + i, f[i]);
			}
			edt.commit();

			Intent intent = new Intent(this, MainActivity.class);
			// The same values are copied into application fields so MainActivity can read them
			// directly.
			myApp.glassMatrix.set(faceIv.mGlass);
			myApp.path = path;
			myApp.midX = faceIv.myMidPoint.x;
			myApp.midY = faceIv.myMidPoint.y;
			myApp.eyeDistant = faceIv.myEyesDistance;
			this.startActivity(intent);
			
			// The finish broadcast is sent after MainActivity has been started.
			Intent filterIntent = new Intent();
			filterIntent.setAction(MyConstant.ACTIVITY_FINISH);
			sendBroadcast(filterIntent);
			break;
		// Redo closes the screen, which returns RESULT_CANCELED through finish.
		case R.id.redo_btn:
			finish();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// only react once the face detection view has reached state 3
		if (faceIv.state != FaceDetectView.STATE_READY) {
			return false;
		}
		// Masking strips the pointer index, so POINTER_DOWN and POINTER_UP match their cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = MODE_DRAG;
			// A gesture starts with no drag or zoom of its own: a tap or a pinch moves no drag room,
			// and a tap or a drag leaves the scale as it is.
			limitX = 0;
			limitY = 0;
			offsetScale = 1.0f;
			// Both matrices start from the view's current glass matrix.
			matrix.set(faceIv.mGlass);
			currentMatrix.set(faceIv.mGlass);
			startPoint.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_DRAG) {
				float x = event.getX() - startPoint.x;
				float y = event.getY() - startPoint.y;
				limitX = x;
				limitY = y;
				matrix.set(currentMatrix);
				// The offset is clamped to the remaining room. With RIGHT at 40, a 70 px drag
				// right moves only 40.
				if (x >= RIGHT)
					x = RIGHT;
				else if (x <= -1 * LEFT)
					x = -1 * LEFT;
				if (y >= BOTTOM)
					y = BOTTOM;
				else if (y <= -1 * TOP)
					y = -1 * TOP;
				matrix.postTranslate(x, y);
			} else if (mode == MODE_ZOOM) {
				float endDis = distance(event);
				// Finger spacings of 10 px or less are ignored, so the ratio never comes from a
				// near-zero distance.
				if (endDis > 10f) {
					float scale = endDis / startDis;
					// (LEFT - RIGHT) / 2 equals the accumulated drag, so scaling and rotation
					// pivot on the moved glasses. With LEFT 160 and RIGHT 40, the pivot shifts 60
					// px right.
					float midX = faceIv.myMidPoint.x + (LEFT - RIGHT) / 2;
					float midY = faceIv.myMidPoint.y + (TOP - BOTTOM) / 2;
					matrix.set(currentMatrix);
					// The unclamped ratio is kept for ACTION_UP, which clamps it before
					// multiplying it into nowScale.
					offsetScale = scale;
					if (scale >= MAX_SCALE) {
						scale = MAX_SCALE;
					} else if (scale <= MIN_SCALE) {
						scale = MIN_SCALE;
					}
					matrix.postScale(scale, scale, midX, midY);

					// The angle is measured relative to the finger line at the moment the second
					// finger landed.
					float rotate = rotation(event) - startRotate;
					matrix.postRotate(rotate, midX, midY);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// The finished drag is committed: room shrinks on the side moved toward and grows on
			// the other.
			RIGHT -= limitX;
			LEFT += limitX;
			BOTTOM -= limitY;
			TOP += limitY;
			if (RIGHT > 2 * LIMIT_XY)
				RIGHT = 2 * LIMIT_XY;
			else if (RIGHT < 0)
				RIGHT = 0;
			if (LEFT > 2 * LIMIT_XY)
				LEFT = 2 * LIMIT_XY;
			else if (LEFT < 0)
				LEFT = 0;
			if (BOTTOM > 2 * LIMIT_XY)
				BOTTOM = 2 * LIMIT_XY;
			else if (BOTTOM < 0)
				BOTTOM = 0;
			if (TOP > 2 * LIMIT_XY)
				TOP = 2 * LIMIT_XY;
			else if (TOP < 0)
				TOP = 0;
			if (offsetScale > MAX_SCALE) {
				offsetScale = MAX_SCALE;
			}
			if (offsetScale < MIN_SCALE) {
				offsetScale = MIN_SCALE;
			}
			// After each gesture, the per-pinch bounds are recomputed from the new accumulated
			// scale.
			nowScale = nowScale * offsetScale;
			MAX_SCALE = 1.2f / nowScale;
			MIN_SCALE = 0.8f / nowScale;
			if (MAX_SCALE * nowScale > 1.2f) {
				MAX_SCALE = 1.2f / nowScale;
			} else if (MAX_SCALE * nowScale < 1.0f) {
				MAX_SCALE = 1.0f / nowScale;
			}
			if (MIN_SCALE * nowScale > 1.0f) {
				MIN_SCALE = 1.0f / nowScale;
			} else if (MIN_SCALE * nowScale < 0.8f) {
				MIN_SCALE = 0.8f / nowScale;
			}

			RIGHT_ROTATE -= offsetRotate;
			LEFT_ROTATE += offsetRotate;
			if (RIGHT_ROTATE > 2 * LIMIT_ROTATE)
				RIGHT_ROTATE = 2 * LIMIT_ROTATE;
			else if (RIGHT_ROTATE < 0)
				RIGHT_ROTATE = 0;
			if (LEFT_ROTATE > 2 * LIMIT_ROTATE)
				LEFT_ROTATE = 2 * LIMIT_ROTATE;
			else if (LEFT_ROTATE < 0)
				LEFT_ROTATE = 0;
			// matrix is reset to the view's glass, so the moveGlass call below reapplies the
			// current placement.
			matrix.set(faceIv.mGlass);
			// falls through
		case MotionEvent.ACTION_POINTER_UP:
			mode = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// The angle and start matrix are captured only when the fingers are more than 10 px
			// apart.
			mode = MODE_ZOOM;
			startDis = distance(event);
			if (startDis > 10f) {
				midPoint = mid(event);
				startRotate = rotation(event);
				currentMatrix.set(faceIv.mGlass);
			}
			break;
		}
		// Every accepted event, including ACTION_DOWN, pushes matrix to the view, and true keeps
		// the gesture's later events coming.
		faceIv.moveGlass(matrix);
		return true;
	}

	@SuppressLint("FloatMath")
	private float distance(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * This is the point halfway between the first two pointers.
	 */
	private PointF mid(MotionEvent event) {
		float midx = event.getX(1) + event.getX(0);
		float midy = event.getY(1) + event.getY(0);
		return new PointF(midx / 2, midy / 2);
	}

	/**
	 * atan2 gives the angle, in degrees within -180..180, of the vector from pointer 1 to pointer
	 * 0.
	 */
	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	@Override
	public void finish() {
		setResult(Activity.RESULT_CANCELED, getIntent());
		super.finish();
	}

	protected void onPause() {
		// These analytics calls pair with the ones in onResume to time the page.
		super.onPause();
		MobclickAgent.onPageEnd("DealPhotoScreen");
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DealPhotoScreen");
		MobclickAgent.onResume(this);
	}
}
