/*
 * Shows a browsable strip of glasses-on-face previews, one item at a time, in a two-page
 * ViewSwitcher that the user moves through with arrow buttons or horizontal swipes. Items arrive a
 * page at a time: submitData builds the list query, and resultData parses a page into glassList,
 * keeping an empty-id placeholder at the end while more pages may exist. backward, forward and
 * resultData each fill the hidden next view (photo, like checkbox, buy button) and then call
 * showNext. selectedIndex, hasMore, pagex and glassList are shared by all of them, and nowIv and
 * nowChk always point at the view currently on screen.
 */
package com.prilenia.glasses.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;
import android.widget.ViewSwitcher.ViewFactory;

import com.prilenia.glasses.R;
import com.prilenia.glasses.activity.AlbumActivity;
import com.prilenia.glasses.activity.BeautifyPhotoActivity;
import com.prilenia.glasses.activity.CategoryActivity;
import com.prilenia.glasses.activity.GlassActivity;
import com.prilenia.glasses.activity.MainActivity;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.database.DBManager;
import com.prilenia.glasses.model.CategoryModel;
import com.prilenia.glasses.model.GlassModel;
import com.prilenia.glasses.model.ShopModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.DensityUtil;
import com.prilenia.glasses.util.FacePreview;
import com.prilenia.glasses.util.ImageManager2;
import com.prilenia.glasses.util.JsonParse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChooseGlassFragment extends BaseFragment implements OnClickListener, OnTouchListener, ViewFactory {
	/**
	 * -1 means no item is shown yet, and resultData then builds the first view instead of
	 * advancing.
	 */
	private int selectedIndex = -1;// 当前显示的眼镜是第几个数据

	private String path;
	private DBManager dbManager;
	private MyApplication myApp;

	private View myView;
	private View emptyLayout;
	private Button rephotoBtn;
	private Button categoryBtn;
	private Button shareBtn;
	private ImageButton backwardBtn;
	private ImageButton forwardBtn;

	private List<GlassModel> glassList;
	private ViewSwitcher changeGlassVs;
	private Bitmap face;

	private ImageView nowIv;
	private CheckBox nowChk;

	/**
	 * True while the last page came back full, so glassList ends with a placeholder entry that is
	 * never displayed.
	 */
	private boolean hasMore = false;// 是否有更多数据

	/**
	 * Ratio of window width to photo width, used to scale the face photo to the screen width.
	 */
	private float rate = 0; // 缩放比例
	/**
	 * Kept so onDestroy can cancel a request that is still running.
	 */
	private DataGetTask dataGetTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myApp = (MyApplication) getActivity().getApplicationContext();
		dbManager = myApp.dbManager;
		int width = myApp.getWindowWidth(getActivity());

		glassList = new ArrayList<GlassModel>();

		path = myApp.path;
		face = BitmapFactory.decodeFile(path);
		// A lost photo (the file deleted) leaves nothing to scale; 重拍 then picks another.
		if (face == null) {
			return;
		}
		// Example: a 720-pixel-wide window and a 1440-pixel-wide photo give a rate of 0.5, so the
		// photo is scaled to 720 by half its height.
		rate = (float) width / (float) face.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(rate, rate);
		// The filter flag asks for smoothed scaling rather than nearest-pixel sampling.
		face = Bitmap.createBitmap(face, 0, 0, face.getWidth(), face.getHeight(), matrix, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		myView = inflater.inflate(R.layout.fragment_choose_glass, container, false);
		rephotoBtn = (Button) myView.findViewById(R.id.rephoto_btn);
		rephotoBtn.setOnClickListener(this);
		categoryBtn = (Button) myView.findViewById(R.id.category_btn);
		categoryBtn.setOnClickListener(this);
		shareBtn = (Button) myView.findViewById(R.id.share_btn);
		shareBtn.setOnClickListener(this);
		backwardBtn = (ImageButton) myView.findViewById(R.id.backward_btn);
		backwardBtn.setOnClickListener(this);
		forwardBtn = (ImageButton) myView.findViewById(R.id.forward_btn);
		forwardBtn.setOnClickListener(this);
		// Both arrows stay hidden until resultData knows whether any items exist.
		backwardBtn.setVisibility(View.GONE);
		forwardBtn.setVisibility(View.GONE);

		emptyLayout = myView.findViewById(R.id.empty_layout);
		emptyLayout.setOnClickListener(this);
		emptyLayout.setVisibility(View.GONE);
		changeGlassVs = (ViewSwitcher) myView.findViewById(R.id.change_glass_vs);
		changeGlassVs.setFactory(this);
		changeGlassVs.setBackgroundColor(0xffeeeeee);
		changeGlassVs.setOnTouchListener(this);
		changeGlassVs.setOnClickListener(null);
		// INVISIBLE rather than GONE keeps the switcher's space in the layout while the first page
		// loads.
		changeGlassVs.setVisibility(View.INVISIBLE);

		// A new view shows nothing yet, so the first page builds its first view again.
		selectedIndex = -1;
		refreshData(true);

		return myView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops a late response from touching views of a destroyed fragment.
		if (dataGetTask != null) {
			dataGetTask.cancel(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the empty notice leads to the same category picker as the category button, and
		// both return through request code 101.
		case R.id.empty_layout:
		case R.id.category_btn:
			Intent categoryIntent = new Intent(getActivity(), CategoryActivity.class);
			startActivityForResult(categoryIntent, 101);
			break;
		case R.id.rephoto_btn:
			Intent rephotoIntent = new Intent(getActivity(), AlbumActivity.class);
			rephotoIntent.putExtra("nowPath", path);
			startActivity(rephotoIntent);
			break;
		case R.id.share_btn:
			try {
				// The drawing cache is turned off again on every path below so it is not left
				// enabled on the shown view.
				nowIv.setDrawingCacheEnabled(true);
				BitmapDrawable temp = (BitmapDrawable) nowIv.getDrawable();
				if (temp == null) {
					Toast.makeText(getActivity(), "图片获取失败，请重新分享", Toast.LENGTH_SHORT).show();
					nowIv.setDrawingCacheEnabled(false);
					break;
				}
				// copy with true yields a mutable bitmap, which the Canvas below needs in order to
				// draw onto it.
				Bitmap bitmap = temp.getBitmap().copy(Bitmap.Config.RGB_565, true);
				nowIv.setDrawingCacheEnabled(false);
				bitmap = FacePreview.getShareBitmap(myApp, bitmap);
				Canvas canvas = new Canvas(bitmap);
				Bitmap header_b = BitmapFactory.decodeResource(getResources(), R.drawable.watermark_title, null);
				// The header is fitted to 600 by 100 and drawn at the top-left corner, and the
				// footer is fitted to 320 by 120 and drawn at (280, 480). OPTIONS_RECYCLE_INPUT
				// frees the decoded source after each fit.
				header_b = ThumbnailUtils.extractThumbnail(header_b, 600, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				canvas.drawBitmap(header_b, 0, 0, null);
				Bitmap footer_b = BitmapFactory
						.decodeResource(getResources(), R.drawable.watermark_question, null);
				footer_b = ThumbnailUtils.extractThumbnail(footer_b, 320, 120, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				canvas.drawBitmap(footer_b, 280, 480, null);
				if (bitmap == null) {
					Toast.makeText(getActivity(), "图片获取失败，请重新分享", Toast.LENGTH_SHORT).show();
					break;
				}
				String photoPath = DensityUtil.savePhotoToSDCard(bitmap);
				// An empty path from the save is treated as a failed save.
				if ("".equals(photoPath)) {
					Toast.makeText(getActivity(), "图片获取失败，请重新分享", Toast.LENGTH_SHORT).show();
					break;
				}
				// 分享
				Intent beautifyIntent = new Intent(getActivity(), BeautifyPhotoActivity.class);
				beautifyIntent.putExtra("photoPath", photoPath);
				startActivity(beautifyIntent);
			} catch (Exception e) {
				Toast.makeText(getActivity(), "图片获取失败，请重新分享", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.backward_btn:
			backward();
			break;
		case R.id.forward_btn:
			forward();
			break;
		}
	}

	@Override
	public View makeView() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.viewswitcher_changeglass, null);
		ViewSwitcher.LayoutParams params = new ViewSwitcher.LayoutParams(ViewSwitcher.LayoutParams.MATCH_PARENT,
				ViewSwitcher.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		return view;
	}

	/**
	 * Steps one item back by filling the hidden page and sliding it in from the left. Nothing
	 * happens at index 0.
	 */
	private void backward() {
		if (selectedIndex > 0) {
			selectedIndex--;
			changeGlassVs.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_in));
			changeGlassVs.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_out));
			final ImageView iv = (ImageView) changeGlassVs.getNextView().findViewById(R.id.person_iv);
			nowIv = iv;

			// ImageManager2 drops a late picture of an item this view no longer shows.
			ImageManager2.from(getActivity()).displayImage(iv, path, glassList.get(selectedIndex).getPhoto1(),
					android.R.color.transparent);

			final CheckBox likeCb = (CheckBox) changeGlassVs.getNextView().findViewById(R.id.like_cb);
			nowChk = likeCb;
			// The old listener is removed first so setting the stored state does not write a like
			// back to the database.
			likeCb.setOnCheckedChangeListener(null);
			likeCb.setChecked(dbManager.queryIsLike(glassList.get(selectedIndex).getGlassId()));
			likeCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The index is read when the box is tapped, not when the listener is made, so
					// the like is saved for whatever item is selected at that moment.
					dbManager.updateIsLike(glassList.get(selectedIndex).getGlassId(), glassList.get(selectedIndex)
							.getPhoto1(), isChecked);
					MainActivity.likeIsUpdate = true;
				}
			});

			final ImageButton buyBtn = (ImageButton) changeGlassVs.getNextView().findViewById(R.id.buy_btn);
			List<ShopModel> shopList = glassList.get(selectedIndex).getShopList();
			String url = null;
			// Only the first shop's URL decides the buy button, and a missing or empty URL hides
			// it.
			if (shopList.size() > 0) {
				url = shopList.get(0).getUrl();
			}

			if (url == null || "".equals(url)) {
				buyBtn.setOnClickListener(null);
				buyBtn.setVisibility(View.GONE);
			} else {
				buyBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The buy screen returns through request code 102, and onActivityResult
						// then refreshes the like state.
						if (selectedIndex != -1) {
							Intent intent = new Intent(getActivity(), GlassActivity.class);
							intent.putExtra("glassid", glassList.get(selectedIndex).getGlassId());
							intent.putExtra("path", path);
							startActivityForResult(intent, 102);
						}
					}
				});
				buyBtn.setVisibility(View.VISIBLE);
			}
			changeGlassVs.showNext();

			if (selectedIndex == 0) {
				backwardBtn.setVisibility(View.GONE);
			}
			forwardBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Steps one item forward, or asks for the next page when the selection sits just before the
	 * placeholder.
	 */
	private void forward() {
		// && binds tighter than ||, so the limit is size - 2 while a placeholder ends the list and
		// size - 1 otherwise. Example: 11 entries with a placeholder allow moving up to index 9.
		// At index 9 the else branch loads the next page instead.
		if (hasMore && selectedIndex < glassList.size() - 2 || !hasMore && selectedIndex < glassList.size() - 1) {
			selectedIndex++;
			changeGlassVs.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_in));
			changeGlassVs.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_out));
			final ImageView iv = (ImageView) changeGlassVs.getNextView().findViewById(R.id.person_iv);
			nowIv = iv;
			// ImageManager2 drops a late picture of an item this view no longer shows.
			ImageManager2.from(getActivity()).displayImage(iv, path, glassList.get(selectedIndex).getPhoto1(),
					android.R.color.transparent);

			final CheckBox likeCb = (CheckBox) changeGlassVs.getNextView().findViewById(R.id.like_cb);
			nowChk = likeCb;
			likeCb.setOnCheckedChangeListener(null);
			likeCb.setChecked(dbManager.queryIsLike(glassList.get(selectedIndex).getGlassId()));
			likeCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					dbManager.updateIsLike(glassList.get(selectedIndex).getGlassId(), glassList.get(selectedIndex)
							.getPhoto1(), isChecked);
					MainActivity.likeIsUpdate = true;
				}
			});

			final ImageButton buyBtn = (ImageButton) changeGlassVs.getNextView().findViewById(R.id.buy_btn);
			List<ShopModel> shopList = glassList.get(selectedIndex).getShopList();
			String url = null;
			if (shopList.size() > 0) {
				url = shopList.get(0).getUrl();
			}

			if (url == null || "".equals(url)) {
				buyBtn.setOnClickListener(null);
				buyBtn.setVisibility(View.GONE);
			} else {
				buyBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selectedIndex != -1) {
							Intent intent = new Intent(getActivity(), GlassActivity.class);
							intent.putExtra("glassid", glassList.get(selectedIndex).getGlassId());
							intent.putExtra("path", path);
							startActivityForResult(intent, 102);
						}
					}
				});
				buyBtn.setVisibility(View.VISIBLE);
			}
			changeGlassVs.showNext();

			backwardBtn.setVisibility(View.VISIBLE);
			// The forward arrow hides only at the true last item, when no more pages are expected.
			if (!hasMore && selectedIndex == glassList.size() - 1) {
				forwardBtn.setVisibility(View.GONE);
			}
		} else if (hasMore && selectedIndex == glassList.size() - 2) {
			// The selection does not move here; resultData advances it once the page arrives.
			pagex++;
			submitData(true);
		}
	}

	private int downX;
	private int upX;
	private static final int FLING_MIN_DISTANCE = 80;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) event.getX();
			return false;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			upX = (int) event.getX();
			// A finger moving right by more than 80 pixels goes back. Example: down at 300, up at
			// 200 is a 100-pixel move left, so forward() runs.
			if (upX - downX > FLING_MIN_DISTANCE) {
				backward();
				return true;
			}
			if (downX - upX > FLING_MIN_DISTANCE) {
				forward();
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	@Override
	public void submitData(boolean isShowDialog) {
		if (checkInternet()) {
			// The query carries the page number, page length, and one key=value pair for each
			// stored category.
			String query = "?pagex=" + pagex + "&len=" + len;
			List<CategoryModel> categories = dbManager.queryCategory();
			for (int i = 0; i < categories.size(); i++) {
				String categoryVal = "";
				// A category whose value is 全部 is sent with an empty value.
				if ("全部".equals(categories.get(i).getValue())) {
					categoryVal = "";
				} else {
					categoryVal = categories.get(i).getValue();
				}
				query += "&" + categories.get(i).getKey() + "=" + categoryVal;
			}
			dataGetTask = new DataGetTask(getActivity(), "http://apps.optical.example/api/glass_list.php" + query,
					handler, isShowDialog);
			dataGetTask.execute();
		}
	}

	@Override
	public void onLoad() {

	}

	@Override
	public void resultData(String json) {
		// Parses one page and merges it into glassList. It then shows the first item, advances
		// past the old end, or just updates the arrows.
		List<GlassModel> page = JsonParse.getGlassList(json);
		boolean doNext = false;

		// This is checked before the placeholder is removed: the user was waiting at size - 2, and
		// the new page has items to move into.
		if (selectedIndex > -1 && selectedIndex == glassList.size() - 2 && page.size() > 0) {
			doNext = true;
		}

		// Page 1 replaces the whole list. A later page first drops the trailing placeholder added
		// by the previous full page.
		if (pagex == 1) {
			glassList.clear();
		} else if (glassList.size() > 0) {
			glassList.remove(glassList.size() - 1);
		}

		glassList.addAll(page);

		// A page as long as len suggests more may follow, so a placeholder with an empty id is
		// appended. Example: if len were 10, a full page makes 11 entries, with the placeholder at
		// index 10. A following page of 4 removes it, leaves 14 real items and sets hasMore to
		// false.
		if (glassList.size() > 0 && page.size() >= len) {
			hasMore = true;
			GlassModel glass = new GlassModel();
			glass.setGlassId("");
			glassList.add(glass);
		} else {
			hasMore = false;
		}

		// The first page fills the next view with item 0 and shows it without animation. An empty
		// result shows the empty notice instead.
		if (selectedIndex == -1) {
			if (glassList.size() > 0) {
				final ImageView iv = (ImageView) changeGlassVs.getNextView().findViewById(R.id.person_iv);
				nowIv = iv;
				ImageManager2.from(getActivity()).displayImage(iv, path, glassList.get(0).getPhoto1(),
						android.R.color.transparent);

				final CheckBox likeCb = (CheckBox) changeGlassVs.getNextView().findViewById(R.id.like_cb);
				nowChk = likeCb;
				likeCb.setOnCheckedChangeListener(null);
				likeCb.setChecked(dbManager.queryIsLike(glassList.get(0).getGlassId()));
				likeCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Index 0 is fixed here because this listener belongs to the first page,
						// built while the selection becomes 0.
						dbManager.updateIsLike(glassList.get(0).getGlassId(), glassList.get(0).getPhoto1(), isChecked);
						MainActivity.likeIsUpdate = true;
					}
				});

				final ImageButton buyBtn = (ImageButton) changeGlassVs.getNextView().findViewById(R.id.buy_btn);
				List<ShopModel> shopList = glassList.get(0).getShopList();
				String url = null;
				if (shopList.size() > 0) {
					url = shopList.get(0).getUrl();
				}

				if (url == null || "".equals(url)) {
					buyBtn.setOnClickListener(null);
					buyBtn.setVisibility(View.GONE);
				} else {
					buyBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (selectedIndex != -1) {
								Intent intent = new Intent(getActivity(), GlassActivity.class);
								intent.putExtra("glassid", glassList.get(selectedIndex).getGlassId());
								intent.putExtra("path", path);
								startActivityForResult(intent, 102);
							}
						}
					});
					buyBtn.setVisibility(View.VISIBLE);
				}

				changeGlassVs.setInAnimation(null);
				changeGlassVs.setOutAnimation(null);
				changeGlassVs.showNext();
				changeGlassVs.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				backwardBtn.setVisibility(View.GONE);
				forwardBtn.setVisibility(View.VISIBLE);
				selectedIndex = 0;
			} else {
				changeGlassVs.setVisibility(View.INVISIBLE);
				emptyLayout.setVisibility(View.VISIBLE);
				backwardBtn.setVisibility(View.GONE);
				forwardBtn.setVisibility(View.GONE);
			}
		} else if (doNext) {
			// The selection moves onto the first item of the new page, in the slot where the
			// placeholder was.
			selectedIndex++;
			final ImageView iv = (ImageView) changeGlassVs.getNextView().findViewById(R.id.person_iv);
			nowIv = iv;
			ImageManager2.from(getActivity()).displayImage(iv, path, glassList.get(selectedIndex).getPhoto1(),
					android.R.color.transparent);

			final CheckBox likeCb = (CheckBox) changeGlassVs.getNextView().findViewById(R.id.like_cb);
			nowChk = likeCb;
			likeCb.setOnCheckedChangeListener(null);
			likeCb.setChecked(dbManager.queryIsLike(glassList.get(selectedIndex).getGlassId()));
			likeCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					dbManager.updateIsLike(glassList.get(selectedIndex).getGlassId(), glassList.get(selectedIndex)
							.getPhoto1(), isChecked);
					MainActivity.likeIsUpdate = true;
				}
			});

			final ImageButton buyBtn = (ImageButton) changeGlassVs.getNextView().findViewById(R.id.buy_btn);
			List<ShopModel> shopList = glassList.get(selectedIndex).getShopList();
			String url = null;
			if (shopList.size() > 0) {
				url = shopList.get(0).getUrl();
			}

			if (url == null || "".equals(url)) {
				buyBtn.setOnClickListener(null);
				buyBtn.setVisibility(View.GONE);
			} else {
				buyBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selectedIndex != -1) {
							Intent intent = new Intent(getActivity(), GlassActivity.class);
							intent.putExtra("glassid", glassList.get(selectedIndex).getGlassId());
							intent.putExtra("path", path);
							startActivityForResult(intent, 102);
						}
					}
				});
				buyBtn.setVisibility(View.VISIBLE);
			}

			// Sliding from the right matches a forward move.
			changeGlassVs.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_in));
			changeGlassVs.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_out));
			changeGlassVs.showNext();

			backwardBtn.setVisibility(View.VISIBLE);
			if (!hasMore && selectedIndex == glassList.size() - 1) {
				forwardBtn.setVisibility(View.GONE);
			}
		} else if (!hasMore && selectedIndex == glassList.size() - 1) {
			// The next page came back empty: the glasses shown are the last ones.
			forwardBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterCheckInternet() {
		// A reload is started only when the connection check succeeds.
		if (checkInternet()) {
			refreshData(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 returns from the category picker. OK restarts at page 1 with no selection, so
		// resultData rebuilds the first view under the new filter.
		if (requestCode == 101) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				selectedIndex = -1;
				pagex = 1;
				submitData(true);
				break;
			case Activity.RESULT_CANCELED:
				break;
			}
		} else if (requestCode == 102) {
			updateLike();
			MainActivity.likeIsUpdate = true;
		}
	}

	/**
	 * 获取更新
	 */
	public void updateLike() {
		// Runs only when an item is shown and the detail screen marked a change. Clearing the flag
		// makes it run once for each change.
		if (selectedIndex != -1 && MainActivity.glassIsUpdate) {
			nowChk.setChecked(dbManager.queryIsLike(glassList.get(selectedIndex).getGlassId()));
			MainActivity.glassIsUpdate = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page session opened in onResume, so each visible stretch of the
		// screen is counted once.
		MobclickAgent.onPageEnd("ChooseGlassScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChooseGlassScreen");
	}

}
