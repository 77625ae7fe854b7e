/*
 * Empty class with only a public no-argument constructor.
 */
package cn.daltara.util;

public class ShowViewUtil {

	public ShowViewUtil() {
		
	}

}
