/*
 * Holds one search result's fields, filled by EsouTitleHandle.
 */
package com.base;

public class EsuoTitle {
	

	public int nid;
	public int gid;
	public String name;
	public String author;
	public String category;
	public int status;
	public int chapter_count;
	public int last_time;
	public String desc;
	
	
	/**
	 * Numbers start at 0 and strings empty, so fields a reply lacks read that way.
	 */
	public EsuoTitle(){
		nid=0;
		gid = 0;
		name = "";
		author ="";
		category = "";
		status = 0;
		chapter_count = 0;
		last_time =0;
		desc = "";
		mStrImg ="";
		mCurChapterName = "";
	}
	
	public String mStrImg;
	public String mCurChapterName;

}
