/*
 * Builds request URLs for a title-and-chapter search web API, downloads the XML replies and parses
 * them into titles, chapter lists and chapter text. Each public Init* method calls its underscore
 * twin up to five times. The chapter loaders fetch through getHttpRes, which keeps each reply
 * zipped in a cache directory under a name made from the MD5 of its URL, while title searches
 * always go to the network. Parsing uses a SAX reader whose entity resolver yields empty input,
 * and any exception becomes a null result that drives the next retry. One lazily created instance
 * holds the category list and the once-only cache-pruning flag.
 */
package com.base;

import android.app.Activity;
import android.content.Context;

import com.cellcom.MD5;
import com.ts.ysdw.config;
import com.ts.ysdw.httputility;
import com.ts.ysdw.utility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class EsouParser {
	
	/**
	 * Search request prefix; getTitleUrl appends the word, type, paging and count parameters to
	 * it.
	 */
	final String mBaseTitleUrl="http://api.easou.com/api/android/search.m?cid=eef_";
	/**
	 * Appended as the esid parameter to every request URL built here except the download URL.
	 */
	final String mStrEsID="&esid=YOUR_ESID";
	final String mBaseDownload="http://203.0.113.10:8080/td.do?";
	final String mDownloadbuttom="&nn=%25E5%25A5%2587%25E6%259C%25AF%25E8%2589%25B2%25E5%258C%25BB&t=1357&wver=a&button2=%E4%B8%8B%E8%BD%BD";
	
    /**
     * Category entry: a display title plus the string that goes, as it stands, into the word
     * parameter of a search URL. As a non-static inner class, each instance belongs to an
     * EsouParser.
     */
    public class EsHeadInfo{
    	public String mStrTitle="";
		public String mStrUrl="";
		EsHeadInfo(String strTitle , String strUrl){
			mStrTitle  =  strTitle;
			mStrUrl = strUrl;
		}
	}
    
    
    /**
     * Filled once by intiHeadInfo; an empty list means it has not been filled yet.
     */
    List <EsHeadInfo> mEsHeadInfos = new ArrayList<EsHeadInfo>();
    
	// Resolves every external entity to empty input so server responses cannot pull in files or URLs
	static final EntityResolver EMPTY_ENTITY_RESOLVER = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};
	
	static EsouParser  _instance = null;
    /**
     * Created on the first call; every later call returns the same object, so its category list
     * and cache flag are shared.
     */
    public static EsouParser Instance() {
        
        if (_instance == null) {
            _instance = new EsouParser();
        }

        return _instance;
    }
	
	void EsouParser(){

	}
	

	/**
	 * Builds the single-chapter request: nChapterNum 24 with id 4159568 gives nid=4159568&sort=24,
	 * followed by the esid parameter.
	 */
	public String getChapterDataUrl(int nChapterNum , int id){
		String strUrl = "http://api.easou.com/api/android/chapter.m?cid=eef_";
		strUrl += ("&nid="+id);
		strUrl += ("&sort=" + nChapterNum);
		strUrl += mStrEsID;
		return strUrl;
	}

	
	/**
	 * Set after ClearCache has actually deleted files; from then on this instance skips pruning.
	 */
	boolean mbIsClean=false;
	// Orders files newest first
	static class CompratorByLastModified implements Comparator {  
	    public int compare(Object o1, Object o2) {  
	        File file1 = (File)o1;  
	        File file2 = (File)o2;  
	           
	        // A positive diff means file1 is newer, so it sorts first with -1; returning only the
	        // sign avoids squeezing the long difference into an int.
	        long diff = file1.lastModified() - file2.lastModified();  
	        if (diff < 0) {  
	            return 1;  
	        } else if (diff == 0) {  
	            return 0;  
	        } else {  
	            return -1;  
	        }  
	    }  
	  
	    public boolean equals(Object obj){  
	         return true;  
	    }  
	}  
   /**
    * Pruning starts once the cache directory holds this many entries or more.
    */
   int  MAXCACHE =80;
    
	public List<EsuoChaterItem> InitEsouChaterData2(Activity ctx , String strUrl){

		
		List<EsuoChaterItem> dataChaterItem = null;
		int i;

		// Attempts 0 and 1 may be served from the cache; attempts 2 to 4 pass true and skip the
		// cache read. Any non-null list ends the loop, even an empty one.
		for(i=0;i<5;i++){
			dataChaterItem = _InitEsouChaterData2(ctx,strUrl, i >=2);
			if(dataChaterItem != null && dataChaterItem.size() >=0){
				break;
			}
		}
		return dataChaterItem;

	}
	
	public EsuoChaterItem InitEsouChaterData(Activity ctx , String strUrl){

		
		EsuoChaterItem dataChaterItem = null;
		int i;

		// Stops at the first chapter with non-empty content; otherwise the last attempt's result,
		// possibly null, is returned.
		for(i=0;i<5;i++){
			dataChaterItem = _InitEsouChaterData(ctx,strUrl, i >=2);
			if(dataChaterItem != null && dataChaterItem.content != null && dataChaterItem.content.length() >0)
				break;
		}
		return dataChaterItem;

	}
	/**
	 * nPage is zero-based: nPage 0 with nPageCount 20 requests pageId=1&count=20.
	 */
	public String getChapterUrl(int nPage , int nPageCount , int id ){
		

		String strUrl = "http://api.easou.com/api/android/chapter_list.m?cid=eef_";
		
		
		strUrl += ("&nid="+id);
		strUrl += ( "&pageId="+(nPage + 1));
		strUrl += ("&count=" + nPageCount);
		strUrl += mStrEsID;
	
		return strUrl;
	}

	public List<EsouChaterHandle.EsuoChater> InitEsouChater(Activity ctx , String strUrl){

		
		List<EsouChaterHandle.EsuoChater> chapters = null;
		int i;

		for(i=0;i<5;i++){
			chapters = _InitEsouChater(ctx,strUrl, i >=2);
			if(chapters != null && chapters.size() >0)
				break;
		}
		return chapters;

	}

	/**
	 * Fetches the reply (from the cache unless bIsForce) and parses it with EsouChaterHandle. A
	 * null reply makes the StringReader constructor throw, and that, like any parse error, is
	 * caught and returned as null.
	 */
	public List<EsouChaterHandle.EsuoChater> _InitEsouChater(Activity ctx , String strUrl,boolean bIsForce){
		List<EsouChaterHandle.EsuoChater> mEsuoChapters = null;
	
		DocumentBuilderFactory factory= DocumentBuilderFactory.newInstance();
		 if(strUrl == null )
	        {
			 strUrl = "http://api.easou.com/api/android/chapter_list.m?cid=eef_&nid=4159568&pageId=2&count=20&esid=YOUR_DEFAULT_ESID";
	        }
		
		try {
			
			String entityString=getHttpRes(strUrl,bIsForce);

			factory.newDocumentBuilder();
			StringReader stringReader = new StringReader(entityString);
			InputSource is=new InputSource(stringReader);
			SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser parser=spf.newSAXParser();
			XMLReader xmlReader=parser.getXMLReader();
			xmlReader.setEntityResolver(EMPTY_ENTITY_RESOLVER);
			EsouChaterHandle handle=new EsouChaterHandle();
			xmlReader.setContentHandler(handle);
			xmlReader.parse(is);
			mEsuoChapters=handle.mEsuoChapters;
			for(int i=0;i<mEsuoChapters.size();i++){
				EsouChaterHandle.EsuoChater Item=mEsuoChapters.get(i);
				utility.Log("", Item.chapter_name+" sort:"+Item.sort);
			}

		} catch (Exception e) {
			e.printStackTrace();
			mEsuoChapters = null;
		}
		return mEsuoChapters;
	}

	/**
	 * Same fetch-and-parse path with EsouChaterDataHandle2; logging the list size means a handler
	 * that left the list null ends in the catch and a null return.
	 */
	public List<EsuoChaterItem> _InitEsouChaterData2(Activity ctx , String strUrl,boolean bIsForce){
		List<EsuoChaterItem> mEsuoChapters = null;
	
		DocumentBuilderFactory factory= DocumentBuilderFactory.newInstance();
		 if(strUrl == null )
	        {
			 strUrl=""; 
	        }

		try {
			
			String entityString=getHttpRes(strUrl,bIsForce);

			factory.newDocumentBuilder();
			StringReader stringReader = new StringReader(entityString);
			InputSource is=new InputSource(stringReader);
			SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser parser=spf.newSAXParser();
			XMLReader xmlReader=parser.getXMLReader();
			xmlReader.setEntityResolver(EMPTY_ENTITY_RESOLVER);
			EsouChaterDataHandle2 handle=new EsouChaterDataHandle2();
			xmlReader.setContentHandler(handle);
			xmlReader.parse(is);
			mEsuoChapters=handle.mEsuoChapters;
			utility.Log("", " sort:"+mEsuoChapters.size());

		} catch (Exception e) {
			e.printStackTrace();
			mEsuoChapters = null;
		}
		return mEsuoChapters;
	}
	/**
	 * Returns the handler's single chapter item. Logging reads chapter_name, so if the handler
	 * produced no item the call throws and the method returns null, which lets InitEsouChaterData
	 * try again.
	 */
	public EsuoChaterItem _InitEsouChaterData(Activity ctx , String strUrl,boolean bIsForce){
		EsuoChaterItem mCurChapterData = null;
	
		DocumentBuilderFactory factory= DocumentBuilderFactory.newInstance();
		 if(strUrl == null )
	        {
			 strUrl = "http://api.easou.com/api/android/chapter.m?cid=eef_&nid=4159568&sort=24&esid=YOUR_DEFAULT_ESID";
	        }
		
		try {
			
			String entityString=getHttpRes(strUrl,bIsForce);

			factory.newDocumentBuilder();
			StringReader stringReader = new StringReader(entityString);
			InputSource is=new InputSource(stringReader);
			SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser parser=spf.newSAXParser();
			XMLReader xmlReader=parser.getXMLReader();
			xmlReader.setEntityResolver(EMPTY_ENTITY_RESOLVER);
			EsouChaterDataHandle handle=new EsouChaterDataHandle();
			xmlReader.setContentHandler(handle);
			xmlReader.parse(is);
			mCurChapterData=handle.mCurChapterData;
			utility.Log("", mCurChapterData.chapter_name+" sort:" + mCurChapterData.content);
		} catch (Exception e) {
			e.printStackTrace();
			mCurChapterData = null;
		}
		return mCurChapterData;
	}
    
	/**
	 * With 85 files, sorting newest first and deleting from index 79 on removes 6 and keeps the 79
	 * newest, leaving room for the reply about to be saved; subdirectories are left alone. With
	 * fewer than 80 files nothing is deleted and the flag stays false, so the check repeats on the
	 * next save.
	 */
	public void ClearCache()
	{
		if(mbIsClean)
			return;

		File   oldfile=new  File(config.getRecordPath()+"/"+"cache");
		File[] files=null;
		if(oldfile!=null && oldfile.exists()){
			files=oldfile.listFiles();
		}
		if(files != null && files.length >=MAXCACHE)
		{
			Arrays.sort(files, new CompratorByLastModified());
			for(int i=MAXCACHE-1;i<files.length;i++)
			{
				File f = files[i];
				if(f != null && f.isFile())
				{
					utility.Log("","ClearCache " + f.getName() + " time:"+Math.abs(System.currentTimeMillis() - f.lastModified())/1000);
					f.delete();
				}
			}
			mbIsClean = true;
		}
	}
	
	/**
	 * Runs before each save: prunes, then makes the cache path a directory, deleting a plain file
	 * of that name first so mkdir can succeed.
	 */
	public void initDir(){
		
			ClearCache();
			File   oldfile=new  File(config.getRecordPath()+"/"+"cache");
			if(oldfile==null || oldfile.exists() == false || oldfile.isFile()){
				if(oldfile.isFile())
					oldfile.delete();
				oldfile.mkdir();
			}
	}
	/**
	 * Reads every entry into memory in 200 KB chunks and returns the text of the last non-empty
	 * one, decoded with the platform default charset. Returns null if the file is missing,
	 * unreadable or holds only empty entries.
	 */
	public String getStrFromZipFile(String strFileName){
		
		FileInputStream fis = null;
		String strBuf = null;		
		byte[] data = new byte[1024*200];
		try {
			fis = new FileInputStream(strFileName);
			 ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			 ZipEntry ze;
			 int count;
			 int nSize;
			 
			    while ((ze = zis.getNextEntry()) != null) {					
					
					ze.getName();
					
					
					nSize = 0;
					ByteArrayOutputStream arrayBuffer = new ByteArrayOutputStream();

			        while ((count = zis.read(data, 0, data.length)) > 0) {
			        	nSize+=count;
						arrayBuffer.write(data, 0, count);				
			        }

					if(nSize <=0){
						continue;
					}
						
					strBuf = arrayBuffer.toString();
					
				
					
					
				}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// closing the file also ends the zip stream read from it
			if(fis != null)
				try { fis.close(); } catch (IOException e) { }
		}
		return strBuf;
	}
	/**
	 * Writes httpRes as the single entry file.txt of a new zip at strFileName, replacing any
	 * existing file; strName must be non-null but does not affect the entry name.
	 */
	public void SavetoZipfile(String httpRes,String strFileName,String strName){
        if(httpRes != null && strFileName != null && strName != null ){

            File f2 = new File(strFileName);
            if(f2!=null){
                ZipOutputStream outZip = null;
                try {
                    outZip = new ZipOutputStream(new FileOutputStream(strFileName));                
                    ZipEntry ze2 = new ZipEntry("file.txt");//建立ZipEntry 添加文件
                    if(outZip!=null&&ze2!=null) {
                        outZip.putNextEntry(ze2);
                        // getBytes uses the platform default charset, the same one
                        // getStrFromZipFile decodes with.
                        outZip.write(httpRes.getBytes());
                        outZip.closeEntry();
                        outZip.finish();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if(outZip != null)
                        try { outZip.close(); } catch (IOException e) { }
                }

            }


        }

	}
	/**
	 * The cache file is cache/<MD5 of the URL> under the record path. If MD5 is unavailable,
	 * strName stays null and the cache is neither read nor written. bIsForce skips only the cache
	 * read; a fresh reply is still saved.
	 */
	private   String getHttpRes(String strUrl,boolean bIsForce){
    	

    	String strTmpDir=config.getRecordPath() + "/" +"cache";
    	String  strName = null;
    	String strFileName= strTmpDir;
		try {
			strName = MD5.MD5Encode(strUrl);
			strFileName = strTmpDir + "/" + strName;
		} catch (NoSuchAlgorithmException e1) {
			strName  = null;
			e1.printStackTrace();
		}
    	
    	
    	
        String httpRes = null;  
        
        if(strName!=null && bIsForce == false) {
        	
            File f2 = new File(strFileName);
            if(f2!=null && f2.isFile() && f2.length()>0){
            	httpRes = getStrFromZipFile(strFileName);
            	utility.Log("", "getStrFromZipFile:" + (httpRes!=null ? httpRes.length() : 0));
            }        	
        }
        
		// Cached copy missing, too short or an error response: fetch again
		if(httpRes == null ||  (httpRes.length() <=500) || (httpRes.length() <= 1000 && httpRes.contains("false")) || (httpRes.length() <= 10*1000 && httpRes.contains("<success>false")) )
		{
			// Refetched, for example: a 400-character reply, an 800-character one containing
			// "false", or a 5,000-character one containing "<success>false". The new reply is
			// saved and returned even if it would fail these same checks.
			httpRes	= httputility.Instance().getHttpRes(strUrl, false);
			if(httpRes == null){
				httpRes = null;              
			}else if(strName != null){
				// initDir runs first so the directory exists and old entries are pruned before the
				// write.
				initDir();
				SavetoZipfile(httpRes,strFileName,strName);
				utility.Log("", "SavetoZipfile: " + strFileName );
			}
		}
        
        return httpRes;
    }

	public List<EsuoTitle> InitEsouTitle(Activity ctx , String strUrl){

		
		List<EsuoTitle> infos = null;
		int i;
		for(i=0;i<5;i++){
			// Retries until at least one title is parsed; after five failures returns the last
			// result, possibly null or empty.
			infos = _InitEsouTitle(ctx,strUrl);
			if(infos != null && infos.size() >=1)
				break;
		}
		return infos;

	}

	/**
	 * Unlike the chapter loaders, always fetches from the network with no cache, then parses with
	 * EsouTitleHandle.
	 */
	public List<EsuoTitle> _InitEsouTitle(Activity ctx , String strUrl){
		List<EsuoTitle> mEsuoTitles = null;
	
		DocumentBuilderFactory factory= DocumentBuilderFactory.newInstance();
		 if(strUrl == null )
	        {
			 strUrl="http://api.easou.com/api/android/search.m?cid=eef_&word=%E8%A8%80%E6%83%85&type=2&pageId=1&count=10&esid=YOUR_ESID";
	        }
		
		try {
			
			String entityString=httputility.Instance().getHttpRes(strUrl, false);

			factory.newDocumentBuilder();
			StringReader stringReader = new StringReader(entityString);
			InputSource is=new InputSource(stringReader);
			SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser parser=spf.newSAXParser();
			XMLReader xmlReader=parser.getXMLReader();
			xmlReader.setEntityResolver(EMPTY_ENTITY_RESOLVER);
			EsouTitleHandle handle=new EsouTitleHandle();
			xmlReader.setContentHandler(handle);
			xmlReader.parse(is);
			mEsuoTitles=handle.mEsuoTitles;
			for(int i=0;i<mEsuoTitles.size();i++){
				EsuoTitle Item=mEsuoTitles.get(i);
				utility.Log("", Item.name+" gid:"+Item.gid+" nid:"+Item.nid);
			}

		} catch (Exception e) {
			e.printStackTrace();
			mEsuoTitles = null;
		}
		return mEsuoTitles;
	}

	/**
	 * Later calls return the same list object, so callers share it and see any changes made to it.
	 */
	public List <EsHeadInfo> getEsHeadinfos(Context ctx){
		if(mEsHeadInfos.size()<=0)
			 intiHeadInfo(ctx);
		return mEsHeadInfos;
	}
	/**
	 * isShowMoreTitle false loads 3 entries, true loads 23. The choice is made only while the list
	 * is empty, so a later change to that setting has no effect.
	 */
	void intiHeadInfo(Context ctx){
		 if(mEsHeadInfos.size()<=0){
        	if(umengutility.instance().isShowMoreTitle(ctx)==false){
        		   mEsHeadInfos.add(new EsHeadInfo("名著",
        				   "%E5%90%8D%E8%91%97"));
        		   mEsHeadInfos.add(new EsHeadInfo("短篇",
       				   "%E7%9F%AD%E7%AF%87"));
        		   mEsHeadInfos.add(new EsHeadInfo("笑话",
      				   "%E7%AC%91%E8%AF%9D"));
        	}else{

        		   mEsHeadInfos.add(new EsHeadInfo("言情",
        				   "%E8%A8%80%E6%83%85"));
        		   mEsHeadInfos.add(new EsHeadInfo("玄幻",
           				   "%E7%8E%84%E5%B9%BB"));
        		   mEsHeadInfos.add(new EsHeadInfo("都市",
           				   "%E9%83%BD%E5%B8%82"));
        		   mEsHeadInfos.add(new EsHeadInfo("武侠",
           				   "%E6%AD%A6%E4%BE%A0"));
        		   mEsHeadInfos.add(new EsHeadInfo("网游",
           				   "%E7%BD%91%E6%B8%B8"));
        		   mEsHeadInfos.add(new EsHeadInfo("历史",
           				   "%E5%8E%86%E5%8F%B2"));
        		   mEsHeadInfos.add(new EsHeadInfo("校园",
           				   "%E6%A0%A1%E5%9B%AD"));
        		   mEsHeadInfos.add(new EsHeadInfo("灵异",
           				   "%E7%81%B5%E5%BC%82"));
        		   mEsHeadInfos.add(new EsHeadInfo("科幻",
           				   "%E7%A7%91%E5%B9%BB"));
        		   mEsHeadInfos.add(new EsHeadInfo("剧情",
           				   "%E5%89%A7%E6%83%85"));
        		   mEsHeadInfos.add(new EsHeadInfo("名著",
           				   "%E5%90%8D%E8%91%97"));
        		   mEsHeadInfos.add(new EsHeadInfo("侦探",
           				   "%E4%BE%A6%E6%8E%A2"));
        		   mEsHeadInfos.add(new EsHeadInfo("经典",
           				   "%E7%BB%8F%E5%85%B8"));
        		   mEsHeadInfos.add(new EsHeadInfo("教育",
           				   "%E6%95%99%E8%82%B2"));
        		   mEsHeadInfos.add(new EsHeadInfo("财经",
           				   "%E8%B4%A2%E7%BB%8F"));
        		   mEsHeadInfos.add(new EsHeadInfo("健康",
           				   "%E5%81%A5%E5%BA%B7"));
        		   mEsHeadInfos.add(new EsHeadInfo("纪实",
           				   "%E7%BA%AA%E5%AE%9E"));
        		   mEsHeadInfos.add(new EsHeadInfo("短篇",
           				   "%E7%9F%AD%E7%AF%87"));
        		   mEsHeadInfos.add(new EsHeadInfo("耽美",
           				   "%E8%80%BD%E7%BE%8E"));
        		   mEsHeadInfos.add(new EsHeadInfo("哲学",
           				   "%E5%93%B2%E5%AD%A6"));
        		   mEsHeadInfos.add(new EsHeadInfo("笑话",
           				   "%E7%AC%91%E8%AF%9D"));
        		   mEsHeadInfos.add(new EsHeadInfo("诗文",
           				   "%E8%AF%97%E6%96%87"));
        		   mEsHeadInfos.add(new EsHeadInfo("其他",
           				   "%E5%85%B6%E4%BB%96"));
					
				}
				

			}

	}
	
	/**
	 * For example, nFrom 1, nto 50, id 7, gid 3 puts "from=1&to=50&f=5&a=&id=7&gid=3" between the
	 * base and the fixed, already-encoded suffix. The base is the preference "downloadserver",
	 * mBaseDownload by default.
	 */
	public String getDownLoadTxtUrl(int nFrom , int nto,int id,int gid){
		String para = "from="+nFrom+"&"+"to="+nto+"&f=5&a=&id="+id+"&gid="+gid;
		String strUrl = utility.Instance().getPreferencesValue(null, "downloadserver", mBaseDownload) +para+mDownloadbuttom;	
		return strUrl;
	}

	/**
	 * pageId is nPage unchanged, unlike getChapterUrl's +1; count is fixed at 20, followed by esid
	 * and attb=2.
	 */
	public String getTitleUrl(EsHeadInfo info , int nPage){
		String strUrl = mBaseTitleUrl+"&word="+info.mStrUrl+"&type=2"+"&pageId="+nPage+"&count=20"+mStrEsID;
		strUrl+="&attb=2";
		return strUrl;
	}

	           

}
