package com.ts.ysdw;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Storage folders, the auto-stop and loop-favourites flags, and the version file of the server.
 */
public class config {
	static config sInstance = null;

	public static config Instance()
	{
		if (sInstance == null)
			sInstance = new config();
		return sInstance;
	}

	public static boolean IsAutoStop()
	{
		return utility.Instance().getBoolPreferencesValue(null, "autostop", false);
	}

	public static void setAutoStop(boolean bAutoStop)
	{
		utility.Instance().SaveBoolPreference(null, "autostop", bAutoStop);
	}

	public static boolean isLoopFav()
	{
		return utility.Instance().getBoolPreferencesValue(null, "loopfav", false);
	}

	public static void SaveLoopFav(boolean bLoop)
	{
		utility.Instance().SaveBoolPreference(null, "loopfav", bLoop);
	}

	/**
	 * The external storage root, with a trailing "/".
	 */
	public static String getSdcardDir()
	{
		String strDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		return strDir.endsWith("/") ? strDir : strDir + "/";
	}

	static String getDir(String strName)
	{
		File f = new File(getSdcardDir() + strName);
		if (!f.isDirectory())
			f.mkdirs();
		return f.getAbsolutePath();
	}

	/**
	 * Downloads, copied assets and the cache.
	 */
	public static String getRecordPath()
	{
		return getDir("ysdw/record");
	}

	/**
	 * Covers and other scratch files.
	 */
	public static String getSdcardPath()
	{
		return getDir("ysdw");
	}

	/**
	 * Reads the version file: the lowest version code that may go on, where the update is, and
	 * whether the QQ ads are forced; kept in preferences. -1 on failure.
	 */
	public int readVersionXML(Activity ctx)
	{
		utility.XmlValues values = utility.parseXml(httputility.Instance().getHttpRes(utility.BASE_URL + "version.xml", false));
		if (values == null || values.mValues.get("forcecode") == null)
			return -1;
		utility.Instance().SaveIntPreference(ctx, "forcecode", com.base.baseutil.getStr2Int(values.mValues.get("forcecode"), 0));
		utility.Instance().SaveIntPreference(ctx, "showqq", com.base.baseutil.getStr2Int(values.mValues.get("showqq"), 0));
		if (values.mValues.get("url") != null)
			utility.Instance().SaveStringPreference(ctx, "versionurl", values.mValues.get("url"));
		return 0;
	}

	public boolean IsFourceShowQQ(Context ctx)
	{
		return utility.Instance().getIntPreferencesValue(ctx, "showqq", 0) == 1;
	}
}
