/*
 * Hosts a tabbed book browser. An inflated layout supplies four tab buttons and a content
 * container. Each tab's content view is created the first time its tab opens, added to the
 * container, and after that only shown or hidden, so the selected tab and its visible view always
 * stay in step. back() and OnReflash() forward to whichever child view is visible, and OnDestroy()
 * forwards to three of them. The first tab opens during construction, and the hot tab's view is
 * built after a 500 ms delay through mHandler while a progress dialog is shown.
 */
package com.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.azapp.itlsdq.R;
import com.base.umengutility;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;

public class mybookView extends RelativeLayout{
	/**
	 * Both constructors cast the Context to mainActivity, so any other Context makes construction
	 * throw ClassCastException.
	 */
	mainActivity m_context = null;
	static String defaultID = "0";	
	
	/**
	 * The selected state of these tab buttons records the current tab, and the click handlers read
	 * it to ignore clicks on the tab already open.
	 */
	View mViewZuixin = null;
	View mViewHot = null;
	View mViewSearch = null;
	MxSearchView mxSearchView =null;
	
	View mViewAll = null;
	boolean mbIsShowAll = false;
	
	/**
	 * Each content view stays null until its tab first opens, so every use of one is null-checked.
	 */
	TxtBookView	mBookView = null;	
	MxFenleiView mxFenleiView = null;
	MxZhuantiBookView mxZhuantiBookView = null;
	ViewGroup mContentView = null;
	
	static boolean sbIsDesroy = false;
	public mybookView(Context context) {
		super(context);
		m_context = (mainActivity)context;
		 setView();
	}
	public mybookView(Context context, AttributeSet attrs){
		super(context,attrs);
		m_context = (mainActivity)context;
		 setView();
	}
	/**
	 * Opening the search tab first makes sure mxSearchView exists before the query is passed on.
	 */
	public void Search(String strSearch)
	{
		OnSearchClick();
		if(mxSearchView!=null)
			mxSearchView.Search(strSearch);
	}
	/**
	 * Returns true when the press is handled. The child views are checked in a fixed order, and
	 * the first visible one decides.
	 */
	public boolean back()
	{
		if(mBookView!=null&&mBookView.getVisibility()==View.VISIBLE)
			return mBookView.back();
		else if(mxFenleiView!=null&&mxFenleiView.getVisibility()==View.VISIBLE)
			return mxFenleiView.back();
		else if(mxZhuantiBookView!=null&&mxZhuantiBookView.getVisibility()==View.VISIBLE)
			return mxZhuantiBookView.back();
		else if(mxSearchView!=null&&mxSearchView.getVisibility()==View.VISIBLE ){
			// When the tab bar is turned off or its row is INVISIBLE, leaving search goes back to
			// the first tab and handles the press. Otherwise the search view decides. mViewZuixin
			// is never null here because setView has already run.
			if(umengutility.instance().isShowMoreTitle(m_context)==false||((View)mViewZuixin.getParent()).getVisibility()==View.INVISIBLE)
				OnZuixinClick();
			else 
				return mxSearchView.back();
			return true;
		}
		return false;
	}
	public void setViewOn(boolean bIsOn)
	{
		
	}
	/**
	 * Only visible children are refreshed; hidden tabs keep their old content until they are shown
	 * and refreshed again.
	 */
	public void OnReflash()
	{
		if(mBookView!=null&&mBookView.getVisibility()==View.VISIBLE)
			mBookView.OnReflash();
		if(mxFenleiView!=null&&mxFenleiView.getVisibility()==View.VISIBLE)
			mxFenleiView.OnReflash();
		if(mxZhuantiBookView!=null&&mxZhuantiBookView.getVisibility()==View.VISIBLE)
			mxZhuantiBookView.OnReflash();
		if(mxSearchView!=null&&mxSearchView.getVisibility()==View.VISIBLE)
			mxSearchView.OnReflash();
	}
	/**
	 * The search view gets no destroy call here; only the other three children are told.
	 */
	public void OnDestroy()
	{
		if(mBookView!=null)
			mBookView.OnDestroy();
		if(mxFenleiView!=null)
			mxFenleiView.OnDestroy();
		if(mxZhuantiBookView!=null)
			mxZhuantiBookView.OnDestroy();
	}
	void setView()
	{
		 // Inflating with this as the root places the layout inside this view, which lets the
		 // findViewById calls below find its ids.
		 LayoutInflater.from(m_context).inflate(R.layout.netbookview2, this);
		 mContentView = (ViewGroup)findViewById(R.id.content);
		 
		 mViewZuixin = findViewById(R.id.zuixin);
		 mViewHot = findViewById(R.id.hot);
		 mViewSearch = findViewById(R.id.search);
		 mViewAll = findViewById(R.id.all);
		 mViewZuixin.setSelected(true);
		 mViewZuixin.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					if(!mViewZuixin.isSelected())
						OnZuixinClick();				
				}
			});
			mViewHot.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					if(!mViewHot.isSelected())
						OnHotClick();
				}
			});
			mViewAll.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					if(!mViewAll.isSelected())
						OnAllClick();
				}
			});
			mViewSearch.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					OnSearchClick();
				}
			});
			// Opening the first tab right away means the container is never empty after
			// construction.
			OnZuixinClick();
			// The parents of the tab buttons are hidden, which removes the whole tab row when more
			// titles are not to be shown.
			if(!umengutility.instance().isShowMoreTitle(m_context))
			{
				((View)mViewZuixin.getParent()).setVisibility(View.GONE);
				((View)mViewAll.getParent()).setVisibility(View.GONE);
				((View)mViewSearch.getParent()).setVisibility(View.GONE);
				((View)mViewHot.getParent()).setVisibility(View.GONE);
			}
	}
	void OnAllClick()
	{
		if(mxZhuantiBookView == null)
		{
			mxZhuantiBookView = new MxZhuantiBookView(m_context);
			mContentView.addView(mxZhuantiBookView);
		}
		
		
		mViewZuixin.setSelected(false);
		mViewHot.setSelected(false);
		mViewAll.setSelected(true);
		mViewSearch.setSelected(false);
		
		
		if(mBookView!=null)
			mBookView.setVisibility(View.GONE);
		if(mxFenleiView!=null)
			mxFenleiView.setVisibility(View.GONE);
		if(mxZhuantiBookView!=null)
			mxZhuantiBookView.setVisibility(View.VISIBLE);
		// OpenScreem(true) runs on every visit to this tab, not only when the view is first
		// created.
		if(mxZhuantiBookView!=null)
			mxZhuantiBookView.OpenScreem(true);
		if(mxSearchView!=null)
			mxSearchView.setVisibility(View.GONE);
	}
	void OnZuixinClick()
	{
		if(mBookView == null)
		{
			mBookView = new TxtBookView(m_context);
			mContentView.addView(mBookView);
		}
		mViewZuixin.setSelected(true);
		mViewHot.setSelected(false);
		mViewAll.setSelected(false);
		mViewSearch.setSelected(false);
		
		
		if(mBookView!=null)
			mBookView.setVisibility(View.VISIBLE);
		if(mxFenleiView!=null)
			mxFenleiView.setVisibility(View.GONE);
		if(mxZhuantiBookView!=null)
			mxZhuantiBookView.setVisibility(View.GONE);
		if(mxSearchView!=null)
			mxSearchView.setVisibility(View.GONE);
	}
	/**
	 * Until the delayed runnable runs, mxFenleiView stays null, so each extra click in those 500
	 * ms posts another runnable. With three quick clicks, three run, but only the first builds the
	 * view, because it sets this flag.
	 */
	boolean bisInitfenlei = false;
	void OnHotClick()
	{
		if(mxFenleiView == null)
		{
			progressbase.instance().ShowProgressDlg(m_context, "提示", "正在加载...");
			// The classification view is built 500 ms after the progress dialog appears, so the
			// tab switch below runs while it is still null. Once added it shows only if its tab is
			// still the selected one.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if(bisInitfenlei==false)
					{
						bisInitfenlei = true;
						mxFenleiView = new MxFenleiView(m_context);
						mContentView.addView(mxFenleiView);
						mxFenleiView.setVisibility(mViewHot.isSelected() ? View.VISIBLE : View.GONE);
						progressbase.instance().cancelProgress(0);
					}
					
				}
			}, 500);			
		}
		mViewZuixin.setSelected(false);
		mViewHot.setSelected(true);
		mViewAll.setSelected(false);
		mViewSearch.setSelected(false);
		
		
		if(mBookView!=null)
			mBookView.setVisibility(View.GONE);
		if(mxFenleiView!=null)
			mxFenleiView.setVisibility(View.VISIBLE);
		if(mxZhuantiBookView!=null)
			mxZhuantiBookView.setVisibility(View.GONE);
		if(mxSearchView!=null)
			mxSearchView.setVisibility(View.GONE);
	}
	void OnSearchClick()
	{
		if(mxSearchView == null)
		{
			mxSearchView = new MxSearchView(m_context);
			mContentView.addView(mxSearchView);
		}
		mViewZuixin.setSelected(false);
		mViewHot.setSelected(false);
		mViewAll.setSelected(false);
		mViewSearch.setSelected(true);
		
		
		if(mBookView!=null)
			mBookView.setVisibility(View.GONE);
		if(mxFenleiView!=null)
			mxFenleiView.setVisibility(View.GONE);
		if(mxZhuantiBookView!=null)
			mxZhuantiBookView.setVisibility(View.GONE);
		if(mxSearchView!=null)
			mxSearchView.setVisibility(View.VISIBLE);
	}
	public void doReflash()
	{
		utility.Log("", "doReflash");
		
	}
	public void getTitleInfo()
	{
		
	}
	/**
	 * Any parse failure, including null, gives 0: "42" gives 42, while "12a" gives 0.
	 */
	int str2Int(String strValue)
	{
		int nValue = 0;
		try{
			nValue = Integer.parseInt(strValue);
		}catch(Exception e){
			
		}
		return nValue;
	}
	public  TitleInfo getNextTitleInfo(TitleInfo Srcinfo,boolean bIsFoundNext)
	{
		return null;
	}
	public  TitleInfo getPreTitleInfo(TitleInfo Srcinfo,boolean bIsFoundNext)
	{
		
		return null;
	}
	
	public static interface OnGetPlayList{
		public void GetPlayList(boolean bIsListOrder);
	}
	public static OnGetPlayList sOnGetPlayList = null;
	long mnLastReflash = 0;
	/**
	 * Field initialisers run before the constructor body, so this Handler already exists when
	 * setView calls OnHotClick's postDelayed path. handleMessage adds nothing to the default
	 * behaviour.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
		}
	};
}
