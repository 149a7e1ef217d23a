/*
 * Test reader that loads a text file through TextFileLoader, shows one page at a time in a WebView
 * and feeds the same text to TTSEngine. A separate platform TextToSpeech speaks strText when
 * button2 is tapped. nCurPage is shared by the next/previous buttons and the engine's empty-queue
 * listener. When auto-play is on, that listener turns the page each time playback runs dry, at
 * most once every ten seconds. onDestroy shuts down the engine and ends the process.
 */
package com.melritix;

import android.app.Activity;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;

import com.azapp.itlsdq.R;
import com.weldavo.TTSEngine;
import com.zalratec.TTsTextParser;
import com.zalratec.TextFileLoader;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class TxtReaderActivity extends Activity {
    TTSEngine ttsEngine=null;
	String strText="";
	String strText1="去年领袖要我当中央委员，我坚持不就，因为争取夺利，不配做一个革命者。";
	WebView wv;
	/**
	 * Time of the last automatic page turn, in seconds since the epoch, used to throttle
	 * auto-advance.
	 */
	int mnLastSkillTime=0;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.txtreadview);
		ttsEngine=TTSEngine.getInstance();
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Turns automatic page advance on or off.
				mbIsAutoPlay=!mbIsAutoPlay;
			}
		});
		
		mTts = new TextToSpeech(this,
                new TextToSpeech.OnInitListener() {


	public void onInit(int status) {
		// The language can be set only once the engine reports it is initialised, so it is set in
		// this callback.
		mTts.setLanguage(Locale.CHINA);
	}

});
		
		findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				ttsEngine.SetContent(strText);
				// QUEUE_ADD queues the text after anything already speaking instead of
				// interrupting it.
				mTts.speak(strText,TextToSpeech.QUEUE_ADD,null);
			}
		});	
		findViewById(R.id.load).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				// Pages come from this fixed path, so it must be loaded before next or previous
				// can show real text.
				TextFileLoader.instance().loadFile(TxtReaderActivity.this,"/mnt/sdcard/dl.txt");
			}
		});
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowText(++nCurPage);
			}
		});
		findViewById(R.id.prepage).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				// Previous stops at page 1; next increments with no upper bound.
				if(nCurPage>1)
				ShowText(--nCurPage);
			}
		});
		wv=(WebView)findViewById(R.id.webView1);
		// Points the engine at its resource and starts playing a sample sentence at startup.
		Test();
		
		ttsEngine.setOnEmptyListener(new TTSEngine.OnPlayEnpty() 
		{
			public int OnEmpty() 
			{
				if(mbIsAutoPlay)
				{
					// advance at most once every 10 seconds
					if(Math.abs(System.currentTimeMillis()/1000-mnLastSkillTime)>10)
					{
					// For example, an empty event at t=100 turns the page and records 100; one at
					// t=105 is ignored, and one at t=111 turns the page again.
					mnLastSkillTime=(int)(System.currentTimeMillis()/1000);
					if(mbIsAutoPlay)
					wv.post(new Runnable()
					{
						public void run() {
							ShowText(++nCurPage);
						}
					});
					}
				}
				return 0;
			}
			public int OnPlayingText(String text,TTsTextParser.PlayingText playtext) {
				return 0;
			}
		});
	}
	@Override
	protected void onDestroy() {
	  
		super.onDestroy();
		ttsEngine.Destroy();
		// The engine is destroyed first, then the whole process ends.
		System.exit(0);
	}
void Test()
{
    try {
		CopyFileToSDCard();
	} catch (IOException e) {
		e.printStackTrace();
	}
	ttsEngine.SetContent("清代，一位名叫戴启明的军人，因在与洪秀全的太平军作战中屡建奇功，被清廷诰封为武德左射骑，显赫一时。");
	ttsEngine.Start(true);
}
 /**
  * Points the engine at the resource file and creates the vBook directory if it is missing.
  */
 void CopyFileToSDCard() throws IOException
{
	ttsEngine.SetTTSPath("/sdcard/vBook/Resource.irf");
	File ftest=new File("/sdcard/vBook/Resource.irf");
	File f1=new File("/sdcard/vBook");
	if(!f1.exists())
		f1.mkdir();
	
	ttsEngine.SetTTSPath("/sdcard/vBook/Resource.irf");
}
 TextToSpeech mTts=null;
 
 
 String mStrPlayText=null;
 boolean mbIsAutoPlay=false;
 int nCurPage=1;
 /**
  * Wraps the requested page, decoded as GBK, in a styled HTML shell and inserts the text without
  * escaping. It also hands the same text to the engine for playback, so what is shown and what is
  * read stay on the same page.
  */
 void ShowText(int npage)
{
	StringBuffer buffer=new StringBuffer();
	buffer.setLength(0);
	buffer.append("<html>");
    buffer.append("<head>");
    buffer.append("<meta http-equiv=\"type-content\" content=\"text/html;charset=gb2312\"/>");
    buffer.append("<title>网页标题</title>");
    buffer.append("<style>");
    buffer.append("body{");
    buffer.append(" background-color:#808080;");
    buffer.append(" color:#ff;}");
    buffer.append(" a:hover{color:#0000ff;}");
    buffer.append(" a:active{color:#ff0000;}");
    buffer.append("</style>");
    buffer.append("<body>");
    StringBuffer strOrg=new StringBuffer();
    mStrPlayText=TextFileLoader.instance().getPage(npage,"GBK",strOrg);
    buffer.append(mStrPlayText);
    ttsEngine.PlayBlockText(mStrPlayText,0,0);
    buffer.append("</body>");
    buffer.append("</html>");
    wv.loadDataWithBaseURL(null,buffer.toString(), "text/html", "utf-8", null);
}
}
