/*
 * Shows the app's settings as a list and acts on each tapped row. Row positions are the MUNUID
 * constants, and both BackGroundIDs and mSetingItems are indexed by them. A tap does one of four
 * things: opens another activity, applies one of three fixed speech-speed presets to TTSEngine,
 * opens the shared MenuDialog with a menu type, or toggles an on/off switch that getView wires to
 * preferences or config. The static brightness helpers read the stored "brightness" preference and
 * apply it to a window, so other activities can call them too.
 */
package com.melritix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.azapp.itlsdq.R;
import com.jinbi.MyOffer;
import com.weldavo.TTSEngine;
import com.ts.ysdw.config;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;
import com.ui.MenuDialog;

public class SettingActivity extends Activity {
    /**
     * Row icons, indexed by list position, parallel to mSetingItems. Both arrays must keep the
     * same length and order as the MUNUID constants.
     */
    public static int[] BackGroundIDs={R.drawable.soundman,R.drawable.soundsp40,
 	       R.drawable.timing,R.drawable.timing,
 	       R.drawable.load,R.drawable.textsize,R.drawable.brightsetting,R.drawable.keepon,
 	      R.drawable.soundman,R.drawable.soundman,R.drawable.soundman,R.drawable.askfree};
 ListView mListView=null;
 ChooseAdapter mChooseAdapter=null;
 View rootView=null;
 /**
  * Each constant is a list position; the click listener and getView compare the row position
  * against these values.
  */
 final int MUNUID_SOUNDMAN=0;
 final int MUNUID_SOUNDSP=1;
 final int MUNUID_TIMING=2;
 final int MUNUID_SETTIMING=3;
 final int MUNUID_AUTOLOAD=4;
 final int MUNUID_TEXTSIZE=5;
 final int MUNUID_BKSELECT=6;
 final int MUNUID_KEEPON=7;
 final int MUNUID_SPEEDN=8;
 final int MUNUID_SPEEDQ=9;
 final int MUNUID_SPEEDSL=10;
 final int MUNUID_ASKFREE=11;
 
  /**
   * Row labels, one per position. getCount shows only length-1 of them, so positions 0 to 10 are
   * listed.
   */
  String[] mSetingItems={"选择发音人","设置语音播放速度","设置定时睡眠时间",
		  "启动定时睡眠功能","自动播放下一章节","设置字体大小","设置背景与亮度",
		  "永不关闭屏幕","恢复正常语速朗读","恢复快速语速朗读","恢复缓慢语速朗读","积分免广告"
		  };
  MenuDialog mMenuDialog=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seting);
		
		mListView=(ListView)findViewById(R.id.listView1);
		rootView=findViewById(R.id.root);
		mChooseAdapter=new ChooseAdapter();
		mListView.setAdapter(mChooseAdapter);
		 // A single MenuDialog serves every pop-up menu here; each caller sets the menu type
		 // through setPosition before show.
		 mMenuDialog=new MenuDialog(this,R.layout.pop_context_menu_dialog);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {			
				// This check is a separate if, not part of the else-if chain below. Rows 3, 4 and
				// 7 have no branch here; their switches get their own click listeners in getView.
				if(arg2==MUNUID_ASKFREE)
				{
					Intent in=new Intent(SettingActivity.this,MyOffer.class);
					startActivity(in);
				}
				
				if(arg2==MUNUID_BKSELECT)
				{
					Intent intent=new Intent();
					intent.setClass(SettingActivity.this, BackgroundActivity.class);
					startActivity(intent);
					
				}
				else if(arg2==MUNUID_TEXTSIZE)
				{
					Intent intent=new Intent();
					intent.setClass(SettingActivity.this, TextSizeActivity.class);
					startActivity(intent);
				}
				else if(arg2==MUNUID_SPEEDN)
				{
					setFastNormal();
				}
				else	if(arg2==MUNUID_SPEEDQ)
				{
					setFast();
				}
				else	if(arg2==MUNUID_SPEEDSL)
				{
					setToSlow();
				}
				else if(arg2==MUNUID_SOUNDSP)
				{
					// A three-button chooser, each button reopening the shared MenuDialog with a
					// different menu type: speech speed, comma pause or period pause.
					new AlertDialog.Builder(SettingActivity.this).setTitle("设置语速度")
					.setMessage("选择语速类型")
					.setNegativeButton("语音速度", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							if(SettingActivity.this!=null)
							{
							mMenuDialog.setPosition(0,0,null, MenuDialog.MENUTYPE_SOUNDSPEED);
							mMenuDialog.show();
							}
						}
					} 
					)
					.setNeutralButton("逗号停顿", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(SettingActivity.this!=null)
							{
							mMenuDialog.setPosition(0,0,null, MenuDialog.MENUTYPE_SHORTSPLIT);
							mMenuDialog.show();
							}
						}
					} 


					)
					.setPositiveButton("句号停顿", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(SettingActivity.this!=null)
							{
							mMenuDialog.setPosition(0,0,null, MenuDialog.MENUTYPE_LONGSPLIT);
							mMenuDialog.show();
							}
						}
					} 

					)
					.show();
				}
				else	if(arg2==MUNUID_SOUNDMAN)
				{
					mMenuDialog.setPosition(0,0,null, MenuDialog.MENUTYPE_SOUNDMAN);
					mMenuDialog.show();
				}
				else	if(arg2==MUNUID_TIMING)
				{
					mMenuDialog.setPosition(0,0,null, MenuDialog.MENUTYPE_STOPTIME);
					mMenuDialog.show();
				}
			}
		});
		int nBright=utility.Instance().getIntPreferencesValue(this, "brightness", 20);
		StringBuffer str=new StringBuffer();
		if(findViewById(R.id.back)!=null)
		{
			findViewById(R.id.back).setOnClickListener(new  View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
		// Applies any stored brightness to this window as soon as the screen opens.
		setScreenBrightness(this);
	}
	/**
	 * Maps a 0–255 value to the window's 0–1 brightness, e.g. 128 gives about 0.502. It changes
	 * only this window, not the system setting.
	 */
	public static void setScreenBrightness(Activity activity, int value) {
		 WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		 params.screenBrightness = value *1.0f/255;
		 activity.getWindow().setAttributes(params);
		}
    /**
     * A stored 0 (or nothing stored) means unset, and the window keeps its default. Other values
     * are clamped to 20–250: 300 becomes 250, and 5 becomes 20, which is about 0.078.
     */
    public static void setScreenBrightness(Activity ctx)
    {
		int brightness=utility.Instance().getIntPreferencesValue(ctx, "brightness", 0);
		if(brightness!=0)
		{
			brightness=Math.min(250, brightness);
			brightness=Math.max(20, brightness);
			setScreenBrightness( ctx, brightness );
		}    	
    }
	/**
	 * Reads the system brightness and returns 0 when that setting is not found.
	 */
	public static int getScreenBrightness(Activity activity){
		int value = 0;
		ContentResolver cr = activity.getContentResolver();
		try {
		 value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {}
		return value;
		}
	
    /**
     * Slow preset: the longest pauses (700/800) and speed 0. The three presets differ only in
     * these three values and the toast.
     */
    void setToSlow()
    {
 	     TTSEngine.getInstance().setShortSpitTime(700);
  	    TTSEngine.getInstance().setLongSpitTime(800);
      TTSEngine.getInstance().SetSpeed(0);
      Toast.makeText(SettingActivity.this, "设置为慢速朗读模式", Toast.LENGTH_SHORT).show();    	
    } 
  /**
   * Fast preset: the shortest pauses (400/550) and the highest speed value, 6000.
   */
  void setFast()
  {
	  TTSEngine.getInstance().setShortSpitTime(400);
	  TTSEngine.getInstance().setLongSpitTime(550);
	  TTSEngine.getInstance().SetSpeed(6000);
	  Toast.makeText(SettingActivity.this, "设置为快速朗读模式", Toast.LENGTH_SHORT).show();
  }
  /**
   * Normal preset: pauses 600/700 and speed 2500, between the slow and fast values.
   */
  void setFastNormal()
  {
	  TTSEngine.getInstance().setShortSpitTime(600);
	  TTSEngine.getInstance().setLongSpitTime(700);
	  TTSEngine.getInstance().SetSpeed(2500); 
	  Toast.makeText(SettingActivity.this, "设置为正常朗读模式", Toast.LENGTH_SHORT).show();
  }
  class ChooseAdapter extends BaseAdapter
  {

		/**
		 * Always returns 11, so the row for the last label is never created.
		 */
		public int getCount() {
			boolean bIapNormally=mainActivity.sbIsNormal;
			if(bIapNormally==false)
			{
			}
			// the last item is not listed
			return mSetingItems.length-1;
		}

		/**
		 * No item objects or ids are used; the click listener works from the position alone.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a new row on every call and ignores convertView, so each row's listener is
		 * attached again. Rows with no switch (every position but 3, 4 and 7) hide the switch
		 * container.
		 */
		public View getView(final int position, View convertView,ViewGroup parent) {
			View itemView = getLayoutInflater().inflate(R.layout.settingitem, null); 
			TextView text=(TextView)itemView.findViewById(R.id.TextView01);
			ImageView image=(ImageView)itemView.findViewById(R.id.ImageView01);
			ImageView imageOnOff=(ImageView)itemView.findViewById(R.id.ImageView02);
			image.setImageResource(BackGroundIDs[position]);
			text.setText(mSetingItems[position]);
			if(position==MUNUID_AUTOLOAD)
			{
				// When nothing is stored the switch shows on, the default the player and the reader use.
				boolean isSelect=utility.Instance().getBoolPreferencesValue(null, "autoplaynext", true);
				// The switch shows the stored state. Tapping the switch's parent flips it, saves
				// the new state under "autoplaynext" and toasts the result.
				imageOnOff.setSelected(isSelect);
				((View)imageOnOff.getParent()).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v) {
						ImageView image=(ImageView)v.findViewById(R.id.ImageView02);
						image.setSelected(!image.isSelected());
						utility.Instance().SaveBoolPreference(null, "autoplaynext", image.isSelected());
						if(image.isSelected())
							Toast.makeText(SettingActivity.this, "自动播放下一章节！", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(SettingActivity.this, "取消自动播放下一章节！", Toast.LENGTH_SHORT).show();
					}
				});
			}
			else if(position==MUNUID_KEEPON)//keepon
			{
				// Same toggle pattern, stored under "keepon"; with nothing stored it shows on.
				boolean isSelect=utility.Instance().getBoolPreferencesValue(null, "keepon", true);
				imageOnOff.setSelected(isSelect);
				((View)imageOnOff.getParent()).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v) {
						ImageView image=(ImageView)v.findViewById(R.id.ImageView02);
						image.setSelected(!image.isSelected());
						utility.Instance().SaveBoolPreference(null, "keepon", image.isSelected());
						if(image.isSelected())
							Toast.makeText(SettingActivity.this, "启动不关幕模式,屏幕一直点亮。", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(SettingActivity.this, "取消不关幕模式,按照系统设置允许屏幕休眠。", Toast.LENGTH_SHORT).show();
					}
				});
			}
			else if(position==MUNUID_SETTIMING)
			{//定时睡眠功能
				// The sleep timer switch reads and writes config rather than preferences, so its
				// state lives wherever config keeps it.
				imageOnOff.setSelected(config.IsAutoStop());
				((View)imageOnOff.getParent()).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v) {
						ImageView image=(ImageView)v.findViewById(R.id.ImageView02);
						image.setSelected(!image.isSelected());
						
						config.setAutoStop(image.isSelected());
						if(image.isSelected())
						Toast.makeText(SettingActivity.this, "启动定时睡眠功能，软件将在设定的时间到达后推出。", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(SettingActivity.this, "取消定时睡眠。", Toast.LENGTH_SHORT).show();
					}
				});
			}
			else
			{
				((View)imageOnOff.getParent()).setVisibility(View.GONE);
			}
			return itemView;
		}
  }
}
