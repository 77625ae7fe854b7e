/*
 * Stores a user-to-name pair through ContactDao, then reads it back; test2 only prints that name
 * if test1 ran first.
 */
package cn.daltara.test;

import android.test.AndroidTestCase;

import cn.daltara.db.ContactDao;

public class LocalNameDBTest extends AndroidTestCase
{

	public void test1()
	{
		ContactDao dao = new ContactDao(getContext());
		dao.save("testuser", "tester");
	}

	public void test2()
	{
		ContactDao dao = new ContactDao(getContext());
		String name = dao.getLocalName("testuser");
		System.out.println(name);
	}
}
