/*
 * Reads the phone's contacts into a name-to-number map, using DBHelper's telephone table as a
 * cache. If the cached row count equals the number of contacts, the cached map is returned
 * unchanged. Otherwise every contact is read again, and its first phone number is written to both
 * the map and the table.
 */
package cn.daltara.contract;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import cn.daltara.db.DBHelper;

import java.util.HashMap;

/**
 * 从手机通讯录中读取联系人姓名和电话号码
 */
public class ConstactUtil {
	/**
	 * 获取通讯录中的全部联系人及其电话号码（没有号码时为null），并保存到本地数据库
	 * 
	 * @param context
	 * @return 姓名到电话号码的映射
	 */
	public static HashMap<String, String> getAllCallRecords(
			Context context) {
		DBHelper dbHelper = DBHelper.getDBHelperInstance(context);
		HashMap<String, String> temp = dbHelper.getTelephone();
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null,
				ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		// The only check for a fresh read is the row count. For example, 5 cached rows and 5
		// contacts return the cache as is, while 5 cached rows and 6 contacts walk all 6 contacts
		// again.
		if (cursor != null && temp.size() != cursor.getCount()) {
			if (cursor.moveToFirst()) {
				do {
					// 获得联系人的ID号
					String contactId = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts._ID));
					// 获得联系人姓名
					String name = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					// 查看该联系人是否有电话号码。如果没有则返回值为0
					int phoneCount = cursor
							.getInt(cursor
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					String phoneNumber = null;
					// When HAS_PHONE_NUMBER is 0, phoneNumber stays null, and the contact is still
					// stored with a null number.
					if (phoneCount > 0) {
						// 获得联系人的电话号码的cursor;
						Cursor phones = context.getContentResolver().query(
								Phone.CONTENT_URI, null,
								Phone.CONTACT_ID + " = " + contactId, null,
								null);
						if (phones.moveToFirst()) {
							// 取第一个电话号码
							phoneNumber = phones
									.getString(phones
											.getColumnIndex(Phone.NUMBER));
						}
						phones.close();
					}
					// A later contact with the same display name replaces the earlier entry in the
					// map.
					temp.put(name, phoneNumber);
					dbHelper.saveTelephone(name, phoneNumber);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		return temp;
	}

}
