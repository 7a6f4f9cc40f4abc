/*
 * Creates the local SQLite database at version 1 with two tables: category, seeded with eight
 * default filter key/value rows, and like, which starts empty and holds favourited glass ids with
 * a photo value. onUpgrade is empty, so raising the version runs no migration.
 */
package com.prilenia.glasses.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	// 数据库名
	private static final String DATABASE_NAME = "choose_glass.db";

	// 数据库版本
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		// CursorFactory设置为null,使用默认值
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// 数据库第一次被创建时onCreate会被调用
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 设置筛选项
		db.execSQL("CREATE TABLE IF NOT EXISTS category("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, key VARCHAR, value VARCHAR)");

		// On a fresh table, AUTOINCREMENT gives these rows ids 1 to 8 in this order.
		// DBManager.updateCategory matches rows by id, so reordering or removing an insert changes
		// which key each id points to.
		db.execSQL("INSERT INTO category(key, value) VALUES(?, ?)", new Object[] {"适用人群", "男士"});
		db.execSQL("INSERT INTO category(key, value) VALUES(?, ?)", new Object[] {"功能", "光学眼镜"});
		db.execSQL("INSERT INTO category(key, value) VALUES(?, ?)", new Object[] {"排序", "推荐"});
		db.execSQL("INSERT INTO category(key, value) VALUES(?, ?)", new Object[] {"品牌", "全部"});
		db.execSQL("INSERT INTO category(key, value) VALUES(?, ?)", new Object[] {"框型", "全部"});
		db.execSQL("INSERT INTO category(key, value) VALUES(?, ?)", new Object[] {"边框", "全部"});
		db.execSQL("INSERT INTO category(key, value) VALUES(?, ?)", new Object[] {"材质", "全部"});
		db.execSQL("INSERT INTO category(key, value) VALUES(?, ?)", new Object[] {"款式", "全部"});

		// 设置喜欢的眼镜
		db.execSQL("CREATE TABLE IF NOT EXISTS like("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, glassid INTEGER, photo1 VARCHAR)");
	}

	// 如果DATABASE_VERSION值被改为2,系统发现现有数据库版本不同,即会调用onUpgrade
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
