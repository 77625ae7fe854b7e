/*
 * The count is fixed at construction; SessionListFragment posts the summed unread total.
 */
package cn.daltara.domain;

/**
 * EventBus事件：未读消息数
 */
public class MsgNumberAttach {
	private int number;

	public MsgNumberAttach(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}
}
