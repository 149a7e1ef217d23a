/*
 * Lets the user pick the reading text size with a seek bar, previewing it live on the help text.
 * The size is stored under "textsize" and always kept between 8 and 50; the preview is drawn at
 * size/1.4. Before any value is stored, the starting size comes from
 * ChapterReaderActivity.getSuitableTextSize().
 */
package com.melritix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.azapp.itlsdq.R;
import com.ts.ysdw.utility;

public class TextSizeActivity extends Activity {
	TextView mTextView=null;
  @Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.textsize);
	mTextView=((TextView)findViewById(R.id.text));
	// A stored 0 means no size has been saved yet.
	int size=utility.Instance().getIntPreferencesValue(this, "textsize", 0);	
	if(size==0)
	{
		size=ChapterReaderActivity.getSuitableTextSize();
	}
	StringBuffer buffer=new StringBuffer();
	buffer.append("调整文字大小,调整大小后需要重启软件后生效.\r\n");
	buffer.append("滑动下面的滚动条可以设置文字大小，文字效果将动态调整。设置适合大小的文字，有助于保护你的视力。\r\n");
	buffer.append("谢谢你的支持。\r\n");
	mTextView.setText(buffer.toString());
	SeekBar seekBar=((SeekBar)findViewById(R.id.control_seekbar));
	// The bar runs from 0 to 50, but values below 8 are raised to 8. For example, progress 3 saves
	// 8 and previews at 8/1.4 ≈ 5.7.
	seekBar.setMax(50);
	size=Math.min(50, size);
	size=Math.max(8, size);
	seekBar.setProgress(size);
	mTextView.setTextSize((float) (size/1.4));
	mTextView.setTextColor(0xe0000000);
	seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
	{
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
		{
			int size=seekBar.getProgress();
			size=Math.min(50, size);
			size=Math.max(8, size);
			// Saves on every change, so the stored value follows the drag without waiting for
			// release.
			utility.Instance().SaveIntPreference(TextSizeActivity.this, "textsize", size);
			mTextView.setTextSize((float) (size/1.4));
		}

		public void onStartTrackingTouch(SeekBar seekBar) 
		{
		}

		public void onStopTrackingTouch(SeekBar seekBar) 
		{
			int size=seekBar.getProgress();
			size=Math.min(50, size);
			size=Math.max(8, size);
			// Repeats the same clamp and save when the drag ends, so the last position is stored
			// even if no change event followed it.
			utility.Instance().SaveIntPreference(TextSizeActivity.this, "textsize", size);
			mTextView.setTextSize((float) (size/1.4));
		}
		
	});
	if(findViewById(R.id.back)!=null)
	{
		findViewById(R.id.back).setOnClickListener(new  View.OnClickListener() 
		{
			public void onClick(View v) 
			{	
				finish();
			}
		});
	}
}
}
