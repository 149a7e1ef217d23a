/*
 * Builds the playlist screen: a top menu list whose rows swap in one of several ListViews
 * (favourites, recently played, unfinished and finished downloads, scanned local files, a
 * directory browser), and back() swaps back. Rows come from DownloadData and MediaSearch. Each
 * adapter reads a field list that the click handler reloads just before notifying it. Opening an
 * item goes through OnItemClickComon, which fills static fields on ChapterReaderActivity before
 * starting it, or hands audio to mainActivity.PlayData. Per-row menus go through the shared
 * MenuDialog and mMenuListener, which rewrite TitleInfo state in DownloadData and refresh every
 * adapter, while archived .txt files are detected by CheckTxtFile and unpacked on a worker thread.
 */
package com.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.azapp.itlsdq.R;
import com.base.EsouParser;
import com.base.EsuoTitle;
import com.base.HttpDownloader;
import com.base.MediaSearch;
import com.base.baseutil;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.RtspData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.config;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;
import com.melritix.ChapterReaderActivity;
import com.melritix.DownloadChapter;
import com.melritix.SettingActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * The click handlers show one sub-list and hide mListView1, so which ListView is VISIBLE is the
 * screen's only navigation state; back() and OnDownLoadFinish branch on it.
 */
public class PlayListView extends RelativeLayout {
	ListView mListFinish = null;
	ListView mListUnfinish = null;
	/**
	 * Backing lists for the download views; each adapter reads these fields directly, so assigning
	 * a fresh list and calling notifyDataSetChanged is how a view is refreshed.
	 */
	List<TitleInfo> mlstUnfinish = null;
	List<TitleInfo> mlstfinish = null;
	UnfinishAdapter mUnfinishAdapter = null;
	finishAdapter mfinishAdapter = null;
	
	/**
	 * Paths from MediaSearch for menu rows 4 and 5; the local-file adapter reads it only while
	 * mbIsOpenDir is false.
	 */
	List<String> mLocalFiles= null;
	
	public PlayListView(Context context) {
		super(context);
		// The context must be a mainActivity; it is cast without a check and kept for inflating
		// rows, starting activities and playback.
		m_context = (mainActivity)context;
		setView();
	}

	public PlayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = (mainActivity)context;
		setView();
	}
	/**
	 * Reloads whichever download list is showing (unfinished is tested first) and notifies its
	 * adapter; when neither is visible nothing is reloaded, since opening a list from the menu
	 * reloads it anyway. Always returns 0.
	 */
	public int OnDownLoadFinish(TitleInfo info)
	{
		utility.Log("", "OnDownLoadFinish ");
		if(mListUnfinish !=null && mListUnfinish.getVisibility() == View.VISIBLE)
		{
			mlstUnfinish = DownloadData.Instance().getUnfinish(m_context, true);
			mUnfinishAdapter.notifyDataSetChanged();
		}
		else if(mListFinish !=null && mListFinish.getVisibility() == View.VISIBLE)
		{
			mlstfinish = DownloadData.Instance().getfinish(m_context);
			mfinishAdapter.notifyDataSetChanged();
		}
		return 0;
	}

	/**
	 * Undoes one level of navigation in a fixed priority: the local-file list first (stepping up a
	 * directory while browsing, and closing only when that fails), then last played, favourites,
	 * finished and unfinished. Returns true when it changed something and false when the top menu
	 * is already showing.
	 */
	public boolean back(){
		boolean bIsBack = false;
		if(mListLocalFile.getVisibility() == View.VISIBLE)
		{
			// rettoparent returns false at the root or when the parent listing is empty; either
			// way the file list closes and the top menu returns.
			if( mbIsOpenDir && mFileDir != null && mFileDir.rettoparent())
			{
				mFileAdapter.notifyDataSetChanged();
			}
			else
			{
				mListLocalFile.setVisibility(View.GONE);
				mListView1.setVisibility(View.VISIBLE);
			}			
			bIsBack = true;
		}
		else if(mLastplayListView.getVisibility() == View.VISIBLE)
		{
			mLastplayListView.setVisibility(View.GONE);
			mListView1.setVisibility(View.VISIBLE);
			bIsBack = true;
		}
		else if(mListViewMyFav.getVisibility() == View.VISIBLE)
		{
			mListViewMyFav.setVisibility(View.GONE);
			mListView1.setVisibility(View.VISIBLE);
			bIsBack = true;
		}
		else if(mListFinish.getVisibility() == View.VISIBLE)
		{
			mListFinish.setVisibility(View.GONE);
			mListView1.setVisibility(View.VISIBLE);
			bIsBack = true;
		}
		else if(mListUnfinish.getVisibility() == View.VISIBLE)
		{
			mListUnfinish.setVisibility(View.GONE);
			mListView1.setVisibility(View.VISIBLE);
			bIsBack = true;
		}
		return bIsBack;
	}
	/**
	 * Looks up the download and local-file ListViews, so it must run after inflation in setView
	 * and before setView registers the local-file click listener, which dereferences
	 * mListLocalFile. Loads both download lists once and leaves all three views hidden.
	 */
	void setDownLoadView()
	{
		mListUnfinish= (ListView)findViewById(R.id.listView4);
		mListFinish= (ListView)findViewById(R.id.listView5);
		mListLocalFile= (ListView)findViewById(R.id.listView6);
		mlstUnfinish = DownloadData.Instance().getUnfinish(m_context, true);
		mlstfinish = DownloadData.Instance().getfinish(m_context);
		mfinishAdapter = new finishAdapter();
		mListFinish.setAdapter(mfinishAdapter);
		
		mUnfinishAdapter = new UnfinishAdapter();
		mListUnfinish.setAdapter(mUnfinishAdapter);
		// A click on a download row passes the TitleInfo at that index to OnItemClickComon; null
		// entries are skipped.
		mListUnfinish.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				if(mlstUnfinish.size() >= pos )
				{
					TitleInfo info = mlstUnfinish.get(pos);
					if(info != null)
					{
						OnItemClickComon(info);						
					}
				}
			}
		});
		mListFinish.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				if(mlstfinish.size() >= pos )
				{
					TitleInfo info = mlstfinish.get(pos);
					if(info != null)
					{
						OnItemClickComon(info);						
					}
				}
			}
		});
		mListFinish.setVisibility(View.GONE);
		mListUnfinish.setVisibility(View.GONE);
		mListLocalFile.setVisibility(View.GONE);
		
	}
	public void OpenScreem(boolean isOpen){
	}
	/**
	 * Inflates the download layout into this view, wires the top menu and every sub-list, and ends
	 * with only mListView1 visible. The activity's mMenuDialog reference is copied once here, so
	 * it must already be set when this view is constructed.
	 */
	void setView()
	{
		mMenuDialog = m_context.mMenuDialog;
		LayoutInflater.from(m_context).inflate(R.layout.download, this);
		mListView1 = (ListView)findViewById(R.id.listView1);
		mListViewMyFav = (ListView)findViewById(R.id.listView2);
		mLastplayListView = (ListView)findViewById(R.id.listView3);

		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				EsouParser.Instance().InitEsouTitle(m_context, "");
			}
		});
		// The button's handler is registered but the button is hidden, so it cannot be tapped on
		// this screen.
		findViewById(R.id.button1).setVisibility(View.GONE);
		// mFileAdapter is created here but attached to mListLocalFile only when one of the rows 4
		// to 6 is chosen.
		mMainAdapter = new MainAdapter();
		mFileAdapter = new localFileAdapter();
		mListView1.setAdapter(mMainAdapter);
		// Position indexes mStrheads: 0 favourites, 1 last played, 2 unfinished downloads, 3
		// finished downloads, 4 and 5 scanned SD-card files (getSdcardFile with true, then false),
		// 6 the directory browser, 7 the settings activity. Each branch reloads its backing list
		// before notifying the adapter so the shown rows are current.
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				if(pos == 0)
				{
					mlstMyFav = DownloadData.Instance().getFavList(m_context, false);
					mListViewMyFav.setVisibility(View.VISIBLE);
					mLastplayListView.setVisibility(View.GONE);
					mListView1.setVisibility(View.GONE);
					mMyFavAdapter.notifyDataSetChanged();
				}
				else if(pos == 1)
				{
					mLastplayListView.setVisibility(View.VISIBLE);
					mLastPlay = DownloadData.Instance().getLastPlay(m_context);
					mListView1.setVisibility(View.GONE);
					mListViewMyFav.setVisibility(View.GONE);
					mLatPlayAdapter.notifyDataSetChanged();
				}
				else if(pos == 2)
				{
					mlstUnfinish = DownloadData.Instance().getUnfinish(m_context, true);
					mListUnfinish.setVisibility(View.VISIBLE);
					mListFinish.setVisibility(View.GONE);
					mListView1.setVisibility(View.GONE);
					mUnfinishAdapter.notifyDataSetChanged();
				}
				else if(pos == 3)
				{
					mListFinish.setVisibility(View.VISIBLE);
					mlstfinish = DownloadData.Instance().getfinish(m_context);
					mListView1.setVisibility(View.GONE);
					mListUnfinish.setVisibility(View.GONE);
					mfinishAdapter.notifyDataSetChanged();
				}
				else if(pos == 4)
				{
					// mbIsOpenDir switches the shared localFileAdapter and its click handler
					// between the flat mLocalFiles list and the FileDir browser, so it is set
					// before the adapter is notified.
					mbIsOpenDir = false;
					mListLocalFile.setVisibility(View.VISIBLE);
					mLocalFiles = MediaSearch.getSdcardFile(true);
					mListLocalFile.setAdapter(mFileAdapter);
					mFileAdapter.notifyDataSetChanged();
					mListView1.setVisibility(View.GONE);
				}
				else if(pos == 5)
				{
					mbIsOpenDir = false;
					mListLocalFile.setVisibility(View.VISIBLE);
					mLocalFiles = MediaSearch.getSdcardFile(false);
					mListLocalFile.setAdapter(mFileAdapter);
					mFileAdapter.notifyDataSetChanged();
					mListView1.setVisibility(View.GONE);
				}
				else if(pos == 6)
				{
					mbIsOpenDir = true;
					// FileDir is created once and reset on each entry, so browsing always restarts
					// at the SD-card root.
					if(mFileDir == null)
						mFileDir = new FileDir();
					if(mFileDir != null)
						mFileDir.reset();
					
					mListLocalFile.setVisibility(View.VISIBLE);
					mListLocalFile.setAdapter(mFileAdapter);
					mFileAdapter.notifyDataSetChanged();
					mListView1.setVisibility(View.GONE);
				}
				else if(pos == 7)
				{
					Intent in = new Intent();
					in.setClass(m_context, SettingActivity.class);
					m_context.startActivity(in);
				}
			}
		});
		
		// Initial loads for the two lists; both are reloaded again each time they are opened from
		// the menu.
		mlstMyFav = DownloadData.Instance().getFavList(m_context, false);
		mLastPlay = DownloadData.Instance().getLastPlay(m_context);
		
		mLatPlayAdapter = new LastPlayAdapter();
		mLastplayListView.setAdapter(mLatPlayAdapter);
		
		mMyFavAdapter = new MyFavAdapter();
		mListViewMyFav.setAdapter(mMyFavAdapter);
		mListViewMyFav.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				if(mlstMyFav.size() >= pos )
				{
					TitleInfo info = mlstMyFav.get(pos);
					OnItemClickComon(info);
				}
			}
		});

		// Must precede the mListLocalFile listener below, since setDownLoadView is what assigns
		// mListLocalFile.
		setDownLoadView();		
		
		mLastplayListView.setVisibility(View.GONE);
		mListViewMyFav.setVisibility(View.GONE);
		
		// In browser mode row 0 is the parent-directory entry and row n is FileDir entry n-1;
		// directories are entered in place and only files go on. In flat mode the row indexes
		// mLocalFiles. The path is then routed by substring: names containing .txt open the
		// reader, names containing .mp3 are stored as local records and played, and others are
		// ignored.
		mListLocalFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				String strName;
				if(mbIsOpenDir )
				{
					if(mFileDir == null)
					{
						return;
					}
					if( pos ==0 )
					{
						back();
						return;
					}			
					File file = mFileDir.getFile(pos-1);
					if(file == null)
					{
						return;
					}
					if(file.isDirectory())
					{
						// setCurDir's result is not used; the adapter is refreshed either way, and
						// a refused directory keeps the old listing.
						mFileDir.setCurDir(file.getAbsolutePath());
						mFileAdapter.notifyDataSetChanged();
						return;
					}
					strName = file.getAbsolutePath();
				}
				else
				{
					if( mLocalFiles == null || mLocalFiles.size() <= pos )
					{
						return;
					}
					strName = mLocalFiles.get(pos);
				}
				// contains rather than endsWith, so a name such as book.txt.bak also goes to the
				// reader.
				if(strName.contains(".txt"))
				{	
					// These statics are the hand-off to ChapterReaderActivity and must be set
					// before startActivity; the reader starts only when CheckTxtFile reports the
					// file is not an archive.
					ChapterReaderActivity.sLocalTxtName = strName;
					ChapterReaderActivity.sstrTitleName = null;
					ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_TXT;
					 Intent in = new Intent();
					in.setClass(m_context, ChapterReaderActivity.class);
					if(CheckTxtFile(ChapterReaderActivity.sLocalTxtName, m_context, mHandler))
					{
						m_context.startActivity(in);
					}
				}
				else if(strName.contains(".mp3"))
				{
					// Uses the same field values (province mp3, city local, mnIsFinish 6) that
					// localFileAdapter writes when it creates a record for an mp3 row.
					TitleInfo info = new TitleInfo();
					
					info.mStrProvince = "mp3";
					info.mStrCity = "local";
					info.mStrTitle = strName;
					info.mStrLocalUrl = strName;
					info.mStrUrl = "";
					info.mnIsFinish = 6;
					DownloadData.Instance().UpdateOrInsert(m_context, info, false);
					
					if(m_context != null)
					{
						m_context.PlayData(info, true, false);
					}
					utility.Log("", "save local mp3");
				}
			}
		});
		
		mLastplayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				if(mLastPlay != null && mLastPlay.size() > pos )
				{
					TitleInfo info = mLastPlay.get(pos);
					OnItemClickComon(info);
				}
			}
		});
	}
	static public boolean isLocalFile(TitleInfo info)
	{
		boolean isLocalfile = false;
		if(info != null )
		{
			String filename = info.mStrLocalUrl != null && info.mStrLocalUrl.length() > 0 ? info.mStrLocalUrl : info.mStrTitle;				
			if(filename != null && filename.indexOf("/assets/") == 0)
			{
				isLocalfile = true;
			}
			else if(filename != null && (!filename.contains("http://") || filename.indexOf("/assets/") == 0))
			{
				try{
					File file = new File(filename);
					if(file != null && file.isFile())
					{
						isLocalfile = true;
					}
				}catch(Exception e)
				{

				}				
			}
		}
		return isLocalfile;
	}
	/**
	 * Tests mStrProvince and mStrCity in a fixed order and the first match wins: a local txt or
	 * txtload item opens the reader in text mode, a txt item from web is parsed and opened in web
	 * mode, any other non-mp3 item opens in title mode with its city's title list, and mp3 items
	 * are played. mStrProvince must be non-null because equals is called on it.
	 */
	void OnItemClickComon(TitleInfo info)
	{		
		boolean isLocalfile = isLocalFile(info);
		// For txt the path falls back to mStrTitle, the same choice isLocalFile made; txtload
		// always uses mStrLocalUrl.
		if( info.mStrProvince.equals("txt") &&  isLocalfile)
		{
			if(info.mStrLocalUrl != null && info.mStrLocalUrl.length() > 0 )
				ChapterReaderActivity.sLocalTxtName = info.mStrLocalUrl;
			else
				ChapterReaderActivity.sLocalTxtName = info.mStrTitle;
			ChapterReaderActivity.sstrTitleName = info.mStrTitle ;
			ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_TXT;
			 Intent in = new Intent();
			in.setClass(m_context, ChapterReaderActivity.class);
			if(CheckTxtFile(ChapterReaderActivity.sLocalTxtName, m_context, mHandler))
			{
				m_context.startActivity(in);
			}
		}
		else if( info.mStrProvince.equals("txtload") &&  isLocalfile)
		{
			ChapterReaderActivity.sLocalTxtName = info.mStrLocalUrl;
			ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_TXT;
			Intent in = new Intent();
			in.setClass(m_context, ChapterReaderActivity.class);
			ChapterReaderActivity.sstrTitleName = info.mStrTitle ;
			if( CheckTxtFile(ChapterReaderActivity.sLocalTxtName, m_context, mHandler))
			{
				m_context.startActivity(in);
			}			
		}
		else if(info.mStrProvince.equals("txt") && info.mStrCity.equals("web"))
		{ 
			// When the stored string does not parse into an EsuoTitle the click does nothing.
			EsuoTitle esInfo = ChapterReadView.Str2EsInfo(info.mStrLocalUrl);
			if( esInfo != null )
			{
				ChapterReaderActivity.sstrTitleName = info.mStrTitle;
				ChapterReaderActivity.sCurTitle = esInfo;
				ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_WEB;
				Intent in= new Intent();
				in.setClass(m_context, ChapterReaderActivity.class);
				m_context.startActivity(in);
			}
		}
		else if(  !info.mStrProvince.contains("mp3")
				&& (info.mStrLocalUrl == null || !info.mStrLocalUrl.contains(".mp3")))
		{
			// Title mode clears the text and web statics that the other branches set, leaving
			// sTitleInfo and the city's title list as the input.
			ChapterReaderActivity.sTitleInfos = RtspData.Instance().getTitleInfoOfCity(m_context,info.mStrProvince, info.mStrCity, null);
			ChapterReaderActivity.sstrTitleName = null ;
			ChapterReaderActivity.sLocalTxtName = null;
			ChapterReaderActivity.sCurTitle = null;
			ChapterReaderActivity.sTitleInfo = info;
			ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_TITLE;
			Intent in= new Intent();
			in.setClass(m_context, ChapterReaderActivity.class);
			m_context.startActivity(in);
		}
		else 
		{
			// Reached for mp3 items, matched either by province or by a local URL containing .mp3.
			if(m_context != null)
			{
				m_context.PlayData(info, true, false);
			}
		}
	}
	/**
	 * Shows the shared MenuDialog for one item with the given menu entries. With an anchor view
	 * the menu's y is the anchor's top on screen plus 25 and the y argument is ignored; e.g. an
	 * icon at screen y 300 puts the menu at 325. Without a view x and y are used as passed.
	 * Listener and item are set before each show because every list shares the dialog.
	 */
	public void TogleMenu(View view, int x, int y, TitleInfo info, int[] itens)
	{
		if(view != null)
		{
			mMenuDialog.setListener(mMenuListener, info);
			int [] location = new int[2];
			view.getLocationOnScreen(location);
			mMenuDialog.setPosition( x, location[1] + 25, itens);
			mMenuDialog.show();
		}
		else
		{
			mMenuDialog.setListener(mMenuListener, info);
			mMenuDialog.setPosition( x, y, itens);
			mMenuDialog.show();
		}
	}
	/**
	 * Top menu rows: one per mStrheads entry, with the icon at the same index in mImgIndex, so the
	 * two arrays must keep the same length and order.
	 */
	class MainAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mStrheads == null ? 0 : mStrheads.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view =  m_context.getLayoutInflater().inflate(R.layout.listitem3, null);
			TextView text = (TextView)view.findViewById(R.id.TextView01);
			TextView version = (TextView)view.findViewById(R.id.verinfo);
			ImageView icon = (ImageView)view.findViewById(R.id.ImageView01);
			ImageView icon2 = (ImageView)view.findViewById(R.id.ImageView02);
			ProgressBar proBar = (ProgressBar)view.findViewById(R.id.progressBar);

			proBar.setVisibility(View.GONE);
			text.setText(mStrheads[position]);
			// Odd rows get a faint grey tint (alpha 0x10 over 0x808080); e.g. positions 1 and 3
			// are striped, 0 and 2 are not. Every adapter here uses the same rule.
			if((position & 1) != 0)
				view.setBackgroundColor(0x10808080);
			icon.setImageResource(mImgIndex[position]);

			return view;
		}		
		
	};
	/**
	 * Favourites; an empty or missing list is reloaded from DownloadData in getCount, so while it
	 * stays empty every count queries again.
	 */
	class MyFavAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			if(mlstMyFav == null || mlstMyFav.size() <= 0)
			{
				mlstMyFav = DownloadData.Instance().getFavList(m_context, false);
			}
			return mlstMyFav!= null ? mlstMyFav.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated fresh on each call, and the item is stored as the tag of both icon
			// containers so the menu listener can find it from the icon or its parent.
			TitleInfo info = mlstMyFav.get(position);			
			View view =  m_context.getLayoutInflater().inflate(R.layout.listitem2, null);
			TextView text = (TextView)view.findViewById(R.id.TextView01);
			TextView version = (TextView)view.findViewById(R.id.verinfo);
			ImageView icon = (ImageView)view.findViewById(R.id.ImageView02);
			ImageView icon2 = (ImageView)view.findViewById(R.id.ImageView03);
			ProgressBar proBar = (ProgressBar)view.findViewById(R.id.progressBar);
			((View)icon2.getParent()).setTag(info);
			((View)icon.getParent()).setTag(info);
			((View)icon.getParent()).setOnClickListener(mOnFavMoreClick);
			icon.setOnClickListener(mOnFavMoreClick);
			proBar.setVisibility(View.GONE);
			if(info != null)
			{
				if(info.mnTotalSize != 0)
				{
					// Percentage done, with the product computed in 64 bits before dividing; e.g.
					// 250 of 1000 gives 250*100/1000 = 25. The branch is skipped when mnTotalSize
					// is 0, which avoids dividing by zero.
					int pro = (int) ((long) info.mnFinishSize * 100 / info.mnTotalSize);
					text.setText(info.mStrTitle + " " + pro + "%");
					proBar.setVisibility(View.VISIBLE);
					proBar.setMax(100);
					proBar.setProgress(pro);
				}
			}
			
			// the percentage, where there is one, stays
			text.setText(info.mnTotalSize != 0 ? text.getText() : info.mStrTitle);
			if((position & 1) != 0)
				view.setBackgroundColor(0x10808080);
			return view;
		}		
		
	};
	
	/**
	 * Last-played rows hide the second icon's container and open the last-play menu from the first
	 * icon.
	 */
	class LastPlayAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mLastPlay == null ? 0 : mLastPlay.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TitleInfo info = mLastPlay.get(position);			
			View view =  m_context.getLayoutInflater().inflate(R.layout.listitem2, null);
			TextView text = (TextView)view.findViewById(R.id.TextView01);
			TextView version = (TextView)view.findViewById(R.id.verinfo);
			ImageView icon = (ImageView)view.findViewById(R.id.ImageView02);
			ImageView icon2 = (ImageView)view.findViewById(R.id.ImageView03);
			ProgressBar proBar = (ProgressBar)view.findViewById(R.id.progressBar);
			proBar.setVisibility(View.GONE);			
			((View)icon2.getParent()).setVisibility(View.GONE);			
			((View)icon.getParent()).setVisibility(View.VISIBLE);
			((View)icon.getParent()).setTag(info);
	
			((View)icon.getParent()).setOnClickListener(mOnLastPlayMoreClick);
			icon.setOnClickListener(mOnLastPlayMoreClick);
			text.setText(info.mStrTitle);
			if((position & 1) != 0)
				view.setBackgroundColor(0x10808080);
			return view;
		}		
		
	};
	/**
	 * Download queue; like favourites it reloads itself when empty. Rows show progress the same
	 * way as MyFavAdapter and add a paused label.
	 */
	class UnfinishAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			if(mlstUnfinish == null || mlstUnfinish.size() <= 0)
			{
				mlstUnfinish = DownloadData.Instance().getUnfinish(m_context, true);
			}
			return mlstUnfinish == null ? 0 : mlstUnfinish.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TitleInfo info = mlstUnfinish.get(position);			
			View view =  m_context.getLayoutInflater().inflate(R.layout.listitem2, null);
			TextView text = (TextView)view.findViewById(R.id.TextView01);
			TextView version = (TextView)view.findViewById(R.id.verinfo);
			ImageView icon = (ImageView)view.findViewById(R.id.ImageView02);
			ImageView icon2 = (ImageView)view.findViewById(R.id.ImageView03);
			ProgressBar proBar = (ProgressBar)view.findViewById(R.id.progressBar);
			((View)icon2.getParent()).setTag(info);
			((View)icon.getParent()).setTag(info);
			((View)icon.getParent()).setOnClickListener(mOnMoreClick);
			icon.setOnClickListener(mOnMoreClick);
			proBar.setVisibility(View.GONE);
			if(info != null)
			{
				if(info.mnTotalSize != 0)
				{
					int pro = (int) ((long) info.mnFinishSize * 100 / info.mnTotalSize);
					text.setText(info.mStrTitle + " " + pro + "%");
					proBar.setVisibility(View.VISIBLE);
					proBar.setMax(100);
					proBar.setProgress(pro);
				}
			}
			String strInfo = "";
			utility.Log("", "下载任务 "+info.mnConnectError + " " + info.mnIsFinish);
			// The paused label shows when mnConnectError is 2 and mnIsFinish is 10 or 0; the pause
			// menu action writes exactly 2 and 0, so a paused task is labelled as soon as its
			// adapter is notified.
			if(info.mnConnectError == 2
					&& ( info.mnIsFinish == 10 || info.mnIsFinish ==0))
			{
				strInfo = "(下载暂停)";
			}
			
			// text already holds the percentage when mnTotalSize is non-zero, so the label is
			// appended after it, giving the title, the percentage and then the suffix.
			text.setText((info.mnTotalSize != 0 ? text.getText() : info.mStrTitle) + strInfo);
			if((position & 1) != 0)
				view.setBackgroundColor(0x10808080);
			return view;
		}		
		
	};
	/**
	 * Completed downloads: title only, no progress bar, with the menu on the first icon.
	 */
	class finishAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mlstfinish == null ? 0 : mlstfinish.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TitleInfo info = mlstfinish.get(position);			
			View view =  m_context.getLayoutInflater().inflate(R.layout.listitem2, null);
			TextView text = (TextView)view.findViewById(R.id.TextView01);
			TextView version = (TextView)view.findViewById(R.id.verinfo);
			ImageView icon = (ImageView)view.findViewById(R.id.ImageView02);
			ImageView icon2 = (ImageView)view.findViewById(R.id.ImageView03);
			ProgressBar proBar = (ProgressBar)view.findViewById(R.id.progressBar);
			proBar.setVisibility(View.GONE);			
			((View)icon2.getParent()).setVisibility(View.GONE);			
			((View)icon.getParent()).setVisibility(View.VISIBLE);			
			((View)icon.getParent()).setTag(info);			
			((View)icon.getParent()).setOnClickListener(mOnFinishMoreClick);
			icon.setOnClickListener(mOnFinishMoreClick);
			text.setText(info.mStrTitle);
			if((position & 1) != 0)
				view.setBackgroundColor(0x10808080);
			return view;
		}		
		
	};
	/**
	 * Serves both local-file modes from one ListView, switched by mbIsOpenDir: flat mode lists
	 * mLocalFiles and browser mode lists the current FileDir.
	 */
	class localFileAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			int value = 0;
			if(mbIsOpenDir )
			{
				// one extra row for the "back to parent directory" entry
				if(mFileDir != null)
					value = mFileDir.getFileSize() + 1;
			}
			else
			{
				if(mLocalFiles != null ) 
					value = mLocalFiles.size();					 
			}
			return value;
		}
	
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String strName;
			File file = null;
			View view =  m_context.getLayoutInflater().inflate(R.layout.listitem2, null);
			TextView text = (TextView)view.findViewById(R.id.TextView01);
			TextView version = (TextView)view.findViewById(R.id.verinfo);
			ImageView image = (ImageView)view.findViewById(R.id.ImageView01);
			ImageView icon = (ImageView)view.findViewById(R.id.ImageView02);
			ImageView icon2 = (ImageView)view.findViewById(R.id.ImageView03);
			ProgressBar proBar = (ProgressBar)view.findViewById(R.id.progressBar);
			proBar.setVisibility(View.GONE);
			((View)icon2.getParent()).setVisibility(View.GONE);
			// In browser mode row 0 is the synthetic parent entry, and later rows are shifted down
			// by one before indexing FileDir.
			if(mbIsOpenDir )
			{
				if(position == 0)
				{
					((View)icon.getParent()).setVisibility(View.INVISIBLE);
					text.setText( "返回上级目录...");
					if(image != null)
						image.setImageResource(R.drawable.to_black);
					return view;
				}
				// Because position is decremented, the stripe below follows the file index, so row
				// 1 (file 0) is untinted and row 2 (file 1) is tinted.
				position--;
				if(mFileDir == null)
					mFileDir = new FileDir();				
				if(mFileDir == null )
				{
					return null;
				}
				file = mFileDir.getFile(position);
				if(file == null)
				{
					return null;
				}
				strName = file.getAbsolutePath();
			}
			else
			{
				strName = mLocalFiles.get(position);
			}

			// Directories get the folder icon and no menu; files get a type icon and, for .txt and
			// .mp3, a menu bound to their TitleInfo.
			if(mbIsOpenDir && file != null && file.isDirectory())
			{					
				((View)icon.getParent()).setVisibility(View.INVISIBLE);
				if(image != null)
					image.setImageResource(R.drawable.folder);
			}
			else
			{					
				((View)icon.getParent()).setVisibility(View.VISIBLE);
				TitleInfo info = null;
				if(strName.contains(".txt"))
				{
					if(image != null)
						image.setImageResource(R.drawable.txt);
					
					// Looks up a stored record for the path and creates one if none exists, so
					// just showing a row writes to DownloadData; txt rows use mnIsFinish 5 and mp3
					// rows 6.
					info = DownloadData.Instance().getTitleInfo(null, "txt", "local", strName);
					if(info == null)
					{
						info = new TitleInfo();
						info.mStrProvince = "txt"; info.mStrCity = "local"; info.mStrTitle = strName; info.mStrLocalUrl = strName; info.mStrUrl = "";
						info.mnIsFinish = 5;
						DownloadData.Instance().UpdateOrInsert(m_context, info, false);
					}

				}
				else if(strName.contains(".mp3"))
				{
					if(image != null)
						image.setImageResource(R.drawable.mp3);
					info = DownloadData.Instance().getTitleInfo(null, "mp3", "local", strName);
					if(info == null)
					{
						info = new TitleInfo();
						info.mStrProvince = "mp3";
						info.mStrCity = "local";
						info.mStrTitle = strName;
						info.mStrLocalUrl = strName;
						info.mStrUrl = "";
						info.mnIsFinish = 6;
						DownloadData.Instance().UpdateOrInsert(m_context, info, false);
						utility.Log("", "save local mp3");
					}
				}
				// Files that are neither .txt nor .mp3 keep a visible icon but get no tag or
				// listener, so tapping it does nothing.
				if(info != null)
				{	
					((View)icon.getParent()).setTag(info);
					((View)icon.getParent()).setOnClickListener(mFileClickListener);
					icon.setOnClickListener(mFileClickListener);			
				}
			}
			if(mbIsOpenDir )
			{
				String name = strName;
				if(strName.lastIndexOf("/") > 0)
					name = strName.substring(strName.lastIndexOf("/")+1);
				text.setText(name);
			}
			else
			{
				text.setText(strName);
			}
			if((position & 1) != 0)
				view.setBackgroundColor(0x10808080);
			return view;
		}
	};
	ListView mListView1 = null;	
	ListView mLastplayListView = null;
	ListView mListViewMyFav = null;
	
	List<TitleInfo> mlstMyFav = null;
	List<TitleInfo> mLastPlay = null;
	
	MyFavAdapter mMyFavAdapter = null;
	LastPlayAdapter mLatPlayAdapter = null;
	MainAdapter mMainAdapter = null;
	ListView mListLocalFile = null;
	localFileAdapter mFileAdapter = null;
	
	mainActivity m_context = null;

	MenuDialog mMenuDialog = null;
	/**
	 * True while the local-file list shows the FileDir browser rather than mLocalFiles; set by
	 * menu rows 4 to 6.
	 */
	boolean mbIsOpenDir = false;
	FileDir mFileDir = null;
	
	/**
	 * Top menu labels; their indexes are the positions handled in setView's menu click listener.
	 */
	String[] mStrheads =
	{"书签管理","最近播放","正在下载","下载完成","搜索本地txt小说","本地广播剧","浏览本地目录","设置"};
	int[] mImgIndex = 
	{R.drawable.bookmarkicon,R.drawable.hitsory,R.drawable.download,R.drawable.loadfinish
	,R.drawable.txt, R.drawable.mp3,R.drawable.folder, R.drawable.setting};
	/**
	 * Each row listener takes the TitleInfo from the clicked view's tag, or from its parent's tag
	 * when the view has none, since getView tags the icon's parent; each passes its own menu set
	 * to TogleMenu.
	 */
	View.OnClickListener mOnFavMoreClick =new View.OnClickListener(){
		@Override
		public void onClick(View v) {			
			TitleInfo info = (TitleInfo)v.getTag();
			if(info == null )
				info = (TitleInfo)((View)v.getParent()).getTag();
			TogleMenu(v, 50, 0, info, MenuDialog.MENU_FAV);
		}
	};
	View.OnClickListener mOnLastPlayMoreClick =new View.OnClickListener(){
		@Override
		public void onClick(View v) {			
			TitleInfo info = (TitleInfo)v.getTag();
			if(info == null )
				info = (TitleInfo)((View)v.getParent()).getTag();
			TogleMenu(v, 50, 0, info, MenuDialog.MENU_LASTPLAY);
		}
	};
	/**
	 * Applies a menu choice to the item, saves it through DownloadData.UpdateOrInsert, then
	 * notifies every adapter. Returns -1 for a null item and 0 otherwise.
	 */
	MenuDialog.MenuListener mMenuListener = new MenuDialog.MenuListener(){
		@Override
		public int OnMessage(int msg, TitleInfo info) {
			if(info == null)
				return -1;
			switch(msg)
			{
				case 0:
				{
					if(info != null)
					{
						// Queues the item: a state of 10 becomes 11, and mnFavLevel becomes the
						// highest stored level plus 10, e.g. 30 becomes 40, so it is above every
						// other stored level.
						if(info.mnIsFinish == 10)
							info.mnIsFinish = 11;
						info.mnFavLevel = DownloadData.Instance().getMaxFavLevel(m_context) + 10;
						Toast.makeText(m_context, info.mStrTitle + "添加到下载列表"+info.mnIsFinish, Toast.LENGTH_SHORT).show();
						DownloadData.Instance().UpdateOrInsert(m_context, info, false);
					}
				}
				break;
				case 3:
				case 13: //进入下载列表, 开始下载
				{
					// A web book downloads its chapters in batches.
					if(info.mStrProvince.equals("txt") && info.mStrCity.equals("web"))
					{
						// DownloadChapter reads the item from this static, so it is assigned
						// before the activity starts.
						DownloadChapter.sInfo = info;
						m_context.startActivity(new Intent(m_context, DownloadChapter.class));
						break;
					}
					if(info.mStrCity.equals("local") && info.mStrCity.contains("local"))
					{
						Toast.makeText(m_context, "本地文件，无须下载.", Toast.LENGTH_SHORT).show();
						break;
					}
					// Clearing the error and the state puts the task back in the queue; the record
					// is saved before HttpDownloader.ivalidate is called.
					info.mnConnectError = 0;
					info.mnIsFinish = 0;
					Toast.makeText(m_context, info.mStrTitle + "继续下载", Toast.LENGTH_SHORT).show();
					DownloadData.Instance().UpdateOrInsert(m_context, info, false);
					HttpDownloader.Instance().ivalidate();
					if(mUnfinishAdapter != null )
						mUnfinishAdapter.notifyDataSetChanged();
				}
				break;
				case 4:  //暂停下载
				{
					// mnConnectError 2 with mnIsFinish 0 is the pair UnfinishAdapter labels as
					// paused.
					info.mnConnectError = 2;
					info.mnIsFinish = 0;
					Toast.makeText(m_context, info.mStrTitle + "暂停下载", Toast.LENGTH_SHORT).show();
					DownloadData.Instance().UpdateOrInsert(m_context, info, false);
					HttpDownloader.Instance().ivalidate();
					if(mUnfinishAdapter != null )
						mUnfinishAdapter.notifyDataSetChanged();
				}
				break;
				case 5:
				{
					OnItemClickComon(info);				
				}
				break;
				case 6: //取消下载
				{
					// Sets the task's state to 3 and saves it; the record itself stays in
					// DownloadData.
					info.mnIsFinish = 3;
					Toast.makeText(m_context, info.mStrTitle + "删除下载任务", Toast.LENGTH_SHORT).show();
					DownloadData.Instance().UpdateOrInsert(m_context, info, false);
					HttpDownloader.Instance().ivalidate();
				}
				break;
				case 7:
				{
					// Sets mnFavLevel to 2 and reloads favourites so that list shows the change at
					// once.
					info.mnFavLevel = 2;
					DownloadData.Instance().UpdateOrInsert(m_context, info, false);
					mlstMyFav = DownloadData.Instance().getFavList(m_context, false);
					mMyFavAdapter.notifyDataSetChanged();
				}
				break;
				case 10://删除本地文件
				{
					info.mnConnectError = 0;
					info.mnIsFinish = 4;
					info.mnFinishSize = 0;
					info.mnTotalSize = 0;
					File file = null;
					// Local records keep their path in mStrTitle, as localFileAdapter and the mp3
					// click path create them, so for city local the title names the file to
					// delete.
					String strFilename = info.mStrLocalUrl;
					if(info.mStrCity != null && info.mStrCity.equals("local") && info.mStrTitle != null)
					{
						strFilename = info.mStrTitle;
					}
					if(strFilename != null) 
						file = new File(strFilename);
					// The flat list and the browser listing are pruned only when the delete
					// succeeds; the record is saved with zeroed sizes and state 4 either way.
					if(file != null && file.delete())
					{
						DeletelocalFile(strFilename);
						if(mFileDir != null)
							mFileDir.ReflashFiles();
						Toast.makeText(m_context, "删除文件 " + info.mStrLocalUrl, Toast.LENGTH_SHORT).show();
					}
					DownloadData.Instance().UpdateOrInsert(m_context, info, false);
					HttpDownloader.Instance().ivalidate();		
				}
				break;
				default:
				break;
			}
			// All adapters are notified whichever list is showing, since one item can appear in
			// several lists.
			if(mUnfinishAdapter != null )
				mUnfinishAdapter.notifyDataSetChanged();
			if(mFileAdapter != null )
				mFileAdapter.notifyDataSetChanged();
			
			if(mfinishAdapter != null )
				mfinishAdapter.notifyDataSetChanged();	
			if(mLatPlayAdapter != null )
				mLatPlayAdapter.notifyDataSetChanged();
			if(mMyFavAdapter != null )
				mMyFavAdapter.notifyDataSetChanged();
			return 0;
		}
	};
	View.OnClickListener mOnMoreClick =new View.OnClickListener(){
		@Override
		public void onClick(View v) {			
			TitleInfo info = (TitleInfo)v.getTag();
			if(info == null )
				info = (TitleInfo)((View)v.getParent()).getTag();
			TogleMenu(v, 50, 0, info, MenuDialog.MENU_UNFINISH);
		}
	};
	View.OnClickListener mOnFinishMoreClick =new View.OnClickListener(){
		@Override
		public void onClick(View v) {			
			TitleInfo info = (TitleInfo)v.getTag();
			if(info == null )
				info = (TitleInfo)((View)v.getParent()).getTag();
			TogleMenu(v, 50, 0, info, MenuDialog.MENU_FINISH);
		}
	};
	
	View.OnClickListener mFileClickListener =new View.OnClickListener(){
		@Override
		public void onClick(View v) {			
			TitleInfo info = (TitleInfo)v.getTag();
			if(info == null )
				info = (TitleInfo)((View)v.getParent()).getTag();
			if(info != null )
				TogleMenu(v, 50, 0, info, MenuDialog.MENU_LOCALFILE);
		}
	};
	/**
	 * Drops entries of mLocalFiles whose path ends with the given name, so the flat local list
	 * stops showing a deleted file.
	 */
	void DeletelocalFile(String str)
	{
		if(mLocalFiles != null)
		{
			for(int i=0; i < mLocalFiles.size(); i++)
			{
				if(mLocalFiles.get(i).endsWith(str))
				{
					mLocalFiles.remove(i);
				}
			}
		}
	}
	
	/**
	 * Browser state for the local-file list: the current directory, its filtered listing and the
	 * SD-card root from config, which bounds upward navigation.
	 */
	class FileDir
	{
		/**
		 * Starts from the raw config value, while mstrRootDir holds its absolute form; reset
		 * switches to the absolute root.
		 */
		String mstrCurDir = config.getSdcardDir();
		String mstrRootDir = new File(config.getSdcardDir()).getAbsolutePath();
		public File[] mCurFiles = null;
		public File mCurDirFile = null;

		FileDir()
		{
			if(mstrCurDir != null)
			{
				mCurDirFile = new File(mstrCurDir);
				ReflashFiles();
			}
		}
		void reset()
		{
			mstrCurDir = mstrRootDir;
			if(mstrCurDir != null)
			{
				mCurDirFile = new File(mstrCurDir);
				ReflashFiles();
			}
		}
		/**
		 * Moves into a readable directory other than the root and relists it. Returns false on
		 * every path, so callers cannot tell success from refusal.
		 */
		boolean setCurDir(String strName)
		{
			utility.Log("", "FileDir setCurDir " + strName);
			if(strName == null || strName.equals(mstrRootDir))
			{				
				return false;
			}
			File file = new File(strName);
			if(file == null || !file.canRead()  || !file.isDirectory())
				return false;
			mstrCurDir = strName;
			mCurDirFile = file;
			ReflashFiles();
			return false;
		}
		int getFileSize()
		{
			return mCurFiles == null ? 0 : mCurFiles.length;
		}
		/**
		 * Steps to the parent unless already at the root, then relists. True only when the parent
		 * has at least one shown entry; when it has none the directory has still moved and
		 * mCurFiles is null.
		 */
		boolean rettoparent()
		{
			boolean bRet = false;
			utility.Log("", "FileDir rettoparent ");
			if(mCurDirFile != null && mstrRootDir != null && !mCurDirFile.getAbsolutePath().equals(mstrRootDir) && mCurDirFile.getParent() != null)
			{
				mstrCurDir = mCurDirFile.getParent();
				mCurDirFile = new File(mstrCurDir);
				if(ReflashFiles())
					bRet = true;
			}
			return bRet;
		}
		/**
		 * Returns null for an index past the end or when there is no listing.
		 */
		File getFile(int pos)
		{
			return mCurFiles != null && mCurFiles.length > pos ? mCurFiles[pos] : null;
		}
		// lists visible .txt/.mp3 files and directories, directories first
		boolean ReflashFiles()
		{
			// Cleared first so an unreadable or empty directory leaves no stale entries.
			mCurFiles = null;
			if(mCurDirFile != null )
			{
				File[] files = mCurDirFile.listFiles(new FileFilter(){
				public boolean accept(File pathname) {				
					boolean file_filter = false;
					if(pathname != null && pathname.getName() !=  null)
					{
						utility.Log("", "FileDir accept " + pathname.getName());
						// Names starting with a dot are hidden; of the rest, .txt and .mp3 names
						// are kept, and so are directories.
						if(pathname.getName().indexOf(".") != 0)
						{
							if(pathname.getName().endsWith(".txt") || pathname.getName().endsWith(".mp3"))
							{
								file_filter = true;
							}
							else if(pathname.isDirectory()){
								file_filter = true;
							}
						}
					}
					return file_filter;
					}} );
				// Two passes copy directories first and then files, each in listFiles order; e.g.
				// [a.txt, books, b.mp3] becomes [books, a.txt, b.mp3]. The array is sized to the
				// filtered count, so the two passes fill it. An unreadable or empty directory
				// returns false.
				if(files != null && files.length != 0)
				{
					mCurFiles = new File[files.length];
					if(mCurFiles != null)
					{
						int nlstIndex = 0;
						int i;
						for(i = 0; i < files.length; i++)
						{
							if(files[i].isDirectory())
							{
								mCurFiles[nlstIndex++] = files[i];
							}
						}
						for(i = 0; i < files.length; i++)
						{
							if(!files[i].isDirectory())
							{
								mCurFiles[nlstIndex++] = files[i];
							}
						}
					}

					return true;
				}
			}
			return false;
		}
	};
	/**
	 * Runs the given Runnable on a new thread; with a null Runnable the thread ends at once.
	 */
	public static class LoadChapterThread extends Thread
    {
        Runnable mRunnable = null; 
        public LoadChapterThread(Runnable run)
        {
            mRunnable = run;
        }
        public void run()
        {
            if( mRunnable != null) 
                mRunnable.run();
        }
	}
	/**
	 * Decides whether a .txt path can be opened now. Paths starting with /assets/ pass unchecked,
	 * and a path that is not a regular file fails. For a file detected as an archive it asks the
	 * user, starts unpacking if accepted, and returns false so the caller does not open it yet;
	 * other files return true. filename must be non-null outside the /assets/ case.
	 */
	public static boolean CheckTxtFile(final String filename, final Context ctx, final Handler hander)
	{	
		boolean bOpen = true;
		if(filename != null && filename.indexOf("/assets/") == 0)
		{

		}
		else 
		{
			File file = new File(filename);
			if(file == null || !file.isFile())
				return false;
			// The unpack folder is umpack beside the file, e.g. /sdcard/books/a.txt unpacks into
			// /sdcard/books/umpack/.
			String strPath = file.getParent();
			strPath += "/umpack";
			File path = new File(strPath);
			if(path == null || !path.isDirectory())
			{
				path.mkdir();
			}
			strPath += "/";
			final String fPathName = strPath;
			final int fntype;
			// A type lookup that throws leaves ntype at 0, so the file is treated as plain text.
			int ntype = 0;
			try
			{
				ntype = baseutil.getFileType(file.getAbsolutePath());
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			fntype = ntype;
			// 1 = zip, 2 = rar
			if( ntype == 2
					|| ntype == 1)
			{
				// The button that starts unpacking is passed to setNegativeButton and the cancel
				// button to setPositiveButton; the cancel handler does nothing.
				new AlertDialog.Builder(ctx).setTitle("解压")
				.setMessage("该文件为压缩文件，需要解压后才能打开，是否马上解压？")
				.setNegativeButton("是",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) 
						{
							UnPackTxtFile(ctx, hander, new File(filename), filename, fPathName, fntype);
			            }
			        })
				.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
			            }
			        })
			        .show();
				bOpen = false;
			}
		}
		return bOpen;
	}
	/**
	 * Unpacks on a LoadChapterThread so the caller's thread is not blocked, then posts the result
	 * toast through handler, which must be non-null.
	 */
	public static void UnPackTxtFile(final Context ctx, final Handler handler,
			final File file, final String filename, final String strPath, final int ntype)
	{
		LoadChapterThread loadChapterThread = new LoadChapterThread(
            new Runnable()
            { 
                @Override
                public void run()
                {
                	progressbase.instance().ShowProgressDlg(ctx,"提示","正在解压数据");
					final boolean result = _UnPackTxtFile(file, filename, strPath, ntype);
					progressbase.instance().cancelProgress(0);
					handler.post( new Runnable(){

						@Override
						public void run() {
							if(result)
							{
								Toast.makeText(ctx, "文件已经解压成功，现在可以打开了。", Toast.LENGTH_LONG).show();
							}
							else
							{
								Toast.makeText(ctx, "文件解压失败，文件可能已经损坏！", Toast.LENGTH_LONG).show();
							}
						}	
					});
                } 
            }
        );
        loadChapterThread.start();	
	}
	/**
	 * Unpacks into strPath under a temporary name and keeps the largest regular file among the
	 * returned names. It then deletes the archive and renames that file to the archive's path, so
	 * the same path now holds plain text and CheckTxtFile lets it open. Returns false when nothing
	 * was unpacked or the chosen name is not a regular file.
	 */
	static boolean _UnPackTxtFile(final File file, final String filename, final String strPath, final int ntype)
	{
		long curtime = System.currentTimeMillis();
		List<String> names = null;
		if( ntype == 2)
			names = baseutil.unPackRar(file, strPath, "umpacktmp.txt.tmp");
		else if(ntype == 1)
			names = baseutil.upZipFile(file, strPath, "umpacktmp.txt.tmp");	
		if(names != null && names.size() > 0)
		{		
			// keep the largest unpacked file
			String strFileName = names.get(0);
			// Starts from the first name, so if no entry is a non-empty regular file the first
			// name is still tried below. Example: names for a 10 KB and a 200 KB file pick the 200
			// KB one.
			long mnMaxSize = 0;
			for(int i = 0; names != null && i < names.size(); i++)
			{
				if(names.get(i) != null)
				{
					File fileout = new File(names.get(i));
					if(fileout != null && fileout.isFile() && fileout.length() > mnMaxSize)
					{
						mnMaxSize = fileout.length();
						strFileName = names.get(i);
					}
					Log.v("","testrar "+ntype + " " +names.get(i)
						   + " time:"
						   + Math.abs(System.currentTimeMillis() - curtime)
					+" fileout:"+(fileout!=null && fileout.isFile() ? fileout.length() : 0L));
				}
			}
			if(strFileName != null && strFileName.length() > 0)
			{
				File unpackfile =  new File(strFileName);
				if(unpackfile != null && unpackfile.isFile())
				{
					// The archive is deleted first, freeing its path for the unpacked file.
					file.delete();
					unpackfile.renameTo(new File(filename));
					return true;
				}
			}
			return false;
		}
		else
			return false;
	}
	/**
	 * Handles the progress timeout: a TMMESSAGE closes the progress dialog and, when
	 * utility.sbIsShowTimeOut is set, shows a timeout toast. Nothing runs once the activity
	 * reports it was destroyed.
	 */
	Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg) 
        {
            if( mainActivity.s_bIsDestroy)
                return;
            if(msg.what == TMMESSAGE)
            {
            	// Removes any other queued timeouts so a single expiry does not produce repeated
            	// toasts.
            	mHandler.removeMessages(TMMESSAGE);
                if(mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                }
                if( utility.sbIsShowTimeOut ) Toast.makeText(m_context, "加载数据超时", Toast.LENGTH_SHORT).show();    
            }
            super.handleMessage(msg);
        } 
    };
	/**
	 * 40000 ms, that is 40 seconds.
	 */
	int TIMEOUT = 40000;
	int TMMESSAGE = 1;
	ProgressDialog mProgressDialog = null;	
    /**
     * Replaces any open progress dialog with a new one, created on the handler's thread, and sends
     * DelayMsg after DelayTime ms. When DelayMsg is TMMESSAGE this becomes the timeout mHandler
     * handles; e.g. DelayTime 40000 closes the dialog after 40 s.
     */
    void ShowProgressDlg(final String title, final String message, final int DelayMsg, final int DelayTime )
    {
    	
        if( mainActivity.s_bIsDestroy || m_context == null)
            return;
        if(mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if(mHandler != null)
            mHandler.post( new Runnable(){
                @Override
                public void run() {
                    // The dialog is indeterminate and cancelable, and its cancel listener does
                    // nothing beyond the dialog closing.
                    mProgressDialog = ProgressDialog.show(m_context, title, message,
                            true, true, new DialogInterface.OnCancelListener(){
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }});
                }});    
        mHandler.sendEmptyMessageDelayed(DelayMsg, DelayTime);
    }

    /**
     * Closes the progress dialog 500 ms later on the handler's thread and clears the field; it
     * returns at once when no dialog is open or the activity is destroyed.
     */
    void cancelProgress( )
    {    
        if( mainActivity.s_bIsDestroy || m_context == null)
            return;
        if(mProgressDialog == null )
        	return;
    	
        if(mHandler != null )
	        mHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				if(mProgressDialog != null)
				{
					mProgressDialog.dismiss();
				}
				mProgressDialog = null;
			}
	    }, 500);
    }
}
