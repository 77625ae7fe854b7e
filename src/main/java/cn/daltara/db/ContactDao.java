/*
 * Stores and looks up a local name for each username in the localcontact table of ywkj.db, which
 * is opened through LocalDBHelper.
 */
package cn.daltara.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ContactDao  {

	private LocalDBHelper helper;
	
	public ContactDao(Context context){
		helper = new LocalDBHelper(context);
	}
	
	public void save(String username,String localname){
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("username", username);
		cv.put("localname", localname);
		db.insert("localcontact", "id", cv);
	}
	
	public String getLocalName(String username){
		SQLiteDatabase db = helper.getReadableDatabase();
		// Only the first matching row is read. With no match the loop body never runs and null is
		// returned.
		Cursor c = db.query("localcontact", new String[]{"localname"}, "username=?", new String[]{username}, null, null, null);
		while(c.moveToNext()){
			return c.getString(c.getColumnIndex("localname"));
		}
		return null;
	}
}
