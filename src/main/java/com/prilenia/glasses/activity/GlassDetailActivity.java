/*
 * Shows one pair of glasses from values passed as intent extras; this screen makes no network
 * request. initViews fills the text views and hides each optional field, with its label view, when
 * the value is null or empty. The second photo loads asynchronously, and the view's height is set
 * from the bitmap's aspect ratio at the fixed width ivWidth.
 */
package com.prilenia.glasses.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.util.DensityUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

/**
 * 眼镜详情界面
 */
public class GlassDetailActivity extends BaseNetActivity implements View.OnClickListener {

	private ImageButton gobackBtn;
	private View materialView, frameView, shapeView;
	private ImageView photoIv;
	private TextView glassnameTv, tradeTv, materialTv, frameTv, shapeTv, descriptionTv;
	
	private MyApplication myApp;
	private String glassname, trade, material, frame, shape, description, photo2;
	/**
	 * Window width minus 30dp; the photo height is computed for this width.
	 */
	private int ivWidth;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_glass_detail);
		
		myApp = (MyApplication) getApplicationContext();
		
		glassname = getIntent().getStringExtra("glassname");
		trade = getIntent().getStringExtra("trade");
		material = getIntent().getStringExtra("material");
		frame = getIntent().getStringExtra("frame");
		shape = getIntent().getStringExtra("shape");
		description = getIntent().getStringExtra("description");
		photo2 = getIntent().getStringExtra("photo2");
		
		ivWidth = myApp.getWindowWidth(this)-DensityUtil.dip2px(this, 30);
		
		initViews();
	}

	private void initViews() {
		gobackBtn = (ImageButton)findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);
		
		materialView = findViewById(R.id.material_view);
		frameView = findViewById(R.id.frame_view);
		shapeView = findViewById(R.id.shape_view);
		photoIv = (ImageView)findViewById(R.id.photo_iv);
		
		glassnameTv = (TextView)findViewById(R.id.glassname_tv);
		glassnameTv.setText(glassname);
		
		tradeTv = (TextView)findViewById(R.id.trade_tv);
		tradeTv.setText(trade);
		
		materialTv = (TextView)findViewById(R.id.material_tv);
		materialTv.setText(material);
		
		frameTv = (TextView)findViewById(R.id.frame_tv);
		frameTv.setText(frame);
		
		shapeTv = (TextView)findViewById(R.id.shape_tv);
		shapeTv.setText(shape);
		
		descriptionTv = (TextView)findViewById(R.id.description_tv);
		descriptionTv.setText(description);
		
		// Material, frame and shape each hide both their companion view and their text;
		// description and photo have only one view to hide.
		if(material==null||"".equals(material)) {
			materialView.setVisibility(View.GONE);
			materialTv.setVisibility(View.GONE);
		}
		
		if(frame==null||"".equals(frame)) {
			frameView.setVisibility(View.GONE);
			frameTv.setVisibility(View.GONE);
		}
		
		if(shape==null||"".equals(shape)) {
			shapeView.setVisibility(View.GONE);
			shapeTv.setVisibility(View.GONE);
		}
		
		if(description==null||"".equals(description)) {
			descriptionTv.setVisibility(View.GONE);
		}
		
		if(photo2==null||"".equals(photo2)) {
			photoIv.setVisibility(View.GONE);
		}
		else {
			// loadImage returns the bitmap to the listener instead of binding it to a view, so the
			// height can be set before the image is shown.
			myApp.getImageLoader().loadImage(photo2, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				
				// On failure or cancel the view stays visible with its layout height and no
				// bitmap.
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					int width = loadedImage.getWidth();
					int height = loadedImage.getHeight();
					
					// Example: an 800x600 bitmap gives 0.75, and with ivWidth 1050 the height is
					// 787 (787.5 truncated by the cast).
					float ratio = (float)height/width;
					
					int ivHeight = (int) (ivWidth*ratio);
					
					ViewGroup.LayoutParams params = photoIv.getLayoutParams();
					params.height = ivHeight;
					photoIv.setLayoutParams(params);
					
					photoIv.setImageBitmap(loadedImage);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.goback_btn: {
				finish();
				break;
			}
		}
	}

	/**
	 * The network callbacks below are left empty because this screen sends no request.
	 */
	@Override
	public void submitData(boolean showDialog) {
		
	}

	@Override
	public void onLoad() {
		
	}

	@Override
	public void resultData(String data) {
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page record that onResume starts under the same name.
		MobclickAgent.onPageEnd("GlassDetailScreen");
	    MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GlassDetailScreen");
	    MobclickAgent.onResume(this);
	}
}
