package cn.daltara.util;

/**
 * 路线规划结果的时间、距离显示。
 */
public class AMapUtil
{
	/** 秒 → "1小时5分钟" / "12分钟" / "30秒" */
	public static String getFriendlyTime(int second)
	{
		if (second >= 3600) {
			int hour = second / 3600;
			int minute = (second % 3600) / 60;
			return minute > 0 ? hour + "小时" + minute + "分钟" : hour + "小时";
		}
		if (second >= 60) {
			return second / 60 + "分钟";
		}
		return second + "秒";
	}

	/** 米 → "12公里" / "3.4公里" / "560米" */
	public static String getFriendlyLength(int lenMeter)
	{
		if (lenMeter >= 10000) {
			return lenMeter / 1000 + "公里";
		}
		if (lenMeter >= 1000) {
			return String.format(java.util.Locale.US, "%.1f公里", lenMeter / 1000.0);
		}
		return lenMeter + "米";
	}
}
