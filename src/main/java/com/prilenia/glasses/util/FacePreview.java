/*
 * Builds square crops of a face photo, optionally with a glasses image drawn over it, for
 * previews, sharing and thumbnails. Most methods read placement state from MyApplication:
 * glassMatrix positions the glasses bitmap on the face, and midX and midY give the point the
 * square crop is centered on. Composing methods draw onto a mutable RGB_565 copy, not onto the
 * bitmap passed in. Crops use the shorter side as the square side and slide the window back inside
 * when it would pass the bottom or right edge. getThumbPath derives a thumbnail file location from
 * myApp.path.
 */
package com.prilenia.glasses.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.os.Environment;

import com.prilenia.glasses.application.MyApplication;

public class FacePreview {

	/**
	 * halfSide is the distance from (midX, midY) to the nearest edge, so the square fits inside
	 * the bitmap: a 1000x800 image centered at (300, 500) has distances 300, 700, 500 and 300,
	 * giving a 600-pixel square from (0, 200), which is then scaled to 600x600 with the
	 * intermediate copy recycled.
	 */
	public static Bitmap getThumbnailFace(Bitmap faceBm, float midX, float midY){

		int tmpBmWidth = faceBm.getWidth() ;
		int tmpBmHeight = faceBm.getHeight() ;
		float halfSide = midX<(tmpBmWidth-midX)? midX:(tmpBmWidth-midX);
		halfSide = halfSide < midY? halfSide:midY;
		halfSide = halfSide < (tmpBmHeight-midY)? halfSide:(tmpBmHeight-midY);
		int startX = (int)(((midX-halfSide)>0)?(midX-halfSide):0);
		int startY = (int)(((midY-halfSide)>0)?(midY-halfSide):0);
		int disW = (int)(2*halfSide);
		int disH = (int)(2*halfSide);
		Bitmap newBm = Bitmap.createBitmap(faceBm, startX, startY, disW, disH);		
		Bitmap bm = newBm.copy(Bitmap.Config.RGB_565, true);
		Bitmap thumbnailBm = ThumbnailUtils.extractThumbnail(
				bm, 600, 600, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return thumbnailBm;
	}


		/**
		 * Glasses are drawn only when glassBmp is non-null, and only portrait or square images are
		 * cropped; a landscape image is returned full size.
		 */
		public static Bitmap getCenterGlass(MyApplication myApp, Bitmap faceBm, Bitmap glassBmp){
		Bitmap resultBm = faceBm.copy(Bitmap.Config.RGB_565, true);
		Canvas floatcanvas = new Canvas(resultBm);

		if(glassBmp != null){
			floatcanvas.drawBitmap(glassBmp, myApp.glassMatrix, null);
		}
		if( resultBm.getWidth() <= resultBm.getHeight() ){
			int cutHeight = resultBm.getWidth();
			// A window as tall as the width is centered on midY: for 600x1000 with midY 900 it
			// first spans 600–1200, is clipped to 1000, then slid back to start at 400 so the full
			// 600 rows are kept.
			int startY = (int)(myApp.midY - (cutHeight/2));
			startY = (startY<0)? 0: startY;
			int stopY = startY + cutHeight;
			stopY = stopY > resultBm.getHeight()? resultBm.getHeight():stopY;
			if( stopY==faceBm.getHeight() && (stopY-startY)<cutHeight){
				startY = stopY - cutHeight;
				startY = (startY<0)? 0: startY;
			}
			Bitmap cutBm =  Bitmap.createBitmap(resultBm,0, startY, resultBm.getWidth(),(stopY-startY));
			resultBm = cutBm.copy(Bitmap.Config.RGB_565, true);
		}


		return resultBm;
	}

	/**
	 * Returns null for null input; portrait images lose rows, landscape images lose columns,
	 * square ones are kept as they are.
	 */
	public static Bitmap getShareBitmap(MyApplication myApp, Bitmap resizeBp) {
		Bitmap resultBmp = null;
		if (resizeBp == null) {
			return resultBmp;
		}
		if (resizeBp.getWidth() < resizeBp.getHeight()) {
			int cutHeight = resizeBp.getWidth();
			int startY = (int) (myApp.midY - (cutHeight / 2));
			startY = (startY < 0) ? 0 : startY;
			int stopY = startY + cutHeight;
			stopY = stopY > resizeBp.getHeight() ? resizeBp.getHeight() : stopY;
			if (stopY == resizeBp.getHeight()
					&& (stopY - startY) < cutHeight) {
				startY = stopY - cutHeight;
				startY = (startY < 0) ? 0 : startY;
			}
			Bitmap cutBm = Bitmap.createBitmap(
					resizeBp, 0, startY, resizeBp.getWidth(),
					(stopY - startY));
			resultBmp = cutBm.copy(Bitmap.Config.RGB_565, true);
		} else if(resizeBp.getWidth() > resizeBp.getHeight()){
			int cutWidth = resizeBp.getHeight();
			// Mirror of the portrait case, centering a window as wide as the height on midX.
			int startX = (int) (myApp.midX - (cutWidth / 2));
			startX = (startX < 0) ? 0 : startX;
			int stopX = startX + cutWidth;
			stopX = stopX > resizeBp.getWidth() ? resizeBp.getWidth() : stopX;
			if (stopX == resizeBp.getWidth()
					&& (stopX - startX) < cutWidth) {
				startX = stopX - cutWidth;
				startX = (startX < 0) ? 0 : startX;
			}
			Bitmap cutBm = Bitmap.createBitmap(resizeBp, startX, 0,
					(stopX - startX), resizeBp.getHeight());
			resultBmp = cutBm.copy(Bitmap.Config.RGB_565, true);
		}else{
			resultBmp = resizeBp;
		}
		// The bitmap is square by now, so a width of exactly 600 means no rescale is needed.
		if( (600.0F/resultBmp.getWidth()) != 1.0F){
			resultBmp = ThumbnailUtils.extractThumbnail(resultBmp, 600, 600,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return resultBmp;
	}

	/**
	 * Unlike getCenterGlass, glassBmp must be non-null and both orientations are cropped;
	 * extractThumbnail then scales and center-crops to width by height.
	 */
	public static Bitmap getFaceGlass(MyApplication myApp,Bitmap faceBm, Bitmap glassBmp, int width, int height){
		Bitmap resultBm = faceBm.copy(Bitmap.Config.RGB_565, true);
		Canvas floatcanvas = new Canvas(resultBm);
		floatcanvas.drawBitmap(glassBmp, myApp.glassMatrix, null);

		Bitmap cutBm =null;

		if( resultBm.getWidth() < resultBm.getHeight() ){
			int cutHeight = resultBm.getWidth();
			int startY = (int)(myApp.midY - (cutHeight/2));
			startY = (startY<0)? 0: startY;
			int stopY = startY + cutHeight;
			stopY = stopY > resultBm.getHeight()? resultBm.getHeight():stopY;
			if( stopY==resultBm.getHeight() && (stopY-startY)<cutHeight){
				startY = stopY - cutHeight;
				startY = (startY<0)? 0: startY;
			}
			cutBm =  Bitmap.createBitmap(resultBm,0, startY, resultBm.getWidth(),(stopY-startY));
			resultBm = cutBm.copy(Bitmap.Config.RGB_565, true);
		}else if(resultBm.getWidth() > resultBm.getHeight()){

			int cutWidth = resultBm.getHeight();
			int startX = (int) (myApp.midX - (cutWidth/2));
			startX = (startX<0)? 0:startX;
			int stopX = startX + cutWidth;
			stopX = stopX> resultBm.getWidth()? resultBm.getWidth():stopX;
			if( stopX==resultBm.getWidth() && (stopX-startX)<cutWidth){
				startX = stopX - cutWidth;
				startX = (startX<0)?0:startX;
			}
			cutBm = Bitmap.createBitmap(resultBm, startX, 0, (stopX-startX), faceBm.getHeight());
			resultBm = cutBm.copy(Bitmap.Config.RGB_565, true);
		}
		resultBm = ThumbnailUtils.extractThumbnail(resultBm, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return resultBm;
	}

	/**
	 * Full-size composite of face and glasses with no cropping or scaling.
	 */
	public static Bitmap getBigFace(MyApplication myApp,Bitmap faceBm, Bitmap glassBmp ){
		Bitmap resultBm = faceBm.copy(Bitmap.Config.RGB_565, true);
		Canvas floatcanvas = new Canvas(resultBm);
		floatcanvas.drawBitmap(glassBmp, myApp.glassMatrix, null);
		return resultBm;
	}

	/**
	 * Inserts "_t" before the extension and keeps only the file name: "/sdcard/a/photo.jpg"
	 * becomes "photo_t.jpg" under glass/face/thumb in external storage; a path without any '.'
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static String getThumbPath(MyApplication myApp) {
		String[] splitStr = myApp.path.split("\\.");
		int len = splitStr.length;
		String str = splitStr[len - 2];
		str += "_t";
		splitStr[len - 2] = str;
		String fileName = "";
		for (int i = 0; i < splitStr.length; i++) {
			fileName += splitStr[i];
			if (i != splitStr.length - 1) {
				fileName += ".";
			}
		}
		splitStr = fileName.split("/");
		len = splitStr.length;
		fileName = splitStr[len - 1];
		String thumbPath = Environment.getExternalStorageDirectory() + "/glass/face/thumb/";
		thumbPath += fileName;
		return thumbPath;
	}


}
