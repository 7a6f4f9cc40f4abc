/*
 * Holds one writable connection, opened in the constructor, and reads and writes the two tables
 * DBHelper creates. Category rows are read as a list and written back by id. The like table
 * records which glass ids are favourited. Every query closes its cursor before returning, and
 * closeDB closes the shared connection, so it should be the last call on an instance.
 */
package com.prilenia.glasses.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilenia.glasses.model.CategoryModel;
import com.prilenia.glasses.model.GlassModel;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	private DBHelper helper;
	private SQLiteDatabase db;
	
	/**
	 * The connection is opened here and kept for the object's life; every method below uses this
	 * same db.
	 */
	public DBManager(Context context) {
		helper = new DBHelper(context);
		// 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0, mFactory);
		// 所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
		db = helper.getWritableDatabase();
	}
	
	// 读取Category数据表
	public List<CategoryModel> queryCategory() {
		List<CategoryModel> categoryList = new ArrayList<CategoryModel>();
		Cursor c = db.rawQuery("SELECT * FROM category", null);
		while (c.moveToNext()) {
			CategoryModel category = new CategoryModel();
			category.setId(c.getInt(c.getColumnIndex("id")));
			category.setKey(c.getString(c.getColumnIndex("key")));
			category.setValue(c.getString(c.getColumnIndex("value")));
			categoryList.add(category);
        }
        c.close();
        return categoryList;
	}
	
	// 修改Category数据表
	public void updateCategory(List<CategoryModel> categoryList) {
		ContentValues cv = new ContentValues();
		// One ContentValues is reused, and both columns are overwritten on each pass, so no value
		// carries over between rows. A model whose id matches no row updates nothing, and an empty
		// list does nothing.
		for(int i = 0; i < categoryList.size(); i++) {
			cv.put("key", categoryList.get(i).getKey());
	        cv.put("value", categoryList.get(i).getValue());
	        db.update("category", cv, "id=?", new String[] {categoryList.get(i).getId() + ""});
		}
	}
	
	// 读取喜欢的眼镜
	public boolean queryIsLike(String glassid) {
		boolean isLike = false;
		Cursor c = db.rawQuery("SELECT * FROM like where glassid=?", new String[] {glassid});
        // Only whether at least one row exists matters; several rows with the same glassid still
        // give true.
        if (c.moveToNext()) {
        	isLike = true;
        } else {
        	isLike = false;
        }
        c.close();
        return isLike;
	}
	
	// 更新喜欢的眼镜
	public void updateIsLike(String glassid, String photo1, boolean isLike) {
		if(isLike) { // 喜欢
			// 数据表没有此条记录，插入
			if(!queryIsLike(glassid)) {
				ContentValues cv = new ContentValues();
				cv.put("glassid", glassid);
		        cv.put("photo1", photo1);
		        db.insert("like", null, cv);
			}
		} else { // 不喜欢
			db.delete("like", "glassid=?", new String[] {glassid});
		}
	}
	
	// 读取喜欢的眼镜表
	public List<GlassModel> queryLike() {
		List<GlassModel> glassList = new ArrayList<GlassModel>();
		// No ORDER BY is given, so the order is whatever SQLite returns. Each model gets only
		// glassId and photo1.
		Cursor c = db.rawQuery("SELECT * FROM like", null);
		while (c.moveToNext()) {
			GlassModel glass = new GlassModel();
			glass.setGlassId(c.getString(c.getColumnIndex("glassid")));
			glass.setPhoto1(c.getString(c.getColumnIndex("photo1")));
			glassList.add(glass);
        }
        c.close();
        return glassList;
	}
	
	// 关闭数据库
	public void closeDB() {
		db.close();
	}
	
}
