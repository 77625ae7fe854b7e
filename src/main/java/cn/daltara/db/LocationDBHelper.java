/*
 * Opens the local SQLite file and builds its single location table. A fresh install creates the
 * base table and then replays every migration from version 1, so new and upgraded databases end
 * with the same columns.
 */
package cn.daltara.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocationDBHelper extends SQLiteOpenHelper{

	private static final  String LOCATION_DB = "CREATE TABLE IF NOT EXISTS location(id INTEGER PRIMARY KEY AUTOINCREMENT,userid VARCHAR(10),longitude VARCHAR(50),latitude VARCHAR(50),locationtime VARCHAR(50),memo VARCHAR(255))";
	private static final int DATABASE_VERSION = 5;
	public LocationDBHelper(Context context) {
		super(context, "locationTemp.db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(LOCATION_DB);
		System.out.println("创建表成功");
		onUpgrade(db, 1, DATABASE_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Steps run one per version, in order: for oldVersion 2 and newVersion 5 the loop visits i
		// = 2, 3, 4 and adds basicmsg, type, then distance. A later version needs both a larger
		// DATABASE_VERSION and a new case here.
		for(int i= oldVersion; i<newVersion;i++){
			switch (i) {
			case 1:
				upgradeToVersion2(db);
				break;
			case 2:
				upgradeToVersion3(db);
				break;
			case 3:
				upgradeToVersion4(db);
				break;
			case 4:
				upgradeToVersion5(db);
				break;
			default:
				break;
			}
		}
	}

	private void upgradeToVersion2(SQLiteDatabase db){
		db.execSQL("ALTER TABLE location ADD COLUMN username VARCHAR(50)");
	}

	private void upgradeToVersion3(SQLiteDatabase db){
		db.execSQL("ALTER TABLE location ADD COLUMN   basicmsg VARCHAR(500)");
	}

	private void upgradeToVersion4(SQLiteDatabase db){
		db.execSQL("ALTER TABLE location ADD COLUMN   type INTEGER");
	}

	private void upgradeToVersion5(SQLiteDatabase db){
		db.execSQL("ALTER TABLE location ADD COLUMN   distance INTEGER");
	}
}
