/*
 * Saves LocationInfo rows to the local location table, reads them all back and clears them,
 * getting a database from LocationDBHelper on every call. save and queryAll close the database
 * when done; delete returns without closing it.
 */
package cn.daltara.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.daltara.domain.LocationInfo;

import java.util.ArrayList;

public class locationDAO {

	private LocationDBHelper helper;
	
	public locationDAO(Context context) {
		helper = new LocationDBHelper(context);
	}
	
	/**
	 * 添加到本地sqlite
	 * @param locationInfo
	 * @return
	 */
	public long save(LocationInfo locationInfo){
		// Stays 0 if anything throws, while a failed insert that doesn't throw returns -1, so both
		// values mean nothing was stored.
		long id = 0;
		try {
			SQLiteDatabase db =  helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("userid", locationInfo.getUserID()); 
			values.put("username", locationInfo.getUserName()); 
			values.put("longitude", locationInfo.getLongitude()); 
			values.put("latitude", locationInfo.getLatitude()); 
			values.put("locationtime", locationInfo.getLocationTime()); 
			values.put("memo", locationInfo.getMemo()); 
			values.put("basicmsg", locationInfo.getBasicmsg()); 
			values.put("type", locationInfo.getType()); 
			values.put("distance", locationInfo.getDistance()); 
			id = db.insert("location", "id", values);
			db.close();
		} catch (Exception e) {
			Log.e("abcd", "abcd");
		}
		
		return id;
	
	}
	public ArrayList<LocationInfo> queryAll(){
		ArrayList<LocationInfo> lis = new ArrayList<LocationInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("location", null, null, null, null, null,
				"locationtime");
		while(c.moveToNext()){
			// Indexes follow the table's column order: 0 id, 1 userid, 2 longitude, 3 latitude, 4
			// locationtime, 5 memo, then the added columns 6 username, 7 basicmsg, 8 type and 9
			// distance.
			LocationInfo li = new LocationInfo(c.getString(1),c.getString(6),c.getString(2),c.getString(3),c.getString(4),c.getString(5),c.getString(7),c.getInt(8),c.getInt(9));
			lis.add(li);
		}
		c.close();
		db.close();
		return lis;
	}
	public int delete(){
		SQLiteDatabase db = helper.getWritableDatabase();
		return db.delete("location", null, null);
		
	}
}
