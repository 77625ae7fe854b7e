package cn.daltara.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding，密钥取key的前8个字节
 */
public class DESUtils {

	private static Cipher cipher(int mode, String key) throws Exception {
		SecretKey secretKey = SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, secretKey);
		return cipher;
	}

	/**
	 * 加密，返回Base64文本
	 */
	public static String DESEncrypt(String data, String key) throws Exception {
		byte[] result = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	/**
	 * 解密已经Base64解码的数据
	 */
	public static String DESDecrypt(String key, byte[] data) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
	}
}
