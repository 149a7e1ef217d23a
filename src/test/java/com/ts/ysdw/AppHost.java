package com.ts.ysdw;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.base.HttpDownloader;
import com.stubs.StandInServer;
import com.weldavo.TTSEngine;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What a device does for the tests: the stand-in server runs, the storage is mounted, the media
 * player knows every source it is given (a minute long), the main screen starts and its looper runs while worker
 * threads finish.
 */
public class AppHost {
	public static final int MEDIA_MS = 60000;

	/**
	 * A test starts with the app as a new process has it: the singletons of the last test go.
	 */
	static void newProcess() throws Exception
	{
		for (String strName : new String[] {"com.ts.ysdw.utility", "com.ts.ysdw.config", "com.ts.ysdw.DownloadData",
			"com.ts.ysdw.RtspData", "com.ts.ysdw.httputility", "com.base.HttpDownloader", "com.base.HttpAnalyzer",
			"com.base.EsouParser", "com.base.umengutility", "com.ui.LanrenRes", "com.ui.Doudoures", "com.ui.MoxiangMgr",
			"com.ui.MoxiangResMgr", "com.ui.LoadImgThread", "com.ui.LoadDataMgr", "com.ui.progressbase", "com.weldavo.TTSEngine"})
		{
			Class<?> c = Class.forName(strName);
			for (Field f : c.getDeclaredFields())
			{
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c)
				{
					f.setAccessible(true);
					Object old = f.get(null);
					if (old instanceof HttpDownloader)
						((HttpDownloader) old).StopThread();
					else if (old instanceof TTSEngine)
						((TTSEngine) old).Destroy();
					f.set(null, null);
				}
			}
		}
	}

	public static mainActivity startMain()
	{
		try
		{
			newProcess();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		StandInServer.start();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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

	public static boolean isPlaying(mainActivity act)
	{
		return act.IsPlaying();
	}

	/**
	 * Waits, with the main looper left alone, until no thread of the given kind runs.
	 */
	public static void waitForThreads(Class<? extends Thread> type)
	{
		long end = System.currentTimeMillis() + 20000;
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(type::isInstance))
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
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
