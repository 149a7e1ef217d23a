/*
 * Keeps one shared instance that reads and writes the default shared preferences, gates verbose
 * logging on DEBUG_MODE, and fetches two XML documents through httputility. parseXml runs a SAX
 * pass with XmlValues, which collects single values by element name and collects attributed
 * elements as rows. readConfigXML stores the refresh interval from the config, and LoadXml turns
 * the catalogue rows into TitleInfo objects for RtspData. setActivity must run before any
 * preference call that passes a null Context.
 */
package com.ts.ysdw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Preferences, the debug log and the startup load of the server config and the catalogue.
 * The get/save methods take a null Context and then use the one given to setActivity.
 */
public class utility {
	// 0,1 debug screens; 2 release
	public static int DEBUG_MODE = 2;
	/**
	 * Read by the load-timeout handler, which shows its toast only while this is true.
	 */
	public static boolean sbIsShowTimeOut = true;
	public static final String BASE_URL = "http://books.example/xml/";

	public interface LoadCallBack
	{
		int OnFinish();
	}

	static utility sInstance = null;
	Context mContext = null;

	public static utility Instance()
	{
		if (sInstance == null)
			sInstance = new utility();
		return sInstance;
	}

	public static void Log(String tag, String msg)
	{
		// With the default DEBUG_MODE of 2 nothing is logged; any value below 2 sends messages to
		// the verbose log.
		if (DEBUG_MODE < 2)
			Log.v(tag, msg);
	}

	public void setActivity(Activity act)
	{
		mContext = act.getApplicationContext();
	}

	public Context getContext()
	{
		return mContext;
	}

	SharedPreferences getPre(Context ctx)
	{
		// A non-null ctx wins; null falls back to the application context stored by setActivity.
		return PreferenceManager.getDefaultSharedPreferences(ctx != null ? ctx : mContext);
	}

	public int getIntPreferencesValue(Context ctx, String key, int def)
	{
		return getPre(ctx).getInt(key, def);
	}

	public boolean getBoolPreferencesValue(Context ctx, String key, boolean def)
	{
		return getPre(ctx).getBoolean(key, def);
	}

	public String getPreferencesValue(Context ctx, String key, String def)
	{
		return getPre(ctx).getString(key, def);
	}

	public void SaveIntPreference(Context ctx, String key, int value)
	{
		getPre(ctx).edit().putInt(key, value).commit();
	}

	public void SaveBoolPreference(Context ctx, String key, boolean value)
	{
		getPre(ctx).edit().putBoolean(key, value).commit();
	}

	public void SaveStringPreference(Context ctx, String key, String value)
	{
		getPre(ctx).edit().putString(key, value).commit();
	}

	/**
	 * Text of each element of a compact XML reply, by element name; elements that repeat
	 * (catalogue titles) are handed to the row list with their attributes.
	 */
	static class XmlValues extends DefaultHandler
	{
		HashMap<String, String> mValues = new HashMap<String, String>();
		List<HashMap<String, String>> mRows = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> mCurRow = null;
		StringBuffer mText = new StringBuffer();

		public void startElement(String uri, String localName, String qName, Attributes attrs)
		{
			// Text is cleared at every start and end tag, so an element keeps only the text that
			// comes after the last tag before its own end tag.
			mText.setLength(0);
			// Any attribute opens a row, so <title province="A" city="B">Name</title> becomes
			// {province=A, city=B, ""=Name}.
			if (attrs.getLength() > 0)
			{
				mCurRow = new HashMap<String, String>();
				for (int i = 0; i < attrs.getLength(); i++)
					mCurRow.put(attrs.getQName(i), attrs.getValue(i));
			}
		}

		public void characters(char[] ch, int start, int length)
		{
			// One element's text may arrive in several chunks, so the chunks are appended.
			mText.append(ch, start, length);
		}

		public void endElement(String uri, String localName, String qName)
		{
			String strValue = mText.toString().trim();
			// An open row takes the text under the empty key and is closed by the next end tag,
			// whichever element that tag belongs to; otherwise non-empty text is stored by tag
			// name, and a repeated name overwrites the earlier value.
			if (mCurRow != null)
			{
				mCurRow.put("", strValue);
				mRows.add(mCurRow);
				mCurRow = null;
			}
			else if (strValue.length() > 0)
				mValues.put(qName, strValue);
			mText.setLength(0);
		}
	}

	static XmlValues parseXml(String strXml)
	{
		// A null response gives null, and so does any exception during parsing.
		if (strXml == null)
			return null;
		try
		{
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			XmlValues values = new XmlValues();
			reader.setContentHandler(values);
			reader.parse(new InputSource(new StringReader(strXml)));
			return values;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fetches the server config and keeps its refresh interval (hours); -1 on failure.
	 */
	public int readConfigXML(Activity ctx)
	{
		XmlValues values = parseXml(httputility.Instance().getHttpRes(BASE_URL + "config.xml", false));
		// Returns -1 when the fetch or the parse failed, or when no reflashtime element had text;
		// 72 is passed to getStr2Int as its default.
		if (values == null || values.mValues.get("reflashtime") == null)
			return -1;
		SaveIntPreference(ctx, "reflashtime", com.base.baseutil.getStr2Int(values.mValues.get("reflashtime"), 72));
		return 0;
	}

	public boolean IsNeedForceUpdate()
	{
		// With no stored forcecode the threshold is 0, so this is false for any non-negative
		// version code.
		return mainActivity.sVersionCode < getIntPreferencesValue(null, "forcecode", 0);
	}

	/**
	 * The installed version is too old to go on: the only way forward is the update.
	 */
	public void forceUpdata(final Activity ctx)
	{
		// The dialog cannot be cancelled, so back cannot dismiss it and both buttons finish the
		// activity; Update first opens the stored versionurl, or BASE_URL when none is stored.
		new AlertDialog.Builder(ctx).setTitle("提示").setMessage("当前版本过低，请更新到最新版本。")
		.setCancelable(false)
		.setPositiveButton("更新", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(getPreferencesValue(ctx, "versionurl", BASE_URL)));
				ctx.startActivity(in);
				ctx.finish();
			}
		})
		.setNegativeButton("退出", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				ctx.finish();
			}
		}).show();
	}

	/**
	 * Loads the catalogue of provinces, cities and titles into RtspData; 0 on success.
	 */
	public int LoadXml(Activity ctx, LoadCallBack callback)
	{
		XmlValues values = parseXml(httputility.Instance().getHttpRes(BASE_URL + "catalogue.xml", false));
		// Returns -1 when the fetch or the parse failed, or when no element carried attributes.
		if (values == null || values.mRows.size() <= 0)
			return -1;
		List<TitleInfo> infos = new ArrayList<TitleInfo>();
		for (HashMap<String, String> row : values.mRows)
		{
			TitleInfo info = new TitleInfo();
			info.mStrProvince = row.get("province");
			info.mStrCity = row.get("city");
			info.mStrType = row.get("type");
			info.mStrUrl = row.get("url");
			info.mStrTitle = row.get("");
			// Rows that lack a province or a city are dropped; the title is the element text kept
			// under the empty key.
			if (info.mStrProvince != null && info.mStrCity != null)
				infos.add(info);
		}
		RtspData.Instance().Reload(ctx, infos);
		// The callback runs only after RtspData holds the new list, and its return value is
		// ignored.
		if (callback != null)
			callback.OnFinish();
		return 0;
	}

	public void OnDestroy()
	{
		// nothing is held beyond the application context
	}
}
