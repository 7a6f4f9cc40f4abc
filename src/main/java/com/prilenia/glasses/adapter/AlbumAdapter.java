/*
 * Backs the album grid, whose rows fall into three kinds by position. Row 0 is a tile that opens
 * TakePhotoActivity, rows 1 to 4 are bundled model pictures, and rows from 5 on are saved
 * thumbnails on disk. Clicking a thumbnail derives the full-size picture path from it and opens
 * DealPhotoActivity. In delete mode, set by setStatus, a delete button removes both files and the
 * list entry. Clicking a model picture runs MyAsyncTask, which finds or writes a JPEG copy under
 * glass/model and posts its path to the Handler; the Handler then opens DealPhotoActivity or shows
 * a failure toast.
 */
package com.prilenia.glasses.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.activity.DealPhotoActivity;
import com.prilenia.glasses.activity.TakePhotoActivity;
import com.prilenia.glasses.application.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AlbumAdapter extends MyBaseAdapter {

	private LayoutInflater mInflater;

	private Context mContext;

	private MyApplication myApp;

	private ArrayList<String> photoList;

	/**
	 * When true, thumbnail rows show their delete button; it changes only through setStatus.
	 */
	private boolean isDeleting = false;

	/**
	 * Full-size path of the photo currently in use, whose thumbnail cannot be deleted; may be
	 * null.
	 */
	private String nowPath;

	private Handler handler;

	@SuppressLint("HandlerLeak")
	public AlbumAdapter(Context context, String nowPath,
			ArrayList<String> photoList) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.nowPath = nowPath;
		this.photoList = photoList;
		myApp = (MyApplication) mContext.getApplicationContext();
		// Bound to the looper of the thread that builds the adapter; receives each MyAsyncTask
		// result in msg.obj.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				// A null or empty result means the model picture could not be found or saved.
				if (obj == null || "".equals(obj.toString())) {
					Toast.makeText(mContext, "获取图片失败，请重新选择",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(mContext,
							DealPhotoActivity.class);
					intent.putExtra("isModel", true);
					intent.putExtra("path", obj.toString());
					intent.putExtra("rename", true);
					mContext.startActivity(intent);
				}
			}

		};
	}

	@Override
	public int getCount() {
		return photoList.size();
	}

	@Override
	public Object getItem(int position) {
		return photoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_album, null);
			holder.photoIv = (ImageView) convertView
					.findViewById(R.id.photo_iv);
			holder.photoDeleteBtn = (ImageButton) convertView
					.findViewById(R.id.photo_delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final String path = photoList.get(position);

		// Row 0 is always the new-photo tile, whatever path the list holds at index 0.
		if (position == 0) {
			holder.photoDeleteBtn.setVisibility(View.GONE);
			holder.photoIv
					.setImageResource(R.drawable.image_new_account);
			holder.photoIv
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									TakePhotoActivity.class);
							mContext.startActivity(intent);
						}
					});
		} else if( position > 4 ){

			// Only rows past 4 can show a delete button, and only while isDeleting is set.
			if (isDeleting) {
				holder.photoDeleteBtn.setVisibility(View.VISIBLE);
			} else {
				holder.photoDeleteBtn.setVisibility(View.GONE);
			}

			holder.photoDeleteBtn
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Derive the full-size picture path from the thumbnail path
							String[] pathSplit = photoList.get(position)
									.split("_t");
							String tmpPath = "";
							// Rejoins every piece before the last "_t" and drops what follows it,
							// so only the final "_t" suffix becomes ".jpg"; e.g.
							// /sd/glass/small/p1_t.jpg splits into /sd/glass/small/p1 and .jpg,
							// giving /sd/glass/small/p1.jpg.
							for (int i = 0; i < pathSplit.length - 1; i++) {
								tmpPath += pathSplit[i];
								if (!(i == pathSplit.length - 2))
									tmpPath += "_t";
							}
							tmpPath += ".jpg";

							String[] pathSplit2 = tmpPath.split("/");
							final String bigPicPath;
							tmpPath = "";
							// Skips the second-to-last segment, the folder holding the thumbnail:
							// /sd/glass/small/p1.jpg splits into "", sd, glass, small, p1.jpg and
							// rebuilds as /sd/glass/p1.jpg, with a slash after every kept segment
							// but the last.
							for (int i = 0; i < pathSplit2.length; i++) {
								if (!(i == pathSplit2.length - 2)) {
									tmpPath += pathSplit2[i];
									if (!(i == pathSplit2.length - 1))
										tmpPath += "/";
								}
							}
							bigPicPath = tmpPath;

							// The picture in use is protected, and the comparison is made on the
							// derived full-size path.
							if (nowPath != null && nowPath.equals(bigPicPath)) {
								Toast.makeText(mContext, "不能删除正在使用的照片",
										Toast.LENGTH_SHORT).show();
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										mContext);
								builder.setTitle("提示");
								builder.setMessage("确认删除照片？");
								builder.setCancelable(false);
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												File file = new File(path);
												// Nothing is deleted or removed from the list unless
												// the thumbnail file itself exists; the full-size
												// file is then deleted only if present.
												if (file.exists()
														&& file.isFile()) {
													file.delete();
													file = new File(bigPicPath);
													if (file.exists()
															&& file.isFile())
														file.delete();
													// Refreshing rebinds every row, so the new listeners
													// capture the shifted positions.
													photoList.remove(position);
													notifyDataSetChanged();
												}
											}
										});
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								AlertDialog alertDialog = builder.create();
								alertDialog.show();
							}
						}
					});
			myApp.getImageLoader().displayImage("file://" + path,
					holder.photoIv, myApp.getOptions());
			holder.photoIv
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									DealPhotoActivity.class);
							// Same thumbnail-to-full-size derivation as the delete handler; keep
							// both in step if the folder layout changes.
							String[] pathSplit = photoList.get(position)
									.split("_t");
							String tmpPath = "";
							for (int i = 0; i < pathSplit.length - 1; i++) {
								tmpPath += pathSplit[i];
								if (!(i == pathSplit.length - 2))
									tmpPath += "_t";
							}
							tmpPath += ".jpg";

							String[] pathSplit2 = tmpPath.split("/");
							tmpPath = "";
							for (int i = 0; i < pathSplit2.length; i++) {
								if (!(i == pathSplit2.length - 2)) {
									tmpPath += pathSplit2[i];
									if (!(i == pathSplit2.length - 1))
										tmpPath += "/";
								}
							}
							intent.putExtra("path", tmpPath);
							// The rename extra is added only when the picture matches the
							// application's current path.
							if (tmpPath.equals(myApp.path)) {
								intent.putExtra("rename", true);
							}
							mContext.startActivity(intent);
						}
					});
		} else {
			holder.photoDeleteBtn.setVisibility(View.GONE);

			myApp.getImageLoader().displayImage("drawable://" + path,
					holder.photoIv, myApp.getOptions());
			holder.photoIv
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AsyncTask<Integer, Integer, String> task = null;
							// Rows 1 to 4 map to male1, female1, male2 and female2 in that order;
							// the name is both the saved file's prefix and the lookup key.
							switch(position) {
							case 1:
								task = new MyAsyncTask(handler, mContext, R.drawable.img_male1, "male1");
								break;
							case 2:
								task = new MyAsyncTask(handler, mContext, R.drawable.img_female1, "female1");
								break;
							case 3:
								task = new MyAsyncTask(handler, mContext, R.drawable.img_male2, "male2");
								break;
							default:
								task = new MyAsyncTask(handler, mContext, R.drawable.img_female2, "female2");
								break;
							}
							task.execute();
						}
					});
		}

		return convertView;
	}

	private class ViewHolder {
		public ImageView photoIv;
		public ImageButton photoDeleteBtn;
	}

	/**
	 * Switches delete mode and rebinds all rows, so the delete buttons appear or hide at once.
	 */
	public void setStatus(boolean isDeleting) {
		this.isDeleting = isDeleting;
		notifyDataSetChanged();
	}

	@SuppressLint("SimpleDateFormat")
	private class MyAsyncTask extends AsyncTask<Integer, Integer, String> {

		private ProgressDialog progressDialog;
		private LayoutInflater mInflater;
		private Context mContext;
		private View view;
		private Handler handler;
		private int picRes;
		private String name;

		public MyAsyncTask(Handler handler, Context context, int picRes, String name) {
			this.handler = handler;
			this.mContext = context;
			this.picRes = picRes;
			this.name = name;
		}

		/**
		 * Writes the bitmap as JPEG at quality 90 to glass/model/<name>.jpeg, replacing any file
		 * of that name, and returns the path; it returns an empty string if opening or writing the
		 * stream fails.
		 */
		private String saveToSDCard(Bitmap bmp, String name) {

			String path = Environment.getExternalStorageDirectory() + "/glass/";

			File fileFolder = new File(path);
			// mkdir makes one level only, so glass is made before glass/model.
			if (!fileFolder.exists()) {
				fileFolder.mkdir();
			}

			path += "model/";

			fileFolder = new File(path);
			if (!fileFolder.exists()) {
				fileFolder.mkdir();
			}

			String filename = path + name + ".jpeg";

			File f = new File(filename);
			if (f.exists()) {
				f.delete();
			}

			FileOutputStream out;
			try {
				out = new FileOutputStream(f);
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				filename = "";
			} catch (IOException e) {
				e.printStackTrace();
				filename = "";
			}

			return filename;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			mInflater = LayoutInflater.from(mContext);

			progressDialog = new ProgressDialog(mContext);
			progressDialog.setCancelable(true);
			view = mInflater.inflate(R.layout.dialog_progress, null);
			progressDialog.show();
			progressDialog.setContentView(view);

		}

		@Override
		protected String doInBackground(Integer... params) {
			String tmpFile = "";
			String folder = Environment.getExternalStorageDirectory() + "/glass/model/";
			File file = new File(folder);
			// Picks the first plain file in glass/model whose name starts with the model name;
			// listFiles order is not fixed, so with several matches any one may be chosen.
			if(file.isDirectory()) {
				File[] fileArray = file.listFiles();
				if(!(fileArray == null || fileArray.length == 0)) {
					for(int i=0; i<fileArray.length; i++) {
						if(!fileArray[i].isDirectory()){
							String filePath = fileArray[i].getAbsolutePath();
							String[] pathSplit = filePath.split("/");
							if(pathSplit[pathSplit.length - 1].startsWith(name)) {
								tmpFile = filePath;
								break;
							}
						}
					}
				}
			}
			String path = tmpFile;
			// No saved model picture yet: create one from the bundled resource
			if("".equals(tmpFile)) {
				// Casts the context to Activity, so the adapter must be built with an Activity.
				int width = myApp.getWindowWidth((Activity) mContext);
				int height = myApp.getWindowHeight((Activity) mContext);

				// extractThumbnail scales and center-crops the resource to the window size and
				// recycles the decoded source.
				Bitmap sexBmp = ThumbnailUtils.extractThumbnail(
						BitmapFactory.decodeResource(mContext.getResources(), picRes), width, height,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

				Date date = new Date();
				// The yyyyMMddHHmmss suffix follows the model name, so the next prefix search in
				// doInBackground finds this file and does not create another.
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
				String time = format.format(date);
				path = saveToSDCard(sexBmp, name + time);
			}
			return path;
		}

		@Override
		protected void onPostExecute(String result) {
			// The result, empty on failure, travels in msg.obj to the Handler built in the
			// adapter.
			progressDialog.dismiss();
			Message msg = new Message();
			msg.obj = result;
			handler.sendMessage(msg);
		}

	}

}
