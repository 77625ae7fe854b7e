/*
 * Two fixed string keys, both prefixed 'item_', shared as constants.
 */
package cn.daltara.util;

public class Constant {

	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";
}
