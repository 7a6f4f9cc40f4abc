/*
 * Shows one optometry prescription, fetched from the server by the id in the launching intent, and
 * lets the user copy either a web link to it or a plain-text summary of its lens values to the
 * clipboard. onCreate reads the id, builds the views with the content area hidden, then calls
 * submitData, which starts a DataGetTask with the inherited handler. resultData parses the
 * response into the shared prescription field, fills every view and reveals the content. onClick
 * reads that same field, so both copy buttons only show a failure toast until a prescription with
 * a nonzero id has been parsed. onResume and onPause report the page to the analytics agent.
 */
package com.prilenia.glasses.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.model.PrescriptionModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.DateUtil;
import com.prilenia.glasses.util.JsonParse;
import com.umeng.analytics.MobclickAgent;

public class MyPrescriptionDetailActivity extends BaseNetActivity implements View.OnClickListener {
	/**
	 * Sent as the id query parameter; it is 0 when the intent carried no extra.
	 */
	private int id; // 验光单id

	private DataGetTask dataGetTask;

	/**
	 * Null until resultData runs; the copy actions treat null or an id of 0 as not yet loaded.
	 */
	private PrescriptionModel prescription; // 验光单

	private ImageButton gobackBtn;
	private TextView titleTv;
	private Button deleteBtn;
	private View messageLayout, contentLayout;

	private TextView messageTv;

	private TextView leftMyopiaDegreeTv, rightMyopiaDegreeTv; // 近视度
	private TextView leftAstigmiaDegreeTv, rightAstigmiaDegreeTv; // 散光度
	private TextView leftAstigmiaDirectionTv, rightAstigmiaDirectionTv; // 散光方向
	private TextView pupillaryDistanceTv, pupillaryDistanceNearTv; // 瞳距
	private TextView leftNvTv, rightNvTv; // 左右眼视力
	private TextView leftCorrectTv, rightCorrectTv; // 矫正视力
	private TextView placeTv; // 验光地点
	private TextView optometristTv; // 验光人
	private TextView optometryTimeTv; // 验光时间
	
	private Button copyUrlBtn, copyDataBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_prescription_detail);

		// A missing extra gives 0, and the request is still sent with id=0.
		id = getIntent().getIntExtra("id", 0);

		initViews();
		// True is handed to DataGetTask as its isShowDialog flag.
		submitData(true);
	}

	private void initViews() {
		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);

		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("完整验光单");

		deleteBtn = (Button) findViewById(R.id.operator_btn);
		deleteBtn.setOnClickListener(this);
		deleteBtn.setText("删除");
		deleteBtn.setVisibility(View.GONE);

		messageLayout = findViewById(R.id.message_layout);
		messageTv = (TextView) findViewById(R.id.message_tv);

		contentLayout = findViewById(R.id.content_layout);
		// Stays hidden until resultData receives a prescription with a nonzero id, so an empty or
		// failed response never shows blank fields.
		contentLayout.setVisibility(View.GONE);

		leftMyopiaDegreeTv = (TextView) findViewById(R.id.left_myopia_degree_tv);
		rightMyopiaDegreeTv = (TextView) findViewById(R.id.right_myopia_degree_tv);

		leftAstigmiaDegreeTv = (TextView) findViewById(R.id.left_astigmia_degree_tv);
		rightAstigmiaDegreeTv = (TextView) findViewById(R.id.right_astigmia_degree_tv);

		leftAstigmiaDirectionTv = (TextView) findViewById(R.id.left_astigmia_direction_tv);
		rightAstigmiaDirectionTv = (TextView) findViewById(R.id.right_astigmia_direction_tv);

		pupillaryDistanceTv = (TextView) findViewById(R.id.pupillary_distance_tv);
		pupillaryDistanceNearTv = (TextView) findViewById(R.id.pupillary_distance_near_tv);

		leftNvTv = (TextView) findViewById(R.id.left_nv_tv);
		rightNvTv = (TextView) findViewById(R.id.right_nv_tv);

		leftCorrectTv = (TextView) findViewById(R.id.left_correct_tv);
		rightCorrectTv = (TextView) findViewById(R.id.right_correct_tv);

		placeTv = (TextView) findViewById(R.id.place_tv);
		optometristTv = (TextView) findViewById(R.id.optometrist_tv);
		optometryTimeTv = (TextView) findViewById(R.id.optometry_time_tv);
		
		copyUrlBtn = (Button) findViewById(R.id.copy_url_btn);
		copyUrlBtn.setOnClickListener(this);
		
		copyDataBtn = (Button) findViewById(R.id.copy_data_btn);
		copyDataBtn.setOnClickListener(this);
	}

	/*
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:
			finish();
			break;
		case R.id.copy_url_btn:
			if (prescription != null && prescription.getId() != 0) {
				// The numeric id fills the %d, so id 42 gives an address ending in
				// prescription-42.html.
				String url = String.format(
						"http://data.example/prescription-%d.html",
						prescription.getId());
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        	    // The clip label is null, so only the URL text is placed on the clipboard.
        	    clipboard.setPrimaryClip(ClipData.newPlainText(null, url));
				Toast.makeText(MyPrescriptionDetailActivity.this, "网址已复制",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MyPrescriptionDetailActivity.this, "复制验光数据失败，请重新尝试",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.copy_data_btn:
			if (prescription != null && prescription.getId() != 0) {
				// Builds two values per line, right eye first. Sphere and axis are copied as the
				// raw strings, cylinder is reformatted to two decimals ("-0.5" becomes "-0.50"),
				// and a null or empty value becomes "--".
				String content = "右眼球镜(SPH)：";
				if (prescription.getRightMyopiaDegree() != null && !"".equals(prescription.getRightMyopiaDegree())) {
					content += prescription.getRightMyopiaDegree();
				} else {
					content += "--";
				}
				content += "     左眼球镜(SPH)：";
				if (prescription.getLeftMyopiaDegree() != null && !"".equals(prescription.getLeftMyopiaDegree())) {
					content += prescription.getLeftMyopiaDegree();
				} else {
					content += "--";
				}
				content += "\n右眼柱镜(CYL)：";
				if (prescription.getRightAstigmiaDegree() != null && !"".equals(prescription.getRightAstigmiaDegree())) {
					content += String.format("%.2f",
							Float.parseFloat(prescription.getRightAstigmiaDegree()));
				} else {
					content += "--";
				}
				content += "     左眼柱镜(CYL)：";
				if (prescription.getLeftAstigmiaDegree() != null && !"".equals(prescription.getLeftAstigmiaDegree())) {
					content += String.format("%.2f",
							Float.parseFloat(prescription.getLeftAstigmiaDegree()));
				} else {
					content += "--";
				}
				content += "\n右眼轴位(AXIS)：";
				if (prescription.getRightAstigmiaDirection() != null && !"".equals(prescription.getRightAstigmiaDirection())) {
					content += prescription.getRightAstigmiaDirection();
				} else {
					content += "--";
				}
				content += "     左眼轴位(AXIS)：";
				if (prescription.getLeftAstigmiaDirection() != null && !"".equals(prescription.getLeftAstigmiaDirection())) {
					content += prescription.getLeftAstigmiaDirection();
				} else {
					content += "--";
				}
				// Only one pupillary-distance line is written: the distance value wins, and the
				// near value appears only when the distance one is null or empty. For example, pd
				// "" and pdn "62" give the near-distance label followed by 62.
				String pd = prescription.getPupillaryDistance();
				String pdn = prescription.getPupillaryDistanceNear();
				if (pd != null && !"".equals(pd)) {
				    content += "\n瞳距：" + pd;
				} else if (pdn != null && !"".equals(pdn)) {
				    content += "\n近用瞳距：" + pdn;
				} else {
				    content += "\n瞳距：--";
				}
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText(null, content));
				Toast.makeText(MyPrescriptionDetailActivity.this, "验光数据已复制", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MyPrescriptionDetailActivity.this, "复制验光数据失败，请重新尝试",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/*
	 * @see com.prilenia.glasses.activity.BaseNetActivity#submitData(boolean)
	 */
	@Override
	public void submitData(boolean isShowDialog) {
		// The GET request selects the prescription only through this id parameter.
		String params = "?id=" + id;
		dataGetTask = new DataGetTask(this, "http://apps.example/api/prescription_one.php"
				+ params, handler, isShowDialog);
		dataGetTask.execute();
	}

	/*
	 * @see com.prilenia.glasses.activity.BaseNetActivity#onLoad()
	 */
	@Override
	public void onLoad() {
	}

	/*
	 * @see com.prilenia.glasses.activity.BaseNetActivity#resultData(java.lang.String)
	 */
	@Override
	public void resultData(String data) {
		// A fresh model is filled on each response, so values from an earlier load never carry
		// over; a nonzero id is the only success test.
		prescription = new PrescriptionModel();
		JsonParse.getPrescription(data, prescription);

		if (prescription != null && prescription.getId() != 0) {
			// The message banner is shown only for a non-empty description, otherwise it is
			// hidden.
			if (prescription.getDescription() != null
					&& !"".equals(prescription.getDescription())) {
				messageTv.setText(prescription.getDescription());
				messageLayout.setVisibility(View.VISIBLE);
			} else {
				messageLayout.setVisibility(View.GONE);
			}
			// On screen the sphere is shown with two decimals, unlike the raw string used in the
			// copied text; null or empty shows "--".
			if (prescription.getLeftMyopiaDegree() != null
					&& !"".equals(prescription.getLeftMyopiaDegree()))
				leftMyopiaDegreeTv.setText(String.format("%.2f",
						Float.parseFloat(prescription.getLeftMyopiaDegree())));
			else
				leftMyopiaDegreeTv.setText("--");

			if (prescription.getRightMyopiaDegree() != null
					&& !"".equals(prescription.getRightMyopiaDegree()))
				rightMyopiaDegreeTv.setText(String.format("%.2f",
						Float.parseFloat(prescription.getRightMyopiaDegree())));
			else
				rightMyopiaDegreeTv.setText("--");

			if (prescription.getLeftAstigmiaDegree() != null
					&& !"".equals(prescription.getLeftAstigmiaDegree()))
				leftAstigmiaDegreeTv.setText(String.format("%.2f",
						Float.parseFloat(prescription.getLeftAstigmiaDegree())));
			else
				leftAstigmiaDegreeTv.setText("--");

			if (prescription.getRightAstigmiaDegree() != null
					&& !"".equals(prescription.getRightAstigmiaDegree()))
				rightAstigmiaDegreeTv
						.setText(String.format("%.2f", Float
								.parseFloat(prescription
										.getRightAstigmiaDegree())));
			else
				rightAstigmiaDegreeTv.setText("--");

			// Axis values are shown as received, without numeric formatting.
			if (prescription.getLeftAstigmiaDirection() != null
					&& !"".equals(prescription.getLeftAstigmiaDirection()))
				leftAstigmiaDirectionTv.setText(prescription
						.getLeftAstigmiaDirection());
			else
				leftAstigmiaDirectionTv.setText("--");

			if (prescription.getRightAstigmiaDirection() != null
					&& !"".equals(prescription.getRightAstigmiaDirection()))
				rightAstigmiaDirectionTv.setText(prescription
						.getRightAstigmiaDirection());
			else
				rightAstigmiaDirectionTv.setText("--");

			if (prescription.getPupillaryDistance() != null
					&& !"".equals(prescription.getPupillaryDistance()))
				pupillaryDistanceTv.setText(prescription
						.getPupillaryDistance());
			else
				pupillaryDistanceTv.setText("--");
			if (prescription.getPupillaryDistanceNear() != null
					&& !"".equals(prescription.getPupillaryDistanceNear()))
				pupillaryDistanceNearTv.setText(prescription
						.getPupillaryDistanceNear());
			else
				pupillaryDistanceNearTv.setText("--");

			// Visual acuity is printed with one decimal, so 1 becomes "1.0".
			leftNvTv.setText(String.format("%.1f", prescription.getLeftNv()));
			rightNvTv.setText(String.format("%.1f", prescription.getRightNv()));

			leftCorrectTv.setText(String.format("%.1f",
					prescription.getLeftCorrect()));
			rightCorrectTv.setText(String.format("%.1f",
					prescription.getRightCorrect()));

			placeTv.setText(prescription.getPlace());
			optometristTv.setText(prescription.getOptometrist());
			// The time value is turned into a string by concatenation and formatted by DateUtil as
			// year, month and day.
			optometryTimeTv.setText(DateUtil.transformToFormat("" + prescription.getOptometryTime(), "yyyy年MM月dd日"));

			// Shown only on success; on failure the content stays hidden and just a toast appears.
			contentLayout.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(MyPrescriptionDetailActivity.this, "获取数据失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page name must match the one passed to onPageStart in onResume so the analytics
		// agent can pair them.
		MobclickAgent.onPageEnd("MyPrescriptionDetailScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyPrescriptionDetailScreen");
		MobclickAgent.onResume(this);
	}
}
