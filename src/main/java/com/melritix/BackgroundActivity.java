/*
 * Lets the user pick one of eight numbered themes and set the screen brightness, storing both as
 * integer preferences through utility. The static helpers read those preferences back:
 * getBackResource and getTextColor turn the "backgroundres" index into drawables and a text
 * colour, and setScreenBrightness applies the stored "brightness" to a window. All three
 * background tables are indexed by the same theme position, so they must keep the same length and
 * order. The activity writes the choices and applies them to its own views at once, while the
 * toast tells the user that other screens pick up the theme only after a restart.
 */
package com.melritix;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.azapp.itlsdq.R;
import com.ts.ysdw.utility;

public class BackgroundActivity extends Activity
{
	/**
	 * Outer background drawables, indexed by the saved theme position; its length also sets how
	 * many rows ChooseAdapter shows.
	 */
	public  static int[] BackGroundIDs=new int[]{
											R.drawable.webviewbg ,
											R.drawable.webviewbg1 ,
											R.drawable.webviewbg2 ,
											R.drawable.webviewbg3 ,
											R.drawable.webviewbg4 ,
											R.drawable.webviewbg5 ,
											R.drawable.webviewbg6 ,
											R.drawable.webviewbg7 ,};
	/**
	 * Page background drawables matching BackGroundIDs one for one; getBackResource returns the
	 * entry for the saved theme.
	 */
	public  static int[] BackGroundIDs2=new int[]{
											R.drawable.webviewbg00 ,
											R.drawable.webviewbg01 ,
											R.drawable.webviewbg02 ,
											R.drawable.webviewbg03 ,
											R.drawable.webviewbg04 ,
											R.drawable.webviewbg05 ,
											R.drawable.webviewbg06 ,
											R.drawable.webviewbg07 ,};
	public  static int[] BackGroundIDs3=new int[]{
		Color.BLACK ,
		Color.BLACK ,
		Color.BLACK ,
		Color.BLACK ,
		Color.BLACK ,
		Color.BLACK ,
		Color.BLACK ,
		Color.BLACK ,};

	/**
	 * Sets view's background from BackGroundIDs and returns the BackGroundIDs2 entry for the saved
	 * theme, defaulting to index 3 when nothing is stored. view may be null, in which case only
	 * the page resource is returned.
	 */
	public static int getBackResource(Activity ctx,int ndefault,View view)
	{
		final int nbackgroundres=utility.Instance().getIntPreferencesValue(
				ctx, "backgroundres", 3);
		int nBackgroundId=R.drawable.webviewbg;
		int nPageBackgroundId=R.drawable.webviewbg00 ;
	    // An index outside 0..7, such as 9 or -1, keeps the first drawable of each table instead
	    // of throwing.
	    if(BackGroundIDs2.length > nbackgroundres && nbackgroundres >=0)
	    {
	    	nBackgroundId = BackGroundIDs[nbackgroundres];
	    	nPageBackgroundId = BackGroundIDs2[nbackgroundres] ;
	    }
	    
	    if(view != null)
	    {
	    	view.setBackgroundResource(nBackgroundId);
	    }
	    return nPageBackgroundId;
	}
	public static int getTextColor(Activity ctx,int ndefault)
	{
		final int nbackgroundres=utility.Instance().getIntPreferencesValue(
				ctx, "backgroundres", ndefault);
		int nres ;
		// Theme indexes 6 and 7 get the light text colour and all others the dark one; the adapter
		// below uses the same threshold of 6.
		if(nbackgroundres >= 6)
		{	nres = 0xffa0a0a0;}
		else 
		{	nres = 0xff001133;}
		
	    return nres;
	}
    /**
     * Applies the stored brightness to ctx's window. A stored value of 0 is also the read default,
     * so nothing is changed until the user has moved the slider once.
     */
    public static void setScreenBrightness(Activity ctx) 
    {
    	final int nbrightness=utility.Instance().getIntPreferencesValue(ctx, "brightness", 0) ;
    	if(nbrightness != 0)
    	{
    		// Clamps the value to 20..250, so 300 becomes 250 and 5 becomes 20, before it is
    		// scaled to a 0..1 window brightness.
    		int val= Math.min(250, nbrightness);
    		val = Math.max(20, val) ;
    		setScreenBrightness(ctx,val);
    	}
    }

	
	TextView mTextView=null ;
	ListView mListView = null ;
	ChooseAdapter mChooseAdapter = null ;
	View rootView=null ;
	/**
	 * Position of the highlighted theme; the adapter reads it to pick each row's text colour.
	 */
	int mbackgroundres =0 ;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosebg);
		mbackgroundres = utility.Instance().getIntPreferencesValue(this, "backgroundres", 3);
		
		mListView= (ListView)findViewById(R.id.listView1);
		rootView =findViewById(R.id.root);
		
		mChooseAdapter = new ChooseAdapter() ;
		mListView.setAdapter(mChooseAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Updates the field before notifyDataSetChanged so that the redrawn rows use the
				// new text colour, then previews the background and saves the position.
				mbackgroundres = pos ;
				mChooseAdapter.notifyDataSetChanged();
				rootView.setBackgroundResource(BackGroundIDs[pos]);
				utility.Instance().SaveIntPreference(BackgroundActivity.this,
				 "backgroundres", pos);
				 Toast.makeText(BackgroundActivity.this, "选择了主题"+(pos+1)+",重启软件后生效", Toast.LENGTH_SHORT).show();
			}
		
		});
		mTextView = (TextView) findViewById(R.id.text);
		// Here the read default is 20, unlike the 0 in setScreenBrightness, so a slider with no
		// stored value starts at the lowest clamp.
		final int brightness=utility.Instance().getIntPreferencesValue(BackgroundActivity.this, "brightness", 20) ;
		{
				String str ="";
				StringBuffer buffer=new StringBuffer();
				buffer.append("调整文字大小\r\n");
				buffer.append("滑动下面的滚动条可以设置文字大小，文字效果将动态调整。设置适合大小的文字，有助于保护你的视力。\r\n");
				buffer.append("谢谢你的支持。\r\n");
		        str = buffer.toString();
				mTextView.setText(str);
			    mTextView.setTextColor(Color.BLACK);
	    }
		// Replaces the text set just above, so the label shows the brightness heading.
		mTextView.setText("设置亮度");
		SeekBar seekbar = (SeekBar)findViewById(R.id.control_seekbar);
		seekbar.setMax(250);
		
		{	
			int val= Math.min(250, brightness);
			val = Math.max(20, val) ;
			seekbar.setProgress(val);
			
		}
		
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {          
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    int val = seekBar.getProgress();
                }
                public void onStartTrackingTouch(SeekBar seekBar)  
                {                
                }  
                // Only the final position is saved and applied, once the drag ends; the same
                // 20..250 clamp keeps the slider's low end from blacking out the window.
                public void onStopTrackingTouch(SeekBar seekBar)
                {          
                    int val = seekBar.getProgress();
                	val= Math.min(250, val);
                	val = Math.max(20, val) ;
                	
                     utility.Instance().SaveIntPreference(BackgroundActivity.this, "brightness", val);
                	 
                     BackgroundActivity.setScreenBrightness(BackgroundActivity.this, val);
                }

            });
		
			//按钮点击事件
		if(findViewById(R.id.back) != null)
				findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						BackgroundActivity.this.finish() ;
					}
				});
		// Applies the saved theme to the root view and the saved brightness to this window when
		// the screen opens.
		getBackResource(BackgroundActivity.this, 0, rootView);
		setScreenBrightness(BackgroundActivity.this);
	}

	/**
	 * Scales value from the 0..255 range to the window's 0..1 screenBrightness, so 250 gives about
	 * 0.98. The brightness is set only on this activity's window, not the system setting.
	 */
	public static void setScreenBrightness(Activity activity,int value) 
	{

		float blight = value / 255.f;

		android.view.WindowManager.LayoutParams params = activity.getWindow()
				.getAttributes();

		params.screenBrightness = blight;

		activity.getWindow().setAttributes(params);
	}

	/**
	 * Reads the system-wide brightness setting and returns 0 when the setting is not found.
	 */
	public static int getScreenBrightness(Activity activity) 
	{

		ContentResolver contentResolver = activity.getContentResolver();

		int defVal = 0;

		try 
		{

			return Settings.System.getInt(contentResolver,
					Settings.System.SCREEN_BRIGHTNESS);

		} 
		catch (Settings.SettingNotFoundException e)
		{

			return defVal;

		}

	}

	/**
	 * Shows one row per entry in BackGroundIDs, labelled with its 1-based number.
	 */
	class ChooseAdapter extends BaseAdapter
	{
		  public ChooseAdapter()
		  {
		   super();
		  }
		  @Override

		  public int getCount()
		  {

		   return  BackGroundIDs.length ;
		  }
		  @Override
		  public Object getItem(int position)
		  {
		   return  null;
		  }
		  @Override
		  public long getItemId(int position)
		  {
		   return 0;
		  }
		  @Override
		  public View getView(int position, View converView, ViewGroup parent)
		  {
			  View listItemView = null;
			  // Inflates a fresh row on every call and hides the bookmark, more and progress parts
			  // of the shared listitem2 layout.
			  listItemView = getLayoutInflater().inflate(R.layout.listitem2, null);
			  TextView nameView = (TextView) listItemView.findViewById(R.id.TextView01);
			  TextView verinfo = (TextView) listItemView.findViewById(R.id.verinfo);
			  ImageView moreView = (ImageView)listItemView.findViewById(R.id.ImageView02);
			  ImageView  bukMarkView = (ImageView)listItemView.findViewById(R.id.ImageView03);
			  ProgressBar probar = (ProgressBar)listItemView.findViewById(R.id.progressBar);
			  
			  View v1=(View)bukMarkView.getParent() ;
			  v1.setVisibility(View.INVISIBLE);
			  
			  View v2=(View)moreView.getParent() ;
			  v2.setVisibility(View.INVISIBLE);
			   // 名称
			  nameView.setText("选择主题"+(position+1));
		      probar.setVisibility(View.GONE);
		      nameView.setTextColor(((mbackgroundres  >= 6 )?Color.WHITE:Color.BLACK));
		    
		      return  listItemView ;
		  }		  
	}
}
