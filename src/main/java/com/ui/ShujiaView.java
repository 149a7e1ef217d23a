/*
 * Shows one of three lists of titles at a time in an inflated layout: last played, unfinished
 * downloads and finished downloads. Each list is loaded from the DownloadData singleton and drawn
 * by an inner BaseAdapter. Tab clicks swap which ListView is visible and reload the download
 * lists. A row click goes through OnItemClickComon, which picks a reader mode or audio playback
 * from the title's mStrProvince, mStrCity and mStrLocalUrl fields. Each row's "more" button opens
 * the activity's shared MenuDialog through TogleMenu; the menu callback rewrites the TitleInfo's
 * status fields, saves it through DownloadData and refreshes the adapters.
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

public class ShujiaView extends RelativeLayout {
	
	/**
	 * Set by casting the constructor's Context, so any Context that is not a mainActivity throws
	 * ClassCastException before setView runs.
	 */
	mainActivity m_context = null;
	
	View mViewZuixin = null;
	View mViewHot = null;
	View mViewSearch = null;
	View mViewAll = null;
	boolean mbIsShowAll = false;
	
	/**
	 * Both constructors assign m_context before setView, because setView reads the activity's menu
	 * dialog and layout inflater.
	 */
	public ShujiaView(Context context) {
		super(context);
		m_context = (mainActivity) context;
		setView();
	}
	
	public ShujiaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = (mainActivity) context;
		setView();
	}
	
	public boolean back() {	
		return false;
	}
	
	public void RelashPtovince() {
		
	}
	
	/**
	 * The state argument is ignored; the last-played list is reloaded only while it is the visible
	 * list.
	 */
	public void setViewOn(boolean state) {
		if (mLastReadView != null) {
			int m = mLastReadView.getVisibility();
		}
		if (mLastReadView != null && mLastReadView.getVisibility() == View.VISIBLE) {
			mLastPlay = DownloadData.Instance().getLastPlay(m_context);
			mLastPlayAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Reloads only the list that is currently visible, and the first visible one in this order
	 * wins; it returns 0 in every case.
	 */
	public int OnDownLoadFinish(TitleInfo info) {
		
		utility.Log("", "OnDownLoadFinish ");
		if ( mListUnfinish!=null && mListUnfinish.getVisibility() == View.VISIBLE) {
			mlstUnfinish = DownloadData.Instance().getUnfinish(m_context, true);
			mUnfinishAdapter.notifyDataSetChanged();
		} else if (mFinishListView != null && mFinishListView.getVisibility() == View.VISIBLE) {
			mlstFinish = DownloadData.Instance().getfinish(m_context);
			mfinishAdapter.notifyDataSetChanged();
		} else if (mLastReadView != null && mLastReadView.getVisibility() == View.VISIBLE) {
			mLastPlay = DownloadData.Instance().getLastPlay(m_context);
			mLastPlayAdapter.notifyDataSetChanged();
		}
		
		return 0;
	}
	
	/**
	 * Unlike setViewOn, this reloads the last-played list whether or not it is visible, as long as
	 * the view exists.
	 */
	public void OnReflash() {
		if (mLastReadView != null) {
			mLastPlay = DownloadData.Instance().getLastPlay(m_context);
			mLastPlayAdapter.notifyDataSetChanged();
			utility.Log("", "OnReflash notifyDataSetChanged");
		}
		
		int visible = -1;
		if (mLastReadView != null) {
			visible = mLastReadView.getVisibility();
		}
	}
	
	public void OnDestroy() {
		
	}
	
	ViewGroup mContentView = null;
	finishAdapter mfinishAdapter = null;
	UnfinishAdapter mUnfinishAdapter = null;
	
	/**
	 * Order matters: the three adapters must exist before OnZuixinClick at the end, because that
	 * call notifies all three. mLastPlay is loaded only after its adapter is attached; getCount
	 * reports 0 while the list is null, and the later notify makes the list show.
	 */
	void setView() {
		
		// The reference is copied once here, so replacing the activity's dialog later does not
		// change the one TogleMenu uses.
		mMenuDialog = m_context.mMenuDialog;
		
		LayoutInflater layoutInflater = LayoutInflater.from(m_context);

		layoutInflater.inflate(R.layout.netbookview4, this);//获取子类Activity的布局，填充此view
		
		mContentView = (ViewGroup) findViewById(R.id.content);
		
		mViewZuixin = this.findViewById(R.id.zuixin);
		mViewHot = findViewById(R.id.hot);
		mViewSearch = findViewById(R.id.search);
		mViewAll = findViewById(R.id.all);
		
		mLastReadView = (ListView) findViewById(R.id.listView1);
		mListUnfinish = (ListView) findViewById(R.id.listView2);
		mFinishListView = (ListView) findViewById(R.id.listView3);
			
		mlstUnfinish = DownloadData.Instance().getUnfinish(m_context,true);
		mlstLastRead = DownloadData.Instance().getfinish(m_context);
		mlstFinish = DownloadData.Instance().getfinish(m_context);
		
		mfinishAdapter = new finishAdapter();
		mLastPlayAdapter = new LastPlayAdapter();
		mLastReadView.setAdapter(mLastPlayAdapter);
		
		mUnfinishAdapter = new UnfinishAdapter();
		mListUnfinish.setAdapter(mUnfinishAdapter);
		mFinishListView.setAdapter(mfinishAdapter);
		
		mLastPlay = DownloadData.Instance().getLastPlay(m_context);
		
		mViewZuixin.setSelected(true);
		mViewZuixin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A click on the tab that is already selected is ignored, so the visible list is
				// not reset and reloaded for nothing.
				if (!mViewZuixin.isSelected()) {
					OnZuixinClick();
				}	
			}
		});
		
		mViewHot.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!mViewHot.isSelected()) {
					OnHotClick();
				}	
			}
		});
		
		mViewAll.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!mViewAll.isSelected()) {
					OnAllClick();
				}	
			}
		});
		
		mViewSearch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		// The listener reads mlstUnfinish when the click happens, so it indexes whatever list
		// OnDbChange or getCount last stored in the field.
		mListUnfinish.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if (mlstUnfinish.size() >= arg2) {
						TitleInfo info ;
						info = mlstUnfinish.get(arg2);
						if (info != null) {
							OnItemClickComon(info);
						}
					}
				}
			});
		
		mLastReadView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (mLastPlay.size() >= arg2) {
					TitleInfo info ;
					info = mLastPlay.get(arg2);
					if (info != null) {
						OnItemClickComon(info);
					}
				}
			}
		});
		
		mFinishListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The bound here is strict, so a position equal to the list size is rejected
				// before get is called.
				if (mlstFinish.size() > arg2) {
					TitleInfo info ;
					info = mlstFinish.get(arg2);
					if (info != null) {
						OnItemClickComon(info);
					}
				}
			}
		});
		
		OnZuixinClick();
	}
	
	/**
	 * Selects the first tab and shows only the last-played list; the other two tabs follow the
	 * same pattern for their own list.
	 */
	void OnZuixinClick() {
		mViewZuixin.setSelected(true);
		mViewHot.setSelected(false);
		mViewAll.setSelected(false);
		
		mLastReadView.setVisibility(VISIBLE);
		mListUnfinish.setVisibility(GONE);
		mFinishListView.setVisibility(GONE);
		mLastPlayAdapter.notifyDataSetChanged();
		
		OnDbChange();
	}
	
	/**
	 * Only mlstUnfinish and mlstFinish are reloaded here. The adapter for mLastPlay redraws from
	 * the list it already holds; OnReflash reloads that one.
	 */
	void OnDbChange() {
		mlstUnfinish = DownloadData.Instance().getUnfinish(m_context,true);
		mlstFinish = DownloadData.Instance().getfinish(m_context);
		
		mfinishAdapter.notifyDataSetChanged();
		mLastPlayAdapter.notifyDataSetChanged();
		mUnfinishAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows only the unfinished-download list.
	 */
	void OnHotClick() {
		mViewZuixin.setSelected(false);
		mViewHot.setSelected(true);
		mViewAll.setSelected(false);
		
		mLastReadView.setVisibility(GONE);
		mListUnfinish.setVisibility(VISIBLE);
		mFinishListView.setVisibility(GONE);
		
		OnDbChange();
	}
	
	/**
	 * Shows only the finished-download list.
	 */
	void OnAllClick() {
		mViewZuixin.setSelected(false);
		mViewHot.setSelected(false);
		mViewAll.setSelected(true);
		
		mLastReadView.setVisibility(GONE);
		mListUnfinish.setVisibility(GONE);
		mFinishListView.setVisibility(VISIBLE);
		OnDbChange();
	}
	
	public void doReflash() {
		utility.Log("", "doReflash");	
	}

	public void getTitleInfo(){
		
	}
	
	static boolean sbIsDesroy = false;
	public void onDestroy() {
		
	}
	
	LastPlayAdapter mLastPlayAdapter = null;
	/**
	 * The listener is set on both the image and its parent, but the tag is set only on the parent.
	 * A click on the image therefore finds no tag on itself and falls back to the parent's
	 * TitleInfo.
	 */
	View.OnClickListener mOnLastPlayMoreClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			TitleInfo info = (TitleInfo) v.getTag();
			
			if (info == null) {
				info = (TitleInfo) ((View)v.getParent()).getTag();
			}
			
			TogleMenu(v, 50, 0, info, MenuDialog.MENU_LASTPLAY) ;
		}
	};
	List<TitleInfo> mLastPlay = null;
	
	long mnLastReflash = 0;
	/**
	 * Passed to PlayListView.CheckTxtFile; handleMessage adds nothing beyond Handler's default
	 * handling.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	//=========UI view
	ListView mLastReadView = null;
	ListView mListUnfinish = null;
	ListView mFinishListView = null;
	
	List<TitleInfo> mlstUnfinish = null;
	List<TitleInfo> mlstLastRead = null;
	List<TitleInfo> mlstFinish = null;
	
	/**
	 * getItem returns null and getItemId returns 0, so the click handlers index the backing lists
	 * directly instead of asking the adapter. A fresh row is inflated on every getView call, and
	 * the convertView argument is not used.
	 */
	class finishAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return mlstFinish == null ? 0 : mlstFinish.size();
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
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			TitleInfo info = mlstFinish.get(arg0);
			
			View view = m_context.getLayoutInflater().inflate(R.layout.listitem2, null);
			TextView text = (TextView) view.findViewById(R.id.TextView01);
			TextView ver = (TextView) view.findViewById(R.id.verinfo);
			ImageView lock = (ImageView) view.findViewById(R.id.ImageView02);
			ImageView bookmark = (ImageView) view.findViewById(R.id.ImageView03);
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			
			progressBar.setVisibility(View.GONE);
			((View)bookmark.getParent()).setVisibility(View.GONE);
			((View)lock.getParent()).setVisibility(View.VISIBLE);
			
			((View)lock.getParent()).setTag(info);
			((View)lock.getParent()).setOnClickListener(mOnFinishMoreClick);
			lock.setOnClickListener(mOnFinishMoreClick);
			
			text.setText(info.mStrTitle);
			
			// Odd positions get a faint translucent grey background: position 3 gives 3 & 1 = 1,
			// so that row is tinted, while position 2 is not.
			if ((arg0 & 1) != 0) {
				view.setBackgroundColor(0x10808080);
			}
			
			return view;
		}
	}
	
	/**
	 * Rows here use listitem4, which has an author line, and can show a cover image for entries
	 * stored under assets.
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
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			TitleInfo info = mLastPlay.get(arg0);
			
			View view = m_context.getLayoutInflater().inflate(R.layout.listitem4, null);
			TextView text = (TextView) view.findViewById(R.id.TextView01);
			TextView author = (TextView) view.findViewById(R.id.TextView02);
			
			TextView ver = (TextView) view.findViewById(R.id.verinfo);
			ImageView lock = (ImageView) view.findViewById(R.id.ImageView02);
			ImageView bookmark = (ImageView) view.findViewById(R.id.ImageView03);
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			
			progressBar.setVisibility(View.GONE);
			((View)bookmark.getParent()).setVisibility(View.GONE);
			((View)lock.getParent()).setVisibility(View.VISIBLE);
			
			((View)lock.getParent()).setTag(info);
			((View)lock.getParent()).setOnClickListener(mOnLastPlayMoreClick);
			lock.setOnClickListener(mOnLastPlayMoreClick);
			
			// A title holding a CRLF is split into the title line and the author line, e.g.
			// "Name\r\nWriter" shows "Name" with "Writer" below it.
			String title = info.mStrTitle	;
			if (title.contains("\r\n") ) {
				String[] lines = title.split("\r\n");
				text.setText(lines[0]);
				author.setText(lines[1]);
			} else if (info.mStrProvince.equals("txt") && info.mStrCity.equals("web")) {
				EsuoTitle esoTitle = ChapterReadView.Str2EsInfo(info.mStrLocalUrl);
				// stored info that does not parse leaves the title shown
				text.setText(esoTitle != null ? esoTitle.name : title);
				if (esoTitle != null)
					author.setText("作者:"+esoTitle.author);
			} else {
				// Any other title is treated as a path and cut to its last segment, e.g.
				// "/sdcard/books/a.txt" shows "a.txt", with the author line set to the fixed label
				// for a local novel.
				if (title.contains("/")) {
					int start = title.lastIndexOf("/");
					title = title.substring(start + 1, title.length());
				}
				
				text.setText(title);
				author.setText("本地小说");
			}
			
			
			if ((arg0 & 1) != 0) {
				view.setBackgroundColor(0x10808080);
			}
			
			// sShujiaImgFile and sShujiaImg are used as parallel arrays. Each file name found
			// inside the asset URL sets the cover from the image at the same index, so a later
			// match overwrites an earlier one.
			if (info.mStrLocalUrl != null && info.mStrLocalUrl.contains("/assets/")) {
				for (int i=0; i<mainActivity.sShujiaImgFile.length; i++) {
					if (info.mStrLocalUrl.contains(mainActivity.sShujiaImgFile[i])) {
						ImageView shujiaing = (ImageView) view.findViewById(R.id.ImageView01);
						shujiaing.setImageResource(mainActivity.sShujiaImg[i]);
					}
				}
				return view;
			}
			
			return view;
		}
	}
	
	/**
	 * getCount has a side effect: while the list is null or empty, it queries DownloadData again
	 * on every call before it reports the size.
	 */
	class UnfinishAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			{
				if (mlstUnfinish == null || mlstUnfinish .size() <= 0) {
					mlstUnfinish = DownloadData.Instance().getUnfinish(m_context,true);
				}
			}
			return mlstUnfinish == null ? 0 : mlstUnfinish.size();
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
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			TitleInfo info = mlstUnfinish.get(arg0);
			
			View view = m_context.getLayoutInflater().inflate(R.layout.listitem2, null);
			TextView text = (TextView) view.findViewById(R.id.TextView01);
			TextView ver = (TextView) view.findViewById(R.id.verinfo);
			ImageView imageMore = (ImageView) view.findViewById(R.id.ImageView02);
			ImageView imageBookmark = (ImageView) view.findViewById(R.id.ImageView03);
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			
			((View)imageBookmark.getParent()).setTag(info);
			
			((View)imageMore.getParent()).setTag(info);
			((View)imageMore.getParent()).setOnClickListener(mOnMoreClick);
			imageMore.setOnClickListener(mOnMoreClick);
			
			progressBar.setVisibility(View.GONE);
			
			int nProgress = 0;
			if (info != null && info.mnTotalSize != 0) {
				// The product is computed in long, so a finish size of 30,000,000 (product
				// 3,000,000,000, beyond int range) with a total of 60,000,000 still gives 50.
				nProgress = (int) ((long) info.mnFinishSize * 100 / info.mnTotalSize);
				text.setText(info.mStrTitle + " " + nProgress + "%");
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax(100);
				progressBar.setProgress(nProgress);
			}
			String cmdText = "";
			utility.Log("","下载任务 " + info.mnConnectError + " " + info.mnIsFinish);
			// The combination mnConnectError 2 with mnIsFinish 0 is what menu action 4 writes, so
			// paused tasks get the label; status 10 with the same error code is labelled too.
			if (info.mnConnectError == 2 && (info.mnIsFinish == 10 || info.mnIsFinish == 0)) {
				cmdText = "(下载暂停)";
			}
			
			// the percentage, where there is one, stays before the paused label
			text.setText((info.mnTotalSize != 0 ? text.getText() : info.mStrTitle) + cmdText);
			
			if ((arg0 & 1) != 0) {
				view.setBackgroundColor(0x10808080);
			}
			
			return view;
		}
	}
	
	public TitleInfo getNextTitleInfo(TitleInfo Srcinfo, boolean bIsFoundNext) {
		return null;
	}
	
	public TitleInfo getPreTitleInfo(TitleInfo Srcinfo, boolean bIsFoundNext) {
		return null;
	}
	
	/**
	 * Returns 0 for null, empty or non-numeric input, because Integer.parseInt throws
	 * NumberFormatException in those cases; e.g. "12a" gives 0 and "42" gives 42.
	 */
	int str2Int(String str) {
		int a = 0;
		
		try {
			a = Integer.parseInt(str);
		} catch (Exception ex) {
			a = 0;
		}
		
		return a;
	}
	
	public interface OnGetPlayList {
		void GetPlayList(boolean bIsOf);	
	}
	
	/**
	 * Hands the chosen title to ChapterReaderActivity through its static fields, which must be set
	 * before startActivity. The branch order matters: a local "txt" title takes the first branch
	 * even if its city is "web", and only a non-local one reaches the web branch.
	 */
	void OnItemClickComon(TitleInfo info) {
		boolean IsLocal = PlayListView.isLocalFile(info);		
		if (info.mStrProvince.equals("txt") && IsLocal) {
			// The local file name falls back to the title when there is no URL. sstrTitleName is
			// written only for a non-empty title, so otherwise the value from the previous open
			// stays.
			if (info.mStrLocalUrl != null && info.mStrLocalUrl.length() > 0) {
				ChapterReaderActivity.sLocalTxtName = info.mStrLocalUrl;
			} else {
				ChapterReaderActivity.sLocalTxtName = info.mStrTitle;
			}
			if ( info.mStrTitle != null && info.mStrTitle.length() > 0) {
				ChapterReaderActivity.sstrTitleName = info.mStrTitle;
			}
			ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_TXT;
			Intent in = new Intent();
			in.setClass(m_context, ChapterReaderActivity.class);
			
			// The reader is started only when CheckTxtFile accepts the file name; otherwise
			// nothing opens.
			if (PlayListView.CheckTxtFile(ChapterReaderActivity.sLocalTxtName, m_context, mHandler)) {				
				m_context.startActivity(in);
			}
		} else if (info.mStrProvince.equals("txtload") && IsLocal) {
			ChapterReaderActivity.sLocalTxtName = info.mStrLocalUrl;
			if ( info.mStrTitle != null && info.mStrTitle.length() > 0) {
				ChapterReaderActivity.sstrTitleName = info.mStrTitle;
			}
			ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_TXT;
			Intent in = new Intent();
			in.setClass(m_context, ChapterReaderActivity.class);			
			if (PlayListView.CheckTxtFile(ChapterReaderActivity.sLocalTxtName, m_context, mHandler)) {
				m_context.startActivity(in);
			}
		} else if (info.mStrProvince.equals("txt") && info.mStrCity.equals("web")) { //open net text
			EsuoTitle esTitle = ChapterReadView.Str2EsInfo(info.mStrLocalUrl);
			if (esTitle != null) {
				ChapterReaderActivity.sstrTitleName = info.mStrTitle;
				ChapterReaderActivity.sCurTitle = esTitle;
				ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_WEB;
				
				Intent in = new Intent();
				in.setClass(m_context, ChapterReaderActivity.class);
				m_context.startActivity(in);
			}
		} else if (info.mStrProvince.contains("mp3")  || (info.mStrLocalUrl != null && info.mStrLocalUrl.contains(".mp3"))) {
			if (m_context != null) {
				m_context.PlayData(info, true, false);
			}
		} else {
		    
			// The default opens by title. It loads the titles of the same province and city and
			// clears the name, file and EsuoTitle statics so that values from an earlier txt or
			// web open do not carry over into this mode.
			ChapterReaderActivity.sTitleInfos = RtspData.Instance().getTitleInfoOfCity(m_context, info.mStrProvince, info.mStrCity, null);
			
			ChapterReaderActivity.sstrTitleName = null;
			ChapterReaderActivity.sLocalTxtName = null;
			ChapterReaderActivity.sCurTitle = null;
			ChapterReaderActivity.sTitleInfo = info;
			ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_TITLE;
			
			Intent in = new Intent();
			in.setClass(m_context, ChapterReaderActivity.class);		
			m_context.startActivity(in);
		}
	};
	
	/**
	 * This listener works like mOnLastPlayMoreClick, but it passes the unfinished-download menu
	 * entries; mOnFinishMoreClick below passes the finished-download ones.
	 */
	View.OnClickListener mOnMoreClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			TitleInfo info = (TitleInfo) v.getTag();
			
			if (info == null) {
				info = (TitleInfo) ((View)v.getParent()).getTag();
			}
			
			TogleMenu(v, 50, 0, info, MenuDialog.MENU_UNFINISH) ;
			
		}
	};
	
	View.OnClickListener mOnFinishMoreClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			TitleInfo info = (TitleInfo) v.getTag();
			
			if (info == null) {
				info = (TitleInfo) ((View)v.getParent()).getTag();
			}
			
			TogleMenu(v, 50, 0, info, MenuDialog.MENU_FINISH) ;
			
		}
	};

	MenuDialog mMenuDialog = null;
	/**
	 * A null info returns -1 and refreshes nothing. Any other call, including one with an unlisted
	 * code, returns 0 and then refreshes the unfinished and last-played adapters but not the
	 * finished one.
	 */
	MenuDialog.MenuListener mMenuListener = new MenuDialog.MenuListener() {
		
		@Override
		public int OnMessage(int nWhat, TitleInfo info) {
			int nRet = -1;
			if (info != null) {
			switch (nWhat) {
			case 0: //下载
				if (info != null) {
					
					// Status 10 becomes 11 when queued. mnFavLevel is set 10 above the current
					// maximum, e.g. a maximum of 30 gives 40.
					if (info.mnIsFinish == 10) {
						info.mnIsFinish = 11;
					}
					info.mnFavLevel = DownloadData.Instance().getMaxFavLevel(m_context) + 10;
					Toast.makeText(m_context, info.mStrTitle + "添加到下载列表"+info.mnIsFinish, Toast.LENGTH_SHORT).show();
					DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				}
				break;
			case 5:
				OnItemClickComon(info);
				break;
			case 3:// 继续下载
			case 13:
					if (info.mStrCity.equals("local") && info.mStrCity.contains("local")) {
						Toast.makeText(m_context, "本地文件，无须下载.", Toast.LENGTH_SHORT).show();
					} else {
						// Clearing both fields removes the paused combination that UnfinishAdapter
						// labels. HttpDownloader.ivalidate is called only after the record has
						// been saved.
						info.mnConnectError = 0;
						info.mnIsFinish = 0;
						Toast.makeText(m_context, info.mStrTitle + "继续下载", Toast.LENGTH_SHORT).show();
						DownloadData.Instance().UpdateOrInsert(m_context, info, false);
						HttpDownloader.Instance().ivalidate();
						if (mUnfinishAdapter != null) {
							mUnfinishAdapter.notifyDataSetChanged();
						}
					}
				break;
			case 4:// 暂停
				// Writes exactly the pair that UnfinishAdapter shows as paused.
				info.mnConnectError = 2;
				info.mnIsFinish = 0;
				Toast.makeText(m_context, info.mStrTitle + "暂停下载", Toast.LENGTH_SHORT).show();
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				HttpDownloader.Instance().ivalidate();
				if (mUnfinishAdapter != null) {
					mUnfinishAdapter.notifyDataSetChanged();
				}
				break;
			case 6:// 删除下载任务
				// Status 3 marks the task deleted; the downloaded file is left in place, unlike
				// action 10.
				info.mnIsFinish = 3;
				Toast.makeText(m_context, info.mStrTitle + "删除下载任务", Toast.LENGTH_SHORT).show();
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				HttpDownloader.Instance().ivalidate();
				break;
			// Resets status to 4 and both sizes to 0, then deletes the file. For a "local" city
			// entry the path comes from the title instead of the local URL, and the toast appears
			// only when File.delete reports success.
			case 10: // 删除下载文件
				info.mnConnectError = 0;
				info.mnIsFinish = 4;
				info.mnFinishSize = 0;
				info.mnTotalSize = 0;
				{
					File file = null;
					String fileName = info.mStrLocalUrl;
					
					if (info.mStrCity != null && info.mStrCity.equals("local")){
						if (info.mStrTitle != null) {
							fileName = info.mStrTitle;
						}
					}
					if (fileName != null) {
						file = new File(fileName);
					}
					if (file != null &&  file.delete()) {
						Toast.makeText(m_context, "删除文件 " + info.mStrLocalUrl, Toast.LENGTH_SHORT).show();
									
					}
				}
				
				// mnLastPlayTime is set to -1 and the record is saved whether or not a file was
				// deleted.
				info.mnLastPlayTime = -1;
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				HttpDownloader.Instance().ivalidate();
				
				break;
			case 7:// 从我的未播放删除该任务

				// Changes only the favourite level, to 2; the download status fields are left as
				// they are.
				info.mnFavLevel = 2;
				DownloadData.Instance().UpdateOrInsert(m_context, info, false);
				break;
			}
			
			if (mUnfinishAdapter != null) {
				mUnfinishAdapter.notifyDataSetChanged();
			}
			if (mLastPlayAdapter != null) {
				mLastPlayAdapter.notifyDataSetChanged();
			}
			nRet = 0;
			
			}
			
			return nRet;
		}
	};
	
	/**
	 * The listener is rebound with the row's info on every call. With an anchor view, y comes from
	 * the view's on-screen top plus 25 and the y argument is ignored, while x is always the
	 * argument; without a view, both arguments are used as given.
	 */
	public void TogleMenu(View pView, int x, int y, TitleInfo info, int[] arrays) {
		if (pView != null) {		
			mMenuDialog.setListener(mMenuListener, info);
			int[] location = new int[2];  
			pView.getLocationOnScreen(location);  
			mMenuDialog.setPosition(x ,location[1] + 25, arrays);
			mMenuDialog.show();
		} else {
			mMenuDialog.setListener(mMenuListener, info);
			mMenuDialog.setPosition(x,y,arrays);
			mMenuDialog.show();
		}
	}
}
