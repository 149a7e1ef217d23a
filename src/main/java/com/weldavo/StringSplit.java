package com.weldavo;

import java.util.ArrayList;
import java.util.List;

/**
 * The pieces of one spoken line, each with the pause in ms to keep before it. TTSEngine has
 * already taken the long and short pause marks (。，；： etc.), quotes and spaces out of the line,
 * so the marks left to split at are the enumeration comma, ellipsis, dash, tilde and the ASCII
 * sentence marks. Overlong runs are cut without a pause so a stop is noticed between pieces.
 */
public class StringSplit
{
	static final String mStrPauseShort = "、～~·/|";
	static final String mStrPauseLong = "…—.?:";
	static final int DELAY_SHORT = 150;
	static final int DELAY_LONG = 300;
	static final int MAXPIECE = 50;

	List<String> mListStr = new ArrayList<String>();
	List<Integer> mListDelay = new ArrayList<Integer>();
	int mnCur = 0;

	/**
	 * Splits strText; nFirstDelay is the pause before the first piece. Returns the number of
	 * pieces (at least one, possibly empty).
	 */
	public int ParserString(String strText, int nFirstDelay)
	{
		mListStr.clear();
		mListDelay.clear();
		mnCur = 0;
		if (strText == null)
		{
			strText = "";
		}
		StringBuilder sb = new StringBuilder();
		int nDelay = nFirstDelay;
		int nLen = strText.length();
		for (int i = 0; i < nLen; i++)
		{
			char c = strText.charAt(i);
			int nPause = 0;
			if (c == '.' && i > 0 && i + 1 < nLen && Character.isDigit(strText.charAt(i - 1))
					&& Character.isDigit(strText.charAt(i + 1)))
			{
				nPause = 0;
			}
			else if (mStrPauseLong.indexOf(c) >= 0)
			{
				nPause = DELAY_LONG;
			}
			else if (mStrPauseShort.indexOf(c) >= 0)
			{
				nPause = DELAY_SHORT;
			}
			if (nPause > 0)
			{
				if (sb.length() > 0)
				{
					add(sb.toString(), nDelay);
					sb.setLength(0);
					nDelay = 0;
				}
				// 连续的停顿符号取最长的停顿
				nDelay = Math.max(nDelay, nPause);
				continue;
			}
			sb.append(c);
			if (sb.length() >= MAXPIECE)
			{
				add(sb.toString(), nDelay);
				sb.setLength(0);
				nDelay = 0;
			}
		}
		if (sb.length() > 0 || mListStr.size() == 0)
		{
			add(sb.toString(), nDelay);
		}
		return mListStr.size();
	}

	void add(String str, int nDelay)
	{
		mListStr.add(str);
		mListDelay.add(nDelay);
	}

	public String getCurString()
	{
		if (mnCur < mListStr.size())
		{
			return mListStr.get(mnCur);
		}
		return "";
	}

	public int getCurDelay()
	{
		if (mnCur < mListDelay.size())
		{
			return mListDelay.get(mnCur);
		}
		return 0;
	}

	/** Moves to the next piece; false when there is none. */
	public boolean Next()
	{
		if (mnCur + 1 < mListStr.size())
		{
			mnCur++;
			return true;
		}
		return false;
	}
}
