/*
 * Speaks text through the native Tts engine on one background thread, inserting pauses at
 * punctuation. getInstance builds the single engine, points it at a voice file on external
 * storage, concatenates five raw resources into that file when needed, and starts the thread.
 * PlayBlockText swaps in a list of parsed lines, and the thread takes them from the head through
 * getNextText. Each line is cleaned, split by StringSplit and spoken piece by piece, with Delay
 * spacing the pieces and lines. Both methods that touch the shared list are synchronized on the
 * engine. OnCalling and OnCallDown pause and resume the loop around calls, and Destroy ends it.
 */
package com.weldavo;

import android.app.Activity;
import android.util.Log;

import com.azapp.itlsdq.R;
import com.iflytek.tts.TtsService.AudioData;
import com.iflytek.tts.TtsService.Tts;
import com.zalratec.TTsTextParser;
import com.zalratec.TTsTextParser.PlayingText;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.config;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class TTSEngine 
{
	/**
	 * Assigned on the first getInstance call, before the resource copy runs, so that copy's own
	 * getInstance call gets this same object.
	 */
	private static TTSEngine sInstance = null;
	/**
	 * Parameter keys for Tts.JniGetParam and JniSetParam: role methods use the first key, speed
	 * methods the second.
	 */
	final int TTSRole 					= 0x500;
	final int TTSSpeed 					= 0x502;
	/**
	 * A Thread can be started only once, so Start checks this flag before calling
	 * ttsThread.start().
	 */
	private boolean isNotStarted 		= true;
	/**
	 * Start sets this to 1 and Stop sets it to 0; Stop and OnCalling act only while it is 1.
	 */
	private int isTtsState 		        = 0;
	private String ttsContent        	= "test test test!";
	private String ttsPath           	= null;
	boolean mbIsStop 					= false;
	/**
	 * Adds up the sleeps from Delay's adaptive branch; once it passes 1000 that branch sleeps only
	 * 10 ms until ResetDelay clears it.
	 */
	int mnTotalDelayTime = 0;
	boolean mbIsInit = false;
	/**
	 * Replaced by PlayBlockText and emptied from the front by getNextText; both methods hold the
	 * engine lock.
	 */
	List<PlayingText> mListText = null;
	PlayingText mCurPlayText = null;
	
	private int blockSize;
	String EngSpit = "!,;\r\n";
    String ChinesSpit = "．。，、；：？！";
    String DelayLong = "．。；：？！!;";
    String DelayShort = "，；,";
    String delayMin = "：()*”\"＂＇‘’“”〝〞＂＇｀";
    /**
     * The largest punctuation pause Strdelay found in the current line; run waits at least this
     * long after speaking the line.
     */
    int mnMaxDelay = 0;
	/**
	 * getNextText sets this after taking the last line, and run then calls OnEmpty before speaking
	 * that line.
	 */
	boolean mbIsNextEmpty = false;
	
	String StrChineseSpit1 = "\u00b7\u2299\u2460\u2295\u25ce\u0398\u2299\u25cf\u25cb\u00a4\u32a3\u3231\uff20\u306e\u25a0\u25a1\u2605\u2606\u25c6\u25c7\u25e3\u25e2 \u25e4\u25e5\u25b2\u25b3\u25bc\u25bd\u22bf\u25e2\u2582 \u2583 \u2584 \u2585 \u2586 \u2587 \u2588 \u2589 \u258a\u258b\u258c\u258d\u258e\u258f\u25a0 \u2593  \u25a1 \u3013\u2261\u2191\u2193\u2192\u2190\u2198\u2199\u2640\u2642\u2507\u2505\u2016$ @ * & # \u203b \u534d \u5350 \u221e\u03a8 \u00a7\u222e \u2116 \u2312 \uff0a\u2591 \u2592 \u25a3 \u25a4 \u25a5 \u25a6 \u25a7 \u25a8 \u25a9 \u25aa \u25ab \u25ac \u25c6 \u25c7 \u25c8 \u25ce \u25cf \u25d0 \u25d1 \u2609 \u260e \u260f \u261c \u261e \u263a \u263b \u263c \u2660 \u2661 \u2662 \u2663 \u2664 \u2665 \u2666 \u2667 \u2668 \u2669 \u266a \u266b \u266c \u266d\u266f ";
	String StrChineseSpit2 = "\u00b7\uff0e\u3002\uff0c\u3001\uff1b\uff1a\uff1f\uff01\u02c9\u02c7\u00a8`~ \u3005\uff5e\u2016\u2236\uff02\uff07\uff40\uff5c\u00b7\u2026 \u2014 \uff5e - \u3003\u2018\u2019\u201c\u201d\u301d\u301e\u3014\u3015\u3008\u3009\u300a\u300b\u300c\u300d\u300e\u300f\u3016\u3017\u3010\u3011\uff08\uff09\uff3b\uff3d\uff5b\uff5d\ufe3b\ufe3c\ufe44\ufe43 \"";
    String[] Tests = new String[]{ "清代", "一位名叫戴启明的军人", "因在与洪秀全的太平军作战中屡建奇功", "被清廷诰封为武德左射骑", "显赫一时"};

	OnPlayEnpty mOnPlayEnpty = null;
	boolean mbIsPauseByCalling = false;
	
	String strNumber = "0123456789";
	
	TtsThread ttsThread;

    StringSplit mStringSplit = new StringSplit();
    /**
     * A value of 0 means the value has not been read yet; the getters below then load it from
     * preferences.
     */
    int mLongSpit = 0;
    int mShortSpit = 0;

    private TTSEngine() {
		ttsThread = new TtsThread();
	}

	/**
	 * The stop flag is set first so the loop exits on its next check. Stop halts native speech,
	 * and the 100 ms sleep gives the thread time to see the flag. The interrupt then wakes a
	 * thread still sleeping in Delay.
	 */
	public void Destroy()
	{
		mbIsStop = true;
		Stop();
		Delay(100, true);
		if (ttsThread.isAlive())
		{
			ttsThread.interrupt();
		}
	}
	/**
	 * Called after a spoken piece of two or more characters, and when the thread is idle with more
	 * than 800 ms accumulated.
	 */
	void ResetDelay()
	{
		int nLastPlay = (int) Math.abs(System.currentTimeMillis() - AudioData.snLastSoundOutTime);
		mnTotalDelayTime = 0;
	}
	
    /**
     * With bImd set, it sleeps exactly nMs. If the last sound came out over a second ago, it
     * sleeps 1 ms. Otherwise the time already passed since that sound is subtracted from the
     * pause.
     */
    void Delay(int nMs, boolean bImd)
    {
    	int nLastPlay = (int) Math.abs(System.currentTimeMillis() - AudioData.snLastSoundOutTime);
    	if (bImd)
		{
    		try {
	            Thread.sleep(nMs);
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	        }
		}
    	else if (nLastPlay > 1000 && !bImd)
		{
    		try {
	            Thread.sleep(1);
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	        }
		}
		else
		{
			if (mnTotalDelayTime > 1000 || (nLastPlay > 1000 && !bImd))
			{
				nMs = 10;
			}
			try {
				// Example: nMs 500 and nLastPlay 200 give max(300,10)=300 and min(300,500)=300, so
				// the thread sleeps 315 ms and the total grows by 300. When the total is over
				// 1000, nMs is 10 and the sleep is 10 ms.
				nMs = Math.min(Math.max(nMs-nLastPlay, 10), nMs);
				nMs = Math.min(1000, nMs);
				Thread.sleep((int) (nMs*1.05));
				mnTotalDelayTime += nMs;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
        
    }
    /**
     * Any IOException from the copy is printed and not passed on.
     */
    public static void copyIrf2Sdcard(Activity act)
	{
		try {
			_copyIrf2Sdcard(act);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
   /**
    * The path is set before any file work, so the native engine is aimed at this file even when
    * the copy is skipped. A low-space result from DownloadData.canRecord only shows a message; the
    * copy still goes ahead.
    */
   int _CopyFileToSDCard(Activity act) throws IOException{
	   SetTTSPath(config.getSdcardDir()+"vBook" + "/Resource.irf");
	   File kf=new File(config.getSdcardDir()+"vBook" + "/Resource.irf");
	   if (!DownloadData.canRecord(true))
	   {
		   mainActivity.ShowMessage("sdcard 空间不够，无法析放语音库.");
	   }
	   if (kf != null)
	   {
		   utility.Log("", "_CopyFileToSDCard " + kf.length());
	   }
		// Only an existing file of exactly 4828352 bytes skips the copy. Any other length, such as
		// a partial earlier copy, is overwritten in full.
		if (kf.exists() && kf.length() == 4828352)
		{
			utility.Log("", "_CopyFileToSDCard no need copy " + kf.length());
			return 0;
		}
		utility.Log("", "_CopyFileToSDCard need copy" + kf.length());
	 	byte[] buffer = new byte[1024];
	 	int byteCount=0;
	 	File AppFile = new File(config.getSdcardDir()+"vBook");
	 	if(!AppFile.exists())           //如果文件夹不存在，则创建新的文件夹
	 	{
	 	AppFile.mkdir();         
	 	}
	 	kf.createNewFile();
	 	InputStream is=null;
	 	FileOutputStream fos=null;
	 	is = act.getResources().openRawResource(R.raw.tts1);
	 	fos=new FileOutputStream(kf);    //实例化FileOutputStream ，传入File对象
  
	 	// 语音库分成 tts1..tts5 五个资源，依次拼接写入同一个文件
	 	int step=0;
	 	// Each read copies up to 1024 bytes. At end of stream (-1), step moves on and the next
	 	// resource is opened. When tts5 ends, step reaches 5 and the else branch breaks out.
	 	while(step < 5)
	 	{
	 		if((byteCount=is.read(buffer))>=0){      //读取数据
	 			fos.write(buffer, 0, byteCount);   //写入数据  
	 		} 
	 		else{
		 		step++;
		 	 	if(step == 1)
		 	 	{
		 			is = act.getResources().openRawResource(R.raw.tts2);
		 	 	}
		 	 	else if(step == 2)
		 	 	{
		 			is = act.getResources().openRawResource(R.raw.tts3);
		 	 	}
		 	 	else if(step == 3)
		 	 	{
		 			is = act.getResources().openRawResource(R.raw.tts4);
		 	 	}
		 	 	else if(step == 4)
		 	 	{
		 			is = act.getResources().openRawResource(R.raw.tts5);
		 	 	}
		 		else
		 		{
		 			break;
		 		}
	 		}
	 	}
        //关闭资源
	 	is.close();
	 	fos.close();
	 	SetTTSPath(config.getSdcardDir()+"vBook" + "/Resource.irf");
  	 	return 0;
   }

	static int _copyIrf2Sdcard(Activity act) throws IOException{
		return getInstance()._CopyFileToSDCard(act);
	}
	
	
	/**
	 * The order matters. The instance is created and given a default path, the copy may replace
	 * that path, and only then is the thread started. The thread calls JniCreate with whatever
	 * ttsPath holds at that moment.
	 */
	public static TTSEngine getInstance()
	{
		if(sInstance == null)
			{
				sInstance = new TTSEngine();
				sInstance.SetTTSPath("/sdcard/vBook/Resource.irf");
				if (mainActivity.s_MainActivity != null)
				{
					copyIrf2Sdcard(mainActivity.s_MainActivity);
				}
				sInstance.Start(false);
			}
	    return sInstance;
	}

    void init()
    {
    	// Runs once, on the playback thread before the first line. Defaults are role 4 and speed
    	// 2500 when nothing is saved.
    	if (!mbIsInit)
		{
    		mbIsInit = true;
    		utility.Log("", "soundman " + utility.Instance().getIntPreferencesValue(null, "soundman", 0));
            sInstance.SetRole(utility.Instance().getIntPreferencesValue(null, "soundman", 4));
            sInstance.SetSpeed(utility.Instance().getIntPreferencesValue(null, "soundspeed", 2500));
		}
    }

	public int GetRole()
	{
        return Tts.JniGetParam(TTSRole);
	}

	public int GetSpeed()
	{
        return Tts.JniGetParam(TTSSpeed);
	}
	
	public void SetContent(String strContent)
	{
		ttsContent = strContent;
		if (ttsThread != null)
		{
			ttsThread.Play(ttsContent);			
		}
	}

	/**
	 * The role is also saved under "soundman", which init reads back on the next first play.
	 */
	public void SetRole(int nRole)
	{
        Tts.JniSetParam(TTSRole, nRole);
        utility.Instance().SaveIntPreference(null, "soundman", nRole);
	}

	public void SetSpeed(int nSpeed)
	{
        Tts.JniSetParam(TTSSpeed, nSpeed);
        utility.Instance().SaveIntPreference(null, "soundspeed", nSpeed);
	}

	public void SetTTSPath(String strPath)
	{
        ttsPath = strPath;
	}
	
	public boolean IsPauseCalling()
	{
		return mbIsPauseByCalling;
	}

	/**
	 * Passing true clears a call pause. The thread is started at most once, and setting the state
	 * to 1 lets Stop and OnCalling take effect.
	 */
	public void Start(boolean bIsCalling)
	{
		if (bIsCalling)
		{
			mbIsPauseByCalling = false;			
		}
		if (isNotStarted)
		{
			ttsThread.start();
			isNotStarted = false;
		}
		isTtsState = 1;
		return;
	}

    /**
     * An inner class, so the loop reads and writes the engine's flags, list and delay state
     * directly.
     */
    class TtsThread extends Thread
    {
        public int currentPosition = 0;
        boolean isNotPlay = true;
        boolean notInitialized = true;

        public boolean IsPlay()
		{
        	return !isNotPlay;
		}

        public void Play(String strText)
        {
            isNotPlay = false;
            ttsContent = strText;
        }

        /**
         * Creates the native engine here if run has not done so yet, then speaks on the caller's
         * thread.
         */
        public int PlayText(String strText)
        {
            if (notInitialized)
            {
                Tts.JniCreate(ttsPath);
                notInitialized = false;
            }
            return Tts.JniSpeak(strText);
        }
        /**
         * Each pass checks the stop flag first, then the call pause, then takes the next line.
         * Lines that have text are spoken and followed by a pause.
         */
        public void run()
        {
            if (notInitialized)
            {
                Tts.JniCreate(ttsPath);
                notInitialized = false;
            }
            String strToPlay = null;
            boolean blast = false;
            while (true)
            {
                if (mbIsStop)
				{
					break;
				}
                // While a call pause is on, the thread polls every 500 ms without taking any
                // lines.
                if (mbIsPauseByCalling)
				{
					Delay(500, true);
					continue;
				}
                strToPlay = getNextText();
                if (strToPlay != null)
                {
                	strToPlay.trim();
                	String strOrg  = strToPlay;
                	if (mbIsNextEmpty && mOnPlayEnpty != null)
        			{
                		mOnPlayEnpty.OnEmpty();
        			}
                	// A run of empty lines causes just one 100 ms pause; blast remembers that the
                	// last line was empty.
                	if (strToPlay.length() == 0)
        			{
                		if (!blast)
            			{
                            Delay(100, false);
                            Log.v("", "Playtext  nDelay200");
            			}
                		blast = true;
        				continue;
        			}
                	blast = false;
                    init(); 	
                	if (mOnPlayEnpty != null && strToPlay.length() > 0 && !mbIsNextEmpty)
    				{
                		mOnPlayEnpty.OnPlayingText(strOrg, mCurPlayText);
    				}
                    if (strToPlay != null && strToPlay.length() > 0)
					{
                    	PlaySubString(strToPlay);
					}
                    if (strToPlay.length() > 10)
                    {
                        // Example: mnMaxDelay 700 with the short default of 500 gives a 700 ms
                        // pause; the pause is capped at 1000.
                        int nDelay = Math.min(1000, Math.max(mnMaxDelay, getShortSpitTime()));
                        Delay(nDelay, false);
                        Log.v("", "Playtext  "+nDelay+"  "+strToPlay);
                    }
                    else
                    {
                        int nDelay = Math.min(1000, Math.max(mnMaxDelay, getShortSpitTime()));
                        Delay(nDelay, false);
                        Log.v("", "Playtext  "+ nDelay+"  "+strToPlay);
                    }
                }
                else
				{
					// With no lines left, OnEmpty fires on every idle pass, which repeats every
					// 600 ms.
					if (mOnPlayEnpty != null)
					{
						mOnPlayEnpty.OnEmpty();
					}
					Delay(600, true);
					if (mnTotalDelayTime > 800)
					{
						ResetDelay();
					}
				}
                isNotPlay = true;
            }
        }
    }
    
    public int PlayText(String strText)
    {
    	return	ttsThread.PlayText(strText);
    }

	/**
	 * Sets the state to 0, so repeated calls do not call JniStop again until Start runs.
	 */
	public void Stop() 
	{
		utility.Log("", "tts OnCalling Stoping");
		if (isTtsState == 1)
		{
			utility.Log("", "tts OnCalling Stop 1");
			Tts.JniStop();
			isTtsState = 0;
			return;
		}
	}
	
	public synchronized PlayingText getCurPlayText() 
	{
		return	mCurPlayText;
	}
	
	public interface OnPlayEnpty
	{
		int OnEmpty();
		//strText:该行要播放的字符串。pCurText：当前播放的行
		int OnPlayingText(String strText, PlayingText pCurText);
	}

	/**
	 * The parser gets the whole text, the start offset and the page. Null entries and lines whose
	 * offset is below nBeginpos are then dropped from the front. Example: nBeginpos 120 and
	 * offsets 0, 50, 120 leave only the line at 120. The method always returns null.
	 */
	public synchronized String PlayBlockText(String strAllText, int nBeginpos, int currentpage) 
	{
		if (strAllText != null)
		{
			utility.Log("", "mnLastPlayOffset4"+" PlayBlockText length:" + strAllText.length()+" " + nBeginpos);
			mListText = TTsTextParser.instance().ParserString(strAllText, nBeginpos, currentpage);
			if (nBeginpos != 0 && mListText != null && mListText.size()>0)
			{
				// 丢弃起始位置之前的行
				while (true)
				{
					if (mListText.get(0) != null && (mListText.get(0).mnOffset) >= nBeginpos)
					{
						break;
					}
					mListText.remove(0);
					if (mListText.size()>0)
					{
						continue;
					}
					else
					{
						break;
					}
				}
			}
		}
		return	null;
	}
	/**
	 * The sets are checked in order: long, then short, then min. A character in more than one set
	 * takes the first match; '；' is in both DelayLong and DelayShort, so it gets the long pause.
	 */
	int delayTime(char c)
    {
        int nDelay = 0;
        if (DelayLong.contains(""+c))
        {
            nDelay = getLongSpitTime();
        }
        else if (DelayShort.contains(""+c))
        {
            nDelay = getShortSpitTime();
        }
        else if (delayMin.contains(""+c))
        {
            nDelay = 10;
        }
        return  nDelay;
    }
    /**
     * Builds mStrPlayText from mStrText without the pause characters and records the largest
     * pause. With the defaults, "好，走。" becomes "好走" with mnMaxDelay 700. It clears mbIsNextEmpty,
     * so getNextText must set that flag after calling it.
     */
    String Strdelay(PlayingText pText)
    {
        mbIsNextEmpty = false;
        mnMaxDelay = 0;
        pText.mStrPlayText = "";
        for (int i = 0; i< pText.mStrText.length(); i++)
        {
            int nDelay  = delayTime(pText.mStrText.charAt(i));
            if (nDelay > 0) {
                mnMaxDelay = Math.max(nDelay, mnMaxDelay);
            }
            else
            {
                pText.mStrPlayText+=pText.mStrText.charAt(i);
            }
        }
        return  pText.mStrPlayText;
    }
	/**
	 * The next line's position defaults to the end of this line's text. It is replaced by the
	 * following line's offset when one exists. If only nulls remain, the list empties and
	 * mCurPlayText becomes null.
	 */
	synchronized String getNextText()
	{
		String strPlayText = null;
		if (mListText != null)
		{
			while (mListText.size()>0)
			{
				mCurPlayText = mListText.remove(0);
				if (mCurPlayText == null)
				{
					continue;
				}
				if (mCurPlayText != null && mCurPlayText.mStrText != null)
				{
					mCurPlayText.mnNextLinePos = mCurPlayText.mnOffset + mCurPlayText.mStrText.length();
				}
				if (mListText.size()>0)
				{
					PlayingText pNext = mListText.get(0);
					if (pNext != null)
						mCurPlayText.mnNextLinePos = pNext.mnOffset; 
				}

					if (mCurPlayText.mStrText.contains("<br/>"))
					{
                        Log.v("", "Playtext  <br/> delay "+Math.min(1000, Math.abs(1000 - mnMaxDelay)));
					}
					else if (mCurPlayText.mStrText.contains("\n"))
					{
                        Log.v("", "Playtext  n delay "+Math.min(1000, Math.abs(1000 - mnMaxDelay)));
					}


				// Strdelay runs before the replacements and drops ';'. That is why entity patterns
				// such as "&ldquo" have no semicolon and still match.
				strPlayText = (Strdelay(mCurPlayText).replace("\r\n", "")).replace("\n", "");
				strPlayText = strPlayText.replace("自已", "自己").replace("\"90后\"","九零后").replace("<br/>", "").replace("&ldquo", "“").replace("&rdquo", "”")
				        .replace("&helpip", "").replace("br/>","").replace("<p/>","").replace("</p>","").replace("&quot", "\"").replace("&#8217", "’").replace("&#8230", "…")
                        .replace("&#8212","—").replace("&#8211", "–").replace("&lt", "《").replace("&gt",">").replace("&amp","&").replace("&nbsp"," ")
                        .replace("&#183",".").replace("[/hidepost]", "").replace("[hidepost]", "").replace(" ","").replace("\u3000","").trim();
				if (mListText == null || (mListText != null && mListText.size() <= 0))
				{
					mbIsNextEmpty = true;
				}
				return strPlayText;
			}
			mCurPlayText = null;
		}
		return strPlayText;
	}

	/**
	 * A '.' is kept only between two ASCII digits. A full-width '．' in that position becomes '.'.
	 * Tabs, line breaks and the EngSpit and ChinesSpit characters are dropped. Example: "3.5元。"
	 * gives "3.5元", and "a.b" gives "ab".
	 */
	String getSpeekStr(String strinput)
	{
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<strinput.length(); i++)
		{
			char c = strinput.charAt(i);
			if( strinput.charAt(i) == '.' )
			{
				if (i >= 1 && IsNumber(strinput.charAt(i-1)) && i+1 < strinput.length() && IsNumber(strinput.charAt(i+1)))
				{
					sb.append(strinput.charAt(i));
				}
			}
			else if(strinput.charAt(i) == '．')
			{
				if (i >= 1 && IsNumber(strinput.charAt(i-1)) && i+1 < strinput.length() && IsNumber(strinput.charAt(i+1)))
				{
					sb.append('.');
				}
			}
			else if (c == '\t' || c == '\r' || c == '\n' || EngSpit.contains(""+c) || ChinesSpit.contains(""+c))
			{
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	public void setOnEmptyListener(OnPlayEnpty nPlayEnpty){
		mOnPlayEnpty=nPlayEnpty;
	}
	
	/**
	 * The pause flag is set before Stop, so the thread loop polls instead of taking new lines.
	 */
	public void OnCalling()
	{
		utility.Log("", "tts OnCalling");
		if (isTtsState == 1)
		{
			mbIsPauseByCalling = true;
			utility.Log("", "tts OnCalling Stop");
			Stop();
		}
	}
	/**
	 * The thread is already running, so Start only sets the state back to 1. The flag is cleared
	 * afterwards so the loop resumes.
	 */
	public void OnCallDown()
	{
		if (mbIsPauseByCalling)
		{
			Start(false);
		}
		mbIsPauseByCalling = false;
	}
	/**
	 * Only ASCII digits count; full-width digits return false.
	 */
	boolean IsNumber(char c)
	{
		if( strNumber.contains(""+c))
		{
			return true;
		}
		return false;
	}

    /**
     * Each piece from StringSplit gets its own pause first, clamped to the range 0 to 1000, and is
     * then spoken. The loop ends when Next returns false or the stop flag is set. It always
     * returns 0.
     */
    int PlaySubString(String strTemp)
    {
    	int nDelay = 0;
    	mStringSplit.ParserString(strTemp, 0);
    	do
		{
			strTemp = mStringSplit.getCurString();
			nDelay = Math.min(1000, Math.max(mStringSplit.getCurDelay(), 0));
			if (nDelay > 0)
			{
				Delay(nDelay, false);
			}
			utility.Log("", "PlaySubString "+ nDelay +" "+ strTemp);
			if(strTemp != null && strTemp.length() > 0)
			{
				Tts.JniSpeak(strTemp);
				if (strTemp.length() >= 2)
				{
					ResetDelay();
				}
			}
		}
    	while(mStringSplit.Next() && !mbIsStop);
    	return 0;
    }

    /**
     * The value is loaded lazily with a default of 700. A stored 0 is read again on every call,
     * because 0 also means not loaded.
     */
    public int getLongSpitTime()
    {
        if (mLongSpit == 0)
        {
            mLongSpit = utility.Instance().getIntPreferencesValue(null, "longspit", 700);
        }
        return mLongSpit;
    }

    public int getShortSpitTime()
    {
        if (mShortSpit == 0)
        {
            mShortSpit = utility.Instance().getIntPreferencesValue(null, "shortspit", 500);
        }
        return mShortSpit;
    }

    public void setLongSpitTime(int nSpitTime)
    {
        // The floor of 200 (100 for the short pause) keeps the cached value above 0, so it is not
        // read again from preferences.
        mLongSpit = Math.max(nSpitTime, 200);
        utility.Instance().SaveIntPreference(null, "longspit", mLongSpit);
    }

    public void setShortSpitTime(int nSpitTime)
    {
        mShortSpit = Math.max(nSpitTime, 100);
        utility.Instance().SaveIntPreference(null, "shortspit", mShortSpit);
    }
}
