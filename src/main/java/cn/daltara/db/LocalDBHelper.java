/*
 * Opens ywkj.db at version 1 and, on first creation, builds its single localcontact table, which
 * has an autoincrement id plus username and localname columns.
 */
package cn.daltara.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalDBHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "ywkj.db";
	private static final String CONTACT_LIST_LOCAL_NAME = "CREATE TABLE localcontact(id INTEGER PRIMARY KEY AUTOINCREMENT,username VARCHAR(20),localname VARCHAR(20))" ;

	public LocalDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CONTACT_LIST_LOCAL_NAME);
	}

	/**
	 * The upgrade hook is empty, so raising DATABASE_VERSION leaves existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
