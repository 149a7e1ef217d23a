package com.ts.ysdw;

import static org.junit.Assert.assertTrue;

import com.stubs.StandInServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What a device does for the tests: the stand-in server runs, the media player knows every
 * source it is given (a minute long), the main screen starts and its looper runs while worker
 * threads finish.
 */
public class AppHost {
	public static final int MEDIA_MS = 60000;

	public static mainActivity startMain()
	{
		StandInServer.start();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0));
		mainActivity act = Robolectric.buildActivity(mainActivity.class).setup().get();
		waitFor(() -> utility.Instance().getBoolPreferencesValue(null, "IsVideoDBInit", false));
		return act;
	}

	/**
	 * The app was first started long enough ago for its first-boot period to be over.
	 */
	public static void installedLongAgo()
	{
		android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
			.edit().putInt("startup", (int) (System.currentTimeMillis() / 1000) - 5000).commit();
	}

	public static void waitFor(BooleanSupplier cond)
	{
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean())
				return;
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
		assertTrue("timed out", cond.getAsBoolean());
	}
}
