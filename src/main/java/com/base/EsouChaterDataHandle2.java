/*
 * Parses a list of entries into chapter items. Each joke start tag opens a new item, and child end
 * tags copy the gathered text into its fields. The joke end tag appends the item to the public
 * list and drops the reference, so callers read mEsuoChapters after parsing. Text pieces pass a
 * joining rule keyed on strLast: a piece that follows one whose trimmed end is not a character in
 * ChinesSpit is itself trimmed before it is appended.
 */
package com.base;

import android.util.Log;

import com.zalratec.HtmlTransfer;
import com.ts.ysdw.utility;
import com.ui.ChapterReadView;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EsouChaterDataHandle2 extends DefaultHandler
{
	public List<EsuoChaterItem> mEsuoChapters = new ArrayList<EsuoChaterItem>();
	public EsuoChaterItem mCurChapterData = null;
	String EngSpit = "!,.;:\r\n";	// 英文的间断符
	String ChinesSpit = "\uff0e\u3002\uff0c\u3001\uff1b\uff1a\uff1f\uff01!,.;:\u00b7\u2026!\u25cb\u2014\u2014* \"\u201c\u201d\u301d\u301e\u2236\uff02\uff07\uff40()\u3014\u3015\u3008\u3009\u300a\u300b\u300c\u300d\u300e\u300f\u3016\u3017\u3010\u3011\uff08\uff09\uff3b\uff3d";
	String ChinesShortDelay = "\u00b7\u2026!\u25cb\u2014\u2014*";
	String StrChineseSpit1 = "\u00b7\u2299\u2460\u2295\u25ce\u0398\u2299\u25cf\u25cb\u00a4\u32a3\u3231\uff20\u306e\u25a0\u25a1\u2605\u2606\u25c6\u25c7\u25e3\u25e2 \u25e4\u25e5\u25b2\u25b3\u25bc\u25bd\u22bf\u25e2\u2582 \u2583 \u2584 \u2585 \u2586 \u2587 \u2588 \u2589 \u258a\u258b\u258c\u258d\u258e\u258f\u25a0 \u2593 \u56de \u25a1 \u3013\u2261\u2191\u2193\u2192\u2190\u2198\u2199\u2640\u2642\u2507\u2505\u2016$ @ * & # \u203b \u534d \u5350 \u221e\u03a8 \u00a7\u222e \u2116 \u2312 \uff0a\u2591 \u2592 \u25a3 \u25a4 \u25a5 \u25a6 \u25a7 \u25a8 \u25a9 \u25aa \u25ab \u25ac \u25c6 \u25c7 \u25c8 \u25ce \u25cf \u25d0 \u25d1 \u2609 \u260e \u260f \u261c \u261e \u263a \u263b \u263c \u2660 \u2661 \u2662 \u2663 \u2664 \u2665 \u2666 \u2667 \u2668 \u2669 \u266a \u266b \u266c \u266d\u266f ";
	String StrChineseSpit2 = "\u00b7\uff0e\u3002\uff0c\u3001\uff1b\uff1a\uff1f\uff01\u02c9\u02c7\u00a8`~ \u3005\uff5e\u2016\u2236\uff02\uff07\uff40\uff5c\u00b7\u2026 \u2014 \uff5e - \u3003\u2018\u2019\u201c\u201d\u301d\u301e\u3014\u3015\u3008\u3009\u300a\u300b\u300c\u300d\u300e\u300f\u3016\u3017\u3010\u3011\uff08\uff09\uff3b\uff3d\uff5b\uff5d\ufe3b\ufe3c\ufe44\ufe43 \"";
	/**
	 * Trimmed copy of the previous text piece; it is carried across elements within a joke and set
	 * to null when the joke ends.
	 */
	String strLast = "";
	private String nodeName = null;
	private final String node_tag = "item";
	StringBuffer readData = new StringBuffer();
	private int monpoint_count = -1;
	private String[] MonitoryPointDetail;
	private boolean isReadBlogInfo = false;
	
	// Strips leading and trailing ideographic spaces, blanks, tabs and line breaks
	String Trim(String str)
	{
		if(str!=null && str.length()>0)
		{
			StringBuffer sb = new StringBuffer();
			int nBegin = 0;
			int nEnd = str.length();
			
			for(int i=0; i<str.length(); i++)
			{
				if(str.charAt(i)==0x3000 || str.charAt(i)==' ' || str.charAt(i)=='\t' || str.charAt(i)=='\r'|| str.charAt(i)=='\n')
				{
					continue;
				}
				else
				{
					nBegin = i;
					break;
				}
			}
			
			// The backward scan stops at nBegin and moves nEnd onto each trailing blank; for "  ab
			// " nBegin is 2 and nEnd is 4, giving "ab", while a string with no trailing blank
			// keeps nEnd at its length.
			if(str.length()-1 > nBegin)
			{
				for(int i=str.length()-1; i>nBegin; i--)
				{
					if(str.charAt(i)==0x3000 || str.charAt(i)==' ' || str.charAt(i)=='\t' || str.charAt(i)=='\r'|| str.charAt(i)=='\n')
					{
						nEnd = i;
						continue;
					}
					else
					{
						break;
					}
				}
			}
			
			if(nBegin>=0 && nEnd>nBegin)
				str = str.substring(nBegin, nEnd);
		}
		return str;
	}

	public EsouChaterDataHandle2()
	{
		super();
		mCurChapterData = new EsuoChaterItem();
	}

	public void startDocument() throws SAXException
	{
	}

	public void endDocument() throws SAXException
	{
		super.endDocument();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		// Fields met outside any joke go into the constructor's item, or are skipped once a joke
		// end has set the reference to null.
		if(localName.equals("joke"))
			mCurChapterData = new EsuoChaterItem();
		isReadBlogInfo = true;
		nodeName = localName;
	}

	public void characters(char[] ch, int start, int length)
	{
		final String word = new String(ch, start, length);
		
		if(word.contains("\n"))
		{
			// Logs the index of the first line break in a piece that contains one.
			utility.Log("", "\u56de\u8f66 "+ word.indexOf("\n"));
		}
		if (word.length() != 0 )
		{
			// A piece following one that did not end in punctuation is joined trimmed
			if(strLast!=null && strLast.length()>0 && !ChinesSpit.contains(""+strLast.charAt(strLast.length()-1)))
			{
				// Only the current piece is trimmed: for pieces "ab\n" then "  cd", the first is
				// appended as is and the second as "cd", giving "ab\ncd".
				strLast=word.trim();
				strLast=Trim(strLast);
				readData.append(strLast);									
			}
			else
			{
				// The first piece of each joke lands here, since strLast is null or empty. So does
				// a piece after an all-whitespace one, because that piece trims to "".
				readData.append(word);	
				strLast=word.trim();				
				strLast = Trim(strLast);
			}
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		String value = readData.toString();
		// Only an element's own end tag sets its field; a parent's end tag follows its last child.
		if (mCurChapterData != null && localName.equals(nodeName))
		{
			// title fills chapter_name here, and text fills content below.
			if (nodeName.equals("title"))
			{
				mCurChapterData.chapter_name = value;
			}
			else if (nodeName.equals("chapter_count"))
			{
				mCurChapterData.chapter_count = baseutil.getStr2Int(value, 0);
			}
			else if (nodeName.equals("ctype"))
			{
				mCurChapterData.ctype = value;
			}
			else if (nodeName.equals("sort"))
			{
				mCurChapterData.sort = baseutil.getStr2Int(value, 0);
			}
			else if (nodeName.equals("text"))
			{
				if (value.length() > 0)
				{
					// 如果采用原生的阅读器
					if (ChapterReadView.mbUsingTxtReader)
					{
						mCurChapterData.content = value.replace("<br/>", "\n");
						if (mCurChapterData.content != null)
							mCurChapterData.content = HtmlTransfer.HtmlTransfer(mCurChapterData.content);
					}
					else
					{
						mCurChapterData.content = value;
					}
					
				}
			}
			else if (nodeName.equals("id"))
			{
				// One id element fills both nid and gid with the same number.
				mCurChapterData.nid = baseutil.getStr2Int(value, 0);
				mCurChapterData.gid = baseutil.getStr2Int(value, 0);
			}
			else if (nodeName.equals("id"))
			{
				mCurChapterData.nid = baseutil.getStr2Int(value, 0);
				mCurChapterData.gid = baseutil.getStr2Int(value, 0);
			}
			else if (nodeName.equals("time"))
			{
				mCurChapterData.time = baseutil.getStr2Int(value, 0);
			}
		}
		// This runs after the leaf check, so a joke with no children is still added; clearing
		// strLast keeps the next joke's first piece from being joined to this one's last.
		if(localName.equals("joke"))
		{
			if (mCurChapterData != null)
			{
				strLast = null;
				mEsuoChapters.add(mCurChapterData);
				mCurChapterData = null;
			}
		}
		// Like the buffer below, nodeName is reset on every end tag whether or not a field was
		// set.
		nodeName = localName;
		isReadBlogInfo = false;
		readData.setLength(0);
		Log.v("", "nodeName:" + nodeName + " value:" + value);
	}

}
