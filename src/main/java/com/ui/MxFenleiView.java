/*
 * Shows a three-level browser inside one layout: a board grid (MyGui inside mBoardList), a title
 * list (listView1 with MyAdapter) and a chapter list (listView2 with BookAdapter). Tapping a board
 * or title starts a LoadChapterThread that fetches data through MoxiangMgr, then posts to mHandler
 * to swap visibility and refresh the adapter on the view's thread; back() walks the same levels in
 * reverse. Every transition leaves exactly one of the three containers visible, and that
 * visibility is the shared state that back() and OnReflash read. Tapping a chapter confirms,
 * resolves the real URL on a worker thread, then queues the download through DownloadData and
 * HttpDownloader.
 */
package com.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.azapp.itlsdq.R;
import com.base.EsouParser;
import com.base.HeadInfo;
import com.base.HttpDownloader;
import com.base.umengutility;
import com.weldavo.TTSEngine;
import com.ts.ysdw.BookDetailActivity;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;

import java.util.List;

public class MxFenleiView extends RelativeLayout {
	static int[] LISTTOP = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
	static int[] TOPIDS = new int[] { 0, 1, 7, 10, 85, 11, 16, 17, 22, 41, 39, 43, 86 };
	/**
	 * Static, so it is shared by every instance: constructors clear it and OnDestroy sets it.
	 */
	static boolean sbIsDesroy = false;

	mainActivity m_context = null;

	EsouParser.EsHeadInfo mCurHeadInfo = null;
	int mnCurPage = 1;
	int mnPageSize = 20;

	MenuDialog mMenuDialog = null;
	
	ViewGroup mBoardList = null;
	BoardAdapter mBoardAdapter = null;
	MyGui myGui = null;
	/**
	 * Board last tapped; _LoadTitle reads its URL and the "load more" row reuses it, so it must be
	 * set before LoadTitle runs.
	 */
	BookInfo mCurBoradInfo = null;
	int mCurPage = 1;
	

	BookAdapter mBookAdapter = null;
	/**
	 * Chapter rows for BookAdapter, replaced wholesale by _LoadBook on the worker thread before
	 * the refresh is posted.
	 */
	List<TitleInfo> mBooks = null;
	MyAdapter myAdapter = null;

	ListView mListTitleView = null;
	ListView mBookListView = null;
	/**
	 * Title rows for MyAdapter, assigned only inside the runnable posted to mHandler.
	 */
	List<TitleInfo> mInfos = null;
	List<TitleInfo> mBoardInfos = null;
	List<TitleInfo> lstTmp = null;

	public int OnDownLoadFinish(TitleInfo info) {
		return 0;
	}

	/**
	 * Returns true when it stepped back one level (chapters to titles, titles to boards) and false
	 * when the board level is already showing, leaving the caller to handle the key.
	 */
	public boolean back() {
		if (mBookListView.getVisibility() == View.VISIBLE) {
			mListTitleView.setVisibility(View.VISIBLE);
			mBookListView.setVisibility(View.GONE);
			mBoardList.setVisibility(View.GONE);
		} else if (mListTitleView.getVisibility() == View.VISIBLE) {
			mListTitleView.setVisibility(View.GONE);
			mBookListView.setVisibility(View.GONE);
			mBoardList.setVisibility(View.VISIBLE);
		} else {
			return false;
		}
		return true;
	}

	public void OpenScreem(boolean isOpen) {

	}

	/**
	 * Only the title list is redrawn, and only while it is the visible level.
	 */
	public void OnReflash() {
		if (mListTitleView!=null && mListTitleView.getVisibility() == View.VISIBLE) {
			myAdapter.notifyDataSetChanged();
		}
	}

	public MxFenleiView(Context context, AttributeSet attr) {
		super(context, attr);
		// The context must be a mainActivity; any other context throws ClassCastException here.
		m_context = (mainActivity) context;
		setView();
		// A new instance clears the static flag a previous OnDestroy may have set.
		sbIsDesroy = false;
	}

	public MxFenleiView(Context context) {
		super(context);
		m_context = (mainActivity) context;
		setView();
		sbIsDesroy = false;
	}

	void setView() {
		LayoutInflater.from(m_context).inflate(R.layout.allbook, this);
		mBoardList = (ViewGroup) findViewById(R.id.content);
		mListTitleView = (ListView) findViewById(R.id.listView1);
		mBookListView = (ListView) findViewById(R.id.listView2);
		myAdapter = new MyAdapter();
		mBookAdapter = new BookAdapter();
		mListTitleView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int postion, long arg3) {
				// Positions inside mInfos open a title; the one extra position, equal to
				// mInfos.size(), is the "load more" row that MyAdapter.getCount adds.
				if (mInfos != null && postion < mInfos.size()) {
					TitleInfo info = mInfos.get(postion);
					if (info != null) {
						// With the flag off, the title goes to BookDetailActivity through static
						// fields, and the callback lets that screen ask this view to load
						// chapters; with it on, chapters load here directly.
						if (umengutility.sbIsBuildQQ == false ) {
							BookDetailActivity.sTitleInfo = info;
							Intent in = new Intent();
							in.setClass(m_context, BookDetailActivity.class);
							m_context.startActivity(in);
							BookDetailActivity.sOnLoadList = new BookDetailActivity.OnLoadList() {
								public void OnLoadBookList(TitleInfo info) {
									LoadBook(info);
								}
							};
						} else {
							LoadBook(info);
						}
					}
				} else {
					// The trailing "load more" row fetches the next page
					if (mCurBoradInfo != null) {
						LoadTitle(mCurBoradInfo, true);
					}
				}
			}
		});
		mBookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
				// No bounds check is needed because BookAdapter reports exactly mBooks.size()
				// rows.
				TitleInfo info = mBooks.get(pos);
				OnDownLoadClick(info, m_context);
			}
		});
		mListTitleView.setAdapter(myAdapter);
		
		mBookListView.setAdapter(mBookAdapter);

		mBoardList.setVisibility(View.VISIBLE);
		mListTitleView.setVisibility(View.GONE);
		mBookListView.setVisibility(View.GONE);
		myGui = new MyGui(m_context);
		mBoardList.addView(myGui);
		// A board tap stores the board and loads its first page (isMore false).
		myGui.setOnClick(new MyGui.OnItemClick() {
			@Override
			public void OnClick(BookInfo info) {
				mCurBoradInfo = info;
				LoadTitle(mCurBoradInfo, false);			
			}
		});
	}

	public void OnDownLoadClick(final TitleInfo info, final Context ctx) {

		if (info != null) {
			// "是" is wired to the negative button and "取消" to the positive one, so only "是"
			// continues to _OnDownLoadClick.
			new AlertDialog.Builder(ctx).setTitle("下载").setMessage("是否下文件:" + info.mStrName + " " + info.mStrTitle)
					.setNegativeButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									_OnDownLoadClick(info, ctx);
								}
							}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		}
	}
	/**
	 * Marks the entry as a web txt download, clears its local path and prefixes the name to the
	 * title unless already present: name "A", title "Ch1" becomes "A Ch1", while "A Ch1" stays as
	 * is. Counters are reset before UpdateOrInsert stores the entry, and ivalidate is called last,
	 * after the entry is stored.
	 */
	public static void _OnDownLoadClick2(TitleInfo info, Context ctx){
		if (info != null) {
				info.mStrCity = "web";
				info.mStrProvince = "txt";
			info.mStrLocalUrl = "";
			if (info.mStrTitle != null && info.mStrName != null && !info.mStrTitle.contains(info.mStrName)) {
				info.mStrTitle = info.mStrName + " " + info.mStrTitle;
			}
			DownloadData.Instance().initTxtLoadFileName(null, info, null);
			info.mnConnectError = 0;
			info.mnIsFinish = 0;
			info.mbIsDownLoadPlay = true;
			Toast.makeText(ctx, info.mStrTitle + "已添加到  本地>正在下载  列表." + info.mnAcceptRanges, Toast.LENGTH_SHORT).show();
			DownloadData.Instance().UpdateOrInsert(null, info, false);
			
			HttpDownloader.Instance().ivalidate();
		}

	}

	
	/**
	 * Sets the static flag and detaches this view's TTS empty listener.
	 */
	public void OnDestroy(){
		sbIsDesroy=true;
		TTSEngine.getInstance().setOnEmptyListener(null);
	}
	/**
	 * The worker thread shows the progress dialog, fetches, then cancels it; UI updates happen in
	 * the posted runnable.
	 */
	void LoadTitle(final BookInfo info, final boolean isMore) {
		LoadChapterThread t = new LoadChapterThread(new Runnable() {
			public void run() {
				progressbase.instance().ShowProgressDlg(m_context, "提示", "正在加载数据");
				_LoadTitle(info, isMore);
				progressbase.instance().cancelProgress(0);
			}
		});
		t.start();
	}

	private void _LoadTitle(BookInfo info, boolean isMore) {
		
		// Reads the URL from mCurBoradInfo rather than the info argument; isMore is passed on to
		// getTitles2 and the result replaces the whole title list.
		lstTmp = MoxiangMgr.instance().getTitles2(mCurBoradInfo.mStrUrl,isMore);
		// Copied to a final local so the posted runnable uses this load's result even if lstTmp is
		// overwritten by a later load.
		final List<TitleInfo> lstLoaded = lstTmp;
		mHandler.post(new Runnable() {
			public void run() {
				mInfos = lstLoaded;
				mBoardList.setVisibility(View.GONE);
				mListTitleView.setVisibility(View.VISIBLE);
				mBookListView.setVisibility(View.GONE);
				myAdapter.notifyDataSetChanged();
			}
		});
	
	}

	void LoadBook(final TitleInfo info) {
		LoadChapterThread t = new LoadChapterThread(new Runnable() {
			public void run() {
				progressbase.instance().ShowProgressDlg(m_context, "提示", "正在加载数据");
				_LoadBook(info);
				progressbase.instance().cancelProgress(0);
			}
		});
		t.start();
	}

	void _LoadBook(TitleInfo info) {
		// Fetches chapters by the title's book id and stores them before the UI switch is posted.
		mBooks = MoxiangMgr.instance().getChapters(info.mbookID,info);
		mHandler.post(new Runnable() {
			public void run() {
				mBookListView.setVisibility(View.VISIBLE);
				mListTitleView.setVisibility(View.GONE);
				mBoardList.setVisibility(View.GONE);
				mBookAdapter.notifyDataSetChanged();
			}
		});
	
	}

	public void _OnDownLoadClick(final TitleInfo srcinfo, final Context ctx) {

		// Works on a clone so size and URL edits do not touch the tapped row, except that a
		// resolved URL is written back to srcinfo on success.
		final TitleInfo info = srcinfo.Clone();
		LoadChapterThread t = new LoadChapterThread(new Runnable() {
			public void run() {		
				
				progressbase.instance().ShowProgressDlg(m_context, "提示", "正在获取下载地址");
				HeadInfo hinfo=new HeadInfo();
				// getRealUrl also fills hinfo; a positive length means the server reported a size,
				// and only then are size and range support copied.
				final String strUrl = hinfo.getRealUrl(info.mStrUrl,hinfo);
				progressbase.instance().cancelProgress(0);
				if(hinfo.mLeght> 0){
					info.mnAcceptRanges= hinfo.mIsAcceptRanges ? 1 : 0;
				    info.mnTotalSize=hinfo.mLeght; 
		
				}
				mHandler.post(new Runnable() {
					public void run() {		
					if(info.mnTotalSize <= 0 && strUrl!=null && strUrl.contains("http://") && !strUrl.contains("www.shupeng.com")){
							// Size unknown: let the user decide whether to download anyway
							utility.Log("", "_OnDownLoadClick 地址失效 " + strUrl);
							utility.Log("", "_OnDownLoadClick 地址失效2 " + info.mStrUrl);
							if(strUrl!=null && strUrl.contains("http://") && !strUrl.contains("www.shupeng.com")){
								new AlertDialog.Builder(ctx).setTitle("告警").setMessage("该地址不稳定，不能确定文件大小，是否继续下载，")
										.setNegativeButton("是",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														// A fixed total size is set before queueing because
														// the real size is unknown.
														info.mnTotalSize = 20000123;
														info.mStrUrl = strUrl;
														_OnDownLoadClick2( info,  ctx);
													}
												}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										}).show();
							}

					}else{
						if(strUrl!=null && strUrl.contains("http://") && !strUrl.contains("www.shupeng.com")){

							info.mStrUrl = strUrl;
							srcinfo.mStrUrl = strUrl;
							Toast.makeText(ctx,  "获取地址成功", Toast.LENGTH_SHORT).show();
							_OnDownLoadClick2( info,  ctx);

						}else{
							Toast.makeText(ctx,  "该地址服务器繁忙，请稍后再试。", Toast.LENGTH_LONG).show();
							utility.Log("", "_OnDownLoadClick 地址过时 " + strUrl);
							utility.Log("", "_OnDownLoadClick 地址过时2 " + info.mStrUrl);
						}
					}}});
								
			}
		});
		t.start();
	}

	/**
	 * Reports size plus one for a trailing "load more" row, and zero rows when the list is null or
	 * empty.
	 */
	class BoardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (mBoardInfos == null || mBoardInfos.size() <= 0) {
				return 0;
			}
			return mBoardInfos.size() + 1;
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int pos, View v, ViewGroup group) {

			// A fresh row is inflated on every call; the recycled view argument is ignored.
			ViewGroup nv = (ViewGroup) m_context.getLayoutInflater().inflate(R.layout.listitem, null);
			TextView namTx = (TextView) nv.findViewById(R.id.TextView01);
			if (mBoardInfos != null && pos < mBoardInfos.size()) {
				TitleInfo info = mBoardInfos.get(pos);
				namTx.setText(info.mStrTitle);

			} else {
				namTx.setText("加载更多");
			}

			return nv;
		}

	}

	class BookAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (mBooks == null) {
				return 0;
			}
			return mBooks.size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int pos, View v, ViewGroup group) {
			TitleInfo info = mBooks.get(pos);
			String strDesc = info.mStrName + "\r\n" + info.mStrTitle;

			String name = info.mStrName;

			ViewGroup nv = (ViewGroup) m_context.getLayoutInflater().inflate(R.layout.bookitem, null);
			TextView namTx = (TextView) nv.findViewById(R.id.title);
			TextView detailTx = (TextView) nv.findViewById(R.id.detail);
			TextView demoTx = (TextView) nv.findViewById(R.id.demo);
			detailTx.setText(info.mStrTitle);
			demoTx.setText("作者:"+info.mAuthor);
			namTx.setText(name);
			return nv;
		}
	}

	/**
	 * Thin Thread that runs the supplied Runnable; a null runnable makes run() do nothing.
	 */
	public static class LoadChapterThread extends Thread {

		Runnable r = null;

		public LoadChapterThread(Runnable run) {
			r = run;
		}

		public void run() {
			if (r != null)
				r.run();
		}
	}

	/**
	 * Always adds one trailing "load more" row once mInfos is set: 20 titles give 21 rows with
	 * position 20 as that row, and an empty list gives just the one row.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (mInfos == null)
				return 0;
			return mInfos.size() + 1;
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int pos, View v, ViewGroup group) {
			ViewGroup nv = null;

			if (mInfos != null && pos < mInfos.size()) {
				if (mInfos != null && mInfos.size() > pos) {
					TitleInfo info = mInfos.get(pos);

					String name = info.mStrName;

					nv = (ViewGroup) m_context.getLayoutInflater().inflate(R.layout.bookitem, null);
					ImageView coverv = (ImageView) nv.findViewById(R.id.cover);
					TextView namTx = (TextView) nv.findViewById(R.id.title);
					TextView detailTx = (TextView) nv.findViewById(R.id.detail);
					TextView demoTx = (TextView) nv.findViewById(R.id.demo);
					detailTx.setText(info.mstrDes);
					demoTx.setText("作者:"+info.mAuthor);
					namTx.setText(name);
					// The cover is handed to LoadImgThread with MxZhuantiBookView's static view
					// and bitmap lists, falling back to the bookimg drawable.
					LoadImgThread.instance().setImage(coverv, MxZhuantiBookView.sviewList, MxZhuantiBookView.sbitmapList, info, R.drawable.bookimg);
				}
			} else {
				nv = (ViewGroup) m_context.getLayoutInflater().inflate(R.layout.bookitem, null);
				TextView namTx = (TextView) nv.findViewById(R.id.title);
				namTx.setText("加载更多");
			}

			return nv;
		}
	}

	/**
	 * Handles no messages; it is used only through post(), so runnables run on the thread that
	 * constructed this view.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
		}
	};

}
