/*
 * Builds search and item-list queries on BASE_URL, fetches each one through httputility, and turns
 * the JSON "list" array into TitleInfo objects flagged mbIsDouDou. Item lists are cached in memory
 * by full URL under a lock on mhasResult; searches are not cached.
 */
package com.ui;

import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.httputility;
import com.ts.ysdw.utility;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The audio search client: search results and the items under a result, kept in memory.
 */
public class Doudoures {

	static Doudoures _instance = null;
	HashMap<String, List<TitleInfo>> mhasResult = new HashMap<String, List<TitleInfo>>();

	public static Doudoures instance()
	{
		if (_instance == null)
			_instance = new Doudoures();
		return _instance;
	}

	public static String EncodeUrl(String str, String charset)
	{
		return LanrenRes.EncodeUrl(str, charset);
	}

	public List<TitleInfo> Search(String strKey)
	{
		try
		{
			// An encoding failure gives an empty list, not null.
			return getList(utility.BASE_URL + "doudou/search?key=" + URLEncoder.encode(strKey, "UTF-8"));
		}
		catch (Exception e)
		{
			return new ArrayList<TitleInfo>();
		}
	}

	/**
	 * The items under a result; with bOnlyCache null unless they were loaded before.
	 */
	public List<TitleInfo> GetItemByParetCode(String strCode, String strFlag, boolean bOnlyCache)
	{
		// Code and flag go into the URL unencoded, and the whole URL serves as the cache key.
		String strUrl = utility.BASE_URL + "doudou/items?code=" + strCode + "&flag=" + strFlag;
		synchronized (mhasResult)
		{
			if (mhasResult.containsKey(strUrl))
				return new ArrayList<TitleInfo>(mhasResult.get(strUrl));
		}
		if (bOnlyCache)
			return null;
		// The fetch runs outside the lock, so two callers that miss together both fetch and the
		// later put wins. Empty results are not stored and are fetched again on the next call.
		List<TitleInfo> infos = getList(strUrl);
		if (infos.size() > 0)
		{
			synchronized (mhasResult)
			{
				mhasResult.put(strUrl, new ArrayList<TitleInfo>(infos));
			}
		}
		return infos;
	}

	List<TitleInfo> getList(String strUrl)
	{
		List<TitleInfo> infos = new ArrayList<TitleInfo>();
		String str = httputility.Instance().getHttpRes(strUrl, false);
		if (str == null)
			return infos;
		try
		{
			// A missing key gives "" from optString and 0 from optInt. A parse error ends the loop
			// but keeps the items already added.
			JSONArray jsonArray = new JSONObject(str).getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject item = jsonArray.getJSONObject(i);
				TitleInfo info = new TitleInfo();
				info.mStrTitle = item.optString("name");
				info.mncodeID = item.optString("id");
				info.mstrFlag = item.optString("restype");
				info.mItemCount = item.optInt("sections");
				info.mnPopular = item.optInt("hot");
				info.mStrUrl = item.optString("path");
				info.mBroadcaster = item.optString("announcer");
				info.mStrThumb = item.optString("cover");
				info.mstrDes = item.optString("desc");
				info.mbIsDouDou = true;
				infos.add(info);
			}
		}
		catch (Exception e)
		{
			utility.Log("", "Doudoures " + e);
		}
		return infos;
	}
}
