/*
 * Static helpers for update checking, network state, URL tagging and image encoding. CheckUpdate
 * chains getVersionxml and GetHtmlContent to fetch a JSON document wrapped in XML, reads the first
 * entry's fields into a four-slot array, and compares its version with the installed one from
 * load. The network checks ask ConnectivityManager and return false for a null context or missing
 * network info.
 */
package cn.daltara.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ProxySelector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class CommonFunction
{

	/**
	 * Returns upgrade tip, download url, upgrade flag and isShow in that order. Every slot stays
	 * empty when fetching or parsing fails, and only the tip is blanked when no newer version is
	 * found, so status[0] tells callers whether to prompt.
	 */
	public static String[] CheckUpdate(Context context, String url)
	{
		String status[] = new String[]
		{ "", "", "", "" };
		String NowVersion = "1.0";
		try
		{
			String result = getVersionxml(url);
			XmlPullParser parser = Xml.newPullParser();
			ByteArrayInputStream in = new ByteArrayInputStream(
					result.getBytes());
			parser.setInput(in, "UTF-8");

			int type = parser.getEventType();
			// Walks every parser event; the text of each string element replaces result, so the
			// last one wins and the JSON payload is lifted out of its XML wrapper.
			while (type != XmlPullParser.END_DOCUMENT)
			{
				switch (type)
				{
				case XmlPullParser.START_TAG:
					if ("string".equals(parser.getName()))
					{
						result = parser.nextText().trim();
					}
					break;
				}
				type = parser.next();
			}

			// A null result throws earlier at getBytes, and text that is not a JSON array throws
			// here; both land in the catch with all slots empty.
			JSONArray array = new JSONArray(result);
			if (array != null && array.length() > 0)
			{
				JSONObject obj = array.getJSONObject(0);
				NowVersion = obj.getString("vercode");
				status[0] = obj.getString("upgradetip");
				status[1] = obj.getString("url");
				status[2] = obj.getString("upgradeflag");
				status[3] = obj.getString("isShow");
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
			return status;
		}
		String pastVersion = load(context);
		// 版本号不是单个数字（如"1.0.1"）时不比大小，只看是否不同
		boolean newer = true;
		try
		{
			// Example: server 1.2 against installed 1.1 gives newer true, and 1.1 against 1.2
			// gives false. If either value fails to parse, newer keeps its true default.
			newer = Float.parseFloat(NowVersion) > Float.parseFloat(pastVersion);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// 没有新版本时清空升级提示
		if (pastVersion == null || pastVersion.equals(NowVersion)
				|| NowVersion == "1.0" || !newer)
		{
			status[0] = "";
		}
		return status;
	}

	/**
	 * Logs the body and returns it; any exception is logged and turned into null.
	 */
	public static String getVersionxml(String resourceUrl)
	{
		String s;
		try
		{
			s = GetHtmlContent(resourceUrl);
			Log.d("anxins", "获取数据" + s);
		} catch (Exception e1)
		{
			Log.d("anxins", "异常" + e1.getMessage());
			e1.printStackTrace();
			s = null;
		}
		return s;
	}

	/**
	 * Reads versionName of this app's own package, returning 1.0 if the package cannot be found.
	 */
	public static String load(Context context)
	{
		String PastVersion = "1.0";
		try
		{
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是当前应用的包名，0表示不附加任何标志
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			// 当前版本的版本号
			PastVersion = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			// 当前无版本号
		}
		return PastVersion;
	}

	/**
	 * Returns the body decoded as UTF-8 only for status 200; any other status or any exception
	 * gives an empty string.
	 */
	public static String GetHtmlContent(String Url)
	{
		HttpClient httpClient = new DefaultHttpClient();// 创建httpclient对象
		// 与Android自带的HttpClient一样走系统代理设置
		((DefaultHttpClient) httpClient).setRoutePlanner(new ProxySelectorRoutePlanner(
				httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		String strHtmlContent = "";
		HttpGet httpGet = new HttpGet(Url);
		String charSet = "utf-8";
		try
		{
			HttpResponse httpResponse = httpClient.execute(httpGet);// 执行GET方法
			int code = httpResponse.getStatusLine().getStatusCode();
			HttpEntity entity = httpResponse.getEntity();
			if (code == 200)
			{
				// 输出网页内容
				Log.d("anxins", charSet);
				strHtmlContent = EntityUtils.toString(entity, charSet);
			}
			// 释放资源
			httpResponse.getEntity().consumeContent();
			httpGet.abort();
		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return strHtmlContent;
	}

	/**
	 * 检测网络是否连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context)
	{
		// Only the active network counts; having no active network gives false.
		if (context != null)
		{
			// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取网络连接管理的对象
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null)
			{
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 判断网络是否为wifi连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected(Context context)
	{
		if (context != null)
		{
			// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取wifi连接的信息
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Asks for the Wi-Fi network by type rather than for the active network.
			if (mWiFiNetworkInfo != null)
			{
				return mWiFiNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 判断网络是否为手机网络
	 * 
	 * @context 上下文
	 * @return true 手机网络数据连接 false 其他网络
	 */
	public boolean isMobileConnected(Context context)
	{
		// Unlike the other checks this one is an instance method, so a CommonFunction object is
		// needed to call it.
		if (context != null)
		{
			// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取移动网络连接的信息
			NetworkInfo mMobileNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mMobileNetworkInfo != null)
			{
				return mMobileNetworkInfo.isAvailable();
			}
		}
		return false;

	}

	/**
	 * Adds the fixed authno parameter at most once: after & when a query string exists, after ?
	 * otherwise. A URL that already holds it is returned unchanged.
	 */
	public static String CyrptUrl(String url)
	{
		String curUrl = url;
		if (url.contains("?"))// 判断?
		{
			if (!url.contains("authno=AUTH_NO_PLACEHOLDER"))
			{
				curUrl += "&authno=AUTH_NO_PLACEHOLDER";
			}
		} else
		{
			curUrl += "?authno=AUTH_NO_PLACEHOLDER";
		}
		return curUrl;
	}

	/***
	 * 将位图压缩为JPEG并转为Base64字符串
	 */
	public static String bitmapToBase64(Bitmap bitmap)
	{
		String result = null;
		ByteArrayOutputStream baos = null;
		try
		{
			if (bitmap != null)
			{
				baos = new ByteArrayOutputStream();
				// Uses JPEG quality 80, and a null bitmap yields null. Base64.DEFAULT breaks the
				// output into lines.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);// 压缩位图

				baos.flush();
				baos.close();
				// toByteArray still works after close, because closing a ByteArrayOutputStream has
				// no effect; the same makes the second close in finally harmless.
				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (baos != null)
				{
					baos.flush();
					baos.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}
}
