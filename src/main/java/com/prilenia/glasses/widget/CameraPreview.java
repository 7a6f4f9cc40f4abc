package com.prilenia.glasses.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.prilenia.glasses.activity.DealPhotoActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Live preview of the front camera (or the default camera when there is no front one). takePhoto
 * saves the picture, upright and as the preview showed it, to
 * &lt;external storage&gt;/glass/face/&lt;yyyyMMddHHmmss&gt;.jpg and opens DealPhotoActivity on it for
 * a result; coming back cancelled, the host calls startCamera again.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback,
		Camera.PictureCallback {

	private Camera mCamera;
	private int cameraId = -1;
	private boolean isFront = false;
	private int glassRes = -1;
	private boolean isTaking = false;

	public CameraPreview(Context context) {
		super(context);
		init();
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getHolder().addCallback(this);
		// The front camera is the one that sees the user's face.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				isFront = true;
				break;
			}
		}
	}

	/**
	 * The glasses drawable handed on to DealPhotoActivity ("glassRes"); -1 lets it choose.
	 */
	public void setGlassRes(int glassRes) {
		this.glassRes = glassRes;
	}

	/**
	 * Opens the camera if it is not open and (re)starts the preview.
	 */
	public void startCamera() {
		try {
			if (mCamera == null) {
				mCamera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
				mCamera.setDisplayOrientation(getDisplayOrientation());
			}
			mCamera.setPreviewDisplay(getHolder());
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			releaseCamera();
			Toast.makeText(getContext(), "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Takes the picture; onPictureTaken saves it and opens DealPhotoActivity.
	 */
	public void takePhoto() {
		if (mCamera == null || isTaking) {
			return;
		}
		isTaking = true;
		mCamera.takePicture(null, null, this);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		isTaking = false;
		Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
		String path = picture == null ? null : savePicture(upright(picture));
		if (path == null) {
			Toast.makeText(getContext(), "拍照失败，请重新拍摄", Toast.LENGTH_SHORT).show();
			startCamera();
			return;
		}
		Intent intent = new Intent(getContext(), DealPhotoActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("glassRes", glassRes);
		((Activity) getContext()).startActivityForResult(intent, 0);
	}

	/**
	 * Turns the sensor picture the way the preview is shown; a front picture is also mirrored, as
	 * the preview is.
	 */
	private Bitmap upright(Bitmap picture) {
		Matrix matrix = new Matrix();
		if (isFront) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			matrix.postRotate(info.orientation);
			matrix.postScale(-1, 1);
		} else {
			matrix.postRotate(getDisplayOrientation());
		}
		return Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
	}

	private String savePicture(Bitmap picture) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/glass/face/");
		dir.mkdirs();
		String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".jpg";
		File file = new File(dir, name);
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			picture.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}

	/**
	 * The preview rotation for the portrait screen, from the camera's mounting angle.
	 */
	private int getDisplayOrientation() {
		if (cameraId < 0) {
			return 90;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		if (isFront) {
			return (360 - info.orientation % 360) % 360;
		}
		return info.orientation;
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
		isTaking = false;
	}

}
