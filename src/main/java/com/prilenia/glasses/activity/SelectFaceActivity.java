/*
 * Shows two face template thumbnails chosen by the sex extra. When one is tapped, it saves a
 * screen-sized JPEG copy of the matching full image to external storage on a background task, then
 * opens DealPhotoActivity with its path. onClick records picRes and picName in fields that
 * MyAsyncTask reads, so they are set before the task is started. The task reports the saved path,
 * or an empty string on failure, through a Message to the Handler built in initViews. That Handler
 * either shows an error toast or starts the next screen with the path, isModel and glassRes.
 */
package com.prilenia.glasses.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.util.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SelectFaceActivity extends BaseActivity implements View.OnClickListener{

    //保存模板
	private ImageButton gobackBtn, sex1Btn, sex2Btn;
	private MyApplication myApp;
	private String sex;
	/**
	 * Glass drawable id passed through to DealPhotoActivity; it is -1 when the launching intent
	 * carries no glassRes extra.
	 */
	private int glassRes;
	
	private Handler handler;
	
	/**
	 * Full-size drawable id and base name of the template picked in onClick; MyAsyncTask reads
	 * both to decode the image and build the file name.
	 */
	private int picRes;
	private String picName;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_face);
        
        myApp = (MyApplication) getApplicationContext();
        sex = getIntent().getStringExtra("sex");
        glassRes = getIntent().getIntExtra("glassRes", -1);
        
        initViews();
    }
    
    @SuppressLint("HandlerLeak")
	private void initViews(){
    	gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
    	gobackBtn.setOnClickListener(this);
    	
    	sex1Btn = (ImageButton) findViewById(R.id.sex1_btn);
    	sex1Btn.setOnClickListener(this);
    	sex2Btn = (ImageButton) findViewById(R.id.sex2_btn);
    	sex2Btn.setOnClickListener(this);
    	
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	// Doubles the sample size until the assumed 540-pixel width fits the button size. For
    	// example, with sexHeight 300, 540/1 > 300 gives 2, then 540/2 = 270 stops the loop, so
    	// sampleSize is 2. The bound uses the fixed 1080 and 540 figures, not the resource's real
    	// size.
    	int sampleSize = 1;
    	int picHeight = 1080;
		int width = picHeight / 2;
		int sexHeight= DensityUtil.dip2px(this, 200.0F);
    	while (width / sampleSize > sexHeight) {
			sampleSize *= 2;
		}
    	options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		Bitmap sexBmp1, sexBmp2;
		// Any sex value other than 男士, including null, falls through to the female thumbnails.
		if ("男士".equals(sex)) {
			sexBmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.img_male1_s,options);
			sexBmp2 = BitmapFactory.decodeResource(getResources(), R.drawable.img_male2_s,options);
    	} else {
    		sexBmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.img_female1_s,options);
			sexBmp2 = BitmapFactory.decodeResource(getResources(), R.drawable.img_female2_s,options);
    	}
		// Center-crops each decoded bitmap to a sexHeight square; OPTIONS_RECYCLE_INPUT recycles
		// the decoded bitmap, so only the returned thumbnail may be used afterwards.
		sexBmp1 = ThumbnailUtils.extractThumbnail(sexBmp1, sexHeight, sexHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		sexBmp2 = ThumbnailUtils.extractThumbnail(sexBmp2, sexHeight, sexHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		
		sex1Btn.setImageBitmap(sexBmp1);
		sex2Btn.setImageBitmap(sexBmp2);
    	
    	// Runs on the main thread and receives the path sent from onPostExecute; null or empty
    	// means saveToSDCard failed.
    	handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				if (obj == null || "".equals(obj.toString())) {
					Toast.makeText(SelectFaceActivity.this, "保存图片失败，请重新选择", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(SelectFaceActivity.this, DealPhotoActivity.class);
					intent.putExtra("path",obj.toString());
					intent.putExtra("isModel", true);
					intent.putExtra("glassRes", glassRes);
					startActivity(intent);
				}
			}
		};
    	
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:
			finish();
			break;
		// Each button chooses the first or second template image for the current sex before goNext
		// starts the save.
		case R.id.sex1_btn:
			if ("男士".equals(sex)) {
				picRes = R.drawable.img_male1;
				picName = "male1";
			} else {
				picRes = R.drawable.img_female1;
				picName = "female1";
			}
			goNext();
			break;
		case R.id.sex2_btn:
			if ("男士".equals(sex)) {
				picRes = R.drawable.img_male2;
				picName = "male2";
			} else {
				picRes = R.drawable.img_female2;
				picName = "female2";
			}
			goNext();
			break;

		default:
			break;
		}
	}
	
	/**
	 * A new task is created for every tap, and each tap writes picRes and picName again before
	 * executing it.
	 */
	private void goNext(){
		MyAsyncTask task = new MyAsyncTask(handler);
		task.execute();
	}
	
	@Override
    protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("SelectFaceScreen");
    	MobclickAgent.onPause(this); 
    }
    @Override
    protected void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("SelectFaceScreen");
	    MobclickAgent.onResume(this);
    }
	
	/**
	 * 异步任务处理
	 */
	private class MyAsyncTask extends AsyncTask<Integer, Integer, String> {

		private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局 
		private ProgressDialog progressDialog;
		private View view;//添加的布局文件
		private Handler handler;
		
		public MyAsyncTask(Handler handler){
			this.handler = handler;
		}

		/**
		 * Writes bmp as a JPEG under the external storage directory in glass/model/ and returns
		 * its full path, or an empty string if opening or writing the file throws.
		 */
		private String saveToSDCard(Bitmap bmp) {
			String path = Environment.getExternalStorageDirectory()+"/glass/";
			File fileFolder = new File(path);
			// mkdir creates only one level, so glass/ must exist before model/ is made; if either
			// fails, the FileOutputStream below throws and the method returns an empty string.
			if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
				fileFolder.mkdir();
			}
			path = path + "model/";
			fileFolder = new File(path);
			if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
				fileFolder.mkdir();
			}
			
			// The name joins picName with the numeric resource id, so each template maps to one
			// fixed file that is deleted and rewritten on every save.
			String name = picName + picRes;
			String filename = path + name + ".jpeg";
			File f = new File(filename);
			if (f.exists()) {
				f.delete();
			}
			try {
				FileOutputStream out = new FileOutputStream(f);
				try {
					// Quality is 90 of 100; the finally block closes the stream even when compress
					// or flush throws.
					bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.flush();
				} finally {
					out.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				filename = "";
			} catch (IOException e) {
				e.printStackTrace();
				filename = "";
			}
			return filename;
		}
		
		@Override
		protected void onPreExecute() {
			mInflater = LayoutInflater.from(SelectFaceActivity.this);
			progressDialog = new ProgressDialog(SelectFaceActivity.this);
			// Cancelling only closes the dialog; the task keeps running and onPostExecute still
			// sends its message.
			progressDialog.setCancelable(true);
			view = mInflater.inflate(R.layout.dialog_progress, null);
			progressDialog.show();//显示进度条
			// Set after show() so the inflated layout replaces the content the dialog installs
			// when it is first shown.
			progressDialog.setContentView(view);
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Decodes the full-size image without sampling, then crops it to the window width and
			// height taken from myApp; the Integer params are not used.
			Bitmap sexBmp = BitmapFactory.decodeResource(getResources(),picRes);
			int width = myApp.getWindowWidth(SelectFaceActivity.this);
			int height = myApp.getWindowHeight(SelectFaceActivity.this);
			sexBmp = ThumbnailUtils.extractThumbnail(sexBmp, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			String path = saveToSDCard(sexBmp);
			return path;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			// Hands the path, possibly empty, to the Handler so the result is acted on in
			// handleMessage.
			Message msg = new Message();
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
}
