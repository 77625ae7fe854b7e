/*
 * Returns the last two characters of the part of a name before its first '(' or '（'.
 */
package cn.daltara.util;

public class ContactSpiltUtil {

	public ContactSpiltUtil() {
		
	}
	public static String splitName(String name){
		String username;
		
		if(name.contains("(")){
			String [] splitName = name.split("\\(");
			// E.g. "Wang(x)" gives "ng"; fewer than two characters before the parenthesis throws
			// StringIndexOutOfBoundsException.
			username = splitName[0].substring(splitName[0].length() - 2);
		}else if(name.contains("（")){
			String[] splitName = name.split("（");
			username = splitName[0].substring(splitName[0].length() - 2);
		}else{
			username = name.substring(name.length() - 2);
		}
		
		return username;
	}

}
