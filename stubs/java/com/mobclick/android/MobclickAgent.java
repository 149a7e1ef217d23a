// Stand-in for the analytics SDK (com.mobclick.android), which cannot be had here: it records
// nothing, and getConfigParams answers "" as with no online config.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void setDebugMode(boolean bDebug) {}
	public static void setSessionContinueMillis(long nMillis) {}
	public static void onError(Context ctx) {}
	public static void setAutoLocation(boolean bAuto) {}
	public static void setUpdateOnlyWifi(boolean bOnlyWifi) {}
	public static void update(Context ctx, long nInterval) {}
	public static void setDefaultReportPolicy(Context ctx, int nPolicy) {}
	public static void updateOnlineConfig(Context ctx) {}
	public static void onPause(Context ctx) {}
	public static void onResume(Context ctx) {}
	public static void onEvent(Context ctx, String strEvent) {}

	public static String getConfigParams(Context ctx, String strKey)
	{
		return "";
	}
}
