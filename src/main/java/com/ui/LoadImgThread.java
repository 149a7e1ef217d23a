/*
 * Shows cover images from files in the SD card tmp directory, each named by the MD5 of its thumb
 * URL. Missing files are queued for download. A main-thread Handler polls every second through
 * CheckTask, which starts an AsyncTask for the newest queued item while fewer than two run. A
 * finished download triggers message 2, which calls the FinishLister so the UI can call setImage
 * again. The no-argument Handler binds to the creating thread's Looper, so instance() must first
 * run on such a thread.
 */
package com.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.cellcom.MD5;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.config;
import com.ts.ysdw.utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class LoadImgThread {
	
	public interface FinishLister {
		public void OnFinish();
	}
	native String Encode(String strIn);
	
	/**
	 * Returns the MD5 of the input, or the fixed string if the digest algorithm is unavailable.
	 */
	String Encode2(String strIn){
		String  str= "dsadjkjdsaiuudsada";
		try {
			str = MD5.MD5Encode(strIn);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Creates the tmp directory when missing, first deleting a plain file that has that name.
	 */
	String getTitleImageName(TitleInfo info){
		String name = Encode2(info.mStrThumb)+".jpg";
		String strPath = config.getSdcardPath()+"/tmp/";
		File f =new File(strPath);
		if(f == null || !f.exists() || f.isFile()){
			if(f.isFile()){
				f.delete();
			}
			f.mkdir();
		}
		return strPath + name;
	}
	/**
	 * Returns true when the image is already on disk or already queued, and false when it was just
	 * queued. A clone is queued so setting mStrLocalUrl does not touch the caller's object.
	 */
	synchronized boolean AddTask(TitleInfo infoin){
		
		if(infoin == null || infoin.mStrThumb == null){
			return false;
		}
		TitleInfo info = infoin.Clone();
		String str = getTitleImageName(info);
		File f = new File(str);
		if(f == null || !f.isFile() || f.length() <= 0){
		
		}else{
			return true;
		}
		
		for(int i = 0;i < mDownLoad.size();i ++){
			TitleInfo t = mDownLoad.get(i);
			if(t != null){
				if(t.mStrThumb.equals(info.mStrThumb)){
					return true;
				}
			}
		}
		
		info.mStrLocalUrl = str;
		mDownLoad.add(info);
		int nCount =0;
		// Caps the queue at 20 by dropping from the front; for example, a 21st add removes the
		// earliest entry.
		while(mDownLoad.size() > 20){
			mDownLoad.remove(0);
			nCount++;
		}
		utility.Log("", "AddTask 2 "+ info.mStrThumb);
		mHandler.sendEmptyMessageDelayed(1, 50);
		return false;
	}
	static LoadImgThread _instance = null;
	public static LoadImgThread instance(){
		if(_instance == null){
			_instance = new LoadImgThread();
			_instance.InitThread();
		}
		return _instance;
	}
	/**
	 * Message 1 re-arms itself every second until OnDestoy removes it. Removing before re-posting
	 * keeps one pending copy even when AddTask and downloads also post 1. Handling a 2 removes
	 * other pending 2s, so downloads finishing close together may yield one callback.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1)
			{
				
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessageDelayed(1, 1000);
				CheckTask();
			}else if(msg.what == 2){
				mHandler.removeMessages(2);
				if(mFinishLister != null){
				mFinishLister.OnFinish();
				}
			}
		}
		
	};
	

	public void InitThread(){
		mHandler.sendEmptyMessageDelayed(1, 2000);
	}
	
	public void OnDestoy(){
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
	}
	int mTaskCount = 0;
	/**
	 * Takes the most recently queued item, so the latest requested covers load first. mTaskCount
	 * counts running downloads.
	 */
	public synchronized void CheckTask(){
		if(mDownLoad.size() <= 0 || mTaskCount >= 2){
			return;
		}
		TitleInfo info = mDownLoad.remove(mDownLoad.size() - 1);
		
		utility.Log("", "AddTask CheckTask 2 "+ info.mStrThumb);
		// An empty thumb is dropped from the queue without being downloaded.
		if(info.mStrThumb == null || info.mStrThumb.length() <= 0){
			
		}else{
			new DownloadFileAsync().execute(info.mStrThumb,info.mStrLocalUrl);
		}
	}
	List<TitleInfo> mDownLoad = new ArrayList<TitleInfo>();
	 class DownloadFileAsync extends AsyncTask<String, String, String> {

		   @Override
		   protected void onPreExecute() {
		      super.onPreExecute();

		   }

		   @Override
		   protected String doInBackground(String... aurl) {
		      int count;

		      mTaskCount++;
		      try {

		         URL url = new URL(aurl[0]);
		         String filename = aurl[1];
		         URLConnection conexion = url.openConnection();
		         conexion.connect();

		         int lenghtOfFile = conexion.getContentLength();
		         utility.Log("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

		         InputStream input = new BufferedInputStream(url.openStream());
		         OutputStream output = new FileOutputStream(filename);

		         byte data[] = new byte[1024];

		         long total = 0;

		         while ((count = input.read(data)) != -1) {
		            total += count;
		            publishProgress(""+(int)((total*100)/lenghtOfFile));
		            output.write(data, 0, count);
		         }

		         output.flush();
		         output.close();
		         input.close();
		         // Posts 1 soon to start the next queued download, and 2 a little later to notify
		         // the listener.
		         mHandler.sendEmptyMessageDelayed(1, 10);
		         mHandler.sendEmptyMessageDelayed(2, 200);
		      } catch (Exception e) {
		    	  utility.Log("error", "" + e.getMessage());
		    	  e.printStackTrace();
		    	  // a part file would pass for the image later
		    	  new File(aurl[1]).delete();
		      }
		      mTaskCount--;
		      return null;

		   }
		   @Override
		   protected void onProgressUpdate(String... progress) {
			   utility.Log("ANDRO_ASYNC",progress[0]);
		   }

		   @Override
		   protected void onPostExecute(String unused) {
			   
		   }
		}

	FinishLister mFinishLister = null;
	public void setLister(FinishLister FinishLister){
		mFinishLister = FinishLister;
	}

	/**
	 * Trims from the front until showcount remain. Each view is reset to the default image before
	 * bitmaps are recycled, so no trimmed view is left showing a recycled bitmap.
	 */
	public void recycleMemory(List<View> viewList,List<Bitmap> bitmapList,int defimg,int showcount){
		// the oldest go first, until showcount are left
		while (viewList.size() > showcount) {
			
			ImageView iv = (ImageView) viewList.get(0);
			iv.setImageResource(defimg);
			viewList.remove(0);
		}
		
		while (bitmapList.size() > showcount) {

			Bitmap bitmap = bitmapList.get(0);
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
				System.out.println("recycle ");
			}
			bitmapList.remove(0);
		}
	}
	public boolean setImage(ImageView iv,List<View> viewList,List<Bitmap> bitmapList, TitleInfo info,int defimg){

		if( info != null && info.mStrThumb != null && !info.mStrThumb.contains("http://")){
			info.mStrThumb = "http://a.cdn123.net/img/r/" + info.mStrThumb; 
		}
		
		boolean bIsLoadImage = false;
		int MAMCOUNT = 20;
		recycleMemory(viewList,bitmapList,defimg,MAMCOUNT);

		String strPath = getTitleImageName(info);

		if(strPath != null ){
			File f = new File(strPath);
			if(f != null && f.isFile() && f.length() > 0 ){
				Bitmap bt = BitmapFactory.decodeFile(strPath);
				if(bt != null){
					iv.setImageBitmap(bt);
					viewList.add(iv);
					bitmapList.add(bt);
					bIsLoadImage = true;
				}
			}
		}
		if(!bIsLoadImage){
			AddTask(info);
		}

		return bIsLoadImage;
	
	}
}
