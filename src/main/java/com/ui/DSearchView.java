/*
 * Provides a search screen that shows search results and then the playlist of a chosen result,
 * built as a RelativeLayout inside the host mainActivity. Tapping the search button stores the
 * query and starts a LoadChapterThread that calls Doudoures.instance().Search, then posts to
 * mHandler to show the results in mListView1 through AdapterForHead. Tapping a result sets
 * mParentInfo and loads its playlist, either directly or on another worker thread, into
 * mPlayListInfos, which AdapterForProvince shows in mListView2. Tapping a playlist row stores it
 * in DownloadData and plays it through the activity, and the "more" button opens the activity's
 * shared MenuDialog, whose choices go to mMenuListener. Worker threads show and dismiss a progress
 * dialog through mHandler, which also delivers a delayed timeout message.
 */
package com.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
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
import com.base.HttpDownloader;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.RtspData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;

import java.util.ArrayList;
import java.util.List;

public class DSearchView extends RelativeLayout  {
	
    /**
     * Static, so one flag covers every instance; while it is true, ShowProgressDlg and mHandler's
     * message handling do nothing.
     */
    static  boolean sbIsDesroy=false;
    /**
     * Host activity, cast from the constructor's Context, so this view can only be created with a
     * mainActivity context. It supplies inflaters, toasts, PlayData, the shared menu dialog and
     * finish().
     */
    mainActivity m_context = null;
    /**
     * Result list (adapter AdapterForHead); after a load, it and mListView2 are switched so only
     * one of them is visible.
     */
    ListView mListView1 = null;
    /**
     * Playlist list (adapter AdapterForProvince), hidden until a playlist has been loaded.
     */
    ListView mListView2 = null;

    String mCurProvince = null;
    String mCurCity = null;

    AdapterForProvince mAdapterForProvince = null;
    AdapterForCity mAdapterForCity = null;
    AdapterForTitle mAdapterForTitle = null;

    NetBookMenuWindow mPopuWindow = null;

    /**
     * Search results, replaced on a worker thread by _LoadTitle and read by position in
     * AdapterForHead and in the result click handler.
     */
    List<TitleInfo> mTitleInfos = null;
    /**
     * Playlist of mParentInfo, rebuilt by LoadPlayList or _LoadPlayList. Null until the first
     * playlist load, and AdapterForProvince reports zero rows while it is null.
     */
    List<TitleInfo> mPlayListInfos = null;

    int mnIndex=1;

    /**
     * Receives the menu ID chosen in MenuDialog together with the item the menu was opened for.
     * Returns -1 when case 0 or 3 gets a null item, and 0 otherwise.
     */
    MenuDialog.MenuListener mMenuListener=new MenuDialog.MenuListener()
    {
    	public int OnMessage( int nMenuID,final TitleInfo Info)
    	{
    		switch( nMenuID )
    		{
    		case 0:
    			if( Info!=null)
    			{
    			    // Puts the item 10 above the highest favourite level DownloadData reports, so
    			    // it exceeds every stored level; for example, a maximum of 30 gives 40.
    			    Info.mnFavLevel=DownloadData.Instance().getMaxFavLevel(m_context)+10;
    			    Toast.makeText(m_context,Info.mStrTitle+"添加到下载列表"+Info.mnIsFinish, Toast.LENGTH_SHORT).show();
    			    DownloadData.Instance().UpdateOrInsert(m_context,Info,false);
    			}
    			else
    			{
    				return -1;
    			}
    			break;
    		case 3:
    			if( Info!=null)
    			{
    			    // Saved with mnIsFinish 0, so the entry is stored as not finished.
    			    Info.mnIsFinish=0;
    			    Toast.makeText(m_context,Info.mStrTitle+"添加到下载列表", Toast.LENGTH_SHORT).show();
    			    DownloadData.Instance().UpdateOrInsert(m_context,Info,false);
    			}
    			else
    			{
    				return -1;
    			}
    			break;
    		case 11:
    		{
    			// Deletes all RTSP and download records and clears the default shared preferences,
    			// then closes the activity. commit() writes synchronously, so the preferences are
    			// cleared before finish() runs.
    			RtspData.Instance().DeleteAll(m_context);
    			DownloadData.Instance().DeleteAll(m_context);
    		    SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(m_context).edit();
    		    ed.clear();
    		    ed.commit();
    		    m_context.finish();
    		}
    		case 12:
    		{
    			// Resets the error count and the finished flag and marks the item for
    			// download-play before saving it, then calls HttpDownloader's ivalidate before
    			// playback starts.
    			Info.mnConnectError=0;
        		Info.mnIsFinish=0;
        		Info.mbIsDownLoadPlay=true;
    			Toast.makeText(m_context,Info.mStrTitle+"继续下载", Toast.LENGTH_SHORT).show();
       		    DownloadData.Instance().UpdateOrInsert(m_context,Info,false);
       		    HttpDownloader.Instance().ivalidate();
       		    Info.mbIsDownLoadPlay=true;
       		    m_context.PlayData(Info, true,false);
    		}
    		case 5:
    			if (Info!=null&&m_context!=null)
    			{
    				m_context.PlayData(Info, true,false);
    			}
    			break;
    		}
    		
    		return 0;
    	}
    };

    public DSearchView(Context context) {
        super(context);
        m_context = (mainActivity) context;
        setView();
    }

    public DSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.m_context = (mainActivity) context;
        setView();
    }

    /**
     * Returns true when it handled the back press by going from the playlist back to the results.
     * It returns false, leaving the press to the caller, when the playlist is not visible,
     * including its initial INVISIBLE state.
     */
    public boolean back() {
        boolean bIsOk=false;
        
        if (mListView2.getVisibility() == View.VISIBLE) {
            mListView2.setVisibility(View.GONE);
            bIsOk=true;
            mListView1.setVisibility(View.VISIBLE);
            return bIsOk;
        }
        else
        {
        	return bIsOk;
        }
       
    }
    /**
     * Opens the host's shared menu dialog for Info; setView must have run first so that
     * mMenuDialog is set. With a parent view, the menu sits at x nX and 25 px below the parent's
     * top on screen (a parent at y 300 gives 325), and nY is ignored. Without a parent, nX and nY
     * are used as given.
     */
    public void TogleMenu(View parent,int nX,int nY,TitleInfo Info)
    {
    	if( parent!=null )
    	{
    		
    		mMenuDialog.setListener(mMenuListener,Info);
    		int[] location = new int[2];
    		parent.getLocationOnScreen(location);
    		mMenuDialog.setPosition(nX, location[1]+25,MenuDialog.MENU_NETBOOK);
    		
    		mMenuDialog.show();
    	}
    	else
    	{
    		mMenuDialog.setListener(mMenuListener,Info);
    		mMenuDialog.setPosition(nX, nY,MenuDialog.MENU_NETBOOK);
    		mMenuDialog.show();
    	}
    }
    /**
     * Shows the popup at 150 by 200, dropped down from v and shifted 100 px left and 10 px down.
     * It does nothing if the popup is already showing or was released by onDestroy.
     */
    void ShowMenu(View v) {
        if (mPopuWindow != null) {
            if (!mPopuWindow.isShowing()) {

                mPopuWindow.setHeight(200);
                mPopuWindow.setWidth(150);
                mPopuWindow.showAsDropDown(v, -100, 10);
            }

        }
    }

    void CloseMenu() {
        if (mPopuWindow != null) {
            if (mPopuWindow.isShowing()) {
                mPopuWindow.dismiss();

                // In PopupWindow.update, -1 for width and height keeps the current size, so only
                // the position is reset to 0,0.
                mPopuWindow.update(0, 0, -1, -1);
            }
        }
    }

    /**
     * Dismisses the popup and drops it; after this, ShowMenu and CloseMenu do nothing.
     */
    public void onDestroy() {
        if (mPopuWindow != null) {

            mPopuWindow.dismiss();
            mPopuWindow = null;
        }
    }

    /**
     * Order matters here: the menu dialog is taken from the activity and the layout is inflated
     * into this view before findViewById runs. mListView1 takes the view with id listView2, and
     * mListView2 the one with id listView1.
     */
    void setView() {
        mPopuWindow = new NetBookMenuWindow(m_context, "", "");
        
        LayoutInflater mInflate = LayoutInflater.from(m_context);
        mMenuDialog=m_context.mMenuDialog;
        mInflate.inflate(R.layout.txt_search, this);
        mListView1 = (ListView) this.findViewById(R.id.listView2);
        mListView2 = (ListView) this.findViewById(R.id.listView1);
        
        mSearchBt = (ImageButton) this.findViewById(R.id.search_button);
        mSearchEdit = (EditText) this.findViewById(R.id.local_search_edt);
        
        mSearchBt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The query is copied into mCurSearch on the UI thread, before the worker thread
				// that reads it starts.
				mCurSearch=mSearchEdit.getText().toString();
				m_context.HindeSoftInput();
				LoadTitle();
			}});
        
        mAdapterForHead=new  AdapterForHead();
        mListView1.setAdapter(mAdapterForHead);
        mAdapterForProvince = new AdapterForProvince();

        mAdapterForCity = new AdapterForCity();
        mAdapterForTitle = new AdapterForTitle();
        mListView2.setAdapter(mAdapterForProvince);

        mListView1.setOnItemClickListener(new  AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				 // mParentInfo must be set before LoadPlayList, because both it and its worker
				 // read the field.
				 mParentInfo=mTitleInfos.get(position);
			    LoadPlayList();
			}});
        mListView2.setVisibility(View.INVISIBLE);
        mListView2.setOnItemClickListener(new  AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
					// Ignores a position beyond the current playlist size.
					if(position<mPlayListInfos.size())
				{
					
					TitleInfo Info=mPlayListInfos.get(position);
					
					// Tags the entry with province "netmp3" and city "web" and resets its finished
					// size before storing it with true, then starts playback.
					Info.mStrProvince="netmp3";
					Info.mStrCity="web";
					Info.mnFinishSize=0;
					DownloadData.Instance().UpdateOrInsert(m_context,Info,true);
					if(m_context!=null)
					{
					    m_context.PlayData(Info, true,false);
					}
				}
			}});
    }

    public void doReflash() {
        utility.Log("", "doReflash");
        getTitleInfo();
        
        if( mCurProvince!=null&&mCurCity==null)
        {
        	
        }
        
    }
    public void getTitleInfo() {
    }

    public TitleInfo getNextTitleInfo(TitleInfo Srcinfo, boolean bIsFoundNext) {
        return null;
    }

    /**
     * Can be called from a worker thread: the dialog is created in a Runnable posted to mHandler,
     * so it is built on the handler's thread. The dialog is indeterminate and cancelable, and its
     * cancel listener is empty. DelayMsg is then queued to arrive after DelayTime milliseconds;
     * with TMMESSAGE and TIMEOUT it fires after 40 s.
     */
    void ShowProgressDlg(final String title,final  String message,final int DelayMsg,int DelayTime)
    {
    	if( !sbIsDesroy&&m_context!=null)
    	{
	        if (mProgressDialog != null) {
	            mProgressDialog.dismiss();
	            mProgressDialog = null;
	        }
	        if (mHandler != null) {
	            mHandler.post(new Runnable() {
	                public void run() {
	                    mProgressDialog = ProgressDialog.show(m_context, title, message,
	                            true, true, new DialogInterface.OnCancelListener() {
	                                @Override
	                                public void onCancel(DialogInterface arg0) {
	                                }
	                            });
	                }
	
	            });
	        }
	
	        mHandler.sendEmptyMessageDelayed(DelayMsg,DelayTime);
    	}
    }
    /**
     * Posts the dismissal to mHandler 500 ms later, so it runs on the handler's thread after a
     * show Runnable already queued by ShowProgressDlg. It runs only if a dialog exists and the
     * activity is not flagged as destroyed.
     */
    void cancelProgress() {

        if (!mainActivity.s_bIsDestroy&&m_context!=null&&mProgressDialog!=null&&mHandler != null&&!mainActivity.s_bIsDestroy) {
        	
            mHandler.postDelayed(new Runnable() {
                public void run() {
                	if( mProgressDialog!=null)
                		mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

            }, 500);
        }

    }
    /**
     * Moves the search off the calling thread; the Runnable keeps the order show progress, search,
     * cancel progress.
     */
    void LoadTitle()
    {
    	  LoadChapterThread td=new  LoadChapterThread(new Runnable()
	       {
	    	 
	  		  public void run()
	  		  {
	  			  ShowProgressDlg("提示","正在加载数据",TMMESSAGE,TIMEOUT);
	  			  _LoadTitle();
	  			  cancelProgress();
	  		  }
	  	  });
	  	  td.start();
    }
    /**
     * Runs on the worker thread: mTitleInfos is assigned here, and only the list switch and the
     * adapter refresh are posted to the UI thread. It does nothing once mainActivity.s_bIsDestroy
     * is set.
     */
    void _LoadTitle()
    {
    	if( !mainActivity.s_bIsDestroy)
    	{
	        mTitleInfos=Doudoures.instance().Search(mCurSearch);
	    	mHandler.post(new Runnable()
			 {
	
				@Override
				public void run() {
					mListView2.setVisibility( View.INVISIBLE);
					mListView1.setVisibility(View.VISIBLE);
					if(mAdapterForHead != null)
					{
						mAdapterForHead.notifyDataSetChanged();
					}
				}
				 
			 });
    	}
    }
    TitleInfo mParentInfo=null;
    void LoadPlayList()
    {
    	if( mParentInfo!=null)
    	{

        	if( mParentInfo.mItemCount<=1&&mParentInfo.mStrUrl!=null&&mParentInfo.mStrUrl.contains("http://"))
        	{
        		if (mPlayListInfos==null)
        		{
        			mPlayListInfos=new  ArrayList<TitleInfo>();
        		}
        		mPlayListInfos.clear();
        		mPlayListInfos.add(mParentInfo);
        		
        		mListView2.setVisibility(View.VISIBLE);
    			mListView1.setVisibility(View.INVISIBLE);
    			if(mAdapterForProvince != null)
    			{
    				mAdapterForProvince.notifyDataSetChanged();
    			}
        	}
        	else
        	{
	    	  LoadChapterThread td=new LoadChapterThread(new Runnable()
		       {
	
		  		  public void run()
		  		  {
		  			  // A progress dialog is shown only when the lookup with true returns null;
		  			  // otherwise the load goes ahead without one.
		  			  if( Doudoures.instance().GetItemByParetCode(mParentInfo.mncodeID,mParentInfo.mstrFlag,true)==null)
		  			  {
		  			      ShowProgressDlg("提示","正在加载数据",TMMESSAGE,TIMEOUT);
		  			  }
		
		  			  _LoadPlayList();
		  			  cancelProgress();
		  		  }
		  	  });
		  	  td.start();
        	}
    	}
    }
    void _LoadPlayList()
    {
    	if( !mainActivity.s_bIsDestroy)
    	{
    		// The same lookup as in LoadPlayList, but with false as its last argument.
    		mPlayListInfos=  Doudoures.instance().GetItemByParetCode(mParentInfo.mncodeID,mParentInfo.mstrFlag,false);
    		// A single entry with an episode count is expanded into one item per episode
    		if(  mParentInfo.mstrFlag!=null&&mParentInfo.mstrFlag.endsWith("1")&&mPlayListInfos.size()==1)
    		{
    			   // The single result is cloned once per episode. With mItemCount 3, title T and
    			   // URL U, this gives T第1集 at U/1.mp3 up to T第3集 at U/3.mp3, each with empty
    			   // thumb and description. If mItemCount is 0 or less, the playlist ends up
    			   // empty.
    			   TitleInfo Info=mPlayListInfos.get(0);
    			   mPlayListInfos.clear();
    			   for(int i=0;i<Info.mItemCount;i++)
    			   {
    				   TitleInfo TmpInfo=Info.Clone();
    				   String strTitle=TmpInfo.mStrTitle;
    				   TmpInfo.mStrTitle=strTitle+"第"+(i+1)+"集";
    				   TmpInfo.mStrThumb="";
    				   TmpInfo.mstrDes="";
    				   TmpInfo.mStrUrl+="/"+(i+1)+".mp3";
    				   mPlayListInfos.add(TmpInfo);
    			   }
    		}
	    	mHandler.post(new Runnable()
			 {
	
				@Override
				public void run() {
					mListView2.setVisibility(View.VISIBLE);
					mListView1.setVisibility(View.INVISIBLE);
					if(mAdapterForProvince != null)
					{
						mAdapterForProvince.notifyDataSetChanged();
					}
				}
				 
			 });
    	}
    }
    /**
     * Draws mPlayListInfos. Each row is inflated fresh and convertView is not reused. The row's
     * "more" image and its parent both carry the TitleInfo as a tag and share the listener
     * mOnMoreClick. Odd positions get the translucent grey 0x20808080, whose alpha byte 0x20 keeps
     * it faint.
     */
    class AdapterForProvince extends BaseAdapter {
    	

        @Override
        public int getCount() {
            return mPlayListInfos==null?0:mPlayListInfos.size();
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
        public View getView(final int position, View convertView, ViewGroup arg2) {
            LayoutInflater mInflater = m_context.getLayoutInflater();
            TitleInfo info=mPlayListInfos.get(position);
            convertView = mInflater.inflate(R.layout.listitem2, null);
            final TextView text = (TextView) convertView.findViewById(R.id.TextView01);
            TextView verinfo = (TextView) convertView.findViewById(R.id.verinfo);
            ImageView Icon = (ImageView) convertView.findViewById(R.id.ImageView01);
            ImageView image = (ImageView) convertView.findViewById(R.id.ImageView02);
            ((View)image.getParent()).setTag(info);
            ((View)image.getParent()).setOnClickListener(mOnMoreClick);
            image.setOnClickListener(mOnMoreClick);
            if( text!=null)
            {
            	text.setTextColor( 0XFF333333);
            
            }
            text.setText(info.mStrTitle);
            if( (position&1)!=0)
            {
                convertView.setBackgroundColor(0x20808080);
            }
           
            return convertView;
        }

    }
   
     /**
      * getCount is always 0, so a ListView never asks this adapter for rows.
      */
     class AdapterForCity extends BaseAdapter {

        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, ViewGroup arg2) {
            LayoutInflater mInflater = m_context.getLayoutInflater();
            convertView = mInflater.inflate(R.layout.listitem3, null);
            final TextView text = (TextView) convertView.findViewById(R.id.TextView01);
            TextView verinfo = (TextView) convertView.findViewById(R.id.verinfo);
            ImageView Icon = (ImageView) convertView.findViewById(R.id.ImageView01);
            ImageView image = (ImageView) convertView.findViewById(R.id.ImageView02);
            ((View)image.getParent()).setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.app_ic_arrow);
            if( text!=null)
            {
            	text.setTextColor( 0XFF333333);
            
            }
            if( (position&1)!=0)
            {
                convertView.setBackgroundColor(0x20808080);
            }
           
            return convertView;
        }

    }
     /**
      * getCount is always 0. getView would bind a new, empty TitleInfo rather than real data.
      */
     class AdapterForTitle extends BaseAdapter {

        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, ViewGroup arg2) {
        	TitleInfo info=new TitleInfo();
            LayoutInflater mInflater = m_context.getLayoutInflater();
            convertView = mInflater.inflate(R.layout.listitem2, null);
            final TextView text = (TextView) convertView.findViewById(R.id.TextView01);
            TextView verinfo = (TextView) convertView.findViewById(R.id.verinfo);
            ImageView Icon = (ImageView) convertView.findViewById(R.id.ImageView01);
            ImageView image = (ImageView) convertView.findViewById(R.id.ImageView02);
            ((View)image.getParent()).setTag(info);
            ((View)image.getParent()).setOnClickListener(mOnMoreClick);
            image.setOnClickListener(mOnMoreClick);
            text.setText(info.mStrTitle);
            if( text!=null)
            {
            	text.setTextColor( 0XFF333333);
            
            }
            
            if( (position&1)!=0)
            {
                convertView.setBackgroundColor(0x20808080);
            }
           
            return convertView;
        }

    }
     View.OnClickListener mOnDownLoadClick=new View.OnClickListener()
     {

 		@Override
 		public void onClick(View v) {
 			TitleInfo Info=(TitleInfo) v.getTag();
 			if(Info==null)
 			{
 				Info=(TitleInfo) ((View)v.getParent()).getTag();
 			}
		    Info.mnIsFinish=0;
		    Toast.makeText(m_context,Info.mStrTitle+"添加到下载列表", Toast.LENGTH_SHORT).show();
		    DownloadData.Instance().UpdateOrInsert(m_context,Info,false);
 		}};
 		MenuDialog mMenuDialog=null;


 		 /**
 		  * The row parent holds the tag, so a click on the image itself falls back to the parent's
 		  * tag. The menu opens at x 50, placed relative to the clicked view.
 		  */
 		 View.OnClickListener mOnMoreClick=new View.OnClickListener()
 	     {

 			@Override
 			public void onClick(View v) {
 				TitleInfo Info=(TitleInfo) v.getTag();
 				if(Info==null)
 				{
 					Info=(TitleInfo) ((View)v.getParent()).getTag();
 				}
 				TogleMenu(v,50,0,Info);
 			}};
 			ProgressDialog mProgressDialog=null;
 	/**
 	 * Created with the no-argument Handler constructor, so it uses the looper of the thread that
 	 * builds the view. On TMMESSAGE it removes queued copies left by repeated loads, dismisses any
 	 * dialog, and shows a timeout toast when utility.sbIsShowTimeOut is set.
 	 */
 	Handler mHandler= new Handler()
	  	  {
	    	   
	  	      public void handleMessage(Message msg)
	  	      {
	  	    	if( !sbIsDesroy)
	  	    	{
		    	  if( msg.what==TMMESSAGE)
		    	  {
		    		  mHandler.removeMessages(TMMESSAGE);
		
		    		  if(mProgressDialog!=null)
		    			  mProgressDialog.dismiss();
		        	  if(utility.sbIsShowTimeOut)
		    		      Toast.makeText(m_context, "加载数据超时", Toast.LENGTH_SHORT).show();

		    	  }
		    	  super.handleMessage(msg);
	  	    	}
	  	      }
	  	      
	  	  };
	  	  /**
	  	   * Progress timeout in milliseconds (40 s); TMMESSAGE is the Message.what value the
	  	   * handler checks for.
	  	   */
	  	  int TIMEOUT=40000;
	  	  int TMMESSAGE=1;
	AdapterForHead  mAdapterForHead=null;

    String mStrKey= "GetItemFromNew";
    ImageButton mSearchBt;
    EditText mSearchEdit;
    int malbumId=1;
    int mnMaxNum=80;
    String mCurSearch="";
    TitleInfo mCurBaseInfo=null;
 	/**
 	 * Draws mTitleInfos as book rows with title, episode count and popularity. The announcer
 	 * always reads as unknown, and odd rows are tinted like the playlist rows.
 	 */
 	class   AdapterForHead extends BaseAdapter {

	        @Override
	        public int getCount() {
	            return mTitleInfos==null?0:mTitleInfos.size();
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
	        public View getView(final int position, View convertView, ViewGroup arg2) {
	        	
	            TitleInfo info=mTitleInfos.get(position);
	            LayoutInflater mInflater = m_context.getLayoutInflater();
	            convertView = mInflater.inflate(R.layout.book_item, null);
	
	            final TextView dir_name = (TextView) convertView.findViewById(R.id.dir_name);
	            final TextView book_announcer = (TextView) convertView.findViewById(R.id.book_announcer);
	            final TextView dir_count = (TextView) convertView.findViewById(R.id.dir_count);
	            final TextView book_hot= (TextView) convertView.findViewById(R.id.book_hot);

	            dir_name.setText(info.mStrTitle);
	            book_announcer.setText("播音:"+"未知");
		           
	            dir_count.setText("集数:"+info.mItemCount);
	            book_hot.setText("热门数:"+info.mnPopular);
	
			            if( (position&1)!=0)
			            {
			                convertView.setBackgroundColor(0x20808080);
			            }
	            
	           
	            return convertView;
	        }

	    }

 	/**
 	 * Runs the given Runnable once on its own thread and ends at once if it is null.
 	 */
 	public class LoadChapterThread extends Thread {
 		Runnable mRunnable=null;

 		public LoadChapterThread(Runnable run)
 		{
 			mRunnable=run;
 		}

 		@Override
 		public void run()
 		{
 			if( mRunnable!=null)
 			{
 				mRunnable.run();
 			}
 		}
 	}

}
