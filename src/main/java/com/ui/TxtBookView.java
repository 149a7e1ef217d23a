/*
 * Shows a list of book categories from EsouParser and, when one is tapped, loads one page of that
 * category's titles on a worker thread and swaps to a paged title list. mCurLoadUrl, mnCurPage and
 * mCurHeadInfo tie the loads together: LoadTitle records the URL, _LoadTitle parses it off the UI
 * thread, and mHandler applies the result. mHandler also creates and dismisses a progress dialog,
 * with a delayed timeout message. Tapping a title opens ChapterReaderActivity through its static
 * fields. The per-row menu goes through mMenuListener, which edits download records in
 * DownloadData and HttpDownloader. OnDestroy sets a flag that turns later loads and dialog work
 * into no-ops.
 */
package com.ui;

import android.app.ProgressDialog;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.azapp.itlsdq.R;
import com.base.EsouParser;
import com.base.EsuoTitle;
import com.base.HttpDownloader;
import com.weldavo.TTSEngine;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;
import com.melritix.ChapterReaderActivity;

import java.io.File;
import java.util.List;

public class TxtBookView extends RelativeLayout
{
	/**
	 * Set when this view is destroyed.
	 */
	boolean sbIsDesroy = false;
	mainActivity m_context = null;
	EsouParser.EsHeadInfo mCurHeadInfo = null;
	/**
	 * Current page of the category, kept between 1 and 300 by PrePage and NextPage; a category tap
	 * resets it to 1.
	 */
	int mnCurPage = 1;
	ListView mListView1 = null;
	ListView mListBookPage = null;
	ListView mListChapter = null;
	/**
	 * Stays null until the first page load finishes; bookpageAdapter reports zero rows while it is
	 * null.
	 */
	List<TitleInfo> mlstfinish = null;
	bookpageAdapter mbookpageAdapter = null;
	MainAdapter mMainAdapter = null;

	/**
	 * Used only to number rows across pages, not to size the request.
	 */
	int mnPageSize = 20;
	MenuDialog mMenuDialog = null;
	//篇章信息
	List<EsuoTitle> mCurEsuoTitles = null;
	public TxtBookView(Context context) {
		super(context);
		m_context = (mainActivity)context;
		setView();
	}
	public TxtBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = (mainActivity)context;
		setView();
	}
	
    public int OnDownLoadFinish(TitleInfo info)
    {
    	
    	return 0;
    }
    
    /**
     * Returns true when it handled Back by going from the title list to the category list, and
     * false when the category list is already showing, so the caller can handle Back itself.
     */
    public boolean back()
    {
    	boolean bret = false;
    	if(mListBookPage.getVisibility()==View.VISIBLE)
    	{
    		mListBookPage.setVisibility(View.GONE);
    		mListView1.setVisibility(View.VISIBLE);
    		bret = true;
    	}
    	return bret;
    }
    
	public void OnReflash() 
	{
		// The adapter is refreshed only while the title list is on screen; the category list is
		// left alone.
		if(mListBookPage!=null && mListBookPage.getVisibility()==View.VISIBLE)
		{
			mbookpageAdapter.notifyDataSetChanged();
		}
	}
    
	android.view.View.OnClickListener mOnMoreClick = new View.OnClickListener() 
	{
			@Override
			public void onClick(View v) 
			{
				// The TitleInfo tag is set on the row view, the parent of the more icon, so a tap
				// on the icon finds no tag and reads it from its parent.
				TitleInfo info = (TitleInfo) v.getTag();
				if(info==null)
					info = (TitleInfo) ((View)v.getParent()).getTag();
				TogleMenu(v, 50, 0, info, MenuDialog.NETBOOK_READER);
			}
	};
	
	MenuDialog.MenuListener mMenuListener  = new MenuDialog.MenuListener()
	{
		public int OnMessage(int msg,TitleInfo info) 
		{
			// Every action needs a record, so a null one returns -1 before the switch.
			if(info==null)
				return -1;
			switch(msg)
			{
			case 3: 
				m_context.Seacr(info.mStrTitle);
				break;
			
			case 0:
				if(info!=null)
				{
					// A record in state 10 is moved to 11 before being queued; other states are
					// kept as they are.
					if(info.mnIsFinish==10)
						info.mnIsFinish=11;
					// Gives the record a level 10 above the highest stored one, e.g. a stored
					// maximum of 30 gives 40.
					info.mnFavLevel = DownloadData.Instance().getMaxFavLevel(m_context)+10;
					Toast.makeText(m_context, info.mStrTitle+"添加到下载列表"+info.mnIsFinish, Toast.LENGTH_SHORT).show();
					DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				}
				else
					return -1;
				break;
			case 6:
				info.mnIsFinish = 3;
				Toast.makeText(m_context, info.mStrTitle+"删除下载任务", Toast.LENGTH_SHORT).show();
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				HttpDownloader.Instance().ivalidate();
				break;
			case 4: 
				info.mnConnectError = 2;
				info.mnIsFinish = 0;
				Toast.makeText(m_context, info.mStrTitle+"暂停下载", Toast.LENGTH_SHORT).show();
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				HttpDownloader.Instance().ivalidate();
				break;

			case 7:
				info.mnFavLevel = 2;
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				break;
			case 10:
				// Resets the progress counters to zero and deletes the local file; the toast
				// appears only when the delete succeeds.
				info.mnConnectError = 0;
				info.mnIsFinish = 4;
				info.mnFinishSize = 0;
				info.mnTotalSize = 0;
				File file = new File(info.mStrLocalUrl);
				if (file != null) 
				{
					if (file.delete()) 
					{
						Toast.makeText(m_context, "删除文件 " + info.mStrLocalUrl , Toast.LENGTH_SHORT).show();
					}
				}
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				HttpDownloader.Instance().ivalidate();
				break;
			// Opens the record in the reader, the same way a list tap would.
			case 5:
				OnItemClickComon(info);
				break;
			case 13:
				m_context.Seacr(info.mStrTitle);
				break;
			default:
				break;
			}
			return 0;
		}
	};
	
	//当前载入的标题
	String mCurLoadUrl = "";
	ProgressDialog mProgressDialog = null;
	//加载超时处理
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Late timeout messages of a destroyed view are ignored.
			if(sbIsDesroy)
				return;
			// The timeout fires only when cancelProgress did not remove it first, i.e. when a load
			// took longer than TIMEOUT.
			if(msg.what ==TMMESSAGE ) 
			{
				mHandler.removeMessages(TMMESSAGE);
				if(mProgressDialog!=null)
					mProgressDialog.dismiss();
				if(utility.sbIsShowTimeOut)
				Toast.makeText(m_context, "加载数据超时", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Timeout in milliseconds, 40 s, passed to ShowProgressDlg for each page load.
	 */
	int TIMEOUT = 40000;
	int TMMESSAGE= 1;
	//初始化界面
	void setView()
	{
		mMenuDialog = m_context.mMenuDialog;
		LayoutInflater inflater = LayoutInflater.from(m_context);
		inflater.inflate(R.layout.txtbook, this);
		mListView1 = (ListView) findViewById(R.id.listView1);
		mListBookPage = (ListView) findViewById(R.id.listView2);
		mListChapter = (ListView) findViewById(R.id.listView3);
		// The button is wired to start downloads but hidden at once, so it cannot be tapped in
		// this layout.
		findViewById(R.id.button1).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				HttpDownloader.Instance().StartDownLoad(null);
			}
		});
		findViewById(R.id.button1).setVisibility(View.GONE);
		
		mMainAdapter = new MainAdapter();
		mListView1.setAdapter(mMainAdapter);
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) 
			{
				// Tapping a category always starts from page 1 and builds the page URL from that
				// category.
				EsouParser.EsHeadInfo info = EsouParser.Instance().getEsHeadinfos(m_context).get(pos);
				mCurHeadInfo = info;
				mnCurPage = 1;
				String strUrl = EsouParser.Instance().getTitleUrl(info, mnCurPage);
				LoadTitle(strUrl);
			}
			
		});
		
		mListBookPage.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) 
			{
				int ncur = pos-1;
				if(ncur<mCurEsuoTitles.size())
				{
					EsuoTitle title = mCurEsuoTitles.get(ncur);
					ChapterReaderActivity.sstrTitleName = null;
					ChapterReaderActivity.sCurTitle = title;
					ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_WEB;
					Intent in = new Intent();
					in.setClass(m_context, ChapterReaderActivity.class);
					m_context.startActivity(in);
				}
			}
		});
		
		mbookpageAdapter = new bookpageAdapter();
		mListBookPage.setAdapter(mbookpageAdapter);
		// The category list is the only list shown at first; listView3 is also hidden and never
		// shown here.
		mListBookPage.setVisibility(View.GONE);
		mListChapter.setVisibility(View.GONE);
	}

	class MainAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			// Reads the category list from the parser on every call, so the row count follows
			// whatever EsouParser holds.
			return EsouParser.Instance().getEsHeadinfos(m_context).size();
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
		public View getView(int position, View arg1, ViewGroup arg2) 
		{
			EsouParser.EsHeadInfo info = EsouParser.Instance().getEsHeadinfos(m_context).get(position);
			View view;
			view = m_context.getLayoutInflater().inflate(R.layout.listitem3, null);
			TextView text = (TextView) view.findViewById(R.id.TextView01);
			TextView verInfo = (TextView) view.findViewById(R.id.verinfo);
			ImageView icon = (ImageView) view.findViewById(R.id.ImageView01);
			ImageView icon2 = (ImageView) view.findViewById(R.id.ImageView02);
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			progressBar.setVisibility(View.GONE);
			text.setText(info.mStrTitle);
			// Odd rows get a light grey tint so neighbouring rows can be told apart.
			if((position&0x1)!=0)
				view.setBackgroundColor(0x10808080);
			return view;
		}
		
	}

	class bookpageAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			// The two extra rows are paging bars, at position 0 and at the last position.
			return mCurEsuoTitles==null?0:(mCurEsuoTitles.size()+2);
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Does nothing on page 1 or before any category was chosen; otherwise loads the previous
		 * page.
		 */
		void PrePage()
		{
			if(mCurHeadInfo!=null && mnCurPage>1)
			{
				mnCurPage--;
				String strUrl = EsouParser.Instance().getTitleUrl(mCurHeadInfo, mnCurPage);
				LoadTitle(strUrl);
			}
		}
		
		void NextPage()
		{
			// 300 is the page limit, the same number shown in the paging label.
			if(mCurHeadInfo!=null && mnCurPage<300)
			{
				mnCurPage++;
				String strUrl = EsouParser.Instance().getTitleUrl(mCurHeadInfo, mnCurPage);
				LoadTitle(strUrl);
			}			
		}
		
		@Override
		public View getView(int position, View arg1, ViewGroup arg2) 
		{
			View view;
			// For 20 titles, positions 1 to 20 are titles (index position-1), while positions 0
			// and 21 become paging bars.
			if(position!=0 && position<mCurEsuoTitles.size()+1)
			{
				int ncur = position-1;
				EsuoTitle info = mCurEsuoTitles.get(ncur);

				// A stored download record is reused when there is one; otherwise a new record is
				// built whose mStrLocalUrl encodes the EsuoTitle, which OnItemClickComon later
				// decodes with Str2EsInfo.
				TitleInfo mInfo = DownloadData.Instance().getTitleInfo(null, "txt", "web", info.name);
				if(mInfo==null)
				{
					mInfo = new TitleInfo();
					mInfo.mStrProvince = "txt";
					mInfo.mStrCity = "web";
					mInfo.mStrTitle = info.name;
					mInfo.mnIsFinish = 5;
					// A null chapter name is replaced by an empty string before the title is
					// encoded.
					if(info.mCurChapterName==null)
					{
						info.mCurChapterName = "";
					}
					mInfo.mStrLocalUrl = ChapterReadView.EsInfo2Str(info);
				}
				mInfo.mStrThumb = info.mStrImg;
				view = (ViewGroup) m_context.getLayoutInflater().inflate(R.layout.bookitem2, null);
				ImageView imageMore = (ImageView) view.findViewById(R.id.ImageView02);
				TextView text = (TextView)view.findViewById(R.id.title);
				TextView detail = (TextView)view.findViewById(R.id.detail);
				TextView demo = (TextView)view.findViewById(R.id.demo);
				detail.setText(info.desc);
				demo.setText("作者:"+info.author);
				ImageView img = (ImageView)view.findViewById(R.id.cover);
				// Covers on the site's default image path use a bundled drawable; all others are
				// loaded by LoadImgThread, using lists shared with MxZhuantiBookView.
				if (mInfo.mStrThumb.contains("/i/default/qita.jpg")) 
				{
					img.setImageResource(R.drawable.defaultimg);
				}
				else
				{
					LoadImgThread.instance().setImage(img,MxZhuantiBookView.sviewList, MxZhuantiBookView.sbitmapList, mInfo, R.drawable.bookimg);
				}
				if(mInfo!=null)
				{
					((View) imageMore.getParent()).setTag(mInfo);
				}

				((View) imageMore.getParent()).setOnClickListener(mOnMoreClick);
				imageMore.setOnClickListener(mOnMoreClick);
				
				// Number across pages: with 20 per page, the first row of page 3 is 0+1+2*20 = 41.
				text.setText((ncur+1+(mnCurPage-1)*mnPageSize)+". "+info.name);
				if((ncur&0x1)!=0)
					view.setBackgroundColor(0x20808080);
			}
			else
			{
				view  = m_context.getLayoutInflater().inflate(R.layout.pagebuttom, null);
				view.findViewById(R.id.prepage).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) {
						PrePage();
					}
				});
				view.findViewById(R.id.nextpage).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) {
						NextPage();
					}
				});
				TextView text = (TextView)view.findViewById(R.id.textView1);
				text.setText(mnCurPage+"/300");
				text.setTextColor(0xFF003366);
				// Removes any click listener from the bar itself, so only its two buttons respond.
				view.setOnClickListener(null);
			}
			
			return view;
		}
	}

	void OnItemClickComon(TitleInfo info)
	{
		// Local text books open by title in text mode, web books by the EsuoTitle decoded from
		// mStrLocalUrl; other provinces are ignored.
		if(info.mStrProvince.equals("txt") && info.mStrCity.equals("local"))
		{
			ChapterReaderActivity.sLocalTxtName = info.mStrTitle;
			ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_TXT;
			Intent in = new Intent();
			in.setClass(m_context, ChapterReaderActivity.class);
			m_context.startActivity(in);			
		}
		else if(info.mStrProvince.equals("txt") && info.mStrCity.equals("web"))
		{
			EsuoTitle esInfo = ChapterReadView.Str2EsInfo(info.mStrLocalUrl);
			// If the stored string cannot be decoded, nothing is opened.
			if(esInfo!=null)
			{
				ChapterReaderActivity.sstrTitleName = null;
				ChapterReaderActivity.sCurTitle = esInfo;
				ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_WEB;
				Intent in = new Intent();
				in.setClass(m_context, ChapterReaderActivity.class);
				m_context.startActivity(in);
			}
		}
	}	
	
	public void TogleMenu(View view ,int x, int y, TitleInfo info, int[] itens)
	{
		if(view!=null)
		{
			mMenuDialog.setListener(mMenuListener,info);
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// With an anchor view, the menu opens 25 pixels below the top of that view on screen
			// and the given y is ignored.
			mMenuDialog.setPosition(x, location[1]+25, itens);
			mMenuDialog.show();
		}
		else
		{
			mMenuDialog.setListener(mMenuListener,info);
			mMenuDialog.setPosition(x, y, itens);
			mMenuDialog.show();
		}	
	}
	
	public class LoadChapterThread extends Thread
	{
		Runnable mRunnable = null;
		public LoadChapterThread(Runnable runnable)
		{
			mRunnable = runnable;
		}
		@Override
	    public void run()
	    {
			if(mRunnable!=null)
				mRunnable.run();
		}
	}
	
	void LoadTitle(String strUrl)
	{
		// Recorded before the thread starts so that _LoadTitle can drop a request already replaced
		// by a newer LoadTitle call.
		mCurLoadUrl = strUrl;
		LoadChapterThread loadChapterThread = new LoadChapterThread(new Runnable()
		{
			@Override
			public void run() 
			{
				// Runs on the worker thread; ShowProgressDlg and cancelProgress post their dialog
				// work to mHandler.
				ShowProgressDlg("提示", "正在加载数据", TMMESSAGE, TIMEOUT);
				_LoadTitle(strUrl);
				cancelProgress();
			}
		});
		loadChapterThread.start();
	}
	
	void _LoadTitle(String strUrl)
	{
		if(sbIsDesroy)
			return;
		// Stale request: a later LoadTitle changed mCurLoadUrl before this thread got here, so the
		// parse is skipped.
		if(!mCurLoadUrl.equals(strUrl))
			return;
		final List<EsuoTitle> titles = EsouParser.Instance().InitEsouTitle(m_context, strUrl);

		// The parse result is applied even when the list is empty; the page then shows only the
		// two paging bars.
		if(mHandler!=null)
		mHandler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				// UI changes, the list the adapter reads among them, are posted to mHandler because
				// the parse above ran on the worker thread.
				mCurEsuoTitles = titles;
				mListBookPage.setVisibility(View.VISIBLE);
				mListView1.setVisibility(View.GONE);
				mbookpageAdapter.notifyDataSetChanged();
				cancelProgress();
			}
		});
	}
	
	public void OnDestroy()
	{
		// Setting this first makes the timeout handler, ShowProgressDlg, cancelProgress and
		// _LoadTitle return early from now on.
		sbIsDesroy = true;
		mHandler.removeMessages(TMMESSAGE);
		if(mProgressDialog!=null)
			mProgressDialog.dismiss();
		// Clears the TTS empty listener so the engine holds no callback once this view is gone.
		TTSEngine.getInstance().setOnEmptyListener(null);
	}
	
	void ShowProgressDlg(final String title, final String message, final int DelayMsg, final int DelayTime)
	{
		if(sbIsDesroy)
			return;
		if(m_context==null)
			return;
		
		// Any dialog already showing is closed first, so only one dialog is tracked in
		// mProgressDialog.
		if(mProgressDialog!=null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if(mHandler!=null)
		mHandler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				// Created in a post because the caller may be a worker thread; the dialog can be
				// cancelled, and cancelling it does nothing more.
				mProgressDialog = ProgressDialog.show(m_context, title, message, true, true, new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog) 
					{
					}
				});
			}
		});
		// Schedules the timeout message; for the page load this is TMMESSAGE after 40000 ms unless
		// cancelProgress removes it.
		mHandler.sendEmptyMessageDelayed(DelayMsg, DelayTime);
	}
	
	void cancelProgress()
	{
		if(sbIsDesroy)
			return;
		if(m_context==null)
			return;
		// Removing the pending timeout first keeps a finished load from showing a timeout toast
		// later.
		mHandler.removeMessages(TMMESSAGE);
		// Dismissal is posted to mHandler so the dialog is closed on the thread that created it;
		// it is posted even before the dialog is there, since the dialog is made in a post too.
		if(mHandler!=null)
		mHandler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				if(mProgressDialog!=null)
				{
					mProgressDialog.dismiss();
				}
				mProgressDialog = null;
			}
		});
	}
}
