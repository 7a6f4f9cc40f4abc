/*
 * Tapping the male or female button stores the matching label, 男士 or 女士. It then starts
 * SelectFunctionActivity with that label as the sex extra.
 */
package com.prilenia.glasses.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.prilenia.glasses.R;
import com.umeng.analytics.MobclickAgent;

public class SelectSexActivity extends BaseActivity implements View.OnClickListener{

	private Button maleBtn, femaleBtn;
	
	private String sex;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sex);
        
        initViews();
    }

    private void initViews() {
    	maleBtn = (Button) findViewById(R.id.male_btn);
    	maleBtn.setOnClickListener(this);
    	femaleBtn = (Button) findViewById(R.id.female_btn);
    	femaleBtn.setOnClickListener(this);
    }

	/**
	 * sex is set before goNext because goNext reads the field when building the intent.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.female_btn:
			sex = "女士";
			goNext();
			break;
		case R.id.male_btn:
			sex = "男士";
			goNext();
			break;

		default:
			break;
		}
	}
	
	private void goNext(){
		Intent intent = new Intent(this, SelectFunctionActivity.class);
		intent.putExtra("sex", sex);
		startActivity(intent);
	}
	
	@Override
    protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("SelectSexScreen");
    	MobclickAgent.onPause(this); 
    }
    @Override
    protected void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("SelectSexScreen");
	    MobclickAgent.onResume(this);   
    }
}
