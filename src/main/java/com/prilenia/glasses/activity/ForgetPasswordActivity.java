/*
 * First step of a password reset, with its layout built in code. The get-code button checks the
 * number with DensityUtil.isMobile and asks SMSSDK for a code in zone 86. The next button checks
 * the typed code with SMSSDK.submitVerificationCode. On a true result it opens
 * SetNewPasswordActivity with the phone, zone and code extras and closes this screen.
 */
package com.prilenia.glasses.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.util.DensityUtil;

import cn.smssdk.SMSSDK;

/**
 * 忘记密码：短信验证手机号后进入设置新密码界面
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener {

	/**
	 * Country calling code used for both SMS calls, and passed on as the "zone" extra.
	 */
	private static final String ZONE = "86";

	private EditText phoneEdt, codeEdt;
	private Button getCodeBtn, nextBtn;

	/**
	 * 打开忘记密码界面
	 */
	public static void show(Context context) {
		Intent intent = new Intent(context, ForgetPasswordActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same padding value is used on all four sides of the vertical layout.
		int padding = DensityUtil.dip2px(this, 20);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		TextView titleTv = new TextView(this);
		titleTv.setText("忘记密码");
		layout.addView(titleTv);

		phoneEdt = new EditText(this);
		// These resource ids let onClick tell the views apart. btn_next is the get-code button and
		// btn_submit is the next-step button.
		phoneEdt.setId(R.id.et_write_phone);
		phoneEdt.setHint("请输入手机号码");
		phoneEdt.setInputType(InputType.TYPE_CLASS_PHONE);
		layout.addView(phoneEdt);

		getCodeBtn = new Button(this);
		getCodeBtn.setId(R.id.btn_next);
		getCodeBtn.setText("获取验证码");
		getCodeBtn.setOnClickListener(this);
		layout.addView(getCodeBtn);

		codeEdt = new EditText(this);
		codeEdt.setId(R.id.et_put_identify);
		codeEdt.setHint("请输入验证码");
		codeEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
		layout.addView(codeEdt);

		nextBtn = new Button(this);
		nextBtn.setId(R.id.btn_submit);
		nextBtn.setText("下一步");
		nextBtn.setOnClickListener(this);
		layout.addView(nextBtn);

		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		// The phone is read again on every tap. The number submitted with the code is therefore
		// whatever the field holds at that moment, even if it changed after the code was
		// requested.
		String phone = phoneEdt.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_next:
			if (!DensityUtil.isMobile(phone)) {
				Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			SMSSDK.getVerificationCode(ZONE, phone);
			// This toast appears as soon as getVerificationCode returns, not after any reply to
			// the request.
			Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_submit:
			String code = codeEdt.getText().toString().trim();
			if ("".equals(code)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				break;
			}
			// Only a true result continues. An empty code was already stopped above without
			// calling SMSSDK.
			if (!SMSSDK.submitVerificationCode(ZONE, phone, code)) {
				Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(this, SetNewPasswordActivity.class);
			intent.putExtra("phone", phone);
			intent.putExtra("zone", ZONE);
			intent.putExtra("code", code);
			startActivity(intent);
			// Finishing here means Back from the new-password screen does not return to this form.
			finish();
			break;
		}
	}
}
