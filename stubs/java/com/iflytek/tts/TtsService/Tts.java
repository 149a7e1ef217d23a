// Stand-in for the JNI wrapper of the iFlytek Aisound TTS SDK (native speech engine), which is
// not available here. It makes no sound: speaking a text takes a short time that grows with the
// text (2 ms per char, at most 2 s), JniStop from another thread ends it early, and parameters
// read back as set.
package com.iflytek.tts.TtsService;

import java.util.HashMap;
import java.util.Map;

public class Tts
{
	static final int MS_PER_CHAR = 2;
	static final int MAX_SPEAK_MS = 2000;
	static final int OUT_STEP_MS = 20;

	static final Object sLock = new Object();
	static int snStopCount = 0;
	static final Map<Integer, Integer> sParams = new HashMap<Integer, Integer>();

	public static int JniCreate(String resPath)
	{
		return 0;
	}

	/** Blocks until the text is "spoken" or JniStop is called. */
	public static int JniSpeak(String text)
	{
		if (text == null || text.length() == 0)
		{
			return 0;
		}
		long now = System.currentTimeMillis();
		long end = now + Math.min(MAX_SPEAK_MS, text.length() * MS_PER_CHAR);
		synchronized (sLock)
		{
			int nStop = snStopCount;
			while (nStop == snStopCount && now < end)
			{
				AudioData.snLastSoundOutTime = now;
				try
				{
					sLock.wait(Math.min(OUT_STEP_MS, end - now));
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					break;
				}
				now = System.currentTimeMillis();
			}
		}
		AudioData.snLastSoundOutTime = System.currentTimeMillis();
		return 0;
	}

	public static int JniStop()
	{
		synchronized (sLock)
		{
			snStopCount++;
			sLock.notifyAll();
		}
		return 0;
	}

	public static int JniSetParam(int id, int value)
	{
		synchronized (sParams)
		{
			sParams.put(id, value);
		}
		return 0;
	}

	public static int JniGetParam(int id)
	{
		synchronized (sParams)
		{
			Integer value = sParams.get(id);
			return value != null ? value : 0;
		}
	}
}
