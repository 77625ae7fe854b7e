/*
 * Turns a contact held in a Bundle into a phone call or a text message. It first reports the
 * contact to the server's recent-contact service, then raises the contact's counter in the local
 * often-talk table. The two-argument constructor builds both call intents and reads the user id
 * once, and addOrMore and addMessageMore depend on that state; the one-argument constructor sets
 * only the context, which is enough for getCreator. In both actions the intent is started from the
 * HTTP callback whatever the outcome, while the local count is updated straight after the request
 * is sent.
 */
package cn.daltara.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Toast;

import cn.daltara.db.DBHelper;
import cn.daltara.office.R;
import cn.daltara.widget.SwipeMenu;
import cn.daltara.widget.SwipeMenuCreator;
import cn.daltara.widget.SwipeMenuItem;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CallAndMessageHandle
{
	private Context context;
	private Bundle bundle;
	private Intent intentPhone;
	private Intent intentWorkPhone;
	private String guid;
	private DBHelper dbHelper;

	/**
	 * Leaves bundle, dbHelper and guid null, so only getCreator and dp2px may be used on an
	 * instance made this way.
	 */
	public CallAndMessageHandle(Context context)
	{
		this.context = context;
	}

	public CallAndMessageHandle(Bundle bundle, Context context)
	{
		this.bundle = bundle;
		this.context = context;
		this.dbHelper = DBHelper.getDBHelperInstance(context);
		// Both call intents are built up front from the Bundle's MobilePhone and WORK_PH_NUM
		// entries; a missing entry concatenates as the text null in the tel: URI.
		this.intentPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ bundle.getString("MobilePhone")));
		this.intentWorkPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ bundle.getString("WORK_PH_NUM")));
		
		// Reads the stored uid preference, falling back to an empty string, and sends it as userid
		// in every report.
		guid = SharedPreferencesUtils.getString(context,
				"uid", "");
	}

	/**
	 * isWorkPhone picks which prepared intent is started: the WORK_PH_NUM one when true, the
	 * MobilePhone one otherwise.
	 */
	public void addOrMore(final boolean isWorkPhone)
	{
		HttpUtils http = new HttpUtils();
		String url = null;
		try
		{
			// Name, department and post are percent-encoded as UTF-8, while number, phones and
			// email go in raw. The appkey comes from Key.getAppKey over the user id, work number,
			// both phones, email and the same count of 1 that the query sends.
			url = "http://oa.example/oaservice/service/UserServices.asmx/WriteRecentContactV1?"
					+ "userid="
					+ guid
					+ "&name="
					+ URLEncoder.encode(
							bundle.getString("PersonName"),
							"UTF-8")
					+ "&number="
					+ bundle.getString("WorkNumber")
					+ "&department="
					+ URLEncoder.encode(
							bundle.getString("OrgName"),
							"UTF-8")
					+ "&mobilephone="
					+ bundle.getString("MobilePhone")
					+ "&workphone="
					+ bundle.getString("WORK_PH_NUM")
					+ "&email="
					+ bundle.getString("CON_EMAIL_ADDR")
					+ "&post="
					+ URLEncoder.encode(
							bundle.getString("PostName"),
							"UTF-8")
					+ "&count=" + "1" + "&appkey="
					+ Key.getAppKey(new String[]
					{ this.guid, bundle.getString("WorkNumber"),
							bundle.getString("MobilePhone"),
							bundle.getString("WORK_PH_NUM"),
							bundle.getString("CON_EMAIL_ADDR"), "1", });
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// The call starts in both callbacks, so a failed report only adds a toast and never blocks
		// dialing.
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>()
		{

			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				Toast.makeText(context, "网络异常，请设置网络", Toast.LENGTH_LONG).show();
				if (isWorkPhone)
				{
					context.startActivity(intentWorkPhone);
				} else
				{
					context.startActivity(intentPhone);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				if (isWorkPhone)
				{
					context.startActivity(intentWorkPhone);
				} else
				{
					context.startActivity(intentPhone);
				}
			}
		});
		// selectIsExist yields the stored count for this work number, and 0 is treated as no row.
		// This runs right after send returns, without waiting for the response.
		int callTimes = dbHelper.selectIsExist(bundle
				.getString("WorkNumber"));
		if (callTimes != 0)
		{
			ContentValues values = new ContentValues();
			values.put("WorkNumber", bundle.getString("WorkNumber"));
			values.put("PersonName", bundle.getString("PersonName"));
			values.put("OrgName", bundle.getString("OrgName"));
			values.put("PostName", bundle.getString("PostName"));
			values.put("MobilePhone", bundle.getString("MobilePhone"));
			values.put("WORK_PH_NUM", bundle.getString("WORK_PH_NUM"));
			values.put("CON_EMAIL_ADDR",
					bundle.getString("CON_EMAIL_ADDR"));
			values.put("callTimes", callTimes + 1);
			// The old row is deleted before the new one is inserted, so a contact keeps a single
			// row; e.g. a stored count of 3 is replaced by a row with callTimes 4 and refreshed
			// details.
			dbHelper.deleteInfo4OftenTalk(new String[]
			{ bundle.getString("WorkNumber"), });
			dbHelper.insertInfo2OftenTalk(values);
		} else
		{
			ContentValues values = new ContentValues();
			values.put("WorkNumber", bundle.getString("WorkNumber"));
			values.put("PersonName", bundle.getString("PersonName"));
			values.put("OrgName", bundle.getString("OrgName"));
			values.put("PostName", bundle.getString("PostName"));
			values.put("MobilePhone", bundle.getString("MobilePhone"));
			values.put("WORK_PH_NUM", bundle.getString("WORK_PH_NUM"));
			values.put("CON_EMAIL_ADDR",
					bundle.getString("CON_EMAIL_ADDR"));
			// On first contact a fresh row starts at 1.
			values.put("callTimes", 1);
			dbHelper.insertInfo2OftenTalk(values);
		}
	}

	/**
	 * Does the same report and count update as addOrMore, but opens an SMS composer addressed to
	 * MobilePhone instead of placing a call.
	 */
	public void addMessageMore()
	{
		HttpUtils http = new HttpUtils();
		// Declared final so the anonymous callback below can start it.
		final Intent sendIntent = new Intent(
				Intent.ACTION_SENDTO, Uri.parse("smsto:"
						+ bundle.getString("MobilePhone")));
		String url = null;
		try
		{
			url = "http://oa.example/oaservice/service/UserServices.asmx/WriteRecentContactV1?"
					+ "userid="
					+ guid
					+ "&name="
					+ URLEncoder.encode(
							bundle.getString("PersonName"),
							"UTF-8")
					+ "&number="
					+ bundle.getString("WorkNumber")
					+ "&department="
					+ URLEncoder.encode(
							bundle.getString("OrgName"),
							"UTF-8")
					+ "&mobilephone="
					+ bundle.getString("MobilePhone")
					+ "&workphone="
					+ bundle.getString("WORK_PH_NUM")
					+ "&email="
					+ bundle.getString("CON_EMAIL_ADDR")
					+ "&post="
					+ URLEncoder.encode(
							bundle.getString("PostName"),
							"UTF-8") + "&count=" + "1" + "&appkey="
					+ Key.getAppKey(new String[]
					{ this.guid, bundle.getString("WorkNumber"),
							bundle.getString("MobilePhone"),
							bundle.getString("WORK_PH_NUM"),
							bundle.getString("CON_EMAIL_ADDR"), "1", });
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>()
		{

			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				Toast.makeText(context, "网络异常，请设置网络", Toast.LENGTH_LONG).show();
				// As with calls, the composer opens whether or not the report succeeded.
				context.startActivity(sendIntent);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				context.startActivity(sendIntent);
			}
		});
		// Calls and messages share one counter per work number, so either action adds 1 to the
		// same callTimes.
		int callTimes = dbHelper.selectIsExist(bundle
				.getString("WorkNumber"));
		if (callTimes != 0)
		{
			ContentValues values = new ContentValues();
			values.put("WorkNumber", bundle.getString("WorkNumber"));
			values.put("PersonName", bundle.getString("PersonName"));
			values.put("OrgName", bundle.getString("OrgName"));
			values.put("PostName", bundle.getString("PostName"));
			values.put("MobilePhone", bundle.getString("MobilePhone"));
			values.put("WORK_PH_NUM", bundle.getString("WORK_PH_NUM"));
			values.put("CON_EMAIL_ADDR",
					bundle.getString("CON_EMAIL_ADDR"));
			values.put("callTimes", callTimes + 1);
			dbHelper.deleteInfo4OftenTalk(new String[]
			{ bundle.getString("WorkNumber"), });
			dbHelper.insertInfo2OftenTalk(values);
		} else
		{
			ContentValues values = new ContentValues();
			values.put("WorkNumber", bundle.getString("WorkNumber"));
			values.put("PersonName", bundle.getString("PersonName"));
			values.put("OrgName", bundle.getString("OrgName"));
			values.put("PostName", bundle.getString("PostName"));
			values.put("MobilePhone", bundle.getString("MobilePhone"));
			values.put("WORK_PH_NUM", bundle.getString("WORK_PH_NUM"));
			values.put("CON_EMAIL_ADDR",
					bundle.getString("CON_EMAIL_ADDR"));
			values.put("callTimes", 1);
			dbHelper.insertInfo2OftenTalk(values);
		}
	}

	/**
	 * Supplies swipe-menu items for a contact row: a message item added first and a call item
	 * second, each 90dp wide with its own icon and pressed-state background.
	 */
	public SwipeMenuCreator getCreator()
	{
		SwipeMenuCreator creator = new SwipeMenuCreator()
		{
			@Override
			public void create(SwipeMenu menu)
			{
				createMenu(menu);
			}

			private void createMenu(SwipeMenu menu)
			{
				SwipeMenuItem item1 = new SwipeMenuItem(context);
				item1.setIcon(context.getResources().getDrawable(
						R.drawable.msgpic));
				item1.setBackground(context.getResources().getDrawable(
						R.drawable.msg_selector));
				item1.setWidth(dp2px(90));
				item1.setTitle("短信");
				menu.addMenuItem(item1);
				SwipeMenuItem item2 = new SwipeMenuItem(context);
				item2.setIcon(context.getResources().getDrawable(
						R.drawable.dialpic));
				item2.setBackground(context.getResources().getDrawable(
						R.drawable.dial_selector));
				item2.setWidth(dp2px(90));
				item2.setTitle("电话");
				menu.addMenuItem(item2);
			}
		};
		return creator;
	}

	/**
	 * Scales dp by the screen density and truncates toward zero, e.g. 90dp at density 1.5 gives
	 * 135px.
	 */
	private int dp2px(int dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, context.getResources().getDisplayMetrics());
	}
}
