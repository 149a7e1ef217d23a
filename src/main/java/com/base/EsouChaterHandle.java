/*
 * Turns a SAX stream into a list of chapters. startElement opens a new EsuoChater for each item
 * element, characters gathers the text, and endElement stores the gathered text as chapter_name or
 * sort. The chapter is appended to mEsuoChapters when its item element closes.
 */
package com.base;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the chapter_list.m reply: one EsuoChater per <item>.
 */
public class EsouChaterHandle extends DefaultHandler {

	public static class EsuoChater
	{
		public String chapter_name = "";
		public int sort = 0;
	}

	public List<EsuoChater> mEsuoChapters = new ArrayList<EsuoChater>();
	private EsuoChater mCurChapter = null;
	private final String node_tag = "item";
	/**
	 * The text of the element being read. It is cleared at every start and end tag, so only the
	 * text since the last tag reaches endElement.
	 */
	StringBuffer readData = new StringBuffer();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		if (localName.equals(node_tag))
			mCurChapter = new EsuoChater();
		readData.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		readData.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		String strValue = readData.toString().trim();
		// Fields outside an open item are ignored, because mCurChapter is null there.
		if (mCurChapter != null)
		{
			if (localName.equals("chapter_name"))
				mCurChapter.chapter_name = strValue;
			else if (localName.equals("sort"))
				mCurChapter.sort = baseutil.getStr2Int(strValue, 0);
			else if (localName.equals(node_tag))
			{
				mEsuoChapters.add(mCurChapter);
				mCurChapter = null;
			}
		}
		readData.setLength(0);
	}
}
