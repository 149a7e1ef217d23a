/*
 * Fetches audiobook listings, book details and chapter resource pages from a remote JSON service
 * and turns each element of the reply's "list" array into a TitleInfo. Every request carries a
 * token. The token comes from the static field if set, then from saved preferences, then from
 * freetoken. When a listing comes back empty before any successful registration, AutoRegister
 * posts for a new token, saves it to preferences, and the listing is retried once. Chapter
 * resource pages are also stored in a cache file named by the MD5 of the token-free URL. That file
 * is read back when the network returns nothing.
 */
package com.ui;

import android.util.Log;

import com.base.EsouParser;
import com.cellcom.MD5;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.config;
import com.ts.ysdw.httputility;
import com.ts.ysdw.utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a result map and a registration flag on a lazily created singleton, while the token is a
 * static field shared by every instance.
 */
public class LanrenRes {
	
	static LanrenRes _instance = null;
	/**
	 * Keyed by a caller-chosen name. Written only by saveResult and read only by getResultFromMen,
	 * each of which copies the list.
	 */
	HashMap<String,List<TitleInfo>> mhasResult = new HashMap<String,List<TitleInfo>>();
	int iCount = 0;
	/**
	 * Becomes true once a listing fetched right after AutoRegister returns items. From then on,
	 * empty listings no longer trigger registration.
	 */
	boolean bIsInit = false;
	
	public static LanrenRes instance(){
		if(_instance == null){
			_instance = new LanrenRes();
		}
		return _instance;
	}

	/**
	 * An empty or null value means the token is not loaded yet. getToken fills it from
	 * preferences, and AutoRegister overwrites it.
	 */
	public static String sStrToken = "";
	static public StringBuffer strBuff = new StringBuffer();
	/**
	 * Stores a new list holding the same TitleInfo objects, so later changes to the caller's list
	 * do not alter the stored one. A null or empty list is ignored, which leaves any earlier entry
	 * under that name in place.
	 */
	void saveResult(List<TitleInfo> infos,String strname){
		if(infos != null && infos.size() > 0){
			List<TitleInfo> infos2 = new ArrayList<TitleInfo>();
			for(int i = 0;i < infos.size();i ++){
				TitleInfo t = infos.get(i);
				infos2.add(t);
			}
			mhasResult.put(strname,infos2);
		}
	}

	/**
	 * Always returns a fresh list, never null: a copy of the stored entries, or an empty list when
	 * the name was never saved.
	 */
	List<TitleInfo> getResultFromMen(String strname){
		List<TitleInfo> infos = new ArrayList<TitleInfo>();
		if (mhasResult.containsKey(strname)){
			List<TitleInfo> infos2 = mhasResult.get(strname);
			for(int i = 0;i < infos2.size();i ++){
				TitleInfo t = infos2.get(i);
				infos.add(t);
			}
			return infos;
		}
		return infos;
	}
	
	/**
	 * Percent-encodes only characters that take two or more bytes in the platform default charset,
	 * leaving ASCII (spaces and '&' included) as is. For example, with UTF-8, "a中" becomes
	 * "a%E4%B8%AD". If the charset is unsupported, the untouched input is returned.
	 */
	public static String EncodeUrl(String str,String charset) {
		try {
			String s = "";
			for (int i = 0; i < str.length(); i++) {
				char charc = str.charAt(i);
				String tmp = charc + "";
				if (tmp.getBytes().length >= 2) {
					s += URLEncoder.encode(tmp, charset);
				} else {
					s += tmp;
				}
			}
			return s;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
    }
	
	/**
	 * Uses the same multi-byte test, but writes a decimal character reference instead. For
	 * example, '中' (code 20013) becomes "&#20013;".
	 */
	public static String htmlEncode(String str)
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			String strTmp = c + "";
			if (strTmp.getBytes().length >= 2)
			{
				buffer.append("&#");
				buffer.append((int) c + "");
				buffer.append(";");
			}
			else
			{
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Lookup order is the static field, then the "token" preference, then freetoken. The
	 * preference value is copied into sStrToken even when null.
	 */
	String getToken(){
		if(sStrToken != null && sStrToken.length() > 0){
			return sStrToken;
		}else{
			sStrToken = utility.Instance().getPreferencesValue(null, "token", null);
			
			if(sStrToken == null || sStrToken.length() <= 0){
		        // This fallback token is not stored in sStrToken, so every later call reads
		        // preferences again until AutoRegister saves a real token.
		        return freetoken.getToken();
			}else{
				return sStrToken;
			}
		}
	}
	/**
	 * Blocks on network I/O, so on Android it must run off the main thread. It reads the whole
	 * reply into a buffer, decodes it as UTF-8, and takes its "token" field.
	 */
	public void AutoRegister(){
		HttpPost req = new HttpPost( 
				"http://www.yytingting.com/yyting/usercenter/AutoRegister.action?regid=MzEwMjYwMDAwMDAwMDAw&regmei=MDAwMDAwMDAwMDAwMDAw");
		String strPost="";
	    try {
	    	StringEntity se = new StringEntity(strPost, "UTF-8");
	    	se.setContentType("text/xml");
	    	req.setHeader("X-Yy-Client","Android2.2/yyting/unknown/sdk/ch_hiapk/49");
	    	req.setHeader("Accept-Encoding","gzip,deflate,sdch");
	    	req.setHeader("ClientVersion","3.7.1");
	    	req.setHeader("connection","Keep-Alive");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpClient clients =new DefaultHttpClient();
		HttpResponse response = null;
		// The 50 KB is only a starting capacity; the buffer grows as chunks are appended.
		ByteArrayBuffer buff=new ByteArrayBuffer(50*1024);
		try {
			response = clients.execute(req);

			InputStream is = response.getEntity().getContent();  
			byte []bytes = new byte[1024];
			int nbytes;
			BufferedInputStream reader = new BufferedInputStream(is);
			while ((nbytes = reader.read(bytes, 0, 1024)) > 0) {
				buff.append(bytes,0, nbytes);
			}
		}catch(IOException e) {
			e.printStackTrace();
		}
		
		String str=null;
		try {
			str = new String(buff.buffer(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.v("","AutoRegister:"+str);
		try {
			// A missing "token" key or unparseable text throws JSONException, which is caught
			// here, so sStrToken keeps its previous value.
			JSONObject ip = new JSONObject(str);
			if(ip != null){
				sStrToken = ip.getString("token");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Only a non-empty token is persisted, so getToken can find it later through preferences.
		if(sStrToken != null && sStrToken.length() > 0){
			utility.Instance().SaveStringPreference(null, "token", sStrToken);
		}
	}

	/**
	 * Fetches once, and on an empty result registers and retries a single time. If the retry is
	 * also empty, bIsInit stays false, so the next empty listing registers again.
	 */
	public List<TitleInfo> GetClientTypeResource(String id){

		List<TitleInfo> infos =_GetClientTypeResource(id);
		if(!bIsInit && (infos == null || infos.size() <= 0)){
			AutoRegister();
			infos =_GetClientTypeResource(id);
			if(infos != null && infos.size() > 0){
				bIsInit =true;
			}
		}
		return infos;
	}
	/**
	 * Requests page 0 with up to 100 items of the given type. Returns null when the HTTP helper
	 * returns null. Otherwise it returns the items that pass IsValid, or the items parsed so far
	 * if the JSON breaks partway.
	 */
	public List<TitleInfo> _GetClientTypeResource(String id) {

		String url = "http://www.yytingting.com/yyting/bookclient/ClientTypeResource.action?type="+id+"&pageNum=0&pageSize=100&token="+getToken();
		List<TitleInfo> infos = new ArrayList<TitleInfo>();
		String  str =httputility.Instance().getHttpRes2(url, true, null, true);
		Log.v("","GetClientTypeResource:"+url);
		if(str == null){
			return null;
		}try {				
			JSONObject tmp = new JSONObject(str);
			if(tmp != null){
				// getJSONArray throws when "list" is absent. The catch below then returns the list
				// as it stands, empty in that case.
				JSONArray jsonArray = tmp.getJSONArray("list");		
				for(int i = 0; i < jsonArray.length(); i++){
					JSONObject item = jsonArray.getJSONObject(i);
					if(item != null){
						TitleInfo info = new TitleInfo();
						getItemData(info,item);
						if(IsValid(info)){
							infos.add(info);	
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return infos;
	}

	/**
	 * Follows the same flow as _GetClientTypeResource but with no IsValid filter: null when there
	 * is no reply, otherwise every object in "list".
	 */
	public List<TitleInfo> ClientGetBookDetail(String id) {

		String url = "http://yytingting.com/yyting/bookclient/ClientGetBookDetail.action?id="+id+"&token="+getToken();
		List<TitleInfo> infos = new ArrayList<TitleInfo>();
		String  str =httputility.Instance().getHttpRes2(url, true, null, true);
		Log.v("","AutoRegister:"+str);
		if(str == null){
			return null;
		}try {				
			JSONObject tmp = new JSONObject(str);
			if(tmp != null){
				JSONArray jsonArray = tmp.getJSONArray("list");		
				for(int i = 0; i < jsonArray.length(); i++){
					TitleInfo info = new TitleInfo();
					JSONObject item = jsonArray.getJSONObject(i);
					if(item != null){
						getItemData(info,item);
						infos.add(info);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return infos;
	}

	/**
	 * Tries the network first, then the cache for the same book, page and size. A reply that
	 * parses into at least one item is written back to the cache.
	 */
	public List<TitleInfo> ClientGetBookRes(String id,int Page,int pagesize) {
		String url = "http://yytingting.com/yyting/bookclient/ClientGetBookResource.action?bookId="+id+"&pageNum="+Page+"&pageSize="+pagesize+"&token="+getToken();
		// cache key: same request without the token
		String BaseUrl = "http://yytingting.com/yyting/bookclient/ClientGetBookResource.action?bookId="+id+"&pageNum="+Page+"&pageSize="+pagesize;
		List<TitleInfo> infos = new ArrayList<TitleInfo>();		
		String str=null;
		boolean bNeedSave = true;
		// str was just set to null, so this branch always runs and the request is always
		// attempted.
		if(str == null || str.length() > 0){
			Log.v("","Zip getHttpRes2:");
			str =httputility.Instance().getHttpRes2(url, true, null, true);
		}
		if(str == null || str.length() <= 0){
			str = getHttpResFromCache(BaseUrl);
			// Text that came from the cache is not written back to it.
			bNeedSave = false;
		}
		
		Log.v("","AutoRegister:"+str);
		if(str == null){
			return null;
		}try {				
			JSONObject tmp = new JSONObject(str);
			if(tmp != null){
				JSONArray jsonArray = tmp.getJSONArray("list");	
				for(int i = 0; i < jsonArray.length(); i++){
					TitleInfo info = new TitleInfo();
					JSONObject item = jsonArray.getJSONObject(i);
					if(item != null){
						getBookRes(info,item);
						infos.add(info);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Requiring parsed items keeps an error page or an empty reply from overwriting a good
		// cached copy.
		if(bNeedSave && str != null && str.length() > 0 && infos != null && infos.size() > 0){
			saveHttpRes2Cache(BaseUrl,str);
		}
		return infos;
	}
	/**
	 * Maps a chapter entry onto TitleInfo: path becomes the URL and section becomes the
	 * description. Any missing key leaves "" through getJsonString.
	 */
	void getBookRes(TitleInfo info,JSONObject item){
		info.mStrTitle = getJsonString(item,"name");
		info.mStrUrl = getJsonString(item,"path");
		info.mncodeID = getJsonString(item,"id");
		info.mstrDes = getJsonString(item,"section");
		utility.Log("","AutoRegister name:"+info.mStrTitle);
	}
	/**
	 * Missing string fields become "". Missing or non-numeric "hot" and "sections" become 0.
	 */
	void getItemData(TitleInfo info,JSONObject item){
		info.mStrTitle = getJsonString(item,"name");
		info.mBroadcaster = getJsonString(item,"announcer");
		info.mAuthor = getJsonString(item,"author");
		info.mStrThumb = getJsonString(item,"cover");
		info.mstrDes = getJsonString(item,"desc");
		info.mncodeID = getJsonString(item,"id");
		info.mnPopular = getJsonInt(item,"hot");
		info.mResType = getJsonString(item,"type");
		info.mItemCount = getJsonInt(item,"sections");
		info.mstrFlag = getJsonString(item,"restype");
		info.mStatus = getJsonString(item,"state");
		utility.Log("","AutoRegister name:"+info.mStrTitle);
	}
	static boolean IsValid(TitleInfo info){
			return MoxiangMgr.IsValid(info);
	}
	
	/**
	 * Any exception, including a missing key, yields "" rather than null, so callers never see
	 * null fields from here.
	 */
	String getJsonString(JSONObject item,String key){
		String s="";
		try{
    		s = item.getString(key);
    	}catch(Exception e){
    		
    	}
		return s;
	}
	/**
	 * Yields 0 whenever the key is missing or its value cannot be read as an int.
	 */
	int getJsonInt(JSONObject item,String key){
		int i = 0;
		try{
			i = item.getInt(key);
    	}catch(Exception e){
    		
    	}
		return i;
	}
	
	/*
	 * 把网络数据保存在缓存里
	 */
	public void saveHttpRes2Cache(String strUrl,String httpRes){
		// The path is the record path plus "/cache/" plus the MD5 of the URL. getHttpResFromCache
		// builds the same path, so the two must stay in step.
		String strTmpDir = config.getRecordPath() + "/" + "cache";
		
		String strFileName = strTmpDir;
		String strName = null;
		
		
		try {
			strName = MD5.MD5Encode(strUrl);
			strFileName += ("/" + strName);
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// If hashing failed, strName is null and nothing is written.
		if(httpRes != null && strName != null){
			EsouParser.Instance().initDir();
			EsouParser.Instance().SavetoZipfile(httpRes, strFileName,strName);
			utility.Log("", "SavetoZipfile: " + strFileName);
		}
		
	}
	/*
	 * 从缓存中获取数据
	 */
	public String getHttpResFromCache(String strUrl){
		String httpRes = null;
	
		// Derives the same file path as saveHttpRes2Cache. Returns null when hashing fails or the
		// file is missing or empty.
		String strTmpDir = config.getRecordPath() + "/" + "cache";
		
		String strFileName = strTmpDir;
		
		String strName = null;
		try {
			strName = MD5.MD5Encode(strUrl);
			strFileName += ("/" + strName);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		utility.Log("", "getStrFromZipFile:" + strFileName);

		
		if(strName != null){
			File f = new File(strFileName);
			if(f != null && f.isFile() && f.length() > 0 ){
				httpRes = EsouParser.Instance().getStrFromZipFile(strFileName);
				utility.Log("", "getStrFromZipFile:" + (httpRes != null ? httpRes.length() : 0) );
			}
		}
		return httpRes;
	}
}
