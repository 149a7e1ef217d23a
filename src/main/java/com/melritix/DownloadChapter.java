/*
 * Splits a title's chapters into ranges of 200 and lets the user queue any range as a text
 * download. The caller must set the static sInfo before starting the activity; onCreate parses
 * sInfo.mStrLocalUrl into mCurTitle, whose chapter_count drives both the list rows and the range
 * maths. A row click clones sInfo into a new download record, asks EsouParser for the range URL,
 * stores the record through DownloadData and calls ivalidate on HttpDownloader. The range formula
 * pos*200+1 to min(pos*200+200, chapter_count) is repeated in the adapter, the click handler and
 * getExtenFileName and must stay the same in all three.
 */
package com.melritix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.azapp.itlsdq.R;
import com.base.EsouParser;
import com.base.EsuoTitle;
import com.base.HttpDownloader;
import com.mobclick.android.MobclickAgent;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.utility;
import com.ui.ChapterReadView;

public class DownloadChapter extends Activity
{
	class DownLoadAdapter extends BaseAdapter
	{
		  public DownLoadAdapter()
		  {
		   super();
		  }
		  @Override

		  public int getCount()
		  {
			  
			  // A missing title or a chapter_count below 1 gives an empty list.
			  if(mCurTitle == null || mCurTitle.chapter_count < 1)
				  return 0 ;
			  // Rounds up to whole batches of 200: 450 chapters gives (449/200)+1 = 3 rows,
			  // covering 1–200, 201–400 and 401–450.
			  return ((mCurTitle.chapter_count-1)/200)+1 ;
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
		  public View getView(final int pos, View converView, ViewGroup parent)
		  {
			  
			  View listItemView = null;
			  
			  listItemView = getLayoutInflater().inflate(R.layout.listitem2, null);
			  TextView nameView = (TextView) listItemView.findViewById(R.id.TextView01);
			  if(nameView != null)
			  {
				  nameView.setTextColor(0xff003399) ;
			  }
				  {  
					  TextView verinfo = (TextView) listItemView.findViewById(R.id.verinfo);
					  ImageView moreView = (ImageView)listItemView.findViewById(R.id.ImageView02);
					  ImageView  bukMarkView = (ImageView)listItemView.findViewById(R.id.ImageView03);
					  ProgressBar probar = (ProgressBar)listItemView.findViewById(R.id.progressBar);
					  
					  View v1=(View)bukMarkView.getParent() ;
					  v1.setVisibility(View.INVISIBLE);
					  
					  View v2=(View)moreView.getParent() ;
					  v2.setVisibility(View.INVISIBLE);
				   // 名称
					  nameView.setText("下载"+(pos*200+1)+" 至  "+Math.min(pos*200+200,mCurTitle.chapter_count)+"章节"); 
					  {
					      probar.setVisibility(View.GONE); 
					  }
					  
					  // Tints odd rows so that neighbouring ranges are easy to tell apart.
					  if( (pos&1) != 0 )
					  {
						  listItemView.setBackgroundColor(0x20808080) ;
					  }
			  }
			  
		      return  listItemView ;
		  }
		  
	}
	/**
	 * Set by the launching code before this activity starts; without it or its local URL, onCreate
	 * finishes at once.
	 */
	static public TitleInfo sInfo=null ;
	EsuoTitle mCurTitle = null; 
	ViewGroup mContentView=null ;
	ListView mDownLoadList=null ;
	DownLoadAdapter mDownLoadAdapter = null ;
	ImageButton mBtBack=null ;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(sInfo == null || sInfo.mStrLocalUrl == null)
		{
			this.finish() ;
			return ;
		}

		mCurTitle = ChapterReadView.Str2EsInfo(sInfo.mStrLocalUrl) ;
		
		setContentView(R.layout.downloadchapter);
		
		mContentView = (ViewGroup)findViewById(R.id.content);
		mDownLoadList = (ListView)findViewById(R.id.listView1);
		mBtBack =(ImageButton) findViewById(R.id.back);
		if (mBtBack != null)
		{
				mBtBack.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		}
		mDownLoadAdapter = new DownLoadAdapter();
		mDownLoadList.setAdapter(mDownLoadAdapter);
		
		mDownLoadList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id)
			{
				// Checks that the range's first chapter exists before building a download.
				if(mCurTitle != null && (pos*200+1) <= mCurTitle.chapter_count )
				{
					// Works on a clone so that sInfo itself keeps the original title and URLs.
					TitleInfo info = sInfo.Clone() ;
					info.mStrProvince = "txtload";
					info.mStrCity = "load";
					// Adds a range suffix to the title, for example "(401_450)" for row 2 of a
					// 450-chapter title.
					info.mStrTitle = sInfo.mStrTitle+getExtenFileName(pos);
					
					final String Strurl=EsouParser.Instance().getDownLoadTxtUrl(pos*200+1, 
							Math.min(pos*200+200,mCurTitle.chapter_count), 
							mCurTitle.nid,mCurTitle.gid) ;
					info.mStrUrl = Strurl ;
					utility.Log("", "info.mStrUrl:" + info.mStrUrl);
					// Clears the local URL before initTxtLoadFileName, which is passed the record
					// once its download fields are set.
					info.mStrLocalUrl = "";
					DownloadData.Instance().initTxtLoadFileName(null,info,null) ;
					
					info.mnConnectError = 0;
					info.mnIsFinish = 0;
					info.mbIsDownLoadPlay = true;
					Toast.makeText(
							DownloadChapter.this,
							info.mStrTitle
									+ "已添加到  本地>正在下载  列表.", Toast.LENGTH_SHORT)
							.show();

					// Stores the record through DownloadData and then calls ivalidate on
					// HttpDownloader.
					DownloadData.Instance().UpdateOrInsert(
							null, info, false);
					HttpDownloader.Instance().ivalidate();

					info.mbIsDownLoadPlay = true;
				}
			}
		
		});
	}
	/**
	 * Returns "notfound" for a missing title or a row past the last chapter, otherwise the same
	 * range the click handler downloads.
	 */
	public String getExtenFileName(int pos)
	{
		if(mCurTitle != null && (pos*200+1) <= mCurTitle.chapter_count )
		{
			return "("+(pos*200+1)+"_"+Math.min(pos*200+200,mCurTitle.chapter_count)+")" ;
		}
		return "notfound" ;
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		 MobclickAgent.onPause(this); 
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		 MobclickAgent.onResume(this); 
	}
}
