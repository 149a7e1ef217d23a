package com.zalratec;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a block of text into the lines that are read aloud one after another: a line ends at a
 * line break or after sentence punctuation (with the closing quotes that follow it). Each line
 * keeps its char offset in the block, so the reader can follow and resume the spoken line.
 */
public class TTsTextParser
{
	static TTsTextParser _instance = null;

	public static TTsTextParser instance()
	{
		if (_instance == null)
		{
			_instance = new TTsTextParser();
		}
		return _instance;
	}

	public static class PlayingText
	{
		public int mnOffset = 0;// 该行在整段文本中的位置
		public String mStrText = "";
		public int mnNextLinePos = 0;
		public String mStrPlayText = "";
	}

	static final String mStrEndChars = "。！？；…．!?;";
	static final String mStrCloseChars = "”’」』）)》】\"'";
	static final String mStrCommaChars = "，,";
	static final int LONGLINE = 80;
	static final int MAXLINE = 200;

	/**
	 * Lines of text from beginPos to the end (beginPos is clamped into the text), in order, with
	 * empty and blank pieces left out. The list may be changed by the caller.
	 */
	public List<PlayingText> ParserString(String text, int beginPos, int page)
	{
		List<PlayingText> list = new ArrayList<PlayingText>();
		if (text == null)
		{
			return list;
		}
		int nLen = text.length();
		int nStart = Math.max(0, Math.min(beginPos, nLen));
		int i = nStart;
		while (i < nLen)
		{
			char c = text.charAt(i);
			if (c == '\n' || c == '\r')
			{
				addLine(list, text, nStart, i);
				i++;
				nStart = i;
				continue;
			}
			i++;
			if (IsEndChar(text, i - 1))
			{
				// 连续的标点和后面的引号、括号归入同一行
				while (i < nLen && (IsEndChar(text, i) || mStrCloseChars.indexOf(text.charAt(i)) >= 0))
				{
					i++;
				}
				addLine(list, text, nStart, i);
				nStart = i;
			}
			else if ((i - nStart >= LONGLINE && mStrCommaChars.indexOf(c) >= 0) || i - nStart >= MAXLINE)
			{
				addLine(list, text, nStart, i);
				nStart = i;
			}
		}
		addLine(list, text, nStart, nLen);

		for (int n = 0; n < list.size(); n++)
		{
			PlayingText cur = list.get(n);
			cur.mnNextLinePos = (n + 1 < list.size()) ? list.get(n + 1).mnOffset : nLen;
		}
		return list;
	}

	boolean IsEndChar(String text, int pos)
	{
		char c = text.charAt(pos);
		if (c == '.')
		{
			// 数字中的小数点不断句，如 3.14
			return !(pos > 0 && pos + 1 < text.length()
					&& Character.isDigit(text.charAt(pos - 1))
					&& Character.isDigit(text.charAt(pos + 1)));
		}
		return mStrEndChars.indexOf(c) >= 0;
	}

	static boolean IsBlank(char c)
	{
		return Character.isWhitespace(c) || c == '\u3000' || c == '\u00a0';
	}

	void addLine(List<PlayingText> list, String text, int nBegin, int nEnd)
	{
		while (nBegin < nEnd && IsBlank(text.charAt(nBegin)))
		{
			nBegin++;
		}
		while (nEnd > nBegin && IsBlank(text.charAt(nEnd - 1)))
		{
			nEnd--;
		}
		if (nEnd <= nBegin)
		{
			return;
		}
		PlayingText line = new PlayingText();
		line.mnOffset = nBegin;
		line.mStrText = text.substring(nBegin, nEnd);
		list.add(line);
	}
}
