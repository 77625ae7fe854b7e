/*
 * Result callback pair: onSuccess carries an id, onFailure a message.
 */
package cn.daltara.util;

public interface IHUser {

	public void onSuccess(String id);

	public void onFailure(String msg);

}
