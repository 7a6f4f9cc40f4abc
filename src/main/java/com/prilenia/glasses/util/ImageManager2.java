/*
 * Shows a face photo with glasses drawn on it in an ImageView. The glasses image comes through the
 * application's image loader. When it arrives, the face is read at screen width and FacePreview
 * combines the two, as a full picture or a sized thumbnail. A weak per-view key map drops results
 * from an earlier request on the same view. A static one-photo cache, shared by every instance,
 * avoids decoding the same face again.
 */
package com.prilenia.glasses.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prilenia.glasses.application.MyApplication;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 把眼镜图片按 myApp.glassMatrix 画到脸部照片上显示
 */
public class ImageManager2 {

	/** 每个 ImageView 最后一次要显示的图片，列表复用 View 时丢弃过时的结果 */
	private static Map<ImageView, String> viewKeys = new WeakHashMap<ImageView, String>();

	/**
	 * Key and bitmap of the last face read by getFace; a different path, file time or screen width
	 * replaces them.
	 */
	private static String faceKey;
	private static Bitmap faceBitmap;

	private Context mContext;
	private MyApplication myApp;

	private ImageManager2(Context context) {
		this.mContext = context;
		this.myApp = (MyApplication) context.getApplicationContext();
	}

	public static ImageManager2 from(Context context) {
		return new ImageManager2(context);
	}

	/**
	 * 整张脸部照片（缩放到屏幕宽度）戴上眼镜
	 */
	public void displayImage(ImageView view, String facePath, String glassUrl, int defaultRes) {
		displayImage(view, facePath, glassUrl, defaultRes, 0, 0);
	}

	/**
	 * 以脸部为中心裁成方形、缩成 width x height 的戴眼镜缩略图
	 */
	public void displayImage(final ImageView view, final String facePath, String glassUrl, int defaultRes,
			final int width, final int height) {
		// The default stays if the glasses fail to load or the face cannot be read.
		view.setImageResource(defaultRes);
		// For example, face.jpg, glass.png, 120 and 120 give face.jpg|glass.png|120x120; the
		// full-size call ends in 0x0.
		final String key = facePath + "|" + glassUrl + "|" + width + "x" + height;
		viewKeys.put(view, key);

		DisplayMetrics dm = getDisplayMetrics();
		// The screen size is the target size handed to the loader for the glasses image.
		ImageSize size = new ImageSize(dm.widthPixels, dm.heightPixels);
		myApp.getImageLoader().displayImage(glassUrl, new GlassAware(glassUrl, size, view), myApp.getOptions(),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View v) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View v, Bitmap glass) {
						// A later displayImage on this view has replaced the key, so this result
						// is stale.
						if (!key.equals(viewKeys.get(view))) {
							return;
						}
						Bitmap face = getFace(facePath);
						if (face == null || glass == null) {
							return;
						}
						// The thumbnail is chosen only when both sizes are above zero; the
						// four-argument overload passes 0 and 0.
						if (width > 0 && height > 0) {
							view.setImageBitmap(FacePreview.getFaceGlass(myApp, face, glass, width, height));
						} else {
							view.setImageBitmap(FacePreview.getBigFace(myApp, face, glass));
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View v) {
					}
				});
	}

	/**
	 * 读取脸部照片并缩放到屏幕宽度（眼镜矩阵的坐标就是这个大小），同一张照片只读一次
	 */
	private Bitmap getFace(String facePath) {
		if (facePath == null || "".equals(facePath)) {
			return null;
		}
		int width = getDisplayMetrics().widthPixels;

		String key = facePath + "|" + new File(facePath).lastModified() + "|" + width;
		if (key.equals(faceKey) && faceBitmap != null) {
			return faceBitmap;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(facePath, options);
		// For example, a 3000 px wide photo on a 1080 px screen gives 2 and decodes about 1500 px
		// wide. A photo narrower than the screen gives 0, which decodes at full size.
		options.inSampleSize = options.outWidth / width;
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap face = BitmapFactory.decodeFile(facePath, options);
		if (face == null) {
			return null;
		}
		// Scales to exactly the screen width and keeps the aspect ratio: 1500x2000 at width 1080
		// becomes 1080x1440.
		face = Bitmap.createScaledBitmap(face, width, (int) ((float) face.getHeight() * width / face.getWidth()), true);

		faceKey = key;
		faceBitmap = face;
		return face;
	}

	private DisplayMetrics getDisplayMetrics() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * 眼镜图片的加载目标，以要显示的 ImageView 区分：同一个 View 的新请求取代旧请求，
	 * 不同 View 请求同一张图片时各自都能收到结果
	 */
	private static class GlassAware extends NonViewAware {

		private ImageView view;

		public GlassAware(String imageUri, ImageSize imageSize, ImageView view) {
			super(imageUri, imageSize, ViewScaleType.CROP);
			this.view = view;
		}

		@Override
		public int getId() {
			// Uses the identity of the view, so each ImageView is a separate target for the
			// loader.
			return System.identityHashCode(view);
		}
	}
}
