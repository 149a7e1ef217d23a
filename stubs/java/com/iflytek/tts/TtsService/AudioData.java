// Stand-in for the AudioData class of the iFlytek Aisound TTS SDK (native speech engine), which
// is not available here. It keeps only the field the app reads: the time of the last sound output.
package com.iflytek.tts.TtsService;

public class AudioData
{
	/** ms since the epoch of the last sound output; kept current by Tts.JniSpeak while speaking. */
	public static volatile long snLastSoundOutTime = System.currentTimeMillis();
}
