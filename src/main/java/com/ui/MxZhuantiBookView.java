/*
 * A three-level browser built from three stacked ListViews: boards, then the titles of one board,
 * then the chapters of one title. Each navigation step shows one list and hides the other two.
 * Data is fetched from MoxiangMgr on a LoadChapterThread while a progress dialog is up, and the
 * result is posted to mHandler, which swaps the list and its visibility on the UI thread. Tapping
 * a chapter asks for confirmation and resolves its real address through HeadInfo on a worker
 * thread. The download is then queued with DownloadData and HttpDownloader. The static view and
 * bitmap lists are shared with LoadImgThread for cover images.
 */
package com.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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

import java.util.ArrayList;
import java.util.List;

public class MxZhuantiBookView extends RelativeLayout {
	/**
	 * Static, so it is shared by every instance: each constructor sets it to false and OnDestroy
	 * sets it to true.
	 */
	static boolean sbIsDesroy = false;
	/**
	 * Handed with sbitmapList to LoadImgThread.setImage for every cover row that both board and
	 * title adapters build.
	 */
	public static List<View> sviewList = new ArrayList<View>();
	public static List<Bitmap> sbitmapList = new ArrayList<Bitmap>();
	mainActivity m_context = null;
	public MxZhuantiBookView(Context context) {
		super(context);
		// The cast requires the hosting Context to be a mainActivity, which supplies the layout
		// inflater used by the adapters, and any other Context throws ClassCastException here.
		m_context = (mainActivity)context;
		setView();
		sbIsDesroy = false;
	}
	public MxZhuantiBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = (mainActivity)context;
		setView();
		sbIsDesroy = false;
	}
	
    public int OnDownLoadFinish(TitleInfo info){
        return 0;
    }
    /**
     * Moves one level up, from chapters to titles or from titles to boards, and returns true. It
     * returns false and changes nothing when neither the chapter list nor the title list is
     * visible.
     */
    public boolean back()
    {
    	boolean bisfind = true;
    	if( mBookListView.getVisibility() == View.VISIBLE){
        	mListTitleView.setVisibility(View.VISIBLE);
        	mBookListView.setVisibility(View.GONE);
        	mBoardList.setVisibility(View.GONE);
    	}else if( mListTitleView.getVisibility() == View.VISIBLE){
        	mListTitleView.setVisibility(View.GONE);
        	mBookListView.setVisibility(View.GONE);
        	mBoardList.setVisibility(View.VISIBLE);
    	}else{
    		bisfind = false;
    	}
    	return bisfind;
    }
    EsouParser.EsHeadInfo mCurHeadInfo = null; 
    int mnCurPage = 1;
    int mnPageSize = 20;
    MenuDialog mMenuDialog = null;
    /**
     * Created without a Looper, so it binds to the thread that constructs the view; the loader
     * threads post to it so that list fields and visibility change on that thread.
     */
    Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    	}
    };
    int mCurPage = 1;
	/**
	 * The adapters are created before the listeners are set, and the board list starts as the only
	 * visible list.
	 */
	void setView() {
		LayoutInflater.from(m_context).inflate(com.azapp.itlsdq.R.layout.txtbook, this);
		mBoardList = (ListView)findViewById(com.azapp.itlsdq.R.id.listView1);
		mListTitleView = (ListView)findViewById(com.azapp.itlsdq.R.id.listView2);
		mBookListView = (ListView)findViewById(com.azapp.itlsdq.R.id.listView3);
		myAdapter = new MyAdapter();
		mBookAdapter = new BookAdapter();
		mListTitleView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A position at or past mInfos.size() is the extra "load more" row that MyAdapter
				// appends; it fetches the next page of titles for the board chosen last.
				if( mInfos != null && position < mInfos.size())
				{
					TitleInfo info = mInfos.get(position);
					if( info != null ){
						// Unless sbIsBuildQQ is set, the title goes to BookDetailActivity through
						// its static fields, and the sOnLoadList callback lets that activity call
						// LoadBook back in this view; otherwise the chapters load directly.
						if( !umengutility.sbIsBuildQQ){
							BookDetailActivity.sTitleInfo = info;
							Intent intent = new Intent();
             	      		intent.setClass(m_context, BookDetailActivity.class);
            	      		m_context.startActivity(intent);
            	      		BookDetailActivity.sOnLoadList = new BookDetailActivity.OnLoadList(){
            	      			@Override
            	      			public void OnLoadBookList(TitleInfo info) {
            	      				LoadBook(info);
            	      			}
            	      		};
						}else{
							LoadBook(info);
						}
					}
				}else{
					if( mCurBoradInfo != null)
						LoadTitle(false,true,mCurBoradInfo.mbookID);
				}
			}
		});
		mBoardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Remembering the tapped board in mCurBoradInfo lets the title list's "load more"
				// row ask for the same board. The row past the end loads more boards with isBoard
				// and isMore set.
				if( mBoardInfos != null && pos < mBoardInfos.size()){
					TitleInfo info = mBoardInfos.get(pos);
					mCurBoradInfo = info;
					LoadTitle(false,false,info.mbookID);
				}else{
					LoadTitle(true,true,0);
				}
			}
		});
		mBoardAdapter = new BoardAdapter();
		mBoardList.setAdapter(mBoardAdapter);
		mBoardList.setVisibility(View.VISIBLE);
		mListTitleView.setVisibility(View.GONE);
		mBookListView.setVisibility(View.GONE);
		mBookListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				// BookAdapter adds no extra row, so every clickable position maps to an entry of
				// mBooks.
				final TitleInfo info = mBooks.get(pos);
				OnDownLoadClick(info,m_context);
			}});
		mListTitleView.setAdapter(myAdapter);
		mBookListView.setAdapter(mBookAdapter);
	}
	
    /**
     * Boards load only on the first open, or whenever the board list is still null or empty; later
     * opens keep what is already shown.
     */
    public void OpenScreem(boolean isOpen) {
    	if( isOpen){
	    	if( mBoardInfos == null || mBoardInfos.size() <= 0)
	    		LoadTitle(true,false,0);
    	}
	}
    /**
     * Only the visible list's adapter is notified; the chapter list is not refreshed here.
     */
    public void OnReflash() {
		if( mListTitleView != null && mListTitleView.getVisibility() == View.VISIBLE )
			myAdapter.notifyDataSetChanged();
		else if( mBoardList != null && mBoardList.getVisibility() == View.VISIBLE )
			mBoardAdapter.notifyDataSetChanged();
	}
    
    
    /**
     * "是" (yes) is attached to the negative button and starts _OnDownLoadClick, while "取消"
     * (cancel) on the positive button only closes the dialog.
     */
    public void OnDownLoadClick(final TitleInfo info,final Context ctx) {
    	if( info != null){
			new AlertDialog.Builder(ctx).setTitle("下载").setMessage(
				"是否下文件:" + info.mStrName + " " + info.mStrTitle).setNegativeButton("是",
						new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								_OnDownLoadClick(info,ctx);
							}})
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
							}} ).show();
    	}
	}
    
    /**
     * Marks the entry as a web txt download and clears its local path. The name is prefixed to the
     * title when the title lacks it, for example name "A" and title "Ch1" give "A Ch1". This is
     * done before initTxtLoadFileName is called. Error and finish counters are reset, the row is
     * stored with UpdateOrInsert, and ivalidate is called on the downloader. The toast shows
     * mnAcceptRanges, which _OnDownLoadClick sets to 1 or 0 when the length is known.
     */
    public static void _OnDownLoadClick2(final TitleInfo info,final Context ctx){
    	if( info != null){
			info.mStrCity = "web";
			info.mStrProvince = "txt";
			info.mStrLocalUrl = "";
			if( info.mStrTitle != null && info.mStrName != null && !info.mStrTitle.contains(info.mStrName) ){
				info.mStrTitle = info.mStrName + " " + info.mStrTitle;
			}
			DownloadData.Instance().initTxtLoadFileName(null,info, null);
			info.mnConnectError = 0; 
			info.mnIsFinish = 0;
			info.mbIsDownLoadPlay = true;
			Toast.makeText(ctx, info.mStrTitle
					+ "已添加到  本地>正在下载  列表."+info.mnAcceptRanges, Toast.LENGTH_SHORT).show();
			DownloadData.Instance().UpdateOrInsert(null,info, false);
			HttpDownloader.Instance().ivalidate();
    	}
	}
    
    public void OnDestroy(){
    	sbIsDesroy = true;
    	// Clearing the TTS listener stops the engine from calling back into this view after it is
    	// destroyed.
    	TTSEngine.getInstance().setOnEmptyListener(null);
    }
    
    /**
     * A Thread that just runs the given Runnable; a null Runnable makes it end at once.
     */
    public static class LoadChapterThread extends Thread{
    	Runnable mRunnable = null;
    	public LoadChapterThread(Runnable runnable){
    		mRunnable = runnable;
    	}
    	@Override
    	public void run(){
    		if( mRunnable != null)
    			mRunnable.run();
    	}
    }
    /**
     * isBoard chooses boards or titles, isMore asks MoxiangMgr for a further page, and nBoadID is
     * used only for titles. The progress dialog is shown before the fetch and cancelled after it
     * on the same worker thread.
     */
    void LoadTitle(final boolean isBoard,final boolean isMore,final int nBoadID ){
    	LoadChapterThread loadChapterThread = new LoadChapterThread(new Runnable(){
			@Override
			public void run() {
				progressbase.instance().ShowProgressDlg(m_context, "提示",
					"正在加载数据");
				_LoadTitle(isBoard,isMore,nBoadID);
				progressbase.instance().cancelProgress(0);
			}});
    	loadChapterThread.start();
    }
    List<TitleInfo> lstTmp = null;
    /**
     * The fetch runs on the worker thread, but mBoardInfos and mInfos are only replaced inside the
     * posted Runnable, so the adapters see the new list together with the visibility switch.
     */
    private void _LoadTitle(final boolean isBoard,final boolean isMore,final int nBoadID) {
    	if( isBoard)
    		lstTmp = MoxiangMgr.instance().getBoardInfos(isMore);
    	else
    		lstTmp = MoxiangMgr.instance().getTitles(nBoadID, 0, isMore);
    	// The posted runnable takes this load's result, whatever another load has put in lstTmp.
    	final List<TitleInfo> lstLoaded = lstTmp;
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
				if( isBoard)
		    	{
		    		mBoardInfos = lstLoaded;
		    		mBoardList.setVisibility(View.VISIBLE);
		    		mListTitleView.setVisibility(View.GONE);
		    		mBookListView.setVisibility(View.GONE);
		    		mBoardAdapter.notifyDataSetChanged();
		    	}else
		        {
		    		mInfos = lstLoaded;
		    		mBoardList.setVisibility(View.GONE);
		    		mListTitleView.setVisibility(View.VISIBLE);
		    		mBookListView.setVisibility(View.GONE);
		    		myAdapter.notifyDataSetChanged();
		        }
			}});
	}
    void LoadBook(final TitleInfo info )
    {
    	LoadChapterThread loadChapterThread = new LoadChapterThread(new Runnable(){
			@Override
			public void run() {
				progressbase.instance().ShowProgressDlg(m_context, "提示",
					"正在加载数据");
				_LoadBook(info);
				progressbase.instance().cancelProgress(0);
			}});
    	loadChapterThread.start();
    }
    void _LoadBook(final TitleInfo info ) {
		// mBooks is replaced here on the worker thread; only the visibility switch and the notify
		// are posted to the UI thread.
		mBooks = MoxiangMgr.instance().getChapters(info.mbookID,info);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mBookListView.setVisibility(View.VISIBLE);
				mListTitleView.setVisibility(View.GONE);
				mBoardList.setVisibility(View.GONE);
				mBookAdapter.notifyDataSetChanged();
			}});
	}
    
	public void  _OnDownLoadClick(final TitleInfo srcinfo,final Context ctx) {
		// The probe works on a clone, so the list's entry keeps its state; only the resolved
		// address is copied back to srcinfo, and only on success.
		final TitleInfo info  = srcinfo.Clone();
    	LoadChapterThread loadChapterThread = new LoadChapterThread(new Runnable(){
			@Override
			public void run() {
				
				progressbase.instance().ShowProgressDlg(m_context, "提示",
					"正在获取下载地址");
				HeadInfo hinfo = new HeadInfo();
				// getRealUrl fills hinfo as it resolves the address; a positive length is the only
				// case in which total size and range support are copied into the clone.
				final String strUrl = hinfo.getRealUrl(info.mStrUrl,hinfo);
				progressbase.instance().cancelProgress(0);
				
				if( hinfo.mLeght > 0 ){
					info.mnAcceptRanges = hinfo.mIsAcceptRanges ? 1 : 0;
					info.mnTotalSize = hinfo.mLeght;
				}
				
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						if( info.mnTotalSize <= 0 && strUrl != null
								&& strUrl.contains("http://") && !strUrl.contains("www.shupeng.com"))
						{
							utility.Log("", "_OnDownLoadClick 地址失效 " +strUrl);
							utility.Log("", "_OnDownLoadClick 地址失效2 " +info.mStrUrl);
							if( strUrl != null && strUrl.contains("http://") && !strUrl.contains("www.shupeng.com"))
							{
								new AlertDialog.Builder(ctx).setTitle("告警").setMessage(
										"该地址不稳定，不能确定文件大小，是否继续下载，").setNegativeButton("是",
												new DialogInterface.OnClickListener(){
	
													@Override
													public void onClick(DialogInterface arg0, int arg1) {
														// On confirmation a fixed positive size is set in
														// place of the unknown one before the entry is
														// queued.
														info.mnTotalSize = 20000123;
														info.mStrUrl = strUrl;
														_OnDownLoadClick2(info,ctx);
													}})
										.setPositiveButton("取消",
												new DialogInterface.OnClickListener() {
	
													@Override
													public void onClick(DialogInterface dialog,
															int which) {
														
													}} ).show();
							}
						}else
						{ 
							if( strUrl != null
								&& strUrl.contains("http://") && !strUrl.contains("www.shupeng.com"))
							{
								info.mStrUrl = strUrl;
								srcinfo.mStrUrl = strUrl;
								
								Toast.makeText( ctx,"获取地址成功",Toast.LENGTH_SHORT ).show();
								_OnDownLoadClick2(info,ctx);
							}
							else
							{
								Toast.makeText( ctx,"该地址服务器繁忙，请稍后再试。",Toast.LENGTH_LONG ).show();
								utility.Log("", "_OnDownLoadClick 地址过时 " +strUrl);
								utility.Log("", "_OnDownLoadClick 地址过时2 " +info.mStrUrl);
							}
						}
					}});
			}});
    	loadChapterThread.start();
	}
	ListView mBoardList = null;
	BoardAdapter mBoardAdapter = null;
	TitleInfo mCurBoradInfo = null;
	List<TitleInfo> mBoardInfos = null;
	/**
	 * Shows boards plus a trailing "load more" row. With five boards getCount gives 6 and position
	 * 5 is that row; a null or empty list gives 0 rows, so there is nothing to tap.
	 */
	class BoardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// one extra row for "load more"
			return mBoardInfos != null && mBoardInfos.size() > 0 ? mBoardInfos.size() + 1: 0;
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			// convertView is ignored, so every call inflates a new row.
			if( mBoardInfos != null && position < mBoardInfos.size() ){
				ViewGroup v = (ViewGroup)m_context.getLayoutInflater().inflate(
						com.azapp.itlsdq.R.layout.bookitem, null);
				ImageView img = (ImageView)v.findViewById(com.azapp.itlsdq.R.id.cover);
				TextView text = (TextView)v.findViewById(com.azapp.itlsdq.R.id.title);
				TextView view = (TextView)v.findViewById(com.azapp.itlsdq.R.id.detail);
				TextView demo = (TextView)v.findViewById(com.azapp.itlsdq.R.id.demo);
				TitleInfo info = mBoardInfos.get(position);
				text.setText(info.mStrTitle);
				// mnViewcount is shown with the "部" suffix in the demo field.
				demo.setText(info.mnViewcount + "部");
				LoadImgThread.instance().setImage(img,sviewList,sbitmapList, info, com.azapp.itlsdq.R.drawable.bookimg);
				return v;
			}else{
				ViewGroup v = (ViewGroup)m_context.getLayoutInflater().inflate(
						com.azapp.itlsdq.R.layout.listitem, null);
				TextView text = (TextView)v.findViewById(com.azapp.itlsdq.R.id.TextView01);
				text.setText("加载更多");
				return v;
			}
		}
		
	}    
	List<TitleInfo> mBooks = null;
	BookAdapter mBookAdapter = null;
    /**
     * Shows the chapters of one title, one row per entry, with no "load more" row.
     */
    class BookAdapter extends BaseAdapter {
 
		@Override
		public int getCount() {
			return mBooks == null ? 0 : mBooks.size();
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
		public View getView(int pos, View convertView, ViewGroup arg2) {
			final TitleInfo info = mBooks.get(pos);
			final StringBuilder builder = new StringBuilder(String.valueOf(info.mStrName))
			.append("\r\n").append(info.mStrTitle);
			
			String strText = info.mStrName;
			ViewGroup v = (ViewGroup)m_context.getLayoutInflater().inflate(
					com.azapp.itlsdq.R.layout.bookitem, null);
			TextView text = (TextView)v.findViewById(com.azapp.itlsdq.R.id.title);
			TextView detail = (TextView)v.findViewById(com.azapp.itlsdq.R.id.detail);
			TextView demo = (TextView)v.findViewById(com.azapp.itlsdq.R.id.demo);
			detail.setText(info.mStrTitle);
			demo.setText("作者:" + info.mAuthor);
			text.setText(strText);
			return v;
		}
	}
	MyAdapter myAdapter = null;
	ListView mListTitleView = null;
	ListView mBookListView = null;
	List<TitleInfo> mInfos = null;
	/**
	 * Shows titles plus a trailing "load more" row. Twenty titles give 21 rows; unlike
	 * BoardAdapter, an empty but non-null list still gives the single "load more" row, while null
	 * gives none.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// one extra row for "load more"
			return mInfos == null ? 0 : mInfos.size() + 1;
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewGroup v = null;
			if( mInfos != null && position < mInfos.size() ){
			if( mInfos != null && mInfos .size() > position)
			{
				TitleInfo info = mInfos.get(position);
			
			String strText = info.mStrName;
			 v = (ViewGroup)m_context.getLayoutInflater()
					.inflate(com.azapp.itlsdq.R.layout.bookitem, null);
			ImageView img = (ImageView)v.findViewById(com.azapp.itlsdq.R.id.cover);
			TextView text = (TextView)v.findViewById(com.azapp.itlsdq.R.id.title);
			TextView detail = (TextView)v.findViewById(com.azapp.itlsdq.R.id.detail);
			TextView demo = (TextView)v.findViewById(com.azapp.itlsdq.R.id.demo);
			// Title rows show the description in the detail field, where chapter rows show
			// mStrTitle.
			detail.setText(info.mstrDes);
			demo.setText("作者:" + info.mAuthor);
			text.setText(strText);
			LoadImgThread.instance().setImage(img,sviewList,sbitmapList, info, com.azapp.itlsdq.R.drawable.bookimg);
			}
			}else{
				// The "load more" row reuses the bookitem layout with only its title text set.
				v = (ViewGroup)m_context.getLayoutInflater()
				.inflate(com.azapp.itlsdq.R.layout.bookitem, null);
				TextView text = (TextView)v.findViewById(com.azapp.itlsdq.R.id.title);
				text.setText("加载更多");
			}
			return v;
		}
	}
	
}
