package com.ts.ysdw;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

/**
 * Plain HTTP GET returning the body as text.
 */
public class httputility {
	static httputility sInstance = null;
	String mStrUserAgent = "ysdw";

	public static httputility Instance()
	{
		if (sInstance == null)
			sInstance = new httputility();
		return sInstance;
	}

	/**
	 * Names the app and its version in the requests.
	 */
	public void initPara()
	{
		mStrUserAgent = "ysdw/" + mainActivity.sVersionCode;
	}

	/**
	 * The body decoded as the server says (UTF-8 when it says nothing); null on failure.
	 */
	public String getHttpRes(String strUrl, boolean bAcceptGzip)
	{
		return getHttpRes2(strUrl, bAcceptGzip, null, false);
	}

	/**
	 * As getHttpRes; strCharset overrides the server's charset, and bClientHead sends the audio
	 * catalogue's client headers.
	 */
	public String getHttpRes2(String strUrl, boolean bAcceptGzip, String strCharset, boolean bClientHead)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("User-Agent", mStrUserAgent);
			if (bAcceptGzip)
				conn.setRequestProperty("Accept-Encoding", "gzip");
			if (bClientHead)
			{
				conn.setRequestProperty("X-Yy-Client", "Android2.2/yyting/unknown/sdk/ch_hiapk/49");
				conn.setRequestProperty("ClientVersion", "3.7.1");
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			if ("gzip".equalsIgnoreCase(conn.getContentEncoding()))
				in = new GZIPInputStream(in);
			if (strCharset == null)
				strCharset = getCharset(conn.getContentType());
			return new String(readAll(in), strCharset);
		}
		catch (Exception e)
		{
			utility.Log("", "getHttpRes " + strUrl + " " + e);
			return null;
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
	}

	static String getCharset(String strContentType)
	{
		if (strContentType != null)
		{
			int nPos = strContentType.toLowerCase().indexOf("charset=");
			if (nPos >= 0)
				return strContentType.substring(nPos + 8).replace("\"", "").split(";")[0].trim();
		}
		return "UTF-8";
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	/**
	 * The text of the first entry of the zip, in strCharset (UTF-8 when null); null if none.
	 */
	public static String getStringFromZip(ZipInputStream zis, String strCharset)
	{
		try
		{
			if (zis.getNextEntry() == null)
				return null;
			return new String(readAll(zis), strCharset != null ? strCharset : "UTF-8");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
