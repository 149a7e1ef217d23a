package com.ui;

/**
 * One sub-category of the book site: its group, its name and its query.
 */
public class BookInfo {
	public String mStrGroup;
	public String mStrName;
	public String mStrUrl;

	public BookInfo(String group, String strName, String strUrl)
	{
		mStrGroup = group;
		mStrName = strName;
		mStrUrl = strUrl;
	}
}
