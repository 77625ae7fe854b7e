/*
 * Synchronous HTTP helpers for asmx web methods, plus a network check and a settings prompt. Every
 * request goes through request, which resolves a bare method name against MOBILE_SERVICE, sends a
 * GET or a form POST, and returns the body only on status 200. The XML reply is then read in one
 * of three ways: strings and getString collect string elements, resultText takes the first
 * element's text, and getJson runs Gson over the first string's text. Most public methods sign
 * their query with Key.getAppKey over some of their arguments, and they return null, "" or an
 * empty list on failure instead of throwing.
 */
package cn.daltara.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Xml;

import cn.daltara.db.ContactDao;
import cn.daltara.domain.AuthenticatioItem;
import cn.daltara.domain.ClaimsApplyInfo;
import cn.daltara.domain.ClaimsDetailApply;
import cn.daltara.domain.ClaimsDetailInfo;
import cn.daltara.domain.CooperateStation;
import cn.daltara.domain.Note;
import cn.daltara.domain.TheStation;
import cn.daltara.domain.UserInfo;
import cn.daltara.entity.PhotoPath;
import cn.daltara.entity.ViewpagerBody;
import cn.daltara.task.CompanyPart;
import cn.daltara.task.Person;
import cn.daltara.task.SearchAppForPerson;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络请求（同步，须在子线程调用）与WebService(asmx)返回的解析
 */
public class NetUtil {
	/**
	 * Milliseconds: 10 seconds to connect, 30 seconds per read.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	/** 只给出方法名的请求（如"GetMemberCard?..."）所在的服务 */
	private static final String MOBILE_SERVICE = Config.RootUrl + "/v3/MobileService.asmx/";

	/**
	 * 判断网络是否可用
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and the absence of an active network both count as
		// offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 提示打开网络设置
	 */
	public static void setNetworkMethod(final Context context) {
		// Posted to the main looper so worker threads can call this. The dialog is shown only when
		// the context is an Activity that is not finishing; otherwise nothing happens.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
					return;
				}
				new AlertDialog.Builder(context).setTitle("网络设置提示").setMessage("网络连接不可用,是否进行设置?")
						.setPositiveButton("设置", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
							}
						}).setNegativeButton("取消", null).show();
			}
		});
	}

	private static String resolve(String url) {
		// Full http or https URLs pass through unchanged. Anything else, such as
		// "GetMemberCard?x=1", becomes MOBILE_SERVICE followed by that text.
		return url.startsWith("http://") || url.startsWith("https://") ? url : MOBILE_SERVICE + url;
	}

	private static String enc(String value) {
		try {
			// null is sent as an empty value; other values are form-encoded as UTF-8, so "a b"
			// becomes "a+b".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// The whole body is held in memory, and the input stream is closed once it has been fully
		// drained.
		in.close();
		return out.toByteArray();
	}

	/**
	 * GET（body为null）或表单POST，返回200时的响应内容，否则抛IOException
	 */
	private static byte[] request(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		try {
			// A non-null body switches to a form-encoded POST; a null body leaves the default GET.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			int code = conn.getResponseCode();
			// A non-200 status becomes an IOException, which each caller maps to its own failure
			// value.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			return read(conn.getInputStream());
		} finally {
			// The body has already been copied into a byte array, so disconnecting here does not
			// affect the returned data.
			conn.disconnect();
		}
	}

	/**
	 * 表单POST，参数为 名,值,名,值...；返回&lt;string&gt;内容，失败返回""
	 */
	private static String post(String url, String... nameValues) {
		StringBuilder sb = new StringBuilder();
		// Arguments are taken two at a time. With an odd count the last name is dropped, so
		// ("a","1","b") sends "a=1". Only values go through enc; names are appended as they are.
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(nameValues[i]).append('=').append(enc(nameValues[i + 1]));
		}
		try {
			// resultText returns the root element's text, so a boolean reply comes back as "true"
			// or "false".
			String text = resultText(new ByteArrayInputStream(request(url, sb.toString())));
			return text == null ? "" : text;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * GET请求，返回响应流；失败返回null
	 */
	public static InputStream WebRequest(String url) {
		try {
			// The body is fully buffered, so the returned stream stays readable after the
			// connection is closed.
			return new ByteArrayInputStream(request(url, null));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GET请求，返回{"1", 内容}；出错{"0", 错误信息}；超时{"2", 错误信息}
	 */
	public Object[] WebRequestHelper(String url) {
		try {
			// The body is decoded as UTF-8. SocketTimeoutException is caught before the general
			// case so that timeouts report "2".
			return new Object[]{"1", new String(request(url, null), "UTF-8")};
		} catch (SocketTimeoutException e) {
			return new Object[]{"2", e.getMessage()};
		} catch (Exception e) {
			return new Object[]{"0", e.getMessage()};
		}
	}

	/**
	 * 取asmx返回中&lt;string&gt;的内容，没有时返回null
	 */
	public String xmlParseString(InputStream in) {
		List<String> list = strings(in);
		// Works on a stream the caller already fetched; an empty reply or a failed parse gives
		// null.
		return list == null || list.size() == 0 ? null : list.get(0);
	}

	/**
	 * 所有&lt;string&gt;节点的内容（ArrayOfString），解析失败返回null
	 */
	private static List<String> strings(InputStream in) {
		// WebRequest returns null on failure, and that null passes straight through here.
		if (in == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Every string element at any depth is collected in document order and trimmed;
				// nextText moves the parser to that element's end tag.
				if (eventType == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
					list.add(parser.nextText().trim());
				}
				eventType = parser.next();
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * 根节点的文本（&lt;string&gt;或&lt;boolean&gt;等），失败返回null
	 */
	private static String resultText(InputStream in) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Returns the trimmed text of the first start tag, which is the root. If the root
				// has child elements, nextText throws and null is returned.
				if (eventType == XmlPullParser.START_TAG) {
					return parser.nextText().trim();
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * GET并取&lt;string&gt;内容，失败返回null
	 */
	private static String getString(String url) {
		List<String> list = strings(WebRequest(url));
		return list == null || list.size() == 0 ? null : list.get(0);
	}

	private static <T> T getJson(String url, Type type) {
		String json = getString(url);
		// A missing or empty string returns null without calling Gson.
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			// Gson failures such as malformed JSON are logged and give null.
			return new Gson().fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 会员卡列表：ArrayOfMemberCard下每个MemberCard节点的子节点为字段
	 */
	public List<MemberCard> xmlParseMember(InputStream in) throws XmlPullParserException, IOException {
		List<MemberCard> list = new ArrayList<MemberCard>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		MemberCard card = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// A MemberCard start tag opens a new card; each child tag's text fills one field;
				// the card is added to the list on its end tag.
				if ("MemberCard".equals(name)) {
					card = new MemberCard();
				} else if (card != null) {
					String text = parser.nextText().trim();
					if ("CardName".equals(name)) {
						card.setCardName(text);
					} else if ("ID".equals(name)) {
						// Non-numeric text makes parseInt or parseFloat throw
						// NumberFormatException out of this method.
						card.setID(Integer.parseInt(text));
					} else if ("SaleAgent".equals(name)) {
						card.setSaleAgent(text);
					} else if ("PartnerName".equals(name)) {
						card.setPartnerName(text);
					} else if ("InputTime".equals(name)) {
						card.setInputTime(text);
					} else if ("FinalPrice".equals(name)) {
						card.setFinalPrice(Float.parseFloat(text));
					} else if ("ProductName".equals(name)) {
						card.setProductName(text);
					} else if ("CarBrand".equals(name)) {
						card.setCarBrand(text);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG && "MemberCard".equals(parser.getName())) {
				list.add(card);
				card = null;
			}
			eventType = parser.next();
		}
		return list;
	}

	/**
	 * GETUIDV1的返回：OA的用户GUID，没有时为全0
	 */
	public static String getOAUserID(InputStream in) {
		List<String> list = strings(in);
		// A failed parse, a reply with no string element, or an empty first string each return the
		// constant below.
		if (list == null || list.size() == 0 || list.get(0).length() == 0) {
			return "00000000-0000-0000-0000-000000000000";
		}
		return list.get(0);
	}

	/**
	 * 登记推送cid
	 */
	public static String AddMobileMapInfo(String userName, String cid, String appVersion, String imei) {
		// The signature is computed over the four raw values, while the query carries them
		// URL-encoded.
		String result = getString(Config.updateCid + enc(userName) + "&cid=" + enc(cid) + "&appVersion="
				+ enc(appVersion) + "&IMEI=" + enc(imei) + "&appkey="
				+ Key.getAppKey(userName, cid, appVersion, imei));
		return result == null ? "" : result;
	}

	/**
	 * 登记使用的版本
	 */
	public static String AddUserMobileUserInfo(String userName, String userID, String appVersion) {
		String result = getString(Config.AddUserMobileUserInfo + enc(userName) + "&userID=" + enc(userID)
				+ "&appVersion=" + enc(appVersion) + "&appkey=" + Key.getAppKey(userName, userID, appVersion));
		return result == null ? "" : result;
	}

	/**
	 * 设备激活信息：[0]uid，[1]设备码(Base64的DES)，[2]手机号，[3]是否激活("1")；失败返回null
	 */
	public static ArrayList<String> getDeviceKey(String uid) {
		// uid is sent unencoded. Every string element is returned in order, giving an empty list
		// when the reply has none.
		List<String> list = strings(WebRequest(Config.TraveActivation + "uid=" + uid + "&appkey=" + Key.getAppKey(uid)));
		return list == null ? null : new ArrayList<String>(list);
	}

	/**
	 * 清除设备激活，"0"为失败
	 */
	public static String getDelBack(String uid) {
		String result = getString(Config.DelActivation + "uid=" + uid + "&appkey=" + Key.getAppKey(uid));
		// "0" is also returned when the request or the parse fails.
		return result == null ? "0" : result;
	}

	public static UserInfo getUserInfo(String url) {
		return getJson(url, UserInfo.class);
	}

	/**
	 * 上传补签原因，失败返回""
	 */
	public static String sendNote(Note note) {
		// The note's toString value is both the encoded tmp parameter and the signed value.
		String tmp = note.toString();
		String result = getString(Config.TraveNote + "tmp=" + enc(tmp) + "&appkey=" + Key.getAppKey(tmp));
		return result == null ? "" : result;
	}

	public static ArrayList<Person> searchPerson(String url) {
		// An anonymous TypeToken subclass keeps the generic element type for Gson.
		return getJson(url, new TypeToken<ArrayList<Person>>() {
		}.getType());
	}

	public static int numberOfSearch(String url) {
		String result = getString(url);
		try {
			// Quotes are stripped before parsing, so "\"12\"" gives 12. A null or non-numeric
			// reply gives 0, because the resulting exception is caught.
			return Integer.parseInt(result.replace("\"", "").trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static ArrayList<CompanyPart> searchPart(String url) {
		return getJson(url, new TypeToken<ArrayList<CompanyPart>>() {
		}.getType());
	}

	public static String getPartmentName(String url) {
		String result = getString(url);
		return result == null ? "" : result;
	}

	public static ArrayList<ViewpagerBody> getImgsUrl(String url) {
		return getJson(url, new TypeToken<ArrayList<ViewpagerBody>>() {
		}.getType());
	}

	public static ArrayList<SearchAppForPerson> getApp(String url) {
		return getJson(url, new TypeToken<ArrayList<SearchAppForPerson>>() {
		}.getType());
	}

	private static <T> ArrayList<T> nullIfEmpty(ArrayList<T> list) {
		// Both null and empty become null, so callers need only one check.
		return list == null || list.size() == 0 ? null : list;
	}

	/**
	 * 驻点列表，没有时返回null
	 */
	public static ArrayList<TheStation> getTheStation(String url) {
		// The explicit type argument fixes getJson's result type so it can be passed to
		// nullIfEmpty.
		return nullIfEmpty(NetUtil.<ArrayList<TheStation>>getJson(url, new TypeToken<ArrayList<TheStation>>() {
		}.getType()));
	}

	/**
	 * 合作店列表（一页），没有时返回null
	 */
	public static ArrayList<CooperateStation> getCooperateStation(String url) {
		return nullIfEmpty(NetUtil.<ArrayList<CooperateStation>>getJson(url, new TypeToken<ArrayList<CooperateStation>>() {
		}.getType()));
	}

	/**
	 * 意见反馈，成功返回"true"，失败返回""
	 */
	public static String submitSuggestion(String userID, String name, String content, String contact) {
		try {
			// Only userID is signed. The reply's root text is returned, so a boolean reply yields
			// "true".
			String text = resultText(new ByteArrayInputStream(request(Config.SuggestionFeedBack + "userID=" + userID
					+ "&name=" + name + "&content=" + content + "&contact=" + contact + "&appkey="
					+ Key.getAppKey(userID), null)));
			return text == null ? "" : text;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 认证上传的文件，失败时为空列表
	 */
	public static List<AuthenticatioItem> getAuthenticatioItems(String checkID) {
		List<AuthenticatioItem> list = getJson(Config.getAuthenticatioURl + "CheckID=" + checkID + "&appkey="
				+ Key.getAppKey(checkID), new TypeToken<ArrayList<AuthenticatioItem>>() {
		}.getType());
		// A failure becomes an empty list, so callers can iterate without a null check.
		return list == null ? new ArrayList<AuthenticatioItem>() : list;
	}

	/**
	 * 我的申请（分页），没有数据时返回null
	 */
	public static ClaimsApplyInfo getAllApply(String id, int pageIndex, String pageSize) {
		ClaimsApplyInfo info = getJson(Config.claimsAllApplyUrl + "ApplyID=" + id + "&pageIndex=" + pageIndex
				+ "&pageSize=" + pageSize + "&appkey=" + Key.getAppKey(id), ClaimsApplyInfo.class);
		// A reply whose list is null or empty is treated the same as no reply.
		return info == null || info.getList() == null || info.getList().size() == 0 ? null : info;
	}

	public static List<ClaimsDetailApply> getDetailApply(String id) {
		return getJson(Config.claimsDetailApplyUrl + "ApplyID=" + id + "&appkey=" + Key.getAppKey(id),
				new TypeToken<ArrayList<ClaimsDetailApply>>() {
				}.getType());
	}

	/**
	 * 取用户全名并存到本地名称表
	 */
	public static String getName2LocalDB(String url, String username, Context context) {
		// The encoded username is appended directly to url, so url must end exactly where the name
		// value starts.
		String name = getString(url + enc(username));
		if (name != null && name.length() > 0) {
			// The name is saved only when it is non-empty; the returned value may still be null.
			new ContactDao(context).save(username, name);
		}
		return name;
	}

	/**
	 * 理赔任务列表(ClaimsList的JSON)
	 */
	public static String getMyClaimsInfo(String userID, String pageIndex, String pageSize, String keyword) {
		// Returns the raw JSON text; it is not parsed here.
		return getString(Config.getMyClaimsInfoUrl + "userID=" + userID + "&pageIndex=" + pageIndex + "&pageSize="
				+ pageSize + "&keyword=" + keyword + "&appkey=" + Key.getAppKey(userID));
	}

	public static ClaimsDetailInfo getClaimsDetailInfo(String taskID) {
		// taskID is appended right after ClaimsDetailInfoUrl with nothing in between.
		return getJson(Config.ClaimsDetailInfoUrl + taskID + "&appkey=" + Key.getAppKey(taskID), ClaimsDetailInfo.class);
	}

	/**
	 * 提交理赔申请
	 */
	public static String submitClaimsApply(String taskID, String applyID, String carNo, String customerFeedback,
			String liveFeedback, String checkSituation, String disassembleSituation, String checkResualt,
			String supplyParts, String maintainPlan, String costbudget, String remark) {
		// Only taskID and applyID go into the signature.
		return post(Config.submitClaimsApplyUrl, "TaskID", taskID, "ApplyID", applyID, "CarNo", carNo,
				"CustomerFeedback", customerFeedback, "LiveFeedback", liveFeedback, "checkSituation", checkSituation,
				"DisassembleSituation", disassembleSituation, "CheckResualt", checkResualt, "SupplyParts", supplyParts,
				"MaintainPlan", maintainPlan, "Costbudget", costbudget, "Remark", remark,
				"appkey", Key.getAppKey(taskID, applyID));
	}

	/**
	 * 登记已上传的理赔图片名
	 */
	public static String uploadImageName(String taskID, String itemID, String fileName) {
		return getString(Config.claimsImageNameUpload + "TaskID=" + taskID + "&ItemID=" + itemID + "&FileName="
				+ enc(fileName) + "&appkey=" + Key.getAppKey(taskID, itemID, fileName));
	}

	/**
	 * 理赔拍照项
	 */
	public static List<PhotoPath> getClaimsImaItems() {
		// With no arguments, getAppKey signs Config.sKey alone.
		List<PhotoPath> list = getJson(Config.claimsImgItemsUrl + "appkey=" + Key.getAppKey(),
				new TypeToken<ArrayList<PhotoPath>>() {
				}.getType());
		return list == null ? new ArrayList<PhotoPath>() : list;
	}

	/**
	 * 上传一条定位
	 */
	public static String uploadLoactionInfo(String userID, String userName, String longitude, String latitude,
			String locationTime, String memo, String basicmsg, int type, String distance) {
		// userID, longitude and latitude are sent unencoded, and these three are the only signed
		// values.
		return getString(Config.locationUploadUrl + "userID=" + userID + "&userName=" + enc(userName)
				+ "&longitude=" + longitude + "&latitude=" + latitude + "&locationTime=" + enc(locationTime)
				+ "&memo=" + enc(memo) + "&basicmsg=" + enc(basicmsg) + "&type=" + type + "&distance=" + distance
				+ "&appkey=" + Key.getAppKey(userID, longitude, latitude));
	}

	/**
	 * 分块上传的一块：Base64图片的第index块（共pageCount块，全长totalLength）
	 */
	private static String postChunk(String url, String imgStr, int index, int pageCount, String totalLength,
			String order, String... extra) {
		// Ten slots hold the five fixed name/value pairs, and the extra pairs are copied after
		// them. For example, four extra pairs (eight strings) give an 18-element array.
		String[] params = new String[10 + extra.length];
		String[] head = {"ImgStr", imgStr, "Index", String.valueOf(index), "PageCount", String.valueOf(pageCount),
				"TotalLength", totalLength, "Order", order};
		System.arraycopy(head, 0, params, 0, head.length);
		System.arraycopy(extra, 0, params, head.length, extra.length);
		// post URL-encodes every value, including the Base64 chunk.
		return post(url, params);
	}

	/**
	 * 检车照片上传
	 */
	public static String PostRequestHelper(String imgStr, int index, int pageCount, String totalLength, String order,
			String checkID, String itemID, String name, String key) {
		return postChunk(Config.UploadUrl, imgStr, index, pageCount, totalLength, order, "CheckID", checkID,
				"ItemID", itemID, "Name", name, "Key", key);
	}

	/**
	 * 服务照片上传到给定地址
	 */
	public static String RPostRequestHelper(String url, String imgStr, int index, int pageCount, String totalLength,
			String order, String taskID, String itemID, String name, String key) {
		return postChunk(url, imgStr, index, pageCount, totalLength, order, "TaskID", taskID, "ItemID", itemID,
				"Name", name, "Key", key);
	}

	public static String ServicePostRequestHelper(String imgStr, int index, int pageCount, String totalLength,
			String order, String taskID, String itemID, String name, String key) {
		// Identical to RPostRequestHelper, with Config.ServiceUploadUrl as the target.
		return RPostRequestHelper(Config.ServiceUploadUrl, imgStr, index, pageCount, totalLength, order, taskID,
				itemID, name, key);
	}

	/**
	 * 巡店照片上传
	 */
	public static String PostChannalHelper(String imgStr, int index, int pageCount, String totalLength, String order,
			String uid, String key) {
		// After the common chunk fields, only uid and Key are sent.
		return postChunk(Config.SEND_JOB_PIC, imgStr, index, pageCount, totalLength, order, "uid", uid, "Key", key);
	}
}
