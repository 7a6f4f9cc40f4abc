/*
 * Hosts the app's main screen, where five bottom buttons each switch the content area to one
 * fragment through setTabSelection. That method records the chosen index and calls clearSelection
 * to reset every button and hide every existing fragment. It then highlights the chosen button and
 * either adds that tab's fragment under a tag or shows the retained one, all in one transaction. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, sets the static
 * glassIsUpdate and likeIsUpdate flags and passes location updates to the nearby fragment while
 * the activity is started. The back key needs a second press within two seconds to finish, and the
 * options menu offers an about dialog and an exit confirmation.
 */
package com.prilenia.glasses.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.fragment.AccountFragment;
import com.prilenia.glasses.fragment.ChooseGlassFragment;
import com.prilenia.glasses.fragment.DiscoveryFragment;
import com.prilenia.glasses.fragment.LikeFragment;
import com.prilenia.glasses.fragment.NearbyFragment;
import com.prilenia.glasses.util.MyConstant;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

/**
 * 主界面，底部五个tab切换对应的Fragment
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

	
	//选择镜框按钮
	private Button chooseGlassBtn;
	/**
	 * The index values 0–4 must stay in step with the tab numbers in setTabSelection's javadoc.
	 */
	private final int CHOOSE_GLASS_INDEX = 0;
	//喜欢按钮
	private Button likeBtn;
	/**
	 * Shared static flags raised by the receiver and by onActivityResult; likeIsUpdate starts true
	 * while glassIsUpdate starts false, and being static they outlive any single instance of this
	 * activity.
	 */
	public static boolean glassIsUpdate = false;
	public static boolean likeIsUpdate = true;
	/**
	 * These index constants are the case labels in setTabSelection, so each must stay unique.
	 */
	private final int LIKE_INDEX = 1;
	//发现按钮
	private Button discoveryBtn;
	private final int DISCOVERY_INDEX = 2;
	//附近按钮
	private Button nearbyBtn;
	private final int NEARBY_INDEX = 3;
	//帐号按钮
	private Button accountBtn;
	private final int ACCOUNT_INDEX = 4;
	
	private ChooseGlassFragment chooseGlassFragment;
	private LikeFragment likeFragment;
	private DiscoveryFragment discoveryFragment;
	private NearbyFragment nearbyFragment;
	private AccountFragment accountFragment;
	
	private FragmentManager fragmentManager;
	//当前选中的页面
	private int index = -1;

	//选择镜框图标
	private Drawable chooseGlassDrawable;
	private Drawable likeDrawable;
	private Drawable discoveryDrawable;
	private Drawable nearbyDrawable;
	private Drawable accountDrawable;
	
	//上次按返回键的时间
	private long mkeyTime;
	
	//广播接收者
	private MainReceiveBroadCast mainReceiveBroadCast;
	
	//动态绘图
	private Drawable dynDrawable;
	
	//判断activity当前所处的状态
	private boolean isActive = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//友盟升级
		UmengUpdateAgent.update(this);
		setContentView(R.layout.activity_main);
		
		//广播接受者，收听广播
		mainReceiveBroadCast = new MainReceiveBroadCast();
		//注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyConstant.ACTIVITY_UPDATE_LIKE);
		filter.addAction(MyConstant.ACTIVITY_LOCATION);
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// activity instance and not only while it is visible.
		registerReceiver(mainReceiveBroadCast, filter);
		
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mainReceiveBroadCast);
	}
	
	/**
	 * 初始化
	 */
	private void initViews() {
		chooseGlassBtn = (Button) findViewById(R.id.choose_glass_btn);
		chooseGlassBtn.setOnClickListener(this);
		likeBtn = (Button) findViewById(R.id.like_btn);
		likeBtn.setOnClickListener(this);
		discoveryBtn = (Button) findViewById(R.id.discovery_btn);
		discoveryBtn.setOnClickListener(this);
		nearbyBtn = (Button) findViewById(R.id.nearby_btn);
		nearbyBtn.setOnClickListener(this);
		accountBtn = (Button) findViewById(R.id.account_btn);
		accountBtn.setOnClickListener(this);
		
		chooseGlassDrawable = this.getResources().getDrawable(R.drawable.btn_choose_glass);
		// setCompoundDrawables draws a drawable within its own bounds, so each icon gets bounds of
		// its minimum size; the pressed icons in setTabSelection are given bounds the same way.
		chooseGlassDrawable.setBounds(0, 0, chooseGlassDrawable.getMinimumWidth(), chooseGlassDrawable.getMinimumHeight());
		likeDrawable = this.getResources().getDrawable(R.drawable.btn_like);
		likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());
		discoveryDrawable = this.getResources().getDrawable(R.drawable.btn_discovery);
		discoveryDrawable.setBounds(0, 0, discoveryDrawable.getMinimumWidth(), discoveryDrawable.getMinimumHeight());
		nearbyDrawable = this.getResources().getDrawable(R.drawable.btn_nearby);
		nearbyDrawable.setBounds(0, 0, nearbyDrawable.getMinimumWidth(), nearbyDrawable.getMinimumHeight());
		accountDrawable = this.getResources().getDrawable(R.drawable.btn_account);
		accountDrawable.setBounds(0, 0, accountDrawable.getMinimumWidth(), accountDrawable.getMinimumHeight());
		
		fragmentManager = getSupportFragmentManager();
		// After a recreation the fragment manager has already restored the tabs' fragments: they
		// are taken up again by their tags, so setTabSelection shows them instead of adding more.
		chooseGlassFragment = (ChooseGlassFragment) fragmentManager.findFragmentByTag("chooseGlass");
		likeFragment = (LikeFragment) fragmentManager.findFragmentByTag("like");
		discoveryFragment = (DiscoveryFragment) fragmentManager.findFragmentByTag("discovery");
		nearbyFragment = (NearbyFragment) fragmentManager.findFragmentByTag("nearby");
		accountFragment = (AccountFragment) fragmentManager.findFragmentByTag("account");
        // Opens on the choose-glass tab; a restored fragment for it is shown rather than added
        // again, and any other restored tab fragments are hidden by clearSelection.
        setTabSelection(CHOOSE_GLASS_INDEX);
	}
	
	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示选镜框，1表示喜欢，2表示发现，3表示附近，4表示帐号。
	 */
	private void setTabSelection(int index) {
		// Selecting the tab already shown does nothing, so its fragment is neither shown again nor
		// refreshed.
		if(this.index != index) {
			this.index = index;
			// 开启一个Fragment事务
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// Hiding all existing fragments first leaves only the one shown or added below visible
			// once the transaction commits.
			clearSelection(transaction);
			switch (this.index) {
			case CHOOSE_GLASS_INDEX:
				dynDrawable = this.getResources().getDrawable(R.drawable.btn_choose_glass_press);
				dynDrawable.setBounds(0, 0, dynDrawable.getMinimumWidth(), dynDrawable.getMinimumHeight());
				chooseGlassBtn.setCompoundDrawables(null, dynDrawable, null, null);
				chooseGlassBtn.setTextColor(getResources().getColor(R.color.common_green));
				if (chooseGlassFragment == null) {
					chooseGlassFragment = new ChooseGlassFragment();
					transaction.add(R.id.content_layout, chooseGlassFragment, "chooseGlass");
				} else {
					// Only a fragment being shown again is told to refresh its like data; a newly
					// added one is not called.
					chooseGlassFragment.updateLike();
					
					transaction.show(chooseGlassFragment);
				}
				break;
			case LIKE_INDEX:
				dynDrawable = this.getResources().getDrawable(R.drawable.btn_like_press);
				dynDrawable.setBounds(0, 0, dynDrawable.getMinimumWidth(), dynDrawable.getMinimumHeight());
				likeBtn.setCompoundDrawables(null, dynDrawable, null, null);
				likeBtn.setTextColor(getResources().getColor(R.color.common_green));
				if (likeFragment == null) {
					likeFragment = new LikeFragment();
					transaction.add(R.id.content_layout, likeFragment, "like");
				} else {
					likeFragment.updateLike();
					
					transaction.show(likeFragment);
				}
				break;
			case DISCOVERY_INDEX:
				dynDrawable = this.getResources().getDrawable(R.drawable.btn_discovery_press);
				dynDrawable.setBounds(0, 0, dynDrawable.getMinimumWidth(), dynDrawable.getMinimumHeight());
				discoveryBtn.setCompoundDrawables(null, dynDrawable, null, null);
				discoveryBtn.setTextColor(getResources().getColor(R.color.common_green));
				if (discoveryFragment == null) {
					discoveryFragment = new DiscoveryFragment();
					transaction.add(R.id.content_layout, discoveryFragment, "discovery");
				} else {
					transaction.show(discoveryFragment);
				}
				break;
			case NEARBY_INDEX:
				dynDrawable = this.getResources().getDrawable(R.drawable.btn_nearby_press);
				dynDrawable.setBounds(0, 0, dynDrawable.getMinimumWidth(), dynDrawable.getMinimumHeight());
				nearbyBtn.setCompoundDrawables(null, dynDrawable, null, null);
				nearbyBtn.setTextColor(getResources().getColor(R.color.common_green));
				if (nearbyFragment == null) {
					nearbyFragment = new NearbyFragment();
					transaction.add(R.id.content_layout, nearbyFragment, "nearby");
				} else {
					transaction.show(nearbyFragment);
				}
				break;
			case ACCOUNT_INDEX:
				dynDrawable = this.getResources().getDrawable(R.drawable.btn_account_press);
				dynDrawable.setBounds(0, 0, dynDrawable.getMinimumWidth(), dynDrawable.getMinimumHeight());
				accountBtn.setCompoundDrawables(null, dynDrawable, null, null);
				accountBtn.setTextColor(getResources().getColor(R.color.common_green));
				if (accountFragment == null) {
					accountFragment = new AccountFragment();
					transaction.add(R.id.content_layout, accountFragment, "account");
				} else {
					transaction.show(accountFragment);
				}
				break;
			}
			// commitAllowingStateLoss does not throw if the activity state was already saved, but
			// such a change may be lost if the activity is then recreated.
			transaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * 清除掉所有的选中状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void clearSelection(FragmentTransaction transaction) {
		//底部按钮归原
		chooseGlassBtn.setCompoundDrawables(null, chooseGlassDrawable, null, null);
		chooseGlassBtn.setTextColor(getResources().getColor(R.color.bottom_grey));
		likeBtn.setCompoundDrawables(null, likeDrawable, null, null);
		likeBtn.setTextColor(getResources().getColor(R.color.bottom_grey));
		discoveryBtn.setCompoundDrawables(null, discoveryDrawable, null, null);
		discoveryBtn.setTextColor(getResources().getColor(R.color.bottom_grey));
		nearbyBtn.setCompoundDrawables(null, nearbyDrawable, null, null);
		nearbyBtn.setTextColor(getResources().getColor(R.color.bottom_grey));
		accountBtn.setCompoundDrawables(null, accountDrawable, null, null);
		accountBtn.setTextColor(getResources().getColor(R.color.bottom_grey));
		if (chooseGlassFragment != null) {
			transaction.hide(chooseGlassFragment);
		}
		if (likeFragment != null) {
			transaction.hide(likeFragment);
		}
		if (discoveryFragment != null) {
			transaction.hide(discoveryFragment);
		}
		if (nearbyFragment != null) {
			transaction.hide(nearbyFragment);
		}
		if (accountFragment != null) {
			transaction.hide(accountFragment);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Any other view id matches no case and is ignored.
		switch (v.getId()) {
			case R.id.like_btn:
				setTabSelection(LIKE_INDEX);
				break;
			case R.id.discovery_btn:
				setTabSelection(DISCOVERY_INDEX);
				break;
			case R.id.choose_glass_btn:
				setTabSelection(CHOOSE_GLASS_INDEX);
				break;
			case R.id.nearby_btn:
				setTabSelection(NEARBY_INDEX);
				break;
			case R.id.account_btn:
				setTabSelection(ACCOUNT_INDEX);
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)  {
			// Example: with mkeyTime 0, a press at time 10000 shows the toast and stores 10000; a
			// second press at 11500 (1500 ms later) finishes, while one at 13000 instead (3000 ms
			// later) shows the toast again and restarts the window.
			if ((System.currentTimeMillis() - mkeyTime) > 2000) {
				mkeyTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				
			} else {
				this.finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
        }
 
        // Returning true for the back key consumes it, so the default back handling does not also
        // finish the activity on the first press.
        return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.about:
			View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_about, null);
			TextView versionTv = (TextView) dialogLayout.findViewById(R.id.version_tv);
			//手机版本信息
			PackageManager pagmanager = this.getPackageManager();
			// Stays empty if the package lookup fails, leaving only the app name in the dialog.
			String  packageversion = "";
			try {
				PackageInfo packinfo = pagmanager.getPackageInfo(this.getPackageName(), 0);
				packageversion = " V"+packinfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			versionTv.setText(getResources().getString(R.string.app_name) + packageversion);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(dialogLayout);
			builder.show();
			break;
		case R.id.exit:
			AlertDialog.Builder exitBuilder = new AlertDialog.Builder(this);
			exitBuilder.setTitle("提示");
			exitBuilder.setMessage("确认退出？");
			exitBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Finishes only this activity, and only after the user confirms.
					MainActivity.this.finish();
				}
			});
			exitBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			exitBuilder.create().show();
			break;
		}
		// Every item is reported as handled, including ones the switch does not match.
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 103 is handled, and only when the like fragment exists; resultCode and
		// data are not checked, so a cancelled result also refreshes it and raises glassIsUpdate.
		if (requestCode == 103 && likeFragment != null) {
			likeFragment.updateLike();
			glassIsUpdate = true;
		}
	}
	
	/**
	 * 接收喜欢更新和定位信息的广播接收器
	 *
	 */
	public class MainReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "data" extra picks which flags to raise: "choose_glass", "like", or "all" for
			// both; any other value or a missing extra changes nothing.
			if (MyConstant.ACTIVITY_UPDATE_LIKE.equals(intent.getAction())) {
				String data = intent.getStringExtra("data");
				if ("choose_glass".equals(data)) {
					glassIsUpdate = true;
				} else if ("like".equals(data)){
					likeIsUpdate = true;
				} else if ("all".equals(data)) {
					glassIsUpdate = true;
					likeIsUpdate = true;
				}
			} else if (isActive && MyConstant.ACTIVITY_LOCATION.equals(intent.getAction())) {
				if (index == NEARBY_INDEX && nearbyFragment != null ) {
					// Missing coordinate extras default to 0.
					double lat = intent.getDoubleExtra("lat", 0);
					double lng = intent.getDoubleExtra("lng", 0);
					nearbyFragment.updateLocationData(lat, lng);
				}
			}
		}
	}

	@Override
	protected void onStart() {
		isActive = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Cleared on stop, so location broadcasts that arrive while the activity is not visible
		// are ignored even though the receiver stays registered.
		isActive = false;
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng session tracking is paired across onPause and onResume; unlike LocationActivity,
		// no page name is reported here.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
