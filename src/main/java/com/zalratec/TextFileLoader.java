/*
 * Opens a text file, scans it once in 10 KB blocks and splits it into pages at line breaks,
 * storing each page's byte offset and length so any page can be read later by seeking. Paths
 * starting with "/assets/" are first extracted into the record folder and opened from there. The
 * charset is detected from the start of the file and reported by getCoding, while getPage decodes
 * with the charset the caller passes, strips HTML when it finds markup and collapses line breaks.
 * loadFile must run before getPage, getTotalPage or getPageByOld, and all parse state sits in one
 * shared singleton.
 */
package com.zalratec;

import android.content.Context;
import android.util.Log;

import com.base.CharsetDetector;
import com.ts.ysdw.config;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class TextFileLoader
{
	static TextFileLoader _iinstance = null ;
	/**
	 * Only creation is synchronized; the parse state used by the other methods has no locking.
	 */
	public static synchronized TextFileLoader instance()
	{
		if( _iinstance==null)
			_iinstance = new TextFileLoader() ;
		return _iinstance ;
	}
	
	/**
	 * Lines per page in the older paging scheme, used only by getPageByOld.
	 */
	private final int LINESPERPAGE = 10 ;
	
	private String bgColor = "#EFEFEF";
	private String encoding = "UTF-8";
	private String filePath = "/" ;
	
	private RandomAccessFile mrafFile ;
	
	
	private int mnLineCount = 0 ;// 当前页已解析的行数
	/**
	 * File offset where the page now being built begins.
	 */
	private int mnPageStartPos ;
	private int pageNumber = 1 ;
	/**
	 * One entry per page in file order, appended by parseFileBlock.
	 */
	private List<PageInfo> mPageInfos = new ArrayList<PageInfo>() ;
	CharsetDetector mCharDec = new CharsetDetector() ;
	private String txtColor = "#000000"; 
	
	class PageInfo
	{
		int mnBeginpos = 0 ;
		int nnEndpos = 0 ;
		int mnLeght = 0 ;
		int mnLineCount = 10;
		int mnLineOffset = 0 ;// 当前行所在的全局行数据的偏移 
	}
	
	final int mBlockSize = 1024*10 ;
	byte[] mBuff = new byte[mBlockSize] ;
	/**
	 * Bytes consumed so far in the current page, counted from mnPageStartPos.
	 */
	int mnParsePos = 0 ; // 已经处理完毕的位置 
	int mntotalLine = 0 ;
	
	/**
	 * True once detection returns exactly one charset, which stops detection on later blocks.
	 */
	boolean mbHasDecCoder = false ;
	String []mStrCoding = null ;
	public void loadFile( Context ctx, String filePath ) 
	{
		this.filePath = filePath;
		// All parse state is reset so that pages from a previous file are not mixed with the new
		// one.
		encoding = "UTF-8" ;
		pageNumber = 1;  
		
		mnParsePos = 0 ;
		mnLineCount = 0 ;
		mnPageStartPos = 0 ;
		mntotalLine = 0 ;
		mbHasDecCoder = false ;
		mPageInfos.clear() ;

		try {
			// the previous file is closed before the next one is opened
			if (mrafFile != null) {
				mrafFile.close();
				mrafFile = null;
			}
			// For example, "/assets/books/a.txt" yields savename "a.txt"; if extraction fails,
			// mrafFile stays null and no pages are built.
			if (filePath.indexOf("/assets/") == 0) {
				String savename = "";
				if (filePath.lastIndexOf("/") >= 0) {
					savename = filePath.substring(filePath.lastIndexOf("/") + 1,
							filePath.length());
				}

				if (mainActivity.expressAssetfile(ctx, savename, savename)) {
					String StrFileName = config.getRecordPath()+File.separator+savename ;
					mrafFile = new RandomAccessFile(StrFileName,
							"r");

					parseFile();
				}
			} else {
				mrafFile = new RandomAccessFile(filePath, "r");
				
				parseFile() ;
			}

		} catch (FileNotFoundException e) {
			// After an error the pages parsed up to that point stay in mPageInfos, and
			// getTotalPage reports that count.
			e.printStackTrace();
		} catch (IOException e) {
		}
		
		
	}
	public String getPage( int nPage, String encoder,StringBuffer strOrg )
	{
		// strOrg receives the decoded text before any HTML handling or line-break changes.
		if( strOrg!=null )
			strOrg.setLength(0) ;
		String strTxt = "" ;
		try
		{
			strTxt = _getPage( nPage,encoder,strOrg );
			if( strTxt !=null )
				strTxt =HtmlTransfer.HtmlTransfer( strTxt) ;
			if( strTxt == null )
				strTxt = "" ;
			else if (strTxt.indexOf(";&#") >= 0
					|| strTxt.contains(">")) {// 判断是不是Html 
				// Markup is assumed when the text contains ";&#" or '>', and Jsoup then reduces
				// the text to its content without tags.
				Document doc = Jsoup.parse(strTxt);
				strTxt = doc.text();// 去掉Html标签
			}
			else
			{
				// This is a single pass, so "\n\n\n\n" becomes "\n\n".
				strTxt = strTxt.replace("\r\n", "\n") ; 
				strTxt = strTxt.replace("\n\n", "\n");
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			strTxt = "" ;
		}
		
		
		return strTxt ;
	}
	
	String _getPage( int nPage, String encoder,StringBuffer strOrg ) throws IOException
	{
		String strText = null ;
		// Pages are numbered from 1, and values below 1 read page 1; a page past the end returns
		// null, which getPage turns into "".
		nPage = Math.max( 1, nPage ) ;
		if( mPageInfos.size()>=nPage )
		{
			PageInfo info = mPageInfos.get(nPage-1) ;
			if( mrafFile!=null&&info!=null )
			{
				mrafFile.seek( info.mnBeginpos);
				byte []buff = new byte[info.mnLeght] ;
				mrafFile.read( buff ) ;
				// An unknown charset name throws UnsupportedEncodingException, an IOException that
				// getPage catches, returning "".
				strText = new String( buff,encoder ) ;

				if (strOrg != null)
					strOrg.append(strText);
				}
		}
		
		return strText ;
	}
	
	public void parseFile() throws IOException
	{
		// Runs once per 10240-byte block; for a 25000-byte file that makes three calls, each
		// reading on from the current file pointer.
		long nTotalSize = mrafFile.length() ;
		
		for( int i = 0 ;i < nTotalSize;i+=mBlockSize )
		{
			parseFileBlock( mnParsePos+mnPageStartPos, mBlockSize ) ;
			
		}
	}
	
	private int parseFileBlock( int nStartPos,int size ) throws IOException
	{
		int nReadSize = mrafFile.read( mBuff ) ;
		
		if( nReadSize>0&&!mbHasDecCoder )
		{
			// Detection looks only at the first 2048 bytes of the block at most.
			mStrCoding = mCharDec.detectChineseCharset(mBuff, Math.min(nReadSize,2048)) ;
			
			if( mStrCoding!=null&&mStrCoding.length>0 )
			{
				// If several candidate charsets are returned, detection runs again on the next
				// block.
				if( mStrCoding.length== 1 )
					mbHasDecCoder = true ;
				for( int i = 0 ;i < mStrCoding.length;i++ )
				{
					utility.Log("", "mStrCoding "+mStrCoding.length+" "+mStrCoding[i] );
				}
			}
		}
		
		for( int i = 0 ;i < nReadSize;i++ )
		{
			// 换行符或文件最后一个字节
			if (  (mBuff[i]==10 || mBuff[i]==13 )
					|| !(nReadSize >= mBlockSize || i < nReadSize-1 ))
			{
				mnLineCount++;
				mntotalLine++;
				// 分页的最大行、最大字节数限制
				if (mnLineCount < 200 && (mnLineCount < 10 || mnParsePos < 3000)
						&& (nReadSize >= mBlockSize || i < nReadSize - 1)) {
					mnParsePos++;
					continue;
				}

				PageInfo info = new PageInfo();
				
				info.mnBeginpos = mnPageStartPos;
				// The length counts the bytes before the terminator plus the terminator byte
				// itself.
				info.mnLeght = mnParsePos + 1; // 包括回车
				info.nnEndpos = mnParsePos + mnPageStartPos;

				// The offset is the number of lines before this page, at least 1: a first page of
				// 12 lines gives 12 - 12 = 0, raised to 1, and a following page of 15 lines gives
				// 27 - 15 = 12.
				info.mnLineOffset = Math.max(1, mntotalLine - mnLineCount);

				mPageInfos.add(info);

			Log.v("", " mntotalLine:" + mntotalLine + " info.nnEndpos:"
					+ info.nnEndpos + " info.mnBeginpos:" + info.mnBeginpos
					+ " info.mnLeght" + info.mnLeght);

				mnLineCount = 0;
				// The next page starts right after this page's terminator byte.
				mnPageStartPos += mnParsePos + 1;

				mnParsePos = 0;
				
			}
			else
			{
			
				mnParsePos++ ;
				
			}
				
		}

		
		return size-1 ;
	}

	public int getTotalPage() {
		return mPageInfos==null?0:mPageInfos.size();
	}
	public String getCoding()
	{
		String strCJCoding = null ;
		// Returns null unless detection settled on one charset. Big5 and unknown names map to
		// GB2312, while UTF-8, GBK and GB18030 are kept.
		if( mStrCoding!=null&&mStrCoding.length==1 )
		{
			String strCodeing = mStrCoding[0] ;
			if( strCodeing ==null )
				strCJCoding="GB2312" ;
			else
			{
				// The match is case-insensitive, so "Big5" becomes "big5" and maps to GB2312.
				strCodeing = strCodeing.toLowerCase() ;
				 if( strCodeing.equals("big5")) 
				{
					strCJCoding = "GB2312" ;// 繁体
				}else  if( strCodeing.equals("gb18030") )
				{
					strCJCoding = "GB18030" ;
				}else if( strCodeing.equals("utf-8") )
				{
					strCJCoding = "UTF-8" ;
				}
				 else if (strCodeing.equals("gbk")) {
					 strCJCoding = "GBK";
				 }
				else
				{
					strCJCoding = "GB2312" ;//中文
				}
			}
		}
		
		return strCJCoding ;
	}
    /**
     * Converts a page number from the 10-lines-per-page scheme into a current page: with nPage 3
     * the target line is 30, and with offsets 1, 12, 40 the pair (12, 40) contains 30, so it
     * returns page 2. With one page or none it returns 1, and when no pair matches it returns the
     * last page.
     */
    public int getPageByOld(int nPage)
    {
    	int np = 1 ;
    	if( mPageInfos!=null&&mPageInfos.size()>1 ){
    		for( int i = 0 ; i < mPageInfos.size()-1;i++)
    		{
    			PageInfo info = mPageInfos.get(i) ;
    			PageInfo nextinfo = mPageInfos.get(i+1) ;
    			if( info!=null&&nextinfo!=null 
    					&&info.mnLineOffset<=nPage*LINESPERPAGE&&nextinfo.mnLineOffset>=nPage*LINESPERPAGE )
				{
					return i+1 ;
				}
    		}
    		
    		np = mPageInfos.size() ;// 如果找不到就等于最后一页 ;
    	}
    	return np;
    }
}
