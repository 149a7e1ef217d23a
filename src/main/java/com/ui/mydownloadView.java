/*
 * Shows the download records in two lists, finished and unfinished, and switches between them with
 * tab views. Both lists are loaded from the DownloadData singleton into the mlstfinish and
 * mlstUnfinish fields, and the adapters read those fields directly, so each tab switch reloads the
 * fields and notifies both adapters. Tapping a row goes through OnItemClickComon, which either
 * sets static fields on ChapterReaderActivity and starts it, or hands audio to
 * mainActivity.PlayData. A row's "more" control opens the activity's shared MenuDialog. The
 * dialog's listener changes the entry's state codes, saves it with UpdateOrInsert and refreshes
 * both adapters.
 */
package com.ui;

import android.content.Context;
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
import com.base.EsuoTitle;
import com.base.HttpDownloader;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.RtspData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;
import com.melritix.ChapterReaderActivity;

import java.io.File;
import java.util.List;

public class mydownloadView extends RelativeLayout {
static boolean sbIsDesroy = false;
	
	public interface OnGetPlayList
	{
		 void GetPlayList(boolean bool);	
	}
	
	/**
	 * The hosting activity. It serves as the Context for inflating views and showing toasts, and
	 * it supplies mMenuDialog and PlayData.
	 */
	mainActivity m_context =null;
	
	/**
	 * Tab views looked up in setView. Their selected state marks the active tab, and each click
	 * handler returns early when its tab is already selected.
	 */
	View mViewZuixin =null;
	View mViewHot=null;
	View mViewSearch=null;
	View mViewAll=null;
	
	boolean mbIsShowAll=false;
	
	ViewGroup mContentView=null;
	
	finishAdapter mfinishAdapter=null;
	UnfinishAdapter mUnfinishAdapter=null;
	
	long mnLastReflash=0;
	
	/**
	 * Passed to PlayListView.CheckTxtFile as its handler. handleMessage adds no handling beyond
	 * the default.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	public mydownloadView(Context context) {
		super(context);
		
		// The cast requires the hosting context to be a mainActivity; any other Context throws
		// ClassCastException here.
		m_context = (mainActivity) context;
		setView();
	}

	public mydownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		m_context=(mainActivity) context;
		setView();
	}
	
	public boolean back()
	{
		return false;	
	}

	public void RelashPtovince()
	{
		
	}
	
	public void onDestroy() {
	}
	
	public void setViewOn(boolean on)
	{
		boolean bIs=false;
		if(mListFinish!=null && mListFinish.getVisibility()==View.VISIBLE)
			bIs=true;
	}
	
	/**
	 * Reloads only whichever list is currently visible and notifies its adapter. The hidden list
	 * is reloaded the next time OnDbChange runs on a tab switch. Always returns 0.
	 */
	public int OnDownLoadFinish(TitleInfo info)
	{
		utility.Log("","OnDownLoadFinish ");
		if(mListUnfinish!=null && mListUnfinish.getVisibility()==View.VISIBLE)
		{	
			mlstUnfinish=DownloadData.Instance().getUnfinish(m_context,true);
			mUnfinishAdapter.notifyDataSetChanged();
		}else
		if(mListFinish!=null && mListFinish.getVisibility()==View.VISIBLE)
		{
			mlstfinish=DownloadData.Instance().getfinish(m_context);
			mfinishAdapter.notifyDataSetChanged();
		}
		
		return 0;	
	}
	
	public void OnReflash()
	
	{
		if(mListFinish!=null && mListFinish.getVisibility()==View.VISIBLE)
		{	
			
		}else
		if(mListFinish!=null && mListFinish.getVisibility()==View.VISIBLE)
		{
		
		}
	}
	
	public void OnDestroy()
	{
	}
	
	MenuDialog mMenuDialog=null;
	
	/**
	 * Order matters here: the list views must be found and both data lists loaded before the
	 * adapters are attached, so that the first getCount sees data. Ending with OnZuixinClick sets
	 * up the initial tab.
	 */
	void setView()
	{
		mMenuDialog=m_context.mMenuDialog;

		LayoutInflater.from(m_context).inflate(R.layout.netbookview4, this);
		
		mContentView=(ViewGroup)findViewById(R.id.content);
		
		mViewZuixin=findViewById(R.id.zuixin);
		mViewHot=findViewById(R.id.hot);
		mViewSearch=findViewById(R.id.search);
		mViewAll=findViewById(R.id.all);

		mListFinish = (ListView) findViewById(R.id.listView1);	
		mListUnfinish = (ListView) findViewById(R.id.listView2);
		
		mlstUnfinish=DownloadData.Instance().getUnfinish(m_context,true);
		mlstfinish=DownloadData.Instance().getfinish(m_context);
		
		mfinishAdapter=new finishAdapter();
		mListFinish.setAdapter(mfinishAdapter);
		
		mUnfinishAdapter=new UnfinishAdapter();
		mListUnfinish.setAdapter(mUnfinishAdapter);
		
		mViewZuixin.setSelected(true);
		
		mViewZuixin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clicking the tab that is already active does nothing, which avoids reloading
				// both lists.
				if(mViewZuixin.isSelected())
					return;
				OnZuixinClick();				
			}
		});
		
		mViewHot.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mViewHot.isSelected())
					return;	
				
				OnHotClick();				
			}

		});
		
		mViewAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mViewAll.isSelected())
					return;
					
				OnAllClick();				
			}
		});
		mViewSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		
		// pos is the row position in UnfinishAdapter, which builds its rows from mlstUnfinish, so
		// pos indexes the same list the tapped row came from.
		mListUnfinish.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				if(mlstUnfinish.size()>=pos)
				{
					TitleInfo info=mlstUnfinish.get(pos);
					if(info!=null)
					{
						OnItemClickComon(info);
					}
				}
			}
			
		});
		
		mListFinish.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				if(mlstfinish.size()>=pos)
				{
					TitleInfo info=mlstfinish.get(pos);
					if(info!=null)
					{
						OnItemClickComon(info);
					}
				}
			}
			
		});
		// Starts on the finished-list tab. This loads both lists a second time and notifies both
		// adapters.
		OnZuixinClick();
		
	}
	
	/**
	 * The zuixin tab shows the finished list and hides the unfinished one.
	 */
	void OnZuixinClick()
	{
		mViewZuixin.setSelected(true);	
		mViewHot.setSelected(false);	
		mViewAll.setSelected(false);	
		
		mListFinish.setVisibility(VISIBLE);	
		mListUnfinish.setVisibility(View.GONE);
		
		OnDbChange();
	}
	
	/**
	 * Reloads both lists whichever one is visible, replacing the field references. The adapters
	 * read the fields on every call, so notifying them is enough to show the new lists.
	 */
	void OnDbChange()
	{
		
		mlstUnfinish=DownloadData.Instance().getUnfinish(m_context,true);
		mlstfinish=DownloadData.Instance().getfinish(m_context);
		
		mfinishAdapter.notifyDataSetChanged();
		mUnfinishAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * The hot tab shows the unfinished list and hides the finished one.
	 */
	void OnHotClick()
	{
		mViewZuixin.setSelected(false);	
		mViewHot.setSelected(true);	
		mViewAll.setSelected(false);
		
		mListFinish.setVisibility(View.GONE);	
		mListUnfinish.setVisibility(VISIBLE);
		
		OnDbChange();
	}
	
	void OnAllClick()
	{
		
	}
	
	public void doReflash()
	{
		utility.Log("","doReflash");
		
	}
	
	public void getTitleInfo()
	{
	
	}
	
	/**
	 * Any parse failure yields 0. For example, "12" gives 12, while "abc", null and "3000000000"
	 * (outside int range) each give 0.
	 */
	int str2Int(String str)
	{
		int vel=0;
		try
		{
			vel=Integer.parseInt(str);
		}catch(Exception e)
		{
			
		}
		return vel;
	}
	
	 /**
	  * Shared by the adapters, the item click listeners and OnDbChange. The lists are replaced by
	  * reassignment, never changed in place here.
	  */
	 List<TitleInfo> mlstUnfinish=null;
	 List<TitleInfo> mlstfinish=null;
	class UnfinishAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The list is refetched whenever it is null or empty, so an empty unfinished list
			// means a DownloadData query on every getCount call.
			if(mlstUnfinish==null||mlstUnfinish.size()<=0)
			{
				mlstUnfinish=DownloadData.Instance().getUnfinish(m_context,true);
			}	
			
			int count=0;
			if(mlstUnfinish!=null)
			{
				count= mlstUnfinish.size();
			}

			return count;
		}

		/**
		 * getItem and getItemId return placeholders. Rows are matched to entries through position
		 * and view tags instead.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			
			TitleInfo info=mlstUnfinish.get(position);
			
			// Each call inflates a fresh listitem2 row without using the view argument. Because
			// the row is new, odd-row shading never has to be reset on even rows.
			View v=m_context.getLayoutInflater().inflate(R.layout.listitem2, null);
		
				TextView text = (TextView) v.findViewById(R.id.TextView01);		

				TextView verinfo=(TextView)v.findViewById(R.id.verinfo);
				ImageView imageMore=(ImageView) v.findViewById(R.id.ImageView02);
				ImageView imageBookmark=(ImageView) v.findViewById(R.id.ImageView03);
				ProgressBar progressBar=(ProgressBar) v.findViewById(R.id.progressBar);
				((View)imageBookmark.getParent()).setTag(info);
				((View)imageMore.getParent()).setTag(info);
				((View)imageMore.getParent()).setOnClickListener(mOnMoreClick);
				
				// The entry is tagged on the parents of both image views. mOnMoreClick falls back
				// to the parent's tag, so tapping either the image or its container resolves to
				// the same entry.
				imageMore.setOnClickListener(mOnMoreClick);
				
				// The bar stays hidden unless the total size is known.
				progressBar.setVisibility(View.GONE);
				
				if(info!=null&&info.mnTotalSize!=0)
				{
					// computed in long so large files don't overflow
					int val=(int)((long)info.mnFinishSize*100/info.mnTotalSize);
					// Integer division truncates the percentage. For example, 2,999 of 3,000 bytes
					// gives 299,900 / 3,000 = 99, so 100 shows only once the finished size reaches
					// the total.
					text.setText(info.mStrTitle+" "+val+"%");
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setMax(100);
					progressBar.setProgress(val);
				}
				
				String s="";
				
				utility.Log("","下载任务 "+info.mnConnectError+" "+info.mnIsFinish);
				
				// The menu's pause action sets mnConnectError to 2 and mnIsFinish to 0, which is
				// exactly what this test matches, so a paused entry gets the label.
				if(info.mnConnectError==2 && (info.mnIsFinish==10 || info.mnIsFinish==0))
					s="(下载暂停)";
				
				// the percentage, where there is one, stays before the paused label
				text.setText((info.mnTotalSize!=0 ? text.getText() : info.mStrTitle)+s);
				
			
			// Odd rows get a grey background at alpha 0x10 (about 6% opacity), which gives
			// alternating stripes.
			if((position&1)!=0)
			{
				v.setBackgroundColor(0x10808080);
			}
			
			return v;

		}

	}
	
	/**
	 * Unlike UnfinishAdapter, getCount here does not refetch when the list is empty.
	 */
	class finishAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int count=0;
			if(mlstfinish!=null)
			{
				count= mlstfinish.size();
			}

			return count;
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
		public View getView(int position, View view, ViewGroup parent) {
			
			TitleInfo info=mlstfinish.get(position);
			
			View v=m_context.getLayoutInflater().inflate(R.layout.listitem2, null);
		
				TextView text = (TextView) v.findViewById(R.id.TextView01);		

				TextView verinfo=(TextView)v.findViewById(R.id.verinfo);
				ImageView imageMore=(ImageView) v.findViewById(R.id.ImageView02);
				ImageView imageBookmark=(ImageView) v.findViewById(R.id.ImageView03);
				ProgressBar progressBar=(ProgressBar) v.findViewById(R.id.progressBar);
				
				progressBar.setVisibility(View.GONE);
				
				((View)imageBookmark.getParent()).setVisibility(View.GONE);
				((View)imageMore.getParent()).setVisibility(View.VISIBLE);				
				((View)imageMore.getParent()).setTag(info);
				((View)imageMore.getParent()).setOnClickListener(mOnFinishMoreClick);
				
				// The image itself carries no tag, so mOnFinishMoreClick falls back to the entry
				// tagged on its parent.
				imageMore.setOnClickListener(mOnFinishMoreClick);
				
				// Finished rows show the title alone, with no percentage or pause label.
				text.setText(info.mStrTitle);
				
			
			if((position&1)!=0)
			{
				v.setBackgroundColor(0x10808080);
			}
			
			return v;

		}

	}
	
	/**
	 * The zuixin tab shows mListFinish and the hot tab shows mListUnfinish; after either tab click
	 * exactly one of them is visible.
	 */
	ListView mListFinish=null;
	ListView mListUnfinish=null;
	
	
	/**
	 * The branches are tested in order on mStrProvince, which must not be null; a txt entry of the
	 * city "web" is a web book. mp3 entries are matched either by province or by a ".mp3" local
	 * path.
	 */
	void OnItemClickComon(TitleInfo info)
	{

		if(info.mStrProvince.equals("txt") && !"web".equals(info.mStrCity))
		{
			// The local path is preferred as the file name, and the title is used when the path is
			// null or empty.
			if(info.mStrLocalUrl!=null && info.mStrLocalUrl.length()>0)
			{
				ChapterReaderActivity.sLocalTxtName=info.mStrLocalUrl;
			}else
			{
				ChapterReaderActivity.sLocalTxtName=info.mStrTitle;
			}
			
			ChapterReaderActivity.sOpenMode=ChapterReaderActivity.OPENMODE_TXT;
			Intent in=new Intent();
			in.setClass(m_context, ChapterReaderActivity.class);	
			
			// The reader is started only if CheckTxtFile passes. The static fields are set
			// beforehand either way.
			if(PlayListView.CheckTxtFile(ChapterReaderActivity.sLocalTxtName,m_context,mHandler))
			{
				m_context.startActivity(in);
			}
			
		}
		else
		if(info.mStrProvince.equals("txtload"))
		{
			
			// Unlike the txt branch, this one uses mStrLocalUrl with no fallback to the title.
			ChapterReaderActivity.sLocalTxtName=info.mStrLocalUrl ;
			ChapterReaderActivity.sOpenMode=ChapterReaderActivity.OPENMODE_TXT;
			Intent in=new Intent();
			in.setClass(m_context, ChapterReaderActivity.class);	
		
			if(PlayListView.CheckTxtFile(ChapterReaderActivity.sLocalTxtName,m_context,mHandler))
			{
			    m_context.startActivity(in);
			}
		}else
	    if(info.mStrProvince.equals("txt")&&info.mStrCity.equals("web"))
		{
			// The stored local URL is parsed into a title descriptor; if parsing gives null,
			// nothing is opened.
			EsuoTitle esInfo=ChapterReadView.Str2EsInfo(info.mStrLocalUrl);
			if(esInfo!=null)
			{
				ChapterReaderActivity.sstrTitleName=info.mStrTitle;
				ChapterReaderActivity.sCurTitle=esInfo;
				ChapterReaderActivity.sOpenMode=ChapterReaderActivity.OPENMODE_WEB;
				Intent in=new Intent();
				in.setClass(m_context, ChapterReaderActivity.class);
				m_context.startActivity(in);
			}				
		}else
		if(info.mStrProvince.contains("mp3")||(info.mStrLocalUrl!=null&&info.mStrLocalUrl.contains(".mp3")))
		{
			if(m_context!=null)
				m_context.PlayData(info,true,false);
		}else
		{
			// Loads the title list for the entry's province and city. It clears the other statics
			// so the reader does not pick up a file name or web title left from an earlier open.
			ChapterReaderActivity.sTitleInfos=RtspData.Instance().getTitleInfoOfCity(m_context,info.mStrProvince, info.mStrCity,null);
			ChapterReaderActivity.sstrTitleName=null;
			ChapterReaderActivity.sLocalTxtName=null;
			ChapterReaderActivity.sCurTitle=null;
			ChapterReaderActivity.sTitleInfo=info;
			ChapterReaderActivity.sOpenMode=ChapterReaderActivity.OPENMODE_TITLE;			
			Intent in=new Intent();
			in.setClass(m_context, ChapterReaderActivity.class);
			m_context.startActivity(in);
		}		
	}
	
	public TitleInfo getNextTitleInfo(TitleInfo Srcinfo,boolean bIsFoundNext)
	{
		return null;
	}
	
	public TitleInfo getPreTitleInfo(TitleInfo Srcinfo,boolean bIsFoundNext)
	{
		return null;
	}
	
	/**
	 * Positions the unfinished-entry menu at x = 50. Since the view is non-null, the y argument of
	 * 0 is ignored.
	 */
	View.OnClickListener mOnMoreClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			TitleInfo info=(TitleInfo) arg0.getTag();
			if(info==null)
			{
				View view=(View) arg0.getParent();
				info=(TitleInfo) view.getTag();
			}
			TogleMenu(arg0, 50, 0, info, MenuDialog.MENU_UNFINISH);	
		}
	};
	
	View.OnClickListener mOnFinishMoreClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			TitleInfo info=(TitleInfo) arg0.getTag();
			if(info==null)
			{
				View view=(View) arg0.getParent();
				info=(TitleInfo) view.getTag();
			}
			TogleMenu(arg0, 50, 0, info, MenuDialog.MENU_FINISH);	
		}
	};
	
	/**
	 * With a view, y comes from the view's top on screen plus 25, so a view at screen y 400 puts
	 * the menu at y 425. Without a view, both x and y are used as given. The listener and entry
	 * are attached before show so that menu actions receive val.
	 */
	public void TogleMenu(View view,int x,int y,TitleInfo val,int[] Menuitens ){				
	
		if(view!=null)
		{
			mMenuDialog.setListener(mMenuListener,val);	

			int []location=new int[2];
			view.getLocationOnScreen(location);
			
			mMenuDialog.setPosition(x, location[1]+25,Menuitens);
			
			mMenuDialog.show();	
		}
		else
		{
			mMenuDialog.setListener(mMenuListener,val);	
			mMenuDialog.setPosition(x, y,Menuitens);
			
			mMenuDialog.show();	
		}	
	}
	
	/**
	 * Receives menu action ids from MenuDialog. The entry object is the one tagged on the row,
	 * taken from the adapter's list, so changes to its fields appear on refresh even though the
	 * lists are not reloaded here.
	 */
	MenuDialog.MenuListener mMenuListener=new MenuDialog.MenuListener() {
		
		@Override
		public int OnMessage(int id, TitleInfo info) {
			if(info==null)
				return -1;
			switch(id)
			{
			// add to download list
			case 0:
			{
				if(info!=null)
				{
					// An entry in state 10 moves to 11 when re-added; any other state is kept.
					if(info.mnIsFinish==10)
					{
						info.mnIsFinish=11;
					}
					// Placing the entry 10 above the current maximum level ranks it above every
					// existing entry; for example, a maximum of 30 gives 40.
					info.mnFavLevel=DownloadData.Instance().getMaxFavLevel(m_context)+10;
					Toast.makeText(m_context, info.mStrTitle+"添加到下载列表"+info.mnIsFinish, Toast.LENGTH_SHORT).show();
					DownloadData.Instance().UpdateOrInsert(m_context, info,false);
				}
			
			}break;	
			// delete download task
			case 6:
			{
				// The record is saved with state 3 and HttpDownloader's ivalidate is called after
				// the change.
				info.mnIsFinish=3;
				Toast.makeText(m_context, info.mStrTitle+"删除下载任务", Toast.LENGTH_SHORT).show();
				DownloadData.Instance().UpdateOrInsert(m_context, info,false);	
				HttpDownloader.Instance().ivalidate();
			}break;
			// delete downloaded file
			case 10:
			{
				// The record is reset to state 4 with zero sizes and no error, then saved, whether
				// or not a file was found and deleted.
				info.mnConnectError=0;
				info.mnIsFinish=4;
				info.mnFinishSize=0;
				info.mnTotalSize=0;
				
				File file=null;
				
				String strFilename=info.mStrLocalUrl;

				// For entries whose city is "local", the title holds the file path, so it is used
				// instead of mStrLocalUrl.
				if(info.mStrCity!=null&&info.mStrCity.equals("local")&&info.mStrTitle!=null)
				{
					strFilename=info.mStrTitle;
				}
				
				if(strFilename!=null)
					file=new File(strFilename);
				if(file!=null&&file.delete())
				{
					Toast.makeText(m_context, "删除文件 "+info.mStrLocalUrl, Toast.LENGTH_SHORT).show();
				}
				DownloadData.Instance().UpdateOrInsert(m_context, info,false);
				HttpDownloader.Instance().ivalidate();
			}break;
			// favourite
			case 7:
			{					
				info.mnFavLevel=2;
				DownloadData.Instance().UpdateOrInsert(m_context, info,false);
			}break;
			// resume download
			case 3:
			case 13:
			{
				// Entries whose city is "local" are refused. mStrCity must not be null here, or
				// equals throws.
				if(info.mStrCity.equals("local")&&info.mStrCity.contains("local"))
				{
					Toast.makeText(m_context, "本地文件，无须下载.", Toast.LENGTH_SHORT).show();
					break;
				}
				// Clearing mnConnectError to 0 also removes the paused label that UnfinishAdapter
				// shows.
				info.mnConnectError=0;
				info.mnIsFinish=0;
			
				Toast.makeText(m_context, info.mStrTitle+"继续下载", Toast.LENGTH_SHORT).show();
				DownloadData.Instance().UpdateOrInsert(m_context, info,false);
				HttpDownloader.Instance().ivalidate();
				if(mUnfinishAdapter!=null)
				{
					mUnfinishAdapter.notifyDataSetChanged();
				}
			}break;
			// pause download
			case 4:
			{
				// These two values are the ones UnfinishAdapter tests to show the paused label.
				info.mnConnectError=2;
				info.mnIsFinish=0;
				Toast.makeText(m_context, info.mStrTitle+"暂停下载", Toast.LENGTH_SHORT).show();
				DownloadData.Instance().UpdateOrInsert(m_context, info,false);
				HttpDownloader.Instance().ivalidate();
				if(mUnfinishAdapter!=null)
				{
					mUnfinishAdapter.notifyDataSetChanged();
				}
			}break;
			// open / play
			case 5:
			{
				// Opening from the menu reuses the same path as tapping the row.
				OnItemClickComon(info);
			}break;
			}
			
			// Both adapters are notified after every id, including ids no case handles.
			if(mUnfinishAdapter!=null)
			{
				mUnfinishAdapter.notifyDataSetChanged();
			}
			
			if(mfinishAdapter!=null)
			{
				mfinishAdapter.notifyDataSetChanged();
			}
			return 0;
			
		}
	};
	
}
