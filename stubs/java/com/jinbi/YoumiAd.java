// Stand-in for the ad wrapper (com.jinbi), whose ad service cannot be had here: it shows no ads.
package com.jinbi;

import android.app.Activity;
import android.os.Handler;

public class YoumiAd {
	static YoumiAd _instance = null;

	public static YoumiAd instance()
	{
		if (_instance == null)
			_instance = new YoumiAd();
		return _instance;
	}

	public void setContext(Activity act, Handler handler) {}
	public void InitAd(Activity act, Handler handler) {}
}
