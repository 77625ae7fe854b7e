/*
 * Read-only holder for one uploaded authentication file: its file name, file path and item name.
 * No setter or constructor here assigns them.
 */
package cn.daltara.domain;

/**
 * 认证上传的文件(GetTabUploadFileV1)
 */
public class AuthenticatioItem {
	private String File_name;
	private String File_path;
	private String ItemName;

	public String getFile_name() {
		return File_name;
	}

	public String getFile_path() {
		return File_path;
	}

	public String getItemName() {
		return ItemName;
	}
}
