/*
 * Shows the user's bookings as three swipeable pages, each a MyBookingFragment created with a
 * different argument, hosted in a ViewPager. The tab buttons switch pages through setCurrentItem,
 * and the pager's listener slides an underline image under the selected tab. Placing the underline
 * relies on the widths that initWidth computes before the line is first set. It also relies on
 * currIndex holding the previously selected page when the next selection arrives.
 */
package com.prilenia.glasses.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.adapter.MyFragmentPagerAdapter;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.fragment.MyBookingFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * “我的预约”Activity
 * 该页面加入了viewpager，里面包含若干Fragment
 */
public class MyBookingActivity extends BaseFragmentActivity implements View.OnClickListener
{

	private ImageButton gobackBtn; // 左上角返回按钮
	private TextView titleTv; // 页面标题textview
	
	private MyApplication myApp;
	
	private Fragment bookingInTimeFragment; // 进行中的预约fragment
	private Fragment bookingOverTimeFragment; // 已经过期的预约fragment
	private Fragment bookingHasCommentFragment; // 已点评完成的预约fragment
	
	private ArrayList<Fragment> fragmentsList;
	private Button inTimeBtn; // 进行中
	private Button overTimeBtn; // 已过期
	private Button hasCommentBtn; // 已点评
	private ImageView bottomLineIv; // viewpager底部的线，代表当前viewpager页面
	
	private ViewPager mPager;
	
	/**
	 * Page the underline currently sits under. onPageSelected reads it as the animation's start
	 * point before overwriting it.
	 */
	private int currIndex = 0; // 当前页卡
	private int screenW; // 屏幕宽度
	/**
	 * Left offset of the underline inside the first tab.
	 */
	private int positionOne; // 位移量
	/**
	 * Distance between neighbouring tab positions, a third of the screen width.
	 */
	private int delta; // 邻页偏移量
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_booking);
		
		myApp = (MyApplication) getApplicationContext();
		fragmentsList = new ArrayList<Fragment>();
		// The first page uses the no-argument constructor and the others pass 1 and 2. The list
		// order is the page index, and it matches the button order in onClick.
		bookingInTimeFragment = new MyBookingFragment();
		bookingOverTimeFragment = new MyBookingFragment(1);
		bookingHasCommentFragment = new MyBookingFragment(2);
		
		fragmentsList.add(bookingInTimeFragment);
		fragmentsList.add(bookingOverTimeFragment);
		fragmentsList.add(bookingHasCommentFragment);
		
		initViews(); // 页面控件初始化
	}

	/**
	 * 页面控件初始化
	 */
	private void initViews()
	{
		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);
		
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("我的预约");
		
		inTimeBtn = (Button) findViewById(R.id.in_time_btn);
		inTimeBtn.setOnClickListener(this);
		overTimeBtn = (Button) findViewById(R.id.over_time_btn);
		overTimeBtn.setOnClickListener(this);
		hasCommentBtn = (Button) findViewById(R.id.has_comment_btn);
		hasCommentBtn.setOnClickListener(this);
		
		bottomLineIv = (ImageView) findViewById(R.id.bottom_line_iv);
		
		mPager = (ViewPager) findViewById(R.id.booking_vPager);
		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A limit of 2 keeps all three fragments alive, so switching tabs does not recreate them.
		mPager.setOffscreenPageLimit(2);
		mPager.setCurrentItem(0);
		
		// Must run before the underline is sized and placed, because screenW and positionOne are 0
		// until then.
		initWidth();
		
		ViewGroup.LayoutParams params = bottomLineIv.getLayoutParams();
		// The line is a fifth of the width and each tab a third, so an offset of (1/3 − 1/5)/2 =
		// 1/15 centres it. On 1080 px that gives a 216 px line with a 72 px offset.
		params.width = screenW/5;
		bottomLineIv.setLayoutParams(params);
		// setX fixes the resting position, and later TranslateAnimations move the line relative to
		// it.
		bottomLineIv.setX(positionOne);
	}
	
    /** 
     * 初始化宽度 
     */  
    private void initWidth()  
    {  
        screenW = myApp.getWindowWidth(this); 
        positionOne = (int) (screenW / 15.0f);  
        delta = (int) (screenW / 3.0f);  
    }  

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.goback_btn:
			finish(); // 返回
			break;
		case R.id.in_time_btn: // 点击进行中按钮
			mPager.setCurrentItem(0);
			break;
		case R.id.over_time_btn: // 点击已过期按钮
			mPager.setCurrentItem(1);
			break;
		case R.id.has_comment_btn: // 点击已点评按钮
			mPager.setCurrentItem(2);
			break;
		}
		
	}
	
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener 
    {  
        @Override  
        public void onPageScrolled(int arg0, float arg1, int arg2)  
        {  
  
        }  
  
        @Override  
        public void onPageSelected(int position)  
        {  
            // Moves from the old page's multiple of delta to the new one's. For example, going
            // from page 2 to page 0 on a 1080 px screen starts at 720 and ends at 0.
            Animation animation = null;  
            switch (position) 
            {  
            case 0:  
                if (currIndex == 1)  {  
                    animation = new TranslateAnimation(delta, 0, 0, 0);  
                } 
                else if (currIndex == 2) 
                {  
                    animation = new TranslateAnimation(2 * delta, 0, 0, 0);  
                }  
                break;  
            case 1:  
                if (currIndex == 0) 
                {  
                    animation = new TranslateAnimation(0, delta, 0, 0);  
                } 
                else if (currIndex == 2) 
                {  
                    animation = new TranslateAnimation(2 * delta, delta, 0, 0);  
                }  
                break;  
            case 2:  
                if (currIndex == 0) 
                {  
                    animation = new TranslateAnimation(0, 2*delta, 0, 0);  
                } 
                else if (currIndex == 1) 
                {  
                    animation = new TranslateAnimation(delta, 2*delta, 0, 0);  
                }  
                break;  
            }  
            // Updated only after the animation is built, since the cases above read the previous
            // value.
            currIndex = position;  
            // fillAfter keeps the line drawn at its end offset, which is where the next animation,
            // computed from currIndex, starts.
            animation.setFillAfter(true);  
            animation.setDuration(300);  
            bottomLineIv.startAnimation(animation);  
        }  
  
        @Override  
        public void onPageScrollStateChanged(int arg0)  
        {  
              
        }  
    }	

	@Override
	protected void onPause()
	{
		super.onPause();
		// Only the analytics session pause and resume are reported, with no named page.
		MobclickAgent.onPause(MyBookingActivity.this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(MyBookingActivity.this);
	}
	
}
