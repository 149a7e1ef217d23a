/*
 * Builds a vertical list of sections, one for each entry in MoxiangResMgr's head array; each
 * section has a title and a content box holding six book buttons wrapped into rows. The
 * constructor does all the building through initView, and the context must be an Activity because
 * its window manager and inflater are used. The number of buttons per row comes from the screen
 * width. Each button carries its section and slot in a tag, so a click fetches the book again and
 * hands it to the listener set with setOnClick.
 */
package com.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.azapp.itlsdq.R;

public class MyGui extends LinearLayout {
	Activity m_cotect=null;
	LinearLayout mContentView=null;
	int mMaxWidth=240;
	int mnMaxItemOneLine=2;
	LinearLayout mLastLine=null;
	OnItemClick mOnItemClick=null;
	 public interface OnItemClick
	    {
		 public void OnClick(BookInfo bookinfo);
	    }
	public MyGui(Context context) {
		super( context);
        m_cotect=(Activity) context;
        setview();
	}
	void setview(){
    initView();	
	}
	void initView(){
		WindowManager wm = m_cotect.getWindowManager();
		Display display = wm.getDefaultDisplay();
		mMaxWidth=display.getWidth();
		display.getHeight();
		// Each button gets about 130 px: a 480 px screen gives 3 per row, so the six buttons fill
		// two rows, while 320 px gives 2 per row and three rows. Below 130 px this is 0, the row
		// test in AddItembt is then always true, and every button gets its own row.
		mnMaxItemOneLine=mMaxWidth/130;
		setGravity(Gravity.NO_GRAVITY);
		setOrientation(LinearLayout.VERTICAL);
		for (int i=0;i<MoxiangResMgr.instance().getHead().length;i++)
		{
			mContentView=(LinearLayout)m_cotect.getLayoutInflater().inflate(R.layout.myguiitem, null);
			TextView titletv=(TextView) mContentView.findViewById(R.id.itemtitle);
			titletv.setText("      "+MoxiangResMgr.getHead()[i]);
			addView(mContentView);
			// The outer item is already attached, so from here on mContentView is its inner
			// content box, which receives the rows.
			mContentView=(LinearLayout) mContentView.findViewById(R.id.content);
			mContentView.setBackgroundResource(R.drawable.boardbk);
			// Cleared so that each section starts a new row instead of filling the previous
			// section's last row.
			mLastLine=null;
			for (int j=0;j<6;j++)
			{
				AddItembt(0, 0,i,j,mContentView);
				
			}
		}
     
	}

	void AddItembt(int img,int name,int gid,int pos,LinearLayout parent)
	{
		if (mLastLine==null||mLastLine.getChildCount()>=this.mnMaxItemOneLine)
		{
			
			mLastLine=new LinearLayout(m_cotect);
			parent.addView(mLastLine);
			// The params exist only after addView, which gives the row the parent LinearLayout's
			// default params; the 60 px height set here is reused by every button in the row.
			LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)mLastLine.getLayoutParams();
			lp.height=60;
			lp.leftMargin=mMaxWidth>=480?20:10;
			lp.width=LayoutParams.FILL_PARENT;
			mLastLine.setLayoutParams(lp);
		}
		 Addbt(mLastLine, img, name,gid,pos);
	}
	void Addbt(LinearLayout line,int imageID,int textID,int gid,int pos)
	{
		ViewGroup bt=(ViewGroup)m_cotect.getLayoutInflater().inflate(R.layout.btitem, null);
		BookInfo bkinfo= MoxiangResMgr.instance().getBookInfo(gid, pos);
		if (bkinfo!=null&&bkinfo.mStrName!=null)
		{
			((TextView)bt.findViewById(R.id.textView1)).setText(bkinfo.mStrName);
		}
		((TextView)bt.findViewById(R.id.textView1)).setTextColor(0xff336699);
		// The click handler reads the book by group and slot when it runs, not when the button is
		// built, so a click shows the current data.
		bt.setTag(new TagInfo(gid, pos));
		bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TagInfo tag=(TagInfo)v.getTag();
				if (mOnItemClick!=null)
				{
					
					
					BookInfo bkinfo= MoxiangResMgr.instance().getBookInfo(tag.mgid, tag.mPos);
					 if (bkinfo!=null&&mOnItemClick!=null)
			            {
			            	mOnItemClick.OnClick(bkinfo);
			            }
				}

			}
		});
		setItemLayout(line, bt);
	}
	public void setOnClick(OnItemClick onclick)
    {
    	mOnItemClick=onclick;
    }
	class TagInfo
	{ public int mPos=0;
	  public int mgid=0;
	  TagInfo(int gid,int pos)
	  {  mgid=gid; mPos=pos;
	  }
		
	}
	void setItemLayout(LinearLayout line,View bt)
	{
		line.addView(bt);
		// The button takes params of its own with the row's 60 px height. Weight 1 on each
		// button splits the row evenly.
		LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(0, line.getLayoutParams().height, (float)1.0);
		bt.setLayoutParams(param);
	}
}
