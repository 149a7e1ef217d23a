/*
 * Shows the details of one book taken from the static sTitleInfo, which a caller must set before
 * starting the activity; when it is null the screen closes at once. onCreate fills the text views
 * through showBookInfo, adds a local ad view and wires two buttons: back just closes, while the
 * list button hands sTitleInfo to the registered sOnLoadList callback and then closes. The cover
 * image is loaded through the shared LoadImgThread using viewList and bitmapList, and onDestroy
 * passes the same two lists back to recycleMemory to release what was loaded.
 */
package com.ts.ysdw;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.azapp.itlsdq.R;
import com.base.umengutility;
import com.ui.LoadImgThread;
import com.ui.localAdView;

import java.util.ArrayList;
import java.util.List;

public class BookDetailActivity extends Activity {
	/**
	 * Static handoff from the calling screen; it is read once in onCreate into mInfo.
	 */
	public static TitleInfo sTitleInfo = null;
	/**
	 * Set by another screen; it is invoked only from the list button's click handler, and only
	 * when not null.
	 */
	public static OnLoadList sOnLoadList = null ;
	
	public interface OnLoadList
	{
		void OnLoadBookList( TitleInfo info ) ;
	}
	
	

	/**
	 * Becomes true when the list button is pressed, just before the activity finishes.
	 */
	boolean bisGetList = false ;
		
	TitleInfo mInfo = null ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail);
		
		// Finishing and returning here keeps showBookInfo from dereferencing a null mInfo, for
		// example at mInfo.mStrThumb.
		mInfo = sTitleInfo ;
		if( mInfo==null )
		{
			finish() ;
			return ;
		}
		
		showBookInfo() ;

		// The ad container is btadview by default and adview when sbIsBuildQQ is set; if the
		// layout has no view with the chosen id, no ad is added.
		ViewGroup mAdViewLayout = (ViewGroup) findViewById(R.id.btadview);
		if(umengutility.sbIsBuildQQ) {
			mAdViewLayout = (ViewGroup) findViewById(R.id.adview);
		}
		if (mAdViewLayout != null) {
			localAdView mLocalAdView = new localAdView(this,
					0, 0, true);
			mAdViewLayout.addView(mLocalAdView);
		}
		
		findViewById( R.id.back).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		}) ;
		
		findViewById( R.id.getlist).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback runs before finish(), so the listener receives the info while this
				// activity is still alive.
				bisGetList = true ;
				if( sOnLoadList!=null )
					sOnLoadList.OnLoadBookList( sTitleInfo );
				finish() ;
			}
		}) ;
		
		if( mInfo!=null&&mInfo.mStrTitle!=null )
		{
			setTitle( mInfo.mStrTitle );
		}
	}
	
	void showBookInfo()
	{
		// DouDou entries fill broadcaster, episode count, status, popularity and update date;
		// other entries fill only name, author and description.
		if( mInfo!=null&&mInfo.mbIsDouDou )
		{
				TextView mtv_announcer = (TextView) findViewById(R.id.book_announcer);// 播音
				TextView mtv_category = (TextView) findViewById(R.id.book_category);// 分类
				TextView mtv_author = (TextView) findViewById(R.id.book_author);// 作者
				TextView mtv_sections = (TextView) findViewById(R.id.book_sections);// 集数
				TextView mtv_state = (TextView) findViewById(R.id.book_state);// 状态
				TextView mtv_play_number = (TextView) findViewById(R.id.book_play_number);// 播出数
				TextView mtv_update_time = (TextView) findViewById(R.id.book_update_time);// 更新时间
				TextView mtv_profile = (TextView) findViewById(R.id.book_profile);// 简介

				mtv_announcer.setText("书名:" + (mInfo != null ? mInfo.mStrTitle : ""));
				mtv_announcer.setText("播音:" + (mInfo != null ? mInfo.mBroadcaster : ""));// 播音
				mtv_author.setText("作者:" + (mInfo != null ? mInfo.mAuthor : ""));// 作者
				// mItemCount is an int joined into the label, so 12 shows as "集数:12".
				mtv_sections.setText("集数:" + (mInfo != null ? mInfo.mItemCount : ""));// 集数

				// The state, popularity and update-time views are null-checked because the layout
				// may lack them; the other views are used without a check.
				if (mtv_state != null)
					mtv_state.setText("状态:" + (mInfo != null ? mInfo.mStatus : ""));// 状态
				if (mtv_play_number != null)
					mtv_play_number.setText("人气:" + (mInfo != null ? mInfo.mnPopular : ""));// 播出数
				if (mtv_update_time != null)
					mtv_update_time.setText("更新日期:" + (mInfo != null ? mInfo.mUpTime : ""));// 更新时间

				mtv_profile.setText((mInfo != null ? mInfo.mstrDes : ""));// 简介

				mImageView = (ImageView) findViewById(R.id.imageView1);
				
				// mStrThumb defaults to "" in TitleInfo, so only a null value skips loading; an
				// empty string still goes to the loader.
				if( mInfo.mStrThumb!=null )
				{
					// The image is set once now, and set again from the finish listener after the
					// loader thread reports completion.
					LoadImgThread.instance().setImage(mImageView, viewList, bitmapList, mInfo, R.id.about);
					
					LoadImgThread.instance().setLister( new LoadImgThread.FinishLister() {

						@Override
						public void OnFinish() {
							LoadImgThread.instance()
									.setImage(mImageView, viewList, bitmapList, mInfo, R.id.about);
									
						}
					});
				}
		}
		else
		{
			TextView mtv_announcer = (TextView) findViewById(R.id.book_announcer);// 播音
			TextView mtv_category = (TextView) findViewById(R.id.book_category);// 分类
			TextView mtv_author = (TextView) findViewById(R.id.book_author);// 作者
			TextView mtv_sections = (TextView) findViewById(R.id.book_sections);// 集数
			TextView mtv_profile = (TextView) findViewById(R.id.book_profile);// 简介

			// Non-DouDou entries show mStrName under the title label rather than mStrTitle.
			mtv_announcer.setText("书名:" + (mInfo != null ? mInfo.mStrName : ""));
			mtv_author.setText("作者:" + (mInfo != null ? mInfo.mAuthor : ""));// 作者

			mtv_profile.setText((mInfo != null ? mInfo.mstrDes : ""));// 简介

			mImageView = (ImageView) findViewById(R.id.imageView1);
			
			if( mInfo.mStrThumb!=null )
			{
				LoadImgThread.instance().setImage(mImageView, viewList, bitmapList, mInfo, R.id.about);
				
				LoadImgThread.instance().setLister( new LoadImgThread.FinishLister() {

					@Override
					public void OnFinish() {
						LoadImgThread.instance()
								.setImage(mImageView, viewList, bitmapList, mInfo, R.id.about);
								
					}
				});
			}
		}
	}
	ImageView mImageView = null ;
	/**
	 * These lists are filled through LoadImgThread.setImage and handed to recycleMemory in
	 * onDestroy, so the same instances must be kept for the activity's lifetime.
	 */
	List<View> viewList = new ArrayList<View>();
	List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	
	@Override
	protected void onDestroy() { 
		// Images are recycled before super.onDestroy() runs.
		LoadImgThread.instance().recycleMemory(viewList, bitmapList, R.id.about,0) ;
		
		super.onDestroy();
	}
}
