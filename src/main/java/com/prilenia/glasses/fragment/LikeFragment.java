/*
 * Shows the user's liked glasses in a grid backed by DBManager; the grid is reloaded through
 * updateLike only when MainActivity.likeIsUpdate is set. The adapter gets the photo path from
 * MyApplication, falling back to the value saved in shared preferences when that is empty. The
 * share button opens SharePhotoActivity, but only when at least one glass is liked. The network
 * callbacks inherited from BaseFragment are left empty here.
 */
package com.prilenia.glasses.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.activity.MainActivity;
import com.prilenia.glasses.activity.SharePhotoActivity;
import com.prilenia.glasses.adapter.LikeAdapter;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.database.DBManager;
import com.prilenia.glasses.model.GlassModel;
import com.prilenia.glasses.util.MyConstant;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LikeFragment extends BaseFragment implements View.OnClickListener {

	private DBManager dbManager;
	// 主界面一些控件
	private GridView likeGv;
	private LikeAdapter likeAdapter;
	private List<GlassModel> glassList;

	private ImageButton shareBtn;

	// fragment的根view
	private View myView;

	private MyApplication myApp;
	private String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApplication) getActivity().getApplicationContext();
		path = myApp.path;
		dbManager = myApp.dbManager;
		glassList = new ArrayList<GlassModel>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.fragment_like, container, false);

		shareBtn = (ImageButton) myView.findViewById(R.id.share_btn);
		shareBtn.setOnClickListener(this);

		// GridView
		likeGv = (GridView) myView.findViewById(R.id.like_gv);
		// When the adapter has no items the grid shows empty_layout instead.
		likeGv.setEmptyView(myView.findViewById(R.id.empty_layout));
		// Falls back to the saved path when the application's path is null or empty; with no saved
		// value the adapter receives "".
		if(path == null || "".equals(path)){
			SharedPreferences mSp = getActivity().getSharedPreferences(MyConstant.SharedPreferencesName, Activity.MODE_PRIVATE);
			path = mSp.getString(MyConstant.SharedPreferencesPath, "");
		}
		// The adapter holds this same glassList instance, so updateLike can clear and refill the
		// list and then notify the adapter.
		likeAdapter = new LikeAdapter(getActivity(), glassList, path, dbManager);
		likeGv.setAdapter(likeAdapter);
		// Called once at view creation, so the grid starts empty unless the flag is already set.
		updateLike();

		return myView;
	}

	// 按钮点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_btn:
			// The like count is read fresh from the database instead of from glassList, so likes
			// made since the last reload are counted.
			List<GlassModel> tmpGlassList = dbManager.queryLike();
			if(tmpGlassList.size() == 0){
				Toast.makeText(getActivity(), "你还没有收藏喜欢的眼镜", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(getActivity(),SharePhotoActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void submitData(boolean isShowDialog) {
		
	}
	
	@Override
	public void onLoad() {
		
	}
	

	@Override
	public void resultData(String data) {
		
	}

	
	@Override
	public void afterCheckInternet() {
		
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void updateLike() {
		// The list is reloaded only when MainActivity.likeIsUpdate is set; then it is replaced as a
		// whole and the flag cleared.
		if (MainActivity.likeIsUpdate) {
			List<GlassModel> likedList = dbManager.queryLike();
			glassList.clear();
			glassList.addAll(likedList);
			likeAdapter.notifyDataSetChanged();
			MainActivity.likeIsUpdate = false;
		}
	}
	
	
	@Override
	public void onPause() {  
		super.onPause();
	    MobclickAgent.onPageEnd("LikeScreen"); 
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    // Pairs with onPageEnd in onPause under the same page name, so analytics measures time
	    // spent on this screen.
	    MobclickAgent.onPageStart("LikeScreen"); 
	}

}
