package com.base;

/**
 * One chapter of a web book (chapter.m) or one item of a "type 100" list.
 */
public class EsuoChaterItem {
	public String name = "";
	public String chapter_name = "";
	public String ctype = "";
	public String content = "";
	public int chapter_count = 0;
	public int sort = 0;
	public int gid = 0;
	public int nid = 0;
	public int time = 0;
}
