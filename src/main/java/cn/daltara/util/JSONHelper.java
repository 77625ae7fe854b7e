/*
 * Wraps fastjson: parseObject maps JSON to a single class, and parseCollection fills a collection
 * of the requested class with the parsed array elements.
 */
package cn.daltara.util;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collection;

public class JSONHelper {

	public static <T> T parseObject(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	/**
	 * 把JSON数组转成collectionClass类型的集合，元素为elementClass
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static Collection<?> parseCollection(String json, Class<?> collectionClass, Class<?> elementClass) {
		Collection collection;
		try {
			// Interfaces such as List cannot be instantiated, so they fall back to ArrayList. So
			// does any class whose no-arg construction throws.
			collection = collectionClass.isInterface() ? new ArrayList()
					: (Collection) collectionClass.newInstance();
		} catch (Exception e) {
			collection = new ArrayList();
		}
		// Empty, blank or literal "null" input returns the empty collection without parsing.
		if (json != null && json.trim().length() > 0 && !"null".equals(json.trim())) {
			collection.addAll(JSON.parseArray(json, elementClass));
		}
		return collection;
	}
}
