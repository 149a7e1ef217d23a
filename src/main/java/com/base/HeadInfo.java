package com.base;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Where a download link really leads, its size and whether it can be resumed.
 */
public class HeadInfo {
	public int mLeght = 0;
	public boolean mIsAcceptRanges = false;

	/**
	 * Follows the redirects of strUrl and fills info from the final reply; null on failure.
	 */
	public String getRealUrl(String strUrl, HeadInfo info)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() / 100 != 2)
				return null;
			info.mLeght = conn.getContentLength();
			info.mIsAcceptRanges = "bytes".equalsIgnoreCase(conn.getHeaderField("Accept-Ranges"));
			return conn.getURL().toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
	}
}
