/*
 * Shows the user's latest eyeglass prescription, fetched from a server, and lets them upload a
 * photo of a paper prescription. onCreate sets up the views and calls submitData, which starts a
 * DataGetTask. resultData parses the returned string into the prescription field and fills in the
 * six readings, or shows a "none yet" or "awaiting entry" state, and then reveals the content
 * area. The photo button offers the gallery or the camera. onActivityResult turns the chosen image
 * into a file path, shrinks images over 800 px into upload.jpg, and hands the path to
 * HttpMultipartPost. The prescription field and myApp.path decide whether the detail and
 * customization screens can open.
 */
package com.prilenia.glasses.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.model.PrescriptionModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.DateUtil;
import com.prilenia.glasses.util.FacePreview;
import com.prilenia.glasses.util.HttpMultipartPost;
import com.prilenia.glasses.util.JsonParse;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyPrescriptionActivity extends BaseNetActivity implements View.OnClickListener {
	private DataGetTask dataGetTask;
	/**
	 * Null until the first response arrives, and replaced by resultData on each response; an id of
	 * 0 means no prescription is on record, which the detail button checks.
	 */
	private PrescriptionModel prescription;
	private HttpMultipartPost post;//上传文件
	/**
	 * Also the index of the gallery entry in the source dialog, so the dialog's which value is
	 * compared directly against it.
	 */
	private int SELECT_PICTURE = 0;//选择文件的返回码
	private int SELECT_CAMERA = 1;//调用相机的返回码
	private TextView msgTv;//提示信息
	private Button takePhotoBtn, historyBtn, totalPrescriptionBtn, optometryPlanBtn;
	private ImageButton gobackBtn;
	/**
	 * Set as the camera's output target before launching it, cleared after onActivityResult reads
	 * it, then reused for the compressed upload copy.
	 */
	private File file;
	private TextView titleTv;
	private View contentLayout;
	private TextView leftMyopiaTextTv, rightMyopiaTextTv, takePhotoTv;
	private TextView leftMyopiaDegreeTv, rightMyopiaDegreeTv, leftAstigmiaDegreeTv, rightAstigmiaDegreeTv, leftAstigmiaDirectionTv, rightAstigmiaDirectionTv;
	private MyApplication myApp;
	private Bitmap bmp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_prescription);
		myApp = (MyApplication) getApplicationContext();
		initViews();
		// Fetches with a progress dialog on creation; the content layout stays hidden until
		// resultData runs.
		submitData(true);
	}

	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("我的验光单");
		contentLayout = findViewById(R.id.content_layout);
		contentLayout.setVisibility(View.GONE);
		takePhotoTv = (TextView) findViewById(R.id.take_photo_tv);
		leftMyopiaTextTv = (TextView) findViewById(R.id.left_myopia_text_tv);
		rightMyopiaTextTv = (TextView) findViewById(R.id.right_myopia_text_tv);
		msgTv = (TextView) findViewById(R.id.msg_tv);
		leftMyopiaDegreeTv = (TextView) findViewById(R.id.left_myopia_degree_tv);
		rightMyopiaDegreeTv = (TextView) findViewById(R.id.right_myopia_degree_tv);
		leftAstigmiaDegreeTv = (TextView) findViewById(R.id.left_astigmia_degree_tv);
		rightAstigmiaDegreeTv = (TextView) findViewById(R.id.right_astigmia_degree_tv);
		leftAstigmiaDirectionTv = (TextView) findViewById(R.id.left_astigmia_direction_tv);
		rightAstigmiaDirectionTv = (TextView) findViewById(R.id.right_astigmia_direction_tv);
		historyBtn = (Button) findViewById(R.id.history_btn);
		historyBtn.setOnClickListener(this);
		takePhotoBtn = (Button) findViewById(R.id.take_photo_btn);
		takePhotoBtn.setOnClickListener(this);
		totalPrescriptionBtn = (Button) findViewById(R.id.total_prescription_btn);
		totalPrescriptionBtn.setOnClickListener(this);
		optometryPlanBtn = (Button) findViewById(R.id.optometry_plan_btn);
		optometryPlanBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:
			finish();
			break;
		case R.id.history_btn:
			Intent listIntent = new Intent(this, MyPrescriptionListActivity.class);
			startActivity(listIntent);
			break;
		case R.id.take_photo_btn:
			// Item order matters: index 0 matches SELECT_PICTURE and any other index takes the
			// camera branch.
			CharSequence[] items = {"相册", "拍照"};
			new AlertDialog.Builder(this)
			.setTitle("选择图片来源")
			.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == SELECT_PICTURE) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						startActivityForResult(Intent.createChooser(intent, "选择图片"), SELECT_PICTURE);
					} else {
						// Builds glass/camera under external storage one level at a time, because
						// mkdir creates only the last directory of a path.
						String path = Environment.getExternalStorageDirectory() + "/glass/";
						File fileFolder = new File(path);
						if (!fileFolder.exists()) {
							fileFolder.mkdir();
						}
						path += "camera/";
						fileFolder = new File(path);
						if (!fileFolder.exists()) {
							fileFolder.mkdir();
						}
						file = new File(path, "temp.jpg");
						// Deleting and then recreating gives the camera an empty temp.jpg each
						// time; if creation throws, the camera is not launched.
						file.delete();
						if (!file.exists()) {
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
								Toast.makeText(MyPrescriptionActivity.this, "拍照失败", Toast.LENGTH_LONG).show();
								return;
							}
						}
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// With EXTRA_OUTPUT the camera writes into the file, so the result intent
						// can carry no Uri, and onActivityResult uses that to tell camera results
						// from gallery picks.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						startActivityForResult(intent, SELECT_CAMERA);
					}
				}
			}).create().show();
			break;
		case R.id.total_prescription_btn:
			if (prescription == null || prescription.getId() == 0) {
				Toast.makeText(this, "未有验光数据，请上传验光单", Toast.LENGTH_SHORT).show();
				break;
			}
			int id = prescription.getId();
			Intent intent = new Intent(this, MyPrescriptionDetailActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		case R.id.optometry_plan_btn:
			// A path under the bundled model folders maps to a matching drawable thumbnail, for
			// example a path containing /glass/model/male2 sends img_male2_s; any other model name
			// under those folders is refused. Other paths need a thumbnail file on disk at
			// FacePreview.getThumbPath.
			if (myApp.path.contains("/glass/model/male") || myApp.path.contains("/glass/model/female")) {
				Intent customizeIntent = new Intent(this, CustomizeGlassActivity.class);
				if (myApp.path.contains("/glass/model/male1")) {
					customizeIntent.putExtra("thumb", R.drawable.img_male1_s);
				} else if (myApp.path.contains("/glass/model/male2")) {
					customizeIntent.putExtra("thumb", R.drawable.img_male2_s);
				} else if (myApp.path.contains("/glass/model/female1")) {
					customizeIntent.putExtra("thumb", R.drawable.img_female1_s);
				} else if (myApp.path.contains("/glass/model/female2")) {
					customizeIntent.putExtra("thumb", R.drawable.img_female2_s);
				} else {
					Toast.makeText(this, "照片已经丢失，请重新拍摄", Toast.LENGTH_SHORT).show();
					break;
				}
				startActivity(customizeIntent);
			} else {
				String path = FacePreview.getThumbPath(myApp);
				File file = new File(path);
				if (!file.exists()) {
					Toast.makeText(this, "照片已经丢失，请重新拍摄", Toast.LENGTH_SHORT).show();
					break;
				}
				Intent customizeIntent = new Intent(this, CustomizeGlassActivity.class);
				startActivity(customizeIntent);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks do nothing.
		if (resultCode == RESULT_OK) {
			String img_path="";
			if (this.bmp != null) this.bmp.recycle();
			// A gallery pick returns a content Uri, which is resolved to a file path through the
			// media DATA column; a camera shot falls back to the temp file.
			if (data != null && data.getData() != null) {
				Uri uri = data.getData();
				String[] proj = {MediaStore.Images.Media.DATA};
				Cursor actualimagecursor = getContentResolver().query(uri, proj, null, null, null);
				int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				img_path = actualimagecursor.getString(actual_image_column_index);
				actualimagecursor.close();
			} else if (file != null && file.exists()){
				img_path = file.getPath();
				// Cleared so a later result without a Uri does not reuse an old shot.
				file = null;
			}
			if (img_path != null && !"".equals(img_path)) {
				File uploadfile = new File(img_path);
				if (!uploadfile.exists()) {
					Toast.makeText(this, "文件不存在，请重新选择", Toast.LENGTH_SHORT).show();
					return;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true; 
				BitmapFactory.decodeFile(img_path, options);
				// Images within 800x800 are uploaded unchanged. Larger ones are decoded with a
				// subsample factor taken from the longer side: 3000x2000 gives 3000/800 = 3.75,
				// truncated to 3. The decoder may round that down to a power of two, so the bitmap
				// can still exceed 800.
				if (options.outHeight > 800 || options.outWidth > 800) {
					if (options.outHeight > options.outWidth) {
						options.inSampleSize = (int) (options.outHeight/800.0f);
					} else {
						options.inSampleSize = (int) (options.outWidth/800.0f);
					}
					options.inJustDecodeBounds = false;
					Bitmap bmp = BitmapFactory.decodeFile(img_path, options);
					// Scales the longer side to exactly 800: a 1500x1000 decode gets scale
					// 800/1500 ≈ 0.533 and becomes 800x533.
					if (bmp.getHeight() > 800 || bmp.getWidth() > 800) {
						float scale;
						if (bmp.getHeight() > bmp.getWidth()) {
							scale = 800/(float)bmp.getHeight();
						} else {
							scale = 800/(float)bmp.getWidth();
						}
						Matrix matrix = new Matrix();
						matrix.postScale(scale, scale);
						bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
					}
					//压缩后的图片保存到SDCard再上传
					String path = Environment.getExternalStorageDirectory() + "/glass/";
					File fileFolder = new File(path);
					if (!fileFolder.exists()) {
						fileFolder.mkdir();
					}
					path += "camera/";
					fileFolder = new File(path);
					if (!fileFolder.exists()) {
						fileFolder.mkdir();
					}
					// Each upload overwrites upload.jpg with a quality-80 JPEG of the shrunk
					// bitmap, and this copy is the one that is sent.
					file = new File(path, "upload.jpg");
					if (file.exists()) {
						file.delete();
					}
					FileOutputStream out;
					try {
						out = new FileOutputStream(file);
						bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
						out.flush();
				        out.close();
					} catch (FileNotFoundException e) {
						Toast.makeText(this, "文件上传失败，请重新尝试", Toast.LENGTH_SHORT).show();
						return;
					} catch (IOException e) {
						Toast.makeText(this, "文件上传失败，请重新尝试", Toast.LENGTH_SHORT).show();
						return;
					}
					// The uploader receives the message text, the hint text and the history button
					// along with the file path; execute() starts it.
					post = new HttpMultipartPost(MyPrescriptionActivity.this, msgTv, takePhotoTv, historyBtn, file.getAbsolutePath());//实例化上传类
					post.execute();
				} else {
					post = new HttpMultipartPost(MyPrescriptionActivity.this, msgTv, takePhotoTv, historyBtn, uploadfile.getAbsolutePath());//实例化上传类
					post.execute();
				}
			} else {
				// Reached when the cursor or the temp file gave no path.
				Toast.makeText(this, "文件获取失败，请重新尝试", Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	@Override
	public void submitData(boolean isShowDialog) {
		// handler comes from the base class; isShowDialog is passed through to the task.
		dataGetTask = new DataGetTask(this, "http://apps.optician-app.example/api/prescription.php", handler, isShowDialog);
		dataGetTask.execute();
	}

	@Override
	public void onLoad() {
		
	}

	@Override
	public void resultData(String data) {
		prescription = new PrescriptionModel();
		// status is read only when no prescription id came back: 0 means nothing has been
		// uploaded, and any other value means a photo is waiting for entry.
		int status = JsonParse.getPrescription(data, prescription);
		if (prescription != null && prescription.getId() != 0) {
			// The optometry time is turned into a string before it is formatted as a date.
			msgTv.setText("数据日期：" + DateUtil.transformToFormat(prescription.getOptometryTime() + "", "yyyy年MM月dd日"));
			historyBtn.setVisibility(View.VISIBLE);
			int myopiaDegree;
			if (prescription.getLeftMyopiaDegree() != null && !"".equals(prescription.getLeftMyopiaDegree())) {
				// Sphere values arrive as diopter strings and are shown times 100 as whole
				// degrees, with fractions truncated by the cast: "-2.75" becomes -275 and shows as
				// 275. A positive value relabels that eye as far-sighted.
				myopiaDegree = (int) (100 * Float.parseFloat(prescription.getLeftMyopiaDegree()));
				if (myopiaDegree > 0) {
					leftMyopiaTextTv.setText("左眼远视度数");
				}
				leftMyopiaDegreeTv.setText(Math.abs(myopiaDegree)+"");
			} else {
				leftMyopiaDegreeTv.setText("--");
			}
			if (prescription.getRightMyopiaDegree() != null && !"".equals(prescription.getRightMyopiaDegree())) {
				myopiaDegree = (int) (100 * Float.parseFloat(prescription.getRightMyopiaDegree()));
				if (myopiaDegree > 0) {
					rightMyopiaTextTv.setText("右眼远视度数");
				}
				rightMyopiaDegreeTv.setText(Math.abs(myopiaDegree)+"");
			} else {
				rightMyopiaDegreeTv.setText("--");
			}
			if (prescription.getLeftAstigmiaDegree() != null && !"".equals(prescription.getLeftAstigmiaDegree())) {
				// Cylinder values are shown as given, with two decimals, for example "-0.5" shows
				// as -0.50.
				leftAstigmiaDegreeTv.setText(String.format("%.2f", Float.parseFloat(prescription.getLeftAstigmiaDegree())));
			} else {
				leftAstigmiaDegreeTv.setText("--");
			}
			if (prescription.getRightAstigmiaDegree() != null && !"".equals(prescription.getRightAstigmiaDegree())) {
				rightAstigmiaDegreeTv.setText(String.format("%.2f", Float.parseFloat(prescription.getRightAstigmiaDegree())));
			} else {
				rightAstigmiaDegreeTv.setText("--");
			}
			// Axis text is shown unchanged; empty or null becomes "--".
			if (prescription.getLeftAstigmiaDirection() != null && !"".equals(prescription.getLeftAstigmiaDirection())) {
				leftAstigmiaDirectionTv.setText(prescription.getLeftAstigmiaDirection());
			} else {
				leftAstigmiaDirectionTv.setText("--");
			}
			if (prescription.getRightAstigmiaDirection() != null && !"".equals(prescription.getRightAstigmiaDirection())) {
				rightAstigmiaDirectionTv.setText(prescription.getRightAstigmiaDirection());
			} else {
				rightAstigmiaDirectionTv.setText("--");
			}
		} else {
			if (status == 0) {
				msgTv.setText("未有验光数据，请拍摄或者输入数据");
				takePhotoTv.setText("拍下验光单上传，我们帮您录入数据");
				historyBtn.setVisibility(View.GONE);
			} else {
				msgTv.setText("已上传验光单，请等待确认");
				takePhotoTv.setText("已上传验光单，请等待我们帮您录入数据");
				historyBtn.setVisibility(View.VISIBLE);
			}
			// With no data, the camera button turns grey and the upload hint shows, and every
			// reading is reset to "--".
			takePhotoBtn.setBackgroundResource(R.drawable.btn_camera_grey);
			takePhotoTv.setVisibility(View.VISIBLE);
			leftMyopiaDegreeTv.setText("--");
			rightMyopiaDegreeTv.setText("--");
			leftAstigmiaDegreeTv.setText("--");
			rightAstigmiaDegreeTv.setText("--");
			leftAstigmiaDirectionTv.setText("--");
			rightAstigmiaDirectionTv.setText("--");
		}
		// Revealed in both branches, so the first response always shows the content area.
		contentLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page opened in onResume, keeping each start and end paired across
		// pauses.
		MobclickAgent.onPageEnd("MyPrescriptionScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyPrescriptionScreen");
		MobclickAgent.onResume(this);
	}
}
