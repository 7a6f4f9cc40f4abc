/*
 * Builds the album grid and passes it to AlbumAdapter together with the "nowPath" extra. The grid
 * holds a fixed first entry, then four model pictures stored as drawable ids, then every regular
 * file found under the external glass/face/thumb folder. The delete button flips a deleting flag,
 * which changes the button text and is passed to the adapter through setStatus.
 */
package com.prilenia.glasses.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.adapter.AlbumAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册：拍新照片、模特照片和保存过的照片，可删除保存过的照片
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton gobackBtn;
	private TextView titleTv;
	private Button deleteBtn;
	private GridView photoGv;

	private AlbumAdapter albumAdapter;
	/**
	 * Drawable ids are stored as decimal strings (String.valueOf of the resource id), so ids and
	 * absolute file paths can share one list of strings.
	 */
	private ArrayList<String> photoList = new ArrayList<String>();

	private boolean isDeleting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);

		String nowPath = getIntent().getStringExtra("nowPath");

		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("相册");
		deleteBtn = (Button) findViewById(R.id.delete_view);
		deleteBtn.setOnClickListener(this);
		photoGv = (GridView) findViewById(R.id.photo_gv);

		// 0：拍新照片；1~4：模特照片，顺序与 AlbumAdapter 打开的模特一致；之后是保存的缩略图
		photoList.add("");
		photoList.add(String.valueOf(R.drawable.img_male1_s));
		photoList.add(String.valueOf(R.drawable.img_female1_s));
		photoList.add(String.valueOf(R.drawable.img_male2_s));
		photoList.add(String.valueOf(R.drawable.img_female2_s));
		// listFiles returns null when the folder is missing or unreadable, and the null check then
		// leaves only the five fixed entries. Subfolders are skipped. The order is whatever
		// listFiles returns, because it is not sorted here.
		File folder = new File(Environment.getExternalStorageDirectory() + "/glass/face/thumb/");
		File[] files = folder.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					photoList.add(files[i].getAbsolutePath());
				}
			}
		}

		albumAdapter = new AlbumAdapter(this, nowPath, photoList);
		photoGv.setAdapter(albumAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:
			finish();
			break;
		case R.id.delete_view:
			// Each tap flips the mode. The same new value sets the button label and is handed to
			// the adapter, so the button and the grid stay in step.
			isDeleting = !isDeleting;
			deleteBtn.setText(isDeleting ? "完成" : "删除");
			albumAdapter.setStatus(isDeleting);
			break;
		}
	}
}
