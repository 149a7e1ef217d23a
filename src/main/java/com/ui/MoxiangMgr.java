/*
 * Fetches book listings, category pages, search results and download links from a remote JSON book
 * API, and turns each entry into a TitleInfo. The public list methods (getTitles, getTitles2,
 * Search, getBoardInfos) work out how many pages to load from the in-memory page cache, then call
 * a per-page fetcher for each page and join the results. Each per-page fetcher checks the cache
 * first, otherwise downloads through getHttpRes, parses the "result" object, filters entries
 * through IsValid and stores non-empty pages with saveResult. The one shared instance from
 * instance() keeps the cache alive between calls.
 */
package com.ui;

import android.util.Log;

import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.httputility;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoxiangMgr {
/**
 * Created on first use by instance(), so every caller shares one page cache.
 */
static MoxiangMgr _instance = null;
static String  strInvalid = "青年文摘,乔布斯,好妈妈胜过好老师,坏蛋是怎样练成的,失恋33天,历史是个什么玩意,孙红雷,";
/**
 * Page cache keyed by "<prefix>:<page>", e.g. "topid:5:2" or "borad:1". Only non-empty pages are
 * stored, and getMaxPage depends on pages 1..n being present without gaps.
 */
HashMap< String,List<TitleInfo> >  mhasResult = new HashMap<String,List<TitleInfo>>();
	public static MoxiangMgr  instance() 
	{
		if ( _instance == null )
		{
			_instance = new MoxiangMgr();
		}
		return _instance;
	}
	
	/**
	 * Builds download entries for book nId by reading the txt, rar and zip arrays under
	 * result.links, in that order. Each format has its own try block, so a missing array skips
	 * only that format. If the response or result.links is missing, the outer catch leaves the
	 * list empty.
	 */
	public static List<TitleInfo> getChapters( int nId ,TitleInfo  parentInfo)
	 {
		 List<TitleInfo> chapters = new ArrayList<TitleInfo>();
		 String url = "http://api.shupeng.com/book?id=" + nId;
		 String strRes = getHttpRes( url );
		 try {
				JSONObject obj = new JSONObject( strRes );
				if ( obj != null )
				{
					JSONObject objResult = obj.getJSONObject("result");
					JSONObject objlinks = objResult.getJSONObject("links");
					if ( objResult != null )
					{
						try{
							JSONArray downloadAry = objlinks.getJSONArray( "txt" ); 
							getlinkaddr( downloadAry,parentInfo,nId,chapters);
						}
						catch( Exception e )
						{
							
						}
						try{
							JSONArray downloadAry = objlinks.getJSONArray( "rar" ); 
							getlinkaddr( downloadAry,parentInfo,nId,chapters);
						}
						catch( Exception e )
						{
							
						}
						try{
							JSONArray downloadAry = objlinks.getJSONArray( "zip" ); 
							getlinkaddr( downloadAry,parentInfo,nId,chapters);
						}
						catch( Exception e )
						{
							
						}
					}
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return  chapters;
	}
	
	/**
	 * Adds one TitleInfo per link, copying name and author from parentInfo and storing nId in
	 * mnChapterID. The number shown in the title restarts for each format array. For example, two
	 * txt links and one rar link give "下载地址1", "下载地址2" and then "下载地址1" again. A missing "url",
	 * "size" or "format" throws JSONException, which stops this array and keeps the entries
	 * already added.
	 */
	static public void getlinkaddr(JSONArray downloadAry,  TitleInfo  parentInfo , int nId,List<TitleInfo> chapters ) throws JSONException
	{
		if ( downloadAry != null )
		{
			for ( int i = 0; i < downloadAry.length(); i ++ )
			{
				JSONObject obj = downloadAry.getJSONObject( i );
				TitleInfo info = new  TitleInfo();
				info.mStrUrl = obj.getString( "url" );
				String sizestr = obj.getString("size");
				 info.mStrName = parentInfo.mStrName;
				 info.mAuthor = parentInfo.mAuthor;
				 info.mnChapterID = nId ;
				 info.format = obj.getString("format");
				info.mStrTitle = "下载地址" + (i+1) + " 大小:" + sizestr + "格式:" + info.format;
				Log.v("","url:" + info.mStrUrl );
				chapters.add(info);
			}
		}

	}
	/**
	 * Loads one page of a category listing. The key is put straight into the query string, so it
	 * must already be in "name=value" form.
	 */
	List<TitleInfo> _getTitles2( String key ,  int nPage )
	{
		List<TitleInfo> aryTitles = new ArrayList<TitleInfo>();
		String strUrl = "http://api.shupeng.com/category?psize=10&" + key + "&p=" + nPage;
		String strKey = key + ":" + nPage;
		// A cached page is returned as the stored list itself, not a copy.
		if ( mhasResult.containsKey( strKey ) )
		{
			aryTitles = mhasResult.get( strKey );
			if ( aryTitles != null && aryTitles.size () > 0 )
			{
				return aryTitles;
			}
		}
		String strRes = getHttpRes( strUrl );
		
		if ( strRes != null )
		{
			try {
				JSONObject obj = new JSONObject( strRes );
				if ( obj == null )
				{
					return aryTitles;
				}
				JSONObject objResult = obj.getJSONObject( "result" );
				if ( objResult == null )
				{
					return aryTitles;
				}
				JSONArray bookArray = null;
				try
				{
					 bookArray = objResult.getJSONArray( "booklist" ); 
				}
				catch( Exception e )
				{};
				
				// Some responses hold entries under "boardlist" instead of "booklist". If neither
				// array is present, getJSONArray throws here and the catch below returns an empty
				// list.
				if ( bookArray == null || bookArray.length() <= 0 )
				{
					bookArray = objResult.getJSONArray( "boardlist" );
				}
				for ( int i = 0; i < bookArray.length(); i ++ )
				{
					JSONObject objBook = bookArray.getJSONObject( i );
					TitleInfo info = new TitleInfo();
					info.mbookID = getJsonInt( objBook,"id");
					info.mstrDes = getJsonString( objBook, "intro" );
					info.mStrTitle = getJsonString(objBook,"chapter");
					info.mAuthor = getJsonString(objBook,"author");
					info.mnViewcount = getJsonInt(objBook,"viewcount");
					info.mStrThumb = getJsonString(objBook,"thumb");
					info.mnChapterID =  getJsonInt(objBook,"chapterid"); 
					info.mStrName = getJsonString(objBook,"name");
					// The parsed "chapter" value is overwritten. The display title becomes name, a
					// line break and the author, and this combined text is what IsValid checks.
					info.mStrTitle = info.mStrName + " \r\n作者:" + info.mAuthor; 
					
					if (IsValid( info ))
					{
					 aryTitles.add( info );
					}
					
				
				}
			
			} catch (JSONException e) {
				utility.Log("","strRes="  + strRes);
				e.printStackTrace();
			}
			if ( aryTitles != null && aryTitles.size() > 0 )
			{
				saveResult( aryTitles, strKey );
			}
			
		}
		return aryTitles;
	}
	
	/**
	 * Loads one page of keyword search results, ten per page, limited to the txt format. The raw
	 * key, not the encoded one, is used in the cache key, so getMaxPage(key) in Search finds these
	 * pages.
	 */
	List<TitleInfo> _getTitles3( String key ,  int nPage )
	{
		List<TitleInfo> aryTitles = new ArrayList<TitleInfo>();
		String strKey = key + ":" + nPage;
		if ( mhasResult.containsKey( strKey ) )
		{
			aryTitles = mhasResult.get( strKey );
			if ( aryTitles != null && aryTitles.size () > 0 )
			{
				return aryTitles;
			}
		}
		// The single-argument URLEncoder.encode uses the platform default charset.
		String strUrl = "http://api.shupeng.com/search?onebox=0&psize=10&format=txt&q=" + URLEncoder.encode(key) + "&p=" + nPage;
		utility.Log("","mCurPage:" + nPage + " " + strUrl );
		String strRes = MxBookView.getHttpRes(strUrl);
		// If getHttpRes returns "", the JSONObject constructor throws JSONException and the method
		// returns an empty list.
		try {
			JSONObject obj = new JSONObject( strRes );
			if ( obj == null )
			{
				return aryTitles;
			}
			JSONObject objResult = obj.getJSONObject( "result" );
			if ( objResult == null )
			{
				return aryTitles;
			}
			JSONArray bookArray = null;
			
			 try
			 {
				 bookArray = objResult.getJSONArray( "matches" );
			 }
			 catch( Exception  e )
			 {};
			// no "matches" array means no search results
			if ( bookArray != null )
			{
			for ( int i = 0; i < bookArray.length(); i ++ )
			{
				JSONObject objBook = bookArray.getJSONObject( i );
				TitleInfo info = new TitleInfo();
					info.mbookID = MxBookView.getJsonInt( objBook,"id");
					info.mstrDes = MxBookView.getJsonString( objBook, "intro" );
					info.mStrTitle = MxBookView.getJsonString(objBook,"chapter");
					info.mAuthor = MxBookView.getJsonString(objBook,"author");
					info.mnViewcount = MxBookView.getJsonInt(objBook,"viewcount");
					info.mStrThumb = MxBookView.getJsonString(objBook,"thumb");
					info.mnChapterID =  MxBookView.getJsonInt(objBook,"chapterid"); 
					info.mStrName = MxBookView.getJsonString(objBook,"name");
					info.mStrTitle = info.mStrName + "\r\n作者:" + info.mAuthor;
					if (IsValid( info ))
				{

					
				 aryTitles.add( info );
				}
			}
			}
			
		
		} catch (JSONException e) {
			e.printStackTrace();
		}

			if ( aryTitles != null && aryTitles.size() > 0 )
			{
				saveResult( aryTitles, strKey );
			}
		return aryTitles;
	}
	/**
	 * Loads one page of a board when boiadID is non-zero; otherwise it loads a ranking list by
	 * topID. Board pages request 10 entries and ranking pages request 20. The cache-key prefixes
	 * here must match the ones getTitles passes to getMaxPage.
	 */
	List<TitleInfo> _getTitles( int topID ,int  boiadID , int  nPage )
	{
		List<TitleInfo> aryTitles = new ArrayList<TitleInfo>();
		String strUrl ;
		String strKey ;
		
		if ( boiadID != 0 )
		{
			strKey = "boiadID:" + boiadID + ":" + nPage;
			strUrl= "http://api.shupeng.com/board?boardid=" + boiadID + "&psize=10&p=" + nPage;
		}
		else
		{
			strKey = "topid:" + topID + ":" + nPage;
			strUrl = "http://api.shupeng.com/top?psize=20&topid=" + topID + "&p=" + nPage;
		
		}

		if ( mhasResult.containsKey( strKey ) )
		{
			aryTitles = mhasResult.get( strKey );
			if ( aryTitles != null && aryTitles.size () > 0 )
			{
				return aryTitles;
			}
		}
		utility.Log( "","_getTitles " + boiadID + " " + strUrl );
		String strRes = getHttpRes( strUrl );
		try {
			JSONObject obj = new JSONObject( strRes );
			if ( obj == null )
			{
				return aryTitles;
			}
			JSONObject objResult = obj.getJSONObject( "result" );
			if ( objResult == null )
			{
				return aryTitles;
			}
			JSONArray bookArray = null;
			try
			{
				 bookArray = objResult.getJSONArray( "booklist" ); 
			}
			catch( Exception e )
			{};
			
			if ( bookArray == null || bookArray.length() <= 0 )
			{
				bookArray = objResult.getJSONArray( "boardlist" );
			}
			for ( int i = 0; i < bookArray.length(); i ++ )
			{
				JSONObject objBook = bookArray.getJSONObject( i );
				TitleInfo info = new TitleInfo();
				info.mbookID = getJsonInt( objBook,"id");
				info.mstrDes = getJsonString( objBook, "intro" );
				info.mStrTitle = getJsonString(objBook,"chapter");
				info.mAuthor = getJsonString(objBook,"author");
				info.mnViewcount = getJsonInt(objBook,"viewcount");
				info.mStrThumb = getJsonString(objBook,"thumb");
				info.mnChapterID =  getJsonInt(objBook,"chapterid"); 
				info.mStrName = getJsonString(objBook,"name");
				info.mStrTitle = info.mStrName + " \r\n作者:" + info.mAuthor;
				
				if (IsValid( info ))
				{
				 aryTitles.add( info );
				}
				
			
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}

			if ( aryTitles != null && aryTitles.size() > 0 )
			{
				saveResult( aryTitles, strKey );
			}
		return aryTitles;
	}
	/**
	 * Returns "" when the tag is missing or the object cannot supply it, so callers never get an
	 * exception from a missing field.
	 */
	static public String getJsonString( JSONObject obj, String tag)
	{
		String value="";
		try
		{
			value  = obj.getString( tag );
		}
		catch( Exception e )
		{
			
		}
		return value;
	}
	
	/**
	 * Returns 0 when the tag is missing or not convertible to an int. org.json getInt also accepts
	 * numeric strings such as "12".
	 */
	static  int getJsonInt( JSONObject obj, String tag)
	{
		int nRet=0;
		try
		{
			nRet  = obj.getInt( tag );
		}
		catch( Exception e )
		{
			
		}
		return nRet;
	}
	
	/**
	 * Sends a GET and returns the body as text. On a URI, protocol or I/O failure it returns "",
	 * which the JSON parsers downstream turn into an empty result.
	 */
	static public String getHttpRes( String strUrl )
	{
		String result = "";
		BufferedReader reader = null;
		boolean error = false;
		try {
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter( "user-agent", "YOUR_API_KEY" );
			client.getParams().setParameter( "http.useragent", "YOUR_API_KEY" );
			HttpGet request = new HttpGet();
			request.setParams(client.getParams().setParameter("User-Agent", "YOUR_API_KEY") );
			request.setURI(new URI(strUrl ));
			HttpResponse response = client.execute(request);
			// If several Content-Encoding headers are present, the loop keeps only the last value.
			Header[] heads = response.getHeaders("Content-Encoding");
			String type = null;
			if ( heads != null )
			{
				for( int i = 0 ; i < heads.length; i ++ )
				{
					type = heads[i].getValue() ;
				}
			}
			utility.Log( "","type=" + type );
			// compressed body: try gzip first, then fall back to zip
			if ( type != null && type.contains("zip") )
			{
				utility.Log("","zip file");
				 String strret = uncompressToString(response.getEntity().getContent(), "UTF-8");
				 if (   strret != null )
				 {
					     return strret;
				 }
				ZipInputStream inZip = new ZipInputStream(response.getEntity().getContent());
				 return httputility.getStringFromZip(inZip,null );
			}
			reader = new BufferedReader(	new InputStreamReader(response.getEntity().getContent()));
			String inputLine = "";
			StringBuffer strbuf= new StringBuffer("");
			// Each line gets the platform line separator added back, so the result ends with one.
			// For example, the body "a\nb" becomes "a\nb\n" on Android.
			String NL = System.getProperty("line.separator");
			while ((inputLine = reader.readLine()) != null) {
				strbuf.append(inputLine + NL);
			}
			reader.close();
			result = strbuf.toString();

		} catch (URISyntaxException e) {
			error = true;
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			error = true;
			e.printStackTrace();
		} catch (IOException e) {
			error = true;
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if ( error )
		{
			result = "";
		}
		System.out.println( result );
		return result;
	}
	
	/**
	 * Inflates a gzip stream in 256-byte reads into memory, then decodes the whole buffer with
	 * enc. It returns null on any IOException, including data that is not in gzip format, which
	 * getHttpRes uses to try zip next.
	 */
	public static String uncompressToString(InputStream	inStream, String enc)  
    {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        GZIPInputStream ginzip = null;
        byte[] buffer = new byte[256];
        int offset;
        try {  
        	ginzip = new GZIPInputStream(inStream);
            while ((offset = ginzip.read(buffer)) >= 0) {
                byteArrayOutputStream.write(buffer, 0, offset);
            }  
            return  byteArrayOutputStream.toString(enc); 
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return null;  
    }
	
	/**
	 * Stores a copy of the list, so later changes to the caller's list do not alter the cached
	 * page. Empty or null lists are never cached.
	 */
	void saveResult ( List<TitleInfo> aryTitles,String strname )
	{
		if (aryTitles != null  &&  aryTitles.size() > 0 )
		{
			List<TitleInfo> tmpList = new ArrayList<TitleInfo>();
			for ( int i = 0; i < aryTitles.size(); i ++ )
			{
				tmpList.add( aryTitles.get(i) );
			}
			mhasResult.put(strname, tmpList  );
		}
	}
	
	/**
	 * Returns a copy of a cached page, or an empty list when the key is absent.
	 */
	List<TitleInfo> getResultFromMen (String strname )
	{
		List<TitleInfo> ret = new ArrayList<TitleInfo>();
		if ( mhasResult.containsKey( strname ) )
		{
			List<TitleInfo> tmpList =  mhasResult.get( strname );
			for ( int i = 0; i< tmpList.size(); i ++ )
			{
				ret.add( tmpList.get(i) );
			}
			return ret;
		}
		return ret;
		
	}
	
	/**
	 * Counts cached pages from page 1 until the first missing one. For example, with "x:1" and
	 * "x:2" cached but not "x:3", it returns 2. It returns 0 if page 1 is missing, and also if
	 * pages 1 through 99 are all cached.
	 */
	public int getMaxPage( String strName )
	{
		for ( int i = 1 ; i < 100; i ++ )
		{
			String strKey = strName + ":" + i  ;
			if (!mhasResult.containsKey( strKey ))
			{
				return  i - 1;
			}
		}
		return 0;
	}
	/**
	 * Loads cached board pages again and adds one new page when bMore is set or nothing is cached
	 * yet. For example, with two cached pages and bMore true, pages 1–2 come from the cache and
	 * page 3 is fetched. The "borad" prefix must match the key built in _getBoardInfos.
	 */
	List<TitleInfo> getBoardInfos(   boolean bMore  )
	{
		int  i = getMaxPage("borad");
		if ( i <= 0 || bMore )
		{
			i++;
		}
		List<TitleInfo> ret = new ArrayList<TitleInfo>();
		for ( int k =1; k <=  i ; k ++ )
		{
			List<TitleInfo> aryTitles = _getBoardInfos( k );
			for ( int j = 0; j < aryTitles.size(); j ++ )
			{
				ret.add( aryTitles.get(j) );
			}
		}
		return  ret;
	}
	
	/**
	 * Same paging rule as getBoardInfos, applied to category pages loaded with _getTitles2.
	 */
	List<TitleInfo> getTitles2(  String strKey,  boolean bMore  )
	{
		utility.Log("","getTitles " + strKey );
		int  i = getMaxPage(strKey);
		if ( i <= 0 || bMore )
		{
			i++;
		}
		List<TitleInfo> ret = new ArrayList<TitleInfo>();
		for ( int k =1; k <=  i ; k ++ )
		{
			List<TitleInfo> aryTitles = _getTitles2( strKey , k );
			for ( int j = 0; j < aryTitles.size(); j ++ )
			{
				ret.add( aryTitles.get(j) );
			}
		}
		return  ret;
	}
	
	/**
	 * Same paging rule, applied to keyword search pages from _getTitles3.
	 */
	List<TitleInfo> Search(  String strKey,  boolean bMore  )
	{
		utility.Log("","getTitles " + strKey );
		int  i = getMaxPage(strKey);
		if ( i <= 0 || bMore )
		{
			i++;
		}
		List<TitleInfo> ret = new ArrayList<TitleInfo>();
		for ( int k =1; k <=  i ; k ++ )
		{
			List<TitleInfo> aryTitles = _getTitles3( strKey , k );
			for ( int j = 0; j < aryTitles.size(); j ++ )
			{
				ret.add( aryTitles.get(j) );
			}
		}
		return  ret;
	}
	/**
	 * Chooses the cache prefix the same way _getTitles does, with a non-zero boiadID taking
	 * precedence. Note that the arguments are passed to _getTitles in its own order, topID first.
	 */
	List<TitleInfo> getTitles(int  boiadID ,int topID , boolean bMore  )
	{
		utility.Log("","getTitles " + boiadID );
		int  i;
		if (boiadID != 0)
			 i = getMaxPage("boiadID:" + boiadID );
		else
			 i = getMaxPage("topid:" + topID );
		if ( i <= 0 || bMore )
		{
			i++;
		}
		List<TitleInfo> ret = new ArrayList<TitleInfo>();
		for ( int k =1; k <=  i ; k ++ )
		{
			List<TitleInfo> aryTitles = _getTitles( topID, boiadID , k );
			for ( int j = 0; j < aryTitles.size(); j ++ )
			{
				ret.add( aryTitles.get(j) );
			}
		}
		return  ret;
	}
	/**
	 * Loads one page of the board list. Unlike the title fetchers, it takes the view count from
	 * "count" and does not filter entries through IsValid.
	 */
	List<TitleInfo> _getBoardInfos( int nPage )
	{
		List<TitleInfo> aryTitles = new ArrayList<TitleInfo>();
		String strKey ="borad:" + nPage + "" ;
		if ( mhasResult.containsKey( strKey ) )
		{
			aryTitles = mhasResult.get( strKey );
			if ( aryTitles != null && aryTitles.size () > 0 )
			{
				return aryTitles;
			}
		}
		String strUrl ="http://api.shupeng.com/board?psize=10&p=" + nPage;
		String strRes = getHttpRes( strUrl );
		
		try {
			JSONObject obj = new JSONObject( strRes );
			if ( obj == null )
			{
				return aryTitles;
			}
			JSONObject objResult = obj.getJSONObject( "result" );
			if ( objResult == null )
			{
				return aryTitles;
			}
			JSONArray bookArray = null;
			try
			{
				 bookArray = objResult.getJSONArray( "booklist" ); 
			}
			catch( Exception e )
			{};
			
			if ( bookArray == null || bookArray.length() <= 0 )
			{
				bookArray = objResult.getJSONArray( "boardlist" );
			}
			for ( int i = 0; i < bookArray.length(); i ++ )
			{
				JSONObject objBook = bookArray.getJSONObject( i );
				TitleInfo info = new TitleInfo();
				info.mbookID = getJsonInt( objBook,"id");
				info.mstrDes = getJsonString( objBook, "intro" );
				info.mnViewcount = getJsonInt(objBook,"count");
				info.mStrThumb = getJsonString(objBook,"thumb");
				info.mStrName = getJsonString(objBook,"name");
				info.mStrTitle = info.mStrName ;
				 aryTitles.add( info );
			
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if ( aryTitles != null && aryTitles.size() > 0 )
		{
			saveResult( aryTitles, strKey );
		}
		return aryTitles;
	}
	// during the first hour after start, hide titles matching the blocked keywords
	public static boolean IsValid( TitleInfo info )
	{
		{
			// Outside this window the method returns true for every entry. Inside it, any title
			// containing one of the listed keywords is dropped. Because the checked title includes
			// the author, a keyword in the author's name also matches.
			if ( MoxiangResMgr.instance().getstartTime() <= 3600 )
			{
				if ( !mainActivity.sbIsGfan && !mainActivity.sbIsNormal)
				{
				}
				if (info != null  &&  info.mStrTitle != null )
				{
					if ( info.mStrTitle.contains("青年文摘") ||
							info.mStrTitle.contains("乔布斯") ||
							info.mStrTitle.contains("好妈妈胜过好老师") ||
							info.mStrTitle.contains("喜羊羊") ||
							info.mStrTitle.contains("喜洋洋") ||
							info.mStrTitle.contains("海贼王") ||
							info.mStrTitle.contains("火影") ||
							info.mStrTitle.contains("死神") ||
							info.mStrTitle.contains("龙珠") ||
							info.mStrTitle.contains("蓝精灵") ||
							info.mStrTitle.contains("蓝猫") ||
							info.mStrTitle.contains("柯南") ||
							info.mStrTitle.contains("多啦") ||
							info.mStrTitle.contains("蜡笔") ||
							info.mStrTitle.contains("坏蛋是怎样") ||
							info.mStrTitle.contains("失恋33天") ||
							info.mStrTitle.contains("孙红雷") ||
							info.mStrTitle.contains("历史是个什么玩意")
							)
					{
						return false;
					}
				}
			}
			return true;
		}
	}
	
}
