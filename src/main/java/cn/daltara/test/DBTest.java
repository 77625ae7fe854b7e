/*
 * Exercises the local location database and a file utility on a device context: it creates the
 * schema, saves, lists and deletes location rows, and times one image compression. Results go to
 * standard output, with no assertions.
 */
package cn.daltara.test;

import android.test.AndroidTestCase;

import cn.daltara.db.LocationDBHelper;
import cn.daltara.db.locationDAO;
import cn.daltara.domain.LocationInfo;
import cn.daltara.util.FileUtil;

import java.io.IOException;
import java.util.List;

public class DBTest extends AndroidTestCase {

	public void testCreateDatebase() {
		LocationDBHelper helper = new LocationDBHelper(getContext());
		helper.getWritableDatabase();
	}

	public void testSave() {
		locationDAO dao = new locationDAO(getContext());
		// save returns -1 on failure, so flag is true only when the row was stored.
		boolean flag = dao.save(new LocationInfo("1", "1", "1", "1", "1", "1", "1", 1, 1)) != -1;
		System.out.println(flag);
	}

	public void testQueryAll() {
		locationDAO dao = new locationDAO(getContext());
		List<LocationInfo> list = dao.queryAll();
		System.out.println(list.size());
	}

	public void testDelete() {
		locationDAO dao = new locationDAO(getContext());
		int count = dao.delete();
		System.out.println(count);
	}

	public void test() throws IOException {
	}

	public void testCompressFile() throws IOException {
		long start = System.currentTimeMillis();
		FileUtil.getCompressFile("/sdcard/TestImage/60/must/1/20150129142739101.jpg");
		long end = System.currentTimeMillis();
		// Elapsed milliseconds become seconds as a float, e.g. 1530 ms prints 1.53.
		System.out.println("执行耗时 : " + (end - start) / 1000f + " 秒 ");
	}
}
