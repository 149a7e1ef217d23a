/*
 * Runs the app's main screen: a four-page swipe container holding shelf, book, mp3 and play-list
 * views, a title bar that picks the page, a slide-up menu, and a toolbar that drives one
 * MediaPlayer. onCreate reads channel and version data, loads or refreshes the remote config on a
 * worker thread, builds the pages and wires the player listeners. It also starts the one-second
 * MSG_UPDATEUI loop and the ten-second MSG_TIMER loop on mHandler. Playback goes from PlayData,
 * which posts _PlayData; that reconciles the download record through ChechLocalFile, resets the
 * player and calls prepareAsync, after which OnPrepared starts and seeks, completion calls
 * PlayNext, and download progress from HttpDownloader calls PlayData again in notify mode. Static
 * fields such as s_MainActivity and mMainHandler give other classes the live instance, and
 * onDestroy clears s_MainActivity.
 */
package com.ts.ysdw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.azapp.itlsdq.R;
import com.base.HttpDownloader;
import com.base.OnFinishListener;
import com.base.umengutility;
import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.jinbi.MyOffer;
import com.jinbi.YoumiAd;
import com.jinbi.mdpush;
import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengConstants;
import com.melritix.ChapterReaderActivity;
import com.ui.ButtonEx;
import com.ui.Doudoures;
import com.ui.LoadImgThread;
import com.ui.MenuDialog;
import com.ui.MoxiangResMgr;
import com.ui.PlayListView;
import com.ui.ScrollLayout;
import com.ui.ShujiaView;
import com.ui.localAdView;
import com.ui.mainMenuView;
import com.ui.mybookView;
import com.ui.mymp3View;
import com.ui.progressbase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;

public class mainActivity extends Activity{
		
	/**
	 * Message codes for mHandler; a code with no case in handleMessage, such as MSG_ONLOADCONFIG,
	 * reaches the default branch and does nothing there.
	 */
	public static final int MSG_ONLOADCONFIG = 1;
	public static final int MSG_ONLOADHTTPFINISH= 2;
	public static final int MSG_ONLOADCITYFINISH=3;
	public static final int MSG_TIMEOUT=14;
	public static final int MSG_LOADCONFIGTIMEOUT=15;
	public static final int MSG_TIMER=16;
	public static final int MSG_WAITFORLOADAD=17;
	public static final int MSG_UPDATEUI=18;
	public static final int MSG_SEEK=19;
	static final int MSG_CHANGEADVIEW=20;
	/**
	 * Posted TOGLECONTROL_TIME after the latest control interaction; its case hides the seek and
	 * volume bars.
	 */
	public final int MSG_TOGLECONTROL=21;
	/**
	 * The live instance, set in onCreate and cleared in onDestroy; the static helpers
	 * getMaxAdHeight and ShowMessage test it for null before using it.
	 */
	public static mainActivity s_MainActivity=null;
	/**
	 * Suffix that LoadData appends to the preference key holding the last config download time.
	 */
	static String sVersion="mfts";
	static int sMaxWindowsHeight=0;
	/**
	 * Stores the larger of the display's width and height, so the value is the same in portrait
	 * and landscape; does nothing without a live instance.
	 */
	static void initMaxWindowsHeight()
	{
		if (s_MainActivity!=null)
		{
			WindowManager windowManager =s_MainActivity.getWindowManager();  
	        Display display =windowManager.getDefaultDisplay();   
	        int width =display.getWidth();  
	        int height =display.getHeight();  
	        sMaxWindowsHeight=Math.max(width, height);  
		}
		
	}
	/**
	 * Picks an ad height in pixels from screen density: up to 0.75 gives 38, up to 1.0 gives 50,
	 * up to 1.5 gives 75, anything higher 100, so a density of 2.0 yields 100. With no live
	 * activity there are no metrics to read and 81 is returned.
	 */
	public static int getMaxAdHeight()
	{
		if (s_MainActivity==null)
			return 81;
		initMaxWindowsHeight();
		int nSuitableHeight=50;
		DisplayMetrics localDisplayMetrics =s_MainActivity.getResources().getDisplayMetrics();
		float mfdensity=localDisplayMetrics.density;
		if (mfdensity<=0.75)//120
			nSuitableHeight=38;
		else if (mfdensity<=1.0)//160
			nSuitableHeight=50;
		else if (mfdensity<=1.5)//240
			nSuitableHeight=75;
		else
			nSuitableHeight=100;
		return nSuitableHeight;
	}
	/**
	 * Filled from the installed package's versionCode by initMedia; stays 1 if the lookup fails.
	 */
	public static int sVersionCode=1;
	/**
	 * Channel flags that initMedia derives from the UMENG_CHANNEL meta-data; these initial values
	 * hold only until it runs.
	 */
	public static boolean sbIsHimarket=true;
	public static boolean sbIsNormal=true;
	public static boolean sbIsAndroid=false;
	public static boolean sbIsGfan=false;
	/**
	 * Reads the channel string and version code from the package manager, compares the installed
	 * package name with a name assembled piece by piece, and derives the channel flags. On a
	 * mismatch it shows a toast and a dialog whose two buttons both finish the activity, while the
	 * flag setup below still runs. A NameNotFoundException only prints its stack trace and leaves
	 * every flag at its previous value.
	 */
	private void initMedia()
	{
		try
		{
			ApplicationInfo ai=getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if (ai!=null)
			{
				String myApiKey="";
				// getString yields null when the UMENG_CHANNEL key is absent, and then every flag
				// below ends false.
				if (ai.metaData!=null)
					myApiKey=ai.metaData.getString("UMENG_CHANNEL");
				
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				if (pInfo!=null)
				{
					sVersionCode=pInfo.versionCode;
				}
				
				String strName="c";
				strName+="o";
				strName+="m";
				strName+=".";
				
				strName+="a";

				strName+="z";
				strName+="app";
				strName+=".";
				strName+="i";
				strName+="t";
				strName+="l";
				
				strName+="s";

				strName+="dq";
				if (pInfo!=null  && pInfo.packageName!=null && !pInfo.packageName.equals(strName))
				{
					Toast.makeText(this, "该版本为盗版，请到himarket下载正版的。", Toast.LENGTH_LONG).show();
					 new AlertDialog.Builder(this).setTitle("提示").setMessage("该软件是盗版版本，请到himarket市场下载正版，是否马上下载？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
					 @Override
					 public void onClick(DialogInterface dialog, int which) {
						 finish();
					 }
					}).setPositiveButton("以后再说", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
	                    finish();
					  }
					}).show();
				}
				// All four flags are cleared first, so repeated calls start from a known state.
				// The tests then run in order, so a channel holding several tested tokens sets
				// only the flags of the first match; the branch that sets sbIsAndroid also sets
				// sbIsHimarket, and sbIsNormal is true only when none of the three tokens appears.
				sbIsNormal=false;
				sbIsAndroid=false;
				sbIsGfan=false;
				sbIsHimarket=false;
				if (myApiKey!=null && !myApiKey.contains("himarket") && !myApiKey.contains("gfan") && !myApiKey.contains("android"))
					sbIsNormal=true;
				if (myApiKey!=null && myApiKey.contains("himarket"))
				{
					sbIsHimarket=true;
				}
				else if (myApiKey!=null && myApiKey.contains("android"))
				{
					sbIsAndroid=true;
					sbIsHimarket=true;
				}
				else if (myApiKey!=null && myApiKey.contains("gfan"))
				{
					sbIsGfan=true;
				}
			}
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Pages of mContentView; onCreate adds them as shelf, book, mp3 and play list, which become
	 * screens 0 to 3.
	 */
	ShujiaView mShujiaView=null;
	PlayListView mPlayListView=null;
	mymp3View mMp3View=null;
	mybookView mBookView=null;
	localAdView mLocalAdView=null;
	/**
	 * Set false by onCreate and LoadData and true by onDestroy.
	 */
	public static boolean s_bIsDestroy=true;
	/**
	 * Set by TasktoBackground when the user chooses to hide the app.
	 */
	public static boolean mbIsBackground=false;
	/**
	 * Order matters here: the title feature must be requested before setContentView, initFile and
	 * initMedia run before any view exists, and s_MainActivity is set before LoadData so the
	 * config thread and static helpers can reach this instance. The pages, media player and
	 * toolbar are then built, the player gets one listener of each kind, and the periodic handler
	 * loops are started.
	 */
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);     
		s_bIsDestroy=false;
		// Seeds the shelf database once; a stored preference keeps later launches from inserting
		// the same entries again.
		initFile();
		initMedia();
		// Keeps the screen on while this window is in front.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		utility.Instance().setActivity(this);
		progressbase.instance();
		MoxiangResMgr.instance().init(this);
		InitUmeng();
		umengutility.instance().init(this);
		YoumiAd.instance().setContext(this,mHandler);
		YoumiAd.instance().InitAd(this,mHandler);
		s_MainActivity=this;
		setContentView(R.layout.mainactivity);
		// Auto-stop is switched off at every launch, so a sleep timer from an earlier run does not
		// carry over.
		config.setAutoStop(false);
		LoadData(this);
		
		mContentView=(ScrollLayout)findViewById(R.id.content);
		mContentView.SetScallFlag(false);
		mContentView.setScreenChangeListener(mChangeListener);
		mTitleBarView=(ViewGroup)findViewById(R.id.titlebar1);
		mToolBarView=(ViewGroup)findViewById(R.id.toolbar);
		mMenuDialog=new MenuDialog(this,R.layout.pop_context_menu_dialog);

		mShujiaView=new ShujiaView(this);
		mPlayListView=new PlayListView(this);
		mMp3View=new mymp3View(this);

		mBookView=new mybookView(this);
		mmainMenuView=new mainMenuView(this,R.layout.playmenu);
		mMenuViewGroup=(RelativeLayout)findViewById(R.id.contextmenu);

		msearchViewGroup=(RelativeLayout)findViewById(R.id.localsearch);
		mMenuViewGroup.addView(mmainMenuView);
		// Pins the menu panel to the bottom of the overlay; the overlay's own click closes the
		// menu, so a tap outside the panel dismisses it.
		RelativeLayout.LayoutParams p=(RelativeLayout.LayoutParams)mmainMenuView.getLayoutParams();
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mmainMenuView.setLayoutParams(p);
		mMenuViewGroup.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view) {
				CloseMainMenu();
			}
		});
		// The overlay starts hidden; OpenMainMenu shows it.
		mMenuViewGroup.setVisibility(View.GONE);
		
		// The add order fixes the indices used by snapToScreen, back() and mChangeListener: 0
		// shelf, 1 book, 2 mp3, 3 play list.
		mContentView.addView(mShujiaView);

		mContentView.addView(mBookView);
		mContentView.addView(mMp3View);
		mContentView.addView(mPlayListView);
		// One player serves all playback; the partial wake lock keeps the CPU running while audio
		// plays with the screen off. StopPlay re-attaches these same listeners when it replaces
		// the player, so a new listener has to be added in both places.
		mMediaPlayer =new MediaPlayer();
		mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		mMediaPlayer.setOnBufferingUpdateListener(mBuffUpdateListener);
		mMediaPlayer.setOnCompletionListener(mCompletionListener);
		mMediaPlayer.setOnErrorListener(mErrorListener);
		mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
		mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
		
		// Read before the first layout pass, so these are usually 0; getContextHeight and
		// getContextWidth read the parent again while the cached value is below half the display
		// size.
		s_contextHeight=((View)mContentView.getParent()).getHeight();
		s_contextWidth=((View)mContentView.getParent()).getWidth();

		InitToolbar();
		((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		// Download progress is reported to mDownLoadFinish, which may restart playback of the
		// title being downloaded.
		HttpDownloader.Instance().setFinishListener(mDownLoadFinish);
		HttpDownloader.Instance().StartDownLoad(null);
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
		// Removes the notification that TasktoBackground posts under the same id.
		nm.cancel(notification_id);
		mAdViewLayout=(ViewGroup)findViewById(R.id.adView);
		// The ad view is created one second after start-up, once the layout exists; the null check
		// keeps it from being added twice.
		mHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				if (mLocalAdView==null)
				{
					mLocalAdView=new localAdView(mainActivity.this,0,0,true);
					mAdViewLayout.addView(mLocalAdView);
				}
			}
		}, 1000);
		mAdViewLayout.setBackgroundColor(0x10000000);
		// First tick of the ten-second MSG_TIMER loop that checks the sleep timer.
		mHandler.sendEmptyMessageDelayed(MSG_TIMER, 10000);
		// Below debug level 2, an autoboot preference of 1 opens playerAcitivity straight away.
		if (utility.DEBUG_MODE<2)
		{
			int flag=utility.Instance().getIntPreferencesValue(this, "autoboot",0);
			if (flag==1)
			{
				Intent intent = new Intent();
				intent.setClass(this,playerAcitivity.class);
				startActivity(intent);
			}
		}
		// Reopens the chapter reader if it was still reading when this screen was rebuilt.
		resumeChapter();
		// A finished image load refreshes whichever of the mp3 and book pages is visible; hidden
		// pages wait for their next refresh.
		LoadImgThread.instance().setLister(new LoadImgThread.FinishLister() 
		{
			public void OnFinish() 
			{
				if (mMp3View!=null && mMp3View.getVisibility()==View.VISIBLE)
					mMp3View.doReflash();
				if (mBookView!=null && mBookView.getVisibility()==View.VISIBLE)
					mBookView.OnReflash();
			}
		});
		
		// The playing toolbar stays hidden until OnPrepared shows it, and a forced StopPlay hides
		// it again and restores the black background.
		mTooBar=(ViewGroup)findViewById(R.id.control_toolbar);
		mTooBar.setVisibility(View.GONE);
		mToolBarView.setBackgroundColor(0xff000000);
		if (umengutility.sIsforMidi)
		{
			mdpush.instance().InitPush(this);
			mdpush.instance().startPush(this);
		}
	}
	
	/**
	 * Starts ChapterReaderActivity again when the reader has a live instance and is still reading,
	 * provided its static state names something to show for its open mode: a non-empty local txt
	 * name, a web title, or title info.
	 */
	void resumeChapter()
	{
		if (ChapterReaderActivity.s_MainActivity!=null && ChapterReaderActivity.sIsReadering)
		{
			if (ChapterReaderActivity.sOpenMode==ChapterReaderActivity.OPENMODE_TXT && ChapterReaderActivity.sLocalTxtName!=null
					&& ChapterReaderActivity.sLocalTxtName.length()>0)
			{
				Intent in=new Intent();
				in.setClass(this,ChapterReaderActivity.class);
				startActivity(in);
			}
			if (ChapterReaderActivity.sOpenMode==ChapterReaderActivity.OPENMODE_WEB && ChapterReaderActivity.sCurTitle!=null)
			{
				Intent in=new Intent();
				in.setClass(this,ChapterReaderActivity.class);
				startActivity(in);
			}
			if (ChapterReaderActivity.sOpenMode==ChapterReaderActivity.OPENMODE_TITLE && ChapterReaderActivity.sTitleInfo!=null)
			{
				Intent in=new Intent();
				in.setClass(this,ChapterReaderActivity.class);
				startActivity(in);
			}
		}
	}
	
	/**
	 * Hides the keyboard for whichever view holds focus; nothing happens when no view is focused.
	 */
	public void HindeSoftInput()
	{
		if (this.getSystemService(Context.INPUT_METHOD_SERVICE)!=null && this.getCurrentFocus()!=null)
			((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}
	public static boolean s_bIsVideoDBInit=false;
	/**
	 * Hours between config downloads, clamped to 72..720 by LoadData.
	 */
	static int s_nReflashInterval=1;

	/**
	 * Preference key holding the Unix time in seconds of the last successful config download;
	 * LoadData appends sVersion.
	 */
	static String strConfigName="LastReadConfigFile";
	/**
	 * SDK level from which TogleLock manages the wake lock and from which the sleep event gets its
	 * second name.
	 */
	static int NONOTIFY_VERSION=9;
	/**
	 * Cached height of the page container; see getContextHeight.
	 */
	public static int s_contextHeight=480;
	int s_contextWidth=320;
	public static String s_strServer="";
	/**
	 * Static copy of mHandler, set in LoadData.
	 */
	public static Handler mMainHandler=null;
	public static boolean mNeedUpload=false;
	/**
	 * Parallel arrays for the bundled shelf books: image, asset file name and title text. initFile
	 * walks sShujiaImgFile and reads sShujiaImgName at the same index, so the name array needs at
	 * least as many entries.
	 */
	public static int[] sShujiaImg={R.drawable.xiaoshuo1};
	public static String[] sShujiaImgFile={"zhaoganlvshoujiqiyuji.txt"};
	public static String[] sShujiaImgName={"\u7535\u68af\u5947\u9047\u8bb0\r\n\u4e8b\u60c5\u53d1\u751f\u5728\u53bb\u5e74\u590f\u5929\u3002\u90a3\u65f6\u7684\u6211\u6bd5\u4e1a\u6574\u4e00\u5e74\u4e86\uff0c\u6b63\u5904\u4e8e\u4e00\u79cd\u6ca1\u6709\u7231\u4e5f\u6ca1\u6709\u5b58\u6b3e\u7684\u751f\u5b58\u72b6\u6001... "};
	/**
	 * Starts true and turns false only when the worker thread in LoadData reads the config
	 * successfully.
	 */
	boolean m_bReadConfigTimeOut=true;
	/**
	 * Decides whether the remote config has to be fetched. The stored refresh interval is clamped
	 * to 72..720 hours, and the fetch is skipped when the database was already filled and the last
	 * successful download lies within that many hours of now; a stored 1 becomes 72, so up to
	 * 259200 seconds may pass. Otherwise a RunThread reads the config and version XML off the main
	 * thread and posts doAfterLoadConfig back to mHandler.
	 */
	public void LoadData(Activity ctx) 
	{
		mMainHandler=mHandler;
		strConfigName="LastReadConfigFile"+sVersion;
		{
			s_nReflashInterval=utility.Instance().getIntPreferencesValue(ctx, "reflashtime",1);
			s_nReflashInterval=Math.max(72, s_nReflashInterval);
			s_nReflashInterval=Math.min(720, s_nReflashInterval);
		}
		s_bIsDestroy=false;
		s_bIsVideoDBInit=utility.Instance().getBoolPreferencesValue(ctx, "IsVideoDBInit", false);
		utility.Instance().setActivity(ctx);
		httputility.Instance().initPara();
		int nLastTime=utility.Instance().getIntPreferencesValue(ctx, strConfigName, 0);
		int nCurTime=(int) (System.currentTimeMillis()/1000L);
		utility.Log("","s_nReflashInterval："+s_nReflashInterval+" "+Math.abs(nCurTime-nLastTime)+" "+s_bIsVideoDBInit);
		// Math.abs also accepts a stored time that lies ahead of the clock, as after the clock was
		// set back. A negative DEBUG_MODE forces a fetch on every launch.
		if (s_bIsVideoDBInit && Math.abs(nCurTime-nLastTime)<=s_nReflashInterval*60*60 && utility.DEBUG_MODE>=0)
		{
			utility.Log("","no need load config!"+s_nReflashInterval);
			doAfterLoadConfig();
		}
		else
		{
			RunThread th=new RunThread(new Runnable()
			{
				public void run()
				{
					int nCurTime=(int) (System.currentTimeMillis()/1000L);
					// readConfigXML returns -1 on timeout; only a successful read saves the
					// timestamp, so a failed fetch is tried again at the next launch.
					m_bReadConfigTimeOut=utility.Instance().readConfigXML(mainActivity.this)==-1;
					config.Instance().readVersionXML(mainActivity.this);
					if (m_bReadConfigTimeOut)
						utility.Log("", "链接服务器超时，请检查你的网络是否正常。");
					else
						utility.Instance().SaveIntPreference(mainActivity.this, strConfigName, nCurTime);
					// doAfterLoadConfig runs on the main thread through mHandler after the fetch,
					// whether it succeeded or not.
					mHandler.post(new Runnable()
					{
						public void run()
						{
							doAfterLoadConfig();
						}
					});
					// Closes a loading dialog opened with MSG_LOADCONFIGTIMEOUT and cancels that
					// timeout, whose case would otherwise call doAfterLoadConfig a second time.
					if (mProgressDialog!=null)
					{
						mHandler.removeMessages(MSG_LOADCONFIGTIMEOUT);
						mProgressDialog.dismiss();
						mProgressDialog=null;
					}
				}
			});
			th.start();
		}
	}

	/**
	 * Runs after every config attempt, fetched or skipped. A required forced update replaces
	 * normal loading; otherwise LoadXml fills the data, and a result of 0 marks the database as
	 * filled, which lets the next launch skip the fetch within the refresh interval.
	 */
	void doAfterLoadConfig()
	{
		if (utility.Instance().IsNeedForceUpdate())
		{
			utility.Instance().forceUpdata(this);
		}
		else
		{
			utility.Log("","s_nReflashInterval doAfterLoadConfig!");
			int res=utility.Instance().LoadXml(this,new utility.LoadCallBack(){
	            public int OnFinish()
	            {
	                return 0;
	            }
	        });
			if (res==0)
			{
				utility.Log("","s_nReflashInterval doAfterLoadConfig! 2");
				utility.Instance().SaveBoolPreference(this, "IsVideoDBInit", true);
			}
		}
	}

	/**
	 * Resume the saved position only while loop-favourites is off; the title argument is not
	 * consulted.
	 */
	boolean NeedLoadLastTime(TitleInfo info)
	{
		return !config.isLoopFav();
	}

	/**
	 * A forced call always plays. Otherwise it needs loop-favourites or auto-play-next, no pending
	 * network error, and playing mode. The favourite list is tried first, then the audio page
	 * order.
	 */
	void PlayNext(boolean IsForcePlay)
	{
		if (IsForcePlay || ((config.isLoopFav() || IsAutoPlayNext()) && !mbIsNetworkError && mbIsInPlayingMode))
		{
			TitleInfo info=getNextLoopFav(mPlayingInfo);
			if (info==null)
				info=mMp3View.getNextTitleInfo(mPlayingInfo, true);
			if (info!=null)
				PlayData(info,IsForcePlay,false);
		}
	}

	// Next entry of the favourite list after the given one, wrapping to the first;
	// the given one itself when the list is empty
	TitleInfo getNextLoopFav(TitleInfo info)
	{
		// Returns null when looping is off, so PlayNext falls back to the audio page's order.
		if (!config.isLoopFav())
			return null;
		List<TitleInfo> lstFav=DownloadData.Instance().getFavList(this, true);
		if (lstFav==null || lstFav.size()<=0)
			return info;
		// Finds the current title with HttpDownloader.isEqual and returns the one after it, so in
		// a list of three with the current title last, index 0 comes back; a title not in the list
		// also gets the first entry.
		for (int i=0;i<lstFav.size();i++)
		{
			if (HttpDownloader.isEqual(info, lstFav.get(i)))
			{
				if (i+1<lstFav.size())
					return lstFav.get(i+1);
				return lstFav.get(0);
			}
		}
		return lstFav.get(0);
	}
	
	static final int TOGLECONTROL_TIME=10000;

	/**
	 * Returns the cached container height, reading the parent view again while the cache is below
	 * half the display height: on an 800-pixel display a cached 0 from onCreate is re-read, while
	 * 450 is kept.
	 */
	public int getContextHeight()
	{
		if (s_contextHeight<this.getWindowManager().getDefaultDisplay().getHeight()/2)
			s_contextHeight=((View)mContentView.getParent()).getHeight();
		return s_contextHeight;
	}
	
	/**
	 * Same rule as getContextHeight, measured against half the display width.
	 */
	public int getContextWidth()
	{
		if (s_contextWidth<this.getWindowManager().getDefaultDisplay().getWidth()/2)
			s_contextWidth=((View)mContentView.getParent()).getWidth();
		return s_contextWidth;		
	}
	
	/**
	 * Shows the seek and volume bars in place of the now-playing text and restarts the auto-hide
	 * countdown; removing the pending MSG_TOGLECONTROL first means the bars stay a full
	 * TOGLECONTROL_TIME, 10 s, after the latest interaction.
	 */
	void OpenControl()
	{
		mHandler.removeMessages(MSG_TOGLECONTROL);
		mHandler.sendEmptyMessageDelayed(MSG_TOGLECONTROL, TOGLECONTROL_TIME);
		mControlBar.setVisibility(View.VISIBLE);
		mSoundControlBar.setVisibility(View.VISIBLE);
		mPlayingText.setVisibility(View.GONE);
	}

	/**
	 * Hides both bars; the now-playing text returns only while the player is actually playing.
	 */
	void CloseControl()
	{
		mControlBar.setVisibility(View.GONE);
		mSoundControlBar.setVisibility(View.GONE);
		if (IsPlaying())
			mPlayingText.setVisibility(View.VISIBLE);
	}
	
	void TogleControl()
	{
		if (mControlBar.getVisibility()==View.VISIBLE)
			CloseControl();
		else
			OpenControl();
	}
	
	/**
	 * Syncs the menu toggles with stored settings; auto-play-next defaults to on and download-play
	 * to off, the same defaults IsAutoPlayNext and IsPlayDownload use.
	 */
	void ReflashMenuStat()
	{
		mBtAutoStop.setSelected(config.IsAutoStop());
		mBtAutoPlayNext.setSelected(utility.Instance().getBoolPreferencesValue(this, "autoplaynext", true));
		mBtDownLoadPlay.setSelected(utility.Instance().getBoolPreferencesValue(this, "downloadplay", false));
		mBtLoopFav.setSelected(config.isLoopFav());
	}
	
	/**
	 * Looks up the menu buttons inside mmainMenuView and attaches their actions; each toggle flips
	 * its own selected state, saves it, shows a toast and closes the menu. mmainMenuView has to
	 * exist first, and InitToolbar calls this during onCreate.
	 */
	void InitMenu()
	{
		mBtAutoStop=(ButtonEx)mmainMenuView.findViewById(R.id.autostop);
		mBtAutoPlayNext=(ButtonEx)mmainMenuView.findViewById(R.id.autoplay);
		mBtDownLoadPlay=(ButtonEx)mmainMenuView.findViewById(R.id.downloadplay);
		mBtAskFree=(ButtonEx)mmainMenuView.findViewById(R.id.askfree);
		mBtClearDB=(ButtonEx)mmainMenuView.findViewById(R.id.cleardb);
		mBtAbout=(ButtonEx)mmainMenuView.findViewById(R.id.about);
		mBtSetting=(ButtonEx)mmainMenuView.findViewById(R.id.setting);
		mBtQuit=(ButtonEx)mmainMenuView.findViewById(R.id.btquit);
		mBtLoopFav=(ButtonEx)mmainMenuView.findViewById(R.id.loopfav);
		
		// The free-offer button is made invisible, though its listener is still attached below.
		mBtAskFree.setVisibility(View.INVISIBLE);
		
		if (mBtSetting!=null)
		{
			mBtSetting.setVisibility(View.VISIBLE);
			mBtSetting.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					Intent in=new Intent(mainActivity.this,com.melritix.SettingActivity.class);
					startActivity(in);
					CloseMainMenu();
				}
				
			});
		}
		mBtAskFree.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				Intent in=new Intent(mainActivity.this,MyOffer.class);
				startActivity(in);
				CloseMainMenu();
			}
		});
		mBtClearDB.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				OnClearnDB();
				CloseMainMenu();
			}
		});
		mBtQuit.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				back(true);
				CloseMainMenu();
			}
		});
		// Below debug level 2 the About button opens playerAcitivity; at other levels no listener
		// is set here.
		if (utility.DEBUG_MODE<2)
		{			
			mBtAbout.setOnClickListener(new OnClickListener()
			{	
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent();
					intent.setClass(mainActivity.this,playerAcitivity.class);
					startActivity(intent);
					CloseMainMenu();
				}
			});
		}
		ReflashMenuStat();
		// The new state is read back from the button after flipping it, so the saved value and the
		// toast match what is shown.
		mBtLoopFav.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				mBtLoopFav.setSelected(!mBtLoopFav.isSelected());
				config.SaveLoopFav(mBtLoopFav.isSelected());
				if (mBtLoopFav.isSelected())
				{
					Toast.makeText(mainActivity.this, "启动循环播放书签列表！", Toast.LENGTH_SHORT).show();
					CloseMainMenu();
				}
				else
				{
					Toast.makeText(mainActivity.this, "停止循环播放书签列表！", Toast.LENGTH_SHORT).show();
				}
				CloseMainMenu();
			}
		});
		mBtAutoStop.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				// Below debug level 2 the auto-stop button opens AnalyzeActivity instead and
				// returns before toggling anything.
				if (utility.DEBUG_MODE<2)
				{
					Intent intent = new Intent();
					intent.setClass(mainActivity.this,AnalyzeActivity.class);
					startActivity(intent);
					CloseMainMenu();
					return;
				}
				mBtAutoStop.setSelected(!mBtAutoStop.isSelected());
				config.setAutoStop(mBtAutoStop.isSelected());
				// Turning auto-stop on also opens the stop-time picker so a time can be chosen.
				if (mBtAutoStop.isSelected())
				{
					Toast.makeText(mainActivity.this, "启动定时关闭功能！", Toast.LENGTH_SHORT).show();
					mMenuDialog.setPosition(0,0,null,MenuDialog.MENUTYPE_STOPTIME);
					mMenuDialog.show();
					CloseMainMenu();
				}
				else
				{
					Toast.makeText(mainActivity.this, "取消定时关闭功能！", Toast.LENGTH_SHORT).show();
				}
				CloseMainMenu();
			}
		});
		mBtAutoPlayNext.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				mBtAutoPlayNext.setSelected(!mBtAutoPlayNext.isSelected());
				utility.Instance().SaveBoolPreference(null, "autoplaynext", mBtAutoPlayNext.isSelected());
				if (mBtAutoPlayNext.isSelected())
				{
					Toast.makeText(mainActivity.this, "自动播放下一章节！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(mainActivity.this, "取消自动播放下一章节！", Toast.LENGTH_SHORT).show();
				}
				CloseMainMenu();
			}
		});
		mBtDownLoadPlay.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				mBtDownLoadPlay.setSelected(!mBtDownLoadPlay.isSelected());
				utility.Instance().SaveBoolPreference(null, "downloadplay", mBtDownLoadPlay.isSelected());
				if (mBtDownLoadPlay.isSelected())
				{
					Toast.makeText(mainActivity.this, "自动启动边下载边听！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(mainActivity.this, "取消自动边下载边听！", Toast.LENGTH_SHORT).show();
				}
				CloseMainMenu();
			}
		});
	}

	/**
	 * Reads the auto-play-next setting, default on.
	 */
	public  static boolean IsAutoPlayNext() { return utility.Instance().getBoolPreferencesValue(null, "autoplaynext", true); }
	
	/**
	 * Download-while-playing counts only when the setting is on and DownloadData.canRecord(true)
	 * also agrees.
	 */
	public static boolean IsPlayDownload()
	{ 
		return utility.Instance().getBoolPreferencesValue(null, "downloadplay", false)&&DownloadData.canRecord(true); 
	}
	
	ImageButton mBtPlay=null;
	ImageButton mBtOpen=null;
	ImageButton mBtPlayPre=null;
	ImageButton mBtPlayNext=null;

	/**
	 * Looks up the toolbar, title-bar and control-bar widgets, puts both seek bars on a 0..100
	 * scale so their progress is a percentage, wires the play, skip, page and back buttons, calls
	 * InitMenu, and starts the one-second MSG_UPDATEUI loop. mToolBarView and mTitleBarView must
	 * already be set by onCreate.
	 */
	void InitToolbar()
	{
		if (mAudioManager==null)
			mAudioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);  
		mPlayingText=(ViewGroup)mToolBarView.findViewById(R.id.playingtext);
		mPlayingText.setVisibility(View.GONE);
		mControlBar=(ViewGroup)mToolBarView.findViewById(R.id.contralbar);
		mSoundControlBar=(ViewGroup)findViewById(R.id.audiocontrolbar);
		mBtOpen=(ImageButton)mToolBarView.findViewById(R.id.contra_open);
		mBtPlayPre=(ImageButton)mToolBarView.findViewById(R.id.control_prev);
		mBtPlayNext=(ImageButton)mToolBarView.findViewById(R.id.contraol_next);
		mBtPlay=(ImageButton)mToolBarView.findViewById(R.id.control_play_toggle);
		mBtBack=(ImageButton)mToolBarView.findViewById(R.id.back);
		mBtPlayList=(com.ui.ButtonEx)mTitleBarView.findViewById(R.id.btplaylist);
		mBtNetBook=(com.ui.ButtonEx)mTitleBarView.findViewById(R.id.btnetbook);
		mBtLocalBook=(com.ui.ButtonEx)mTitleBarView.findViewById(R.id.btlocalbook);
		mBtSearch=(com.ui.ButtonEx)mTitleBarView.findViewById(R.id.btsearch);
		mBtMore=(com.ui.ButtonEx)mTitleBarView.findViewById(R.id.btmore);
		mProgressBar=(SeekBar)mControlBar.findViewById(R.id.control_seekbar);
		mSeekCurTime=(TextView)mControlBar.findViewById(R.id.seekbar_currenttime);
		mSeekTotalTime=(TextView)mControlBar.findViewById(R.id.seekbar_totaltime);
		
		mProgressBar.setMax(100);
		mProgressBar.setOnSeekBarChangeListener(mOnControlChangeListener);
		mPlayingTime=(TextView)mPlayingText.findViewById(R.id.playtime);
		mBookName=(TextView)mPlayingText.findViewById(R.id.book_name);
		mBookName.setText(umengutility.instance().getNotifyMessage());
		mVolumeBar=(SeekBar)mSoundControlBar.findViewById(R.id.vol_seekbar);
		mVolumeBar.setMax(100);
		mVolumeBar.setOnSeekBarChangeListener(mOnVolumeChangeListener);
		// The local-book tab for page 2 is hidden when umengutility says not to show the extra
		// title.
		if (!umengutility.instance().isShowMoreTitle(this))
		{
			mBtLocalBook.setVisibility(View.GONE);
		}

		InitMenu();
		// Previous follows the audio page's order only, not the favourite loop, and is not forced;
		// with a title already set, PlayData then does nothing unless playing mode is on.
		mBtPlayPre.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (mPlayingInfo!=null)
				{
					TitleInfo info=mMp3View.getPreTitleInfo(mPlayingInfo, false);
					if (info!=null)
						PlayData(info,false,false);
				}
			}
		});
		mBtPlayNext.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Next is not forced, so it acts only in playing mode, with auto-play-next or
				// loop-favourites on and no pending error; see PlayNext.
				PlayNext(false);
			}
		});
		// An empty listener makes the volume bar clickable, so it consumes taps itself.
		mSoundControlBar.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{	
			}
		});
		mBtOpen.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				TogleControl();
			}
		});
		// The selected state mirrors whether playback is on: pause stops with force, which leaves
		// playing mode, and play forces the remembered title again through PlayData.
		mBtPlay.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				if (mBtPlay.isSelected())
				{
					StopPlay(true);
					mBtPlay.setSelected(false);
					mBtPlay.setImageResource(R.drawable.playing_bar_play_button);
				}
				else if (mPlayingInfo!=null)
				{
					PlayData(mPlayingInfo,true,false);
					mBtPlay.setSelected(true);
					mBtPlay.setImageResource(R.drawable.playing_bar_pause_button);
				}
			}
		});
		mBtBack.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				back(false);
			}
		});
		// Page 0 is the first page shown, so its tab starts selected.
		mBtPlayList.setSelected(true);
		
		// Each tab snaps to its page and marks only its own button selected; mChangeListener does
		// the same when the page changes by other means.
		mBtPlayList.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				mContentView.snapToScreen(0);
				mBtPlayList.setSelected(true);
				mBtNetBook.setSelected(false);
				mBtLocalBook.setSelected(false);
				mBtSearch.setSelected(false);

				if (mShujiaView!=null)
					mShujiaView.OnReflash();
			}
		});
		
		mBtSearch.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				mContentView.snapToScreen(3);
				mBtSearch.setSelected(true);
				mBtPlayList.setSelected(false);
				mBtNetBook.setSelected(false);
				mBtLocalBook.setSelected(false);
			}
		});

		// The book and local tabs ignore a tap while already selected, whereas the play-list tab
		// refreshes the shelf on every tap.
		mBtNetBook.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (!mBtNetBook.isSelected())
				{
					mContentView.snapToScreen(1);
					mBtNetBook.setSelected(true);
					mBtLocalBook.setSelected(false);
					mBtPlayList.setSelected(false);
					mBtSearch.setSelected(false);
				}
			}
		});
		mBtLocalBook.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (!mBtLocalBook.isSelected())
				{
					mContentView.snapToScreen(2);
					// Page 2 is told it is on screen, as mChangeListener also does.
					mMp3View.setViewOn(true);
					mBtLocalBook.setSelected(true);
					mBtNetBook.setSelected(false);
					mBtPlayList.setSelected(false);
					mBtSearch.setSelected(false);
				}
			}
		});

		// First tick of the UI loop; the MSG_UPDATEUI case reposts itself every second from then
		// on.
		mHandler.sendEmptyMessageDelayed(MSG_UPDATEUI, 1000);
	}

	/**
	 * Handles back navigation. Unless forced, an open menu is closed first and that alone counts
	 * as handled; otherwise the current page's back() reports whether it still had something to go
	 * back through, and false means it is at its root. At the root, or when forced, a dialog
	 * offers cancel, hide through TasktoBackground, or quit. Returns true when the menu was closed
	 * or the page was at its root, and false for a forced call.
	 */
	boolean back(boolean bForceQuit)
	{
		boolean bIsNotRoot=true;
		if (!bForceQuit)
		{
			if (CloseMainMenu())
			{
				return true;
			}
			// Page indices follow the add order in onCreate.
			if (mContentView.getCurScreen()==0)
				bIsNotRoot=mShujiaView.back();
			else if (mContentView.getCurScreen()==1)
				bIsNotRoot=mBookView.back();
			else if (mContentView.getCurScreen()==2)
				bIsNotRoot=mMp3View.back();
			else if (mContentView.getCurScreen()==3)
				bIsNotRoot=mPlayListView.back();
		}
		if (!bIsNotRoot || bForceQuit)
		{
			new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要退出？").setNegativeButton("取消", null).setNeutralButton("隐藏", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					TasktoBackground();
				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			  }
			}).show();
		}
		return !bIsNotRoot;
	}

	/**
	 * Volume keys, and also the 1 and 2 digit keys, step the music stream down or up, refresh the
	 * volume bar and show the controls for 10 s. Back first hides the search overlay and only then
	 * navigates. Handled keys return true so the system does not act on them too; all other keys
	 * get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean bReturn = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN||keyCode == KeyEvent.KEYCODE_1) 
		{
			if (mAudioManager!=null)
			{
				mAudioManager.adjustStreamVolume(  
						 AudioManager.STREAM_MUSIC,  AudioManager.ADJUST_LOWER,  
						 AudioManager.FLAG_ALLOW_RINGER_MODES); 
				UpdataVolume();
				OpenControl();
			}
		} 
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP||keyCode == KeyEvent.KEYCODE_2) 
		{
			if (mAudioManager!=null)
			{
				 mAudioManager.adjustStreamVolume(  
						 AudioManager.STREAM_MUSIC,  AudioManager.ADJUST_RAISE,  
						 AudioManager.FLAG_ALLOW_RINGER_MODES); 
				OpenControl();
				UpdataVolume();
			}
		} 
		else if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			if (msearchViewGroup.getVisibility()==View.VISIBLE)
				msearchViewGroup.setVisibility(View.GONE);
			else
				back(false);
		}
		else
			bReturn = super.onKeyDown(keyCode, event);
		return bReturn;
	}
	/**
	 * At most one loading dialog exists at a time; ShowProgressDlg replaces any open one, and the
	 * finish listeners and timeout cases dismiss it and set the field back to null.
	 */
	ProgressDialog mProgressDialog=null;

	/**
	 * Completion callback for loads started with a progress dialog: while that dialog is still
	 * open it cancels MSG_TIMEOUT so no timeout toast follows, dismisses the dialog and posts a
	 * shelf refresh to the main thread. If the timeout already closed the dialog, the callback
	 * does nothing.
	 */
	public OnFinishListener mOnFinish2=new OnFinishListener()
	{
		public int OnFinish(videodata video)
		{
			if (mProgressDialog!=null)
			{
				mHandler.removeMessages(MSG_TIMEOUT);
				mProgressDialog.dismiss();
				mProgressDialog=null;
				if (s_MainActivity!=null && mHandler!=null && mShujiaView!=null)
				{
					mHandler.post(new Runnable()
					{
						public void run()
						{
							if (mShujiaView!=null)
								mShujiaView.doReflash();
						}
					});
				}
			}
			return 0;
		}
	};

	/**
	 * Same as mOnFinish2, but refreshes the audio page and only when that view is visible.
	 */
	public OnFinishListener mOnFinish=new OnFinishListener()
	{
		public int OnFinish(videodata video)
		{
			if (mProgressDialog!=null)
			{
				mHandler.removeMessages(MSG_TIMEOUT);
				mProgressDialog.dismiss();
				mProgressDialog=null;
				if (s_MainActivity!=null && mHandler!=null)
				{
					mHandler.post(new Runnable()
					{
						public void run()
						{
							if (mMp3View!=null && mMp3View.getVisibility()==View.VISIBLE)
								mMp3View.doReflash();
						}
					});
				}
			}
			return 0;
		}
	};
	
	/**
	 * Opens a new loading dialog and posts DelayMsg after DelayTime milliseconds; with MSG_TIMEOUT
	 * or MSG_LOADCONFIGTIMEOUT that message closes the dialog unless a finish callback has already
	 * done so.
	 */
	public void ShowProgressDlg(String title,String message,int DelayMsg,int DelayTime)
	{
		if (mProgressDialog != null) 
	    {
	    	mProgressDialog.dismiss();
	    	mProgressDialog=null;
		}
		mProgressDialog = ProgressDialog.show(this, title, message);
		mHandler.sendEmptyMessageDelayed(DelayMsg, DelayTime);
	}

	/**
	 * Stops the downloader and call listener, stops playback with force while the player still
	 * exists so its position is saved, drops the static instance and pending handler messages, and
	 * only then releases the MediaPlayer.
	 */
	protected void onDestroy() 
	{
		HttpDownloader.Instance().StopThread();
		((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
		com.weldavo.TTSEngine.getInstance().Destroy();
		if (mBookView!=null)
			mBookView.OnDestroy();
		if (mLocalAdView!=null)
			mLocalAdView.onDestroy();
		StopPlay(true);
		HttpDownloader.Instance().setFinishListener(null);
		s_bIsDestroy=true;
		s_MainActivity=null;
		mHandler.removeMessages(MSG_ONLOADCONFIG);
		mHandler.removeMessages(MSG_ONLOADHTTPFINISH);
		mHandler.removeMessages(MSG_ONLOADCITYFINISH);
		mHandler.removeMessages(MSG_TIMER);
		mHandler.removeMessages(MSG_TIMEOUT);
		mHandler.removeMessages(MSG_WAITFORLOADAD);
		mHandler.removeMessages(MSG_CHANGEADVIEW);
		mHandler.removeCallbacksAndMessages(MSG_TIMEOUT);
		mHandler.removeMessages(MSG_SEEK);
		utility.Instance().OnDestroy();
		mMediaPlayer.release();
		mMp3View.onDestroy();
		super.onDestroy();
		System.exit(0);
	}

	/**
	 * Clears any pending resume position; when the play button shows playback running it takes a
	 * dim-screen wake lock, which TogleLock then manages, and mbIsPause lets TogleLock start
	 * counting.
	 */
	protected void onPause() 
	{
		mLastPosition=-1;
		if (mLocalAdView!=null)
			mLocalAdView.OnPause();
		super.onPause();
		MobclickAgent.onPause(this);
		if (mBtPlay!=null && mBtPlay.isSelected())
        {
			utility.Log("","onPause Acquire");
			acquire();/* 申请设备电源锁 */
        }
		mbIsPause=true;
	}

	/**
	 * Player position in milliseconds for onResume to restore; -1 means none.
	 */
	int mLastPosition=-1;
	/**
	 * Cancels the background notification, restores playback when mLastPosition holds a position,
	 * releases the wake lock taken in onPause, clears the auto-stop-wake state so TogleLock starts
	 * fresh, and refreshes the shelf.
	 */
	protected void onResume() 
	{
		nm.cancel(notification_id);
		{
			if (mLastPosition!=-1)
			{
				// Errors from replaying or seeking are swallowed so the rest of resume still runs.
				try
				{
					PlayData(mPlayingInfo,true,false);
					mMediaPlayer.seekTo(mLastPosition);
					mLastPosition=-1;
				}
				catch (Exception e)
				{
					
				}
			}
		}
		if (mLocalAdView!=null)
			mLocalAdView.OnResume();
		super.onResume();
		MobclickAgent.onResume(this);
		resumeChapter();
		Release();
		bIsAutoStopWake=false;
		mbIsPause=false;
		if (mShujiaView!=null)
			mShujiaView.OnReflash();
	}

	/**
	 * Title playing now or last chosen; PlayData stores a title here even outside playing mode, so
	 * the play button has something to start.
	 */
	public TitleInfo mPlayingInfo=null;
	/**
	 * True when the current source is a local file; OnPrepared labels the title local or online
	 * from it.
	 */
	boolean mbIsPlayLocal=false;
	/**
	 * Set by the error listener and cleared by a forced PlayData or by a download report for the
	 * playing title; while set, PlayNext will not advance on its own.
	 */
	boolean mbIsNetworkError=false;
	/**
	 * Entry point for playback from any thread. A forced call enters playing mode, clears the
	 * error flag and switches the button to pause on the button's thread. An unforced call outside
	 * playing mode only remembers the title when none is set and returns. Otherwise _PlayData is
	 * posted to mHandler, so player calls run on the main thread in order.
	 */
	public void PlayData(TitleInfo info,boolean bIsForcePlay,boolean bNotify)
	{
		if (bIsForcePlay)
		{
			mbIsNetworkError=false;
			mbIsInPlayingMode=true;

			if (mBtPlay!=null)
			{
				{
					mBtPlay.post(new Runnable()
					{
						@Override
						public void run()
						{
							mBtPlay.setSelected(true);
							mBtPlay.setImageResource(R.drawable.playing_bar_pause_button);
						}
					});
				}
			}
		}
		else if (!mbIsInPlayingMode)
		{
			if (mPlayingInfo==null)
			{
				mPlayingInfo=info;
			}
			return;
		}
		if (mHandler!=null)
		{
			mHandler.post(new Runnable()
			{
				public void run()
				{
					_PlayData(info,bIsForcePlay,bNotify);
				}
			});
		}
	}
	
	/**
	 * Reconciles a title with its download record and the file on disk, and decides whether it
	 * plays while downloading. Local mp3 titles pass through unchanged. A notify call with an
	 * existing record returns that record marked as download-play. Otherwise download-play is
	 * chosen when the setting allows it, the title already carries the flag, or more than half the
	 * file is present; 1200000 bytes of a 2000000-byte total qualifies.
	 */
	TitleInfo ChechLocalFile(TitleInfo info,boolean bIsForcePlay,boolean bNotify,boolean bIsPlayLocalMp3)
	{
		if (!bIsPlayLocalMp3)
		{
			// A title without a local path gets one, using the txt or mp3 naming depending on
			// whether its province or city mentions txt.
			if (info.mStrLocalUrl==null || info.mStrLocalUrl.length()<=0)
			{
				if ((info.mStrProvince!=null && info.mStrProvince.contains("txt")) || (info.mStrCity!=null && info.mStrCity.contains("txt")))
					DownloadData.Instance().initTxtLoadFileName(s_MainActivity, info,null);
				else
					DownloadData.Instance().initMp3LoadFileName(s_MainActivity, info,null);
			}
			TitleInfo dinfo=DownloadData.Instance().getTitleInfo(this, info.mStrProvince,  info.mStrCity,info.mStrTitle);
			if (bNotify && dinfo!=null)
			{
				dinfo.mbIsDownLoadPlay=true;
				info.mbIsDownLoadPlay=true;
				info=dinfo;
			}
			else
			{
				int nLocalSize=0;
				if (dinfo!=null)
					nLocalSize=getLocalFileSize(dinfo);
				else
					nLocalSize=getLocalFileSize(info);
				boolean bIsDownloadPlay=false;
				if (IsPlayDownload()
						|| info.mbIsDownLoadPlay 
						|| (nLocalSize>info.mnTotalSize/2 && info.mnTotalSize>0))
				{
					bIsDownloadPlay=true;
				}
				// The record is repaired when it is missing, has connect error 2, has finish state
				// 10, or its stored size disagrees with the file: the error is cleared, finish
				// state 10 goes back to 0 for download-play, and the stored size becomes 0 when no
				// file exists or shrinks to the real size when the file is shorter. bReflashSize
				// tells UpdateOrInsert that the size changed.
				if (dinfo==null || dinfo.mnConnectError==2 ||
						info.mnIsFinish==10 || nLocalSize!=info.mnFinishSize)
				{
					if (dinfo!=null)
					{
						dinfo.mnConnectError=0;
						if (dinfo.mnIsFinish==10 && bIsDownloadPlay)
						{
							dinfo.mnIsFinish=0;
						}
						boolean bReflashSize=false;
						if (nLocalSize<=0)
						{
							bReflashSize=true;
							dinfo.mnFinishSize=0;
							if (bIsDownloadPlay)
								dinfo.mnIsFinish=0;
						}
						else if (nLocalSize<info.mnFinishSize)
						{
							info.mnFinishSize=nLocalSize;
							dinfo.mnIsFinish=0;
							bReflashSize=true;
						}
						DownloadData.Instance().UpdateOrInsert(this, dinfo,bReflashSize);
					}
					else if (!bNotify)
					{
						// With no record and not a notify call, the title itself is stored after
						// the same reset; a notify call with no record stores nothing.
						info.mnConnectError=0;
						if (info.mnIsFinish==10 && bIsDownloadPlay)
						{
							info.mnIsFinish=0;
						}
						boolean bReflashSize=false;
						int ntmp=getLocalFileSize(info);
						if (ntmp<=0)
						{
							bReflashSize=true;
							if (bIsDownloadPlay)
								info.mnFinishSize=0;
						}
						DownloadData.Instance().UpdateOrInsert(this, info,bReflashSize);
					}
				}
				// The chosen mode is written back on the returned title, which _PlayData reads.
				info.mbIsDownLoadPlay=bIsDownloadPlay;
			}
		}
		return info;
	}
	
	/**
	 * Runs on the main thread through PlayData. It fills a default province and city, refuses txt
	 * titles, reconciles the download record, stops the current audio, picks the record to play,
	 * and then either waits for more data or resets the player, sets a file or URL source and
	 * calls prepareAsync; OnPrepared continues once the player is ready.
	 */
	public void _PlayData(TitleInfo info,boolean bIsForcePlay,boolean bNotify)
	{
		if (bIsForcePlay)
			mbIsInPlayingMode=true;
		// Empty province and city default to netmp3 and web so the database lookups below have
		// keys.
		if (info.mStrProvince==null|| info.mStrProvince.length()<=0)
			info.mStrProvince="netmp3";
		if (info.mStrCity==null || info.mStrCity.length()<=0)
			info.mStrCity="web";
		if (info!=null && info.mStrCity!=null && info.mStrProvince!=null && mbIsInPlayingMode)
		{
			boolean bIsPlayLocalMp3=false;
			if (info.mStrProvince.equals("txt"))
			{
				utility.Log("", "txt file cannot play!");
				return;
			}
			else if (info.mStrProvince.equals("mp3"))
			{
				bIsPlayLocalMp3=true;
			}
			TitleInfo localInfo=ChechLocalFile(info,bIsForcePlay,bNotify,bIsPlayLocalMp3);
			if (localInfo!=null)
			{
				boolean bIsPlay=false;
				try
				{
					bIsPlay=mMediaPlayer.isPlaying();
				}
				catch (Exception e)
				{
					
				}
				// A download report arriving while audio already plays restarts playback only when
				// the download is complete or the total size is 0; partial progress leaves the
				// current playback alone.
				if (!bIsPlayLocalMp3 && bNotify && bIsPlay)
				{
					utility.Log("", "play notify");
					if (localInfo.mnFinishSize!=localInfo.mnTotalSize && localInfo.mnTotalSize!=0)
						return;
				}
				// Stops without force so playing mode stays on; StopPlay saves the position of
				// what was playing.
				StopPlay(false);
				// A stored record that is not downloading plays as given; otherwise a fresh
				// database copy is used, keeping the download-play flag decided above.
				if (localInfo.mbIsDownLoadDB && !localInfo.mbIsDownLoadPlay)
					mPlayingInfo=localInfo;
				else
				{
					boolean bIsPlayDownload=localInfo.mbIsDownLoadPlay;
					mPlayingInfo=DownloadData.Instance().getTitleInfo(this, localInfo.mStrProvince,localInfo.mStrCity,localInfo.mStrTitle);
					if (mPlayingInfo==null)
						mPlayingInfo=localInfo;
					mPlayingInfo.mbIsDownLoadPlay=bIsPlayDownload;
				}
				if (mPlayingInfo!=null && mBookName!=null && mPlayingInfo.mStrTitle!=null)
				{
					if (mPlayingInfo.mbIsDownLoadPlay)
					{
						if (mPlayingInfo.mnFinishSize<102400)
							mBookName.setText("缓冲中  ");
						else
							mBookName.setText("边载边播  "+mPlayingInfo.mStrTitle);
					}
					else
					{
						if (bIsForcePlay)
						{
							mBookName.setText("尝试播放  ");
						}
						else
							mBookName.setText("最近播放  "+mPlayingInfo.mStrTitle);
					}
				}//if (mPlayingInfo!=null)
				
				// Builds the expected download path only to log a mismatch with the stored local
				// path; playback still uses mStrLocalUrl.
				String StrFile = config.getRecordPath()+"/"+mPlayingInfo.mStrProvince+mPlayingInfo.mStrCity+mPlayingInfo.mStrTitle+".mp4";
				if (mPlayingInfo!=null && mPlayingInfo.mStrLocalUrl!=null && !StrFile.endsWith(mPlayingInfo.mStrLocalUrl))
					utility.Log("", "error mStrLocalUrl:"+mPlayingInfo.mStrLocalUrl);
				if (mPlayingInfo.mbIsDownLoadPlay)
					HttpDownloader.Instance().setCurPlayingTitle(mPlayingInfo);
				// With less than 102400 bytes recorded, playback waits for a later progress report
				// unless the file on disk already exceeds 204800 bytes; a record of 50000 bytes
				// with a 250000-byte file plays at once.
				if (mPlayingInfo.mbIsDownLoadPlay && mPlayingInfo.mnFinishSize<102400)
				{
					boolean bCanPlay=false;
					if (getLocalFileSize(mPlayingInfo)>204800)
					{
						bCanPlay=true;
					}
					utility.Log("", "wait for download "+mPlayingInfo.mnFinishSize);
					if (!bCanPlay)
						return;
				}
				else if (mPlayingInfo.mbIsDownLoadPlay)
				{
					utility.Log("", "wait for download "+mPlayingInfo.mnFinishSize);
				}
				if (mbIsInPlayingMode)
				{
					try
					{
						mbIsPlayLocal=false;
						mHandler.removeMessages(MSG_SEEK);
						// reset returns the player to its idle state so a new source can be set
						// whatever it was doing.
						mMediaPlayer.reset();
						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						boolean bPlayLocal=false;
						{
							// Any bytes on disk make the local file the source, even for a partial
							// download; only an empty or missing file falls back to streaming,
							// which also clears download-play.
							if (getLocalFileSize(mPlayingInfo)>0)
							{
								mbIsPlayLocal=true;
								mBookName.setText("本地播放 "+mPlayingInfo.mStrTitle);
								utility.Log("", "local PlayData "+mPlayingInfo.mStrUrl);
								mMediaPlayer.setDataSource(mPlayingInfo.mStrLocalUrl);
								bPlayLocal=true;
							}
						}
						
						if (!bPlayLocal)
						{
							mPlayingInfo.mbIsDownLoadPlay=false;
							mPlayingInfo.mStrUrl = Doudoures.EncodeUrl(mPlayingInfo.mStrUrl,"utf8");
							Uri uri = Uri.parse(mPlayingInfo.mStrUrl);
							mMediaPlayer.setDataSource(this, uri);
							utility.Log("", "PlayData "+mPlayingInfo.mStrUrl);
						}
						// prepareAsync returns at once; mOnPreparedListener posts OnPrepared when
						// the source is ready, and failures arrive in mErrorListener.
						mMediaPlayer.prepareAsync();
						if (mMp3View!=null)
							mMp3View.RelashPtovince();
					}
					catch (IllegalArgumentException e) 
					{
						// A failure while setting the source means prepareAsync never ran, so
						// OnPrepared will not follow.
						e.printStackTrace();
					}
					catch (IllegalStateException e)
					{
						e.printStackTrace();
					}
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}//if (mbIsInPlayingMode)
			}//if (localInfo!=null)
		}//if (info!=null && info.mStrCity!=null && info.mStrProvince!=null && mbIsInPlayingMode)
	}

	/**
	 * True from a forced PlayData until a forced StopPlay; unforced play requests are ignored
	 * outside it.
	 */
	boolean mbIsInPlayingMode=false;
	
	/**
	 * Size in bytes of the title's local file, or 0 when the title, its path or the file is
	 * missing or unreadable; the long length is cast to int.
	 */
	public static int getLocalFileSize(TitleInfo info)
	{
		int size=0;
		if (info!=null && info.mStrLocalUrl!=null)
		{
			File localFile=new File(info.mStrLocalUrl);
			if (localFile!=null && localFile.exists() && localFile.canRead())
			{
				size=(int)localFile.length();
			}
		}
		return size;
	}
	
	/**
	 * Runs on the main thread once the player is prepared: starts playback, labels the title local
	 * or online, and seeks to the saved position when mbIsSeekToPre is set, loop-favourites is off
	 * and that position lies before 95% of the duration. With a 600000 ms duration the limit is
	 * 570000, so a saved 580000 starts from the beginning. It then shows the toolbar and saves the
	 * play time in seconds.
	 */
	void OnPrepared()
	{
		if (mMediaPlayer!=null)
		{
			if (mBtPlay!=null)
			{
				mBtPlay.setSelected(true);
				mBtPlay.setImageResource(R.drawable.playing_bar_pause_button);
			}
			utility.Log("", "onPrepared ");
			mMediaPlayer.start();
			mHandler.removeMessages(MSG_SEEK);
			if (mPlayingInfo!=null)
				mBookName.setText((mbIsPlayLocal?"本地播放 ":"在线播放 ")+mPlayingInfo.mStrTitle+"");
			try 
			{
				// Exceptions from getDuration or seekTo are ignored and playback goes on from
				// where it is.
				if (mbIsSeekToPre && mPlayingInfo.mnLastAudioTime<mMediaPlayer.getDuration()*95/100 && NeedLoadLastTime(mPlayingInfo))
					mMediaPlayer.seekTo(mPlayingInfo.mnLastAudioTime);
			} 
			catch (Exception e) 
			{
			}
			if (mPlayingText!=null)
				mPlayingText.setVisibility(View.VISIBLE);
			if (mTooBar!=null)
			{
				mTooBar.setVisibility(View.VISIBLE);
				mToolBarView.setBackgroundResource(R.drawable.titlebar_bg);
			}
			mPlayingInfo.mnLastPlayTime=(int) (System.currentTimeMillis()/1000L);
			DownloadData.Instance().UpdateOrInsert(this, mPlayingInfo, false);
		}
	}

	/**
	 * Advances only after a real end: no error since the last prepare, and a position of at least
	 * 90% of the duration. Stopping at 500000 of 600000 ms gives 83, which is ignored.
	 */
	MediaPlayer.OnCompletionListener mCompletionListener=new MediaPlayer.OnCompletionListener()
	{
		public void onCompletion(MediaPlayer mp) 
		{
			utility.Log("","onCompletion");
			// mErrorListener returns false, so the platform also reports completion after an
			// error; mnLastErrorCode is non-zero then, which keeps that report from advancing.
			if (mnLastErrorCode==0 && mMediaPlayer!=null)
			{
				try
				{
					int CurPos=mMediaPlayer.getCurrentPosition();
					int durPos=mMediaPlayer.getDuration();
					if (CurPos<=0 || durPos<=0 || CurPos*100/durPos<90)
					{
						utility.Log("","not realy onCompletion");
						return;
					}
				}
				catch(Exception e)
				{
					utility.Log("","not realy onCompletion");
					return;
				}
				PlayNext(false);
			}
		}
	};
	
	MediaPlayer.OnBufferingUpdateListener mBuffUpdateListener=new MediaPlayer.OnBufferingUpdateListener()
	{
		public void onBufferingUpdate(MediaPlayer mp, int percent) 
		{
			
		}
	};
	
	int mnLastErrorCode=0;
	/**
	 * Records the error code and sets mbIsNetworkError, which stops PlayNext from advancing on its
	 * own; shows an error label, suggests download-play in a toast when streaming, resets the play
	 * button and leaves playing mode with a forced stop. Returning false lets the platform call
	 * the completion listener afterwards.
	 */
	MediaPlayer.OnErrorListener mErrorListener=new MediaPlayer.OnErrorListener()
	{
		public boolean onError(MediaPlayer mp, int what, int extra) 
		{
			utility.Log("","onError " +what);
			mnLastErrorCode=what;
			mbIsNetworkError=true;
			if (mPlayingInfo!=null && mPlayingInfo.mStrTitle!=null && mBookName!=null)
			{
				mBookName.setText("播放出错 "+mPlayingInfo.mStrTitle);
			}
			if (mPlayingInfo!=null && !mPlayingInfo.mbIsDownLoadPlay)
			{
				Toast.makeText(mainActivity.this,"由于网络不稳定播放出错,可以尝试启用边载边听模式播放。",Toast.LENGTH_SHORT).show();
			}
			if (mBtPlay!=null)
			{
				mBtPlay.setSelected(false);
				mBtPlay.setImageResource(R.drawable.playing_bar_play_button);
			}
			StopPlay(true);
			return false;
		}
	};
	
	/**
	 * Lets OnPrepared resume from the saved position.
	 */
	boolean mbIsSeekToPre=true;
	/**
	 * Prepared callbacks are posted to mHandler so OnPrepared runs on the main thread; the error
	 * code is cleared only after a successful prepare.
	 */
	MediaPlayer.OnPreparedListener mOnPreparedListener=new MediaPlayer.OnPreparedListener()
	{
		public void onPrepared(MediaPlayer mp) 
		{
			if (mHandler!=null)
			{
				mHandler.post(new Runnable()
				{
					public void run()
					{
						OnPrepared();
						mnLastErrorCode=0;
					}
				});
			}
		}
	};
	
	MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener=new MediaPlayer.OnSeekCompleteListener()
	{
		public void onSeekComplete(MediaPlayer mp)
		{
			utility.Log("", "OnSeekCompleteListener ");
		}
	};

	/**
	 * Time and count of recent StopPlay calls, used to notice repeated stops.
	 */
	long mnLastStopTime=0;
	int mnStopCount=0;
	/**
	 * Stops playback. A forced stop also leaves playing mode and resets the toolbar on the
	 * button's thread. An ordinary stop saves the position to the record when audio is playing,
	 * then stops the player and releases the wake lock; repeated stops replace the player instead.
	 */
	public void StopPlay(boolean bIsFource)
	{
		if (bIsFource)
		{
			mbIsInPlayingMode=false;
			if (mBtPlay!=null)
			{
				{
					mBtPlay.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (mPlayingText!=null)
								mPlayingText.setVisibility(View.GONE);
							if (mTooBar!=null)
							{
								mTooBar.setVisibility(View.GONE);
								mToolBarView.setBackgroundColor(0xff000000);
							}
							mBtPlay.setSelected(false);
							mBtPlay.setImageResource(R.drawable.playing_bar_play_button);				
						}
					});
				}
			}
		}
		// Calls less than a second apart are counted: after a quiet spell, four quick calls give
		// counts 0, 1, 2 and 3, and the fourth replaces the player with a new one carrying the
		// same listeners. That branch does not update mnLastStopTime, so further calls within a
		// second of the last ordinary stop keep replacing it.
		if (Math.abs(System.currentTimeMillis()-mnLastStopTime)<1000)
		{
			mnStopCount++;
		}
		else
			mnStopCount=0;
		if (mnStopCount>2)
		{
			utility.Log("","stop error creat new");
			try
			{
				MediaPlayer old=mMediaPlayer;
				mMediaPlayer=new MediaPlayer();
				if (old!=null)
					old.release();
			}
			catch (Exception e)
			{

			}
			try
			{
				mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
				mMediaPlayer.setOnBufferingUpdateListener(mBuffUpdateListener);
				mMediaPlayer.setOnCompletionListener(mCompletionListener);
				mMediaPlayer.setOnErrorListener(mErrorListener);
				mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
				mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
			}
			catch (Exception e)
			{

			}
		}
		else
		{
			mnLastStopTime=System.currentTimeMillis();
			try 
			{
				boolean bIsPlaying=false;
				if (mMediaPlayer!=null && mMediaPlayer.isPlaying())
				{
					bIsPlaying=true;
					try
					{
						mPlayingInfo.mnLastAudioTime=mMediaPlayer.getCurrentPosition();
						DownloadData.Instance().UpdateOrInsert(this, mPlayingInfo, false);
					}
					catch (Exception e)
					{
						
					}
				}
				utility.Log("","StopPlay");
				mHandler.removeMessages(MSG_SEEK);
				if (bIsPlaying)
				{
					mMediaPlayer.stop();
					Release();
				}
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	/**
	 * Called each second by MSG_UPDATEUI. It skips while the seek bar was touched in the last 2 s
	 * so the thumb is not pulled back. While playing with a known duration it sets the bar to the
	 * percentage played, 90000 of 360000 ms giving 25, and fills the time labels as 01:30/06:00.
	 */
	void UpdataUI()
	{
		if (Math.abs(System.currentTimeMillis()-mStartSeekTime)<2000)
		{
			return; //正在seek
		}
		if (mAudioManager==null)
			mAudioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		try
		{
			if (mMediaPlayer.isPlaying()  && mMediaPlayer.getDuration()>0)
			{
				int progress=mMediaPlayer.getCurrentPosition()*100/mMediaPlayer.getDuration();
				mProgressBar.setProgress(progress);

				
				mPlayingTime.setText(formatTime(mMediaPlayer.getCurrentPosition())+"/"+formatTime(mMediaPlayer.getDuration()));
				
				mSeekCurTime.setText(formatTime(mMediaPlayer.getCurrentPosition()));
				mSeekTotalTime.setText(formatTime(mMediaPlayer.getDuration()));
				UpdataVolume();
			}
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * isPlaying can throw when the player is in a bad state; that counts as not playing.
	 */
	boolean IsPlaying()
	{
		boolean playing=false;
		try
		{
			if (mMediaPlayer!=null)
				playing=mMediaPlayer.isPlaying();
		}
		catch (Exception e)
		{
			
		}
		return playing;
	}
	
	AudioManager mAudioManager=null;
	long mStartSeekTime=0;
	/**
	 * Shows the music volume as a percentage of its maximum, rounded down: step 7 of 15 gives 46.
	 */
	void UpdataVolume()
	{
		int mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int mCurVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int progress=mCurVolume*100/mMaxVolume;
        mVolumeBar.setProgress(progress);
	}

	// milliseconds as mm:ss
	String formatTime(int nTime)
	{
		// Minutes are not folded into hours, so 3725000 ms gives 62:05; any remainder below a
		// second is dropped.
		int nSeconds=nTime/1000;
		return String.format("%02d", nSeconds/60)+":"+String.format("%02d", nSeconds%60);
	}
	
	/**
	 * Seek-bar touches restart the control auto-hide and stamp mStartSeekTime so UpdataUI leaves
	 * the bar alone. Releasing the thumb posts MSG_SEEK 500 ms later, replacing any pending one,
	 * and that case seeks to the bar's percentage of the duration.
	 */
	OnSeekBarChangeListener mOnControlChangeListener=new OnSeekBarChangeListener()
	{
	    public void onStartTrackingTouch(SeekBar seekBar) 
	    {
	    	mStartSeekTime=System.currentTimeMillis();
			mHandler.removeMessages(MSG_TOGLECONTROL);
			mHandler.sendEmptyMessageDelayed(MSG_TOGLECONTROL, TOGLECONTROL_TIME);
	    }
	    public void onStopTrackingTouch(SeekBar seekBar)
		{
			mHandler.removeMessages(MSG_TOGLECONTROL);
			mHandler.sendEmptyMessageDelayed(MSG_TOGLECONTROL, TOGLECONTROL_TIME);
	    	 mStartSeekTime=System.currentTimeMillis();
	    	 mHandler.removeMessages(MSG_SEEK);
    		 mHandler.sendEmptyMessageDelayed(MSG_SEEK, 500);
	    }
	    public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
	    {
	    	mStartSeekTime=System.currentTimeMillis();
	    }
    };

	/**
	 * On release the bar's percentage is mapped onto the stream's steps with integer division: 50%
	 * of a 15-step maximum sets step 7. Touches also restart the auto-hide countdown.
	 */
	OnSeekBarChangeListener mOnVolumeChangeListener=new OnSeekBarChangeListener()
	{
	    public void onStartTrackingTouch(SeekBar seekBar) 
	    {
			mHandler.removeMessages(MSG_TOGLECONTROL);
			mHandler.sendEmptyMessageDelayed(MSG_TOGLECONTROL, TOGLECONTROL_TIME);
	    }
	    public void onStopTrackingTouch(SeekBar seekBar)
		{
			mHandler.removeMessages(MSG_TOGLECONTROL);
			mHandler.sendEmptyMessageDelayed(MSG_TOGLECONTROL, TOGLECONTROL_TIME);
			int mMaxVolume =mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        int mCurVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        int nVolume=mMaxVolume*mVolumeBar.getProgress()/100;
	        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nVolume, AudioManager.FLAG_PLAY_SOUND);
	    }
	    public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
	    {
	    }
    };
    
	/**
	 * Main-thread handler for the screen's timed messages and posted runnables. MSG_UPDATEUI and
	 * MSG_TIMER repost themselves each time they run, every 1 s and 10 s, so each loop keeps going
	 * once started.
	 */
	Handler mHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			// The config fetch took too long: close the dialog, show a toast and continue with the
			// data already present.
			case MSG_LOADCONFIGTIMEOUT:
				mHandler.removeMessages(MSG_LOADCONFIGTIMEOUT);
				if (mProgressDialog!=null)
				{
					mProgressDialog.dismiss();
					mProgressDialog=null;
				}
				Toast.makeText(mainActivity.this, "链接服务器超时", Toast.LENGTH_SHORT).show();
				doAfterLoadConfig();
				break;
			case MSG_TIMEOUT:
				mHandler.removeMessages(MSG_TIMEOUT);
				if (mProgressDialog!=null)
				{
					mProgressDialog.dismiss();
					mProgressDialog=null;
				}
				if (utility.sbIsShowTimeOut)
					Toast.makeText(mainActivity.this, "超时", Toast.LENGTH_SHORT).show();
			case MSG_WAITFORLOADAD:
				mHandler.removeMessages(MSG_WAITFORLOADAD);
				if (mProgressDialog!=null)
				{
					mProgressDialog.dismiss();
					mProgressDialog=null;
				}
				break;
			case MSG_UPDATEUI:
				UpdataUI();
				TogleLock();
				mHandler.sendEmptyMessageDelayed(MSG_UPDATEUI, 1000);
				break;
			// The target is the bar's percentage of the duration: 40 on a 300000 ms track seeks to
			// 120000 ms.
			case MSG_SEEK:
				try
				{
					int nProgress=mProgressBar.getProgress();
					mMediaPlayer.seekTo(mMediaPlayer.getDuration()*nProgress/100);
				}
				catch (Exception e)
				{
					
				}
				break;
			// When MenuDialog reports that the sleep timer has expired, the screen finishes and
			// the timer's start time is cleared.
			case MSG_TIMER:
				{
					if (MenuDialog.NeedAutoStop())
					{
						finish();
						MenuDialog.sSysStartTime=0;
					}
					hideAdview();
					mHandler.sendEmptyMessageDelayed(MSG_TIMER, 10000);
				}
				break;
			// Arrives TOGLECONTROL_TIME after the last control interaction and hides the bars.
			case MSG_TOGLECONTROL:
				{
					CloseControl();
					mHandler.removeMessages(MSG_TOGLECONTROL);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Time in seconds of the last progress-triggered PlayData; 0 lets the next report act at once.
	 */
	int mnLastNotify=0;
	/**
	 * Called by HttpDownloader with progress for a title. For the playing title, matched by title
	 * suffix, it clears the error flag and, once enough has arrived, calls PlayData in notify
	 * mode: over 409600 bytes, over 102400 bytes of a file under 1024000 bytes, or the whole file,
	 * at most once every 10 s except on completion. 150000 of 800000 bytes qualifies. Visible
	 * shelf and list pages get the report posted to their own thread.
	 */
	HttpDownloader.OnDownLoadFinish mDownLoadFinish=new HttpDownloader.OnDownLoadFinish()
	{
		public int OnFinish( final TitleInfo info) 
		{
			if (info!=null && mPlayingInfo!=null && info.mStrTitle!=null && mPlayingInfo.mStrTitle!=null && info.mStrTitle.endsWith(mPlayingInfo.mStrTitle))
			{
				mbIsNetworkError=false;
				if ((info.mnFinishSize>409600 
					|| (info.mnFinishSize>102400 && info.mnTotalSize<1024000)
					|| (info.mnFinishSize==info.mnTotalSize && info.mnFinishSize!=0))
					&& (Math.abs(System.currentTimeMillis()/1000-mnLastNotify)>10 || info.mnFinishSize==info.mnTotalSize))
				{
					PlayData(mPlayingInfo,false,true);
					mnLastNotify=(int) (System.currentTimeMillis()/1000);
				}
			}
			else
				mnLastNotify=0;
			
			if (mShujiaView!=null && mShujiaView.getVisibility()==View.VISIBLE)
			{
				mShujiaView.post(new Runnable()
				{
					public void run()
					{
						mShujiaView.OnDownLoadFinish(info);
						mShujiaView.OnReflash();
					}
				});
			}
			
			if (mPlayListView!=null && mPlayListView.getVisibility()==View.VISIBLE)
			{
				mPlayListView.post(new Runnable()
				{
					public void run()
					{
						mPlayListView.OnDownLoadFinish(info);
					}
				});
			}
			
		
			return 0;
		}
	};
	
	/**
	 * Keeps the tab selection in step with the page shown, whatever moved it; page 2 is also told
	 * it is on screen.
	 */
	ScrollLayout.OnScreenChangeListener mChangeListener=new ScrollLayout.OnScreenChangeListener()
	{
		@Override
		public int OnScreenChange(int pos)
		{
			if (pos == 0)
			{
				mBtPlayList.setSelected(true);
				mBtNetBook.setSelected(false);
				mBtLocalBook.setSelected(false);
				mBtSearch.setSelected(false);
			}
			else if (pos == 1)
			{
				mBtPlayList.setSelected(false);
				mBtNetBook.setSelected(true);
				mBtLocalBook.setSelected(false);
				mBtSearch.setSelected(false);
			}
			else  if (pos == 2)
			{
				mBtPlayList.setSelected(false);
				mBtNetBook.setSelected(false);
				mBtLocalBook.setSelected(true);
				mBtSearch.setSelected(false);
				mMp3View.setViewOn(true);
			}
			else if (pos == 3)
			{
				mBtPlayList.setSelected(false);
				mBtNetBook.setSelected(false);
				mBtLocalBook.setSelected(false);
				mBtSearch.setSelected(true);
			}
			return 0;
		}
	};

	ViewGroup mTitleBarView=null;
	ViewGroup mToolBarView=null;
	ViewGroup mTooBar=null;
	ScrollLayout mContentView=null;
	
	ViewGroup mAdViewLayout=null;
	mainMenuView mmainMenuView=null;
	MediaPlayer mMediaPlayer=null;
	
	
	ViewGroup mControlBar=null;
	ViewGroup mSoundControlBar=null;
	ViewGroup mPlayingText=null;
	TextView mPlayingTime=null;
	TextView mBookName=null;
	TextView mSeekCurTime=null;
	TextView mSeekTotalTime=null;
	SeekBar mProgressBar=null;
	SeekBar mVolumeBar=null;
	com.ui.ButtonEx mBtAutoStop=null;
	com.ui.ButtonEx mBtAutoPlayNext=null;
	com.ui.ButtonEx mBtDownLoadPlay=null;
	com.ui.ButtonEx mBtLocalSearch=null;
	com.ui.ButtonEx mBtSetting=null;

	com.ui.ButtonEx mBtClearDB=null;
	com.ui.ButtonEx mBtAbout=null;
	com.ui.ButtonEx mBtQuit=null;
	com.ui.ButtonEx mBtLoopFav=null;
	com.ui.ButtonEx mBtAskFree=null;

	
	View mBtBack=null;
	com.ui.ButtonEx mBtPlayList=null;
	com.ui.ButtonEx mBtNetBook=null;
	com.ui.ButtonEx mBtLocalBook=null;
	com.ui.ButtonEx mBtMore=null;
	com.ui.ButtonEx mBtSearch=null;

	public MenuDialog mMenuDialog=null;
	RelativeLayout mMenuViewGroup=null;
	RelativeLayout msearchViewGroup=null;
	
	public final static int LOADTIMEOUT=20000;

	void hideAdview()
	{
	}

	/**
	 * Sets up MobclickAgent: a 30 s session continuation, error reporting, update checks limited
	 * to Wi-Fi with an interval argument of 86400000 ms, one day, and an online config refresh.
	 */
	void InitUmeng()
	{
		MobclickAgent.setDebugMode(false);
		MobclickAgent.setSessionContinueMillis(30000);
		MobclickAgent.onError(this);
		MobclickAgent.setAutoLocation(false);
		UmengConstants.enableCacheInUpdate=false;
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
		MobclickAgent.setUpdateOnlyWifi(true);
		MobclickAgent.update(this, 86400000L);
		MobclickAgent.setDefaultReportPolicy(this, 1);
		MobclickAgent.updateOnlineConfig(this);
	}

	/**
	 * Seconds counted by TogleLock while paused: mnCount drives the wake-lock cycle and
	 * mnPlayCount the single sleep event.
	 */
	int mnCount=0;
	int mnPlayCount=0;
	boolean mbHasSendSleepLong=false;
	boolean mbIsPause=false;
	/**
	 * Called every second by the UI loop. Both counters reset while the screen is in front, so
	 * they count seconds since onPause. After 3000 s paused, one sleeplong event is sent, its name
	 * chosen by SDK level. On SDK 9 and above, while the play button is on, the dim wake lock from
	 * onPause is released after 3 s and taken again 31 s later, then released 3 s after that, so
	 * it is held only briefly in each cycle.
	 */
	void TogleLock()
	{
		mnCount++;
		mnPlayCount++;
		if (!mbIsPause)
		{
			mnCount=0;
			mnPlayCount=0;
		}
		if (!mbHasSendSleepLong && mnPlayCount>50*60)
		{
			mbHasSendSleepLong=true;
			if (getVersion()<NONOTIFY_VERSION)
				MobclickAgent.onEvent(this,"sleeplong");
			else
				MobclickAgent.onEvent(this,"sleeplong23");
		}
		if (mBtPlay==null || !mBtPlay.isSelected())
		{
			mnPlayCount=0;
			mnCount=0;
       	 	return;
        }
		if (getVersion()>=NONOTIFY_VERSION)
		{
			if (mWakeLock==null && !bIsAutoStopWake)
				return;
        	mLastReacquireTime++;
        	if (mWakeLock==null)
        	{
        		if (mnCount>30)
            	{
            		if (bIsAutoStopWake)
            		{
            			bIsAutoStopWake=false;
            			acquire();
            			utility.Log("","Acquire "+mnCount+" "+mLastReacquireTime);
            			mnCount=0;
            		}
            		mLastTime=System.currentTimeMillis();
            	}
        	}
        	else
        	{
            	if (mnCount>2)
            	{
            		bIsAutoStopWake=true;
            		Release();
            		utility.Log("","Release Acquire "+mnCount+" "+mLastReacquireTime);
            		mnCount=0;
            	}
        	}
		}
	}

	/**
	 * Parses the API level from Build.VERSION.SDK, its string form.
	 */
	public static int getVersion() 
	{
		int sysVersion = Integer.parseInt(Build.VERSION.SDK);
		return sysVersion;
	}

	long mLastReacquireTime=0;
	long mLastTime=0;
	boolean bIsAutoResume=false;
	 PowerManager.WakeLock mWakeLock=null;
	boolean bIsAutoStopWake=false;
	boolean mbHasHide=false;
	/**
	 * Creates and takes a dim-screen wake lock only when none is held, so repeated calls do not
	 * stack locks; Release drops it and clears the field so the next acquire makes a new one. Both
	 * methods synchronize on this activity.
	 */
	synchronized void acquire()
	{
		if(mWakeLock==null)
		{
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);    
			mWakeLock=pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");  			
			mWakeLock.acquire();
		}
	}
	
	synchronized void Release()
	{
		if(mWakeLock!=null)
		{
			mWakeLock.release();
			mWakeLock=null;
		}
	}

	boolean mbNoNeedReflash=false;
	boolean mbIsShowVponAlon=false;
	boolean mbIsShowQQFirst=false;
	
	/**
	 * Callable from any thread: posts a long toast to the main screen, or does nothing when no
	 * instance is live; DownloadData.bIsShowError is set just before the toast.
	 */
	public static void ShowMessage(String strMsg)
	{
		if (s_MainActivity!=null)
			s_MainActivity._ShowMessage(strMsg);
	}
	void _ShowMessage(final String strMsg)
	{
		if (mHandler!=null)
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (s_MainActivity!=null)
					{
						DownloadData.bIsShowError=true;
						Toast.makeText(s_MainActivity, strMsg, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
	
	/**
	 * Inserts the bundled shelf books into the download database on first launch; the initshujia
	 * preference is saved afterwards so later launches skip this.
	 */
	void initFile()
	{
		boolean bIsInit=utility.Instance().getBoolPreferencesValue(this, "initshujia", false);
		if (!bIsInit)
		{
			for (int i=0;i<sShujiaImgFile.length;i++)
			{
				expressfile(sShujiaImgName[i],sShujiaImgFile[i]);
			}
			utility.Instance().SaveBoolPreference(this, "initshujia", true);
		}
	}
	
	/**
	 * Builds a record with province txt and city local, titled strName, whose local path points
	 * into the assets directory, stamps the current time in seconds as last play time, and stores
	 * it.
	 */
	void expressfile(String strName,String savename)
	{
		TitleInfo mInfo=new TitleInfo();
		mInfo.mStrProvince="txt";
		mInfo.mStrCity="local";
		mInfo.mStrTitle=strName;
		String StrFileName = "/assets/"+File.separator+savename;
		mInfo.mStrLocalUrl=StrFileName;
		if (mInfo.mStrUrl==null || mInfo.mStrUrl.length()>0)
			mInfo.mStrUrl="1,0,0,isnew";
		if (mInfo.mnLastPlayTime==0)
			mInfo.mnLastPlayTime=(int) (System.currentTimeMillis()/1000L);
		DownloadData.Instance().UpdateOrInsert(this, mInfo,false);
	}
	/**
	 * Copies an asset into the record directory under strName unless a file of at least 10240
	 * bytes is already there. Mode rwd creates a missing file and writes each change through to
	 * storage; writing starts at offset 0 over any old content. Returns true when the file was
	 * copied or already large enough, and false when any step throws.
	 */
	public static boolean expressAssetfile(Context ctx,String filename,String strName)
	{
		boolean result=false;
		try 
		{
			File file=new File(config.getRecordPath(),strName);
			RandomAccessFile accessFile=new RandomAccessFile(file,"rwd");
			if(accessFile!=null)
			{
				if(accessFile.length() < 10240L )//10k
				{
					InputStream is=ctx.getResources().getAssets().open(filename);
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1)
					{
						accessFile.write(buffer, 0, len);
					}
					accessFile.close();
					is.close();
					result=true;
				}
				else
				{
					result=true;
					accessFile.close();
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	 /**
	  * Set when a call paused the player, so only playback this code paused is resumed after the
	  * call.
	  */
	 boolean mbIsCallWaiting=false;
	/**
	 * Previous call state; the listener reacts only to changes between idle and not idle, so
	 * ringing followed by off-hook pauses just once.
	 */
	int mnCallState=TelephonyManager.CALL_STATE_IDLE;
	/**
	 * A call pauses playback, its end resumes it.
	 */
	PhoneStateListener mPhoneListener=new PhoneStateListener()
	{
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			if (state!=TelephonyManager.CALL_STATE_IDLE && mnCallState==TelephonyManager.CALL_STATE_IDLE)
				OnCalling();
			else if (state==TelephonyManager.CALL_STATE_IDLE && mnCallState!=TelephonyManager.CALL_STATE_IDLE)
				OnCallDown();
			mnCallState=state;
		}
	};
	/**
	 * Tells the TTS engine first, then pauses the player on the main thread if it is playing.
	 */
	public void OnCalling()
	{
		utility.Log("", "play OnCalling");
		com.weldavo.TTSEngine.getInstance().OnCalling();
		if (mHandler!=null)
		{
			mHandler.post(new Runnable()
			{
			public void run()
			{
				try 
				{
					if (mMediaPlayer.isPlaying())
					{
						mMediaPlayer.pause();
						mbIsCallWaiting=true;
						utility.Log("", "play pause");
					}
				} 
				catch (Exception e) 
				{
				}
			}
			});
		}
	}
	
	/**
	 * Resumes only when OnCalling paused the player; the flag is cleared first, so a second idle
	 * report cannot resume again.
	 */
	public void OnCallDown()
	{
		com.weldavo.TTSEngine.getInstance().OnCallDown();
		utility.Log("", "play OnCallDown");
		if (mHandler!=null && mbIsCallWaiting)
		{
			mbIsCallWaiting=false;
			mHandler.post(new Runnable()
			{
			public void run()
			{
				try 
				{
					if (!mMediaPlayer.isPlaying())
					{
						mMediaPlayer.start();
						utility.Log("", "play resume");
					}
				} 
				catch (Exception e) 
				{
				}
			}
			});
		}
	}

	/**
	 * Sends the user to the home screen without finishing and posts a notification that opens this
	 * activity; onCreate and onResume cancel it by notification_id.
	 */
	void TasktoBackground()
	{
		mbIsBackground=true;
		Intent intent=new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
		showNotification(R.drawable.bookimg, getResources().getString(R.string.app_name),
				getResources().getString(R.string.app_name), getResources().getString(R.string.app_name));
	}

	 NotificationManager nm =null; 
	 int notification_id=199935201; 
	 /**
	  * Posts one notification under notification_id, replacing any earlier one with that id;
	  * tapping it fires an intent for mainActivity.
	  */
	 public void showNotification(int icon, String tickertext, String title, String content)
	 {
		Notification notification = new Notification(icon,
		tickertext, System.currentTimeMillis());
		PendingIntent pt = PendingIntent.getActivity(s_MainActivity, 0, new Intent(s_MainActivity, mainActivity.class).setFlags(
		Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT), 0);
		notification.setLatestEventInfo(s_MainActivity, title, content, pt); 
		nm.notify(notification_id, notification);
	 }

	 /**
	  * The menu overlay follows the platform context menu: shown when one is created and hidden
	  * when it closes.
	  */
	 @Override
	public void onContextMenuClosed(Menu menu)
	{
		mMenuViewGroup.setVisibility(View.GONE);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo)
	{
		mMenuViewGroup.setVisibility(View.VISIBLE);
	}
	 
	/**
	 * Shows the overlay at once and slides the panel up; the panel stays invisible until the
	 * animation ends, and the toggles are refreshed from stored settings right away.
	 */
	void OpenMainMenu()
	{
		Animation am=AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		mmainMenuView.setAnimation(am);
		am.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation){}
			public void onAnimationRepeat(Animation animation){}
			public void onAnimationEnd(Animation animation)
			{
				mmainMenuView.setVisibility(View.VISIBLE);
			}});
		am.startNow();
		mmainMenuView.setVisibility(View.INVISIBLE);
		mMenuViewGroup.setVisibility(View.VISIBLE);

		ReflashMenuStat();
	}
	
	/**
	 * Slides the panel down and hides the overlay when the animation ends. Returns whether the
	 * menu was open, which back() uses to treat closing it as the whole back action.
	 */
	boolean CloseMainMenu()
	{
		if (mMenuViewGroup!=null && mMenuViewGroup.getVisibility()==View.VISIBLE)
		{
			Animation am=AnimationUtils.loadAnimation(this, R.anim.push_down_out);
			mmainMenuView.setAnimation(am);
			am.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation animation){}
				public void onAnimationRepeat(Animation animation){}
				public void onAnimationEnd(Animation animation)
				{
					mMenuViewGroup.setVisibility(View.GONE);
				}});
			am.startNow();
			mmainMenuView.setVisibility(View.INVISIBLE);
			return true;
		}
		return false;
	}
	/**
	 * The menu key toggles the custom menu, and returning false keeps the platform's own options
	 * menu from being shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (mMenuViewGroup.getVisibility()==View.VISIBLE)
			CloseMainMenu();
		else
		{
			OpenMainMenu();
		}
		return false;
	}

	/**
	 * After confirmation deletes both databases and every default shared preference, then finishes
	 * the screen.
	 */
	void OnClearnDB()
	{
		new AlertDialog.Builder(this).setTitle("提示").setMessage("即将清除所有信息，是否继续？").setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() 
		{
		 public void onClick(DialogInterface dialog, int whichButton)
		 {
			 RtspData.Instance().DeleteAll(mainActivity.this);
			 DownloadData.Instance().DeleteAll(mainActivity.this);
			 final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mainActivity.this).edit();
			 editor.clear();
			 editor.commit();
			 finish();
		  }
		}).show();
	}
	
	/**
	 * Forwards a non-null search key to the book page.
	 */
	public void Seacr(String key)
	{
		if (key!=null && mBookView!=null)
			mBookView.Search(key);
	}
}
