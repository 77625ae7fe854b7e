/*
 * Mutable holder for the login reply's four string fields, with a getter and setter for each.
 * Nothing here checks the flag or parses the two body strings.
 */
package cn.daltara.entity;

/**
 * 登录接口返回：flag "0"为失败，dataBody/roleBody为JSON数组文本
 */
public class ResponseData {
	private String flag;
	private String errorMessage;
	private String dataBody;
	private String roleBody;

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getDataBody() {
		return dataBody;
	}

	public void setDataBody(String dataBody) {
		this.dataBody = dataBody;
	}

	public String getRoleBody() {
		return roleBody;
	}

	public void setRoleBody(String roleBody) {
		this.roleBody = roleBody;
	}
}
