package cn.daltara.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtil {

	/**
	 * 删除目录下的所有文件（含子目录）
	 */
	public static void deleteFiles(String dir) {
		File file = new File(dir);
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteFiles(f.getAbsolutePath());
				}
				f.delete();
			}
		}
	}

	/**
	 * 压缩图片（边长不超过1280，JPEG 80），写到同目录的compress_文件，返回该文件；失败返回null
	 */
	public static File getCompressFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		File src = new File(path);
		File out = new File(src.getParentFile(), "compress_" + src.getName());
		try {
			FileOutputStream fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return out;
	}
}
