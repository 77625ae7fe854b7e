/*
 * Stores a user name and password passed to its constructor.
 */
package cn.daltara.util;

public class HUser {

	private String userName;
	private String password;

	public HUser(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public static void login(IHUser user) {
	}

}
