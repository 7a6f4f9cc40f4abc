package com.prilenia.glasses.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prilenia.glasses.application.MyApplication;

/**
 * Shows the face photo at the window width and places the glasses on it. The photo is searched
 * for a face (android.media.FaceDetector) off the UI thread; the glasses are then scaled to the
 * eye distance and centred on the point between the eyes. Their placement is the matrix mGlass,
 * which the host changes through moveGlass while the user drags and pinches.
 *
 * While the face is searched, buttonLayout is hidden and imageLayout shown; once the glasses are
 * placed (state 3) it is the other way round.
 */
public class FaceDetectView extends View {

	public static final int STATE_EMPTY = 0;
	public static final int STATE_LOADED = 1;
	public static final int STATE_DETECTING = 2;
	public static final int STATE_READY = 3;

	/**
	 * The glasses are this many eye distances wide.
	 */
	private static final float GLASS_EYES_RATIO = 2.1f;

	/** Point between the eyes, in the coordinates of the photo as shown (window width). */
	public PointF myMidPoint = new PointF();
	/** Distance between the eyes, in the same coordinates. */
	public float myEyesDistance;
	/** Maps the glasses bitmap onto the shown photo. */
	public Matrix mGlass = new Matrix();
	/** STATE_READY (3) once the glasses are placed and can be moved. */
	public int state = STATE_EMPTY;

	private Bitmap face;
	private Bitmap glass;
	private RelativeLayout buttonLayout;
	private LinearLayout imageLayout;

	public FaceDetectView(Context context) {
		super(context);
	}

	public FaceDetectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaceDetectView(Context context, String path, RelativeLayout buttonLayout,
			LinearLayout imageLayout, int glassRes) {
		super(context);
		this.buttonLayout = buttonLayout;
		this.imageLayout = imageLayout;
		buttonLayout.setVisibility(View.INVISIBLE);
		imageLayout.setVisibility(View.VISIBLE);

		MyApplication myApp = (MyApplication) context.getApplicationContext();
		face = loadFace(path, myApp.getWindowWidth((Activity) context));
		// The glasses keep their own pixel size, as the glasses photos loaded later do, since
		// the saved matrix is applied to those too.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		glass = BitmapFactory.decodeResource(getResources(), glassRes, opts);

		if (face == null) {
			Toast.makeText(context, "获取图片失败，请重新选择", Toast.LENGTH_SHORT).show();
			return;
		}
		state = STATE_LOADED;
		detectFace();
	}

	/**
	 * Decodes the photo in RGB_565 (which FaceDetector needs) and scales it to the given width, as
	 * DealPhotoActivity does for the thumbnail, so both share the mid point.
	 */
	private static Bitmap loadFace(String path, int width) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0) {
			return null;
		}
		opts.inSampleSize = opts.outWidth / width;
		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		float scale = (float) width / (float) bitmap.getWidth();
		Matrix mat = new Matrix();
		mat.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true)
				.copy(Bitmap.Config.RGB_565, true);
	}

	private void detectFace() {
		state = STATE_DETECTING;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				// FaceDetector wants an even width; dropping the last column keeps the coordinates.
				Bitmap bm = face;
				if (bm.getWidth() % 2 != 0) {
					bm = Bitmap.createBitmap(face, 0, 0, face.getWidth() - 1, face.getHeight());
				}
				FaceDetector.Face[] faces = new FaceDetector.Face[1];
				int found = 0;
				try {
					found = new FaceDetector(bm.getWidth(), bm.getHeight(), 1).findFaces(bm, faces);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				final PointF mid = new PointF();
				final float eyesDistance;
				if (found > 0 && faces[0] != null) {
					faces[0].getMidPoint(mid);
					eyesDistance = faces[0].eyesDistance();
				} else {
					mid.set(face.getWidth() / 2f, face.getHeight() * 2f / 5f);
					eyesDistance = face.getWidth() / 4f;
				}
				final boolean isFound = found > 0;
				handler.post(new Runnable() {

					@Override
					public void run() {
						placeGlass(mid, eyesDistance);
						if (!isFound) {
							Toast.makeText(getContext(), "未检测到人脸，请手动调整眼镜位置", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	private void placeGlass(PointF mid, float eyesDistance) {
		myMidPoint.set(mid);
		myEyesDistance = eyesDistance;
		float scale = eyesDistance * GLASS_EYES_RATIO / glass.getWidth();
		mGlass.setScale(scale, scale);
		mGlass.postTranslate(mid.x - glass.getWidth() * scale / 2, mid.y - glass.getHeight() * scale / 2);
		state = STATE_READY;
		buttonLayout.setVisibility(View.VISIBLE);
		imageLayout.setVisibility(View.GONE);
		invalidate();
	}

	/**
	 * Places the glasses by the given matrix.
	 */
	public void moveGlass(Matrix matrix) {
		mGlass.set(matrix);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (face == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(face.getWidth(), face.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (face == null) {
			return;
		}
		canvas.drawBitmap(face, 0, 0, null);
		if (state == STATE_READY) {
			canvas.drawBitmap(glass, mGlass, null);
		}
	}

}
