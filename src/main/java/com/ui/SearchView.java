/*
 * Hosts a two-row chooser list and two search views, a DSearchView and an MxSearchView. Both
 * constructors create these views before setView, because setView adds them to the content
 * container. Picking a list row hides the list and shows one search view. back() returns to the
 * list once the visible view has nothing left to go back from. doReflash is passed only to the
 * search view that is showing. The context must be a mainActivity, since it is cast to one and
 * setView reads its mMenuDialog.
 */
package com.ui;

import android.content.Context;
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

import com.azapp.itlsdq.R;
import com.base.EsouParser;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;

public class SearchView extends RelativeLayout {
	mainActivity m_context = null;
	DSearchView mLocalsearchView=null;
	MxSearchView mTxtSearchView=null;
	MenuDialog mMenuDialog=null;
	ViewGroup mContentView=null;
	ViewGroup mLocalSearchBt=null;
	ViewGroup mTxtSearchBt=null;
	ListView mListView=null;
	MainAdapter mmainAdapter=null;
	String[] mStrHead={"广播剧搜索","语音书搜索"};
	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context=(mainActivity)context;
		mLocalsearchView=new DSearchView(context);
		mTxtSearchView=new MxSearchView(context);
		setView();
	}
	public SearchView(Context context) {
		super(context);
		m_context=(mainActivity)context;
		mLocalsearchView=new DSearchView(context);
		mTxtSearchView=new MxSearchView(context);
		setView();
	}
	/**
	 * Returns true whenever a search view was visible, whether that view handled back itself or
	 * this method switched to the list. It returns false only when neither view is showing, so the
	 * caller can handle back.
	 */
	public boolean back()
	{
		boolean rt=false;
		if (mTxtSearchView.getVisibility()==View.VISIBLE)
		{
		 // A false result means the child has no inner step left to go back to, so the chooser
		 // list is shown again.
		 if (!mTxtSearchView.back())
		 {
			 mListView.setVisibility(View.VISIBLE);
			 mTxtSearchView.setVisibility(View.GONE);
			 mLocalsearchView.setVisibility(View.GONE);
		 }
		 rt=true;
		}else if (mLocalsearchView.getVisibility()==View.VISIBLE)
		{
		 if (!mLocalsearchView.back())
		 {
			 mListView.setVisibility(View.VISIBLE);
			 mTxtSearchView.setVisibility(View.GONE);
			 mLocalsearchView.setVisibility(View.GONE);
		 }
		 rt=true;
		}
		return rt;
	}
	void setView()
	{
		mMenuDialog=m_context.mMenuDialog;
		LayoutInflater.from(m_context).inflate(R.layout.searchview, this);
		mContentView=(ViewGroup)findViewById(R.id.searchcontent);
		mLocalSearchBt=(ViewGroup)findViewById(R.id.localsearch);
		mTxtSearchBt=(ViewGroup)findViewById(R.id.txtsearch);
		mListView=(ListView)findViewById(R.id.seachlist);
		mContentView.addView(mTxtSearchView);
		mContentView.addView(mLocalsearchView);
		// Both search views start hidden so the list is what shows first; the local tab is
		// pre-selected for when a view opens.
		mLocalSearchBt.setSelected(true);
		mTxtSearchBt.setSelected(false);
		mTxtSearchView.setVisibility(View.GONE);
		mLocalsearchView.setVisibility(View.GONE);
		mmainAdapter=new MainAdapter();
		mListView.setAdapter(mmainAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				// Row 0 opens the local search; every other row opens the text search. The tab
				// buttons follow.
				mLocalSearchBt.setSelected(pos==0);
				mTxtSearchBt.setSelected(pos!=0);
				if (pos==0)
				{
					mListView.setVisibility(View.GONE);
					 mTxtSearchView.setVisibility(View.GONE);
					 mLocalsearchView.setVisibility(View.VISIBLE);
				}
				else{
					mListView.setVisibility(View.GONE);
					 mTxtSearchView.setVisibility(View.VISIBLE);
					 mLocalsearchView.setVisibility(View.GONE);
					
				}
			}
		});
		// The tab buttons swap between the two search views but leave the list's visibility as it
		// is.
		mLocalSearchBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLocalSearchBt.setSelected(true);
				mTxtSearchBt.setSelected(false);
				mTxtSearchView.setVisibility(View.GONE);
				mLocalsearchView.setVisibility(View.VISIBLE);
			}
		});
		mTxtSearchBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLocalSearchBt.setSelected(false);
				mTxtSearchBt.setSelected(true);
				mTxtSearchView.setVisibility(View.VISIBLE);
				mLocalsearchView.setVisibility(View.GONE);
				
			}
		});
	}
	/**
	 * When neither search view is visible nothing is refreshed, but the call is still logged.
	 */
	public void doReflash()
	  {
		if (mTxtSearchView.getVisibility()==View.VISIBLE)
		{
			mTxtSearchView.doReflash();
		}else if (mLocalsearchView.getVisibility()==View.VISIBLE){
			mLocalsearchView.doReflash();
		} 
		 utility.Log("", "doReflash");
	  }
	class MainAdapter extends BaseAdapter
	{

		

		@Override
		public int getCount() {
			// The row count follows mStrHead, so the list has two rows.
			return mStrHead.length;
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

		EsouParser.EsHeadInfo info=	EsouParser.Instance().getEsHeadinfos(m_context).get(position);
			View filev = m_context.getLayoutInflater().inflate(R.layout.listitem3, null);
	((ProgressBar)filev.findViewById(R.id.progressBar)).setVisibility(View.GONE);
				TextView text = (TextView) filev.findViewById(R.id.TextView01);

				TextView verinfo = (TextView) filev.findViewById(R.id.verinfo);

					ImageView img = (ImageView) filev.findViewById(R.id.ImageView01);
				ImageView imgbookmask = (ImageView) filev.findViewById(R.id.ImageView02);	
			  
              text.setText(mStrHead[position]);
				// Odd rows get a faint grey background (alpha 0x10, lighter than the popup menu's
				// 0x20), which shades every other row.
				if((position&1)!=0)

				{
					filev.setBackgroundColor(0x10808080);
				}
			
    return filev;
	}
	}

}
