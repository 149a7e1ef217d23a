/*
 * Fills one chapter item from a SAX parse. Text events append to a shared buffer, and each end tag
 * copies that buffer into the item field named by the element, then empties it. The item is made
 * in the constructor and read by callers through the public field after parsing. It is never
 * replaced, so a second parse with the same handler writes into the same item again.
 */
package com.base;

import android.util.Log;

import com.zalratec.HtmlTransfer;
import com.ui.ChapterReadView;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EsouChaterDataHandle extends DefaultHandler
{
	public EsuoChaterItem mCurChapterData = null;
	private String nodeName = null;
	private final String node_tag = "item";
	/**
	 * Holds the text gathered since the last end tag; the parser may split one element's text over
	 * several characters calls, so pieces are appended rather than assigned.
	 */
	StringBuffer readData = new StringBuffer();
	private int monpoint_count = -1;
	private String[] MonitoryPointDetail;
	private boolean isReadBlogInfo = false;

	public EsouChaterDataHandle()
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
		isReadBlogInfo = true;
		// Records the latest opened element so endElement can tell a leaf's own end tag from an
		// enclosing one.
		nodeName = localName;
	}

	public void characters(char[] ch, int start, int length)
	{
		String word = new String(ch, start, length);
		if (word.length() != 0)
		{
			readData.append(word);

		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		String value = readData.toString();
		// Only an element's own end tag sets its field; a parent's end tag follows its last child.
		if (mCurChapterData != null && localName.equals(nodeName))
		{
			if (nodeName.equals("chapter_name"))
			{
				mCurChapterData.chapter_name = value;
			}
			else if (nodeName.equals("chapter_count"))
			{
				// Numeric fields go through baseutil.getStr2Int with 0 as its second argument.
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
			else if (nodeName.equals("content"))
			{
				// An empty content element leaves any earlier content unchanged.
				if (value.length() > 0)
				{
					// 如果采用原生的阅读器
					if (ChapterReadView.mbUsingTxtReader)
					{
						// For the text reader, markup line breaks become real ones before the rest
						// of the HTML conversion: "a<br/>b" turns into "a\nb" first.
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
			else if (nodeName.equals("gid"))
			{
				mCurChapterData.gid = baseutil.getStr2Int(value, 0);
			}
			else if (nodeName.equals("nid"))
			{
				mCurChapterData.nid = baseutil.getStr2Int(value, 0);
			}
			else if (nodeName.equals("time"))
			{
				mCurChapterData.time = baseutil.getStr2Int(value, 0);
			}
		}
		// After this, nodeName names the element just closed, so the next end tag passes the check
		// only if a new element opened in between.
		nodeName = localName;
		isReadBlogInfo = false;
		// Emptying the buffer on every end tag keeps one field's text out of the next; text seen
		// before a child's start tag is not cleared and becomes part of that child's value.
		readData.setLength(0);
		Log.v("", "nodeName:" + nodeName + " value:" + value);
	}

}
