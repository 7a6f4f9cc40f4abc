/*
 * Collects a new password twice, checks it, and posts it through DataPostTask together with the
 * phone, zone and code from the launching intent. resultData parses a JSON reply into a user and
 * stores the user id, phone and entered password on MyApplication and in SharedPreferences. It
 * then broadcasts MyConstant.ACTIVITY_WEB_LOGIN and closes the screen. submitData and onLoad are
 * empty, so onClick is the only place this screen starts a request.
 */
package com.prilenia.glasses.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.model.UserModel;
import com.prilenia.glasses.util.DataPostTask;
import com.prilenia.glasses.util.JsonParse;
import com.prilenia.glasses.util.MyConstant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SetNewPasswordActivity extends BaseNetActivity implements View.OnClickListener{

	private ImageButton gobackBtn;
	private TextView phoneTv, titleTv;
	private EditText pwdEdt, repwdEdt;
	private Button commitBtn;
	
	private MyApplication myApp;
	
	private SharedPreferences mSp;
	
	/**
	 * Values from the previous screen; they are sent back unchanged as the phone, zone and code
	 * form fields.
	 */
	private String phone;
	private String zone;
	private String code;
	
	private DataPostTask dataTask;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_password);
        
        myApp = (MyApplication) getApplicationContext();
        mSp = myApp.getMySharedPreferences();
        
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        zone = intent.getStringExtra("zone");
        code = intent.getStringExtra("code");
        
        phoneTv = (TextView) findViewById(R.id.phone_tv);
        phoneTv.setText("手机号："+phone);
        pwdEdt  = (EditText) findViewById(R.id.pwd_edt);
        repwdEdt  = (EditText) findViewById(R.id.repwd_edt);
        
        gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
    	gobackBtn.setOnClickListener(this);
    	titleTv = (TextView) findViewById(R.id.title_tv);
    	titleTv.setText("修改密码");
    	commitBtn = (Button) findViewById(R.id.commit_btn);
    	commitBtn.setOnClickListener(this);
    }
    
    @Override
    public void submitData(boolean isShowDialog) {
    	
    }

    @Override
    public void onLoad() {
    	
    }
    
    @Override
    public void resultData(String data) {
    	UserModel user = JsonParse.getUserInfoInShop(data);
    	myApp.userId = user.getUId();
    	myApp.phone = user.getPhone();
        // The password is read again from the edit field rather than from the reply, so the stored
        // value is the trimmed text currently typed.
        String pwd = pwdEdt.getText().toString().trim();
        myApp.pwd = pwd;
    	
    	SharedPreferences.Editor edt = mSp.edit();
        edt.putString(MyConstant.SharedPreferencesUserId, myApp.userId);
        edt.putString(MyConstant.SharedPreferencesPhone, myApp.phone);
        edt.putString(MyConstant.SharedPreferencesPwd, myApp.pwd);
        // commit writes synchronously, so the saved login is on disk before the broadcast goes
        // out.
        edt.commit();
        
        // The broadcast carries no extras; receivers get only the action.
        Intent intent = new Intent();
    	intent.setAction(MyConstant.ACTIVITY_WEB_LOGIN);
    	sendBroadcast(intent);
        finish();
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:
			finish();
			break;
		case R.id.commit_btn:
			String pwd = pwdEdt.getText().toString().trim();
			String repwd = repwdEdt.getText().toString().trim();
			// The checks run in order, and each failure shows a toast and breaks out of the switch
			// before any request. The order is: empty, then length outside 6 to 16 inclusive, then
			// a mismatch with the repeated entry. For example, 5 characters is rejected and 16 is
			// accepted.
			if ("".equals(pwd)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				break;
			} else if (pwd.length() < 6 || pwd.length() > 16) {
				Toast.makeText(this, "请输入6~16位密码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!pwd.equals(repwd)) {
				Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
				break;
			}
		    // Hides the keyboard using the window token of the tapped commit button.
		    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
	        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			nameValuePairs.add(new BasicNameValuePair("zone", zone));
			nameValuePairs.add(new BasicNameValuePair("code", code));
			nameValuePairs.add(new BasicNameValuePair("password", pwd));
			// Posts the four form fields, passing the handler inherited from BaseNetActivity.
			dataTask = new DataPostTask(this, "http://apps.shop.example/api/customer_resetpwd.php",nameValuePairs,handler,true);
	        dataTask.execute();
			break;

		default:
			break;
		}
	}
}
