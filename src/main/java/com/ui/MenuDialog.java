/*
 * Builds a translucent popup that shows either an icon list of book actions, a list of speech
 * voices, or a seek bar for speech speed, comma or full-stop pause length, or an auto-stop timer.
 * A caller builds it with a layout, calls setListener to attach a MenuListener and the current
 * TitleInfo, then calls setPosition with a mode and an item set before showing it. List taps go to
 * the listener with the tapped item's constant, and a return of 0 closes the dialog. Seek bar
 * releases write straight to the TTSEngine singleton or to the stored stop time. NeedAutoStop
 * reads the static timer state that the stop-time mode sets.
 */
package com.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.azapp.itlsdq.R;
import com.base.umengutility;
import com.weldavo.TTSEngine;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.config;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;
import com.melritix.ChapterReaderActivity;

public class MenuDialog extends Dialog {

	/**
	 * Action ids are indexes into both mMenuIcons and mStrMenuTitleS, so a new id needs an entry
	 * at the same position in each array.
	 */
	public static final int MENU_ADDTOFAV = 0;
	public static final int MENU_ADDTOLIST = 1;
	public static final int MENU_DELETE = 2;
	public static final int MENU_DOWNLOAD = 3;
	public static final int MENU_PAUSE = 4;
	public static final int MENU_PLAY = 5;
	public static final int MENU_REMOVE = 6;
	public static final int MENU_REMOVEFAV = 7;
	public static final int MENU_REMOVELIST = 8;
	public static final int MENU_SETING = 9;
	public static final int MENU_DELETEFILE = 10;
	public static final int MENU_CLEARDB = 11;
	public static final int MENU_DOWNLOADPLAY = 12;
	public static final int MENU_REDOWNLOAD = 13;


	/**
	 * The mode values are plain non-final statics compared with ==, and setPosition stores the
	 * chosen one in mMenuType for the click and seek-bar handlers.
	 */
	public static int MENUTYPE_NORMAL = 0;

	public static int MENUTYPE_SOUNDMAN = 1;
	public static int MENUTYPE_SOUNDSPEED = 2;
	public static int MENUTYPE_STOPTIME = 3;
	public static int MENUTYPE_SHORTSPLIT = 4;
	public static int MENUTYPE_LONGSPLIT = 5;

	/* ******************* 本地文件 ******************** */
	public static final int[] MENU_LOCALFILE = { MENU_ADDTOFAV, MENU_DELETEFILE };
	/* ******************* 网络在线搜索 ******************** */
	public static final int[] NETBOOK_READER = { MENU_ADDTOFAV, MENU_DOWNLOAD };
	/**
	 * Each preset array lists action ids in display order, and the adapter shows them row by row.
	 */
	public static final int[] NETBOOK_SEARCH = {  MENU_ADDTOFAV, MENU_DOWNLOAD };
	/* ******************* 网络在线有声播放 ******************** */
	public static final int[] MENU_NETBOOK = { MENU_ADDTOFAV, MENU_DOWNLOAD, MENU_DOWNLOADPLAY };
       
    /* ******************* 下载中未完成 ******************** */
 	public static final int[] MENU_UNFINISH = { MENU_ADDTOFAV, MENU_REDOWNLOAD, MENU_PAUSE , MENU_REMOVE };
 	public static final int[] MENU_FINISH = { MENU_ADDTOFAV, MENU_REMOVE ,MENU_DELETEFILE };
 	public static final int[] MENU_FAV = {MENU_REMOVEFAV,MENU_DOWNLOAD};
 	public static final int[] MENU_LASTPLAY = {MENU_DELETEFILE};
 	public static final int[] MENU_TITLEPLAY = { MENU_ADDTOFAV,MENU_PLAY };

    /**
     * Holds one icon per action id, 14 entries for ids 0 to 13.
     */
    static final int mMenuIcons[] = { R.drawable.ic_context_menu_addtofavorite,
		R.drawable.ic_context_menu_addtoplaylist,
		R.drawable.ic_context_menu_delete,
		R.drawable.ic_context_menu_download,
        R.drawable.ic_context_menu_pause,
        R.drawable.ic_context_menu_play,
        R.drawable.ic_context_menu_remove,
        R.drawable.ic_context_menu_removefofavorite,
        R.drawable.ic_context_menu_removefoplaylist,
        R.drawable.ic_menu_setting,
        R.drawable.ic_context_menu_delete,
        R.drawable.ic_context_menu_delete,
        R.drawable.ic_context_menu_download,
        R.drawable.ic_context_menu_download
		};    
                                                              
	
	static final String mStrMenuTitleS[] = { "添加到书签", "添加到播放列表",
			"删除", "下载", "暂停", "播放", "删除", "从书签中删除", "从列表中删除", "设置" ,"删除文件","清除DB","边载边听","继续下载"};

	/**
	 * Voice labels must stay identical to the strings matched in IsselectSoundMan and
	 * selectSoundMan, including the full-width bracket in the fifth label, or no voice is selected
	 * or highlighted.
	 */
	static final String mStrMenuTitleSound[] = { "小峰(男声)","许久(男声)","晓燕(女声)","许多(男声)",
			"晓萍（女声)","许宝宝(童声)"};
                                                                                            

	/**
	 * Set to the current time when the stop-time dialog opens or its seek bar is released;
	 * NeedAutoStop treats 0 as no countdown running.
	 */
	static long sBegingTime;
	public static long sSysStartTime = 0;

	View m_contentView = null;
	Activity mActivity = null;
	TextView mDlgTitle = null;

	String mProvince = "";
	String mCity = "";
	String mTitle = "";

	MenuAdapter menuAdapter = null;
	ViewGroup mMenuRoot = null;

	/**
	 * Stays at 2 in the code shown, so setPosition assumes a list height of at least (2 + 1) * 50
	 * = 150 pixels.
	 */
	int mMunuCount = 2;
	/**
	 * Default list shown until a normal-mode setPosition replaces it with the caller's array.
	 */
	int[] mCurMenuItems = { MENU_ADDTOFAV, MENU_ADDTOLIST, MENU_DELETE, MENU_DOWNLOAD, MENU_PAUSE, MENU_PLAY,
			MENU_REMOVE, MENU_REMOVEFAV, MENU_REMOVELIST, MENU_SETING };

	ListView mListView;
	TextView mDlgText = null;
	TextView mSeekbarLeft = null;
	TextView mSeekbarRight = null;
	ViewGroup mDlgControlBar = null;
	SeekBar mSeekBar = null;

	MenuListener mMenuListener = null;
	TitleInfo mCurInfo = null;
	int mMenuType = MENUTYPE_NORMAL;

	public MenuDialog(Context context, int layoutID) {
		super(context, R.style.Theme_MenuDialog);
		mActivity = (Activity) context;
		// The inflated layout must contain every id looked up below, including a seek bar inside
		// the control bar.
		m_contentView = getLayoutInflater().inflate(layoutID, null);
		setContentView(m_contentView);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.9f; // 0.0-1.0
		getWindow().setAttributes(lp);

		m_contentView.setClickable(true);
		// A tap on the content view outside the list closes the dialog, alongside
		// setCanceledOnTouchOutside for touches outside the window.
		m_contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mDlgTitle = (TextView) m_contentView.findViewById(R.id.dialog_menu_title);
		mListView = (ListView) m_contentView.findViewById(R.id.menu_dialog_list);
		mMenuRoot = (ViewGroup) m_contentView.findViewById(R.id.menu_root);
		
		mDlgText = (TextView) m_contentView.findViewById(R.id.dlgText);
		mSeekbarLeft = (TextView) m_contentView.findViewById(R.id.lefttext);
		mSeekbarRight = (TextView) m_contentView.findViewById(R.id.righttext);

		mDlgControlBar = (ViewGroup) m_contentView.findViewById(R.id.contralbar);		

		menuAdapter = new MenuAdapter();
		mListView.setAdapter(menuAdapter);
		
		mSeekBar = (SeekBar) mDlgControlBar.findViewById(R.id.control_seekbar);

		setCanceledOnTouchOutside(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				// In voice mode the row position indexes mStrMenuTitleSound, and the listener gets
				// the position with no TitleInfo. The dialog closes after the call whatever the
				// listener returns.
				if (mMenuType == MENUTYPE_SOUNDMAN) {
					if (pos < mStrMenuTitleSound.length) {
						selectSoundMan(mStrMenuTitleSound[pos]);
						if (mMenuListener != null) {
							if (0 == mMenuListener.OnMessage(pos, null)) {
								dismiss();
							}
						}
						dismiss();
					}
				} else{
					// In other modes the position is mapped through mCurMenuItems, so the listener
					// receives an action id such as MENU_DOWNLOAD, not a row number.
					if (mCurMenuItems != null && mMenuListener != null && pos < mCurMenuItems.length) {
						if (0 == mMenuListener.OnMessage(mCurMenuItems[pos], mCurInfo)) {
							dismiss();
						}
					}
				}
			}

		});
	}

	View getContView() {
		return m_contentView;
	}

	public void setListener(MenuListener listener, TitleInfo info) {
		if (mDlgTitle != null) {
			// The runnable runs later on the UI thread, so it reads the mCurInfo assigned below
			// rather than the previous value. A title starting with "#" is reformatted, for
			// example "#12_3" becomes "12年第3期".
			mDlgTitle.post(new Runnable() {

				@Override
				public void run() {
					if (mCurInfo != null && mCurInfo.mStrTitle != null) {
						if (mCurInfo.mStrTitle.indexOf("#") == 0) {
							String strName = mCurInfo.mStrTitle.replace("#", "");
							strName = strName.replace("_", "年第");
							mDlgTitle.setText(strName + "期");
						} else {
							mDlgTitle.setText(mCurInfo.mStrTitle);
						}
					}
				}
			});

		}
		mCurInfo = info;
		mMenuListener = listener;
	}

	public void setPosition(int x, int y, int[] menuItems) {
		setPosition(x, y, menuItems, MENUTYPE_NORMAL);
	}

	/**
	 * Two days in milliseconds: 2 * 24 * 3600 * 1000.
	 */
	final static long TWODAYS = 172800000;

	/**
	 * Returns true when playback should stop. The first call starts a process-wide clock, and
	 * after more than two days on that clock it restarts the clock, reports the event and returns
	 * true. Otherwise it is true only when auto-stop is enabled, a countdown has started, and more
	 * than the stored "stopmin" minutes (default 60) have passed. For 60 minutes the limit is
	 * 3,600,000 ms.
	 */
	public static boolean NeedAutoStop() {
		if (sSysStartTime == 0) {
			sSysStartTime = System.currentTimeMillis();
		}

		if (Math.abs(System.currentTimeMillis() - sSysStartTime) > TWODAYS) {
			sSysStartTime = System.currentTimeMillis();
			umengutility.instance().OnRunningToolong();
			return true;
		} else {
			boolean bAutoStop = config.IsAutoStop();
			if (!bAutoStop) {
				return false;
			}
			if (sBegingTime == 0) {
				return false;
			}

			int nMin = utility.Instance().getIntPreferencesValue(null, "stopmin", 60);

			if (Math.abs(System.currentTimeMillis() - sBegingTime) <= nMin * 60 * 1000) {
				return false;
			}
		}
		return true;
	}

	SeekBar.OnSeekBarChangeListener mChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The handler is shared by every seek-bar mode and chooses its action from mMenuType
			// when the user lifts the finger.
			int nProgress = mSeekBar.getProgress();
			if(MENUTYPE_STOPTIME==mMenuType) {
				// A progress of 0 minutes is ignored. Otherwise the minutes are saved and the
				// countdown restarts from now.
				if(nProgress < 1) {
					return;
				}
				Toast.makeText(getContext(), "定时 " + nProgress + "分钟后关闭", Toast.LENGTH_SHORT).show();
				utility.Instance().SaveIntPreference(null, "stopmin", nProgress);
				sBegingTime = System.currentTimeMillis();
			} else if(mMenuType == MENUTYPE_SHORTSPLIT) {
				// Pause lengths are passed through unchanged, in the seek bar's 0 to 1500 range.
				TTSEngine.getInstance().setShortSpitTime(nProgress);
			}else if(mMenuType == MENUTYPE_LONGSPLIT) {
				TTSEngine.getInstance().setLongSpitTime(nProgress);
			}else if(nProgress > 1) {
					nProgress = 30000 * nProgress / 100 - 15000;
                    TTSEngine.getInstance().SetSpeed(nProgress);
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
						
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only the timer text follows the thumb live; the other modes apply the value on
			// release.
			if(MENUTYPE_STOPTIME == mMenuType) {
				if(mDlgText != null) {				
						mDlgText.setText("定时 " + mSeekBar.getProgress() + "分钟后关闭");
				}
			}
			
		}
	};

	public void setPosition(int x, int y, int[] menuItems, int type) {
		mMenuType = type;
		// Screen size comes from the main activity instance, then from the owning activity when it
		// is one of the two known types.
		int dlhHeight = mainActivity.s_MainActivity.getContextHeight() ;
		int dlgWidth = mainActivity.s_MainActivity.getContextWidth() ;
		if (this.mActivity instanceof mainActivity) {
			dlhHeight = ((mainActivity) mActivity).getContextHeight();
			dlgWidth = ((mainActivity) mActivity).getContextWidth();
		} else if (mActivity instanceof ChapterReaderActivity) {
			dlhHeight = ((ChapterReaderActivity) mActivity).getContextHeight();
			dlgWidth = ((ChapterReaderActivity) mActivity).getContextWidth();
		}
		
		// Seek-bar modes hide the list and show the control bar. The normal and voice modes do the
		// reverse.
		if (mMenuType != MENUTYPE_SOUNDSPEED && MENUTYPE_STOPTIME != mMenuType && mMenuType != MENUTYPE_SHORTSPLIT && mMenuType != MENUTYPE_LONGSPLIT) {			
			mDlgControlBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mDlgText.setVisibility(View.GONE);
		} else {
			
			mDlgControlBar.setVisibility(View.VISIBLE);			
			mListView.setVisibility(View.GONE);
			mDlgText.setVisibility(View.VISIBLE);
			mDlgText.setTextColor(0xffe0e0e0);
			
              if(MENUTYPE_STOPTIME == mMenuType) {
            	    mSeekbarLeft.setText("1");
		            mSeekbarRight.setText("300");
		            mSeekBar.setMax(300);
		            // The stored minutes, default 60, set the thumb position, and opening this
		            // mode also restarts the countdown.
		            mSeekBar.setProgress(utility.Instance().getIntPreferencesValue(null, "stopmin", 60));
		            mSeekBar.setOnSeekBarChangeListener(mChangeListener);
		            mDlgText.setText("定时 " + mSeekBar.getProgress() + "分钟后关闭");
		            mDlgTitle.setText("设置定时关闭时间");
		            sBegingTime = System.currentTimeMillis();
             } else if(mMenuType == MENUTYPE_SHORTSPLIT) {
            	 mSeekbarLeft.setText("短");
 	             mSeekbarRight.setText("长");
 	             int nSpitTime = TTSEngine.getInstance().getShortSpitTime();
 	             mSeekBar.setMax(1500);
 	             mSeekBar.setProgress(nSpitTime);
 	             mSeekBar.setOnSeekBarChangeListener(mChangeListener);
 	             mDlgText.setText("请滑动拖条选择逗号停顿的时间，下一句话会生效。");
 	             mDlgTitle.setText("设置逗号停顿时间");
             } else if(mMenuType == MENUTYPE_LONGSPLIT) {
            	mSeekbarLeft.setText("短");
    	        mSeekbarRight.setText("长");
    	        int nSpitTime = TTSEngine.getInstance().getLongSpitTime();
    	        mSeekBar.setMax(1500);
    	        mSeekBar.setProgress(nSpitTime);
    	        mSeekBar.setOnSeekBarChangeListener(mChangeListener);
    	        mDlgText.setText("请滑动拖条选择句号停顿的时间，下一句话会生效。");
    	        mDlgTitle.setText("设置句号停顿时间");
             } else{
		            mSeekbarLeft.setText("慢");
		            mSeekbarRight.setText("快");
		            int nSpeed = TTSEngine.getInstance().GetSpeed();
		            
		            int progress = (nSpeed+32768) * 100 / 65536;
		            // This line inverts the mapping in onStopTrackingTouch: speed 0 gives progress
		            // (0 + 15000) * 100 / 30000 = 50. The result is clamped to 0 to 100 for engine
		            // speeds outside ±15000.
		            progress = (nSpeed+15000 ) * 100 /30000;
		            progress = Math.max(0, progress);
		            progress = Math.min(100, progress);
		            mSeekBar.setMax(100);
		            mSeekBar.setProgress(progress);
		            mSeekBar.setOnSeekBarChangeListener(mChangeListener);
		            mDlgText.setText("请滑动拖条选择速度，下一句话会生效。");
		            mDlgTitle.setText("设置语音速度");
            }
		}

		// Voice and seek-bar modes are centred vertically with side margins of 50, or 20 at widths
		// up to 240 and 30 up to 300. The item list is left unchanged.
		if (mMenuType == MENUTYPE_SOUNDMAN || mMenuType == MENUTYPE_SOUNDSPEED || MENUTYPE_STOPTIME == mMenuType || mMenuType == MENUTYPE_SHORTSPLIT  || mMenuType == MENUTYPE_LONGSPLIT ) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMenuRoot.getLayoutParams();
			lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			lp.leftMargin = 50;
			lp.rightMargin = 50;
			if (dlgWidth <= 240) {
				lp.leftMargin = 20;
				lp.rightMargin = 20;
			}else if (dlgWidth <= 300) {
				lp.leftMargin = 30;
				lp.rightMargin = 30;
			}
			mMenuRoot.setLayoutParams(lp);
			if (menuAdapter != null) {
				menuAdapter.notifyDataSetChanged();
			}
		} else {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMenuRoot.getLayoutParams();
			// A value of 0 removes the centring rule a previous centred mode may have left on the
			// shared layout params.
			lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			mMenuRoot.setLayoutParams(lp);

			mCurMenuItems = menuItems;
			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mMenuRoot.getLayoutParams();
			// The height is 0 before the first layout, so the 150-pixel floor keeps the overflow
			// check meaningful.
			int contenHeight = mMenuRoot.getHeight();
			if (contenHeight < (mMunuCount + 1) * 50) {
				contenHeight = (mMunuCount + 1) * 50;
			}

			lp1.topMargin = y;	
			lp1.leftMargin = x;
			lp1.rightMargin = 50;
			// Shifts the menu up so it plus 60 pixels fits. With a height of 800, y of 700 and a
			// content height of 150, 910 > 800 gives a top of 590.
			if (lp1.topMargin + contenHeight + 60 > dlhHeight) {
				lp1.topMargin = dlhHeight - contenHeight - 60;
			}			
			// This check uses the temporary right margin of 50. With a width of 480 and x of 400,
			// 30 < 150, so the left margin becomes 480 - 50 - 150 = 280.
			if ((dlgWidth - (lp1.leftMargin + lp1.rightMargin)) < 150 ) {
				lp1.leftMargin = dlgWidth - lp1.rightMargin -150;
			}
			
			// The right margin is then replaced by width tier. Below 300 both margins become 30,
			// which discards x.
			if (dlgWidth >= 400) {
		        lp1.rightMargin = 100;
	        } else if (dlgWidth >= 300) {
				lp1.rightMargin = 50;
			} else {
				lp1.leftMargin = 30;
				lp1.rightMargin = 30;
			}
			
			// Negative margins from the adjustments above are clamped to 0.
			lp1.leftMargin = Math.max(0, lp1.leftMargin);
			lp1.topMargin  = Math.max(0, lp1.topMargin);		
			
			
			utility.Log("","setPosition contenHeight:"+contenHeight+" "+m_contentView.getHeight()+" "+dlhHeight+" "+lp1.topMargin+" "+getWindow().getWindowManager().getDefaultDisplay().getHeight());
			mMenuRoot.setLayoutParams(lp1);
			if (menuAdapter != null) {
				menuAdapter.notifyDataSetChanged();
			}
		}
	}

	class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (MENUTYPE_SOUNDMAN == mMenuType) {
				return mStrMenuTitleSound.length;
			}
			if (mCurMenuItems == null) {
				return 0;
			}
			return mCurMenuItems.length;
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
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Each row is inflated fresh, and convertView is not reused.
			View itemView = mActivity.getLayoutInflater().inflate(R.layout.listitem, null);
			TextView text = (TextView) itemView.findViewById(R.id.TextView01);
			TextView verInfo = (TextView) itemView.findViewById(R.id.verinfo);
			
			ImageView imageView = (ImageView) itemView.findViewById(R.id.ImageView01);
			ImageView imageBookmark = (ImageView) itemView.findViewById(R.id.ImageView02);			
			((View)imageBookmark.getParent()).setVisibility(View.GONE);
			
			text.setTextColor(0xffd0d0d0);
			// The currently active voice is drawn in red. Voice rows keep the layout's default
			// icon.
			if (MENUTYPE_SOUNDMAN == mMenuType) {
				text.setText(mStrMenuTitleSound[pos]);
				if (IsselectSoundMan(mStrMenuTitleSound[pos])) {
					text.setTextColor(0xffff0000);
				}
			} else {				
					text.setText(mStrMenuTitleS[mCurMenuItems[pos]]);					
					imageView.setImageResource(mMenuIcons[mCurMenuItems[pos]]);
				
			}

			// Odd rows get a faint grey background for striping.
			if ((pos&0x01) != 0) {
				itemView.setBackgroundColor(0x20808080);
			}
			return itemView;
		}

	}

	/**
	 * Compares the engine's current role with the role number that selectSoundMan assigns to the
	 * same label.
	 */
	boolean IsselectSoundMan(String strMan) {
		if (strMan.contains("小峰(男声)")) {
			return TTSEngine.getInstance().GetRole() == 4;
		} else if (strMan.contains("许久(男声)")) {
			return TTSEngine.getInstance().GetRole() == 51;
		} else if (strMan.contains("晓燕(女声)")) {
			return TTSEngine.getInstance().GetRole() == 3;
		} else if (strMan.contains("许多(男声)")) {
			return TTSEngine.getInstance().GetRole() == 52;
		} else if (strMan.contains("晓萍（女声)")) {
			return TTSEngine.getInstance().GetRole() == 53;
		} else if (strMan.contains("许宝宝(童声)")) {
			return TTSEngine.getInstance().GetRole() == 55;
		}
		return false;
	}

	/**
	 * Each label sets a fixed role number on the engine. An unknown label changes nothing.
	 */
	void selectSoundMan(String strMan) {
		if (strMan.contains("小峰(男声)")) {
			TTSEngine.getInstance().SetRole(4);
		} else if (strMan.contains("许久(男声)")) {
			TTSEngine.getInstance().SetRole(51);
		} else if (strMan.contains("晓燕(女声)")) {
			TTSEngine.getInstance().SetRole(3);
		} else if (strMan.contains("许多(男声)")) {
			TTSEngine.getInstance().SetRole(52);
		} else if (strMan.contains("晓萍（女声)")) {
			TTSEngine.getInstance().SetRole(53);
		} else if (strMan.contains("许宝宝(童声)")) {
			TTSEngine.getInstance().SetRole(55);
		}
	}

	/**
	 * Returning 0 from OnMessage closes the dialog after a list tap. nMsg is an action id, or a
	 * voice row position in voice mode.
	 */
	public interface MenuListener {
		int OnMessage(int nMsg, TitleInfo info);
	}

}
