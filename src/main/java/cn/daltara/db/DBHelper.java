/*
 * Keeps the app's SQLite database user.db, at schema version 14, behind one shared helper
 * instance, and offers read and write methods for its tables. The tables are USER, photo blobs in
 * test, menu rows in Menu and alwaysMenu, per-person call counts in often_talk, a contacts cache
 * in telephone, and picture and news links in viewpager. onCreate builds every table for a new
 * install, and onUpgrade adds whatever an older installed version lacks, one version step at a
 * time. Each data method first calls openDatabase, which reuses or reopens the writable connection
 * cached in db, so callers never open anything themselves. closeDatabase closes that connection
 * and drops the shared instance.
 */
package cn.daltara.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.daltara.entity.Photo;
import cn.daltara.entity.RoleBody;
import cn.daltara.entity.TestBody;
import cn.daltara.entity.ViewpagerBody;
import cn.daltara.task.Person;
import cn.daltara.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * 应用程序上下文对象
	 */
	private Context the_context;
	/**
	 * dbHelper实例对象
	 */
	private static DBHelper dbHelperInstance;
	/**
	 * 数据库名
	 */
	private static final String DATABASE_NAME = "user.db";
	/**
	 * 数据库版本
	 */
	private static final int DATABASE_VERSION = 14;
	/**
	 * SQLiteDataBase对象
	 */
	private SQLiteDatabase db;
	// --------------创建user表-------------------
	/**
	 * 表名
	 */
	public static final String TABLE_NAME = "USER";
	/**
	 * 登录名
	 */
	public static final String USERNAME = "username";// 登录名
	/**
	 * 登录密码
	 */
	public static final String USERPWD = "pwd"; // 登录密码

	/**
	 * 用户的id号
	 */
	public static final String USERID = "userid"; // 用户id号

	/**
	 * Table of people with a call count. callTimes sets the order of selectAllOftenTalk and is the
	 * value selectIsExist returns.
	 */
	public static final String CALL_TIME_TABLE = "often_talk";
	//表的数据结构在onCreate();

	/**
	 * 将数据库创建操作推迟到调用getWritableDatabase()时自动执行
	 * 
	 * @param factory
	 *            :游标工厂对象，它会根据SQL数据操作语句生成相应的游标对象。
	 *            传入null通常意味着使用系统默认的游标工厂，这是推荐的做法。
	 * 
	 * @param version
	 *            ：自己命名的SQLite数据库的版本号，必须是大于或等于1的整数。
	 */
	private DBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {

		super(context, name, factory, version);
		// Stored so that onUpgrade has a Context for writing the from_update preference.
		the_context = context;
	}

	private DBHelper(Context the_context) {

		// The name and version are fixed. When DATABASE_VERSION is above the installed version,
		// the framework calls onUpgrade the next time the database is opened.
		super(the_context, DATABASE_NAME, null, DATABASE_VERSION);
		this.the_context = the_context;
	}

	/**
	 * 返回dbHelperInstance实例对象
	 * 
	 * @param context
	 * @return dbHelperInstance
	 */
	public static DBHelper getDBHelperInstance(Context context) {

		// The first caller's Context is the one kept. Later calls return the same instance and
		// ignore their argument until closeDatabase sets it back to null.
		if (dbHelperInstance == null) {
			dbHelperInstance = new DBHelper(context);
		}
		return dbHelperInstance;
	}

	/**
	 *************** 创建User表********************************
	 * 当首次调用getWritableDatabase()方法时执行 开发者应在该方法中创建应用所有的数据表。
	 * 该方法带一个SQLiteDatabase参数，这就是前面创建的数据库对象本身，
	 * 所以应该用该参数的的execSQL()方法来执行创建数据表的SQL语句。
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Runs only when user.db does not exist yet, and creates all seven tables in their
		// version-14 shape. Any table or column added in onUpgrade must also appear here.
		// LoginTime is filled with the insert time through CURRENT_TIMESTAMP.
		db.execSQL("CREATE TABLE " + TABLE_NAME + "("
				+ "_id integer primary key autoincrement," + USERNAME
				+ " varchar(20)," + USERPWD + " varchar(10),"
				+ USERID + " varchar(10),"
				+ "USERNO varchar(20),"
				+ "NAME varchar(20),"
				+ "LoginTime timestamp DEFAULT CURRENT_TIMESTAMP)");
		// photoid is the autoincrement key that find looks up. save writes only the separate id
		// column and the photo blob.
		db.execSQL("create table test(photoid integer primary key autoincrement,id ingeter(10),photo Blob(20))");
		// id is the primary key, so saveMenu with an id already present makes execSQL throw.
		// UpdateMenu and UpdateMenuImgIcon change an existing row instead.
		db.execSQL("create table Menu"
				+ "(id varchar(10) primary key,url varchar(100),type char(1),imgurl varchar(100),title varchar(20),area char(1),v varchar(10),imgv varchar(10),orderlevel integer(5),iconimg Blob(20),description varchar(100))");
		// WorkNumber is the primary key, giving one row per person.
		db.execSQL("create table often_talk"
				+ "(WorkNumber varchar(10) primary key,PersonName varchar(20),OrgName varchar(20),PostName varchar(20),MobilePhone varchar(20),WORK_PH_NUM varchar(20),CON_EMAIL_ADDR varchar(20),"
				+ "callTimes integer(5))");
		// telephone has no key, so each saveTelephone call adds a row even for a name already
		// stored.
		db.execSQL("create table telephone(name varchar,telephoneNum varchar)");
		db.execSQL("create table viewpager(PictureUrl varchar,NewsUrl varchar)");
		// alwaysMenu has the same columns as Menu, so one RoleBody maps onto either table.
		db.execSQL("create table alwaysMenu"
				+ "(id varchar(10) primary key,url varchar(100),type char(1),imgurl varchar(100),title varchar(20),area char(1),v varchar(10),imgv varchar(10),orderlevel integer(5),iconimg Blob(20),description varchar(100))");
	}

	/**
	 ************** 更新数据库 重写onUpgrade()方法来执行数据库升级操作。
	 * 
	 * @param newVersion
	 *            新版的版本号
	 * 
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// oldVersion:存在的版本，即安装的版本
		// newVersion：将要更新的版本

		SharedPreferencesUtils.saveBoolean(the_context, "from_update", true);

		// 逐个版本补齐老版本缺少的表和列
		for (int version = oldVersion; version < newVersion; version++) {
			// Each pass moves the schema from version k to k+1, so a jump covers every step in
			// between. For example, oldVersion 10 and newVersion 14 run cases 10, 11, 12 and 13:
			// they add Menu.description, then often_talk, then telephone, then viewpager and
			// alwaysMenu. Versions with no case, such as 9, change nothing.
			switch (version) {
			// Coming from version 8, LoginTime is added without the CURRENT_TIMESTAMP default that
			// onCreate gives it.
			case 8:
				db.execSQL("alter table " + TABLE_NAME
						+ " Add column LoginTime timestamp");
				break;
			case 10:
				db.execSQL("alter table " + "Menu"
						+ " Add column description varchar(100)");
				break;
			case 11:
				// These CREATE statements match the ones in onCreate, so upgraded and new
				// databases end up with the same tables.
				db.execSQL("create table often_talk"
						+ "(WorkNumber varchar(10) primary key,PersonName varchar(20),OrgName varchar(20),PostName varchar(20),MobilePhone varchar(20),WORK_PH_NUM varchar(20),CON_EMAIL_ADDR varchar(20),"
						+ "callTimes integer(5))");
				break;
			case 12 :
				db.execSQL("create table telephone(name varchar,telephoneNum varchar)");
				break;
			case 13:
				db.execSQL("create table viewpager(PictureUrl varchar,NewsUrl varchar)");
				db.execSQL("create table alwaysMenu"
						+ "(id varchar(10) primary key,url varchar(100),type char(1),imgurl varchar(100),title varchar(20),area char(1),v varchar(10),imgv varchar(10),orderlevel integer(5),iconimg Blob(20),description varchar(100))");
				break;
			default:
				break;
			}
		}
	}

	/**
	 ************** 打开数据库 判断db对象为空或者当前未开启时重新获取
	 * **************************
	 */
	private void openDatabase() {

		// Keeps the cached connection while it is open. After any close it fetches a new writable
		// connection, so a method called after closeDatabase still works.
		if ((db == null) || (!db.isOpen())) {
			db = getWritableDatabase();
		}
	}

	/**
	 ********* 关闭链接******************************
	 */
	public void closeDatabase() {

		// Acts on the static instance rather than on this object. Errors while closing are
		// printed, and the instance is cleared either way, so the next getDBHelperInstance builds
		// a new helper.
		if (dbHelperInstance != null) {
			try {
				SQLiteDatabase the_db = dbHelperInstance.getWritableDatabase();
				the_db.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			dbHelperInstance = null;
		}
	}

	// -----------------------下面是增删改查方法---------------------------

	/**
	 * 是否是第一次
	 * 
	 * @return
	 */
	public boolean isFirst() {
		// Returns true exactly when USER has no rows.
		openDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
		int count = cursor.getCount();
		cursor.close();
		return count == 0;
	}

	/**
	 ***************************** 增加数据库数据
	 *****************************
	 * 
	 * @param values
	 *            列名和内容
	 */
	public void insertInfo(ContentValues values) {
		openDatabase();
		// With a null nullColumnHack, an empty ContentValues makes insert fail and return -1
		// instead of adding an all-null row.
		db.insert(TABLE_NAME, null, values);
	}
	
	public void insertInfo2OftenTalk(ContentValues values){
		openDatabase();
		db.insert(CALL_TIME_TABLE, null, values);
	}
	
	/**
	 * 判断联系人是否存在
	 * @param workNumber
	 * @return 通话次数，不存在时为0
	 */
	public int selectIsExist(String workNumber){
		// Returns the stored callTimes, or 0 when no row has this WorkNumber. A row whose
		// callTimes is 0 looks the same as a missing one.
		int num = 0;
		openDatabase();
		String sql = "select callTimes from "+CALL_TIME_TABLE+" where WorkNumber=?";
		Cursor cursor = db.rawQuery(sql, new String[] {workNumber});
			if(cursor.moveToNext()){
				num = cursor.getInt(cursor.getColumnIndex("callTimes"));
				System.out.println("!!!!!!!!!"+num);
			}
			cursor.close();
			return num;
	}
	/**
	 * 修改联系人信息
	 * @param updateSql
	 * @param bindArgs
	 */
	public void updateInfo4OftenTalk(String updateSql, String bindArgs[]){
		openDatabase();
		// The caller supplies everything after SET, including any WHERE, with ? placeholders
		// filled in order from bindArgs. For example, "callTimes=? where WorkNumber=?" with
		// {"3","A01"} sets that one row to 3. Without a WHERE, every row is updated.
		String sql = "update "+CALL_TIME_TABLE+" set ";
		db.execSQL(sql + updateSql, bindArgs);
	}
	
	/**
	 * 删除联系人信息
	 * @param bindArgs
	 */
	public void deleteInfo4OftenTalk(String[] bindArgs){
		openDatabase();
		// bindArgs must hold exactly one value, the WorkNumber to delete.
		String sql = "delete from "+ CALL_TIME_TABLE + " where WorkNumber=?";
		db.execSQL(sql, bindArgs);
	}
	
	/**
	 * 查询常用联系人信息
	 * @return
	 */
	public ArrayList<Person> selectAllOftenTalk(){
		
		openDatabase();
		ArrayList<Person> listTemp = new ArrayList<Person>();
		// Sorted by descending callTimes, so the person called most comes first.
		Cursor cursor = db.rawQuery("select * from "+ CALL_TIME_TABLE+" order by callTimes desc", null);
		System.out.println(cursor.getCount());
		while (cursor.moveToNext()) {
			Person p = new Person();
			p.setWorkNumber(cursor.getString(cursor.getColumnIndex("WorkNumber")));
			p.setPersonName(cursor.getString(cursor.getColumnIndex("PersonName")));
			p.setOrgName(cursor.getString(cursor.getColumnIndex("OrgName")));
			p.setPostName(cursor.getString(cursor
					.getColumnIndex("PostName")));
			p.setMobilePhone(cursor
					.getString(cursor.getColumnIndex("MobilePhone")));
			p.setWORK_PH_NUM(cursor.getString(cursor
					.getColumnIndex("WORK_PH_NUM")));
			p.setCON_EMAIL_ADDR(cursor.getString(cursor
					.getColumnIndex("CON_EMAIL_ADDR")));
			// callTimes is read with getString and handed to Person as text.
			p.setTimes(cursor.getString(cursor
					.getColumnIndex("callTimes")));
			listTemp.add(p);
		}
		cursor.close();
		return listTemp;
	}
	
	
	/**
	 ********************* 查询全部数据库资料 当用于验证登陆
	 * 
	 * @return 数据库中第一条记录除_id外的各列值，没有记录时为null
	 */
	public String[] queryAllInfo() {

		openDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
		// The array leaves out column 0 (_id). On a database built by onCreate, index 0 holds
		// username, then pwd, userid, USERNO, NAME and LoginTime. Only the first USER row is read.
		String[] infostu = new String[cursor.getColumnCount() - 1];
		if (cursor.moveToNext()) {
			for (int i = 1; i < cursor.getColumnCount(); i++) {
				infostu[i - 1] = cursor.getString(i);
			}
			// //游标不要了后要关闭
			cursor.close();
		} else {
			cursor.close();
			infostu = null;
		}

		return infostu;
	}

	/**
	 * ****************************修改数据库数据********************************* **
	 * @param values
	 *            内容
	 * @param whereClause
	 *            列名
	 * @param whereArgs
	 *            列内容
	 */
	public void updateInfo(ContentValues values, String whereClause,
			String[] whereArgs) {
		openDatabase();
		// whereClause uses ? placeholders filled from whereArgs. A null whereClause updates every
		// USER row.
		db.update(TABLE_NAME, values, whereClause, whereArgs);
	}

	/**
	 * ***************************删除数据
	 * 
	 * @param whereClause
	 *            列名
	 * @param whereArgs
	 *            列内容
	 */
	public void deleteInfo(String whereClause, String[] whereArgs) {
		// Exceptions are caught and dropped, so the method returns normally whether or not the
		// delete worked.
		try {
			openDatabase();
			db.delete(TABLE_NAME, whereClause, whereArgs);
		} catch (Exception e) {
			e.getMessage();
		}

	}
	/**
	 * ***************************清空用户表
	 * 
	 */
	  public void deleteAllInfo() {
			    
	    	 // Empties USER, which makes isFirst return true again.
	    	 try {
	 			openDatabase(); 			
	    		db.execSQL("delete from " + TABLE_NAME);	    	 
	    	 } catch (Exception e) {
	    	 					e.getMessage();
	    	 			}
	    	    	  }
	 public void deleteAllTalk(){
		 try {
			 openDatabase(); 	
			 // Removes every often_talk row, so selectIsExist then returns 0 for every WorkNumber.
			 db.execSQL("delete from " + CALL_TIME_TABLE);
		 } catch (Exception e) {
			 e.getMessage();
		 }
	 }
	/**
	 * 保存menu
	 * */
	public void saveMenu(TestBody bean,byte [] photobyte){
		openDatabase();
		
		// The argument order must match the column list. The icon bytes go into iconimg as a blob.
		db.execSQL("insert into Menu (id,url,type,imgurl,title,area,v,imgv,orderlevel,iconimg,description) values(?,?,?,?,?,?,?,?,?,?,?)" 
				,new Object[]{bean.getId(),bean.getUrl(),bean.getMenutype(),bean.getImgurl(),bean.getTitle(),bean.getArea(),bean.getV(),bean.getImgv(),bean.getOrderlevel(),photobyte,bean.getDescription()});

	}
	/**
	 * Rewrites every column except id and iconimg, matching the row by id. It returns true even
	 * when no row has that id, and false only when an exception is thrown.
	 */
	public boolean UpdateMenu(TestBody bean){
		try{
		ContentValues values = new ContentValues();
		values.put("url", bean.getUrl());
		values.put("type", bean.getMenutype());
		values.put("imgurl", bean.getImgurl());
		values.put("title", bean.getTitle());
		values.put("area", bean.getArea());
		values.put("v", bean.getV());
		values.put("imgv", bean.getImgv());
		values.put("orderlevel",bean.getOrderlevel());
		values.put("description", bean.getDescription());
		openDatabase();
		db.update("Menu", values, "id=?", new String[]{bean.getId()});
		return true;
		}catch(Exception ex){
			return false;
		}
	}
	/**
	 * Replaces only the icon, so the icon and the text fields can be refreshed separately.
	 */
	public boolean UpdateMenuImgIcon(String id,byte []photobyte){
		try{
			ContentValues values = new ContentValues();
			values.put("iconimg", photobyte);
			openDatabase();
			db.update("Menu", values, "id=?", new String[]{id});
			return true;
		}catch(Exception ex){
			return false;
		}
	}
	/**
	 * Returns null when no Menu row has this id. Otherwise it returns the first match, including
	 * its icon bytes.
	 */
	public RoleBody findMenu(String id){
		RoleBody bean=null;
		openDatabase();
		Cursor cursor = db.rawQuery("select * from Menu where id=?", new String[]{id});
		if(cursor.moveToFirst()){
			String ID=cursor.getString(cursor.getColumnIndex("id"));
			String Url=cursor.getString(cursor.getColumnIndex("url"));
			String Type=cursor.getString(cursor.getColumnIndex("type"));
			String Imgurl=cursor.getString(cursor.getColumnIndex("imgurl"));
			String Title=cursor.getString(cursor.getColumnIndex("title"));
			String Area=cursor.getString(cursor.getColumnIndex("area"));
			String V=cursor.getString(cursor.getColumnIndex("v"));
			String Imgv=cursor.getString(cursor.getColumnIndex("imgv"));
			int Orderlevel=cursor.getInt(cursor.getColumnIndex("orderlevel"));
			byte [] photobyte=cursor.getBlob(cursor.getColumnIndex("iconimg"));
			String Description=cursor.getString(cursor.getColumnIndex("description"));
			bean=new RoleBody(ID, Url, Type, Imgurl, Title, Area, V, Imgv, Orderlevel,photobyte,Description);
			cursor.close();
		}else{
			cursor.close();
		}
		return bean;
	}
	/**
	 * Returns an empty list for an area with no rows, and null if the query throws, so callers
	 * must handle both.
	 */
	public List<RoleBody> GetMenuListByArea(String AreaType){
		try {
			List<RoleBody> list = new ArrayList<RoleBody>();
			openDatabase();
			Cursor cursor = db.rawQuery("select * from Menu where area=?", new String[]{AreaType});
			while (cursor.moveToNext()) {
				String ID=cursor.getString(cursor.getColumnIndex("id"));
				String Url=cursor.getString(cursor.getColumnIndex("url"));
				String Type=cursor.getString(cursor.getColumnIndex("type"));
				String Imgurl=cursor.getString(cursor.getColumnIndex("imgurl"));
				String Title=cursor.getString(cursor.getColumnIndex("title"));
				String Area=cursor.getString(cursor.getColumnIndex("area"));
				String V=cursor.getString(cursor.getColumnIndex("v"));
				String Imgv=cursor.getString(cursor.getColumnIndex("imgv"));
				int Orderlevel=cursor.getInt(cursor.getColumnIndex("orderlevel"));
				byte [] photobyte=cursor.getBlob(cursor.getColumnIndex("iconimg"));
				String Description=cursor.getString(cursor.getColumnIndex("description"));
				RoleBody bean=new RoleBody(ID, Url, Type, Imgurl, Title, Area, V, Imgv, Orderlevel,photobyte,Description);
				list.add(bean);
			}
			cursor.close();
			return list;
		} catch (Exception ex) {
			return null;
		}
	}
	public List<RoleBody> GetMenuList(){
		try {
			List<RoleBody> list = new ArrayList<RoleBody>();
			openDatabase();
			// Sorted by orderlevel ascending, so the lowest level comes first. As with
			// GetMenuListByArea, a failure returns null rather than an empty list.
			Cursor cursor = db.rawQuery("select * from Menu order by orderlevel asc", new String[]{});
			while (cursor.moveToNext()) {
				String ID=cursor.getString(cursor.getColumnIndex("id"));
				String Url=cursor.getString(cursor.getColumnIndex("url"));
				String Type=cursor.getString(cursor.getColumnIndex("type"));
				String Imgurl=cursor.getString(cursor.getColumnIndex("imgurl"));
				String Title=cursor.getString(cursor.getColumnIndex("title"));
				String Area=cursor.getString(cursor.getColumnIndex("area"));
				String V=cursor.getString(cursor.getColumnIndex("v"));
				String Imgv=cursor.getString(cursor.getColumnIndex("imgv"));
				int Orderlevel=cursor.getInt(cursor.getColumnIndex("orderlevel"));
				byte [] photobyte=cursor.getBlob(cursor.getColumnIndex("iconimg"));
				String Description = cursor.getString(cursor.getColumnIndex("description"));
				RoleBody bean=new RoleBody(ID, Url, Type, Imgurl, Title, Area, V, Imgv, Orderlevel,photobyte,Description);
				list.add(bean);
			}
			cursor.close();
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	public void deleteMenu(String whereClause, String[] whereArgs) {
		try {
			openDatabase();
			// whereClause and whereArgs work as in updateInfo. Failures are caught and dropped.
			db.delete("Menu", whereClause, whereArgs);
		} catch (Exception e) {
			e.getMessage();
		}
	}
	/**
	 * ***************************清空菜单表
	 * 
	 */
	  public void deleteAllMenu() {
	    	 try {
	 			openDatabase(); 			
	    		// Empties Menu, so GetMenuList and findMenu return nothing until saveMenu refills
	    		// it.
	    		db.execSQL("delete from Menu");	    	 
	    	 } catch (Exception e) {
	    	 					e.getMessage();
	    	 			}
	    	    	  }
	/***************************** 保存图片 ******************************************/
	public void save(Photo photo,byte [] photobyte){
		openDatabase();
		// photoid is left to autoincrement, and photo.getId() goes into the separate id column.
		db.execSQL("insert into test (id,photo) values(?,?)", new Object[]{photo.getId(),photobyte});
	}
	/******************************查询图片 **********************************/
	public Photo find(int photoId){
		Photo photo=null;
		openDatabase();
		// Looks up by photoid, not by the id column written by save. If the stored bytes are not a
		// decodable image, decodeByteArray gives null and the Photo carries a null bitmap.
		Cursor cursor = db.rawQuery("select * from test where photoid=?", new String[]{String.valueOf(photoId)});
		if(cursor.moveToFirst()){
			int Photoid=cursor.getInt(cursor.getColumnIndex("photoid"));
			byte [] photobyte=cursor.getBlob(cursor.getColumnIndex("photo"));
			Bitmap bitmap=BitmapFactory.decodeByteArray(photobyte, 0, photobyte.length);
			photo=new Photo(Photoid, bitmap);
			cursor.close();
		}else{
			cursor.close();
		}
		return photo;
	}
	/********************* 保存手机联系人 ***********************************/
	public void saveTelephone(String name,String telephoneNum){
		openDatabase();
		// Adds a row on every call without checking for the name. ConstactUtil calls it once per
		// contact while it rereads the contacts.
		db.execSQL("insert into telephone (name,telephoneNum) values(?,?)",new String []{name,telephoneNum});
	}
	/**********************  查询手机联系人 *********************************/
	public HashMap<String, String> getTelephone(){
		// Builds a name-to-number map, so a name stored in several rows keeps only one number.
		// Returns null if the query throws.
		try{
			HashMap<String, String>map = new HashMap<String, String>();
			openDatabase();
			Cursor cursor = db.rawQuery("select * from telephone", new String[]{});
			while(cursor.moveToNext()){
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String telephoneNum = cursor.getString(cursor.getColumnIndex("telephoneNum"));
				map.put(name, telephoneNum);
			}
			cursor.close();
			return map;
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
	/**********************     删除手机联系人   *********************************/
	public void deleteTelephone(){
		try{
			openDatabase();
			// Once the table is empty, its count is 0, so the next ConstactUtil.getAllCallRecords
			// rereads all contacts unless the phone has none.
			db.execSQL("delete from telephone");
		}catch(Exception ex){
			ex.getMessage();
		}
	}
	/**********************   添加轮播事件 *****************************/
	public void addViewPager(ArrayList<ViewpagerBody> bodys){
		openDatabase();
		// Inserts one row per body, in list order, and keeps existing rows. To replace the set
		// rather than extend it, deleteViewPager must run first.
		for(int i=0;i<bodys.size();i++){
			ViewpagerBody body = bodys.get(i);
		db.execSQL("insert into viewpager (PictureUrl,NewsUrl) values(?,?)",new Object[]{body.getPictureUrl(),body.getNewsUrl()});
	}}
	/**********************  删除轮播事件 **************************************/
	public void deleteViewPager(){
		openDatabase();
		db.execSQL("delete from viewpager");
		
	}
	/**********************  查询轮播事件 ***************************************/
	public ArrayList<ViewpagerBody> getViewPager(){
		ArrayList<ViewpagerBody> list = new ArrayList();
		openDatabase();
		// Rows come back in table order. The result is an empty list when the table is empty.
		Cursor cursor = db.rawQuery("select * from viewpager", new String []{});
		while(cursor.moveToNext()){
			String pictureUrl = cursor.getString(cursor.getColumnIndex("PictureUrl"));
			String newsUrl = cursor.getString(cursor.getColumnIndex("NewsUrl"));
			ViewpagerBody body = new ViewpagerBody(pictureUrl,newsUrl);
			list.add(body);
		}
		cursor.close();
		return list;
	}
	
	
	/**********************  添加最常用菜单 **************************************/
public void addAlwaysMenu(List<RoleBody> bodys){
		
		openDatabase();
		// id is the primary key, so a body whose id is already in alwaysMenu makes execSQL throw,
		// and the bodies after it in the list are not inserted.
		for(int i=0;i<bodys.size();i++){
			RoleBody body = bodys.get(i);
		db.execSQL("insert into alwaysMenu (id,url,type,imgurl,title,area,v,imgv,orderlevel,iconimg,description) values(?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{body.getId(),body.getUrl(),body.getMenutype(),body.getImgurl(),body.getTitle(),body.getArea(),body.getV(),body.getImgv(),body.getOrderlevel(),body.getPhotobyte(),body.getDescription()});
	}}
/**********************  删除所有最常用菜单 **************************************/
	public void deleteAlwaysMenu(){
		openDatabase();
		db.execSQL("delete from alwaysMenu");
	}
	
	/********************    删除单个常用菜单***********************************/
	public void deleteSingleAlways(String id){
		openDatabase();
		// Removes at most one row, since id is the primary key.
		db.execSQL("delete from alwaysMenu where id=?", new Object[]{id});
	}
	
	
/**********************  获取所有最常用菜单 *************************************/
public List<RoleBody> getAlwaysMenu(){
		
		List<RoleBody> list = new ArrayList<RoleBody>();
		openDatabase();
		// Unlike GetMenuList, there is no ORDER BY and no catch, so rows come in table order and
		// exceptions reach the caller.
		Cursor cursor = db.rawQuery("select * from alwaysMenu", new String []{});
		while(cursor.moveToNext()){
			String ID=cursor.getString(cursor.getColumnIndex("id"));
            String Url=cursor.getString(cursor.getColumnIndex("url"));
            String Type=cursor.getString(cursor.getColumnIndex("type"));
            String Imgurl=cursor.getString(cursor.getColumnIndex("imgurl"));
            String Title=cursor.getString(cursor.getColumnIndex("title"));
            String Area=cursor.getString(cursor.getColumnIndex("area"));
            String V=cursor.getString(cursor.getColumnIndex("v"));
            String Imgv=cursor.getString(cursor.getColumnIndex("imgv"));
            int Orderlevel=cursor.getInt(cursor.getColumnIndex("orderlevel"));
            byte [] photobyte=cursor.getBlob(cursor.getColumnIndex("iconimg"));
            String Description=cursor.getString(cursor.getColumnIndex("description"));
			RoleBody bean=new RoleBody(ID, Url, Type, Imgurl, Title, Area, V, Imgv,Orderlevel,photobyte,Description);
			list.add(bean);
		}
		cursor.close();
		return list;
	}



}
