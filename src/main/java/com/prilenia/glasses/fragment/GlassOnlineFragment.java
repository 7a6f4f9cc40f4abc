/*
 * Fetches one glass record by id and shows it as a try-on page: the parsed record fills the name,
 * material, style and description, loads a detail photo scaled to the screen width, and draws the
 * glass photo onto the face bitmap in the host's ImageView. The like checkbox reads and writes its
 * state through DBManager and broadcasts each change. The first shop in the record supplies the
 * price and the buy link. Sharing copies the try-on bitmap, stamps two watermarks on it, saves it
 * and opens BeautifyPhotoActivity with the saved path.
 */
package com.prilenia.glasses.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.activity.BeautifyPhotoActivity;
import com.prilenia.glasses.activity.ShopOnlineActivity;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.database.DBManager;
import com.prilenia.glasses.model.GlassModel;
import com.prilenia.glasses.model.ShopModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.DensityUtil;
import com.prilenia.glasses.util.FacePreview;
import com.prilenia.glasses.util.JsonParse;
import com.prilenia.glasses.util.MyConstant;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@SuppressLint("ValidFragment")
public class GlassOnlineFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Stays null until the try-on image has loaded and been merged with the face; the share button
	 * shows an error toast while it is null.
	 */
	private Bitmap faceWithGlass = null;
	private ImageView faceIv;
	private Bitmap face;
	private View selectLayout;
	
	private MyApplication myApp;

	private GlassModel glass;
	private String glassId;
	/**
	 * Target width in pixels for the detail photo, used to derive its height so the aspect ratio
	 * is kept.
	 */
	private int ivWidth;

	private TextView nameTv;
	private TextView materialTv;
	private TextView styleTv;
	private TextView descriptionTv;
	private ImageView descriptionIv;
	private CheckBox likeCb;
	private Button shareBtn;
	private View priceLayout;
	private TextView priceTv;
	private Button buyBtn;

	private DBManager dbManager;

	private View shopLayout;
	private List<ShopModel> shopList;
	
	private DataGetTask dataGetTask;

	public GlassOnlineFragment() {
	}

	/**
	 * The ImageView, the face bitmap and selectLayout come from the host; this fragment only draws
	 * into the ImageView and makes selectLayout visible once a record with a non-empty id arrives.
	 */
	@SuppressLint("ValidFragment")
	public GlassOnlineFragment(ImageView faceIv,Bitmap face, View selectLayout,String glassId) {
		this.faceIv = faceIv;
		this.face = face;
		this.selectLayout = selectLayout;
		this.glassId = glassId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApplication) getActivity().getApplicationContext();
		dbManager = myApp.dbManager;
		// Screen width minus 20dp, converted to pixels for the current density.
		ivWidth = myApp.getWindowWidth(getActivity())-DensityUtil.dip2px(getActivity(), 20);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_glass_online, container, false);

		shopLayout = view.findViewById(R.id.shop_layout);
		nameTv = (TextView) view.findViewById(R.id.name_tv);
		materialTv = (TextView) view.findViewById(R.id.material_tv);
		styleTv = (TextView) view.findViewById(R.id.style_tv);
		descriptionTv = (TextView) view.findViewById(R.id.description_tv);
		descriptionIv = (ImageView) view.findViewById(R.id.description_iv);

		likeCb = (CheckBox) view.findViewById(R.id.like_cb);
		shareBtn = (Button) view.findViewById(R.id.share_btn);
		shareBtn.setOnClickListener(this);

		priceLayout = view.findViewById(R.id.price_layout);
		priceTv = (TextView)view.findViewById(R.id.price_tv);
		buyBtn = (Button) view.findViewById(R.id.buy_btn);
		
		// Starts the request as soon as the views are bound, with a progress dialog, so every
		// field used in resultData exists before a response can be handled.
		submitData(true);

		return view;
	}

	@Override
	public void submitData(boolean isShowDialog) {
		// The request URL is this endpoint with the glass id appended as the glassid query
		// parameter; isShowDialog is passed through to the task unchanged.
		String url = "http://apps.glassshop.example/api/glass_one.php";
    	String params = "?glassid="+glassId;
		dataGetTask = new DataGetTask(getActivity(),url+params, handler,isShowDialog); 
		dataGetTask.execute();
	}
	
	@Override
	public void onLoad() {
		
	}
	
	@Override
	public void resultData(String result) {
		
		glass = JsonParse.getGlassOnline(result);

		// An empty glass id means no usable record, so nothing is filled in and the shop and
		// select layouts keep their current visibility.
		if (!"".equals(glass.getGlassId())) {
			nameTv.setText(glass.getGlassName());
			String material = "";
			if ("".equals(glass.getMaterial())) {
				material = "-";
			} else {
				material = glass.getMaterial();
			}

			// Style joins frame and shape with a slash: frame "full" and shape "round" give
			// "full/round", an empty frame gives just "round", and both empty fall through to "-".
			String style = glass.getFrame();
			if ("".equals(style)) {
				style = glass.getShape();
			} else {
				if (!"".equals(glass.getShape()))
					style += "/" + glass.getShape();
			}
			if ("".equals(style))
				style = "-";
			materialTv.setText("材质：" + material);
			styleTv.setText("款式：" + style);
			descriptionTv.setText(glass.getDescription());
			
			// 获取detail描述图片
			String detailPhoto = glass.getPhoto2();
			if (detailPhoto != null && !"".equals(detailPhoto)) {
				myApp.getImageLoader().loadImage(detailPhoto, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						int w = loadedImage.getWidth();
						int h = loadedImage.getHeight();
						// Height scales by the image's own ratio, with float division so the
						// fraction is kept: an 800x400 image and ivWidth 700 give 400/800*700 =
						// 350.
						int ivH = (int) ((float)h/w*ivWidth);
						ViewGroup.LayoutParams param = descriptionIv.getLayoutParams();
						param.height = ivH;
						descriptionIv.setLayoutParams(param);
						descriptionIv.setImageBitmap(loadedImage);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
				
			}

			// 获取试戴的眼镜
			final String originUrl = glass.getPhoto1();
			myApp.getImageLoader().loadImage(originUrl, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap glassImage) {
					// The merged bitmap is kept in faceWithGlass, because the share button works
					// from it.
					faceWithGlass = FacePreview.getCenterGlass(myApp, face, glassImage);
					faceIv.setImageBitmap(faceWithGlass);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			
			
			// The listener is removed before the stored state is applied, so that setting it from
			// the database does not write the value back or send a broadcast.
			likeCb.setOnCheckedChangeListener(null);
			likeCb.setChecked(dbManager.queryIsLike(glass.getGlassId()));
			likeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Saves the id and try-on photo URL with the new state, then tells other
					// screens through a broadcast with action ACTIVITY_UPDATE_LIKE and data "all".
					dbManager.updateIsLike(glass.getGlassId(),glass.getPhoto1(),isChecked);
					
					// 发送收藏改变的消息
					Intent intent = new Intent();
					intent.setAction(MyConstant.ACTIVITY_UPDATE_LIKE);
					intent.putExtra("data", "all");
					getActivity().sendBroadcast(intent);
				}
			});

			shopList = glass.getShopList();
			if (shopList != null && shopList.size() > 0) {
				// Only the first shop is used; its price is shown with the currency sign stripped.
				// The buy click listener and the price row are set up only when at least one shop
				// exists.
				priceTv.setText(shopList.get(0).getPrice().replace("￥", ""));
				buyBtn.setOnClickListener(this);
				priceLayout.setVisibility(View.VISIBLE);
			}
			selectLayout.setVisibility(View.VISIBLE);
			shopLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_btn:
			if (faceWithGlass == null) {
				Toast.makeText(getActivity(), "图片获取失败，请重新分享", Toast.LENGTH_SHORT).show();
			} else {
				// The copy is a mutable RGB_565 bitmap, so the watermarks are drawn on it and the
				// on-screen faceWithGlass stays unchanged.
				Bitmap bitmapNoRound = faceWithGlass.copy(Bitmap.Config.RGB_565, true);
				bitmapNoRound = FacePreview.getShareBitmap(myApp, bitmapNoRound);
				
				Canvas c = new Canvas(bitmapNoRound);
		    	// The title watermark is fitted to 600x100 at the top-left corner, and the
		    	// question watermark to 320x120 at (280, 480). OPTIONS_RECYCLE_INPUT frees each
		    	// decoded resource after its thumbnail is made.
		    	Bitmap titleBm = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(this.getResources(), R.drawable.watermark_title, null), 600, 100,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		    	c.drawBitmap(titleBm, 0, 0, null); 
		    	Bitmap questionBm = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(this.getResources(), R.drawable.watermark_question, null), 320, 120,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		    	c.drawBitmap(questionBm, 280, 480, null);

				if (bitmapNoRound != null) {
					// The saved file path is handed to the next screen under the "photoPath"
					// extra.
					String path = DensityUtil.savePhotoToSDCard(bitmapNoRound);
					Intent intent = new Intent(getActivity(),BeautifyPhotoActivity.class);
					intent.putExtra("photoPath", path);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "图片获取失败，请重新分享", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.buy_btn:
			if(shopList != null && shopList.size() > 0){
				String url = shopList.get(0).getUrl();
				String shopUrl = "http://shop.prilenia.cn";
				// The in-app shop screen opens only when the first shop's URL contains the shop
				// host string; any other URL makes the click do nothing.
				if(url.contains(shopUrl)){
					Intent intent = new Intent(getActivity(),ShopOnlineActivity.class);
					intent.putExtra("url", url);
					getActivity().startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void afterCheckInternet() {
		// Reloads with a dialog only when checkInternet reports a connection.
		if(checkInternet()){
			refreshData(true);
		}
	}
	
	@Override
	public void onPause() {  
		super.onPause();
	    // Page timing for analytics; onPageEnd here pairs with onPageStart in onResume under the
	    // same page name.
	    MobclickAgent.onPageEnd("GlassOnlineScreen"); 
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    MobclickAgent.onPageStart("GlassOnlineScreen"); 
	}
}
