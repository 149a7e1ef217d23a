/*
 * Displays book text and reads it aloud in one of three modes: a local text file paged by
 * TextFileLoader, web chapters fetched through EsouParser, or a list of titles whose text comes
 * from HttpAnalyzer or a cached chapter-item list. Text-view swipes, the seek bar and gallery
 * wired in setRootView, and the TTS engine's empty callback all lead into NextPage, PrePage or
 * SeekPage. Those either render at once with ShowText or start a LoadChapterThread whose worker
 * fetches the data and posts ShowText back to mHandler. Fields such as mnCurPage, mnLastPlayOffset
 * and mStrPlayText are shared between those worker threads and the UI thread. The reading position
 * is written through DownloadData in SaveLastPlay and read back in LoadLastRead, and a static
 * registry of live activities stops handler work after OnDestroy.
 */
package com.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.azapp.itlsdq.R;
import com.base.EsouChaterHandle;
import com.base.EsouParser;
import com.base.EsuoChaterItem;
import com.base.EsuoTitle;
import com.base.HttpAnalyzer;
import com.base.HttpDownloader;
import com.base.umengutility;
import com.weldavo.TTSEngine;
import com.zalratec.MyTextView;
import com.zalratec.TTsTextParser;
import com.zalratec.TextFileLoader;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;
import com.melritix.BackgroundActivity;
import com.melritix.ChapterReaderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The three-argument constructor copies its mode and source from ChapterReaderActivity's static
 * fields, so those must be set before the view is built; setRootView must then be called before
 * the seek bar, gallery or status labels take part.
 */
public class ChapterReadView extends RelativeLayout {
	/**
	 * Delay in milliseconds (10 s) before the root handler gets MSG_TOGLECONTROL after a seek-bar
	 * change; each change removes and reposts it, so the count restarts on every move.
	 */
	static final int TOGLECONTROL_TIME = 10000;

	String Tag = "ChapterReadView";

	/**
	 * Keyed by the activity's string form with a dummy value; a key that is present means
	 * OnDestroy has not yet run for that activity. It is static, so every instance checks the same
	 * map.
	 */
	static HashMap<String, String> sMapAcitvity = new HashMap<String, String>();

	/**
	 * Static switch between the MyTextView reader (true) and the WebView (false); every show, hide
	 * and label path checks it.
	 */
	public static boolean mbUsingTxtReader = true;
	
	/**
	 * Read by CanPlayNext and cleared by ReSet; ShowText(int) sets it when a page is empty or when
	 * TTS is not playing.
	 */
	boolean mbIsPlayError = false;
	boolean mbIsPlayEnd = false;
	/**
	 * Counts 2-second TMMER ticks while a progress dialog exists, so a dialog left open is
	 * dismissed after about 42 s.
	 */
	int mnShowProgressCount = 0;

	ImageView mCloseAdbt = null;
	
	MyTextView myTextView = null;
	
	TitleInfo mCurTitleInfo = null;
	public List<TitleInfo> mTitleInfos = null;

	/**
	 * Time of the last automatic advance from the TTS empty callback; another automatic advance is
	 * held off for 10 s after it.
	 */
	long mnLastNextTime = 0;
	/**
	 * Counts CanPlayNext calls made while the error flag is set; once it passes 5, the flag is
	 * forced off so playback can continue.
	 */
	int mnErrorCount = 0;

	Activity m_context = null;
	ProgressDialog mProgressDialog = null;
	/**
	 * A Handler built with no looper argument uses the looper of the constructing thread, which is
	 * the UI thread for a view, so every message and post below runs there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (IsActivityOff(m_context)) // 页面不存活
				return;
			// The timeout for a progress dialog, queued by ShowProgressDlg; cancelProgress removes
			// it when loading ends in time.
			if (msg.what == TMMESSAGE) {
				mHandler.removeMessages(TMMESSAGE);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				if (utility.sbIsShowTimeOut) {
					Toast.makeText(m_context, "加载数据超时", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (MSG_SEEKPAGE == msg.what)  {
				// Debounced seek: the gallery position is 0-based and pages are 1-based, so a
				// selected position of 4 seeks page 5. The offset is cleared first so the target
				// page starts at its top.
				mnLastPlayOffset = 0;
				utility.Log(Tag, "SeekPage()" + mControlSeekBar.getProgress());
				if (mGallery != null)
					SeekPage(mGallery.getSelectedItemPosition() + 1);
				mHandler.removeMessages(MSG_SEEKPAGE);
			} else if (TMMER == msg.what)  {
				// Heartbeat posted first from setView and every 2 s after that until OnDestroy
				// removes it. A width of 5 px or less treats the ad layout as collapsed, so the
				// close button is hidden.
				if (umengutility.instance().IsShowCloseAdBt() && mCloseAdbt != null && mAdViewLayout != null && mAdViewLayout.getWidth() > 5) {
					mCloseAdbt.setVisibility(View.VISIBLE);
				} else if (mCloseAdbt != null) {
					mCloseAdbt.setVisibility(View.INVISIBLE); 
				}
				CheckPregressForTimeOut();
				mHandler.sendEmptyMessageDelayed(TMMER, 2000);
			} else if (TMMERSEEK == msg.what) {
				// Only cleared here; this message has no other effect.
				mHandler.removeMessages(TMMERSEEK);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Delay in milliseconds for the TMMESSAGE timeout after a load starts (40 s).
	 */
	int TIMEOUT = 40000;
	int SEEKTIMEOUT = 3000;
	/**
	 * Message codes 1, 3 and 4 stay distinct from the static MSG_SEEKPAGE, which is 2, because all
	 * of them share mHandler.
	 */
	int TMMESSAGE = 1;
	int TMMER = 3;
	int TMMERSEEK = 4;
	String APP_NAME = "";

	static int MSG_SEEKPAGE = 2;
	/**
	 * Set by LoadFile's worker once TextFileLoader has finished, so a later LoadLastRead does not
	 * start another load.
	 */
	boolean bisloadFileFinish = false;
	/**
	 * Debounce delay: each UI change removes the pending MSG_SEEKPAGE and posts it again, so the
	 * seek runs once, 1 s after the last change.
	 */
	static int MSG_SEEKPAGETIME = 1000;
	/**
	 * Character offset into the current page text where display and TTS resume; page changes reset
	 * it to 0.
	 */
	int mnLastPlayOffset = 0;
	int mnTotalPage = 0;
	/**
	 * Index of the 30-chapter group picked in mListView1; back() compares it with mnCurPage / 30.
	 */
	int mnShowTitlePos = 0;
	/**
	 * 1-based: the file page in TXT mode, the chapter sort id in WEB mode, and the chapter-item
	 * number in TITLE mode.
	 */
	int mnCurPage = 1;

	EsuoChaterItem mCurChapterData = null;
	EsuoTitle mCutTitle = null;
	SeekBar mControlSeekBar = null;
	String mstrLocalFileName = "";
	String mstrTitleName = "";
	TextView mTitleTextView = null;
	TextView mBtLeftTextView = null;
	TextView mBtRightTextView = null;
	TextView mCurPageTextView = null;
	TextView mTotalPageTextView = null;
	ImageButton mBtPlay = null;
	Handler mRootHandler = null;
	Gallery mGallery = null;
	SeekPageAdapter mSeekPageAdapter = null;
	ViewGroup mAdViewLayout = null;
	View mRootView = null;
	/**
	 * True while the gallery selection is being changed by code. Touches clear it, so
	 * onItemSelected seeks only for selections the user makes.
	 */
	boolean mbIsUpfromUi = true;
	public final int MSG_TOGLECONTROL = 21;
	
	/**
	 * True between onStartTrackingTouch and onStopTrackingTouch, so only a drag that really
	 * started schedules a seek when it ends.
	 */
	boolean mbIsStartSeek = false;

	int mPlayMode = ChapterReaderActivity.OPENMODE_TXT;

	ListView mListView1 = null;
	ListView mListBookPage = null;
	/**
	 * Chapters of the current 30-chapter group. The worker in _LoadChapter assigns it and
	 * bookpageAdapter reads it on the UI thread.
	 */
	List<EsouChaterHandle.EsuoChater> mlstChapters = null;
	
	bookpageAdapter mbookpageAdapter = null;
	MainAdapter mMainAdapter = null;
	MenuDialog mMenuDialog = null;

	View.OnClickListener mOnMoreClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	View.OnClickListener mOnFinishMoreClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * Each handled code updates the info's state fields, writes the record with UpdateOrInsert and
	 * calls ivalidate on the downloader. It returns -1 for a null info, and 0 otherwise, including
	 * for codes that are not handled.
	 */
	MenuDialog.MenuListener mMenuListener = new MenuDialog.MenuListener() {
		@Override
		public int OnMessage(int what, TitleInfo info) {
			if (info == null)
				return -1;
			int ret = 0;
			switch (what) {
			case 3:
				// Code 3 clears both the error and finish fields, and code 4 sets the error field
				// to 2, so the same record can move between these two states.
				info.mnConnectError = 0;
				info.mnIsFinish = 0;
				Toast.makeText(
						m_context,
						(info.mStrTitle + "继续下载"),
						Toast.LENGTH_SHORT).show();
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				HttpDownloader.Instance().ivalidate();
				break;
			case 4:
				info.mnConnectError = 2;
				info.mnIsFinish = 0;
				Toast.makeText(
						m_context,
						(info.mStrTitle + "暂停下载"),
						Toast.LENGTH_SHORT).show();
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				HttpDownloader.Instance().ivalidate();
				break;
			case 6:
				info.mnIsFinish = 3;
				Toast.makeText(
						m_context,
						(info.mStrTitle + "删除下载任务"),
						Toast.LENGTH_SHORT).show();
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				HttpDownloader.Instance().ivalidate();
				break;
			case 10:
				info.mnConnectError = 0;
				info.mnIsFinish = 4;
				info.mnFinishSize = 0;
				info.mnTotalSize = 0;
				// The record is zeroed and saved whether or not the delete succeeds; the toast
				// appears only when File.delete returns true.
				File f = new File(info.mStrLocalUrl);
				if (f != null && f.delete()) {
					Toast.makeText(
							m_context,
							("删除文件 " + info.mStrLocalUrl),
							Toast.LENGTH_SHORT).show();
				}
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				HttpDownloader.Instance().ivalidate();
				break;
			}
			return ret;
		}
	};

	/**
	 * Every file or network load runs on one of these threads so the UI thread is not blocked;
	 * results return through mHandler.post.
	 */
	public class LoadChapterThread extends Thread {
		Runnable mRunnable = null;

		public LoadChapterThread(Runnable run) {
			mRunnable = run;
		}

		@Override
		public void run() {
			if (mRunnable != null)
				mRunnable.run();
		}
	}

	public ChapterReadView(Context context, MenuDialog dlg, EsuoTitle title) {
		super(context);
		m_context = (Activity) context;
		utility.Log(Tag, "Load ChapterReadView return  " +  context);
		mMenuDialog = dlg;
		mCurTitleInfo = null;
		mTitleInfos = null;
		mPlayMode = ChapterReaderActivity.sOpenMode;
		if (ChapterReaderActivity.sOpenMode == ChapterReaderActivity.OPENMODE_TXT) {
			mstrLocalFileName = ChapterReaderActivity.sLocalTxtName;
			mstrTitleName = ChapterReaderActivity.sstrTitleName;
		}
		if (ChapterReaderActivity.sOpenMode == ChapterReaderActivity.OPENMODE_TITLE) {
			mCurTitleInfo = ChapterReaderActivity.sTitleInfo;
			List<TitleInfo> infos = ChapterReaderActivity.sTitleInfos;
			// Only infos with a non-null title that does not start with '#' are kept, in source
			// order; "#a" is dropped and "a#b" is kept.
			mTitleInfos = new ArrayList<TitleInfo>();
			if (infos != null) {
				for (int i = 0; i < infos.size(); i++) {
					TitleInfo info = infos.get(i);
					if (info != null && info.mStrTitle != null && info.mStrTitle.indexOf('#') != 0)
						mTitleInfos.add(infos.get(i));
				}
			}
		}
		mCutTitle = title;
		// The activity is registered before setView, because the loads and progress dialogs that
		// setView starts return at once when IsActivityOff is true.
		PutActivity(m_context);
		setView();
	}
	
	/**
	 * The cast requires a mainActivity context. The mode stays at its field default, OPENMODE_TXT,
	 * with an empty file name.
	 */
	public ChapterReadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = (mainActivity) context;
		PutActivity(m_context);
		setView();
	}
	
	static void PutActivity(Activity activity){
		sMapAcitvity.put(activity + "", "1");
	}
	
	static void DelActivity(Activity activity){
		// After removal, IsActivityOff returns true for every instance that holds this activity,
		// so their posted work does nothing.
		sMapAcitvity.remove(activity + "");
	}
	
	static boolean IsActivityOff(Activity activity){
		 boolean isoff = !sMapAcitvity.containsKey(activity + "");
		 return isoff;
	}

	/**
	 * Called on each TMMER tick. While a dialog exists the counter climbs; on the 21st tick (about
	 * 42 s) the dialog is dismissed and counting starts again.
	 */
	void CheckPregressForTimeOut() {
		if (mProgressDialog != null) {
			mnShowProgressCount++;
			if (mnShowProgressCount > 20) {
				mProgressDialog.dismiss();
				mnShowProgressCount = 0;
			}
		} else 
			mnShowProgressCount = 0;
	}

	/**
	 * TXT example: page 10 of 10 is the end. WEB example: chapter_count 120 with mnCurPage 120 is
	 * the end.
	 */
	boolean IsEndPage() {
		boolean IsEnd = false;
		if (mPlayMode == ChapterReaderActivity.OPENMODE_TXT) {
			if (mnCurPage >= mnTotalPage)
				IsEnd = true;
		} else if (mPlayMode == ChapterReaderActivity.OPENMODE_WEB) {
			if (mCutTitle != null && mCutTitle.chapter_count <= mnCurPage)
				IsEnd = true;
		} else if (mPlayMode == ChapterReaderActivity.OPENMODE_TITLE) {
			// With chapter items, mnCurPage is the item number from 1, and the end is reached once
			// it is no longer below the size.
			if (mChaterItems != null && mChaterItems.size() > mnCurPage) {
				IsEnd = false;
			} else if (mTitleInfos != null && mTitleInfos.size() > 0 && mCurTitleInfo != null && mCurTitleInfo.mStrTitle != null) {
				TitleInfo lastInfo = mTitleInfos.get(mTitleInfos.size() - 1);
				if (lastInfo != null && lastInfo.mStrTitle != null && !lastInfo.mStrTitle.endsWith(mCurTitleInfo.mStrTitle)) {
					IsEnd = false; 
				} else 
					IsEnd = true;
			} else 
				IsEnd = true;
		}
		return IsEnd;
	}

	boolean CanPlayNext() {
		boolean bTobeNext= false;
		utility.Log(Tag, "CanPlayNext " + IsEndPage() + " " + mbIsPlayError + " " + mbIsPlayEnd + " " + mbIsLoadPageFinish);
		
		// TXT mode needs only "not at end"; the other modes also need no error, no play end and a
		// finished load.
		if  (IsEndPage()) {
			bTobeNext = false;
		} else if (mPlayMode == ChapterReaderActivity.OPENMODE_TXT) {
			bTobeNext = true;
		} else {
			if (mbIsPlayError) {
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
			}
			// Recovery from errors: calls 1 to 6 with the flag set raise the count to 6, and the
			// 7th call clears the flag and marks the load finished, so it can return true.
			if (mnErrorCount > 5) {
				mnErrorCount = 0;
				mbIsPlayError = false;
				mbIsLoadPageFinish = true;
			} else if (mbIsPlayError) {
				mnErrorCount++;
			}
			
			if (!mbIsPlayError && !mbIsPlayEnd && mbIsLoadPageFinish) {
				bTobeNext = true;
			}
		}
		return bTobeNext;
	}

	/**
	 * Called before every navigation and load, so CanPlayNext judges only the page now loading.
	 */
	void ReSet() {
		mbIsPlayError = false;
		mbIsPlayEnd = false;
		mbIsLoadPageFinish = true;
	}

	/**
	 * Called from worker threads. The old dialog is dismissed on the calling thread, while the new
	 * one is created in a runnable posted to mHandler; cancelling it stops TTS through OnStop.
	 */
	void ShowProgressDlg(final String title, final String message, final int DelayMsg, final int DelayTime) {
		if (IsActivityOff(m_context) || m_context == null)
			return;
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				public void run() {
					mProgressDialog = ProgressDialog.show(m_context, title,
							message, true, true,
							new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									OnStop();
								}
							});
				}
			});
		}

		// Queued after the creation runnable, so with TMMESSAGE and 40000 ms the dialog is
		// dismissed 40 s later unless cancelProgress removes the message first.
		mHandler.sendEmptyMessageDelayed(DelayMsg, DelayTime);
	}

	void cancelProgress() {
		if (IsActivityOff(m_context) || m_context == null)
			return;
		// The 500 ms delay lets the creation runnable posted by ShowProgressDlg run first, so the
		// dismiss reaches the new dialog and not an older one.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					if (mHandler != null) {
						mHandler.removeMessages(TMMESSAGE);
					}
				}
			}
		}, 500);
	}

	/**
	 * Inflates the layout into this view and hides the alternative views. It attaches adapters and
	 * listeners, then starts the mode's first load and the TMMER heartbeat.
	 */
	void setView() {
		APP_NAME = getResources().getString(R.string.app_name);
		LayoutInflater.from(m_context).inflate(R.layout.chapterreadview, this);
		mCloseAdbt = (ImageView)findViewById(R.id.closeadbt);
		mCloseAdbt.setVisibility(View.GONE);
		mListView1 = (ListView) findViewById(R.id.listView1);
		mListBookPage = (ListView) findViewById(R.id.listView2);
		findViewById(R.id.listView3).setVisibility(View.GONE);
		// ARGB colour with alpha 0x20 over black, so both lists keep a faint dark background.
		mListView1.setBackgroundColor(0x20000000);
		mListBookPage.setBackgroundColor(0x20000000);
		mWebView = (WebView) findViewById(R.id.webView1);
		myTextView = (MyTextView) findViewById(R.id.txtreader);
		mWebView.setVisibility(View.GONE);
		myTextView.setVisibility(View.GONE);
		findViewById(R.id.button1).setVisibility(View.GONE);

		mMainAdapter = new MainAdapter();
		mListView1.setAdapter(mMainAdapter);
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {// 显示上次阅读的、
					// Resuming needs text already in mStrPlayText; otherwise LoadLastRead reloads
					// the saved position.
					if ((mCurChapterData != null && mStrPlayText != null && mStrPlayText.length() > 0)
							|| (mPlayMode == ChapterReaderActivity.OPENMODE_TXT && mStrPlayText != null && mStrPlayText.length() > 0) 
							|| (mPlayMode == ChapterReaderActivity.OPENMODE_TITLE && mStrPlayText != null && mStrPlayText.length() > 0))
						ShowTxtReader();
					else
						LoadLastRead(false);
				} else {
					// Row 0 is the resume row, so row 3 maps to group index 2, which is passed to
					// getChapterUrl with a group size of 30.
					mnShowTitlePos = arg2 - 1;
					String strUrl = EsouParser.Instance().getChapterUrl(
							mnShowTitlePos, 30, mCutTitle.nid);
					LoadChapter(strUrl);
				}
			}
		});
		mListBookPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				EsouChaterHandle.EsuoChater info = mlstChapters.get(arg2);
				// The chapter's sort value becomes the current page, and the offset is cleared so
				// the chapter opens at its top.
				mnCurPage = info.sort;
				mnLastPlayOffset = 0;
				LoadChapterData(mnCurPage);
			}
		});
		mbookpageAdapter = new bookpageAdapter();
		mListBookPage.setAdapter(mbookpageAdapter);
		mListBookPage.setVisibility(View.GONE);

		// TXT and TITLE modes restore the last position at once. WEB mode only sets the chapter
		// total and waits for the user to pick from the group list.
		if (mPlayMode == ChapterReaderActivity.OPENMODE_TXT) {
			LoadLastRead(false);
		} else if (mPlayMode == ChapterReaderActivity.OPENMODE_WEB && mCutTitle != null) {
			mnTotalPage = mCutTitle.chapter_count;
		} else  if (mPlayMode == ChapterReaderActivity.OPENMODE_TITLE) {
			mnTotalPage = 1;
			mnCurPage = 1;
			LoadLastRead(false);
		}
		// Swipes go through NextPage(false) and PrePage, which try the text view's own sub-pages
		// before changing page.
		myTextView.SetScallListener(new MyTextView.OnScallto(){
			@Override
			public void OnScallTo(boolean next) {
				if (next) {
					NextPage(false);
				} else {
					PrePage();
				}
			}

			@Override
			public void ScallNotify() {
				if (myTextView != null) {
					myTextView.post(new Runnable(){
						@Override
						public void run() {
							if (mbUsingTxtReader && myTextView != null && mPlayMode != ChapterReaderActivity.OPENMODE_TITLE) {
								// Label format for TXT and WEB: " 5(2)/40" means page 5, sub-page
								// 2, of 40 pages. TITLE mode shows " sub-page/sub-page count".
								mBtRightTextView.setText(" " + mnCurPage + "(" + myTextView.getCurSubPage() + ")/" + mnTotalPage);
							} else if (mPlayMode == ChapterReaderActivity.OPENMODE_TITLE && mCurTitleInfo != null) {
								if (mbUsingTxtReader && myTextView != null) {
									mBtRightTextView.setText(" " + myTextView.getCurSubPage() + "/" + myTextView.getPageCounts());
								} else {
									mBtRightTextView.setText(" 1/1");
								}
								mTitleTextView.setText(
										getResources().
										getString(R.string.app_name) + "   " + mCurTitleInfo.mStrTitle);

							}
						}});
				}
			}});
		
		ReflashTitle(false);
		// Starts the 2-second TMMER heartbeat that runs until OnDestroy.
		mHandler.sendEmptyMessageDelayed(TMMER, 2000);
	}

	void ShowTxtReader() {
		if (mbUsingTxtReader && myTextView != null) 
			myTextView.setVisibility(View.VISIBLE);
		else 
			mWebView.setVisibility(View.VISIBLE);
		mListView1.setVisibility(View.GONE);
		mListBookPage.setVisibility(View.GONE);
	}
	
	void LoadFile() {
		// Shows the dialog, loads the file, sets the finished flag and cancels the dialog, all on
		// the worker. LoadLastRead(true) is then posted, so the position is restored on the UI
		// thread after loading.
		LoadChapterThread loadChapterThread = new LoadChapterThread(new Runnable() {
			@Override
			public void run() {
				ShowProgressDlg("提示", "正在加载小说文件", TMMESSAGE, TIMEOUT);
				TextFileLoader.instance().loadFile(m_context, mstrLocalFileName);
				bisloadFileFinish = true;
				cancelProgress();
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						LoadLastRead(true);
					}
				});
			}
		});
		loadChapterThread.start();
	}
	
	/**
	 * Passing true says the file is already loaded. The first call in TXT mode starts LoadFile and
	 * carries on below without waiting; LoadFile later calls back with true to run the restore
	 * again.
	 */
	void LoadLastRead(boolean bisloadFileFinish1) {
		if (bisloadFileFinish1 == false && bisloadFileFinish == false 
				&& mPlayMode == ChapterReaderActivity.OPENMODE_TXT && mstrLocalFileName != null) {
			LoadFile();
		} // 否则打开上次浏览的信息
		if (mPlayMode == ChapterReaderActivity.OPENMODE_TXT) {
			mListView1.setVisibility(View.GONE);
			mListBookPage.setVisibility(View.GONE);
			if (mbUsingTxtReader && myTextView != null) 
				myTextView.setVisibility(View.VISIBLE);
			else 
				mWebView.setVisibility(View.VISIBLE);
			if (mstrLocalFileName != null) {
				TitleInfo info = null;
				// First looks up the record under the full name. A name with one colon, such as
				// "a.txt:x", is then cut to "a.txt", and that shorter name is used if the first
				// lookup found nothing.
				info = DownloadData.Instance().getTitleInfo(null, "txt", "local", mstrLocalFileName);
				String[] val = mstrLocalFileName.split(":");
				if (val.length == 2) {
					mstrLocalFileName = val[0];
				}
				mnTotalPage = TextFileLoader.instance().getTotalPage();
				if (info == null) 
					info = DownloadData.Instance().getTitleInfo(null, "txt", "local", mstrLocalFileName);
				if (info != null && info.mStrUrl != null) {
					// Saved format "page,0,offset[,isnew]" from SaveLastPlay; "12,0,340,isnew"
					// gives page 12 and offset 340. Records without "isnew" have their page mapped
					// through getPageByOld.
					String[] values = info.mStrUrl.split(",");
					if (values != null && values.length >= 2) {
						mnCurPage = String2Int(values[0]);
						if (!info.mStrUrl.contains("isnew")) {
							mnCurPage = TextFileLoader.instance().getPageByOld(mnCurPage);
						}
						mnLastLoadPage = mnCurPage;
						if (values.length >= 3) 
							mnLastPlayOffset = String2Int(values[2]);
					}
				}
				// Pages are 1-based and String2Int returns 0 for a missing or bad number, so the
				// page is clamped to at least 1.
				mnCurPage = Math.max(1, mnCurPage);
				ShowText(mnCurPage);
			}
		} else if (mCutTitle != null && mPlayMode == ChapterReaderActivity.OPENMODE_WEB) {
			mnTotalPage = mCutTitle.chapter_count;
			TitleInfo info = null;
			// An empty title name falls back to the book name. The record is looked up only when
			// the title name contains the book name.
			if (mstrTitleName == null || mstrTitleName.length() <= 0) {
				mstrTitleName = mCutTitle.name;
			}
			if (mstrTitleName != null) {
				if (mstrTitleName.contains(mCutTitle.name))
					info = DownloadData.Instance().getTitleInfo(null, "txt", "web", mstrTitleName);
			}
			if (info != null && info.mStrUrl != null) {
				String[] values = info.mStrUrl.split(",");
				int Seek = 0;
				if (values != null && values.length >= 2) {
					mnCurPage = String2Int(values[0]);
					mnLastLoadPage = mnCurPage;
					// The second field is parsed but only logged.
					Seek = String2Int(values[1]);
					if (values.length >= 3) {
						mnLastPlayOffset = String2Int(values[2]);
						utility.Log(Tag, "setview Seek mnLastPlayOffset " +  mnLastPlayOffset);
					}
				}
				utility.Log(Tag, "SeekPage " +  mnCurPage + " " + Seek);
				if (mnCurPage != 0) {
					utility.Log(Tag, "SeekPage " +  mnCurPage);
					SeekPage(mnCurPage);
				}
			}
		} else if (mCurTitleInfo != null && mPlayMode == ChapterReaderActivity.OPENMODE_TITLE) {// 处理上次阅读的
			mnTotalPage = 1;
			TitleInfo info = null;
			info = DownloadData.Instance().getTitleInfo(null, mCurTitleInfo.mStrProvince, mCurTitleInfo.mStrCity,
					mCurTitleInfo.mStrTitle);
			if (info == null) {
				info = mCurTitleInfo;
			}
			// mPlayOffset uses "offset,item" from SaveLastPlay; "120,3" gives offset 120 and item
			// 3. SeekPage in this mode ignores its argument and loads item mnCurPage.
			if (info != null && info.mStrUrl != null) {
				mCurTitleInfo = info;
				if (info.mPlayOffset != null) {
					mnCurPage = 1;
					mnLastLoadPage = 1;
					String[] values = info.mPlayOffset.split(",");
					if (values != null && values.length >= 1) {
						mnLastPlayOffset = String2Int(values[0]);
					}
					if (values != null && values.length >= 2) {
						mnCurPage = String2Int(values[1]);
					}
				}
				utility.Log(Tag, "SeekPage " +  mnCurPage + " " + mnLastPlayOffset);
				if (mnCurPage != 0) {
					utility.Log(Tag, "SeekPage " +  mnCurPage);
					SeekPage(mnCurPage);
				}
			}
			// A bookmark title has the form "name:offset"; the part before the colon finds the
			// base record, which replaces mCurTitleInfo when it exists.
			if (info.mStrTitle.contains(":")) {
				String[] val = info.mStrTitle.split(":");
				if (val.length == 2) {
					String title = val[0];
					TitleInfo info1 = DownloadData.Instance().getTitleInfo(null,
								mCurTitleInfo.mStrProvince,
								mCurTitleInfo.mStrCity, title);
					if (info1 != null)
						mCurTitleInfo = info1;
				}
			}
		}
		// Both controls are null until setRootView. Setting the adapter again makes the gallery
		// rebuild with the new count.
		if (mGallery != null)
			mGallery.setAdapter(mSeekPageAdapter);
		if (mControlSeekBar != null)  {
			mControlSeekBar.setMax(mnTotalPage);
			mControlSeekBar.setProgress(mnCurPage);
		}
	}

	//UI改变到程序改变
	void UpdataProgress() {
		// Each call cancels any pending seek and posts it again 1 s later, so dragging seeks only
		// once.
		if (mHandler != null) {
			mHandler.removeMessages(MSG_SEEKPAGE);
			mHandler.removeMessages(TMMERSEEK);
			mHandler.sendEmptyMessageDelayed(TMMERSEEK, SEEKTIMEOUT);
			mHandler.sendEmptyMessageDelayed(MSG_SEEKPAGE, MSG_SEEKPAGETIME);
		}
		// Progress 0 leaves the gallery where it is. Gallery positions are 0-based and pages are
		// 1-based, so progress 5 selects item 4.
		if (mControlSeekBar.getProgress() >= 1) {
			if (mGallery.getSelectedItemPosition() != mControlSeekBar.getProgress() - 1) {
				// Set before setSelection so the onItemSelected this triggers does not call
				// UIToPage back.
				mbIsUpfromUi = true;
				mGallery.setSelection(mControlSeekBar.getProgress() - 1);
			}
		}
	}
	//UI去跳转页
	void UIToPage (int nPage) {
		// Pages outside 1..max are ignored, so UINextPage at the last page and UIPrePage at page 1
		// do nothing.
		if (mControlSeekBar != null && nPage <= mControlSeekBar.getMax()
				&& nPage >= 1) {
			mControlSeekBar.setProgress(nPage);
			UpdataProgress();
			// setProgress above fires onProgressChanged at once, and that removes MSG_SEEKPAGE, so
			// the seek is posted again here after it.
			mHandler.removeMessages(MSG_SEEKPAGE);
			mHandler.sendEmptyMessageDelayed(MSG_SEEKPAGE, MSG_SEEKPAGETIME);
		}
	}

	//UI去下一页
	void UINextPage () {
		if (mControlSeekBar != null) {
			UIToPage(mControlSeekBar.getProgress() + 1);
		}
	}
	
	//UI去前一页
	void UIPrePage () {
		if (mControlSeekBar != null) {
			UIToPage(mControlSeekBar.getProgress()  - 1);
		}
	}
	
	/**
	 * Returns 0 for null or non-numeric input; callers treat 0 as "no saved value".
	 */
	public static int String2Int(String str) {
		int value = 0;
		try {
			value = Integer.parseInt(str);			
		} catch (Exception e) {
			value = 0;
		}
		return value;
	}
	
	/**
	 * Posting lets workers call this; _ReflashTitle touches views, so it must run on the UI
	 * thread.
	 */
	void ReflashTitle(final boolean bIsSeeking) {
		if (mHandler != null) {
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					_ReflashTitle(bIsSeeking);
				}});
		}
	}

	/**
	 * While seeking, the page label shows the seek bar's progress instead of mnCurPage, so it
	 * follows the drag before any load.
	 */
	void _ReflashTitle(boolean bIsSeeking) {
		if (mTitleTextView != null ) {
			if  (mPlayMode == ChapterReaderActivity.OPENMODE_TXT && mstrLocalFileName != null) {
				String name = mstrLocalFileName;
				// Only the part after the last slash is shown, and only if at least two characters
				// follow the slash; "/sd/ab" shows "ab", while "/sd/a" shows the whole path.
				int nbegin = mstrLocalFileName.lastIndexOf("/", mstrLocalFileName.length());
				if (nbegin != -1 && nbegin + 2 < mstrLocalFileName.length()) 
					name = mstrLocalFileName.substring(nbegin + 1);
				
				mTitleTextView.setText(APP_NAME
						+ "   " + name);
				
				if (bIsSeeking) {
					mCurPageTextView.setText("" + mControlSeekBar.getProgress());
					mTotalPageTextView.setText("" + mnTotalPage);
				} else {
					mCurPageTextView.setText("" + mnCurPage );
					mTotalPageTextView.setText("" + mnTotalPage);
				}
				
				if (mbUsingTxtReader && myTextView != null) 
					mBtRightTextView.setText(" " + mnCurPage + "(" + myTextView.getCurSubPage() + ")/" + mnTotalPage);
				else 
					mBtRightTextView.setText(" " + mnCurPage + "/" + mnTotalPage);
			} else if (mPlayMode == ChapterReaderActivity.OPENMODE_WEB && mCutTitle != null && mCurChapterData != null) {
				if (bIsSeeking) {
						mCurPageTextView.setText("" + mControlSeekBar.getProgress());
						mTotalPageTextView.setText("" + mnTotalPage);
				} else {
					mCurPageTextView.setText("" + mnCurPage);
					mTotalPageTextView.setText("" + mnTotalPage);
				}
				if (mbUsingTxtReader && myTextView != null) 
					mBtRightTextView.setText(" " + mnCurPage + "(" + myTextView.getCurSubPage() + ")/" + mCurChapterData.chapter_count);
				else 
					mBtRightTextView.setText(" " + mnCurPage + "/" + mCurChapterData.chapter_count);
				
				mTotalPageTextView.setText("" + mnTotalPage);
				mCurPageTextView.setText("" + mnCurPage);
				String name = mCutTitle.name;
				mTitleTextView.setText(APP_NAME
						+ "   " + name + "_" + mCurChapterData.chapter_name);
			} else if ( mPlayMode == ChapterReaderActivity.OPENMODE_TITLE && mCurTitleInfo != null) {
				mTotalPageTextView.setText("" + 1);
				mCurPageTextView.setText("" + 1);
				if (mbUsingTxtReader && myTextView != null) 
					mBtRightTextView.setText(" " + myTextView.getCurSubPage() + "/" + myTextView.getPageCounts());
				else 
					mBtRightTextView.setText(" 1/1");
				mTitleTextView.setText(APP_NAME + "   " + mCurTitleInfo.mStrTitle);
			} else {
				if (mCutTitle != null && mCutTitle.name != null)
					mTitleTextView.setText(APP_NAME + "   " + mCutTitle.name);
			}
		}
	}

	/**
	 * One resume row plus one row per 30-chapter group; chapter_count 61 gives (60 / 30 + 1) + 1 =
	 * 4 rows, and 0 chapters gives none.
	 */
	class MainAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (mCutTitle != null && mCutTitle.chapter_count > 0) {
				return ((mCutTitle.chapter_count - 1) / 30 + 1) + 1;
			}
			return 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view = m_context.getLayoutInflater().inflate(
					R.layout.listitem3, null);
			TextView text = (TextView) view.findViewById(R.id.TextView01);
			if (text != null) {
				text.setTextColor(0xff003399);
			}
			TextView verinfo = (TextView) view.findViewById(R.id.verinfo);
			ImageView more = (ImageView) view.findViewById(R.id.ImageView01);
			ImageView more2 = (ImageView) view.findViewById(R.id.ImageView02);
			ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar);
			bar.setVisibility(View.GONE);
			if (arg0 == 0) {
				text.setText("加载上次阅读的章节");
			} else {
				// Row n covers chapters (n-1)*30 through (n-1)*30+29; row 2 shows 30 to 59.
				text.setText((arg0 - 1) * 30 + " 到 " + ((arg0 - 1) * 30 + 29)
						+ "章");
			}
			// Odd rows get a light grey tint, so the rows alternate.
			if ((arg0 & 0x01) != 0) {
				view.setBackgroundColor(0x20808080);
			}
			return view;
		}
	}
	
	/*************************************GALLERY*********************************************/
	class SeekPageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// TITLE mode counts chapter items when they are loaded, otherwise the filtered title
			// list. Other modes use one cell per page.
			if  (ChapterReaderActivity.OPENMODE_TITLE == mPlayMode) {
				if (mChaterItems != null) {
					return mChaterItems.size();
				} else if (mTitleInfos != null) {
					return mTitleInfos.size();
				}
				return 0;
			}
			
			return mnTotalPage;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view = null;
			if (ChapterReaderActivity.OPENMODE_TITLE == mPlayMode) {
				view = m_context.getLayoutInflater().inflate(
						R.layout.cityitem2, null);
				TextView text = (TextView) view.findViewById(R.id.TextView01);
				if (text != null) {
					text.setTextColor(0xff003399);
				}
				View check = view.findViewById(R.id.imageView1);
				// Chapter items are numbered from 1 and always show the check view; title infos
				// show it only when HttpAnalyzer reports that title as finished.
				if (mChaterItems != null  && mChaterItems.size() > arg0){
					EsuoChaterItem item = mChaterItems.get(arg0);
					if (item != null && item.name != null) {
						text.setText((arg0 + 1) + ". "+ item.chapter_name);
						check.setVisibility(View.VISIBLE);
					}
				} else if (mTitleInfos != null && mTitleInfos.size() > arg0) {
					TitleInfo info = mTitleInfos.get(arg0);
					if (info != null && info.mStrTitle != null) {
						text.setText((arg0 + 1) + ". "+ info.mStrTitle);
						if (HttpAnalyzer.instance().IsFinish(info))
							check.setVisibility(View.VISIBLE);
					}
				}
			} else {
				view = m_context.getLayoutInflater().inflate(
						R.layout.cityitem, null);
				TextView text = (TextView) view.findViewById(R.id.TextView01);
				// One cell per 1-based page or chapter number.
				text.setText("第" + (arg0 + 1) + "章");
			}
			return view;
		}

	}
	
// 章节分页
	class bookpageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Empty until _LoadChapter has filled mlstChapters.
			return mlstChapters == null ? 0 : mlstChapters.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			EsouChaterHandle.EsuoChater info = mlstChapters.get(arg0);
			View view = m_context.getLayoutInflater().inflate(
					R.layout.listitem2, null);
			TextView text = (TextView) view.findViewById(R.id.TextView01);
			if (text != null) {
				text.setTextColor(0xff003399);
			}
			TextView verinfo = (TextView) view.findViewById(R.id.verinfo);
			ImageView moreBt = (ImageView) view.findViewById(R.id.ImageView02);
			ImageView isCurPage = (ImageView) view.findViewById(R.id.ImageView03);
			ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar);
			bar.setVisibility(View.GONE);
			((View) isCurPage.getParent()).setVisibility(View.GONE);
			((View) moreBt.getParent()).setVisibility(View.VISIBLE);
			((View) moreBt.getParent()).setTag(info);
			((View) moreBt.getParent()).setOnClickListener(mOnFinishMoreClick);

			moreBt.setOnClickListener(mOnFinishMoreClick);
			moreBt.setVisibility(View.GONE);
			{
				text.setText(info.chapter_name);
			}
			if ((arg0 & 0x01) != 0) {
				view.setBackgroundColor(0x20808080);
			}
			return view;
		}

	}
	/**
	 * Set from outside after a text-size change; OnResume re-lays the visible text when it is set,
	 * then clears it.
	 */
	public boolean bIsSetTextSize = false;
	/**
	 * Applies background and brightness, then finds the controls inside parent. All seek and
	 * gallery wiring depends on the seek bar being found there.
	 */
	public void setRootView(ViewGroup parent, Handler rootHandler) {
		if (parent != null) {
			mRootView = parent;
			BackgroundActivity.setScreenBrightness(m_context);
			BackgroundActivity.getBackResource(m_context, 0, parent);
			BackgroundActivity.getBackResource(m_context, 0, this);
			mRootHandler = rootHandler;
			mControlSeekBar = (SeekBar) parent.findViewById(R.id.control_seekbar);
			if (mControlSeekBar != null) {
				mAdViewLayout = (ViewGroup) parent.findViewById(R.id.adView);
				mTitleTextView = (TextView) parent.findViewById(R.id.titletext);
				mBtLeftTextView = (TextView) parent.findViewById(R.id.book_name);
				mBtLeftTextView.setVisibility(View.GONE);
				mBtRightTextView = (TextView) parent.findViewById(R.id.playtime);
				mCurPageTextView = (TextView) parent.findViewById(R.id.curpage);
				mTotalPageTextView = (TextView) parent.findViewById(R.id.totalpage);
				mBtPlay = (ImageButton) parent.findViewById(R.id.control_play_toggle);
				mGallery = (Gallery) parent.findViewById(R.id.Gallery01);
				mControlSeekBar.setMax(mnTotalPage);
				mControlSeekBar.setProgress(mnCurPage);
				mSeekPageAdapter = new SeekPageAdapter();
				mGallery.setAdapter(mSeekPageAdapter);
				mGallery.setUnselectedAlpha((float) 0.7);
				mGallery.setSpacing(2);
				if (mBtLeftTextView != null) {
					mBtLeftTextView.setText(umengutility.instance().getNotifyMessage());
				}
				// TITLE mode hides the seek group and makes the gallery 100 px tall, because
				// navigation happens through the gallery items.
				if (mPlayMode == ChapterReaderActivity.OPENMODE_TITLE) {
					View control = parent.findViewById(R.id.seekgroup);
					if (control != null) 
						control.setVisibility(View.GONE);
					ViewGroup.LayoutParams param = mGallery.getLayoutParams();
					if (param != null) {
						param.height = 100;
						mGallery.setLayoutParams(param);
					}
				}
				
				if (mnCurPage != 0) {
					// The gallery is 0-based, so page 3 selects item 2.
					mGallery.setSelection(mnCurPage - 1);
				}

				mGallery.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						mbIsUpfromUi = false;
						return false;
					}});
				mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// Only selections the user makes lead to a seek; selections set by code
						// keep mbIsUpfromUi true.
						if (!mbIsUpfromUi) {
							UIToPage(arg2 + 1);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {}
				});
				mControlSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// A finished drag schedules the seek 1 s later, because onProgressChanged
						// cancels the one UpdataProgress posts.
						if (mbIsStartSeek) {
							utility.Log(Tag, "SeekPage onStopTrackingTouch");
							mbIsStartSeek = false;
							mHandler.removeMessages(MSG_SEEKPAGE);
							mHandler.sendEmptyMessageDelayed(MSG_SEEKPAGE, MSG_SEEKPAGETIME);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						utility.Log(Tag, "SeekPage onStartTrackingTouch");
						mbIsStartSeek = true;
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// During a drag the labels show the dragged page and the gallery follows,
						// but no load starts yet.
						ReflashTitle(true);
						UpdataProgress();
						// 控制栏计时
						mHandler.removeMessages(MSG_SEEKPAGE);
						if (mRootHandler != null) {
							mRootHandler.removeMessages(MSG_TOGLECONTROL);
							mRootHandler.sendEmptyMessageDelayed(MSG_TOGLECONTROL, ChapterReadView.TOGLECONTROL_TIME);
						}
					}});
				if (mPlayMode == ChapterReaderActivity.OPENMODE_TXT) {
					UpdataCurPage(mnCurPage);
				} else {
					UpdataCurPage(mnCurPage);
				}
				
				mGallery.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent ev) {
						// replaces the listener above, so it clears the echo flag too
						mbIsUpfromUi = false;
						mHandler.removeMessages(MSG_SEEKPAGE);
						mHandler.removeMessages(TMMERSEEK);
						mHandler.sendEmptyMessageDelayed(TMMERSEEK, SEEKTIMEOUT);
						mHandler.sendEmptyMessageDelayed(MSG_SEEKPAGE, MSG_SEEKPAGETIME);
						
					    // Touching the gallery also pushes back the activity's automatic hiding of
					    // the controls.
					    if (m_context != null && m_context instanceof ChapterReaderActivity) 
							((ChapterReaderActivity) m_context).DelayHideControl();
						return false;
					}
				});
				
				mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// Only TITLE mode loads on a tap. With chapter items the item number is
						// set; otherwise the tapped title becomes current, and both paths load at
						// once.
						if (mPlayMode == ChapterReaderActivity.OPENMODE_TITLE) {
							if (mChaterItems != null && mChaterItems.size() > arg2)	{
								mnCurPage = arg2 + 1;
								LoadChapterData(null);
							} else if (mTitleInfos != null && mTitleInfos.size() > arg2)	{
									mCurTitleInfo = mTitleInfos.get(arg2);
									LoadChapterData(null);
							}
								
						}
					}});
				
			}
		}
	}

	/**
	 * TXT and WEB modes set the seek bar to the current page. TITLE mode moves the gallery to the
	 * current title's position when it differs.
	 */
	public void OnOpenControl() {
		if (mPlayMode == ChapterReaderActivity.OPENMODE_TXT) {
			UpdataCurPage(mnCurPage);
		} else if (mPlayMode == ChapterReaderActivity.OPENMODE_WEB) {
			UpdataCurPage(mnCurPage);
		} else if (mGallery != null && mPlayMode == ChapterReaderActivity.OPENMODE_TITLE	&& mCurTitleInfo != null) {
			int nPos = getTiTlePos(mCurTitleInfo);
			if (mGallery.getSelectedItemPosition() != nPos) {
				mGallery.setSelection(nPos);
			}
		}
	}

	public void OnCloseControl() {}

	void UpdataCurPage(final int nPage) {
		if (mControlSeekBar != null)
			 mControlSeekBar.post(new Runnable(){
				@Override
				public void run() {
					if (mControlSeekBar != null)
						mControlSeekBar.setProgress(nPage);
				}});
	}
	
	TitleInfo getNextTiTle() {
		if (mChaterItems != null) {
			// The number never passes the last item. The current info is still returned, so the
			// caller reloads the same item.
			if (mnCurPage < mChaterItems.size()) {
				mnCurPage++;
			}
			return mCurTitleInfo;
		} else if (mTitleInfos != null) {
			for (int i = 0; i < mTitleInfos.size(); i++) {
				TitleInfo info = mTitleInfos.get(i);
				if (info.mStrTitle.endsWith(mCurTitleInfo.mStrTitle)) {
					if (i + 1 < mTitleInfos.size()) {
						mCurTitleInfo = mTitleInfos.get(i + 1);
						return mCurTitleInfo;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * With chapter items the position is mnCurPage - 1. Otherwise it uses exact title equality,
	 * unlike the suffix match in the next and previous lookups, and returns 0 when nothing
	 * matches.
	 */
	int getTiTlePos(TitleInfo info) {
		if (mChaterItems != null) {
			return mnCurPage - 1;
		} else if (info != null) {
			for (int i = 0; i < mTitleInfos.size(); i++) {
				TitleInfo info1 = mTitleInfos.get(i);
				if (info1.mStrTitle.equals(info.mStrTitle)) {
					return i;
				}
			}
		} 
		
		return 0;
	}

	TitleInfo getPreTiTle() {
		if (mChaterItems != null) {
			// The number never goes below 1.
			if (mnCurPage > 1) {
				mnCurPage--;
			}
			return mCurTitleInfo;
		} else if (mTitleInfos != null) {
			for (int i = 0; i < mTitleInfos.size(); i++) {
				TitleInfo info = mTitleInfos.get(i);
				if (info.mStrTitle.endsWith(mCurTitleInfo.mStrTitle)) {
					if (i >= 1) {
						mCurTitleInfo = mTitleInfos.get(i - 1);
						return mCurTitleInfo;
					}
				}
			}
		}
		return null;
	}
	
	public int OnDownLoadFinish(TitleInfo info) {
		return 0;
	}

	/**
	 * Only WEB mode handles back; false tells the caller to handle it. From the reader it returns
	 * to the chapter list when the loaded chapter lies in the group last shown, for example
	 * mnCurPage 65 gives 65 / 30 = 2, matching row 3; otherwise it returns to the group list.
	 */
	public boolean back() {
		boolean bControl =false;
		if (mPlayMode == ChapterReaderActivity.OPENMODE_WEB) {
			if (mWebView.getVisibility() == View.VISIBLE ||
				myTextView != null && myTextView.getVisibility() == View.VISIBLE) {
				// Both the reader and the chapter list step back one level, so repeated presses go
				// reader, then chapters, then groups, and after that back() returns false.
				if (mnShowTitlePos == mnCurPage / 30 && mlstChapters != null
						&& mlstChapters.size() > 0) {
					mWebView.setVisibility(View.GONE);
					myTextView.setVisibility(View.GONE);
					mListBookPage.setVisibility(View.VISIBLE);
					mbookpageAdapter.notifyDataSetChanged();
					bControl = true;
				} else {
					mWebView.setVisibility(View.GONE);
					if (myTextView != null) 
						myTextView.setVisibility(View.GONE);
					mListBookPage.setVisibility(View.GONE);
					mListView1.setVisibility(View.VISIBLE);
					bControl = true;
				}
			} else if (mListBookPage.getVisibility() == View.VISIBLE) {
				mListBookPage.setVisibility(View.GONE);
				mListView1.setVisibility(View.VISIBLE);
				bControl = true;
			}
		}
		return bControl;
	}

	public void TogleMenu(View view, int x, int y, TitleInfo info, int[] itens, boolean bIselectSoundman) {
		if (view != null) {
			// With an anchor view, the menu keeps x and is placed 25 px below the view's top on
			// screen. Without one, x and y are used as given.
			mMenuDialog.setListener(mMenuListener, info);
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			mMenuDialog.setPosition(x, location[1] + 25, itens);
			mMenuDialog.show();
		} else {
			mMenuDialog.setListener(mMenuListener, info);
			mMenuDialog.setPosition(x, y, itens);
			mMenuDialog.show();
		}
	}
	
	/**
	 * The text shown now and spoken by TTS; in TITLE mode it is rebuilt by _LoadChapterData.
	 */
	String mStrPlayText = "";
	boolean m_bIsPlaying = false;
	WebView mWebView = null;
	boolean mbIsLoadPageFinish = true;
	/**
	 * Last position reported by the TTS engine; SaveLastPlay takes the offset from it.
	 */
	TTsTextParser.PlayingText mCurplay = null;
	String mCurPlayingText = "";
	/**
	 * Items for titles of type "100", loaded once on first use; when non-null, mnCurPage is the
	 * item number.
	 */
	List<EsuoChaterItem> mChaterItems = null;
	/**
	 * -1 means no page has loaded yet, and SaveLastPlay then stores no position.
	 */
	int mnLastLoadPage = -1;

	/**
	 * Empty text is ignored. In WEB mode the text displayed is mCurChapterData.content and in
	 * TITLE mode mStrPlayText, so the argument only decides whether anything happens.
	 */
	void ShowText(String strText) {
		if (strText != null && strText.length() > 0) {
			utility.Log(Tag, "NextPage ShowText ");
			mnLastLoadPage = mnCurPage;
			ReflashTitle(false);
			if (mWebView != null) {
				StringBuffer strContext = new StringBuffer();
				strContext.setLength(0);
				strContext.append("<html>");
				strContext.append("<head>");
				strContext.append("<meta http-equiv=\"type-content\" content=\"text/html;charset=gb2312\"/>");
				strContext.append("<title>网页标题</title>");
				strContext.append("<style>");
				strContext.append("body{");
				strContext.append("font-size: 20px;");
				strContext.append(" color:#ff;}");
				strContext.append(" a:hover{color:#0000ff;}");
				strContext.append(" a:active{color:#ff0000;}");
				strContext.append("</style>");
				strContext.append("<body>");
				StringBuffer strSource = new StringBuffer();
				if (mbUsingTxtReader && myTextView != null) {
					if (mPlayMode == ChapterReaderActivity.OPENMODE_WEB)
						mStrPlayText = mCurChapterData.content;
					// When TTS is playing, it restarts on the new text at the saved offset, so
					// speech follows the display.
					if (m_bIsPlaying) {
						TTSEngine.getInstance().PlayBlockText(
								mStrPlayText, mnLastPlayOffset, mnCurPage);
					}
					myTextView.setMyText(mStrPlayText, false, mnCurPage);
					// The text view jumps to the saved offset only when it is non-zero, which
					// restores the spot within the page.
					if (mnLastPlayOffset != 0)
						myTextView.Seek(mnLastPlayOffset);
					ReflashTitle(false);
				} else {
					if (mPlayMode == ChapterReaderActivity.OPENMODE_WEB)
						mStrPlayText = mCurChapterData.content;
					if (m_bIsPlaying)
						TTSEngine.getInstance().PlayBlockText(mStrPlayText, mnLastPlayOffset, mnCurPage);
					utility.Log(Tag, "mnLastPlayOffset31 " + mnLastPlayOffset);
					strContext.append(mStrPlayText);
					strContext.append("</body>");
					strContext.append("</html>");
					mWebView.loadDataWithBaseURL(null, strContext.toString(), "text/html", "utf-8", null);
					mWebView.setBackgroundColor(0);
				}
			}
		}
	}

	/**
	 * Callbacks are registered before the text is handed over and Start is called. OnEmpty
	 * advances with NextPage(true), which skips the sub-pages already spoken. OnPlayingText
	 * records the position, autosaves and posts the highlight.
	 */
	public boolean OnPlay() {
		ReSet();
		m_bIsPlaying = true;
		TTSEngine.getInstance().setOnEmptyListener(new TTSEngine.OnPlayEnpty() {
			@Override
			public int OnEmpty() {
				if (mainActivity.IsAutoPlayNext()) {
					if (CanPlayNext() && m_bIsPlaying) {
						// Math.abs counts a time before the last advance as inside the window too,
						// so at most one automatic advance happens per 10 s.
						if (Math.abs(System.currentTimeMillis() - mnLastNextTime) < 10000) {
							utility.Log(Tag, "CanPlayNext too many");	
						} else {
							mnLastNextTime = System.currentTimeMillis();
							NextPage(true);
						}
					}
				}
				return 0;
			}

			@Override
			public int OnPlayingText(String str, TTsTextParser.PlayingText playtext) {
				mCurPlayingText = str;
				mCurplay = playtext;
				if (str != null && str.length() > 0) 
					autoSave();
				if (mHandler != null) {
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							gotoCurLine();								
						}});
				}
				return 0;
			}});
		// WEB mode speaks the chapter content; the other modes speak mStrPlayText.
		if (mPlayMode != ChapterReaderActivity.OPENMODE_WEB) {
			TTSEngine.getInstance().PlayBlockText(
					mStrPlayText, mnLastPlayOffset, mnCurPage);
		} else if (mCurChapterData != null) {
			TTSEngine.getInstance().PlayBlockText(mCurChapterData.content, mnLastPlayOffset, mnCurPage);
		}
		TTSEngine.getInstance().Start(true);
		return true;
	}

	public void OnStop() {
		// The current TTS offset is kept, so a later OnPlay or SaveLastPlay resumes at that point.
		mCurplay = TTSEngine.getInstance().getCurPlayText();
		mnLastPlayOffset = mCurplay != null ? mCurplay.mnOffset : 0;
		utility.Log(Tag, "mnLastPlayOffset " +  mnLastPlayOffset);
		if (mBtPlay != null) {
			mBtPlay.post(new Runnable(){
				@Override
				public void run() {
					if (mBtLeftTextView != null) 
						mBtLeftTextView.setText("");
					if (mBtPlay.isSelected()) {
						mBtPlay.setSelected(false);
						mBtPlay.setImageResource(R.drawable.playing_bar_play_button);
					}
				}});
		}
		ReSet();
		m_bIsPlaying = false;
		// Empty text and a null listener are set before Stop, so the engine cannot trigger another
		// automatic page advance.
		TTSEngine.getInstance().PlayBlockText("", 0, 0);
		TTSEngine.getInstance().setOnEmptyListener(null);
		TTSEngine.getInstance().Stop();
	}

	public void OnDestroy(Activity ctx) {
		 // Only the first call for an activity does the work; later calls find it already removed
		 // and just log. Removing it first makes any pending handler message return at once.
		 if (IsActivityOff(m_context)) {
		 utility.Log(Tag, "Load OnDestroy return  ");
		 } else {
		 DelActivity(m_context);
		 utility.Log(Tag, "Load OnDestroy " + ctx );
		if (mHandler != null) {
			mHandler.removeMessages(TMMER);
			mHandler.removeMessages(TIMEOUT);
			mHandler.removeMessages(TMMERSEEK);
		}
		
		SaveLastPlay(false);
		OnStop();
		TTSEngine.getInstance().setOnEmptyListener(null);
		}
	}

	public int PrePage() {
		// The text view's earlier sub-page is tried first. The offset follows the text view only
		// while it still shows the current page.
		if (mbUsingTxtReader && myTextView != null && myTextView.prePage()) {
			if (myTextView != null && myTextView.getCurChapterPage() == mnCurPage) {
				mnLastPlayOffset = myTextView.getCurShowpos();
				if (m_bIsPlaying) {
					TTSEngine.getInstance().PlayBlockText(mStrPlayText, mnLastPlayOffset, mnCurPage);
					utility.Log(Tag, "mnLastPlayOffset2 " +  mnLastPlayOffset);
				}
			}
			ReflashTitle(false);
		} else {
			// With no earlier sub-page, the previous page, chapter or title is loaded from its
			// start.
			mnLastPlayOffset = 0;
			ReSet();
			if (mPlayMode == ChapterReaderActivity.OPENMODE_TITLE) {
				// Cleared before the previous title loads; _LoadChapterData fills it again.
				mStrPlayText = null;
				if (getPreTiTle() != null)
					LoadChapterData(null);
			} else {
				if (mPlayMode == ChapterReaderActivity.OPENMODE_TXT) {
					// TXT mode stays on page 1 at the start but still syncs the seek bar.
					if (mnCurPage > 1) {
						ShowText(--mnCurPage);
					}
					UpdataCurPage(mnCurPage);
				} else if (mPlayMode == ChapterReaderActivity.OPENMODE_WEB && mCurChapterData != null && mnCurPage >= 1) {
					mnCurPage--;
					LoadChapterData(mnCurPage);
				}
			}
		} 
		return 0;
	}

	void SyncShowText() {
		if (IsActivityOff(m_context)) {
			return;
		}
		
		// Posted so the views change on the UI thread. Loaded chapter content wins; TITLE mode
		// falls back to mStrPlayText.
		mListView1.post(new Runnable() {
							public void run() {
								if (mCurChapterData != null
										&& mCurChapterData.content != null) {
									mListView1.setVisibility(View.INVISIBLE);
									mListBookPage.setVisibility(View.INVISIBLE);
									if (mbUsingTxtReader && myTextView != null) 
										myTextView.setVisibility(View.VISIBLE);
									else 
										mWebView.setVisibility(View.VISIBLE);
									ShowText(mCurChapterData.content);
								} else if (mPlayMode == ChapterReaderActivity.OPENMODE_TITLE && mStrPlayText != null){
									ShowText(mStrPlayText);
									ReflashTitle(false);
								}
							}
						});
	}

	/**
	 * TITLE mode ignores nPage and loads item mnCurPage. Other modes return -1 for a page above
	 * mnTotalPage; with 40 pages, page 41 gives -1.
	 */
	public int SeekPage(int nPage) {
		int returnvalue = 0;
		if (mPlayMode == ChapterReaderActivity.OPENMODE_TITLE) {
				LoadChapterData(null);
		} else if (nPage < 0 || nPage > mnTotalPage) {
			returnvalue = -1;
		} else {
			ReSet();
			utility.Log(Tag, "SeekPage " +  nPage + " " + mnTotalPage);
			if (mPlayMode == ChapterReaderActivity.OPENMODE_TXT && nPage <= mnTotalPage) {
				mnCurPage = nPage;
				ShowText(nPage);
			} else {
				mnCurPage = nPage;
				LoadChapterData(mnCurPage);
			}
		}
		return returnvalue;
	}

	public int NextPage(boolean autonextPage) {
		// autonextPage skips sub-page stepping, because the TTS empty callback has already spoken
		// the whole page text.
		if (!autonextPage && mbUsingTxtReader && myTextView != null && myTextView.nextPage()) { 
			if (myTextView != null && myTextView.getCurChapterPage() == mnCurPage) {
				mnLastPlayOffset = myTextView.getCurShowpos();
				if (m_bIsPlaying)
					TTSEngine.getInstance().PlayBlockText(mStrPlayText, mnLastPlayOffset, mnCurPage);
			}
			ReflashTitle(false);
		} else {
			mnLastPlayOffset = 0;
			utility.Log(Tag, "mnLastPlayOffset " +  mnLastPlayOffset + "NextPage " + mCurChapterData + " " + mnCurPage + " " + mnTotalPage + " " + (mCutTitle != null ? mCutTitle.chapter_count : 0));
			if (mPlayMode == ChapterReaderActivity.OPENMODE_TITLE) {
				if (mChaterItems != null) {
					// With chapter items the number moves only while it is below the size, so
					// nothing loads at the last item.
					if (mChaterItems.size() > mnCurPage) {
						mnCurPage++;
						LoadChapterData(null);
					}
				} else if (getNextTiTle() != null) {
					LoadChapterData(null);
				}
			} else if (mPlayMode == ChapterReaderActivity.OPENMODE_TXT && mnCurPage < mnTotalPage) {
				ShowText(++mnCurPage);
				UpdataCurPage(mnCurPage);
			} else if (mCurChapterData != null && mnCurPage < mnTotalPage) {
				mnCurPage++;
				LoadChapterData(mnCurPage);
			}
		}
		return 0;
	}

		/********************************* 目录 **********************************************************************/

	void LoadChapter(int section) {
		final String strUrl = EsouParser.Instance().getChapterUrl(section, 30,
				mCutTitle.nid);
		LoadChapter(strUrl);
	}

	void LoadChapter(final String strUrl) {
		LoadChapterThread loadChapterThread = new LoadChapterThread(
				new Runnable() {
					@Override
					public void run() {
						ShowProgressDlg("提示", "正在加载目录数据", TMMESSAGE, TIMEOUT);
						_LoadChapter(strUrl);
						cancelProgress();
					}
				});
		loadChapterThread.start();
	}

	void _LoadChapter(String strUrl) {
		// Runs on the worker thread; the list is assigned here and the views change in the posted
		// runnable.
		mlstChapters = EsouParser.Instance().InitEsouChater(m_context, strUrl);
		utility.Log(Tag, "_LoadChapter Ok " + (mlstChapters != null ? mlstChapters.size() :  0) + " " + IsActivityOff(m_context));
		if (mlstChapters != null && !IsActivityOff(m_context) && mListView1 != null) {
			mHandler.post(new Runnable() {
				public void run() {
					mListBookPage.setVisibility(View.VISIBLE);
					mListView1.setVisibility(View.GONE);
					mWebView.setVisibility(View.GONE);
					if (myTextView != null) 
						myTextView.setVisibility(View.GONE);
					mbookpageAdapter.notifyDataSetChanged();
					utility.Log(Tag, "_LoadChapter show");
					cancelProgress();
				}
			});
		}
	}

	/**
	 * Builds the chapter URL from the sort id and the book's nid; nothing happens while mCutTitle
	 * is null.
	 */
	void LoadChapterData(int nSortID) {
		if (mCutTitle != null ) {
			final String strUrl = EsouParser.Instance().getChapterDataUrl( nSortID, mCutTitle.nid);
			utility.Log(Tag, "SeekPage LoadChapterData " +  nSortID + " " + strUrl);
			LoadChapterData(strUrl);
		}
	}
	
	void LoadChapterData(final String strUrl) {
		// Runs on the calling thread before the worker starts, so the flags read by CanPlayNext
		// are reset at once.
		ReSet();
		LoadChapterThread loadChapterThread = new LoadChapterThread(new Runnable() {
			@Override
			public void run() {
				ShowProgressDlg("提示", "正在加载章节数据.", TMMESSAGE, TIMEOUT);
				_LoadChapterData(strUrl);
				cancelProgress();
			}
		});
		loadChapterThread.start();
	}

	void LoadTitleItemData100() {
		// A relative mStrUrl gets a fixed base prefixed. The parser's result may be null, which
		// leaves mChaterItems unset so a later load tries again.
		String strTmp = mCurTitleInfo.mStrUrl;
		if (!strTmp.contains("http://"))
			strTmp = "http://books.example/svn/trunk/xml/" + strTmp;
		mChaterItems = EsouParser.Instance().InitEsouChaterData2(m_context, strTmp);
		utility.Log(Tag, "LoadTitleItemData100 finish " + (mChaterItems != null ? mChaterItems.size() : 0));
	}

	void _LoadChapterData(String strUrl) {
		// Runs on a worker. TITLE mode ignores strUrl and loads from mCurTitleInfo and mnCurPage;
		// the other modes fetch strUrl.
		if (mPlayMode == ChapterReaderActivity.OPENMODE_TITLE) {
			if (mCurTitleInfo != null ) {
				if (mCurTitleInfo.mStrType.equals("100")) {
					if (mChaterItems == null) {
						LoadTitleItemData100();
						if (mHandler != null){
							mHandler.post(new Runnable(){
								@Override
								public void run() {
									// Tells the gallery about the new item count, because
									// SeekPageAdapter counts items instead of titles once they
									// exist.
									mSeekPageAdapter.notifyDataSetChanged();
								}});
						}
					}
					// A number past the list size leaves mStrPlayText as it was.
					if (mChaterItems != null && mChaterItems.size() >= mnCurPage) {
						// Item text is the chapter name, a newline, then the content; item 3 reads
						// index 2.
						EsuoChaterItem item = mChaterItems.get(mnCurPage - 1);
						if (item != null) {
							if (item.chapter_name != null)
								mStrPlayText = item.chapter_name + "\n";
							if (item.content != null)
								mStrPlayText += item.content;
						}
					}
				} else {
					String strTmp = HttpAnalyzer.instance().getChapterData(mCurTitleInfo);
					if (mCurTitleInfo.mStrTitle != null 
						&& strTmp != null && strTmp.length() > mCurTitleInfo.mStrTitle.length()
						&& strTmp.length() > 0) {
						String strFirst = strTmp.substring(0, Math.min(mCurTitleInfo.mStrTitle.length() * 2, strTmp.length() - 1));
						// The title is put in front only when the fetched text does not already
						// contain it.
						if (strTmp.contains(mCurTitleInfo.mStrTitle)) {
							mStrPlayText = strTmp;
						} else {
							mStrPlayText = mCurTitleInfo.mStrTitle + "\n";
							mStrPlayText += strTmp;
						}
					} else {
						mStrPlayText = mCurTitleInfo.mStrTitle + "\n";
						mStrPlayText += strTmp;
					}
				}
			}
			// Posted even when nothing new was loaded, so the current mStrPlayText is displayed
			// again.
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					mListBookPage.setVisibility(View.GONE);
					mListView1.setVisibility(View.GONE);
					if (mbUsingTxtReader && myTextView != null) 
						myTextView.setVisibility(View.VISIBLE);
					else 
						mWebView.setVisibility(View.VISIBLE);
					ShowText(mStrPlayText);
					cancelProgress();
				}});
		} else {
			EsuoChaterItem data = EsouParser.Instance().InitEsouChaterData(m_context, strUrl);
			// On failure the previous chapter stays; the message is shown only when DEBUG_MODE is
			// below 2.
			if (data == null) {
				if (utility.DEBUG_MODE < 2)
					mainActivity.ShowMessage("nextPage loaddata fail");
				utility.Log(Tag, "nextPage loaddata fail");
			} else {
				mCurChapterData = data;
				if (!IsActivityOff(m_context) && mCurChapterData != null
						&& mCurChapterData.content != null) {
					mHandler.post(new Runnable() {
						public void run() {
							mListBookPage.setVisibility(View.GONE);
							mListView1.setVisibility(View.GONE);
							if (mbUsingTxtReader && myTextView != null) 
								myTextView.setVisibility(View.VISIBLE);
							else 
								mWebView.setVisibility(View.VISIBLE);
							ShowText(mCurChapterData.content);
							utility.Log(Tag, "Seek _LoadChapterData ok " + mnCurPage);
							cancelProgress();
						}
					});
				}
			}
		}
	}
	
	/**
	 * TXT-mode rendering of file page npage, with the encoding falling back to GBK when the loader
	 * reports none.
	 */
	void ShowText(int npage) {
		ReflashTitle(false);
		StringBuffer strContext = new StringBuffer();
		StringBuffer strOrg = new StringBuffer();
		strContext.setLength(0);
		strContext.append("<html>");
		strContext.append("<head>");
		strContext.append("<meta http-equiv=\"type-content\" content=\"text/html;charset=gb2312\"/>");
		strContext.append("<title>网页标题</title>");
		strContext.append("<style>");
		strContext.append("body{");
		strContext.append("font-size: 20px;");
		strContext.append(" color:#ff;}");
		strContext.append("p {vertical-align: top; text-align: left; line-height:25px; padding-top:5px; padding-left:5px;}");
		strContext.append(" a:hover{color:#0000ff;}");
		strContext.append(" a:active{color:#ff0000;}");
		strContext.append("</style>");
		strContext.append("<body>");
		
		String encoding = TextFileLoader.instance().getCoding();
		if (encoding == null)
			encoding = "GBK";
		mStrPlayText = TextFileLoader.instance().getPage(npage, encoding, strOrg);
		strContext.append(mStrPlayText);
		encoding = TextFileLoader.instance().getCoding();
		// mnLastLoadPage moves only when the page has text, so SaveLastPlay keeps the last page
		// that did.
		if (mStrPlayText.length() <= 0) {
			mbIsPlayError = true;
		} else {
			mnLastLoadPage = mnCurPage;
		}
		if (m_bIsPlaying) {
			TTSEngine.getInstance().PlayBlockText(mStrPlayText, mnLastPlayOffset, mnCurPage);
			utility.Log(Tag, "mnLastPlayOffset2 " +  mnLastPlayOffset);
		}
		else {
			// Also set when TTS is idle; CanPlayNext ignores the flag in TXT mode, so advancing
			// still works there.
			mbIsPlayError = true;
		}
		
		strContext.append("</body>");
		strContext.append("</html>");
		// setMyText first, then Seek to the saved offset, so the text view opens at the resume
		// point.
		if (mbUsingTxtReader && myTextView != null) {
			myTextView.setMyText(mStrPlayText, false, mnCurPage);
			if (mnLastPlayOffset != 0)
				myTextView.Seek(mnLastPlayOffset);
		} else {
			mWebView.loadDataWithBaseURL(null, strContext.toString(), "text/html", "utf-8", null);
			mWebView.setBackgroundColor(0);
		}
	}
	
	/**
	 * false writes the resume record stamped with the current time in seconds. true writes a
	 * separate bookmark with a play time of 0 and a favourite level above the current maximum; if
	 * no page has loaded yet, no bookmark is written.
	 */
	void SaveLastPlay(boolean bAddbookMark) {
		TitleInfo mInfo = new TitleInfo();
		if (mPlayMode == ChapterReaderActivity.OPENMODE_TXT) {
			mInfo.mStrProvince = "txt";
			mInfo.mStrCity = "local";
			mInfo.mStrTitle = mstrLocalFileName;
			// The offset comes from the last TTS position, not from the display; it is 0 when
			// nothing has been spoken.
			mnLastPlayOffset = mCurplay != null ?  mCurplay.mnOffset : 0;
			if (bAddbookMark) {
				if (mnLastLoadPage != -1)
					mInfo.mStrTitle = mstrLocalFileName.replace(":", "") + ": 第" + mnLastLoadPage + "页" + " " + mnLastPlayOffset;
				else 
					return;
			}
			if (mnLastLoadPage != -1) {
				// Example: page 12 with offset 340 is stored as "12,0,340,isnew"; the "isnew"
				// marker stops LoadLastRead from converting the page number.
				mInfo.mStrUrl = mnLastLoadPage + "," + 0 + "," + mnLastPlayOffset + ",isnew";
			} else 
				mInfo.mStrUrl = null;
			
			if (bAddbookMark) {
				mInfo.mnIsFinish = 4;
				mInfo.mnLastPlayTime = 0;
				mInfo.mnFavLevel = DownloadData.Instance().getMaxFavLevel(m_context) + 10;
				Toast.makeText(m_context, mInfo.mStrTitle + "添加书签", Toast.LENGTH_SHORT).show();
			} else {
				mInfo.mnLastPlayTime = (int) (System.currentTimeMillis() / 1000);
			}
			DownloadData.Instance().UpdateOrInsert(m_context, mInfo, false);
			utility.Log(Tag, "SaveLastPlay()");
		} else if (mPlayMode == ChapterReaderActivity.OPENMODE_WEB && mCutTitle != null && mCurChapterData != null) {
			mInfo.mStrProvince = "txt";
			mInfo.mStrCity = "web";
			mInfo.mStrTitle = mCutTitle.name;
			mnLastPlayOffset = mCurplay != null ?  mCurplay.mnOffset : 0;
			if (bAddbookMark) {
				if (mnLastLoadPage != -1 && mCutTitle.name != null)
					mInfo.mStrTitle = mCutTitle.name.replace(":", "") + ": 第" + mnLastLoadPage + "页" + " " + mnLastPlayOffset;
				else 
					return;
			}
			
			if (mnLastLoadPage != -1) {
				mInfo.mStrUrl = mnLastLoadPage + "," + 0 + "," + mnLastPlayOffset;
				utility.Log(Tag, "save for Seek1 " + mInfo.mStrUrl);
			} else 
				mInfo.mStrUrl = null;

			mCutTitle.mCurChapterName = mCurChapterData.chapter_name;
			mInfo.mStrLocalUrl = EsInfo2Str(mCutTitle);
			if (bAddbookMark) {
				mInfo.mnIsFinish = 5;
				mInfo.mnLastPlayTime = 0;
				mInfo.mnFavLevel = DownloadData.Instance().getMaxFavLevel(m_context) + 100;
				Toast.makeText(m_context, mInfo.mStrTitle + "添加书签", Toast.LENGTH_SHORT).show();
			} else {
				mInfo.mnLastPlayTime = (int) (System.currentTimeMillis() / 1000);
			}
			
			if (mInfo.mStrUrl != null) {
				utility.Log(Tag, "save for Seek2");
				DownloadData.Instance().UpdateOrInsert(m_context, mInfo, false);
			}
		} else if (mPlayMode == ChapterReaderActivity.OPENMODE_TITLE && mCurTitleInfo != null) {// 处理上次阅读的
			TitleInfo info = mCurTitleInfo.Clone();
			if (bAddbookMark) {
				// Any existing ":suffix" is cut before the offset is added, so bookmarking twice
				// gives "Ch 3:120" and not "Ch 3:80:120".
				if (info.mStrTitle != null && info.mStrTitle.contains(":")) {
					info.mStrTitle = info.mStrTitle.split(":")[0];
				}
				info.mStrTitle += ":" + mnLastPlayOffset;
				info.mnIsFinish = 4;
				info.mnLastPlayTime = 0;
				info.mnFavLevel = DownloadData.Instance().getMaxFavLevel(m_context) + 100;
				Toast.makeText(m_context, info.mStrTitle + "添加书签", Toast.LENGTH_SHORT).show();
			} else {
				info.mnIsFinish = 3;
				info.mnLastPlayTime = (int) (System.currentTimeMillis() / 1000);
			}
			// Stored as "offset,item", the order LoadLastRead reads back.
			info.mPlayOffset = mnLastPlayOffset + "," + mnCurPage;
			DownloadData.Instance().UpdateOrInsert(m_context, info, false);
		}
	}
	
	/**
	 * Writes seven comma-separated fields: chapter name, name, gid, nid, chapter count, status,
	 * author. Commas are removed from the text fields so Str2EsInfo's split gives exactly seven
	 * parts; a null info gives null.
	 */
	public static String EsInfo2Str(EsuoTitle info) {
		String strRes = null;
		if (info == null)
			return  strRes;
		strRes = info.mCurChapterName.replace(",", "");
		strRes += "," + info.name.replace(",", "");
		strRes += "," + info.gid;
		strRes += "," + info.nid;
		strRes += "," + info.chapter_count;
		strRes += "," + info.status;
		strRes += "," + info.author.replace(",", "");
		return strRes;
	}
	
	/**
	 * Reverses EsInfo2Str; "c,n,1,2,30,0,a" gives gid 1, nid 2, 30 chapters, status 0. It returns
	 * null for null input, fewer than seven parts or a field that is not a number.
	 */
	public static EsuoTitle Str2EsInfo(String str) {
		EsuoTitle info = null;
		if (str == null) {
			info = null;
		} else {
			info = new  EsuoTitle();
			String[] strs = str.split(",");
			if (strs.length < 7) {
				info = null;
			} else {
				info.mCurChapterName.replace(",", "");
				info.mCurChapterName = strs[0];
				info.name = strs[1];
				try {
					info.gid = Integer.parseInt(strs[2]);
					info.nid = Integer.parseInt(strs[3]);
					info.chapter_count = Integer.parseInt(strs[4]);
					info.status = Integer.parseInt(strs[5]);
					info.author = strs[6];
				} catch (Exception e) {
					info = null;
				}
			}
		}
		return info;
	}
	
	void gotoCurLine() {
		if (mCurplay != null) {
			// Highlights the spoken line only while playing and while the text view is visible.
			if (m_bIsPlaying && myTextView != null && myTextView.getVisibility() == VISIBLE) {
				myTextView.OnPlayChange(mCurplay, mnCurPage);
			}
		}
	}

	public void addBookmark() {
		SaveLastPlay(true);
	}
	
	long mnLastSave = 0;
	void autoSave() {
		long curtime = System.currentTimeMillis();
		// Writes the resume record at most once every 20 s, however often TTS reports progress.
		if (Math.abs(curtime - mnLastSave) >= 20000) {
			mnLastSave = curtime;
			SaveLastPlay(false);
		}
	}

	public void OnResume() {
		// Re-lays the visible text only after a text-size change, then reapplies background and
		// brightness to both the root view and this view.
		if (bIsSetTextSize && myTextView != null && myTextView.getVisibility() == VISIBLE)
			myTextView.ResetText();
		BackgroundActivity.getBackResource(m_context, 0, mRootView);
		BackgroundActivity.getBackResource(m_context, 0, this);
		BackgroundActivity.setScreenBrightness(m_context);
		bIsSetTextSize = false;
	}
}
