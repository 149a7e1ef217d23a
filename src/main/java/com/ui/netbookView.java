/*
 * Shows a three-level list drill-down (provinces, then their cities, then their titles) inside one
 * ListView by swapping between three adapters that read the shared lists mProvinces, mCitys and
 * mTitleInfos, which are loaded from RtspData. Row clicks set mCurProvince or mCurCity and post
 * REFLASH/REFLASH2 messages to mHandler, which reload the next list and store the last city chosen
 * for each province. back() undoes one level. After setrootView is given the sibling screens, the
 * toolbar buttons switch which of them is visible. Title rows open a MenuDialog whose listener
 * queues downloads, wipes stored data or opens ChapterReaderActivity.
 */
package com.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.azapp.itlsdq.R;
import com.base.HttpAnalyzer;
import com.base.OnFinishListener;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.RtspData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;
import com.ts.ysdw.videodata;
import com.melritix.ChapterReaderActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Both constructors cast the context to mainActivity, so the view can only be inflated inside that
 * activity. Field initializers run before setView, so the adapters, handler and listeners already
 * exist when it runs.
 */
public class netbookView extends RelativeLayout {
	
	static int MSG_TIMEOUT = 1;
	static int LOADTIMEOUT = 20000;
	static int REFLASH_TIME = 500;
	static int REFLASH_MSG = 2;
	static int REFLASH2_MSG = 3; 
    ButtonEx mBtBack;
    ButtonEx mBtNet;
    ButtonEx mBtSearch;
    ButtonEx mBtlocal;
    
	mainActivity m_context = null;
	ListView mListView1 = null;	
	String mCurProvince = null;
	String mCurCity = null;	
    List<String> mProvinces = null;    
    List<String> mCitys = null;    
    List<TitleInfo>  mTitleInfos = null;
    AdapterForProvince mAdapterForProvince = new AdapterForProvince();
    AdapterForCity     mAdapterForCity     = new AdapterForCity();
    AdapterForTitle	   mAdapterForTitle	   = new AdapterForTitle();
    NetBookMenuWindow  mPopuWindow = null;
    int    mnIndex = 1;
    View mRootView = null;
    View mPlayListView = null;
    View mTxtSearchView = null;
    View mTxtBookView = null;    
    View mHomeBtView = null;
    View mToolBar2   = null;
    View back   = null;
    ViewGroup mTitleBar = null;
    View mhomeView = null;
    /**
     * Called when a load finishes. If a progress dialog is open it is closed now. Otherwise
     * message 30 is queued two seconds later to close a dialog that ShowProgressDlg may still be
     * about to create. Either way, the pending timeout is cancelled and the title list is reloaded
     * on the handler thread.
     */
    OnFinishListener mOnFinish = new OnFinishListener()
    {

		@Override
		public int OnFinish(videodata video) {
			
			if(mProgressDialog != null)
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			else
			if(mHandler != null)
			{
				
				mHandler.sendEmptyMessageDelayed(30, 2000);
			}
			
			if(mHandler != null)
			{
				mHandler.removeMessages(MSG_TIMEOUT);
				
				if(IsAlive() && mAdapterForTitle != null)
				{
					mHandler.post(new Runnable(){

						@Override
						public void run() {
							ReflashTitle();
							if(mAdapterForTitle != null)
							{
								mAdapterForTitle.notifyDataSetChanged();
							}
						}});
				}
			}			
			return 0;
		}    	
    };
    
    public netbookView(Context context)
    {
    	super(context);
    	m_context = (mainActivity) context;
    	mRootView  = this;
    	setView();
    }
    
    public netbookView(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    	m_context = (mainActivity) context;
    	mRootView  = this;
    	setView();
    } 
    
	/**
	 * Must run before any toolbar click or OnNetClick, because those use the views saved here.
	 * txtView must be a MxZhuantiBookView for OnNetClick's cast to work. The same toolbar lookup
	 * fills both mTitleBar and mToolBar2. The method ends by hiding the net-book button's parent
	 * and opening the home screen.
	 */
	public void  setrootView (View root, View txtView, View playListView, View searchView, View home)
	{
		
		mhomeView     = home;
		mTitleBar 	  = (ViewGroup)root.findViewById(R.id.toolbar);
		mBtlocal	  = (ButtonEx) mTitleBar.findViewById(R.id.btplaylist);
		mBtNet 		  = (ButtonEx) mTitleBar.findViewById(R.id.btnetbook);
		mBtSearch     = (ButtonEx) mTitleBar.findViewById(R.id.btsearch);
		mHomeBtView   = mTitleBar.findViewById(R.id.bthomebook);
		back  		  = mTitleBar.findViewById(R.id.back);
		mToolBar2     = root.findViewById(R.id.toolbar);
		
		mTxtSearchView= searchView;
		mTxtBookView  = txtView;
		mPlayListView = playListView;
		
		mAdapterForProvince = new AdapterForProvince();
		mAdapterForCity     = new AdapterForCity();
		mAdapterForTitle    = new AdapterForTitle();
		
		mHomeBtView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				OnHomeClick();
			}});
		mBtlocal.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				OnLocalClick();
			}});
		
		mBtNet.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				OnNetClick();
			}});
		mBtSearch.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Same exclusive pattern as the On*Click methods: exactly one of the five screens
				// is visible, and only its button is selected.
				mRootView.setVisibility(View.GONE);
				mPlayListView.setVisibility(View.GONE);
				mTxtSearchView.setVisibility(View.VISIBLE);
				mTxtBookView.setVisibility(View.GONE);    
			    mhomeView.setVisibility(View.GONE);
			    mHomeBtView.setSelected(false);
				mBtNet.setSelected(false);
				mBtSearch.setSelected(true);
				mBtlocal.setSelected(false);
			}});
			((View)mBtNet.getParent()).setVisibility(View.GONE);
			back.setVisibility(View.VISIBLE);
			OnHomeClick();
	}

	void OnHomeClick()
	{
		mRootView.setVisibility(View.GONE);
		mPlayListView.setVisibility(View.GONE);
		mTxtSearchView.setVisibility(View.GONE);
		mTxtBookView.setVisibility(View.GONE);    
		mhomeView.setVisibility(View.VISIBLE);
		mHomeBtView.setSelected(true);
		mBtNet.setSelected(false);
		mBtSearch.setSelected(false);
		mBtlocal.setSelected(false);
	}
	
	void OnNetClick()
	{
		mRootView.setVisibility(View.GONE);
		mPlayListView.setVisibility(View.GONE);
		mTxtSearchView.setVisibility(View.GONE);
		mTxtBookView.setVisibility(View.VISIBLE);
		((MxZhuantiBookView)mTxtBookView).OpenScreem(true);
	    mhomeView.setVisibility(View.GONE);
	    mHomeBtView.setSelected(false);
		mBtNet.setSelected(true);
		mBtSearch.setSelected(false);
		mBtlocal.setSelected(false);
	}
	
	void OnLocalClick()
	{
		mRootView.setVisibility(View.GONE);
		mPlayListView.setVisibility(View.VISIBLE);
		mTxtSearchView.setVisibility(View.GONE);
		mTxtBookView.setVisibility(View.GONE);    
		mhomeView.setVisibility(View.GONE);
		mHomeBtView.setSelected(false);
		mBtNet.setSelected(false);
		mBtSearch.setSelected(false);
		mBtlocal.setSelected(true);
	}
	
	/**
	 * Loads the titles for the current province and city pair. The caller must then notify
	 * mAdapterForTitle for the list to repaint.
	 */
	void ReflashTitle()
	{
		if(mTitleInfos == null)
		{
			mTitleInfos = new ArrayList<TitleInfo>();
		}
		else
		{
			mTitleInfos.clear();
		}
		mTitleInfos = RtspData.Instance().getTitleInfoOfCity(m_context, mCurProvince, mCurCity, null);
	}
	static boolean IsAlive()
	{
		return true;
	}
	
	
	
	/**
	 * Stores under the key "pos:" plus the province, so each province remembers its own last city.
	 * getLastCityPos reads the same key.
	 */
	void SaveLastCity()
	{		
		utility.Instance().SaveStringPreference(m_context, "pos:" + mCurProvince, mCurCity);
	}
	
	/**
	 * Returns the index of the saved city in mCitys. It falls back to 0 when nothing was saved,
	 * when the name is no longer listed, or when mCitys is null.
	 */
	int getLastCityPos()
	{
		if(mCitys != null)
		{			
			String strLastCity = utility.Instance().getPreferencesValue(m_context, "pos:" + mCurProvince, "");
			for(int i = 0; i < mCitys.size(); i++)
			{
				if(mCitys.get(i).equals(strLastCity))
				{
					return i;
				}
			}
			return 0;
		}
		return 0;		
	}
	
	void toLastCityPos(int npos)
	{
	}
	
	/**
	 * Titles go back to the cities, cities to the provinces.
	 */
	public boolean back()
	{
		// Leaving the title level clears mCurCity so that doReflash does not switch straight back
		// to titles. At province level it returns false so the caller can handle the back press
		// itself.
		if(mListView1.getAdapter() == mAdapterForTitle)
		{
			mCurCity = null;
			mListView1.setAdapter(mAdapterForCity);
			return true;
		}
		if(mListView1.getAdapter() == mAdapterForCity)
		{
			mListView1.setAdapter(mAdapterForProvince);
			return true;
		}
		return false;
	}
	
	/**
	 * Row 0 and the two rows after the provinces lead to the local files, the net books and the
	 * book search of the main screen.
	 */
	void OnProvinceClick(int position)
	{
		// Rows run from 0 to mProvinces.size(), because the adapter adds one leading row. Example:
		// with 3 loaded provinces, doReflash adds 2 entries, making size 5. Row 0 clicks btsearch.
		// Rows 4 and 5 (position > 3) are the two added entries and click btnetbook, and row 5
		// also calls Seacr(""). Rows 1–3 map to index position - 1.
		if(position == 0)
			m_context.findViewById(R.id.btsearch).performClick();
		else if(position > mProvinces.size() - 2)
		{
			m_context.findViewById(R.id.btnetbook).performClick();
			if(position == mProvinces.size())
				m_context.Seacr("");
		}
		else
		{
			mCurProvince = mProvinces.get(position - 1);
			mCitys = RtspData.Instance().getCitys(m_context, mCurProvince);
			mListView1.setAdapter(mAdapterForCity);
			// The city adapter is installed first, so REFLASH2 looks up the saved city among the
			// cities just loaded.
			mHandler.sendEmptyMessage(REFLASH2_MSG);
		}
	}
	
	public void RelashPtovince()
	{
		doReflash();
	}
	
	/**
	 * Installs the province adapter only on first display, so a level already chosen is kept.
	 * Turning the view off does nothing.
	 */
	public void setViewOn(boolean bIsOn)
	{
		if(bIsOn)
		{
			if(mListView1.getAdapter() == null)
				mListView1.setAdapter(mAdapterForProvince);
			doReflash();
		}
	}
	
	
	
	
	MenuDialog.MenuListener mMenuListener = new MenuDialog.MenuListener()
	{
		@Override
		public int OnMessage(int msg, TitleInfo info) {
			
			switch(msg)
			{			
			// Gives the title a favourite level 10 above the highest stored one, then inserts or
			// updates it in the download list. Returns -1 when no title was given.
			case 0:
				if(info != null)
				{
					info.mnFavLevel = DownloadData.Instance().getMaxFavLevel(m_context) + 10;
					Toast.makeText(m_context, info.mStrTitle + "添加到下载列表" + info.mnIsFinish, Toast.LENGTH_SHORT).show();
					DownloadData.Instance().UpdateOrInsert(m_context, info, false);
					break;
				}
				return -1;
			case 3:
				if(info != null)
				{
					info.mnIsFinish = 0;
					Toast.makeText(m_context, info.mStrTitle + "添加到下载列表", Toast.LENGTH_SHORT).show();
					DownloadData.Instance().UpdateOrInsert(m_context, info, false);
					break;
				}
				return -1;
			// Deletes all RtspData and DownloadData records, clears the default shared
			// preferences, and then finishes the activity.
			case 11:
				
				RtspData.Instance().DeleteAll(m_context);
				DownloadData.Instance().DeleteAll(m_context);
		        SharedPreferences.Editor editor;        
		        editor = PreferenceManager.getDefaultSharedPreferences(m_context).edit();
		        editor.clear();
		        editor.commit(); 
		        
		        m_context.finish();
				break;
			case 5:
				{
					// Passes data to the reader through static fields, not intent extras: the full
					// title list of the title's province and city, plus the chosen title. These
					// must be set before startActivity.
					ChapterReaderActivity.sTitleInfos = RtspData.Instance().getTitleInfoOfCity(m_context, info.mStrProvince, info.mStrCity, null);
					ChapterReaderActivity.sstrTitleName = null;
					ChapterReaderActivity.sLocalTxtName = null;
					ChapterReaderActivity.sCurTitle = null;
					ChapterReaderActivity.sTitleInfo = info;
					ChapterReaderActivity.sOpenMode  = ChapterReaderActivity.OPENMODE_TITLE;
					Intent in = new Intent();
					in.setClass(m_context, ChapterReaderActivity.class);
					m_context.startActivity(in);
				}
				
				break;
				default:
					break;
			}
			
			return 0;
		}
	};
	 
	MenuDialog mMenuDialog = null;
	TitleInfo mCurBaseInfo = null;
	/**
	 * mMenuDialog comes from the activity in setView and must not be null. With an anchor view,
	 * the menu appears 25 px below the view's top edge on screen at the given x. Without one, x
	 * and y are used as given.
	 */
	public void TogleMenu(View view, int x, int y, TitleInfo info)
	{		
		if(view != null)
		{		
			mMenuDialog.setListener(mMenuListener, info);
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			mMenuDialog.setPosition(x, location[1] + 25, MenuDialog.MENU_TITLEPLAY);													
			mMenuDialog.show();
		}
		else
		{
			mMenuDialog.setListener(mMenuListener, info);
			mMenuDialog.setPosition(x, y , MenuDialog.MENU_TITLEPLAY);													
			mMenuDialog.show();
		}
	}
	
	/**
	 * Shows the popup at a fixed 150×200 size, offset 100 px left and 10 px below the anchor. If
	 * it is already open, nothing happens.
	 */
	void ShowMenu(View v)
	{
		if(mPopuWindow != null && !mPopuWindow.isShowing())
		{
			mPopuWindow.setHeight(200);
			mPopuWindow.setWidth(150);
			mPopuWindow.showAsDropDown(v, -100, 10);
		}
	}
	
	void CloseMenu()
	{
		if(mPopuWindow != null)
		{
			if(mPopuWindow.isShowing())
			{
				mPopuWindow.dismiss();
				mPopuWindow.update(0, 0, -1, -1);
			}
		}
	}
	
	/**
	 * Removes every message kind this handler uses, so no refresh or dialog callback runs on this
	 * view after teardown.
	 */
	public void onDestroy()
	{
		if(mHandler != null)
		{
			mHandler.removeMessages(MSG_TIMEOUT);
			mHandler.removeMessages(30);
			mHandler.removeMessages(REFLASH_MSG);
			mHandler.removeMessages(REFLASH2_MSG);
		}
		if(mPopuWindow != null)
		{
			mPopuWindow.dismiss();
			mPopuWindow = null;
		}
		if(mProgressDialog != null)
			mProgressDialog.dismiss();
	}
	
	void setView()
	{
		// m_context is already set by the constructor, so the popup and inflater can use it.
		// mMenuDialog is shared with the activity, not created here.
		mPopuWindow = new NetBookMenuWindow(m_context, "", "");
		LayoutInflater mInflate = LayoutInflater.from(m_context);
		mMenuDialog = m_context.mMenuDialog;
		mInflate.inflate(R.layout.netbookview, this);
		mListView1 = (ListView) findViewById(R.id.listView1);
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The adapter currently attached decides the level. A city click records mCurCity
				// before switching adapters, so REFLASH_MSG loads the titles of the city just
				// chosen.
				if(mListView1.getAdapter() == mAdapterForProvince)
					OnProvinceClick(position);
				else if(mListView1.getAdapter() == mAdapterForCity)
				{
					mCurCity = mCitys.get(position);
					mListView1.setAdapter(mAdapterForTitle);
					mHandler.sendEmptyMessage(REFLASH_MSG);
				}
				else
					TogleMenu(view, 50, 0, mTitleInfos.get(position));
			}
		});
	}
	
	
	class AdapterForProvince extends  BaseAdapter
	{
		@Override
		public int getCount() {
			// One extra row at position 0 for the fixed "本地" entry. This is why province rows read
			// mProvinces at position - 1.
			return (mProvinces == null) ? 0 : mProvinces.size()  + 1;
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
		public View getView(int position, View view, ViewGroup parent) {
			View myView = m_context.getLayoutInflater().inflate(R.layout.cityitem, null);
			TextView text = (TextView)myView.findViewById(R.id.TextView01);
			if(position == 0) {
				text.setText("本地");
			} else if(mProvinces != null && position >= 1 && position <= mProvinces.size()){
				String strName = mProvinces.get(position - 1);
				
				if(strName != null)
				{
					// Short names without "小说" get "年全集" appended, e.g. "2012" becomes "2012年全集".
					// Names of 5 or more characters and the two entries added by doReflash show
					// unchanged.
					if(strName.length() < 5 && !strName.contains("小说")) {
						text.setText(strName + "年全集");
					} else {
						text.setText(strName);
					}
				}
			}
			
			// Odd rows get a translucent grey background to make a striped list. Every row is
			// inflated fresh, so even rows keep the layout's default.
			if((position & 1) != 0)
			{
				myView.setBackgroundColor(0x20808080); 
			}
			
			return myView;
		}
		
	}
	class AdapterForCity extends  BaseAdapter
	{
		
		@Override
		public int getCount() {
			return (mCitys == null) ? 0 : mCitys.size();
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
		public View getView(int position, View view, ViewGroup parent) {
			View myView = m_context.getLayoutInflater().inflate(R.layout.cityitem, null);
			
			
			TextView text = (TextView)myView.findViewById(R.id.TextView01);
			String strCity = mCitys.get(position);
			// Part suffixes become issue parts. For a province containing "2011", _a/_b/_c map to
			// 上/中/下. Otherwise only _a/_b are mapped, to 上/下. Example: province "2012", city "3_b"
			// gives "2012年3期下".
			if(strCity.contains("_a") || strCity.contains("_b") || strCity.contains("_c")) {
				String strName = strCity;
				if(mCurProvince.contains("2011")) {
					strName = strName.replace("_a", "期上");
					strName = strName.replace("_b", "期中");
					strName = strName.replace("_c", "期下");
				} else {
					strName = strName.replace("_a", "期上");
					strName = strName.replace("_b", "期下");
				}
				text.setText(mCurProvince  + "年" + strName);
			} else if(mCurProvince.length() >= 5){
				text.setText(mCitys.get(position));
			} else {
				text.setText(mCurProvince  + "年第" + mCitys.get(position) + "期");
			}
			
			TextView textSecond = (TextView)myView.findViewById(R.id.TextView02);		
			textSecond.getLayoutParams();
			
			if((position & 1) != 0)
			{
				myView.setBackgroundColor(0x20808080); 
			}

			return myView;
		}
	}
	
	class AdapterForTitle extends  BaseAdapter
	{
		
		
		@Override
		public int getCount() {
			return (mTitleInfos == null) ? 0 : mTitleInfos.size();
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
		public View getView(int position, View view, ViewGroup parent) {
             
			 TitleInfo info = mTitleInfos.get(position);
             
			View myView = m_context.getLayoutInflater().inflate(R.layout.listitem2, null);
			
			TextView text = (TextView)myView.findViewById(R.id.TextView01);
			TextView verInfo = (TextView)myView.findViewById(R.id.verinfo);
			ImageView  imageView = (ImageView)myView.findViewById(R.id.ImageView01);
			ImageView  imageMore = (ImageView)myView.findViewById(R.id.ImageView02);
			if(imageView != null && HttpAnalyzer.instance().IsFinish(info))
			{
				imageView.setImageResource(R.drawable.bookimg);
			}
			((View)imageMore.getParent()).setTag(info);
			((View)imageMore.getParent()).setOnClickListener(mOnMoreClick);
	        imageMore.setOnClickListener(mOnMoreClick);
			
			String  strName = getVisalString(info.mStrTitle);
			// A title starting with "#" is a placeholder row that loads on click, and its
			// more-button container is hidden. Example: "#2012_5" has no space, so getVisalString
			// returns it whole, and "_" becomes "年第", giving "#2012年第5期（单击加载）".
			if(info.mStrTitle.indexOf("#") == 0)
			{
				if(info.mStrTitle.contains("_a") || info.mStrTitle.contains("_b") || info.mStrTitle.contains("_c")) {
					if(info.mStrTitle.contains("2011")) {
						strName = strName.replace("_a", "期上");
						strName = strName.replace("_b", "期中");
						strName = strName.replace("_c", "期下");
					} else {
						strName = strName.replace("_a", "期上");
						strName = strName.replace("_b", "期下");
					}
					// The suffix replacements must run before this general "_" replacement, or
					// "_a" would become "年第a".
					strName = strName.replace("_", "年第");							
					text.setText(strName + "（单击加载）");
				} else {
					strName = strName.replace("_", "年第");
					
					text.setText(strName + "期（单击加载）");
				}
				if(imageMore.getParent() != null)
				{
					((View)imageMore.getParent()).setVisibility(View.GONE); 
				}
			}
			else
			{
				text.setText((position + 1) + ". " + getVisalString(info.mStrTitle));
			}
			
			if((position & 1) != 0)
			{
				myView.setBackgroundColor(0x10808080); 
			}

			return myView;
		}    	
	}
	
	/**
	 * The province reload is posted, so it runs after this method returns. The adapter switch
	 * below happens right away. When a province and city were already chosen, the list goes
	 * straight back to their titles. The two appended entries are what OnProvinceClick treats as
	 * its last two rows.
	 */
	public void doReflash()
	{
		if(mHandler != null)
		{
			mHandler.post(new Runnable(){

				@Override
				public void run() {
					if(m_context != null)
					if(mAdapterForProvince != null && IsAlive())
					{
						mProvinces = RtspData.Instance().getProvincs(m_context, null);
						mProvinces.add("网络小说");
						mProvinces.add("搜索小说");
						mAdapterForProvince.notifyDataSetChanged();
						
					}
				}});
		}
		
		utility.Log("", "doReflash");
		if(mCurProvince != null && mCurCity != null)
		{
			mListView1.setAdapter(mAdapterForTitle);
		}
	}
    
    public TitleInfo  getNextTitleInfo(TitleInfo Srcinfo, boolean bIsFoundNext)
    {
    	return null;
    }
    
    public TitleInfo  getPreTitleInfo(TitleInfo Srcinfo, boolean bIsFoundNext)
    {
    	return null;
    }
    
    /**
     * When nozero is true, '0' is rejected and only '1' to '9' pass. nozero is unboxed, so it must
     * not be null.
     */
    boolean IsNumber(char c, Boolean nozero)
	{
		return !nozero ? (c <= '9' && c >= '0') : (c <= '9' && c > '0');		
	} 
    
    /**
     * Drops a short prefix ending in a space at index 4 or less. Example: "12. Name" has its space
     * at 3 and becomes "Name". With no space, indexOf gives -1, and substring(0) returns the title
     * unchanged. Null becomes "".
     */
    public static String getVisalString(String title)
    {
    	String strTile = title;
    	if(strTile == null)
    	{
    		strTile = "";
    	}
    	else
    	{
    		int nBegin = strTile.indexOf(' ');
    		if(nBegin <= 4)
    		{
    			strTile = strTile.substring(nBegin + 1);					
    		}
    	}
    	return strTile;
    }
    
    //显示进度对话框
	void ShowProgressDlg(final String title, final String message, final int DelayMsg, int DelayTime)
	{	
		// Any old dialog is closed at once, but the new one is created in a posted Runnable.
		// DelayMsg, usually MSG_TIMEOUT, is scheduled after DelayTime ms to close it if no result
		// arrives.
		if(IsAlive() && m_context != null)
		{
			if(mProgressDialog != null)
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			if(mHandler != null)
			{
				mHandler.post(new Runnable(){

					@Override
					public void run() {
						mProgressDialog = ProgressDialog.show(m_context, title,
							message, true, true, new DialogInterface.OnCancelListener(){

								@Override
								public void onCancel(DialogInterface dialog) {
								}});
					}});
			}
			
			mHandler.sendEmptyMessageDelayed(DelayMsg, DelayTime);
		}
	}
	
	void cancelProgress()
	{
		if(IsAlive() && m_context != null && mProgressDialog != null)
		{
			if(mHandler != null)
			{
				// The dismissal is posted, so it runs after any dialog creation queued earlier by
				// ShowProgressDlg. Dismissing directly could miss a dialog that is not yet
				// created.
				mHandler.post(new Runnable(){

					@Override
					public void run() {
						if(mProgressDialog != null)
							mProgressDialog.dismiss();
						mProgressDialog = null;
					}});
			}			
		}
	}
	boolean mbIsSelecting = false;
	HashMap<String, Integer> mMapLastPos = new HashMap<String, Integer>();
	OnClickListener mOnDownLoadClick = new OnClickListener()
	{

		@Override
		public void onClick(View v) {
			// The tag may sit on the clicked view or on its parent, as in AdapterForTitle, where
			// both the more icon and its container are wired.
			TitleInfo info = (TitleInfo)v.getTag();
			if(info == null)
			{
				info = (TitleInfo)((View)v.getParent()).getTag();
			}
			
			info.mnIsFinish = 0;
			
			Toast.makeText(m_context, info.mStrTitle + "添加到下载列表", Toast.LENGTH_SHORT).show();
			DownloadData.Instance().UpdateOrInsert(m_context, info, false);			
		}
	};
	
	

    OnClickListener mOnMoreClick = new OnClickListener()
	{

		@Override
		public void onClick(View v) {
			
			TitleInfo info = (TitleInfo)v.getTag();
			if(info == null)
			{
				info = (TitleInfo)((View)v.getParent()).getTag();
			}		
			TogleMenu(v, 50, 0, info);
			
		}
	};
	ProgressDialog mProgressDialog = null;
	/**
	 * Created during field initialization, so it binds to the thread that builds the view,
	 * normally the UI thread. Every posted Runnable and delayed message here therefore runs there.
	 * Each branch removes further queued copies of its own message, so repeated requests fold into
	 * one run.
	 */
	Handler mHandler = new  Handler()
    {
		public void handleMessage(Message msg)
		{
            if(IsAlive())
            {
	            if(msg.what == MSG_TIMEOUT)
	            {
	            	mHandler.removeMessages(MSG_TIMEOUT);
	            	if(mProgressDialog != null)
	    			{
						mProgressDialog.dismiss();
	    			}
	            	
	            	
		            	// The timeout toast shows only when the shared utility flag allows it. The
		            	// dialog is closed either way.
		            	if(utility.sbIsShowTimeOut)
		            	{
		            		Toast.makeText(m_context, "加载数据超时", Toast.LENGTH_SHORT).show();	
		            	}
		            	
	            	
	            }
	            else
	            if(REFLASH_MSG == msg.what)
	            {
	            	mHandler.removeMessages(REFLASH_MSG);	            	
	            	ReflashTitle();
	            	SaveLastCity();
	            	mAdapterForTitle.notifyDataSetChanged();
	            	
	            }
	            else
	            if(REFLASH2_MSG == msg.what)
	            {
	            	mHandler.removeMessages(REFLASH2_MSG);	            	
	            	// The found position goes to toLastCityPos, which is handed the index of the
	            	// city saved by SaveLastCity.
	            	toLastCityPos(getLastCityPos());
	            	
	            }
	            else
				if(msg.what == 30)
				{			
					if(mProgressDialog != null)
						mProgressDialog.dismiss();
				} 
    		super.handleMessage(msg);
            }
		}
    };
    
    int  TIMEOUT  = 40000;
    int  TMMESSAGE  = 1;

}
