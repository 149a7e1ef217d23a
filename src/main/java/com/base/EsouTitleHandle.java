/*
 * Parses a search reply with SAX, turning each item element into an EsuoTitle and keeping those
 * that MoxiangMgr.IsValid accepts. startDocument creates the list, startElement opens an item and
 * records the current element name, characters gathers text, and endElement stores the trimmed
 * text in the matching field before clearing the buffer.
 */
package com.base;

import android.util.Log;

import com.ts.ysdw.TitleInfo;
import com.ui.MoxiangMgr;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EsouTitleHandle extends DefaultHandler{
	
	private EsuoTitle mCurTitle = null;
	/**
	 * One scratch object reused for every item; only its title is set before the validity check.
	 */
	TitleInfo  mTmpinfo = new TitleInfo();
	
	private String nodeName=null;
	private String[] MonitoryPointDetail;
	private final String node_tag = "item";
	StringBuffer readData=null;
	public EsouTitleHandle(){
		mCurTitle = null;
		readData = new StringBuffer();
		monpoint_count =-1;
		isReadBlogInfo = false;
		mEsuoTitles = null;
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// The text is trimmed as a whole when its element ends, so blanks between chunks stay.
		readData.append(ch,start,length);
		
	}
	@Override
	public void endDocument() throws SAXException {
		if(mEsuoTitles!=null){
			// Size of the kept list at document end.
			monpoint_count = mEsuoTitles.size();
		}
		super.endDocument();
	}
	private boolean isReadBlogInfo=false;
	private int monpoint_count;
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String strValue = readData.toString().trim();
		// Only an element's own end tag sets its field; the item's end tag follows its last child.
		if(mCurTitle!=null && localName.equals(nodeName)){
			 // Numeric fields go through baseutil.getStr2Int with 0 as the second argument.
			 if(nodeName.equals("author")){
				mCurTitle.author = strValue;
			}else if(nodeName.equals("category")){
				mCurTitle.category = strValue;
			}else if(nodeName.equals("chapter_count")){
				mCurTitle.chapter_count = baseutil.getStr2Int(strValue,0);
			}else if(nodeName.equals("desc")){
				mCurTitle.desc = strValue;
			}else if(nodeName.equals("gid")){
				mCurTitle.gid = baseutil.getStr2Int(strValue,0);
			}else if(nodeName.equals("last_time")){
				mCurTitle.last_time = baseutil.getStr2Int(strValue,0);
			}else if(nodeName.equals("name")){
				mCurTitle.name = strValue;
			}else if(nodeName.equals("nid")){
				mCurTitle.nid = baseutil.getStr2Int(strValue,0);
			}else if(nodeName.equals("status")){
				mCurTitle.status = baseutil.getStr2Int(strValue,0);
			}else if(nodeName.equals("img_url")){
				mCurTitle.mStrImg = strValue;
			}		
		 }
		
		 
		 if (localName.equals(node_tag)) {
			 if(mCurTitle!=null){
				 mTmpinfo.mStrTitle = mCurTitle.name;
				 // Rejected items are dropped; mCurTitle is cleared either way, so text after the
				 // item's end is not stored anywhere.
				 if(MoxiangMgr.IsValid(mTmpinfo) )
				 {
					 mEsuoTitles.add(mCurTitle);
				 }
				 mCurTitle = null;
			 }
		}		

		
		nodeName =  localName;
		isReadBlogInfo = false;
		readData.setLength(0);
		Log.v("","nodeName:" + nodeName + " value:" + strValue);
	}   
	@Override
	public void startDocument() throws SAXException {
		mEsuoTitles =  new ArrayList<EsuoTitle>(); 
	}
	public List<EsuoTitle> mEsuoTitles;
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		if(localName.equals(node_tag))
		{
			mCurTitle = new EsuoTitle();			
		}					
		isReadBlogInfo = true;  
		nodeName =  localName;   
	}

}
