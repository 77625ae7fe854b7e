/*
 * Appends text to files on external storage and reads a text file back. saveExternal writes to the
 * storage root, while fileSave and saveLocationInfo write under a daltara folder they create on
 * demand. getFileName builds the same path that fileSave uses, so readFile(getFileName(date))
 * returns what fileSave appended for that date. saveExternal, fileSave and saveLocationInfo all
 * open their file in append mode, so repeated calls accumulate content.
 */
package cn.daltara.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;

public class FileService {

	public FileService() {
	}

	public void saveInternal(String name, String content) throws IOException {

	}

	public static void saveExternal(String nfc_id, String reason)
			throws IOException {
		File sdCardDir = Environment.getExternalStorageDirectory();
		File file = new File(sdCardDir, nfc_id);
		// The file sits directly in the storage root under the name nfc_id and is opened in append
		// mode; getBytes encodes with the platform default charset.
		OutputStream outStream = new FileOutputStream(file, true);
		outStream.write(reason.getBytes());
		outStream.close();
	}

	/**
	 * Appends msg to daltara/<date>.txt. If mkdirs fails, the FileOutputStream constructor throws
	 * FileNotFoundException.
	 */
	public static void fileSave(String date, String msg) throws IOException {
		File sdCardDir = new File(
				Environment.getExternalStorageDirectory() + "/daltara/");
		if (!sdCardDir.exists()) {
			sdCardDir.mkdirs();
		}
		File file = new File(sdCardDir, date + ".txt");
		OutputStream output = new FileOutputStream(file, true);
		output.write(msg.getBytes());
		output.close();
	}

	public static String getFileName(String fileName) {
		return Environment.getExternalStorageDirectory() + "/daltara/" + fileName
				+ ".txt";
	}

	public static String readFile(String fileName) {
		String result = "";
		File file = new File(fileName);
		if (!file.exists()) {
			return result = "";
		} else {
			StringBuffer buf = new StringBuffer();
			try {
				FileReader fr = new FileReader(new File(fileName));
				BufferedReader br = new BufferedReader(fr);
				String line;
				// readLine drops line terminators, so a multi-line file comes back joined with no
				// separators; a missing file yields "", and a read error yields whatever was read
				// before it.
				while ((line = br.readLine()) != null) {
					buf.append(line);
				}
				br.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return buf.toString();
		}
	}
	
	public static  void saveLocationInfo(String msg) throws IOException{
		File sdCardDir = new File(
				Environment.getExternalStorageDirectory() + "/daltara/");
		if (!sdCardDir.exists()) {
			sdCardDir.mkdirs();
		}
		File file = new File(sdCardDir, "location.txt");
		OutputStream output = new FileOutputStream(file, true);
		output.write(msg.getBytes());
		output.close();
	}
}
