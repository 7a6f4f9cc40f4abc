/*
 * Lets the user pick reading glasses or sunglasses and writes the chosen sex and glass kind into
 * the first two stored category rows through DBManager. It then opens TakePhotoActivity with the
 * sex and a glass drawable id. The sex value comes from the launching intent and is forwarded
 * unchanged.
 */
package com.prilenia.glasses.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.database.DBManager;
import com.prilenia.glasses.model.CategoryModel;
import com.prilenia.glasses.widget.DrawableCenterButton;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SelectFunctionActivity extends BaseActivity implements View.OnClickListener{

    /*选择眼镜种类*/
	private ImageButton gobackBtn;
	private DrawableCenterButton readingGlassBtn, sunGlassBtn;
	private MyApplication myApp;
	private DBManager dbManager;
	
	private String sex, function;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_function);
        
        myApp = (MyApplication) getApplicationContext();
        dbManager = myApp.dbManager;
        sex = getIntent().getStringExtra("sex");
        
        initViews();
    }

    private void initViews() {
    	gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
    	gobackBtn.setOnClickListener(this);
    	
    	readingGlassBtn = (DrawableCenterButton) findViewById(R.id.readingglass_btn);
    	readingGlassBtn.setOnClickListener(this);
    	sunGlassBtn = (DrawableCenterButton) findViewById(R.id.sunglass_btn);
    	sunGlassBtn.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:
			finish();
			break;
		// Each case sets function before goNext, which stores it; sunglasses pair with glass2 and
		// reading glasses with glass1.
		case R.id.sunglass_btn:
			function = "太阳眼镜";
			goNext(R.drawable.glass2);
			break;
		case R.id.readingglass_btn:
			function = "光学眼镜";
			goNext(R.drawable.glass1);
			break;

		default:
			break;
		}
	}
	
	private void goNext(int glassRes){
		// Row 0 takes the sex and row 1 the glass kind, so queryCategory must return at least two
		// rows or get(1) throws; the whole list is then written back in one updateCategory call.
		List<CategoryModel> categoryList = dbManager.queryCategory();
		categoryList.get(0).setValue(sex);
		categoryList.get(1).setValue(function);
		dbManager.updateCategory(categoryList);
		
		Intent intent = new Intent(this, TakePhotoActivity.class);
		intent.putExtra("sex",sex);
		intent.putExtra("glassRes",glassRes);
		startActivity(intent);
	}
	
	@Override
    public void onDestroy(){
    	super.onDestroy();
    }
	
	@Override
    protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("SelectFunctionScreen");
    	MobclickAgent.onPause(this); 
    }
    @Override
    protected void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("SelectFunctionScreen");
	    MobclickAgent.onResume(this);   
    }
}
