/*
 * Serves reader page text. getPageText(npage, nid) returns a held page, or hands the request to a
 * single background LoadThread and returns "". The thread fetches the chapter through EsouParser
 * and adds it with OnDataReady, so a later call for the same page finds it. The request fields and
 * the static page list are guarded by the singleton's monitor. OnDestroy stops the thread.
 */
package com.ui;

import android.app.Activity;

import com.base.EsouParser;
import com.base.EsuoChaterItem;
import com.zalratec.TextFileLoader;
import com.melritix.ChapterReaderActivity;

import java.util.ArrayList;
import java.util.List;

public class LoadDataMgr {
	static LoadDataMgr _instance = null;
	Activity mActivity = null;
	int mPlayMode = ChapterReaderActivity.OPENMODE_TXT;	
	LoadThread mLoadThread = null;
	static LoadDataMgr instance(){
		if(_instance == null){
			_instance = new LoadDataMgr();
		}
		return _instance;
	}

	/**
	 * Clears the loop flag, waits 100 ms, then interrupts to cut short a sleep. mActivity is
	 * cleared only when a thread existed.
	 */
	public void OnDestroy(){
		if(mLoadThread != null){
			mLoadThread.bIsRunning = false;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mLoadThread.interrupt();
			mLoadThread = null;
			mActivity = null;
		}
	}
	public void setDataType(int type){
		mPlayMode = type;
	}

	public void init(Activity ctx){
		mActivity = ctx;
	}

	public String getPageText(int npage){
		StringBuffer strOrg = new StringBuffer();
		String coding = TextFileLoader.instance().getCoding();
		// GBK is used whenever the loader reports no encoding.
		if(coding == null){
			coding = "GBK";
		}
		return TextFileLoader.instance().getPage(npage,coding,strOrg);
	}

	/**
	 * Matches on page number only, not nid. On a miss, the oldest held page is dropped once more
	 * than five are held.
	 */
	public synchronized String getPageText(int npage,int nid){
		for(int i = 0;i < mInfos.size();i++){
			PageInfo info = mInfos.get(i);
			if(info.nPage == npage){
				return info.mStrText;
			}
		}

		if(mInfos.size() > 5){
			mInfos.remove(0);
		}
		if(mLoadThread == null || !mLoadThread.isAlive()){
			mLoadThread = new LoadThread(npage ,nid,mActivity);
			mLoadThread.start();
		}
		
		// Overwriting the fields of a running thread redirects it to the newest request. An older
		// request is skipped if the thread has not read it yet.
		mLoadThread.mCtx = mActivity;
		mLoadThread.mnID = nid; 
		mLoadThread.mnPage = npage; 
		return "";
	}
	
	public synchronized void OnDataReady(PageInfo info){
		if(mInfos != null){
			mInfos.add(info);
		}
	}

	static List<PageInfo>mInfos = new ArrayList<PageInfo>();
	
	 static class PageInfo{
		int nPage = 0;
		int nid = 0;
		String mStrText = "";
		EsuoChaterItem mdata ;
	}
	
	static class LoadThread extends Thread{
		public int mnPage = 0;
		public int mnID = 0;
		public boolean bIsRunning =true;
		Activity mCtx = null;
		LoadThread(int npage,int nID,Activity ctx){
			mCtx = ctx;
			mnPage = npage;
			mnID = nID;
		}
		@Override
		public void run() {
			super.run();
			while(bIsRunning){
				try{
					// The request is read once: a newer one may come in while this one loads.
					int nPage, nID;
					synchronized(LoadDataMgr.instance()){
						nPage = mnPage;
						nID = mnID;
					}
					// A page or id of 0 means there is nothing to load, so the thread polls every
					// 10 ms.
					if(mCtx != null && nPage != 0 && nID != 0){
						String strUrl = EsouParser.Instance().getChapterDataUrl(nPage,nID);
						EsuoChaterItem data = EsouParser.Instance().InitEsouChaterData(mCtx,strUrl);
						if(data != null && data.content != null){
							PageInfo info = new PageInfo();
							info.nPage = nPage;
							info.nid = nID;
							info.mStrText = data.content;
							LoadDataMgr.instance().OnDataReady(info);
						}
						// The request is cleared only if no newer one arrived during the load;
						// otherwise that one is served on the next pass. An exception before this
						// point leaves the request set, so it is retried.
						synchronized(LoadDataMgr.instance()){
							if(mnPage == nPage && mnID == nID)
								mnPage = 0;
						}
					}else{
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}catch(Exception e){
					
				}
			}
		}
	}
}
