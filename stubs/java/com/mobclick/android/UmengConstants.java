// Stand-in for the analytics SDK's constants (com.mobclick.android), which cannot be had here.
package com.mobclick.android;

public class UmengConstants {
	public static boolean enableCacheInUpdate = true;
}
