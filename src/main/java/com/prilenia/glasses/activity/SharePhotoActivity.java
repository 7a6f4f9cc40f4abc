/*
 * Lets the user pick glasses items from a grid, overlays each item's image onto the saved face
 * photo, stitches the results into one watermarked collage, saves it as a JPEG and opens
 * BeautifyPhotoActivity with its path. onCreate finds the photo path, scales the face to screen
 * width, and gives the items from queryLike to a ShareAdapter along with selectedList, which this
 * class only reads. Tapping share starts one async image load per selected item. Each finished
 * load passes through setBitmap, which collects tiles in bitmapList and builds the collage once
 * their count equals the selection size.
 */
package com.prilenia.glasses.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.adapter.ShareAdapter;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.database.DBManager;
import com.prilenia.glasses.model.GlassModel;
import com.prilenia.glasses.util.FacePreview;
import com.prilenia.glasses.util.MyConstant;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SharePhotoActivity extends BaseNetActivity implements View.OnClickListener {
	private DBManager dbManager;// 数据库管理对象
	private ImageButton gobackBtn;// 返回按钮
	private TextView titleTv;// 标题
	private Button shareBtn;// 分享按钮
	private GridView shareGv;// 展示眼镜的GridView
	private MyApplication myApp;
	private List<GlassModel> glassList;// 数据集合
	private List<GlassModel> selectedList;// 已选中照片张数的集合对象
	private ShareAdapter shareAdapter;
	private String path;// 当前图片的路径
	private Bitmap face;
	private List<Bitmap> bitmapList;// 存放需要合成的图片bitmap对象
	/**
	 * For example, a 1080-pixel-wide screen and a 2160-pixel-wide photo give 0.5, so the photo is
	 * shrunk to half size.
	 */
	private float rate;// 屏幕宽度与照片宽度的比率
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_photo);
		myApp = (MyApplication) getApplicationContext();
		path = myApp.path;
		// The application field wins; the shared-preferences copy is the fallback, defaulting to
		// "", which then fails to decode below.
		if (path == null || "".equals(path)) {
			SharedPreferences mSp = getSharedPreferences(MyConstant.SharedPreferencesName, MODE_PRIVATE); 
			path = mSp.getString(MyConstant.SharedPreferencesPath, "");// 当前图片的路径
		}
		int width = myApp.getWindowWidth(this);// 屏幕宽度
		// A path that names no decodable image (none saved, or the file deleted) closes the screen
		// with a note.
		face = BitmapFactory.decodeFile(path);// 原照片bitmap
		if (face == null) {
			Toast.makeText(this, "照片已经丢失，请重新拍摄", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The float cast keeps the ratio from truncating: 720/1440 would be 0 in integer division,
		// but it is 0.5 here.
		rate = (float) width/face.getWidth();// 获取屏幕宽度与照片宽度的比率
		// 获取Matrix对象
		Matrix matrix = new Matrix();
		matrix.postScale(rate, rate);
		// 根据比率创建照片bitmap
		face = Bitmap.createBitmap(face, 0, 0, face.getWidth(), face.getHeight(), matrix, true);
		dbManager = myApp.dbManager;
		glassList = dbManager.queryLike();
		selectedList = new ArrayList<GlassModel>();
		bitmapList = new ArrayList<Bitmap>();
		initViews();
		shareAdapter = new ShareAdapter(this, glassList, selectedList, path);// new一个适配器对象
		shareGv.setAdapter(shareAdapter);// 为GridView添加适配器
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("选择1 - 4张图片");
		shareBtn = (Button) findViewById(R.id.operator_btn);
		shareBtn.setText("分享");
		shareBtn.setOnClickListener(this);
		shareBtn.setVisibility(View.VISIBLE);
		shareGv = (GridView) findViewById(R.id.share_gv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:// 返回按钮
			finish();
			break;
		case R.id.operator_btn:// 分享按钮
			// With nothing selected no load starts, so setBitmap's count check could never fire.
			if (selectedList.size() == 0) {
				Toast.makeText(SharePhotoActivity.this, "请选择至少一张图片", Toast.LENGTH_SHORT).show();
				return;
			}
			// One async load per selected item; each result reaches setBitmap on its own. Tiles left
			// by an earlier tap whose load failed are dropped first.
			bitmapList.clear();
			for (int i = 0; i < selectedList.size(); i++) {
				GlassModel gm = selectedList.get(i);
				// Failed and cancelled callbacks do nothing, so such an item never reaches
				// setBitmap.
				myApp.getImageLoader().loadImage(gm.getPhoto1(), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						Bitmap bitmap = null;
						// 将眼镜图片合成到原照片上
						if (selectedList.size() == 1) {
							bitmap = FacePreview.getFaceGlass(myApp, face, loadedImage, 600, 600);
						} else {
							bitmap = FacePreview.getFaceGlass(myApp, face, loadedImage, 400, 400);
						}
						setBitmap(bitmap);
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
			break;
		}
	}
	
	/**
	 * Synchronized because loader callbacks call it one by one as loads finish. Tiles are placed
	 * in completion order, which need not match selectedList order. A failed or cancelled load
	 * adds nothing, so the count for that tap is never reached; the next tap starts over.
	 */
	private synchronized void setBitmap(Bitmap bitmap) {
		bitmapList.add(bitmap);
		// 当BitmapList中的元素个数等于选择的图片数量时，对图片进行合成
		if (bitmapList.size() == selectedList.size()) {
			Bitmap resultBitmap = null;// 合成照片bitmap
			if (selectedList.size() == 1) {
				// Single layout: a 600x600 canvas. The title band is 600x100 at the top, and the
				// 320x120 question mark ends exactly at the corner, since 280+320=600 and
				// 480+120=600.
				resultBitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.RGB_565);
				// 创建一个Canvas对象，下面的代码将会往resultBitmap上绘图
				Canvas canvas = new Canvas(resultBitmap);
				// 将bitmap所代表的图片画到resultBitmap上，(0, 0)指坐标
				canvas.drawBitmap(bitmapList.get(0), 0, 0, null);
				// extractThumbnail scales and center-crops to the exact size asked for.
				// OPTIONS_RECYCLE_INPUT frees the full-size decoded resource once the crop exists.
				Bitmap tmpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark_title, null);
				tmpBitmap = ThumbnailUtils.extractThumbnail(tmpBitmap, 600, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				canvas.drawBitmap(tmpBitmap, 0, 0, null);
				tmpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark_question, null);
				tmpBitmap = ThumbnailUtils.extractThumbnail(tmpBitmap, 320, 120, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				canvas.drawBitmap(tmpBitmap, 280, 480, null);
			} else if (selectedList.size() == 2) {
				// Two tiles are stacked vertically on a 400x800 canvas. The title is 400x67,
				// keeping the 6:1 shape, and the 213x80 mark sits at 400-213=187 and 800-80=720.
				resultBitmap = Bitmap.createBitmap(400, 800, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(resultBitmap);
				canvas.drawBitmap(bitmapList.get(0), 0, 0, null);
				canvas.drawBitmap(bitmapList.get(1), 0, 400, null);
				Bitmap tmpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark_title, null);
				tmpBitmap = ThumbnailUtils.extractThumbnail(tmpBitmap, 400, 67, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				canvas.drawBitmap(tmpBitmap, 0, 0, null);
				tmpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark_question, null);
				tmpBitmap = ThumbnailUtils.extractThumbnail(tmpBitmap, 213, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				canvas.drawBitmap(tmpBitmap, 187, 720, null);
			} else if (selectedList.size() == 3) {
				// Three tiles are stacked on a 400x1200 canvas. The mark's top is 1200-80=1120,
				// keeping it in the bottom-right corner.
				resultBitmap = Bitmap.createBitmap(400, 1200, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(resultBitmap);
				canvas.drawBitmap(bitmapList.get(0), 0, 0, null);
				canvas.drawBitmap(bitmapList.get(1), 0, 400, null);
				canvas.drawBitmap(bitmapList.get(2), 0, 800, null);
				Bitmap tmpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark_title, null);
				tmpBitmap = ThumbnailUtils.extractThumbnail(tmpBitmap, 400, 67, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				canvas.drawBitmap(tmpBitmap, 0, 0, null);
				tmpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark_question, null);
				tmpBitmap = ThumbnailUtils.extractThumbnail(tmpBitmap, 213, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				canvas.drawBitmap(tmpBitmap, 187, 1120, null);
			} else {
				// Four tiles in a 2x2 grid. Only the first four bitmaps are drawn. The title is
				// 800x133, the 6:1 shape across the top. The question mark sits at 800-320=480 and
				// 800-120=680.
				resultBitmap = Bitmap.createBitmap(800, 800, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(resultBitmap);
				canvas.drawBitmap(bitmapList.get(0), 0, 0, null);
				canvas.drawBitmap(bitmapList.get(1), 400, 0, null);
				canvas.drawBitmap(bitmapList.get(2), 0, 400, null);
				canvas.drawBitmap(bitmapList.get(3), 400, 400, null);
				Bitmap tmpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark_title, null);
				tmpBitmap = ThumbnailUtils.extractThumbnail(tmpBitmap, 800, 133, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				canvas.drawBitmap(tmpBitmap, 0, 0, null);
				tmpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark_question, null);
				tmpBitmap = ThumbnailUtils.extractThumbnail(tmpBitmap, 320, 120, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				canvas.drawBitmap(tmpBitmap, 480, 680, null);
			}
			// Clearing before the save means a later tap starts from zero even if saving fails.
			bitmapList.clear();// 清空bitmapList
			// 将合成的照片存在SD卡上
			String photoPath = savePhotoToSDCard(resultBitmap);
			// An empty path is savePhotoToSDCard's failure signal, so the user stays here and can
			// tap share again.
			if ("".equals(photoPath)) {
				Toast.makeText(this, "图片获取失败，请重新分享", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, BeautifyPhotoActivity.class);
			intent.putExtra("photoPath", photoPath);
			startActivity(intent);
		}
	}
	
	/**
	 * 将bitmap对象存在SD
	 * @param bmp 要保存的图片
	 * @return 保存的文件路径，失败时为空字符串
	 */
	@SuppressLint("SimpleDateFormat")
	private String savePhotoToSDCard(Bitmap bmp) {
		// Returns "" when opening or writing the file throws.
		String filename = "";
		try {
			// mkdir creates one level only, so "glass/" is made before "share/" inside it.
			String path = Environment.getExternalStorageDirectory() + "/glass/";// 定义路径
			File fileFolder = new File(path); 
			if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
				fileFolder.mkdir();
			}
			path += "share/";
			File shareFolder = new File(path); 
			if (!shareFolder.exists()) { // 如果目录不存在，则创建一个目录
				shareFolder.mkdir();
			}
			Date date = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			// yyyyMMddHHmmss gives a 14-digit name that changes once per second.
			filename = path + dateFormat.format(date) + ".jpg";
			FileOutputStream fout = new FileOutputStream(filename);
			BufferedOutputStream bos = new BufferedOutputStream(fout);
			// The inner finally closes the stream even when compress or flush throws. The outer
			// catch then turns that failure into "".
			try {
				// Quality 100 asks for the least JPEG compression, at the cost of file size.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
			} finally {
				bos.close();
			}
		} catch (Exception e) {
			filename = "";
		}
		return filename;
	}
	
	/**
	 * These overrides of BaseNetActivity's network hooks are left empty; this screen starts no
	 * request of its own.
	 */
	@Override
	public void submitData(boolean isShowDialog) {
		
	}

	@Override
	public void resultData(String result) {
	}

	@Override
	public void onLoad() {
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// onPageEnd here pairs with onPageStart in onResume, so each visit to the screen is timed
		// as one page view.
		MobclickAgent.onPageEnd("SharePhotoScreen");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SharePhotoScreen");
		MobclickAgent.onResume(this);
	}
}
