/*
 * Fetches a catalogue title's text once and keeps it on disk. The file lives under the record path
 * and is named by the MD5 of the full URL. IsFinish tells whether that file exists. getChapterData
 * reads the file, or else downloads the text and writes it there, so that later calls are served
 * from disk.
 */
package com.base;

import com.cellcom.MD5;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.config;
import com.ts.ysdw.httputility;
import com.ts.ysdw.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The text of a catalogue title, fetched once and kept on disk.
 */
public class HttpAnalyzer {
	static HttpAnalyzer sInstance = null;

	public static HttpAnalyzer instance()
	{
		if (sInstance == null)
			sInstance = new HttpAnalyzer();
		return sInstance;
	}

	static String getUrl(TitleInfo info)
	{
		// Relative URLs get BASE_URL in front. For example, "a/b.txt" becomes BASE_URL +
		// "a/b.txt".
		return info.mStrUrl.contains("http://") ? info.mStrUrl : utility.BASE_URL + info.mStrUrl;
	}

	File getFile(TitleInfo info)
	{
		try
		{
			// The same URL always maps to the same file name. Null comes back when hashing throws.
			return new File(config.getRecordPath() + "/title/" + MD5.MD5Encode(getUrl(info)) + ".txt");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * The title's text is already on disk.
	 */
	public boolean IsFinish(TitleInfo info)
	{
		File f = info != null && info.mStrUrl != null ? getFile(info) : null;
		return f != null && f.isFile();
	}

	/**
	 * The title's text, from disk or else from the server; null when neither has it.
	 */
	public String getChapterData(TitleInfo info)
	{
		if (info == null || info.mStrUrl == null)
			return null;
		File f = getFile(info);
		try
		{
			// The whole file is read and decoded as UTF-8, the same encoding used when it is
			// written below.
			if (f.isFile())
			{
				FileInputStream in = new FileInputStream(f);
				byte[] data = new byte[(int) f.length()];
				int nRead = 0;
				while (nRead < data.length)
					nRead += in.read(data, nRead, data.length - nRead);
				in.close();
				return new String(data, "UTF-8");
			}
			String strText = httputility.Instance().getHttpRes(getUrl(info), false);
			// Only a successful fetch is written, so a failed one leaves no file and IsFinish
			// stays false.
			if (strText != null)
			{
				f.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(f);
				out.write(strText.getBytes("UTF-8"));
				out.close();
			}
			return strText;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
