package cn.daltara.util;

import java.io.File;
import java.io.FileFilter;

/**
 * 按文件名结尾过滤文件，如 ".jpg" 或 "[must].jpg"。
 */
public class FileFilterTest implements FileFilter
{
	private String suffix;

	public FileFilterTest(String suffix)
	{
		this.suffix = suffix;
	}

	@Override
	public boolean accept(File file)
	{
		return file.isFile() && file.getName().endsWith(suffix);
	}
}
