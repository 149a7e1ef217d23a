/*
 * Shows a paged chapter reader with speech playback controls, a pop-up settings menu, a volume
 * bar, an ad slot and a way to hide in the background. Callers set the static inputs before
 * launch, and sOpenMode picks which of sCurTitle, sLocalTxtName or sTitleInfo must be non-null, or
 * onCreate finishes at once. onCreate builds the layout and the toolbar, then posts handler
 * message 26 so that initContent creates the ChapterReadView2 and its popups a second later, once
 * views have sizes. One Handler drives the timers: a one-second MSG_UPDATEUI tick refreshes play
 * time and volume and runs the wake-lock cycle in TogleLock, MSG_TOGLECONTROL hides the controls
 * after ten idle seconds, and MSG_TIMER polls for the ad-hide switch. s_MainActivity exposes the
 * live instance to the static helpers and is cleared in onDestroy.
 */
package com.melritix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.azapp.itlsdq.R;
import com.base.EsuoTitle;
import com.base.HttpDownloader;
import com.base.OnFinishListener;
import com.base.umengutility;
import com.mobclick.android.MobclickAgent;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.config;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.playerAcitivity;
import com.ts.ysdw.utility;
import com.ts.ysdw.videodata;
import com.ui.ButtonEx;
import com.ui.ChapterReadView2;
import com.ui.MenuDialog;
import com.ui.ScrollLayout;
import com.ui.localAdView;
import com.ui.mainMenuView;

import java.util.List;

public class ChapterReaderActivity extends Activity {
	/**
	 * Popup that holds mScrolBarView; created in initContent, shown by OpenControl, dismissed by
	 * CloseControl and onDestroy.
	 */
	PopupWindow mControlWindow = null;
	/**
	 * Popup of mToolBarView, 50 px tall, anchored below the localsearch view in initContent.
	 */
	PopupWindow mToolBarWindow = null;
	ViewGroup mScrolBarView = null;
	TextView mTitleText = null;
	/**
	 * Required when sOpenMode is OPENMODE_WEB, and also handed to the ChapterReadView2
	 * constructor.
	 */
	public static EsuoTitle sCurTitle = null;
	public static String sLocalTxtName = null;
	public static TitleInfo sTitleInfo = null;
	public static String sstrTitleName = null;
	public static List<TitleInfo> sTitleInfos = null;	// 当前列表
	
	/**
	 * Chooses which static input onCreate checks; the default 0 equals OPENMODE_WEB.
	 */
	public static int sOpenMode = 0;
	public static int OPENMODE_TITLE = 2;
	public static int OPENMODE_TXT = 1;
	public static int OPENMODE_WEB = 0;

	/**
	 * Replaced with display sizes in onCreate and initMaxWindowsHeight, so these defaults only
	 * matter before the first instance starts.
	 */
	static int sMaxWindowsHeight = 320;
	static int sMaxWindowsWidth = 240;
	/**
	 * Room left for text: the root height minus the prev button, playing bar and title bar
	 * heights; it keeps its old value when those views are not found.
	 */
	static int sMaxcontenetHeight = 240;
	/**
	 * True from the end of a successful onCreate until the user confirms leaving in back().
	 */
	public static boolean sIsReadering = false;
	public static ChapterReaderActivity s_MainActivity = null;
	public static int s_contextHeight = 480;
	/**
	 * Only this class's TasktoBackground sets it here, always to true.
	 */
	public static boolean mbIsBackground = false; // 是否后台运行中
	/**
	 * SDK level compared with getVersion(); it splits the TogleLock sleep cycle and the analytics
	 * event name.
	 */
	static int NONOTIFY_VERSION = 9;
	
	/**
	 * If the layout has button1, each click flips mbIsAutoPlay.
	 */
	void InitTTS() {
		if (findViewById(R.id.button1) != null){
			findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mbIsAutoPlay = !mbIsAutoPlay;
				}
			});
		}
			
	}
	
	/**
	 * Recomputes the size fields from the display and the laid-out views. It uses the larger
	 * screen side so the value does not depend on orientation, then subtracts the bar heights when
	 * the views exist. For a 480x800 screen with the views missing, sMaxWindowsHeight becomes 800
	 * - 30 - 104 = 666.
	 */
	void initMaxWindowsHeight() {
		if (sMaxcontenetHeight != 0) {
			if (sMaxWindowsHeight/2 > sMaxcontenetHeight) {
			}
		}
		WindowManager windowManager = getWindowManager();  
		Display display = windowManager.getDefaultDisplay();  
		int screenWidth = display.getWidth();  
		int screenHeight = display.getHeight();
		sMaxWindowsHeight = Math.max(screenWidth, screenHeight);
		
		if (root != null 
			&& mToolBarView != null
			&& mTitleBarView!= null) {
			// 需要按照 屏幕除去toolbar区 剩下的来再除
			if (preView == null) {
				// preView and playingView are looked up once and cached; onCreate resets them to
				// null for each new instance.
				preView = mToolBarView.findViewById(R.id.control_prev);
			}
			if (playingView == null) {
				playingView = root.findViewById(R.id.playingtext);
			}
			if (preView != null
				&& playingView != null) {
				sMaxcontenetHeight = root.getHeight() 
						- preView.getHeight() 
						- playingView.getHeight()
						- mTitleBarView.getHeight();
			} else {
				// Fallback: take a fixed 134 px off the window height, while sMaxcontenetHeight
				// keeps its previous value.
				sMaxWindowsHeight = sMaxWindowsHeight - 30 - 104;
			}
		} else {
			sMaxWindowsHeight = sMaxWindowsHeight - 30 - 104;
		}
	}
	
	/**
	 * Refreshes the measurements through the live instance, or returns the last stored value (240
	 * before any instance ran).
	 */
	public static int getMaxContentLen() {
		if (s_MainActivity != null) s_MainActivity.initMaxWindowsHeight();
		return sMaxcontenetHeight;
	}
	
	/**
	 * Picks an ad height from the screen density in buckets. Each bucket is about 50 times the
	 * density: 0.75 gives 38, 1.0 gives 50, 1.5 gives 75, and anything above gives 100 (2.0 x 50).
	 * With no live instance it returns 81.
	 */
	public static int getMaxAdHeight() {
		if (s_MainActivity == null) return 81;
		DisplayMetrics dm = s_MainActivity.getResources().getDisplayMetrics();
		float mfdensity = dm.density;
		int mnsuitableHeight = 0;
		if (mfdensity <= 0.75) {
			mnsuitableHeight = 38;
		} else if (mfdensity <= 1.0f) {
			mnsuitableHeight = 50;
		} else if (mfdensity <= 1.5) {
			mnsuitableHeight = 75;
		} else {
			mnsuitableHeight = 100;
		}
		return mnsuitableHeight;
	}
	
	// 获取合适的字体
	public static int getSuitableTextSize() {
		// Without a live instance there is no preference store to read, so it returns a fixed 16.
		if (s_MainActivity == null) return 16;
		
		s_MainActivity.initMaxWindowsHeight();
		
		int textSize = utility.Instance().getIntPreferencesValue(s_MainActivity, "textsize", 0);
		// A stored value from 8 through 79 wins; the default 0 means none was saved, so a size is
		// chosen below and persisted for later calls.
		if (textSize >= 8 && textSize < 80) {
			return textSize;
		}
		
		s_MainActivity.initMaxWindowsHeight();
		
		// Chooses by the larger screen side after initMaxWindowsHeight. On an 800 px screen with
		// the views laid out, 800 falls in the 701..800 band and gives 28; with the views missing,
		// 666 gives 24.
		if (sMaxWindowsHeight < 400) {
			utility.Instance().SaveIntPreference(s_MainActivity, "textsize", 14);
			return 14;
		} else if (sMaxWindowsHeight <= 500) {
			utility.Instance().SaveIntPreference(s_MainActivity, "textsize", 20);
			return 20;
		} else if (sMaxWindowsHeight <= 700 ) {
			utility.Instance().SaveIntPreference(s_MainActivity, "textsize", 24);
			return 24;
		} else if (sMaxWindowsHeight <= 800 ) {
			utility.Instance().SaveIntPreference(s_MainActivity, "textsize", 28);
			return 28;
		} else {
			utility.Instance().SaveIntPreference(s_MainActivity, "textsize", 30);
			if (sMaxWindowsHeight == 854) {
				return 29;
			}
			return 30;
		}
	}
	
	View preView = null;
	View playingView = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The keepon preference is read only here, which is why the menu toggle for it only takes
		// effect on the next start.
		if (utility.Instance().getBoolPreferencesValue(this, "keepon", true)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		WindowManager windowManager = getWindowManager();  
		Display display = windowManager.getDefaultDisplay();  
		// The width sizes the popups in initContent; the height is overwritten by
		// initMaxWindowsHeight below.
		sMaxWindowsWidth = display.getWidth();  
		sMaxWindowsHeight = display.getHeight();
		// Window features must be requested before setContentView is called further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉窗口标题
		// Each open mode needs its own static input; without it the activity closes before any
		// view or s_MainActivity is set.
		if (sCurTitle == null 
				&& sOpenMode == OPENMODE_WEB) {
			finish();
			return;
		}
		
		if ( sLocalTxtName == null 
				&& sOpenMode == OPENMODE_TXT) {
			finish();
			return;
		}
		
		if (sTitleInfo == null
		&& sOpenMode == OPENMODE_TITLE) {
			finish();
			return;
		}
		
		// Set before initMaxWindowsHeight and the layout so that the static helpers already see
		// this instance.
		s_MainActivity = this;
		initMaxWindowsHeight();
		setContentView(R.layout.chapterreader2);
		mContentView = (ViewGroup)findViewById(R.id.content);
		mTitleBarView = (ViewGroup)findViewById(R.id.titlebar);
		mTitleText = (TextView)mTitleBarView.findViewById(R.id.titletext);
		// The toolbar is inflated without a parent and stays invisible until initContent shows it
		// in a PopupWindow.
		mToolBarView = (ViewGroup)getLayoutInflater().inflate(R.layout.toolbarview, null);
		mToolBarView.setVisibility(View.INVISIBLE);

		// The scroll bar and the menu view are first added to root so they get laid out and sized;
		// initContent and OpenMainMenu later detach them and wrap them in popups, using those
		// sizes.
		mScrolBarView = (ViewGroup)getLayoutInflater().inflate(R.layout.scrolbar, null);
		mScrolBarView.setVisibility(View.INVISIBLE);
		root = (ViewGroup)findViewById(R.id.root);
		root.addView(mScrolBarView);
		mMenuDialog = new MenuDialog(this, R.layout.pop_context_menu_dialog);
		mmainMenuView = new mainMenuView(this, R.layout.chaptermenu);
		root.addView(mmainMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mmainMenuView.setVisibility(View.INVISIBLE);
		mMenuViewGroup = null;
		
		// Before the first layout pass the parent's size is 0, so getContextHeight and
		// getContextWidth read these again later.
		s_contextHeight = ((View)mContentView.getParent()).getHeight();
		s_contextWidth = ((View)mContentView.getParent()).getWidth();
		// InitToolbar needs root, mScrolBarView, mToolBarView and mmainMenuView, which are all
		// assigned above.
		InitToolbar();
		HttpDownloader.Instance().StartDownLoad(null);
		// Clears a notification left by TasktoBackground; nm must be assigned here because
		// onResume and showNotification use it.
		if (!bIsAutoResume) {
			nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(notification_id);
		}
		
		// The ad goes into topadView, or into adView unless sbIsBuildQQ is set.
		mAdViewLayout = (ViewGroup)findViewById(R.id.topadView);
		if (!umengutility.sbIsBuildQQ ) {
			mAdViewLayout = (ViewGroup)findViewById(R.id.adView);
		}
		mLocalAdView = new localAdView(this, 1, 2, false);
		mAdViewLayout.addView(mLocalAdView);

		// Starts the two-second poll for the ad-hide switch.
		mHandler.sendEmptyMessageDelayed(MSG_TIMER, 2000);
		// 延时创建阅读视图
		mHandler.sendEmptyMessageDelayed(26, 1000);
		sIsReadering = true;
		preView = null;
		playingView = null;
	}
	
	/**
	 * Runs once, from message 26, because mChapterReadView stays non-null afterwards. It moves
	 * mScrolBarView out of root into mControlWindow, using the bar's own height and full width if
	 * it is taller than 100 px, or else 250 px and the width minus 20. Then it shows the 50 px
	 * toolbar popup and adds the reader view, handing it the toolbar, the scroll bar and mHandler.
	 */
	void initContent() {
		if (mChapterReadView == null && s_MainActivity != null) {
			ViewGroup group = (ViewGroup)findViewById(R.id.root);
			if (mScrolBarView.getParent() == root) {
				root.removeView(mScrolBarView);
			}
			if (mScrolBarView.getHeight() > 100) {
				mControlWindow = new PopupWindow(mScrolBarView, sMaxWindowsWidth, mScrolBarView.getHeight());
			} else {
				mControlWindow = new PopupWindow(mScrolBarView, sMaxWindowsWidth - 20, 250);
			}
			mToolBarView.setVisibility(View.VISIBLE);
			mScrolBarView.setVisibility(View.VISIBLE);
			mToolBarWindow = new PopupWindow(mToolBarView, sMaxWindowsWidth, 50);
			mChapterReadView = new ChapterReadView2(this, mMenuDialog, sCurTitle);
			mChapterReadView.setRootView(mToolBarView, mScrolBarView, mHandler);
			mContentView.addView(mChapterReadView);
			View top = findViewById(R.id.localsearch);
			mToolBarWindow.showAsDropDown(top, 0, -1);
		}
	}
	
	ViewGroup mAdViewLayout = null;
	localAdView mLocalAdView = null;
	
	ViewGroup mContentView = null;
	mainMenuView mmainMenuView = null;
	ViewGroup mTitleBarView = null;
	ViewGroup mToolBarView = null;	
	ChapterReadView2 mChapterReadView = null;
	MediaPlayer mMediaPlayer = null;
	PopupWindow mMenuViewGroup = null;
	public MenuDialog mMenuDialog = null;
  /**
   * Message codes for mHandler; the delayed reader build uses 26, which has no constant, so new
   * codes must avoid it.
   */
  public static final int MSG_ONLOADCONFIG = 1;
  public static final int MSG_ONLOADHTTPFINISH = 2;
  public static final int MSG_ONLOADCITYFINISH = 3;
  public static final int MSG_TIMEOUT = 14;
  public static final int MSG_LOADCONFIGTIMEOUT = 15;
  public static final int MSG_TIMER = 16;
  public static final int MSG_WAITFORLOADAD = 17;
  public static final int MSG_UPDATEUI = 18;
  public static final int MSG_SEEK = 19;
  static final int MSG_CHANGEADVIEW = 20;
  static final int MSG_TOGLECONTROL = 21;
  /**
   * Milliseconds of idle time before the controls hide; each interaction removes and re-posts
   * MSG_TOGLECONTROL with this delay.
   */
  static final int TOGLECONTROL_TIME = 10000;
  
  int mnLastNotify = 0;
  int mnLastSkillTime = 0;
  TextToSpeech mTts = null;
  boolean mbIsAutoPlay = false;
  String mStrPlayText = null;
  int nCurPage = 1;
  
  /**
   * Ignores every screen change and returns 0.
   */
  ScrollLayout.OnScreenChangeListener mChangeListener = new ScrollLayout.OnScreenChangeListener() {
	  @Override
	  public int OnScreenChange(int pos) {
		  return 0;
	  }
  };
  
  int s_contextWidth = 320;
  
  public final int LOADTIMEOUT = 20000;
  ProgressDialog mProgressDialog = null;
  
  /**
   * Closes the progress dialog and drops its pending MSG_TIMEOUT, so no timeout toast appears
   * after the work finished.
   */
  public OnFinishListener mOnFinish2 = new OnFinishListener() {
	  @Override
	  public int OnFinish(videodata video) {
		  if (mProgressDialog != null) {
			  mHandler.removeMessages(MSG_TIMEOUT);
			  mProgressDialog.dismiss();
			  mProgressDialog = null;
		  }
		  return 0;
	  }
  };
  
  public OnFinishListener mOnFinish = new OnFinishListener() {
	  @Override
	  public int OnFinish(videodata video) {
		  if (mProgressDialog != null) {
			  mHandler.removeMessages(MSG_TIMEOUT);
			  mProgressDialog.dismiss();
			  mProgressDialog = null;
			  if (s_MainActivity != null && mHandler != null) {
				  mHandler.post(new Runnable() {
					  @Override
					  public void run() {
					  }
				  });
			  }
		  }
		  return 0;
	  }
  };

  /**
   * Forwards to the reader view, passing false; it returns 0 during the first second, before
   * initContent has built the view.
   */
  int netxPage() {
  	if (mChapterReadView != null) {
  	return mChapterReadView.NextPage(false);
  	}
  	return 0;
  }
  
  int PrePage() {
  	if (mChapterReadView != null) {
  	return mChapterReadView.PrePage();
  	}
  	return 0;
  }
  
  /**
   * Hides the soft keyboard, using the window token of the view that has focus.
   */
  public void HindeSoftInput() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

  /**
   * Re-reads the content parent's height while the cached value is below half the display height.
   * For example, a 0 stored in onCreate on an 800 px display is read again on each call until
   * layout gives at least 400.
   */
  public int getContextHeight() {
  	if (s_contextHeight < getWindowManager().getDefaultDisplay().getHeight()/2) {
  		s_contextHeight = ((View)mContentView.getParent()).getHeight();

  	}
  	return s_contextHeight;
  }

  public int getContextWidth() {
	  	if (s_contextWidth < getWindowManager().getDefaultDisplay().getWidth()/2) {
	  		s_contextWidth = ((View)mContentView.getParent()).getWidth();

	  	}
	  	return s_contextWidth;
  }
    	
  /**
   * Restarts the ten-second hide timer and shows the control popup. A y offset of minus its height
   * puts the popup's bottom on root's bottom edge: a 180 px bar is shown at -180. Before
   * initContent the popup is null and only the timer runs.
   */
  public void OpenControl() {
    mHandler.removeMessages(MSG_TOGLECONTROL);
	mHandler.sendEmptyMessageDelayed(MSG_TOGLECONTROL, TOGLECONTROL_TIME);
	// the reader view is built a second after the start
	if (mChapterReadView != null)
		mChapterReadView.setControl(true);
	if (mControlWindow != null) {
		if (mScrolBarView.getHeight() > 100) {
		mControlWindow.showAsDropDown(root, 0, -mScrolBarView.getHeight());
		} else {
			mControlWindow.showAsDropDown(root, 0, -250);
		}
	}
  }
  
  /**
   * Also closes the settings menu, so the automatic hide removes both popups.
   */
  public void CloseControl() {
  	mChapterReadView.setControl(false);
  	CloseMainMenu();
  	if (mControlWindow != null) {
  		mControlWindow.dismiss();
  	}
  }
  
  /**
   * Chooses open or close by the visibility of the control bar inside mScrolBarView, then tells
   * the reader view which one happened.
   */
  void TogleControl() {
  	if (mControlBar.getVisibility() == View.VISIBLE) {
  		CloseControl();
  		if (mChapterReadView != null)
    		mChapterReadView.OnCloseControl();
  	} else {
  		OpenControl();
    	if (mChapterReadView != null)
    	mChapterReadView.OnOpenControl();
  	}
  }
  
  ImageButton mBtPlay = null;
  ImageButton mBtBack = null;
  ImageButton mBtOpen = null;
  ImageButton mBtPlayPre = null;
  ImageButton mBtPlayNext = null;
  ViewGroup mControlBar = null;
  ViewGroup mSoundControlBar = null;
  ViewGroup mPlayingText = null;
  TextView mPlayingTime = null;
  TextView mBookName = null;
  SeekBar mProgressBar = null;
  SeekBar mVolumeBar = null;
  
  ButtonEx mBtAutoStop = null;
  ButtonEx mBtAutoPlayNext = null;
  ButtonEx mBtSelectSoundMan = null;
  ButtonEx mBtLocalSearch = null;
  ButtonEx mBtSoundSpeed = null;
  ButtonEx mBtClearDB = null;
  ButtonEx mBtAbout = null;
  ButtonEx mBtQuit = null;
  ButtonEx mAddBookMark = null;
  ButtonEx mBtKeepOn = null;
  ButtonEx mBtSetBk = null;
  
  ViewGroup root = null;
  
  /**
   * Syncs the menu buttons' selected state with the stored settings each time the menu opens;
   * autoplaynext and keepon default to true.
   */
  void ReflashMenuStat() {
	  mBtAutoStop.setSelected(config.IsAutoStop());
	  mBtAutoPlayNext.setSelected(utility.Instance().getBoolPreferencesValue(this, "autoplaynext", true));
	  mBtAutoPlayNext.setSelected(utility.Instance().getBoolPreferencesValue(this, "autoplaynext", true));
	  mBtKeepOn.setSelected(utility.Instance().getBoolPreferencesValue(this, "keepon", true));
  }
  
  /**
   * Looks up the menu buttons inside mmainMenuView and wires them. Only setbg, textsize and about
   * are checked for null; the other buttons must exist in the chaptermenu layout.
   */
  void InitMenu() {
	  	mBtAutoStop = (ButtonEx)mmainMenuView.findViewById(R.id.autostop);
		mBtAutoPlayNext = (ButtonEx)mmainMenuView.findViewById(R.id.autoplay);
		mBtLocalSearch = (ButtonEx)mmainMenuView.findViewById(R.id.localsearch);
		mBtClearDB = (ButtonEx)mmainMenuView.findViewById(R.id.cleardb);
		mBtAbout = (ButtonEx)mmainMenuView.findViewById(R.id.about);
		mBtSelectSoundMan = (ButtonEx)mmainMenuView.findViewById(R.id.selectsoundman);
		mBtSoundSpeed = (ButtonEx)mmainMenuView.findViewById(R.id.soundspeek);
		mBtQuit = (ButtonEx)mmainMenuView.findViewById(R.id.btquit);
		mAddBookMark = (ButtonEx)mmainMenuView.findViewById(R.id.addbookmark);
		ButtonEx textsize = (ButtonEx)mmainMenuView.findViewById(R.id.textsize);
		mBtKeepOn = (ButtonEx)mmainMenuView.findViewById(R.id.keepon);
		
		mBtSetBk = (ButtonEx)mmainMenuView.findViewById(R.id.setbg);
		if (mBtSetBk != null) {
			mBtSetBk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ChapterReaderActivity.this, BackgroundActivity.class);
					ChapterReaderActivity.this.startActivity(intent);
					if (mChapterReadView != null) {
						// Sets a flag on the reader view when the user leaves for the background
						// screen; the text-size button does the same.
						mChapterReadView.bIsSetTextSize = true;
					}
				}
			});
		}
		
		if (textsize != null) {
			textsize.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ChapterReaderActivity.this, TextSizeActivity.class);
					ChapterReaderActivity.this.startActivity(intent);
					if (mChapterReadView != null) {
						mChapterReadView.bIsSetTextSize = true;
					}
				}
			});
		}
		
		mBtQuit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(true);
  			}
		});
		
		// The about button is wired only when DEBUG_MODE is below 2 and the button exists.
		if (utility.DEBUG_MODE >= 2 
				|| mBtAbout == null) {
			
		} else {
		mBtAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ChapterReaderActivity.this, playerAcitivity.class);
				ChapterReaderActivity.this.startActivity(intent);
			}
		});}
		
		// A three-button dialog picks which MenuDialog page opens: speech speed, comma pause or
		// full-stop pause.
		mBtSoundSpeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			 new AlertDialog.Builder(ChapterReaderActivity.this)
             .setTitle("设置语速度")
             .setMessage("选择语速类型")
             .setNegativeButton("语音速度", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
				  	 if (ChapterReaderActivity.this != null)
      				 {
      					 	mMenuDialog.setPosition(0, 0, null, MenuDialog.MENUTYPE_SOUNDSPEED);
      					 	mMenuDialog.show();
      					 	CloseMainMenu();
      				 }
                 }
             })
             .setNeutralButton("逗号停顿", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
			    	 if (ChapterReaderActivity.this != null)
    				 {
    					 	mMenuDialog.setPosition(0, 0, null, MenuDialog.MENUTYPE_SHORTSPLIT);
    					 	mMenuDialog.show();
    					 	CloseMainMenu();
    				 }
                 }
             })
              .setPositiveButton("句号停顿", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
					  	 if (ChapterReaderActivity.this != null)
      				 {
      					 	mMenuDialog.setPosition(0, 0, null, MenuDialog.MENUTYPE_LONGSPLIT);
      					 	mMenuDialog.show();
      					 	CloseMainMenu();
      				 }
                  }
              })
             .show();
				
			}
		});

		
		mAddBookMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mChapterReadView != null)
					mChapterReadView.addBookmark();
				CloseMainMenu();
			}
		});
		
		mBtSelectSoundMan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenuDialog.setPosition(0, 0, null, MenuDialog.MENUTYPE_SOUNDMAN);
				mMenuDialog.show();
				CloseMainMenu();
			}
		});
		
		mBtKeepOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's selected state is the setting; it is flipped, saved, and then
				// reported in a toast.
				mBtKeepOn.setSelected(!mBtKeepOn.isSelected());
				utility.Instance().SaveBoolPreference(null, "keepon", mBtKeepOn.isSelected());
				if (mBtKeepOn.isSelected()) {
					Toast.makeText(ChapterReaderActivity.this, "启动不关幕模式，重启后生效！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ChapterReaderActivity.this, "取消不关幕模式，重启后生效！", Toast.LENGTH_SHORT).show();
				}
				CloseMainMenu();
			}
		});
		
		mBtAutoPlayNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBtAutoPlayNext.setSelected(!mBtAutoPlayNext.isSelected());
				utility.Instance().SaveBoolPreference(null, "autoplaynext", mBtAutoPlayNext.isSelected());
				if (mBtAutoPlayNext.isSelected()) {
					Toast.makeText(ChapterReaderActivity.this, "自动播放下一章节！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ChapterReaderActivity.this, "取消自动播放下一章节！", Toast.LENGTH_SHORT).show();
				}
				CloseMainMenu();
			}
		});
		
		// Turning auto-stop on also opens the stop-time page of MenuDialog; turning it off only
		// saves and toasts.
		mBtAutoStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBtAutoStop.setSelected(!mBtAutoStop.isSelected());
				config.setAutoStop(mBtAutoStop.isSelected());
				if (mBtAutoStop.isSelected()) {
					Toast.makeText(ChapterReaderActivity.this, "启动定时终止功能！", Toast.LENGTH_SHORT).show();
					mMenuDialog.setPosition(0, 0, null, MenuDialog.MENUTYPE_STOPTIME);
					mMenuDialog.show();
					CloseMainMenu();
				} else {
					Toast.makeText(ChapterReaderActivity.this, "取消启动定时终止功能！", Toast.LENGTH_SHORT).show();
				}
				CloseMainMenu();
			}
		});
  }

  
  /**
   * Defaults to true when never saved, matching ReflashMenuStat.
   */
  boolean IsAutoPlayNext() {
	return utility.Instance().getBoolPreferencesValue(this, "autoplaynext", true);
  }
  
  boolean IsPlayDownload() {
		return utility.Instance().getBoolPreferencesValue(this, "downloadplay", false);
  }
  
  /**
   * Wires the toolbar, the control bar and the menu, then starts the one-second MSG_UPDATEUI loop.
   * It needs root and the inflated views from onCreate, and it runs before the reader view exists,
   * so the page and play handlers check for it.
   */
  void InitToolbar() {
  	if (mAudioManager == null) {
    	mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    }
	mPlayingText = (ViewGroup)root.findViewById(R.id.playingtext);
  	mControlBar = (ViewGroup)mScrolBarView.findViewById(R.id.contralbar);
  	mSoundControlBar = (ViewGroup)mScrolBarView.findViewById(R.id.audiocontrolbar);
  	mBtOpen = (ImageButton)mToolBarView.findViewById(R.id.contra_open);
  	mBtPlayPre = (ImageButton)mToolBarView.findViewById(R.id.control_prev);
  	mBtPlayNext = (ImageButton)mToolBarView.findViewById(R.id.contraol_next);
  	mBtPlay = (ImageButton)mToolBarView.findViewById(R.id.control_play_toggle);
  	mBtBack = (ImageButton)mToolBarView.findViewById(R.id.back);
  	mPlayingTime = (TextView)mPlayingText.findViewById(R.id.playtime);
  	mBookName = (TextView)mPlayingText.findViewById(R.id.book_name);

  	
  	// The bar runs from 0 to 100 as a percentage; UpdataVolume and mOnVolumeChangeListener convert
  	// between it and the stream's volume steps.
  	mVolumeBar = (SeekBar)mSoundControlBar.findViewById(R.id.vol_seekbar);
  	mVolumeBar.setMax(100);
  	mVolumeBar.setOnSeekBarChangeListener(mOnVolumeChangeListener);
  	InitMenu();
  	if (mBtPlayPre != null) {
  		mBtPlayPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrePage();
			}
		});
  	}
  	
  	if (mBtPlayNext != null) {
  		mBtPlayNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				netxPage();
			}
		});
  	}
  	mSoundControlBar.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
      		
		}
	});
  	if (mBtOpen != null) {
  		mBtOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
      			OpenMainMenu();
      		}
		});
  	}
	// The play button's selected state means playback is on; onPause and TogleLock read it to
	// decide about the wake lock, and stopping also releases the lock.
	if (mBtPlay != null) {
		mBtPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mChapterReadView != null) {
					if (mBtPlay.isSelected()) {
    					mBtPlay.setSelected(false);
    					mBtPlay.setImageResource(R.drawable.playingbt);
    					mChapterReadView.OnStop();
    					Release();
					} else {
						mBtPlay.setSelected(true);
						mBtPlay.setImageResource(R.drawable.pausebt);
						mChapterReadView.OnPlay();
					}
				}
   		 	}
		}); 
	}
	
	
  	if (mBtBack != null) {
  		mBtBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(false);
      		}
		});
  	}
  	
  	mHandler.sendEmptyMessageDelayed(MSG_UPDATEUI, 1000);
}

    	/**
    	 * Always returns true, so the back key is always consumed. An open menu is closed first.
    	 * Otherwise the reader view gets to go back, and only when it returns false, or when
    	 * bForceQuit is set, a dialog offers cancel, hide in the background, or leave. Leaving
    	 * clears sIsReadering, finishes, and brings up mainActivity if it is alive.
    	 */
    	boolean back(boolean bForceQuit) {
    	if (bForceQuit || !CloseMainMenu()) {
	    	boolean bIsNotRoot = true;
	    	if (!bForceQuit) {
	    		bIsNotRoot = mChapterReadView != null && mChapterReadView.back();
	    	}
	    	if (!bIsNotRoot || bForceQuit) {
	    	new AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("确定要返回主页？")
            .setNegativeButton("取消", null)
            .setNeutralButton("隐藏", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	TasktoBackground();
                }
            })
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
               	 	sIsReadering = false;
               	 	finish();
               	 	resumeMain();
                }
            })
           .show();
	    	return true;
	    	} else {
	    		return true;
	    	}
    	} else return true;
    	
    }
    
    /**
     * Goes to the home screen instead of finishing, so this activity stays alive, and posts a
     * notification that brings it back; onResume cancels that notification.
     */
    void TasktoBackground() {
    	mbIsBackground = true;
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    startActivity(intent);
    	showNotification(R.drawable.bookimg, getResources().getString(R.string.app_name), getResources().getString(R.string.app_name), getResources().getString(R.string.app_name));
    }
    
    // 处理音量键和返回键
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Stays true for the volume and digit keys even when mAudioManager is null, so those keys
    	// are consumed either way.
    	boolean bProcess = true;
    	// The 2 and 1 keys are handled the same as volume up and down.
    	if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
    			|| keyCode == KeyEvent.KEYCODE_2) {
    		if (mAudioManager != null) {
    			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_ALLOW_RINGER_MODES);
    			OpenControl();
    			UpdataVolume();
    		}
    	} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
    			|| keyCode == KeyEvent.KEYCODE_1) {
    		if (mAudioManager != null) {
    			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_ALLOW_RINGER_MODES);
    			UpdataVolume();
    			OpenControl();
    		}
    	} else if (keyCode == KeyEvent.KEYCODE_BACK) {
    		    bProcess = back(false);
    	} else bProcess = super.onKeyDown(keyCode, event);
    	
    	return bProcess;
    }
    
    /**
     * Replaces any shown dialog and posts DelayMsg after DelayTime. The MSG_TIMEOUT,
     * MSG_WAITFORLOADAD and MSG_LOADCONFIGTIMEOUT cases each dismiss the dialog.
     */
    public void ShowProgressDlg(String title, String message, int DelayMsg, int DelayTime) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		mProgressDialog = ProgressDialog.show(this, title, message);    
		
		mHandler.sendEmptyMessageDelayed(DelayMsg, DelayTime);
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TIMEOUT:
				mHandler.removeMessages(MSG_TIMEOUT);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				if (utility.sbIsShowTimeOut) {
					Toast.makeText(ChapterReaderActivity.this, "超时", Toast.LENGTH_SHORT).show();
				}
			case MSG_WAITFORLOADAD: {
				mHandler.removeMessages(MSG_WAITFORLOADAD);
				if (mProgressDialog != null) {
        			mProgressDialog.dismiss();
        			mProgressDialog = null;
        		}
				break;
			}
			case MSG_LOADCONFIGTIMEOUT:
				mHandler.removeMessages(MSG_LOADCONFIGTIMEOUT);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				Toast.makeText(ChapterReaderActivity.this, "链接服务器超时", Toast.LENGTH_SHORT).show();
			case MSG_TIMER:
				mHandler.removeMessages(MSG_TIMER);
				// While the ad switch is off this re-posts itself every 2 s. Once the switch is
				// on, the content view is placed above the toolbar, and mbHasHide keeps that from
				// being done again.
				if (!mbHasHide && umengutility.instance().IshideAd()) {
					if (mContentView != null) {
						mbHasHide = true;
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mContentView.getLayoutParams();
						lp.addRule(RelativeLayout.ABOVE, R.id.toolbar);
						mContentView.setLayoutParams(lp);
					}
				} else {
					mHandler.sendEmptyMessageDelayed(MSG_TIMER, 2000);
				}
				break;
			// This one-second self-reposting tick is also the clock for TogleLock, so its counters
			// count ticks; 3000 ticks is roughly 50 minutes.
			case MSG_UPDATEUI: {
				UpdataUI();
				ReAcquire();
				mHandler.sendEmptyMessageDelayed(MSG_UPDATEUI, 1000);
				break;
			}
			case MSG_TOGLECONTROL:
				CloseControl();
				mHandler.removeMessages(MSG_TOGLECONTROL);
				break;
			// The delayed build posted by onCreate, which waits one second so the views have
			// sizes.
			case 26:
				initContent();
				break;
			default:
				break;
			}
		}
	};
    boolean s_bIsDestroy=false;
    boolean mbHasHide = false;
	@Override
	protected void onDestroy() {
		// Pending messages are dropped so that no callback reaches a destroyed activity. Clearing
		// s_MainActivity makes the static helpers fall back to their defaults.
		mHandler.removeMessages(26);
		if (mChapterReadView != null) {
			mChapterReadView.OnDestroy();
		}
		
        s_MainActivity = null;
		Release();
		
        utility.Log("", "Load Activity onDestroy "+this);
        if (mChapterReadView != null) {
        	mChapterReadView.OnDestroy(this);
        }
      s_bIsDestroy=true;
  		mHandler.removeMessages(MSG_TIMER);
  		mHandler.removeMessages(MSG_ONLOADCONFIG);
  		mHandler.removeMessages(MSG_ONLOADHTTPFINISH);
  		mHandler.removeMessages(MSG_ONLOADCITYFINISH);
  		mHandler.removeMessages(MSG_TIMER);
  		mHandler.removeMessages(MSG_TIMEOUT);
  		mHandler.removeMessages(MSG_WAITFORLOADAD);
  		mHandler.removeMessages(MSG_CHANGEADVIEW);
  		mHandler.removeCallbacksAndMessages(MSG_TIMEOUT);
  		mHandler.removeMessages(MSG_SEEK);
  		mHandler.removeMessages(MSG_TOGLECONTROL);
  		mHandler.removeMessages(MSG_UPDATEUI);
  		// Popups still showing when the activity goes away would leak their windows, so both are
  		// dismissed before super.onDestroy.
  		if (mToolBarWindow != null)
  			mToolBarWindow.dismiss();
  		if (mControlWindow != null)
  			mControlWindow.dismiss();
        super.onDestroy();
	}
	
	int mLastPosition = -1;
	boolean mbIsPause = false;
	TitleInfo mPlayingInfo = null;
	boolean mbIsPlayLocal = false;
	
	/**
	 * If playback is on, a partial wake lock keeps the CPU running after the screen goes off;
	 * mbIsPause turns on the sleep cycle in TogleLock and makes PowerUp work.
	 */
	@Override
	protected void onPause() {
		mLastPosition = -1;
		super.onPause();
		MobclickAgent.onPause(this);
		if (mBtPlay != null
				&& mBtPlay.isSelected()) {
			utility.Log("", "onPause Acquire");
			acquire();
		}
		mbIsPause = true;
	}
	
	AudioManager mAudioManager = null;
	long mStartSeekTime = 0;
	
	@Override
	protected void onResume() {
		// Removes the background notification posted by TasktoBackground.
		nm.cancel(notification_id);
		if (mLastPosition != -1)
		try {
			mMediaPlayer.seekTo(mLastPosition);
			mLastPosition = -1;
		} catch (Exception e) {
			
		}
		super.onResume();
		MobclickAgent.onResume(this);
		// With the activity in front the wake lock is no longer needed, so it is released and the
		// auto-stop state is reset.
		Release();
		bIsAutoStopWake = false;
		if (mChapterReadView != null)
    	mChapterReadView.OnResume();
		mbIsPause = false;
	}
	
	/**
	 * Each touch stamps mStartSeekTime so UpdataUI leaves the controls alone for two seconds;
	 * letting go restarts the hide timer and posts MSG_SEEK after 500 ms.
	 */
	SeekBar.OnSeekBarChangeListener mOnControlChangeListener = new SeekBar.OnSeekBarChangeListener() {
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
      	  	mHandler.removeMessages(MSG_TOGLECONTROL);
      		mHandler.sendEmptyMessageDelayed(MSG_TOGLECONTROL, TOGLECONTROL_TIME);
      		mStartSeekTime = System.currentTimeMillis();
            mHandler.removeMessages(MSG_SEEK);
            mHandler.sendEmptyMessageDelayed(MSG_SEEK, 500);
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
      	 	mStartSeekTime = System.currentTimeMillis();
      	 	mHandler.removeMessages(MSG_TOGLECONTROL);
      		mHandler.sendEmptyMessageDelayed(MSG_TOGLECONTROL, TOGLECONTROL_TIME);
        }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
      	  	mStartSeekTime = System.currentTimeMillis();
        }
    };
    
    /**
     * On release the percentage is mapped to stream steps with integer division; with 15 steps and
     * the bar at 60 that is 15*60/100 = 9.
     */
    SeekBar.OnSeekBarChangeListener mOnVolumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
      	  	mHandler.removeMessages(MSG_TOGLECONTROL);
      		mHandler.sendEmptyMessageDelayed(MSG_TOGLECONTROL, TOGLECONTROL_TIME);
      		int mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      		 int mCurVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      		 int nVolume = mMaxVolume*mVolumeBar.getProgress()/100;

      		 mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nVolume, AudioManager.FLAG_PLAY_SOUND);
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
      	 	mHandler.removeMessages(MSG_TOGLECONTROL);
      		mHandler.sendEmptyMessageDelayed(MSG_TOGLECONTROL, TOGLECONTROL_TIME);
        }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
      	  
        }
    };
	
	/**
	 * Skipped within 2 s of seek-bar activity so a refresh does not fight a drag. Any exception
	 * from the player, including one that was never created, is caught so the tick loop keeps
	 * running.
	 */
	void UpdataUI() {
		if (Math.abs(System.currentTimeMillis() - mStartSeekTime) < 2000) return;
		if (mAudioManager == null) {
	    	mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	    }
		try {
			if (mMediaPlayer.isPlaying()) {
				if (mMediaPlayer.getDuration() > 0) {
				int nCurValue = mMediaPlayer.getCurrentPosition()*100/mMediaPlayer.getDuration();
				mPlayingTime.setText(formatTime(mMediaPlayer.getCurrentPosition())+"/"+formatTime(mMediaPlayer.getDuration()));
				UpdataVolume();
				}
			}
		} catch (Exception e) {
			
		}
  	}
	
	/**
	 * Converts stream steps to a percentage: 9 of 15 gives 9*100/15 = 60.
	 */
	void UpdataVolume() {
		// 音量
		int mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		 int mCurVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		 int progress = mCurVolume*100/mMaxVolume;

		 mVolumeBar.setProgress(progress);
	}
	
	/**
	 * Turns milliseconds into mm:ss, so 125000 becomes 125 s and "02:05". %02d is only a minimum
	 * width, so 100 minutes prints as "100:00".
	 */
	String formatTime(int nTime) {
		int nsec = nTime/1000;
		return String.format("%02d",nsec/60) + ":" + String.format("%02d", nsec%60);
	}
	
	/**
	 * Assigned in onCreate; showNotification and onResume depend on it.
	 */
	NotificationManager nm;

	int notification_id = 199935001;
    /**
     * Every call uses the same notification_id, so each new one replaces the last and one cancel
     * removes it. Tapping it starts this activity with FLAG_ACTIVITY_BROUGHT_TO_FRONT.
     */
    public void showNotification(int icon, String tickertext, String title, String content) {
    	Notification notification = new Notification(icon, tickertext, System.currentTimeMillis());
    	PendingIntent pt = PendingIntent.getActivity(this, 0, 
    			new Intent(this, ChapterReaderActivity.class).setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT), 0);

    	notification.setLatestEventInfo(this, title, content, pt);
    	nm.notify(notification_id, notification);
    }
    
    @Override
    public void onContextMenuClosed(Menu menu){
    	mMenuViewGroup.dismiss();
    }
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
    	// The -800 y offset lifts the menu popup above root's bottom edge.
    	mMenuViewGroup.showAsDropDown(root, 0, -800);
	}

	/**
	 * On the first call it detaches mmainMenuView from root and wraps it in a popup sized to the
	 * view's laid-out size; later calls reuse that popup. Any touch inside it closes the menu, and
	 * returning false lets the touch still reach the buttons. The popup is lifted by the menu's
	 * height, or by 280 px when it has none yet, then the button states are refreshed.
	 */
	void OpenMainMenu() {
		if (mMenuViewGroup == null) {
			if (mmainMenuView.getParent() == root) {
				root.removeView(mmainMenuView);
			}
			// The popup is built once and reused. Its size is the view's measured size, and its layout
			// mode is WRAP_CONTENT for both dimensions.
			mMenuViewGroup = new PopupWindow(mmainMenuView, mmainMenuView.getWidth(), mmainMenuView.getHeight());
			mMenuViewGroup.setOutsideTouchable(true);
			mMenuViewGroup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mMenuViewGroup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mMenuViewGroup.dismiss();
				CloseMainMenu();
				return false;
			}

		});
		}
		if (mChapterReadView != null)
			mChapterReadView.setControl(true);
		mmainMenuView.setVisibility(View.VISIBLE);
		if ( mmainMenuView.getHeight() > 0) {
			mMenuViewGroup.showAsDropDown(root, 0, -mmainMenuView.getHeight());
		} else {
			mMenuViewGroup.showAsDropDown(root, 0, -280);
		}
		ReflashMenuStat();
		
	}
	
	/**
	 * Returns whether a menu was open, which back() uses to decide whether the key closed the menu
	 * or goes further. Visibility is cleared at once, so a second call returns false, while the
	 * popup is dismissed only when the slide-out animation ends.
	 */
	boolean CloseMainMenu() {
		if (mMenuViewGroup != null
				&& mmainMenuView.getVisibility() == View.VISIBLE) {
			Animation am = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
		  	mmainMenuView.setAnimation(am);
		  	am.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mMenuViewGroup.dismiss();
				}
		  	});
		  	if (mChapterReadView != null)
		  		mChapterReadView.setControl(false);
		  	am.startNow();
		  	mmainMenuView.setVisibility(View.INVISIBLE);
			return true;
		} else {	return false; }
	}
	
	/**
	 * Opens or closes the custom menu; returning false keeps the system options menu from showing.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mmainMenuView.getVisibility() == View.VISIBLE) {
			CloseMainMenu();
		} else {
			OpenMainMenu();
		}
		return false;
	}
	
	PowerManager.WakeLock mWakeLock = null;
	
	/**
	 * Synchronized with Release so the lock object is created and dropped one at a time; the lock
	 * is created on first use.
	 */
	synchronized void acquire() {
		
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ChapterReader");
			// one release lets go of it however often it was acquired
			mWakeLock.setReferenceCounted(false);
		}
			mWakeLock.acquire();
	}
	
	/**
	 * Nulls the field as well, so TogleLock can treat mWakeLock != null as meaning this class
	 * holds the lock.
	 */
	synchronized void Release() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
	
	/**
	 * A static entry point for other code. It wakes only a paused instance, and setting mnCount to
	 * -5 makes TogleLock wait 9 ticks instead of 4 before the next release.
	 */
	public static void PowerUp() {
		if (s_MainActivity != null)
			s_MainActivity._PowerUp();
	}
	
	public void _PowerUp() {
		if (mbIsPause) {
			acquire();
			mnCount = -5;
		}
	}
	
	/**
	 * Counters and flags for TogleLock; mLastReacquireTime counts ticks and mLastTime stores a
	 * clock time, and both are only logged or kept.
	 */
	long mLastReacquireTime = 0;
	long mLastTime = 0;
	int mnPlayCount = 0;
	boolean bIsAutoResume = false;
	boolean bIsAutoStopWake = false;
	int mnCount = 0;
	
	/**
	 * Called once per MSG_UPDATEUI tick. While the activity is in front both counters are reset.
	 * While paused and playing on SDK 9 or later, it cycles the lock: held for 4 ticks, then
	 * released with bIsAutoStopWake set, then taken again once mnCount passes 20. The cycle starts
	 * only after onPause or PowerUp has acquired the lock.
	 */
	void TogleLock() {
		// 每秒判断一次唤醒和睡眠
		
		// 3000后开始统计唤醒
		mnCount++;
		mnPlayCount++;
		if (!mbIsPause) {
			mnPlayCount = 0;
			mnCount = 0;
		}
		// Sends one analytics event after more than 3000 paused ticks; its name depends on whether
		// the SDK is below NONOTIFY_VERSION.
		if (!mbHasSendSleepLong
				&& mnPlayCount > 3000) {
			mbHasSendSleepLong = true;
			if (getVersion() < NONOTIFY_VERSION) {
				MobclickAgent.onEvent(this, "sleeplong");
			} else {
				MobclickAgent.onEvent(this, "sleeplong23");
			}
		}
		if ((mBtPlay != null
				&& mBtPlay.isSelected() == true)
				|| mWakeLock != null) {
			if (getVersion() >= NONOTIFY_VERSION) {
				if (mWakeLock != null
				|| bIsAutoStopWake == true) {
					mLastReacquireTime++;
					if (mWakeLock == null) {
						// 睡眠一段时间后重新唤醒
						if (mnCount > 20) {
							if (bIsAutoStopWake) {
								bIsAutoStopWake = false;
								acquire();
								utility.Log("", "Acquire "+mnCount+" "+mLastReacquireTime);
								// 唤醒后重新开始计算睡眠时间
								mnCount = 0;
							}
							  mLastTime = System.currentTimeMillis();
						}
					} else {
						// 唤醒3秒后开始睡眠
						if (mnCount > 3) {
							bIsAutoStopWake = true;
							Release();
							utility.Log("", "Release Acquire "+mnCount+" "+mLastReacquireTime);
							mnCount = 0;

						}
					}
				}
			}
		} else {
			// Neither playing nor holding a lock, so the paused counters start over.
			mnPlayCount = 0;
			mnCount = 0;
		}
	}
	
	void ReAcquire() {
		TogleLock();
	}
	
	/**
	 * Brings up mainActivity only if its static instance shows it is still alive; resumeSelf does
	 * the same for this activity.
	 */
	void resumeMain() {
		if (mainActivity.s_MainActivity != null) {
			Intent in = new Intent();
			in.setClass(this, mainActivity.class);
			startActivity(in);
		}
	}
	
	void resumeSelf() {
		if (mainActivity.s_MainActivity != null) {
			Intent in = new Intent();
			in.setClass(this, ChapterReaderActivity.class);
			startActivity(in);
		}
	}
	
	/**
	 * Public hook that restarts the ten-second hide timer without opening the controls.
	 */
	public void DelayHideControl(){
		mHandler.removeMessages(MSG_TOGLECONTROL);
		mHandler.sendEmptyMessageDelayed(MSG_TOGLECONTROL, TOGLECONTROL_TIME);
	}
	/**
	 * Parses the SDK level string into an int, so "9" becomes 9.
	 */
	static public int getVersion() {
		final int sysVersion = Integer.parseInt(Build.VERSION.SDK);
		return sysVersion;
	}
	
	/**
	 * Keeps the long-sleep event to one send for each activity instance.
	 */
	boolean mbHasSendSleepLong = false;
}
