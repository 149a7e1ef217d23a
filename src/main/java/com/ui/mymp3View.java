/*
 * A tabbed container that inflates a layout holding a content area and four tab views, then shows
 * one of three child panels in that content area. Each panel is created and added on the first
 * click of its tab, and switching tabs hides the other panels rather than removing them. Back,
 * region refresh, view-on and previous/next title lookups go to whichever panel is visible,
 * checked in a fixed order with the first panel before the second. The context passed to either
 * constructor must be a mainActivity, because it is cast directly.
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
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;

public class mymp3View extends RelativeLayout {
	mainActivity m_context = null;
	View mViewZuixin = null;
	View mViewHot = null;
	View mViewSearch = null;
	View mViewAll = null;
	boolean mbIsShowAll = false;
	netbookView mBookView = null;
	lrnetbookView mLrnetbookView = null;
	DSearchView mDSearchView = null;
	ViewGroup mContentView = null;
	long mnLastReflash = 0;
	static boolean sbIsDesroy = false;
	static String defaultID = "0";

	/**
	 * Adds no behaviour: every message goes straight to the base Handler.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	public mymp3View(Context context) {
		super(context);
		// The cast throws ClassCastException if the view is built from any other kind of Context.
		m_context = (mainActivity) context;
		setView();
	}

	public mymp3View(Context context, AttributeSet attr) {
		super(context, attr);
		m_context = (mainActivity) context;
		setView();
	}

	/**
	 * Returns the visible panel's own back result, or false when no panel is visible or none has
	 * been created yet.
	 */
	public boolean back() {
		if (mBookView != null && mBookView.getVisibility() == View.VISIBLE) {
			return mBookView.back();
		} else if (mLrnetbookView != null
				&& mLrnetbookView.getVisibility() == View.VISIBLE) {
			return mLrnetbookView.back();
		}else 	if (mDSearchView != null
				&& mDSearchView.getVisibility() == View.VISIBLE) {
			return mDSearchView.back();
		}
		return false;
	}
	
	/**
	 * Static, so one listener is shared by every instance of this view.
	 */
	public static OnGetPlayList sOnGetPlayList = null;	
	public  void RelashPtovince(){
			if (mBookView != null && mBookView.getVisibility() == View.VISIBLE) {
				mBookView.RelashPtovince();
			} else if (mLrnetbookView != null&& mLrnetbookView.getVisibility() == View.VISIBLE) {
				mLrnetbookView.RelashPtovince();
			}
	}
	
	/**
	 * Unlike the other forwarding methods, this reaches every panel that was created, whether
	 * visible or hidden.
	 */
	public void onDestroy() {
			if(mBookView != null){
				mBookView.onDestroy();
			}
			if (mLrnetbookView != null) {
			mLrnetbookView.onDestroy();
		}
			if (mDSearchView != null)
				mDSearchView.onDestroy();
	}
	
	/**
	 * Only panels currently showing receive the flag, so hidden panels keep whatever state they
	 * were last given.
	 */
	public void setViewOn(boolean bIsOn){
		if (mBookView != null && mBookView.getVisibility() == View.VISIBLE) {
			mBookView.setViewOn(bIsOn);
		}
		if (mLrnetbookView != null
				&& mLrnetbookView.getVisibility() == View.VISIBLE) {
			mLrnetbookView.setViewOn(bIsOn);
		}
		if (mDSearchView != null
				&& mDSearchView.getVisibility() == View.VISIBLE) {
		}
	}

	public void OnReflash() {
		if (mBookView != null && mBookView.getVisibility() == View.VISIBLE) {
		} else if (mLrnetbookView != null
				&& mLrnetbookView.getVisibility() == View.VISIBLE) {
		}
	}
	
	public void OnDestroy(){
		
	}

	void setView() {
		LayoutInflater.from(m_context).inflate(R.layout.netbookview3, this);
		mContentView = (ViewGroup) findViewById(R.id.content);
		mViewZuixin = findViewById(R.id.zuixin);
		mViewHot = findViewById(R.id.hot);
		mViewSearch = findViewById(R.id.search);
		mViewAll = findViewById(R.id.all);
		// The first tab is marked selected before its listener is set, so a click on it right
		// after construction is ignored by the guard below.
		mViewZuixin.setSelected(true);
		mViewZuixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clicking the already selected tab does nothing, so a panel is never re-shown or
				// re-initialised by a repeated click.
				if (!mViewZuixin.isSelected()) {
					OnZuixinClick();
				}
			}
		});
		mViewHot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mViewHot.isSelected()) {
					OnHotClick();
				}
			}
		});
		mViewAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mViewAll.isSelected()) {
					OnAllClick();
				}
			}
		});
		mViewSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		// Builds and shows the first panel during construction, so the content area is never empty
		// after setView returns.
		OnZuixinClick();
	}

	/**
	 * The panel is created only once and kept in the content area; later calls just toggle
	 * visibility, so its loaded state survives tab switches.
	 */
	void OnZuixinClick() {
		if(mBookView == null){
			mBookView = new netbookView(m_context);
			mContentView.addView(mBookView);
		}
		mViewZuixin.setSelected(true);
		mViewHot.setSelected(false);
		mViewAll.setSelected(false);
		if (mBookView != null) {
			mBookView.setVisibility(View.VISIBLE);
		}
		if (mLrnetbookView != null) {
			mLrnetbookView.setVisibility(View.GONE);
		}
		if (mDSearchView != null) {
			mDSearchView.setVisibility(View.GONE);
		}
		if(mBookView != null){
			// Runs after the other panels are hidden, so only this panel is switched on.
			mBookView.setViewOn(true);
		}
	}

	void OnHotClick() {
		if(mLrnetbookView == null){
			mLrnetbookView = new lrnetbookView(m_context);
			mContentView.addView(mLrnetbookView);
		}
		mViewZuixin.setSelected(false);
		mViewHot.setSelected(true);
		mViewAll.setSelected(false);
		if (mBookView != null) {
			mBookView.setVisibility(View.GONE);
		}
		if (mLrnetbookView != null) {
			mLrnetbookView.setVisibility(View.VISIBLE);
		}
		if (mDSearchView != null) {
			mDSearchView.setVisibility(View.GONE);
		}
		if(mLrnetbookView != null){
			mLrnetbookView.setViewOn(true);
		}
	}

	/**
	 * Creates the third panel lazily, like the other two tab handlers.
	 */
	void OnAllClick() {
		if(mDSearchView == null){
			mDSearchView = new DSearchView(m_context);
			mContentView.addView(mDSearchView);
		}
		mViewZuixin.setSelected(false);
		mViewHot.setSelected(false);
		mViewAll.setSelected(true);
		if (mBookView != null) {
			mBookView.setVisibility(View.GONE);
		}
		if (mLrnetbookView != null) {
			mLrnetbookView.setVisibility(View.GONE);
		}
		if (mDSearchView != null) {
			mDSearchView.setVisibility(View.VISIBLE);
		}
	}

	public interface OnGetPlayList {
		void GetPlayList(boolean bIsNext);
	}
	
	public void doReflash(){
		utility.Log("", "doReflash");
	}
	
	
	
	public void getTitleInfo(){
	}
	
	/**
	 * Falls back to 0 on any parse failure, for example "42" gives 42 while "abc", null or
	 * "3000000000" (beyond int range) all give 0.
	 */
	int str2Int(String str){
		int nResult = 0;
		try{
			nResult = Integer.parseInt(str);
		}catch(Exception e){
		}
		return nResult;
	}

	/**
	 * Returns null when the third panel is visible or no panel exists, since only the first two
	 * are asked.
	 */
	public TitleInfo getNextTitleInfo(TitleInfo Srcinfo, boolean bIsFoundNext) {
		TitleInfo info = null;
		if (mBookView != null && mBookView.getVisibility() == View.VISIBLE) {
			info = mBookView.getNextTitleInfo(Srcinfo, bIsFoundNext);
		} else if (mLrnetbookView != null
				&& mLrnetbookView.getVisibility() == View.VISIBLE) {
			info = mLrnetbookView.getNextTitleInfo(Srcinfo, bIsFoundNext);
		} 
		return info;
	}

	public TitleInfo getPreTitleInfo(TitleInfo Srcinfo, boolean bIsFoundNext) {
		TitleInfo info = null;
		if (mBookView != null && mBookView.getVisibility() == View.VISIBLE) {
			info = mBookView.getPreTitleInfo(Srcinfo, bIsFoundNext);
		} else if (mLrnetbookView != null
				&& mLrnetbookView.getVisibility() == View.VISIBLE) {
			info = mLrnetbookView.getPreTitleInfo(Srcinfo, bIsFoundNext);
		} 
		return info;
	}
}
