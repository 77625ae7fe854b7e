/*
 * Calls NetUtil's server requests and FileUtil's delete routine against a live backend and device
 * storage, printing what comes back instead of asserting. The claims tests decode the JSON replies
 * into the domain types through Gson.
 */
package cn.daltara.test;

import android.test.AndroidTestCase;

import cn.daltara.domain.ClaimsDetailApply;
import cn.daltara.domain.ClaimsDetailInfo;
import cn.daltara.domain.ClaimsInfo;
import cn.daltara.domain.ClaimsList;
import cn.daltara.util.FileUtil;
import cn.daltara.util.NetUtil;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

public class UrlTest extends AndroidTestCase
{

	protected static final String TAG = "UrlTest";
	String str = "";

	public void testUrl1()
	{
		String preUrl = "http://203.0.113.47:2001/OAService/service/ServiceInfo.asmx/GetFullName?username=";
		String net_name = NetUtil.getName2LocalDB(preUrl, "sampleuser", getContext());
		System.out.println(net_name);
	}

	public void testGetClaimsInfo2()
	{
		Gson gson = new Gson();
		// The one-argument URLEncoder.encode uses the platform default charset, and the numeric
		// arguments are passed as strings through Integer.toString.
		String json1 = NetUtil.getMyClaimsInfo(Integer.toString(7), Integer.toString(1), Integer.toString(10), URLEncoder.encode("王"));
		// Gson maps the whole response onto ClaimsList, and its list is then printed one entry per
		// line.
		List<ClaimsInfo> list1 = gson.fromJson(json1, ClaimsList.class).getList();
		System.out.println("");
		Iterator<ClaimsInfo> iterator = list1.iterator();
		while (iterator.hasNext())
		{
			ClaimsInfo info = iterator.next();
			System.out.println(info.toString());
		}
	}

	public void testGetClaimsDetailInfo()
	{
		ClaimsDetailInfo info = NetUtil.getClaimsDetailInfo(Integer.toString(60));
		System.out.println("test: " + info.toString());
	}

	public void testSubmitClaimsApply()
	{
		String str = NetUtil.submitClaimsApply("1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1");
		System.out.println(str);
	}

	public void testUploadVideoName()
	{
		String json = NetUtil.uploadImageName("60", "60", "60");
		System.out.println("testUploadVideoName:result = " + json);
	}

	public void testGetImgItems()
	{
		// get(0) throws when the server returns no items, so this test needs at least one item.
		System.out.println(NetUtil.getClaimsImaItems().get(0).toString());
	}

	public void testDeleteFiles()
	{
		FileUtil.deleteFiles("/mnt/sdcard/TestImage/60");
	}

	public void testUploadLocationInfo()
	{
		NetUtil.uploadLoactionInfo("888", "888", "888", "888", "888", "888", "888", 1, "111");
	}

	public void testGetAllApply()
	{
		// Only a null result is reported; any returned list is ignored.
		if (NetUtil.getAllApply("8", 1, "8") == null)
		{
			System.out.println("vfvf");
		}
	}

	public void testDetailApply()
	{
		List<ClaimsDetailApply> applys = NetUtil.getDetailApply("1");
		// Like testGetImgItems, this needs a non-empty list from the server.
		System.out.println(applys.get(0).toString());
	}
}
