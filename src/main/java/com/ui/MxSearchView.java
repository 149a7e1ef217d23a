/*
 * Provides a search screen with two stacked lists: matching titles, ending in a "more" row, and
 * the entries of one chosen title. A search from the button or from Search starts a worker thread
 * that calls MoxiangMgr.Search, then posts the results back through mHandler, which swaps mInfos
 * and shows the first list. Tapping a title loads its entries the same way into mBooks and shows
 * the second list. back() returns to the first list. Tapping an entry asks for confirmation,
 * resolves the real download address on a worker thread, and passes a copy of the entry to
 * MxBookView._OnDownLoadClick2.
 */
package com.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.azapp.itlsdq.R;
import com.base.HeadInfo;
import com.base.umengutility;
import com.ts.ysdw.BookDetailActivity;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;

import java.util.List;

public class MxSearchView extends RelativeLayout {
	/**
	 * Both constructors cast the given Context to mainActivity, so the view throws
	 * ClassCastException if it is inflated under any other context.
	 */
	mainActivity m_context = null;
	MenuDialog mMenuDialog = null;

	ImageButton mSearchBt = null;
	EditText mSearchEdit = null;

	ListView mListView1 = null;
	ListView mListView2 = null;
	int mnPageSize = 20;
	String mCurLoadUrl = "";
	String mCurSearch = "";
	int mCurPage = 1;

	BookAdapter mBookAdapter = null;
	List<TitleInfo> mBooks = null;

	MyAdapter myAdapter = null;
	List<TitleInfo> mInfos = null;

	public MxSearchView(Context context) {
		super(context);

		m_context = (mainActivity) context;
		setView();
	}

	public MxSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);

		m_context = (mainActivity) context;
		setView();
	}

	public void OpenScreem(boolean isOpen) {

	}

	/**
	 * A null key only shows the prompt toast, while an empty string is still searched; the button
	 * handler rejects both. The search widgets are made visible again here when the setting allows
	 * them.
	 */
	public void Search(String key) {
		if (umengutility.instance().isShowMoreTitle(m_context)) {
			mSearchBt.setVisibility(View.VISIBLE);
			mSearchEdit.setVisibility(View.VISIBLE);
		}

		mCurSearch = key;
		mCurPage = 1;
		if (mCurSearch == null)
			Toast.makeText(m_context, "请输出搜索条件", Toast.LENGTH_SHORT).show();
		else {
			mSearchEdit.setText(mCurSearch);
			LoadTitle(mCurSearch, false);
		}
	}

	/**
	 * Only repaints the title list, and only while it is the visible one.
	 */
	public void OnReflash() {
		if (mListView1 != null && mListView1.getVisibility() == View.VISIBLE) {
			myAdapter.notifyDataSetChanged();
		}
	}

	void setView() {
		mMenuDialog = m_context.mMenuDialog;
		LayoutInflater.from(m_context).inflate(R.layout.txt_search, this);
		mSearchBt = (ImageButton) findViewById(R.id.search_button);
		mSearchEdit = (EditText) findViewById(R.id.local_search_edt);

		// When the setting is off, only Search(key) can start a search, because the input widgets
		// are gone.
		if (!umengutility.instance().isShowMoreTitle(m_context)) {
			mSearchBt.setVisibility(View.GONE);
			mSearchEdit.setVisibility(View.GONE);
		}

		mListView1 = (ListView) findViewById(R.id.listView1);
		mListView2 = (ListView) findViewById(R.id.listView2);

		mSearchBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurSearch = mSearchEdit.getText().toString();
				mCurPage = 1;
				m_context.HindeSoftInput();
				// The cursor is reset to page 1 for every new search from the button, before the
				// load starts.
				if (mCurSearch == null || mCurSearch.length() == 0)
					Toast.makeText(m_context, "请输出搜索条件", Toast.LENGTH_SHORT).show();
				else {
					LoadTitle(mCurSearch, false);
				}
			}
		});
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int postion, long id) {
				TextView view = (TextView) v.findViewById(R.id.textView1);
				// the last row is the "more" entry
				if (postion >= mInfos.size()) {
					mCurPage++;
					LoadTitle(mCurSearch, true);
				} else {
					if (postion >= 0 && postion <= mInfos.size()) {
						TitleInfo info = mInfos.get(postion);
						if (info != null) {
							// Without that flag, the title goes to BookDetailActivity through its
							// static fields, along with a callback it can use to call LoadBook.
							// With the flag set, the entries load here at once.
							if (!umengutility.sbIsBuildQQ) {
								BookDetailActivity.sTitleInfo = info;
								Intent in = new Intent();
								in.setClass(m_context, BookDetailActivity.class);
								m_context.startActivity(in);
								BookDetailActivity.sOnLoadList = new BookDetailActivity.OnLoadList() {

									@Override
									public void OnLoadBookList(TitleInfo info) {
										LoadBook(info);
									}
								};
							} else {
								LoadBook(info);
							}
						}
					}
				}
			}
		});
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// mBooks is the list the second adapter is showing, so pos indexes straight into
				// it.
				TitleInfo info = mBooks.get(pos);
				OnDownLoadClick(info, m_context);
			}

		});
		myAdapter = new MyAdapter();
		mBookAdapter = new BookAdapter();
		mListView2.setAdapter(mBookAdapter);
		mListView1.setAdapter(myAdapter);
	}

	void LoadTitle(String strUrl) {
		mCurLoadUrl = strUrl;
		LoadChapterThread loadChapterThread = new LoadChapterThread(new Runnable() {

			@Override
			public void run() {
				progressbase.instance().ShowProgressDlg(m_context, "提示", "正在搜索");

				progressbase.instance().cancelProgress(0);
			}
		});
		loadChapterThread.start();
	}

	public void doReflash() {
	}

	void PrePage() {

	}

	void NextPage() {

	}

	/**
	 * Returns true only when it switched from the entry list back to the title list, so the caller
	 * can tell whether the back press was used.
	 */
	public boolean back() {
		boolean result = false;

		if (mListView2.getVisibility() == View.VISIBLE) {
			mListView1.setVisibility(View.VISIBLE);
			mListView2.setVisibility(View.GONE);
			result = true;
		}

		return result;
	}

	static boolean sbIsDesroy = false;
	/**
	 * The no-argument Handler is bound to the looper of the thread that builds the view, normally
	 * the UI thread. It is only used for post, so worker results touch views and lists on that
	 * thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

		};
	};

	/**
	 * Thin Thread wrapper that runs the given Runnable once on its own thread. A null Runnable
	 * makes it do nothing.
	 */
	public class LoadChapterThread extends Thread {
		Runnable mRunnable = null;

		public LoadChapterThread(Runnable run) {
			mRunnable = run;
		}

		public void run() {
			if (mRunnable != null)
				mRunnable.run();
		}
	}

	/**
	 * Each call starts a new thread. The progress dialog is shown before the blocking fetch and
	 * cancelled after it, whether or not results came back.
	 */
	void LoadTitle(final String key, final boolean bIsMore) {
		LoadChapterThread loadChapterThread = new LoadChapterThread(new Runnable() {

			@Override
			public void run() {
				progressbase.instance().ShowProgressDlg(m_context, "提示", "正在加载数据");
				_LoadTitle(key, bIsMore);
				progressbase.instance().cancelProgress(0);

			}
		});
		loadChapterThread.start();
	}

	private void _LoadTitle(String key, boolean bIsMore) {
		// The list is replaced in the post, with the notice, so the adapter reads the new results
		// only on the UI thread.
		final List<TitleInfo> infos = MoxiangMgr.instance().Search(key, bIsMore);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mInfos = infos;
				mListView1.setVisibility(View.VISIBLE);
				mListView2.setVisibility(View.GONE);
				myAdapter.notifyDataSetChanged();
			}
		});

	}

	void LoadBook(final TitleInfo info) {
		LoadChapterThread loadChapterThread = new LoadChapterThread(new Runnable() {

			@Override
			public void run() {
				progressbase.instance().ShowProgressDlg(m_context, "提示", "正在加载数据");
				_LoadBook(info);
				progressbase.instance().cancelProgress(0);

			}
		});
		loadChapterThread.start();
	}

	void _LoadBook(final TitleInfo info) {
		// The entry fetch blocks, so it runs on the worker thread, and only the finished list is
		// handed to the UI thread.
		final List<TitleInfo> books = MxBookView.getChapters(info.mbookID, info);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mBooks = books;
				mListView2.setVisibility(View.VISIBLE);
				mListView1.setVisibility(View.GONE);
				mBookAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * The confirming "是" choice is attached to the negative button and "取消" to the positive one,
	 * and the latter does nothing. Null info shows no dialog.
	 */
	public void OnDownLoadClick(final TitleInfo info, final Context ctx) {
		if (info != null) {
			new AlertDialog.Builder(ctx).setTitle("下载").setMessage("是否下文件:" + info.mStrName + " " + info.mStrTitle)
					.setNegativeButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							_OnDownLoadClick(info, ctx);
						}
					}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		}
	}

	public void _OnDownLoadClick(final TitleInfo srcinfo, final Context ctx) {
		final TitleInfo info = srcinfo.Clone();

		LoadChapterThread loadChapterThread = new LoadChapterThread(new Runnable() {

			@Override
			public void run() {
				progressbase.instance().ShowProgressDlg(m_context, "提示", "正在获取下载地址");
				HeadInfo hinfo = new HeadInfo();
				
				// getRealUrl also fills hinfo. Its length and range support are copied below only
				// when the length is positive; otherwise the copy keeps the size it was cloned
				// with.
				final String strUrl = hinfo.getRealUrl(info.mStrUrl, hinfo);
				progressbase.instance().cancelProgress(0);
				if (hinfo.mLeght > 0) {
					info.mnAcceptRanges = hinfo.mIsAcceptRanges == true ? 1 : 0;
					info.mnTotalSize = hinfo.mLeght;
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// unknown size: ask the user before downloading
						if (info.mnTotalSize <= 0 && strUrl != null && strUrl.contains("http://")
								&& strUrl.contains("www.shupeng.com") == false) {
							{
								utility.Log("", "_OnDownLoadClick 地址失效 " + strUrl);
								utility.Log("", "_OnDownLoadClick 地址失效2 " + info.mStrUrl);
							}
							if (strUrl != null && strUrl.contains("http://") && strUrl.contains("www.shupeng.com") == false) {
								new AlertDialog.Builder(ctx).setTitle("告警")
										.setMessage("该地址不稳定，不能确定文件大小，是否继续下载，").setNegativeButton("是", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// A fixed positive size is set so the download code
												// receives a non-zero total when the server gave
												// none.
												info.mnTotalSize = 20000123;
												info.mStrUrl = strUrl;
												MxBookView._OnDownLoadClick2(info, ctx);
											}
										}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {

											}
										}).show();
							}
						} else {
							if (strUrl != null && strUrl.contains("http://") && strUrl.contains("www.shupeng.com") == false) {
								info.mStrUrl = strUrl;
								srcinfo.mStrUrl = strUrl;
								Toast.makeText(ctx, "获取地址成功", Toast.LENGTH_SHORT).show();
								MxBookView._OnDownLoadClick2(info, ctx);
							} else {
								Toast.makeText(ctx, "该地址服务器繁忙，请稍后再试。", Toast.LENGTH_LONG).show();
								utility.Log("", "_OnDownLoadClick 地址过时 " + strUrl);
								utility.Log("", "_OnDownLoadClick 地址过时2 " + info.mStrUrl);
							}
						}
					}
				});

			}
		});
		loadChapterThread.start();
	}

	/**
	 * Fills the entry list from mBooks. A new row is inflated on every call, and convertView is
	 * not reused.
	 */
	class BookAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBooks == null ? 0 : mBooks.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TitleInfo info = mBooks.get(position);
			String strText = info.mStrName + "\r\n" + info.mStrTitle;
			strText = info.mStrName;
			ViewGroup row = (ViewGroup) m_context.getLayoutInflater().inflate(R.layout.bookitem, null);
			TextView text = (TextView) row.findViewById(R.id.title);
			TextView detail = (TextView) row.findViewById(R.id.detail);
			TextView demo = (TextView) row.findViewById(R.id.demo);
			detail.setText(info.mStrTitle);
			demo.setText("作者:" + info.mAuthor);
			// The first line shows only the name, because strText is reassigned above.
			text.setText(strText);
			return row;
		}
	}

	/**
	 * Fills the title list from mInfos. getItem and getItemId return placeholders, so the click
	 * handlers index mInfos directly.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// one extra row for the "more" entry
			return mInfos == null ? 0 : mInfos.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String strText;
			ViewGroup row;
			TextView text;
			// This is the extra "more" row counted by getCount, and it uses the plain listitem
			// layout.
			if (position >= mInfos.size()) {
				row = (ViewGroup) m_context.getLayoutInflater().inflate(R.layout.listitem, null);
				text = (TextView) row.findViewById(R.id.TextView01);
				strText = "更多";
			} else {
				TitleInfo info = mInfos.get(position);
				strText = info.mStrName;
				row = (ViewGroup) m_context.getLayoutInflater().inflate(R.layout.bookitem, null);
				text = (TextView) row.findViewById(R.id.title);
				TextView detail = (TextView) row.findViewById(R.id.detail);
				TextView demo = (TextView) row.findViewById(R.id.demo);
				detail.setText(info.mstrDes);
				demo.setText("作者:" + info.mAuthor);
				ImageView img = (ImageView) row.findViewById(R.id.cover);
				// The cover is loaded asynchronously into img through the shared view and bitmap
				// lists in MxZhuantiBookView, with bookimg as the default image.
				LoadImgThread.instance().setImage(img, MxZhuantiBookView.sviewList, MxZhuantiBookView.sbitmapList, info,
						R.drawable.bookimg);
			}
			text.setText(strText);
			return row;
		}

	}
}
