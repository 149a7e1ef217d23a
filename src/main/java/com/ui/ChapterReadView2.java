/*
 * Displays a novel in one of three open modes (a local text file, a web book fetched chapter by
 * chapter, or a list of online titles), pages it through a page-flip widget drawn by a page
 * factory, drives text-to-speech reading and saves the reading position. The constructor copies
 * the static open state from ChapterReaderActivity, and setView inflates the layout, builds the
 * lists and page widget, then restores the last position. Network and file loads run on
 * LoadChapterThread, and their results are posted to mHandler so views change only on the UI
 * thread. setRootView must be called to wire the seek bar, gallery and title texts, and many
 * methods skip work while those fields are still null. mnCurPage, mnLastPlayOffset, mStrPlayText
 * and mPlayMode are the state shared by display, speech, seeking and saving.
 */
package com.ui;

import static com.melritix.ChapterReaderActivity.OPENMODE_TITLE;
import static com.melritix.ChapterReaderActivity.OPENMODE_TXT;
import static com.melritix.ChapterReaderActivity.OPENMODE_WEB;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.base.EsouChaterHandle.EsuoChater;
import com.base.EsouParser;
import com.base.EsuoChaterItem;
import com.base.EsuoTitle;
import com.base.HttpAnalyzer;
import com.base.HttpDownloader;
import com.base.MyCoder;
import com.base.umengutility;
import com.weldavo.TTSEngine;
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

import sf.hmg.turntest.BookPageFactory;
import sf.hmg.turntest.PageWidget;
import sf.hmg.turntest.turntest;

public class ChapterReadView2 extends RelativeLayout {
	String Tag = "ChapterReadView";
	/**
	 * Set when a page is shown while speech is not running or the page text is empty; CanPlayNext
	 * reads it to hold back automatic advance in the web and title modes.
	 */
	boolean mbIsPlayError = false;
	boolean mbIsPlayEnd = false;
	/**
	 * Counts 2-second timer ticks while a progress dialog exists; CheckPregressForTimeOut
	 * dismisses the dialog once it passes 20.
	 */
	int mnShowProgressCount = 0;
	TitleInfo mCurTitleInfo = null;
	public List<TitleInfo> mTitleInfos = null;
	/**
	 * Time of the last page advance, set by OnEmpty and OnTurnPage; OnEmpty ignores further
	 * advance requests within 10 seconds of it.
	 */
	long mnLastNextTime = 0;
	/**
	 * Counts CanPlayNext checks made while mbIsPlayError is set; after more than 5 the error is
	 * cleared so playback can move on.
	 */
	int mnErrorCount = 0;
	Activity m_context = null;
	ProgressDialog mProgressDialog = null;

	/**
	 * UI-thread handler for the load timeout, the delayed seek after seek-bar or gallery input,
	 * and the periodic progress-dialog check.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Once the activity has been removed from the static registry, messages are dropped so
			// nothing touches views after OnDestroy.
			if (IsActivityOff(m_context)) {
				return;
			}
			// TMMESSAGE is queued by ShowProgressDlg with the TIMEOUT delay; when it fires the
			// load is taken as stalled and the dialog is closed.
			if (msg.what == TMMESSAGE) {
				mHandler.removeMessages(TMMESSAGE);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				if (utility.sbIsShowTimeOut) {
					Toast.makeText(m_context, "加载数据超时", Toast.LENGTH_SHORT).show();
				}
			} else if (MSG_SEEKPAGE == msg.what) {
				// A seek starts the new page from its beginning, so the saved speech offset is
				// discarded first.
				mnLastPlayOffset = 0;
				utility.Log(Tag,
						"SeekPage()" + mControlSeekBar.getProgress());
				// The gallery is 0-based while pages are 1-based, so selected position 4 seeks
				// page 5.
				if (mGallery != null)
					SeekPage(mGallery.getSelectedItemPosition() + 1);
				mHandler.removeMessages(MSG_SEEKPAGE);
			} else if (TMMER == msg.what) {
				// TMMER re-queues itself every 2 seconds, so the check keeps running until
				// OnDestroy removes it.
				CheckPregressForTimeOut();
				mHandler.sendEmptyMessageDelayed(TMMER, 2000);
			} else if (TMMERSEEK == msg.what) {
				// TMMERSEEK carries no work; it is only removed here and re-queued by the touch
				// and progress handlers.
				mHandler.removeMessages(TMMERSEEK);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Wraps a Runnable in a Thread so chapter, title and file loads run off the UI thread.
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

	/**
	 * Milliseconds before the timeout message closes a loading dialog.
	 */
	int TIMEOUT = 40000;
	int SEEKTIMEOUT = 3000;
	/**
	 * Message codes for mHandler; they must stay distinct from each other and from MSG_SEEKPAGE
	 * (2).
	 */
	int TMMESSAGE = 1;
	int TMMER = 3;
	int TMMERSEEK = 4;
	String APP_NAME = "";
	/**
	 * Set by LoadFile's thread once the text file is read; LoadLastRead draws the page only when
	 * it is true.
	 */
	boolean bisloadFileFinish = false;

	/**
	 * Character offset inside the current page text where display and speech resume; passed to the
	 * speech engine and to pagefactory.Seek, and zeroed whenever a whole page or chapter changes.
	 */
	int mnLastPlayOffset = 0;
	/**
	 * Page count of the text file in TXT mode, chapter count in WEB mode, and 1 in TITLE mode.
	 */
	int mnTotalPage = 0;
	/**
	 * Index of the 30-chapter group last opened from the main list; back() compares it with
	 * mnCurPage / 30.
	 */
	int mnShowTitlePos = 0;
	/**
	 * 1-based current position: a text-file page in TXT mode, a chapter sort id in WEB mode, a
	 * chapter item number in TITLE mode.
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

	TextView mPageText = null;

	/**
	 * Feeds the page gallery under the seek bar, one cell per page, chapter item or title.
	 */
	class SeekPageAdapter extends BaseAdapter {

		public int getCount() {
			// In TITLE mode the loaded chapter items take priority over the title list, matching
			// the order getView and the click handler use.
			if (OPENMODE_TITLE == mPlayMode) {
				if (mChaterItems != null) {
					return mChaterItems.size();
				} else if (mTitleInfos != null) {
					return mTitleInfos.size();
				} else {
					return 0;
				}
			} else {
				return mnTotalPage;
			}
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int pos, View arg1, ViewGroup arg2) {
			View view = null;

			if (OPENMODE_TITLE == mPlayMode) {
				view = m_context.getLayoutInflater().inflate(R.layout.cityitem2,
						null);

				TextView text = (TextView) view.findViewById(R.id.TextView01);
				if (text != null) {
					text.setTextColor(0xFF003399);
				}

				View img = view.findViewById(R.id.imageView1);

				// The do/while(false) lets a break skip the remaining checks once a row label has
				// been set.
				do {
					// Loaded chapter items always show the marker image; list titles show it only
					// when HttpAnalyzer reports them finished.
					if (mChaterItems != null && mChaterItems.size() > pos) {
						EsuoChaterItem info = mChaterItems.get(pos);
						if (info != null && info.name != null) {
							text.setText((pos + 1) + ". " + info.chapter_name);
							img.setVisibility(View.VISIBLE);
							break;
						}
					} else if (mTitleInfos != null && mTitleInfos.size() > pos) {
						TitleInfo info = mTitleInfos.get(pos);
						if (info != null && info.mStrTitle != null) {
							text.setText((pos + 1) + ". " + info.mStrTitle);
							if (HttpAnalyzer.instance().IsFinish(info)) {
								img.setVisibility(View.VISIBLE);
							}
							break;
						}
					}
				} while (false);
			} else {
				view = m_context.getLayoutInflater().inflate(R.layout.cityitem,
						null);
				TextView text = (TextView) view.findViewById(R.id.TextView01);
				text.setText("第" + (pos + 1) + "章");
			}

			return view;
		}

	}

	/**
	 * Feeds the main list: one row to resume reading plus one row per block of 30 chapters.
	 */
	class MainAdapter extends BaseAdapter {
		public int getCount() {
			// For 61 chapters this gives (61 - 1) / 30 + 1 = 3 blocks plus the resume row, so 4
			// rows; a missing title or zero chapters gives an empty list.
			return mCutTitle != null && mCutTitle.chapter_count > 0 ? (mCutTitle.chapter_count - 1)
					/ 30 + 1 + 1 : 0;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int pos, View arg1, ViewGroup arg2) {
			View view = null;

			view = m_context.getLayoutInflater().inflate(R.layout.listitem3,
					null);

			TextView text = (TextView) view.findViewById(R.id.TextView01);
			if (text != null) {
				text.setTextColor(0xFF003399);
			}
			TextView VerificationText = (TextView) view
					.findViewById(R.id.verinfo);

			ImageView imageView = (ImageView) view
					.findViewById(R.id.ImageView01);
			ImageView imageMore = (ImageView) view
					.findViewById(R.id.ImageView02);

			ProgressBar progressBar = (ProgressBar) view
					.findViewById(R.id.progressBar);

			progressBar.setVisibility(View.GONE);

			// Row 0 is the resume entry; row 1 is labelled chapters 0 to 29, row 2 chapters 30 to
			// 59, and so on.
			if (pos == 0) {
				text.setText("加载上次阅读的章节");
			} else {
				text.setText((pos - 1) * 30 + " 到 " + ((pos - 1) * 30 + 29) + "章");
			}

			// Odd rows get a translucent grey background to stripe the list.
			if ((pos & 1) != 0) {
				view.setBackgroundColor(0x20808080);
			}

			return view;
		}

	}

	/**
	 * Inflates the reader layout into this view and wires both lists; InitPageWidget must run
	 * before LoadLastRead because the restore path shows and draws through mPageWidget and
	 * pagefactory.
	 */
	void setView() {
		APP_NAME = getResources().getString(R.string.app_name);
		ViewGroup view = (ViewGroup) LayoutInflater.from(m_context).inflate(
				R.layout.chapterreadview2, this);

		mListView1 = (ListView) findViewById(R.id.listView1);
		mListBookPage = (ListView) findViewById(R.id.listView2);

		findViewById(R.id.listView3).setVisibility(View.GONE);
		((View) mListView1.getParent())
				.setBackgroundResource(R.drawable.full_bg);

		mMainAdapter = new MainAdapter();
		mListView1.setAdapter(mMainAdapter);
		InitPageWidget(m_context, view);

		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Row 0 only reshows the reader when page text is already loaded, and otherwise
				// restores the saved position from storage.
				if (pos == 0) {
					if ((mCurChapterData != null && mStrPlayText != null && mStrPlayText
							.length() > 0)
							|| (mPlayMode == OPENMODE_TXT
									&& mStrPlayText != null
									&& mStrPlayText.length() > 0)
							|| (mPlayMode == OPENMODE_TITLE
									&& mStrPlayText != null && mStrPlayText
									.length() > 0)) {
						ShowTxtReader();
					} else
						LoadLastRead(false);

				} else {
					// The click position less the resume row is the block index used to build the
					// 30-chapter list URL.
					mnShowTitlePos = pos - 1;
					String url = EsouParser.Instance().getChapterUrl(
							mnShowTitlePos, 30, mCutTitle.nid);
					LoadChapter(url);
				}
			}
		});

		mListBookPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {

				// A chapter row's sort id becomes the current page, and the chapter loads from its
				// start.
				EsuoChater info = mlstChapters.get(pos);
				mnCurPage = info.sort;

				mnLastPlayOffset = 0;
				LoadChapterData(mnCurPage);
			}
		});

		mbookpageAdapter = new bookpageAdapter();
		mListBookPage.setAdapter(mbookpageAdapter);
		mListBookPage.setVisibility(View.GONE);

		// TXT restores at once; WEB only sets the page count here, and TITLE treats the book as
		// one page before restoring.
		if (mPlayMode == OPENMODE_TXT) {
			LoadLastRead(false);
		} else if (mPlayMode == OPENMODE_WEB && mCutTitle != null) {
			mnTotalPage = mCutTitle.chapter_count;
		} else if (mPlayMode == OPENMODE_TITLE) {// 加载在线小说
			mnTotalPage = 1;
			mnCurPage = 1;

			LoadLastRead(false);
		}

		ReflashTitle(false);
		// Starts the 2-second progress check loop handled by mHandler.
		mHandler.sendEmptyMessageDelayed(TMMER, 2000);
	}

	/**
	 * Hides both lists and their shared parent, leaving the page widget visible.
	 */
	void ShowTxtReader() {
		if (mPageWidget != null) {
			mPageWidget.setVisibility(View.VISIBLE);
		}

		mListView1.setVisibility(View.GONE);
		mListBookPage.setVisibility(View.GONE);
		((View) mListView1.getParent()).setVisibility(View.GONE);
	}

	/**
	 * Shows a dialog, reads the whole file through TextFileLoader on a worker thread, then posts
	 * LoadLastRead(true) to the UI thread so the page is drawn after the load.
	 */
	void LoadFile() {
		LoadChapterThread thread = new LoadChapterThread(new Runnable() {
			public void run() {
				ShowProgressDlg("提示", "正在加载小说文件", TMMESSAGE, TIMEOUT);
				TextFileLoader.instance().loadFile(m_context,
						mstrLocalFileName);
				bisloadFileFinish = true;
				cancelProgress();
				mHandler.post(new Runnable() {

					public void run() {
						LoadLastRead(true);

					}
				});
			}
		});

		thread.start();
	}

	/**
	 * fromself is true when LoadFile's callback re-enters after loading. This keeps the load from
	 * starting again. Otherwise the page is shown once the file is loaded: LoadFile calls back
	 * when done.
	 */
	void LoadLastRead(boolean fromself) {
		if (!fromself) {

			// Only TXT mode with a file name needs the background file load, and only while the
			// file is not yet read.
			if (bisloadFileFinish == false
					&& mPlayMode == ChapterReaderActivity.OPENMODE_TXT
					&& mstrLocalFileName != null) {
				LoadFile();

			}
		}

		if (mPlayMode == ChapterReaderActivity.OPENMODE_TXT) {
			mListView1.setVisibility(View.GONE);
			mListBookPage.setVisibility(View.GONE);
			((View) mListView1.getParent()).setVisibility(View.GONE);

			if (mPageWidget != null) {
				mPageWidget.setVisibility(View.VISIBLE);
			}

			if (mstrLocalFileName != null) {
				// The entry opened (its title) comes first: a bookmark shares its file with the
				// file's own entry.
				TitleInfo info = DownloadData.Instance()
						.getTitleInfo(null, "txt",
								"local", mstrTitleName);

				if (info == null && mstrLocalFileName != null) {
					info = DownloadData.Instance()
							.getTitleInfo(null, "txt",
									"local", mstrLocalFileName);
				}

				// A stored name of the form "a.txt:x" is cut at the colon to "a.txt" and kept, so
				// later lookups and saves use the plain file name.
				String name = mstrLocalFileName;
				String vals[] = name.split(":");
				if (vals.length == 2) {
					name = vals[0];
					mstrLocalFileName = name;
				}

				mnTotalPage = TextFileLoader.instance().getTotalPage();

				if (info == null)
					info = DownloadData.Instance()
							.getTitleInfo(null, "txt",
									"local", mstrLocalFileName);
				// mStrUrl holds "page,seek,offset" with an optional "isnew" marker, as written by
				// SaveLastPlay.
				if (info != null && info.mStrUrl != null) {
					String[] values = info.mStrUrl.split(",");
					if (values != null && values.length >= 2) {
						mnCurPage = String2Int(values[0]);
						// Records without the "isnew" marker hold page numbers in the loader's
						// older paging, which getPageByOld converts.
						if (!info.mStrUrl.contains("isnew")) {
							mnCurPage = TextFileLoader.instance()
									.getPageByOld(mnCurPage);

						}
						mnLastLoadPage = mnCurPage;
						if (values.length >= 3) {
							mnLastPlayOffset = String2Int(values[2]);
						}
					}
				}

				// String2Int yields 0 for bad input, so the page is clamped to at least 1.
				mnCurPage = Math.max(1, mnCurPage);
				// If the file is still loading, LoadFile's callback calls this method again and
				// draws the page then.
				if (bisloadFileFinish) {
					ShowText(mnCurPage);
				}
			}
		} else if (mCutTitle != null && mPlayMode == OPENMODE_WEB) {

			mnTotalPage = mCutTitle.chapter_count;
			TitleInfo info = null;
			// With no title name given, the book name is used, so the lookup below finds the
			// book's own record.
			if (mstrTitleName == null || mstrTitleName.length() <= 0)
				mstrTitleName = mCutTitle.name;
			if (mstrTitleName != null && mstrTitleName.contains(mCutTitle.name)) {
				info = DownloadData.Instance()
						.getTitleInfo(null, "txt", "web",
								mstrTitleName);
			}

			int nSeek = 0;

			if (info != null && info.mStrUrl != null) {
				String[] values = info.mStrUrl.split(",");

				if (values != null && values.length >= 2) {
					mnCurPage = String2Int(values[0]);
					mnLastLoadPage = mnCurPage;
					// The middle field is read but only logged; the chapter and offset fields
					// decide where reading resumes.
					nSeek = String2Int(values[1]);
					if (values.length >= 3) {
						mnLastPlayOffset = String2Int(values[2]);
						utility.Log(Tag, "setview Seek mnLastPlayOffset "
								+ mnLastPlayOffset);
					}
				}
				utility.Log(Tag, "SeekPage " + mnCurPage + " " + nSeek);
				// A page of 0 means nothing usable was stored, so no chapter is loaded here.
				if (mnCurPage != 0) {
					utility.Log(Tag, "SeekPage " + mnCurPage);
					SeekPage(mnCurPage);
				}
			}
		} else if (mCurTitleInfo != null && mPlayMode == OPENMODE_TITLE) {
			mnTotalPage = 1;
			// A stored record for this title wins over the one passed in; mPlayOffset holds
			// "offset,page" as SaveLastPlay writes it.
			TitleInfo info = DownloadData.Instance().getTitleInfo(
					null, mCurTitleInfo.mStrProvince, mCurTitleInfo.mStrCity,
					mCurTitleInfo.mStrTitle);
			if (info == null) {
				info = mCurTitleInfo;

			}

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

				utility.Log(Tag, "SeekPage " + mnCurPage + " " + mnLastPlayOffset);

				// In TITLE mode SeekPage ignores the number and loads the current title or chapter
				// item.
				if (mnCurPage != 0) {
					utility.Log(Tag, "SeekPage " + mnCurPage);
					SeekPage(mnCurPage);
				}
			}

			// Bookmark titles have the form "name:offset"; when the plain name has its own stored
			// entry, mCurTitleInfo is switched to it.
			if (info.mStrTitle.contains(":")) {
				String[] vals = info.mStrTitle.split(":");
				if (vals.length == 2) {

					String name = vals[0];
					TitleInfo tmp = DownloadData.Instance()
							.getTitleInfo(null, mCurTitleInfo.mStrProvince,
									mCurTitleInfo.mStrCity, name);
					if (tmp != null) {
						mCurTitleInfo = tmp;
					}
				}
			}

		}

		// Resetting the adapter makes the gallery pick up the page count found above.
		if (mGallery != null) {
			mGallery.setAdapter(mSeekPageAdapter);
		}
		if (mControlSeekBar != null) {
			mControlSeekBar.setMax(mnTotalPage);
			mControlSeekBar.setProgress(mnCurPage);
		}
	}

	/**
	 * Debounces seeking: each call cancels any pending seek and queues a new one 1 second later,
	 * so a run of quick moves leads to a single seek.
	 */
	void UpdataProgress() {
		if (mHandler != null) {
			mHandler.removeMessages(MSG_SEEKPAGE);
			mHandler.removeMessages(TMMERSEEK);
			mHandler.sendEmptyMessageDelayed(TMMERSEEK, SEEKTIMEOUT);
			mHandler.sendEmptyMessageDelayed(MSG_SEEKPAGE, MSG_SEEKPAGETIME);
		}

		// Moves the gallery to match the seek bar (progress 5 selects position 4); mbIsUpfromUi
		// marks the change as programmatic so onItemSelected does not call back into UIToPage.
		if (mControlSeekBar.getProgress() >= 1
				&& mGallery.getSelectedItemPosition() != mControlSeekBar
						.getProgress() - 1) {
			mbIsUpfromUi = true;
			mGallery.setSelection(mControlSeekBar.getProgress() - 1);
		}
	}

	/**
	 * Accepts only pages from 1 to the seek bar maximum; UIPrePage on page 1 or UINextPage on the
	 * last page does nothing.
	 */
	void UIToPage(int nPage) {

		if (mControlSeekBar != null && nPage <= mControlSeekBar.getMax()
				&& nPage >= 1) {
			mControlSeekBar.setProgress(nPage);
			UpdataProgress();
			// setProgress runs the seek bar listener, which removes the seek message, so it is
			// queued again here.
			mHandler.removeMessages(MSG_SEEKPAGE);
			mHandler.sendEmptyMessageDelayed(MSG_SEEKPAGE, MSG_SEEKPAGETIME);
		}
	}

	void UINextPage() {

		if (mControlSeekBar != null) {
			UIToPage(mControlSeekBar.getProgress() + 1);
		}
	}

	void UIPrePage() {
		if (mControlSeekBar != null) {
			UIToPage(mControlSeekBar.getProgress() - 1);
		}
	}

	/**
	 * Returns 0 for null or unparsable input, which the restore code treats as no saved value.
	 */
	public static int String2Int(String str) {
		int n = 0;
		try {
			n = Integer.parseInt(str);
		} catch (Exception e) {
		}

		return n;
	}

	/**
	 * Posts to mHandler so loader threads can request a title refresh without touching views.
	 */
	void ReflashTitle(final boolean bIsSeeking) {
		if (mHandler != null) {
			mHandler.post(new Runnable() {

				public void run() {
					_ReflashTitle(bIsSeeking);
				}
			});
		}
	}

	void _ReflashTitle(final boolean bIsSeeking) {
		if (mTitleTextView != null) {
			if (mPlayMode == OPENMODE_TXT && mstrLocalFileName != null) {
				String name = mstrLocalFileName;

				// Shows the name after the last '/', but only when at least two characters follow
				// it; "/sd/a.txt" becomes "a.txt".
				int nbegin = mstrLocalFileName.lastIndexOf("/",
						mstrLocalFileName.length());

				if (nbegin != -1 && nbegin + 2 < mstrLocalFileName.length()) {
					name = mstrLocalFileName.substring(nbegin + 1);
				}

				mTitleTextView.setText(APP_NAME + "   " + name);

				// While the seek bar is dragged, its progress is shown in place of the committed
				// page.
				if (bIsSeeking) {
					mCurPageTextView.setText("" + mControlSeekBar.getProgress());
					mTotalPageTextView.setText("" + mnTotalPage);
				} else {
					mCurPageTextView.setText("" + mnCurPage);
					mTotalPageTextView.setText("" + mnTotalPage);
				}
				// With the page-flip reader the right label reads "page(subpage)/total", the
				// sub-page coming from the page factory.
				if (mbUsingTxtReader && pagefactory != null
						&& mBtRightTextView != null) {

					mBtRightTextView.setText(" " + mnCurPage + "("
							+ pagefactory.getCurSubPage() + ")/" + mnTotalPage);
				} else if (mBtRightTextView != null) {
					mBtRightTextView.setText(" " + mnCurPage + "/"
							+ mnTotalPage);
				}
			} else if (mPlayMode == OPENMODE_WEB && mCutTitle != null
					&& mCurChapterData != null) {
				if (bIsSeeking) {
					mCurPageTextView.setText("" + mControlSeekBar.getProgress());
					mTotalPageTextView.setText("" + mnTotalPage);
				} else {
					mCurPageTextView.setText("" + mnCurPage);
					mTotalPageTextView.setText("" + mnTotalPage);
				}

				if (mbUsingTxtReader && pagefactory != null
						&& mBtRightTextView != null) {

					mBtRightTextView.setText(" " + mnCurPage + "("
							+ pagefactory.getCurSubPage() + ")/"
							+ mCurChapterData.chapter_count);
				} else if (mBtRightTextView != null) {
					mBtRightTextView.setText(" " + mnCurPage + "/"
							+ mCurChapterData.chapter_count);
				}

				mTotalPageTextView.setText("" + mnTotalPage);
				mCurPageTextView.setText("" + mnCurPage);

				{
					String name = mCutTitle.name;
					mTitleTextView.setText(APP_NAME + "   " + name + "_"
							+ mCurChapterData.chapter_name);
				}

			} else if (mPlayMode == OPENMODE_TITLE && mCurTitleInfo != null) {// 阅读在线书
				mTotalPageTextView.setText("1");
				mCurPageTextView.setText("1");
				if (!mbUsingTxtReader || pagefactory == null)
					if (mBtRightTextView != null) {
						mBtRightTextView.setText(" " + "1/1");
					}
				mTitleTextView.setText(APP_NAME + "   "
						+ mCurTitleInfo.mStrTitle);

			} else {
				if (mCutTitle != null && mCutTitle.name != null)
					mTitleTextView.setText(APP_NAME + "   " + mCutTitle.name);
			}
		}
	}

	/**
	 * Binds this view to the activity's reader and control overlays; every control below is found
	 * only when the seek bar exists in controlView.
	 */
	public void setRootView(ViewGroup view, ViewGroup controlView,
			Handler handler) {

		if (view != null) {

			mRootView = view;
			mPageText = (TextView) view.findViewById(R.id.pagetext);
			if (pagefactory != null) {
				pagefactory.SetPageTextView(mPageText);
			}
			BackgroundActivity.setScreenBrightness(m_context);
			BackgroundActivity.getBackResource(m_context, 0, ChapterReadView2.this);
			mRootHandler = handler;

			mControlSeekBar = (SeekBar) controlView
					.findViewById(R.id.control_seekbar);
			
			if (mControlSeekBar != null) {
				mAdViewLayout = (ViewGroup) view.findViewById(R.id.adView);

				mTitleTextView = (TextView) view.findViewById(R.id.titletext);

				mBtLeftTextView = (TextView) view.findViewById(R.id.book_name);

				mBtRightTextView = (TextView) view.findViewById(R.id.playtime);
				mCurPageTextView = (TextView) controlView
						.findViewById(R.id.curpage);

				mTotalPageTextView = (TextView) controlView
						.findViewById(R.id.totalpage);

				mBtPlay = (ImageButton) view
						.findViewById(R.id.control_play_toggle);

				mGallery = (Gallery) controlView.findViewById(R.id.Gallery01);
				mControlSeekBar.setMax(mnTotalPage);
				mControlSeekBar.setProgress(mnCurPage);
				mSeekPageAdapter = new SeekPageAdapter();
				mGallery.setAdapter(mSeekPageAdapter);

				mGallery.setUnselectedAlpha(0.7f);
				mGallery.setSpacing(2);
				if (mBtLeftTextView != null) {
					mBtLeftTextView.setText(umengutility.instance()
							.getNotifyMessage());
				}

				// TITLE mode hides the seek group and makes the gallery 100 pixels high.
				if (OPENMODE_TITLE == mPlayMode) {
					View seekgroup = view.findViewById(R.id.seekgroup);
					if (seekgroup != null) {
						seekgroup.setVisibility(View.GONE);
					}

					ViewGroup.LayoutParams p = mGallery.getLayoutParams();
					if (p != null) {
						p.height = 100;
						mGallery.setLayoutParams(p);
					}
				}
				// The gallery is 0-based, so page 1 selects position 0.
				if (mnCurPage != 0) {
					mGallery.setSelection(mnCurPage - 1);
				}

				mGallery.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						mbIsUpfromUi = false;
						return false;
					}
				});
				// Only selections made after a touch, when mbIsUpfromUi is false, turn into page
				// moves.
				mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						if (!mbIsUpfromUi) {
							UIToPage(pos + 1);
						}
					}

					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});

				mControlSeekBar
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

							public void onStopTrackingTouch(SeekBar seekBar) {

								// Releasing the thumb queues the seek 1 second later; the drag
								// itself only moved the display.
								if (mbIsStartSeek) {
									utility.Log(Tag, "SeekPage onStopTrackingTouch");
									mbIsStartSeek = false;
									mHandler.removeMessages(MSG_SEEKPAGE);
									mHandler.sendEmptyMessageDelayed(
											MSG_SEEKPAGE, MSG_SEEKPAGETIME);
								}

							}

							public void onStartTrackingTouch(SeekBar seekBar) {
								utility.Log(Tag, "SeekPage onStartTrackingTouch");
								mbIsStartSeek = true;
							}

							// Shows the dragged page number, syncs the gallery, and cancels the
							// seek that UpdataProgress just queued so no chapter loads mid-drag;
							// the root handler's hide message is pushed back by TOGLECONTROL_TIME
							// (10 s) so the controls stay open.
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								ReflashTitle(true);
								UpdataProgress();

								mHandler.removeMessages(MSG_SEEKPAGE);
								if (mRootHandler != null) {
									mRootHandler
											.removeMessages(MSG_TOGLECONTROL);
									mRootHandler.sendEmptyMessageDelayed(
											MSG_TOGLECONTROL, TOGLECONTROL_TIME);
								}
							}
						});

				if (mPlayMode == OPENMODE_TXT) {
					UpdataCurPage(mnCurPage);
				} else {
					UpdataCurPage(mnCurPage);
				}

				mGallery.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						// replaces the listener above, so it clears the echo flag too
						mbIsUpfromUi = false;
						// Each gallery touch restarts the 1-second seek delay and asks the
						// activity to delay hiding the controls.
						mHandler.removeMessages(MSG_SEEKPAGE);
						mHandler.removeMessages(TMMERSEEK);
						mHandler.sendEmptyMessageDelayed(TMMERSEEK, SEEKTIMEOUT);
						mHandler.sendEmptyMessageDelayed(MSG_SEEKPAGE,
								MSG_SEEKPAGETIME);
						
						if(m_context != null && m_context instanceof ChapterReaderActivity){
							((ChapterReaderActivity)m_context).DelayHideControl();
						}

						return false;
					}
				});
				mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int pos, long index) {

						// In TITLE mode a tap loads either chapter item pos + 1 or the title at
						// pos, matching the order SeekPageAdapter uses.
						if (mPlayMode == OPENMODE_TITLE) {// 阅读在线书
							if (mChaterItems != null
									&& mChaterItems.size() > pos) {
								mnCurPage = pos + 1;
								LoadChapterData((String) null);
							} else if (mTitleInfos != null && mTitleInfos.size() > pos) {
								mCurTitleInfo = mTitleInfos
										.get(pos);
								LoadChapterData((String) null);
							}

						}
					}

				});

			}
		}
	}

	/**
	 * When the controls open, the seek bar or gallery is moved to the current page or title.
	 */
	public void OnOpenControl() {

		if (mPlayMode == ChapterReaderActivity.OPENMODE_TXT) {

			UpdataCurPage(mnCurPage);
		} else if (mPlayMode == ChapterReaderActivity.OPENMODE_WEB) {
			UpdataCurPage(mnCurPage);
		} else if (mGallery != null && mPlayMode == OPENMODE_TITLE
				&& mCurTitleInfo != null) {
			// In list mode the position is mnCurPage less one. Otherwise it is the index of the
			// title with an equal name, or 0.
			int nPos = getTiTlePos(mCurTitleInfo);
			if (mGallery != null) {
				if (mGallery.getSelectedItemPosition() != nPos) {
					mGallery.setSelection(nPos);
				}
			}

		}
	}

	public void OnCloseControl() {

	}

	/**
	 * Posts to the seek bar's queue so the call works from any thread; the change also runs the
	 * seek bar listener.
	 */
	void UpdataCurPage(final int nPage) {
		if (mControlSeekBar != null) {
			mControlSeekBar.post(new Runnable() {

				@Override
				public void run() {
					if (mControlSeekBar != null)
						mControlSeekBar.setProgress(nPage);
				}

			});

		}

	}

	/**
	 * With chapter items it advances mnCurPage when a further item exists and returns the current
	 * title; otherwise it moves mCurTitleInfo to the title after the one whose name ends with the
	 * current title, and returns null at the last title or when none matches.
	 */
	TitleInfo getNextTiTle() {
		TitleInfo info = null;

		if (mChaterItems != null) {
			if (mnCurPage + 1 < mChaterItems.size()) {
				mnCurPage++;
			}

			info = mCurTitleInfo;
		} else {

			if (mTitleInfos != null) {
				for (int i = 0; i < mTitleInfos.size(); i++) {
					TitleInfo tmp = mTitleInfos.get(i);

					if (tmp.mStrTitle.endsWith(mCurTitleInfo.mStrTitle)
							&& i + 1 < mTitleInfos.size()) {
						mCurTitleInfo = mTitleInfos.get(i + 1);
						info = mCurTitleInfo;
						break;
					}

				}
			}
		}
		return info;

	}

	/**
	 * Returns mnCurPage - 1 when chapter items are loaded, otherwise the index of the first title
	 * with an equal name, or 0.
	 */
	int getTiTlePos(TitleInfo Info) {
		int npos = 0;

		if (mChaterItems != null) {
			npos = mnCurPage - 1;
		} else {

			if (Info != null) {
				for (int i = 0; i < mTitleInfos.size(); i++) {
					TitleInfo tmp = mTitleInfos.get(i);

					if (tmp.mStrTitle.equals(Info.mStrTitle)) {
						npos = i;
						break;
					}

				}
			}
		}
		return npos;

	}

	/**
	 * Mirrors getNextTiTle backwards: the item number stops at 1, and the first title in the list
	 * yields null.
	 */
	TitleInfo getPreTiTle() {
		TitleInfo info = null;

		if (mChaterItems != null) {
			if (mnCurPage > 1) {
				mnCurPage--;
			}
			info = mCurTitleInfo;
		} else {

			if (mTitleInfos != null) {
				for (int i = 0; i < mTitleInfos.size(); i++) {
					TitleInfo tmp = mTitleInfos.get(i);

					if (tmp.mStrTitle.endsWith(mCurTitleInfo.mStrTitle)
							&& i >= 1) {
						mCurTitleInfo = mTitleInfos.get(i - 1);
						info = mCurTitleInfo;
						break;
					}

				}
			}
		}
		return info;

	}

	/**
	 * Returns 0 without acting on the finished download.
	 */
	public int OnDownLoadFinish(TitleInfo info) {
		return 0;
	}

	/**
	 * Only WEB mode handles back; it returns true when it changed the screen and false to let the
	 * caller handle the key.
	 */
	public boolean back() {
		if (mPlayMode == OPENMODE_WEB) {
			if (mPageWidget != null && mPageWidget.getVisibility() == View.VISIBLE) {

				// The reader returns to the chapter list when the current chapter lies in the
				// group last shown, e.g. chapter 45 with group 1 (45 / 30 = 1); otherwise it
				// returns to the main group list.
				if (mnShowTitlePos == (mnCurPage / 30)
						&& mlstChapters != null && mlstChapters.size() > 0) {
					mPageWidget.setVisibility(View.GONE);
					mListBookPage.setVisibility(View.VISIBLE);
					((View) mListView1.getParent()).setVisibility(View.VISIBLE);
					mbookpageAdapter.notifyDataSetChanged();
				} else {
					if (mPageWidget != null) {
						mPageWidget.setVisibility(View.GONE);
					}

					mListBookPage.setVisibility(View.GONE);
					mListView1.setVisibility(View.VISIBLE);
					((View) mListView1.getParent()).setVisibility(View.VISIBLE);
				}
				return true;
			} else if (mListBookPage.getVisibility() == View.VISIBLE) {
				mListBookPage.setVisibility(View.GONE);
				mListView1.setVisibility(View.VISIBLE);
				((View) mListView1.getParent()).setVisibility(View.VISIBLE);
				return true;
			}
		}

		return false;
	}

	/**
	 * Clears the error flags, installs the speech callbacks, hands the current text and offset to
	 * the engine and starts it.
	 */
	public boolean OnPlay() {
		ReSet();
		m_bIsPlaying = true;

		TTSEngine.getInstance().setOnEmptyListener(new TTSEngine.OnPlayEnpty() {

			public int OnEmpty() {

				// Auto-advance needs the setting on, CanPlayNext, playback still active and at
				// least 10 seconds since the last advance.
				if (mainActivity.IsAutoPlayNext()) {

					if (CanPlayNext() == true
							&& m_bIsPlaying) {

						if (Math.abs(System.currentTimeMillis()
								- mnLastNextTime) < 10000) {
							utility.Log(Tag, "CanPlayNext too many");
						} else {
							mnLastNextTime = System.currentTimeMillis();
							// NextPage(true) is posted because it changes views and the engine's
							// callback thread is not known to be the UI thread.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									NextPage(true);
								}

							});
						}
					}
				}

				return 0;
			}

			public int OnPlayingText(String strText, TTsTextParser.PlayingText playtext) {

				mCurPlayingText = strText;
				mCurplay = playtext;
				if (strText != null && strText.length()>0) {
					// Saves progress while speaking; autoSave limits this to once per 20 seconds.
					autoSave();
				}
				
				if (mHandler != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// Posted so the page follows the reading position on the UI thread.
							gotoCurLine();

						}
					});
				}
				return 0;
			}
		});

		// Outside WEB mode the factory's current chapter text and visible offset become the
		// reading start.
		if (mPlayMode != OPENMODE_WEB) {
			if (pagefactory != null) {
				mStrPlayText = pagefactory.getCurChapterText();
				mnLastPlayOffset = pagefactory.getCurShowpos();
			}

			TTSEngine.getInstance().PlayBlockText(mStrPlayText, mnLastPlayOffset,
					mnCurPage);

		} else {
			if (mCurChapterData != null) {
				if (pagefactory != null) {
					mStrPlayText = pagefactory.getCurChapterText();
					mnLastPlayOffset = pagefactory.getCurShowpos();
					// The factory text is copied into the chapter data so later display and speech
					// use the same text.
					mCurChapterData.content = mStrPlayText;
				}

				TTSEngine.getInstance().PlayBlockText(mCurChapterData.content,
						mnLastPlayOffset, mnCurPage);
			}
		}

		TTSEngine.getInstance().Start(true);

		return true;
	}

	boolean mbIsStartSeek = false;

	public void OnStop() {
		// The engine's current position is kept before stopping, so the next OnPlay resumes at
		// that offset.
		mCurplay = TTSEngine.getInstance().getCurPlayText();
		mnLastPlayOffset = mCurplay != null ? mCurplay.mnOffset : 0;
		utility.Log(Tag, "mnLastPlayOffset " + mnLastPlayOffset);
		

		if (mBtPlay != null) {
			mBtPlay.post(new Runnable() {
				@Override
				public void run() {
					if (mBtLeftTextView != null) {
						mBtLeftTextView.setText("");
					}
					if (mBtPlay.isSelected()) {
						mBtPlay.setSelected(false);
						mBtPlay.setImageResource(R.drawable.playingbt);
					}
				}
			});

		}
		ReSet();
		m_bIsPlaying = false;

		// Empty text is queued and the empty-text listener removed before Stop, so the
		// auto-advance path is detached.
		TTSEngine.getInstance().PlayBlockText("", 0, 0);
		TTSEngine.getInstance().setOnEmptyListener(null);
		TTSEngine.getInstance().Stop();
	}

	/**
	 * Static registry of live activities keyed by their string form; a missing key tells handlers
	 * and loaders that the activity is gone.
	 */
	static HashMap<String, String> sMapAcitvity = new HashMap<String, String>();

	static void PutActivity(Activity ctx) {
		sMapAcitvity.put(ctx + "", "1");
	}

	static void DelActivity(Activity ctx) {
		sMapAcitvity.remove(ctx + "");
	}

	static boolean IsActivityOff(Activity ctx) {
		return !sMapAcitvity.containsKey(ctx + "");
	}

	/**
	 * Saves the position first; a second call finds the activity already removed and only saves.
	 */
	public void OnDestroy(Activity ctx) {

		SaveLastPlay(false);
		if (IsActivityOff(m_context)) {
			utility.Log(Tag, "Load OnDestroy return  ");
		} else {
			DelActivity(m_context);
			utility.Log(Tag, "Load OnDestroy " + ctx);
			if (mHandler != null) {
				mHandler.removeMessages(TMMER);
				mHandler.removeMessages(TIMEOUT);
				mHandler.removeMessages(TMMERSEEK);
			}

			OnStop();
			TTSEngine.getInstance().setOnEmptyListener(null);
		}

	}

	/**
	 * First tries to turn back inside the current chapter's layout; only when the factory cannot
	 * does it step to the previous page, item or chapter.
	 */
	public int PrePage() {
		boolean bIsTurned = false;
		if (mbUsingTxtReader) {
			// The current page is drawn before turning so the animation starts from what is on
			// screen.
			pagefactory.onDraw(mCurPageCanvas);
			if (pagefactory != null && pagefactory.prePage()) {

				// When the turn stays in the same chapter, the flip is animated and speech
				// restarts at the new page's offset.
				if (pagefactory != null
						&& pagefactory.getCurChapterPage() == mnCurPage) {
					pagefactory.onDraw(mNextPageCanvas);
					mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
					mPageWidget.turnAnimation(false);
					mnLastPlayOffset = pagefactory.getCurShowpos();
					if (m_bIsPlaying) {
						TTSEngine.getInstance().PlayBlockText(mStrPlayText,
								mnLastPlayOffset, mnCurPage);
						utility.Log(Tag, "mnLastPlayOffset2 " + mnLastPlayOffset);
					}
				}
				ReflashTitle(false);
				bIsTurned = true;
			}
		}

		if (bIsTurned) {
			return 0;
		}

		mnLastPlayOffset = 0;
		ReSet();

		if (mPlayMode == OPENMODE_TITLE) {
			mStrPlayText = null;
			if (getPreTiTle() != null) {
				LoadChapterData((String) null);
			}

		} else if (mPlayMode == OPENMODE_TXT) {
			// TXT mode does not go below page 1 but still syncs the seek bar.
			if (mnCurPage > 1) {
				ShowText(--mnCurPage);
			}
			UpdataCurPage(mnCurPage);
		} else if (mPlayMode == OPENMODE_WEB && mCurChapterData != null) {
			if (mnCurPage >= 1) {
				mnCurPage--;
				LoadChapterData(mnCurPage);
			}
		}
		return 0;
	}

	/**
	 * Posts to the UI thread and shows the chapter text, or in TITLE mode the loaded title text.
	 */
	void SyncShowText() {
		if(IsActivityOff(m_context)){
			return;
		}
		mListView1.post(new Runnable() {
			public void run() {
				if (mCurChapterData != null && mCurChapterData.content != null) {// 显示文本

					mListView1.setVisibility(View.INVISIBLE);
					mListBookPage.setVisibility(View.INVISIBLE);
					if (mPageWidget != null) {
						mPageWidget.setVisibility(View.VISIBLE);
						((View) mListView1.getParent())
								.setVisibility(View.GONE);
					}

					ShowText(mCurChapterData.content);

				} else if (mPlayMode == OPENMODE_TITLE) {
					if (mPageWidget != null) {
						mPageWidget.setVisibility(View.VISIBLE);
						((View) mListView1.getParent())
								.setVisibility(View.GONE);
					}

					if (mStrPlayText != null) {
						ShowText(mStrPlayText);
						ReflashTitle(false);
					}

				}
			}
		});
	}

	public int SeekPage(int nPage) {

		// TITLE mode ignores nPage; other modes reject pages outside 0 to mnTotalPage with -1.
		if (mPlayMode == OPENMODE_TITLE) {
			LoadChapterData((String) null);

		} else if (nPage < 0 || nPage > mnTotalPage) {
			return -1;
		} else {

			ReSet();
			utility.Log(Tag, "SeekPage " + nPage + " " + mnTotalPage);
			// TXT pages come from the loaded file; other modes fetch chapter nPage by sort id.
			if (mPlayMode == OPENMODE_TXT && nPage <= mnTotalPage) {
				mnCurPage = nPage;
				ShowText(nPage);
			} else {
				mnCurPage = nPage;
				LoadChapterData(mnCurPage);
			}
		}

		return 0;
	}

	/**
	 * With bauto true the in-chapter turn is skipped and the next page, item or chapter is taken
	 * at once, which is how speech advances after reading a whole chapter.
	 */
	public int NextPage(boolean bauto) {
		boolean bIsTurned = false;
		if (!bauto) {
			if (mbUsingTxtReader) {

				pagefactory.onDraw(mCurPageCanvas);
				if (pagefactory != null && pagefactory.nextPage()) {

					if (pagefactory != null) {

						pagefactory.onDraw(mNextPageCanvas);
						mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
						mPageWidget.turnAnimation(true);
						mnLastPlayOffset = pagefactory.getCurShowpos();
						if (m_bIsPlaying) {
							TTSEngine.getInstance().PlayBlockText(mStrPlayText,
									mnLastPlayOffset, mnCurPage);
						}
					}
					ReflashTitle(false);
					bIsTurned = true;
				}
			}
		}
		if (bIsTurned) {
			return 0;
		}
		mnLastPlayOffset = 0;
		utility.Log(Tag, "mnLastPlayOffset " + mnLastPlayOffset + "NextPage "
				+ mCurChapterData + " " + mnCurPage + " " + mnTotalPage + " "
				+ (mCutTitle != null ? mCutTitle.chapter_count : 0));
		if (mPlayMode == OPENMODE_TITLE) {

			if (mChaterItems != null) {
				// mnCurPage is 1-based, so the item after the current one exists while the size
				// exceeds it.
				if (mChaterItems.size() > mnCurPage) {
					mnCurPage++;
					LoadChapterData((String) null);
				}
			} else if (getNextTiTle() != null) {
				LoadChapterData((String) null);
			}

		} else {
			utility.Log(Tag, "NextPage " + mnCurPage);
			// When the factory reports it can continue from mnCurPage, it switches chapters in
			// place with no reload, and speech restarts from the top of the new text.
			if (pagefactory.CanNext(mnCurPage)) {
				pagefactory.TurnNext();
				mStrPlayText = pagefactory.getCurChapterText();
				mnLastPlayOffset = 0;

				if (m_bIsPlaying) {
					TTSEngine.getInstance().PlayBlockText(mStrPlayText,
							mnLastPlayOffset, mnCurPage);
				} else {
					mbIsPlayError = true;
				}
				pagefactory.onDraw(mNextPageCanvas);
				mnCurPage++;
				mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
				mPageWidget.turnAnimation(true);
			} else if (mPlayMode == OPENMODE_TXT && mnCurPage < mnTotalPage) {
				ShowText(++mnCurPage);
				UpdataCurPage(mnCurPage);
			} else if (mCurChapterData != null && mnCurPage < mnTotalPage) {
				mnCurPage++;
				LoadChapterData(mnCurPage);
			}
		}
		return 0;
	}

	/**
	 * Builds the list URL for block section of 30 chapters.
	 */
	void LoadChapter(final int section) {
		String url = EsouParser.Instance().getChapterUrl(section, 30,
				mCutTitle.nid);
		LoadChapter(url);
	}

	/**
	 * Shows a dialog and loads the chapter list on a worker thread.
	 */
	void LoadChapter(final String url) {
		LoadChapterThread thread = new LoadChapterThread(new Runnable() {
			public void run() {
				ShowProgressDlg("提示", "正在加载目录数据", TMMESSAGE, TIMEOUT);
				_LoadChapter(url);

				cancelProgress();
			}
		});

		thread.start();
	}

	/**
	 * Runs on the loader thread; only the view changes are posted, and they are skipped when the
	 * list is null or the activity is gone.
	 */
	void _LoadChapter(String url) {
		mlstChapters = EsouParser.Instance().InitEsouChater(m_context,
				url);

		utility.Log(Tag,
				"_LoadChapter Ok "
						+ (mlstChapters != null ? mlstChapters.size() : 0)
						+ " " + IsActivityOff(m_context));
		if (mlstChapters!=null && (!IsActivityOff(m_context)) && mListView1 != null) {

			mHandler.post(new Runnable() {
				public void run() {
					mListBookPage.setVisibility(View.VISIBLE);
					mListView1.setVisibility(View.GONE);
					if (mPageWidget != null) {
						mPageWidget.setVisibility(View.GONE);
					}

					mbookpageAdapter.notifyDataSetChanged();
					utility.Log(Tag, "_LoadChapter show");
					cancelProgress();
				}
			});

		}

	}

	/**
	 * Fetches chapter nSortID of the current web book; does nothing without a book.
	 */
	void LoadChapterData(int nSortID) {
		if (mCutTitle != null) {
			String url = EsouParser.Instance().getChapterDataUrl(nSortID,
					mCutTitle.nid);

			utility.Log(Tag, "SeekPage LoadChapterData " + nSortID + " " + url);
			LoadChapterData(url);
		}
	}

	void LoadChapterData(final String url) {

		// Runs on the calling thread so the flags are cleared before the worker starts.
		ReSet();

		LoadChapterThread thread = new LoadChapterThread(new Runnable() {
			public void run() {
				ShowProgressDlg("提示", "正在加载章节数据.", TMMESSAGE, TIMEOUT);
				_LoadChapterData(url);
				cancelProgress();
			}
		});

		thread.start();
	}

	void LoadTitleItemData100() {
		String path = mCurTitleInfo.mStrUrl;
		// A path without the http scheme is taken as relative and joined to a fixed base address.
		if (!path.contains("http://")) {
			path = "http://books.example/xml/"
					+ mCurTitleInfo.mStrUrl;
		}

		mChaterItems = EsouParser.Instance().InitEsouChaterData2(m_context,
				path);
		utility.Log(
				Tag,
				"LoadTitleItemData100 finish "
						+ (mChaterItems != null ? mChaterItems.size() : 0));

	}

	void _LoadChapterData(String url) {
		if (mPlayMode == OPENMODE_TITLE) {

			if (mCurTitleInfo != null) {

				// Type "100" loads the whole chapter list once into mChaterItems; mnCurPage is the
				// item number. Other types fetch one title's text through HttpAnalyzer.
				if (mCurTitleInfo.mStrType.equals("100")) {

					// The chapter list is fetched once and kept; the gallery is told to recount on
					// the UI thread.
					if (mChaterItems == null) {// 读取数据
						LoadTitleItemData100();

						if (mHandler != null) {
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									mSeekPageAdapter.notifyDataSetChanged();
								}
							});

						}

					}

					// Item mnCurPage is at index mnCurPage - 1; its name line comes first, then
					// its content.
					if (mChaterItems != null && mChaterItems.size() >= mnCurPage) {
						EsuoChaterItem chater = mChaterItems.get(mnCurPage - 1);
						if (chater != null) {
							if (chater.chapter_name != null) {
								// 加入标题
								mStrPlayText = chater.chapter_name + "\n";
							}

							if (chater.content != null) {
								mStrPlayText += chater.content;
							}
						}
					}

				} else {
					String strTmp = HttpAnalyzer.instance().getChapterData(
							mCurTitleInfo);
					// The title line is prepended unless the fetched text already contains the
					// title.
					if (mCurTitleInfo.mStrTitle != null
							&& strTmp != null
							&& strTmp.length() > mCurTitleInfo.mStrTitle
									.length() && strTmp.length() > 0) {
						String tmpTitle = strTmp
								.substring(
										0,
										Math.min(mCurTitleInfo.mStrTitle
												.length() * 2,
												strTmp.length() - 1));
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

			// The text is shown on the UI thread and the loading dialog closed.
			mHandler.post(new Runnable() {
				public void run() {
					mListBookPage.setVisibility(View.GONE);
					mListView1.setVisibility(View.GONE);
					((View) mListView1.getParent()).setVisibility(View.GONE);

					if (mbUsingTxtReader && mPageWidget != null) {
						mPageWidget.setVisibility(View.VISIBLE);
					} else {
						mPageWidget.setVisibility(View.VISIBLE);

					}

					ShowText(mStrPlayText); // 加载文本

					cancelProgress();
				}
			});

		} else {
			// WEB path: on failure the previous chapter data is kept and only a message is shown.
			EsuoChaterItem chateritem = EsouParser.Instance()
					.InitEsouChaterData(m_context, url);

			if (chateritem == null) {
				if (utility.DEBUG_MODE < 2) {
					mainActivity.ShowMessage("nextPage loaddata fail");
				}

				utility.Log(Tag, "nextPage loaddata fail");
			} else {
				mCurChapterData = chateritem;

				// The chapter data is stored, but when the activity is gone nothing is drawn.
				if (IsActivityOff(m_context)) {
					return;
				}

				if (mCurChapterData != null && mCurChapterData.content != null) {

					mHandler.post(new Runnable() {
						public void run() {
							mListBookPage.setVisibility(View.GONE);
							mListView1.setVisibility(View.GONE);
							((View) mListView1.getParent())
									.setVisibility(View.GONE);
							if (mbUsingTxtReader && mPageWidget != null) {
								mPageWidget.setVisibility(View.VISIBLE);
							}

							ShowText(mCurChapterData.content);
							utility.Log(Tag, "Seek _LoadChapterData ok "
									+ mnCurPage);
							cancelProgress();
						}
					});

				}
			}
		}
	}

	void ShowText(int npage) {

		ReflashTitle(false);

		StringBuffer SbOrg = new StringBuffer();
		// Falls back to GBK decoding when the loader reports no encoding.
		String strCoding = TextFileLoader.instance().getCoding();
		if (strCoding == null) {
			strCoding = "GBK";
		}

		String text = mStrPlayText = TextFileLoader.instance().getPage(npage,
				strCoding, SbOrg);

		strCoding = TextFileLoader.instance().getCoding();

		// An empty page blocks auto-advance; a page with text is recorded as the last loaded page
		// for saving.
		if (mStrPlayText.length() <= 0) {
			mbIsPlayError = true;

		} else {
			mnLastLoadPage = mnCurPage;
		}

		if (m_bIsPlaying) {
			TTSEngine.getInstance().PlayBlockText(mStrPlayText, mnLastPlayOffset,
					mnCurPage);
			utility.Log(Tag, "mnLastPlayOffset2 " + mnLastPlayOffset);
		} else {
			mbIsPlayError = true;
		}

		// The restored offset is applied after setMyText, and both bitmaps are drawn from the same
		// page before the widget repaints.
		if (mbUsingTxtReader && pagefactory != null) {
			pagefactory.setMyText(mStrPlayText, false, mnCurPage);

			if (mnLastPlayOffset != 0) {
				pagefactory.Seek(mnLastPlayOffset);
			}

			pagefactory.onDraw(mNextPageCanvas);
			pagefactory.onDraw(mCurPageCanvas);
			mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
			mPageWidget.invalidate();
		}
	}

	/**
	 * Writes the reading position as a TitleInfo through DownloadData.UpdateOrInsert; with
	 * bsetBookMark a separate entry is made whose title carries page and offset, ranked above the
	 * current maximum favourite level.
	 */
	void SaveLastPlay(boolean bsetBookMark) {
		

		TitleInfo info = new TitleInfo();
		mnLastLoadPage = mnCurPage;

		// The factory's visible offset, not the speech offset, is what gets saved.
		int nPlayOffset = 0;
		if (pagefactory != null) {
			nPlayOffset = pagefactory.getCurShowpos();
		}

		if (mPlayMode == OPENMODE_TXT) {
			String title = mstrLocalFileName;
			String city = "local";
			String privice = "txt";
			info.mStrProvince = privice;
			info.mStrCity = city;
			if((mstrTitleName != null) && mstrTitleName.length() > 0){
				info.mStrTitle = mstrTitleName;
			}else{
				info.mStrTitle = title;
			}
			
			info.mStrLocalUrl = mstrLocalFileName;

			if (bsetBookMark) {
				if (mnLastLoadPage == -1) {
					return;
				}

				// Colons are removed from the base name so the first ':' in a bookmark title marks
				// where the name ends, which LoadLastRead splits on.
				info.mStrTitle = mstrLocalFileName.replace(":", "") + ": 第"
						+ mnLastLoadPage + "页" + " " + nPlayOffset;

			}

			if (mnLastLoadPage != -1) {
				// Page 12 at offset 340 is stored as "12,0,340,isnew"; the marker tells
				// LoadLastRead that no old-page conversion is needed.
				info.mStrUrl = mnLastLoadPage + "," + 0 + "," + nPlayOffset
						+ "," + "isnew";
			} else {
				info.mStrUrl = null;
			}

			if (bsetBookMark) {
				info.mnIsFinish = 4;
				info.mnLastPlayTime = 0;
				info.mnFavLevel = DownloadData.Instance()
						.getMaxFavLevel(m_context) + 10;

				Toast.makeText(m_context, info.mStrTitle + "添加书签", Toast.LENGTH_SHORT).show();

			} else {
				// Plain saves stamp the time in seconds; bookmarks get 0.
				info.mnLastPlayTime = (int) (System.currentTimeMillis() / 1000);
			}

			DownloadData.Instance().UpdateOrInsert(m_context, info, false);

			utility.Log(Tag, "SaveLastPlay()");
		} else if (mPlayMode == OPENMODE_WEB && mCutTitle != null
				&& mCurChapterData != null) {
			info.mStrProvince = "txt";
			info.mStrCity = "web";
			info.mStrTitle = mCutTitle.name;
			if (bsetBookMark) {
				if (mnLastLoadPage == -1 || mCutTitle.name == null) {
					return;
				}
				info.mStrTitle = mCutTitle.name.replace(":", "") + ": 第"
						+ mnLastLoadPage + "页" + " " + nPlayOffset + "";
			}

			if (mnLastLoadPage != -1) {
				info.mStrUrl = mnLastLoadPage + "," + 0 + "," + nPlayOffset;
				utility.Log(Tag, "save for Seek1 " + info.mStrUrl);
			} else {
				info.mStrUrl = null;
			}

			mCutTitle.mCurChapterName = mCurChapterData.chapter_name;
			// The book's details are packed into mStrLocalUrl by EsInfo2Str.
			info.mStrLocalUrl = EsInfo2Str(mCutTitle);
			if (bsetBookMark) {
				info.mnIsFinish = 5;
				info.mnLastPlayTime = 0;
				info.mnFavLevel = DownloadData.Instance()
						.getMaxFavLevel(m_context) + 100;

				Toast.makeText(m_context, info.mStrTitle + "添加书签", Toast.LENGTH_SHORT).show();
			} else {
				info.mnLastPlayTime = (int) (System.currentTimeMillis() / 1000);
			}

			// Add and Replace if is exsit
			if (info.mStrUrl != null) {
				utility.Log(Tag, "save for Seek2");
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
			}
		} else if (mPlayMode == OPENMODE_TITLE && mCurTitleInfo != null) {

			// A clone is saved so mCurTitleInfo keeps its own title and flags.
			TitleInfo temp = mCurTitleInfo.Clone();

			if (bsetBookMark) {
				String name = "";
				// Bookmarking from a bookmark first strips the old ":offset", so titles do not
				// pile up suffixes.
				if (temp.mStrTitle != null && temp.mStrTitle.contains(":")) {
					String[] vals = temp.mStrTitle.split(":");
					name = vals[0];
					temp.mStrTitle = name;
				}

				temp.mStrTitle += ":" + nPlayOffset;
				temp.mnIsFinish = 4;
				temp.mnLastPlayTime = 0;
				temp.mnFavLevel = DownloadData.Instance()
						.getMaxFavLevel(m_context) + 100;

				Toast.makeText(m_context, temp.mStrTitle + "添加书签", Toast.LENGTH_SHORT).show();
			} else {
				temp.mnIsFinish = 3;
				temp.mnLastPlayTime = (int) ((System.currentTimeMillis()) / 1000);
			}
			// Stored as "offset,page", the order LoadLastRead reads back.
			temp.mPlayOffset = nPlayOffset + "," + mnCurPage;

			DownloadData.Instance().UpdateOrInsert(m_context, temp, false);
		}
	}

	/**
	 * Packs seven comma-separated fields; commas are removed from the text fields so Str2EsInfo
	 * splits back into exactly seven, e.g. chapter "Ch, 1" becomes "Ch 1".
	 */
	public static String EsInfo2Str(EsuoTitle info) {
		if (info == null) {
			return null;
		}

		String res = "";
		res = info.mCurChapterName.replace(",", "");
		res += ("," + info.name.replace(",", ""));
		res += ("," + info.gid);
		res += ("," + info.nid);

		res += ("," + info.chapter_count);
		res += ("," + info.status);
		res += ("," + info.author.replace(",", ""));
		return res;
	}

	/**
	 * Returns null for null input, fewer than seven fields, or a non-numeric id, count or status
	 * field.
	 */
	public static EsuoTitle Str2EsInfo(String str) {
		EsuoTitle info = null;

		if (str == null) {
			return info;
		}

		
		info = new EsuoTitle();
		String vals[] = str.split(",");

		if (vals.length < 7) {
			info = null;
		} else {
			String tmp = info.mCurChapterName.replace(",", "");
			info.mCurChapterName = vals[0];

			info.name = vals[1];
			try {
				info.gid = Integer.parseInt(vals[2]);
				info.nid = Integer.parseInt(vals[3]);

				info.chapter_count = Integer.parseInt(vals[4]);
				info.status = Integer.parseInt(vals[5]);
				info.author = vals[6];
			} catch (Exception e) {
				info = null;
			}
		}
		return info;

	}

	/**
	 * Message code sent to the root handler to hide the controls.
	 */
	public final int MSG_TOGLECONTROL = 21;
	/**
	 * While speaking with the reader visible, the page follows the reading position: when the
	 * factory says the position left the shown page it animates a turn and preloads the
	 * neighbouring chapter, otherwise it redraws in place.
	 */
	void gotoCurLine() {


		if (mCurplay != null && m_bIsPlaying && pagefactory != null && mPageWidget.getVisibility() == View.VISIBLE) {
			if (pagefactory.OnPlayChange(mCurplay, mnCurPage)) {
				utility.Log("", "gotoCurLine 2");
				pagefactory.onDraw(mCurPageCanvas);
				pagefactory.onDraw(mNextPageCanvas);
				mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
				mPageWidget.turnAnimation(true);
				
				TryLoadNext();
			} else {
				pagefactory.onDraw(mCurPageCanvas);
				pagefactory.onDraw(mNextPageCanvas);
				mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
			}
		}
	}

	public void addBookmark() {

		SaveLastPlay(true);
	}

	/**
	 * Feeds the chapter list of one 30-chapter group from mlstChapters.
	 */
	class bookpageAdapter extends BaseAdapter {

		public int getCount() {
			return mlstChapters == null ? 0 : mlstChapters.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int pos, View arg1, ViewGroup arg2) {
			View view = null;

			if (mlstChapters != null) {
				EsuoChater info = mlstChapters.get(pos);

				view = m_context.getLayoutInflater().inflate(R.layout.listitem2,
						null);

				TextView text = (TextView) view.findViewById(R.id.TextView01);
				if (text != null) {
					text.setTextColor(0xFF003399);
				}

				TextView VerificationText = (TextView) view
						.findViewById(R.id.verinfo);

				ImageView imageMore = (ImageView) view
						.findViewById(R.id.ImageView02);
				ImageView imageBookmark = (ImageView) view
						.findViewById(R.id.ImageView03);

				ProgressBar progressBar = (ProgressBar) view
						.findViewById(R.id.progressBar);

				progressBar.setVisibility(View.GONE);
				((View) imageBookmark.getParent()).setVisibility(View.GONE);

				((View) imageMore.getParent()).setVisibility(View.VISIBLE);
				((View) imageMore.getParent()).setTag(info);
				((View) imageMore.getParent())
						.setOnClickListener(mOnFinishMoreClick);
				imageMore.setOnClickListener(mOnFinishMoreClick);
				imageMore.setVisibility(View.GONE);

				text.setText(info.chapter_name);

				if ((pos & 1) != 0) {
					view.setBackgroundColor(0x20808080);
				}
			}

			return view;
		}

	}

	ListView mListView1 = null;
	ListView mListBookPage = null;
	List<EsuoChater> mlstChapters = null;
	bookpageAdapter mbookpageAdapter = null;
	MainAdapter mMainAdapter = null;

	MenuDialog mMenuDialog = null;

	View.OnClickListener mOnMoreClick = new View.OnClickListener() {
		public void onClick(View v) {

		}
	};
	View.OnClickListener mOnFinishMoreClick = new View.OnClickListener() {
		public void onClick(View v) {

		}
	};

	/**
	 * Places the menu 25 pixels below the anchor view's screen position, or at x, y without a
	 * view; the menu dialog comes only from the three-argument constructor.
	 */
	public void TogleMenu(View view, int x, int y, TitleInfo info,
			int[] menuitems, boolean bIselectSoundman) {
		if (view != null) {
			mMenuDialog.setListener(mMenuListener, info);

			int nlocation[] = new int[2];
			view.getLocationOnScreen(nlocation);
			mMenuDialog.setPosition(x, nlocation[1] + 25, menuitems);
			mMenuDialog.show();
		} else {
			mMenuDialog.setListener(mMenuListener, info);
			mMenuDialog.setPosition(x, y, menuitems);
			mMenuDialog.show();
		}
	}

	MenuDialog.MenuListener mMenuListener = new MenuDialog.MenuListener() {

		// Each handled code updates the task's download fields, saves the record and invalidates
		// the downloader; a null task returns -1 and other codes do nothing.
		public int OnMessage(int nMsg, TitleInfo info) {
			int nRet = 0;

			if (info == null) {
				return -1;
			}

			switch (nMsg) {
			case 10: {
				info.mnConnectError = 0;
				info.mnIsFinish = 4;
				info.mnFinishSize = 0;
				info.mnTotalSize = 0;

				// Code 10 resets the download counters and deletes the local file, showing a toast
				// only when the delete succeeds.
				File f = new File(info.mStrLocalUrl);
				if (f != null) {
					if (f.delete()) {
						Toast.makeText(m_context,
								"删除文件 " + info.mStrLocalUrl, Toast.LENGTH_SHORT).show();
					}
				}

				DownloadData.Instance().UpdateOrInsert(m_context, info, false);

				HttpDownloader.Instance().ivalidate();

				break;
			}
			case 4: {
				info.mnConnectError = 2;
				info.mnIsFinish = 0;

				Toast.makeText(m_context, info.mStrTitle + "暂停下载", Toast.LENGTH_SHORT).show();
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				HttpDownloader.Instance().ivalidate();

				break;
			}
			case 3: {
				info.mnConnectError = 0;
				info.mnIsFinish = 0;

				Toast.makeText(m_context, info.mStrTitle + "继续下载", Toast.LENGTH_SHORT).show();
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				HttpDownloader.Instance().ivalidate();

				break;
			}
			case 6:
				info.mnIsFinish = 3;
				Toast.makeText(m_context, info.mStrTitle + "删除下载任务", Toast.LENGTH_SHORT).show();
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				HttpDownloader.Instance().ivalidate();
				break;
			default:
				break;
			}

			return nRet;
		}
	};

	/**
	 * Saves at most once per 20 seconds; a call 15 seconds after the last save returns without
	 * writing.
	 */
	void autoSave() {
		long ntime = System.currentTimeMillis();

		if (Math.abs(ntime - mnLastSave) >= 20000) {
			mnLastSave = ntime;
			SaveLastPlay(false);

		}
	}

	public ChapterReadView2(Context context, AttributeSet attrs) {
		super(context, attrs);

		// This constructor only works inside mainActivity because of the cast, and keeps the
		// default TXT mode.
		m_context = (mainActivity) context;

		PutActivity(m_context);
		setView();
		LoadDataMgr.instance().init(m_context);
	}

	public ChapterReadView2(Context context, MenuDialog dlg, EsuoTitle btitle) {
		super(context);
		m_context = (Activity) context;
		utility.Log(Tag, "Load ChapterReadView return  " + context);
		mMenuDialog = dlg;
		mCurTitleInfo = null;
		mTitleInfos = null;
		// The open mode, file, title and title list come from static fields on
		// ChapterReaderActivity, so they must be set before this view is built.
		mPlayMode = ChapterReaderActivity.sOpenMode;
		mstrTitleName = "";
		if (ChapterReaderActivity.sOpenMode == ChapterReaderActivity.OPENMODE_TXT) {
			mstrLocalFileName = ChapterReaderActivity.sLocalTxtName; // 本地小说
			mstrTitleName = ChapterReaderActivity.sstrTitleName;
		}
		if (ChapterReaderActivity.sOpenMode == ChapterReaderActivity.OPENMODE_TITLE) {

			mCurTitleInfo = ChapterReaderActivity.sTitleInfo;
			List<TitleInfo> infos = ChapterReaderActivity.sTitleInfos;
			mTitleInfos = new ArrayList<TitleInfo>();
			if (infos != null) {
				for (int i = 0; i < infos.size(); i++) {
					TitleInfo info = infos.get(i);
					// Titles starting with '#' are left out of the navigable list.
					if (info != null && info.mStrTitle != null
							&& info.mStrTitle.indexOf('#') != 0) {
						mTitleInfos.add(infos.get(i));
					}
				}
			}
		}
		mCutTitle = btitle;
		// The activity is registered before setView so loads started during setup are not dropped
		// as belonging to a dead activity.
		PutActivity(m_context);
		setView();

		LoadDataMgr.instance().init(m_context);
	}

	/**
	 * Callable from worker threads: the dialog is built on mHandler, cancelling it stops speech,
	 * and nDelayMsg is queued after nDelayTime as a timeout.
	 */
	void ShowProgressDlg(String strTitle, String strMessage, int nDelayMsg,
			int nDelayTime) {
		if (IsActivityOff(m_context) || m_context == null) {
			return;
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		final String title = strTitle;
		final String message = strMessage;
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgressDialog = ProgressDialog.show(m_context, title,
							message, true, true,
							new DialogInterface.OnCancelListener() {
								public void onCancel(
										DialogInterface dialog) {

									OnStop();

								}
							});
				}
			});

		}

		mHandler.sendEmptyMessageDelayed(nDelayMsg, nDelayTime);
	}

	void cancelProgress() {
		if (IsActivityOff(m_context) || m_context == null) {
			return;
		}
		// Runs 500 ms later on the same handler, so it comes after the dialog creation that
		// ShowProgressDlg posted, and also drops the pending timeout message.
		mHandler.postDelayed(new Runnable() {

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
	 * Run every 2 seconds by the timer; a dialog still present after 21 checks (about 42 seconds)
	 * is dismissed.
	 */
	void CheckPregressForTimeOut() {
		if (mProgressDialog != null) {
			mnShowProgressCount++;

			if (mnShowProgressCount > 20) {
				mProgressDialog.dismiss();
				mnShowProgressCount = 0;

			}
		} else {
			mnShowProgressCount = 0;
		}
	}

	/**
	 * TXT ends at the last page and WEB at the book's chapter count; TITLE is not at the end while
	 * chapter items remain or while the last title's name does not end with the current one.
	 */
	boolean IsEndPage() {
		if (mPlayMode == OPENMODE_TXT) {
			if (mnCurPage >= mnTotalPage)
				return true;
		} else if (mPlayMode == OPENMODE_WEB) {
			if (mCutTitle != null && mCutTitle.chapter_count <= mnCurPage) {
				return true;
			} else {
				return false;
			}
		} else if (mPlayMode == OPENMODE_TITLE) {

			if (mChaterItems != null && mChaterItems.size() > mnCurPage) {
				return false;
			}
			if (mTitleInfos != null && mTitleInfos.size() > 0 && mCurTitleInfo != null
					&& mCurTitleInfo.mStrTitle != null) {
				TitleInfo info = mTitleInfos.get(mTitleInfos
						.size() - 1);
				if (info != null && info.mStrTitle != null
						&& !info.mStrTitle.endsWith(mCurTitleInfo.mStrTitle)) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}

		return false;
	}

	/**
	 * TXT can continue at any page but the last; other modes also need no error, no end flag and a
	 * finished load, and after more than five checks with an error the flags are reset so the
	 * seventh check can succeed.
	 */
	boolean CanPlayNext() {
		utility.Log(Tag, "CanPlayNext " + IsEndPage() + " " + mbIsPlayError
				+ " " + mbIsPlayEnd + " " + mbIsLoadPageFinish);
		if (!IsEndPage()) {

			if (mPlayMode == OPENMODE_TXT) {

				return true;
			} else {
				if (mbIsPlayError && mProgressDialog != null) {

					mProgressDialog.dismiss();
				}

				if (mnErrorCount > 5) {
					mnErrorCount = 0;
					mbIsPlayError = false;
					mbIsLoadPageFinish = true;
				} else {
					if (mbIsPlayError) {
						mnErrorCount++;
					}
				}
				if (!mbIsPlayError && !mbIsPlayEnd
						&& mbIsLoadPageFinish == true) {

					return true;
				} else {
					return false;
				}
			}

		}
		return false;
	}

	/**
	 * Clears the error and end flags and marks the load finished, so auto-advance can start again.
	 */
	void ReSet() {
		mbIsPlayError = false;
		mbIsPlayEnd = false;
		mbIsLoadPageFinish = true;
	}

	public void setControl(boolean bIscontrol) {
		mPageWidget.setContrl(bIscontrol);
	}

	/**
	 * Static switch shared by all instances; the display and turn code draws through the page
	 * factory only while it is true.
	 */
	public static boolean mbUsingTxtReader = true;

	/**
	 * Static bitmaps are sized on the first init and reused by later instances.
	 */
	static Bitmap mCurPageBitmap = null;
	static Bitmap mNextPageBitmap = null;
	static Bitmap mbitmapbg = null;
	private PageWidget mPageWidget;
	static int sWidth = 320;
	static int sHeight = 480;
	Canvas mCurPageCanvas;
	Canvas mNextPageCanvas;
	BookPageFactory pagefactory;

	/**
	 * Fits the page area to the display: heights up to 320 lose 40 pixels, up to 480 lose 50, and
	 * larger ones lose 80, so a 480-pixel display gives 430; the isKeyValid branch uses the full
	 * height for the bitmaps.
	 */
	void InitPageWidget(Activity context, ViewGroup view) {
		WindowManager wm = context.getWindowManager();
		Display dis = wm.getDefaultDisplay();
		int width = dis.getWidth();
		int height = dis.getHeight();

		sWidth = width;

		sHeight = height - 80;
		int nxn = Math.max(width, height);

		if (height <= 320) {
			sHeight = height - 40;
		} else if (height <= 480) {
			sHeight = height - 50;
		} else if (height <= 800) {
			sHeight = height - 80;
		}

		turntest.sWidth = sWidth;
		turntest.sHeight = sHeight;

		mPageWidget = new PageWidget(context);
		if (MyCoder.instance().isKeyValid(context)) {
			sHeight = height;
		}

		if (mCurPageBitmap == null) {
			mCurPageBitmap = Bitmap.createBitmap(sWidth, sHeight,
					Bitmap.Config.RGB_565);
		}

		if (mNextPageBitmap == null) {
			mNextPageBitmap = Bitmap.createBitmap(sWidth, sHeight,
					Bitmap.Config.RGB_565);
		}

		mCurPageCanvas = new Canvas(mCurPageBitmap);
		mNextPageCanvas = new Canvas(mNextPageBitmap);

		pagefactory = new BookPageFactory(sWidth, sHeight);

		mPageWidget.setFactory(pagefactory, this);
		pagefactory.SetChapterView(this);
		// The background bitmap is recycled and decoded again on each init so it matches the
		// current background setting.
		if (mbitmapbg != null) {
			if (!mbitmapbg.isRecycled())
				mbitmapbg.recycle();
			mbitmapbg = null;
		}

		if (mbitmapbg == null) {
			mbitmapbg = BitmapFactory.decodeResource(this.getResources(),
					BackgroundActivity.getBackResource(m_context, 0, null));
		}
		pagefactory.setTextColor(BackgroundActivity.getTextColor(m_context, 0));
		pagefactory.setBgBitmap(mbitmapbg);

		pagefactory.SetPageTextView(mPageText);
		mPageWidget.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent e) {

				boolean bRet = false;
				// Touches within 500 ms of closing the controls, touches while the controls are
				// open (which close them), and touches with no chapter page loaded are consumed
				// and turn no page.
				if (Math.abs(System.currentTimeMillis() - mLastControlTime) < 500){
					bRet = true;
				}else
				if (mPageWidget.IsControl() == true) {
					mLastControlTime = System.currentTimeMillis();
					mPageWidget.setContrl(false);
					((ChapterReaderActivity)m_context).CloseControl();
					bRet = true;

				} else if (pagefactory.getCurChapterPage() <= 0) {
					bRet = true;
				} else if (v == mPageWidget
						&& mPageWidget.getVisibility() == View.VISIBLE) {

					// Only a press in the left or right third and below y = 80 starts a turn; a
					// press in the middle clears mbIsBeginRock so the following moves are ignored.
					if (e.getAction() == MotionEvent.ACTION_DOWN
							&& (e.getX() < (sWidth / 3) || e.getX() > (sWidth * 2 / 3))
							&& e.getY() > 80) {

						mPageWidget.abortAnimation();
						mPageWidget.calcCornerXY(e.getX(), e.getY());

						pagefactory.onDraw(mCurPageCanvas);

						if (mPageWidget.DragToRight()) {
							pagefactory.prePage();
							// At the first or last page the event returns unconsumed before the
							// next bitmap is set up.
							if (pagefactory.isfirstPage()) {
								return bRet;
							}

							pagefactory.onDraw(mNextPageCanvas);
						} else {
							pagefactory.nextPage();
							if (pagefactory.islastPage())
								return bRet;
							pagefactory.onDraw(mNextPageCanvas);

						}
						mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
						TryLoadNext();
						mbIsBeginRock = true;
					} else if (e.getAction() == MotionEvent.ACTION_DOWN) {
						mbIsBeginRock = false;
					}

					// Moves after a turn-starting press are passed to the widget to drive the
					// drag.
					if (mbIsBeginRock) {
						bRet = mPageWidget.doTouchEvent(e);
					}
				}
				return bRet;
			}
		});

		ViewGroup readerview = (ViewGroup) view.findViewById(R.id.readerview);

		// The widget is added at full width and the computed height, then hidden until text is
		// shown.
		readerview.addView(mPageWidget, ViewGroup.LayoutParams.FILL_PARENT,
				sHeight);
		mPageWidget.setVisibility(View.GONE);
	}

	/**
	 * Reapplies background and brightness, and clears bIsSetTextSize so the text size can be set
	 * again.
	 */
	public void OnResume() {
		BackgroundActivity.getBackResource(m_context, 0, mRootView);
		BackgroundActivity.getBackResource(m_context, 0, this);
		BackgroundActivity.setScreenBrightness(m_context);
		bIsSetTextSize = false;
	}

	/**
	 * Message code and delay in milliseconds for the debounced seek.
	 */
	static int MSG_SEEKPAGE = 2;
	static int MSG_SEEKPAGETIME = 1000;
	/**
	 * True while the gallery selection is being changed by code, so onItemSelected does not move
	 * the page again.
	 */
	boolean mbIsUpfromUi = true;
	int mPlayMode = ChapterReaderActivity.OPENMODE_TXT;
	String mStrPlayText = "";
	boolean m_bIsPlaying = false;
	TTsTextParser.PlayingText mCurplay = null;
	String mCurPlayingText = "";
	List<EsuoChaterItem> mChaterItems = null;
	/**
	 * -1 until a page is loaded; SaveLastPlay stores a null position while it stays -1.
	 */
	int mnLastLoadPage = -1;
	boolean mbIsLoadPageFinish = true;
	long mnLastSave = 0;
	public boolean bIsSetTextSize = false;

	/**
	 * The argument only gates empty input; the text drawn is mStrPlayText, replaced in WEB mode by
	 * the current chapter content.
	 */
	void ShowText(String text) {
		if (text == null || text.length() <= 0) {
			return;
		}
		utility.Log(Tag, "NextPage ShowText ");
		mnLastLoadPage = mnCurPage;

		ReflashTitle(false);
		StringBuffer SbOrg = new StringBuffer();

		if (mbUsingTxtReader && pagefactory != null) {

			if (mPlayMode == OPENMODE_WEB) {
				mStrPlayText = mCurChapterData.content;
			}

			if (m_bIsPlaying) {
				TTSEngine.getInstance().PlayBlockText(mStrPlayText,
						mnLastPlayOffset, mnCurPage);
			}

			pagefactory.setMyText(mStrPlayText, false, mnCurPage);

			if (mnLastPlayOffset != 0) {
				pagefactory.Seek(mnLastPlayOffset);
			}

			pagefactory.onDraw(mNextPageCanvas);
			pagefactory.onDraw(mCurPageCanvas);
			mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
			mPageWidget.invalidate();
			ReflashTitle(false);
		}
	}

	void TryLoadNext() {
		// Preloading is limited to once per 500 ms.
		if (Math.abs(System.currentTimeMillis() - mLastRoad) < 500) {
			return;
		}

		mLastRoad = System.currentTimeMillis();

		if (pagefactory != null) {
			boolean bIsLoadNext = true;
			// The factory names the next chapter to preload, or the previous one when no next is
			// needed; a result of 0 or less means neither.
			int nPage1 = pagefactory.getNextLoad();
			if (nPage1 <= 0) {
				bIsLoadNext = false;
				nPage1 = pagefactory.getPreLoad();
			}
			Log.v("", "TryLoadNext nNextPage:" + nPage1);

			if (nPage1 > 0) {
				String strText = null;
				if (mPlayMode == OPENMODE_TXT) {
					strText = LoadDataMgr.instance().getPageText(nPage1);
				} else {
					// WEB text is fetched only while the current chapter is before the last.
					if (mCutTitle != null && mnCurPage < mnTotalPage)
						strText = LoadDataMgr.instance().getPageText(nPage1,
								mCutTitle.nid);
				}

				Log.v("", "TryLoadNext " + bIsLoadNext + " nNextPage:" + nPage1
						+ "strText:"
						+ ((strText != null) ? strText.length() : 0));
				if (bIsLoadNext) {
					pagefactory.setMyNextText(strText, nPage1);
				} else {
					pagefactory.setMyPreText(strText, nPage1);
				}
			}
		}
	}

	public void OnDestroy() {
		LoadDataMgr.instance().OnDestroy();
	}

	/**
	 * Adopts n as the current page and reloads its text from LoadDataMgr using the factory's
	 * chapter page; in WEB mode the chapter data content is replaced too.
	 */
	public void OnPageChange(int n) {
		mnCurPage = n;
		mnLastLoadPage = mnCurPage;
		if (mPlayMode == OPENMODE_TXT) {
			mStrPlayText = LoadDataMgr.instance().getPageText(
					pagefactory.getCurChapterPage());
		} else {
			mStrPlayText = LoadDataMgr.instance().getPageText(
					pagefactory.getCurChapterPage(), mCutTitle.nid);
			if (mCurChapterData != null) {
				mCurChapterData.content = mStrPlayText;
			}
		}
	}

	/**
	 * After a finished turn, the page, offset and text are taken from the factory; turning back
	 * stops speech, and mnLastNextTime is reset so OnEmpty waits 10 seconds before auto-advancing.
	 */
	public void OnTurnPage() {
		if (mPageWidget != null && pagefactory != null) {
			mnLastPlayOffset = pagefactory.getCurShowpos(); // 设置播放的位置
			if (mPageWidget.DragToRight()) {
				OnStop();
			}
			mnCurPage = pagefactory.getCurChapterPage();
			mnLastLoadPage = mnCurPage;
			mStrPlayText = pagefactory.getCurChapterText();

			mnLastNextTime = System.currentTimeMillis();
			if (m_bIsPlaying) {
				TTSEngine.getInstance().PlayBlockText(mStrPlayText,
						mnLastPlayOffset, mnCurPage);
			}
		}

	}

	/**
	 * Whether the current touch began a page turn, so its moves are forwarded.
	 */
	boolean mbIsBeginRock = false;
	/**
	 * When a touch last closed the controls; used for the 500 ms swallow window.
	 */
	long mLastControlTime = 0;
	static final int TOGLECONTROL_TIME = 10000;
	/**
	 * Time of the last TryLoadNext run, for its 500 ms throttle.
	 */
	long mLastRoad = 0;
}
