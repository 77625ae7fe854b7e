package cn.daltara.util;

import android.content.Context;

import cn.daltara.office.R;

/**
 * 广告过滤：url 含有 R.array.adBlockUrl 中任一地址即视为广告。
 */
public class ADFilterTool
{
	public static boolean hasAd(Context context, String url)
	{
		String[] adUrls = context.getResources().getStringArray(R.array.adBlockUrl);
		for (String adUrl : adUrls) {
			if (url.contains(adUrl)) {
				return true;
			}
		}
		return false;
	}
}
