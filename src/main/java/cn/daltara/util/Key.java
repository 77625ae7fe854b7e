/*
 * Produces the appkey value that NetUtil appends to its requests. Null values and a null array are
 * skipped, so getAppKey(null, "a") gives the same key as getAppKey("a").
 */
package cn.daltara.util;

/**
 * 请求签名：appkey = MD5(按调用顺序相连的各参数值 + Config.sKey)，服务端用同样的方式校验
 */
public class Key {

	public static String getAppKey(String... values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (String value : values) {
				if (value != null) {
					sb.append(value);
				}
			}
		}
		sb.append(Config.sKey);
		return CommonUtils.MD5Create(sb.toString());
	}
}
