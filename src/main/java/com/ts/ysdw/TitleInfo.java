/*
 * Holds the data for one title, book or audio entry in public fields that screens and adapters
 * read and write directly. Clone builds a new instance and copies field values one by one; String
 * fields share references, which is harmless because strings are immutable, so reassigning a field
 * on the copy leaves the original unchanged.
 */
package com.ts.ysdw;

public class TitleInfo {
	public String mStrTitle ;
	public String mStrUrl  ;
	public String mStrCity  ;
	public String mStrProvince ;
	public int mPlayMode  ;		// 0代表网络 1代表客户下载	 
	public String mStrType  ; 
	
	/**
	 * Starts at -1 so that "nothing recorded yet" differs from zero finished bytes.
	 */
	public int	mnFinishSize = -1; 		//已经完成的数据
	public int	mnTotalSize	;    //总大小
	
	public String mStrLocalUrl  ;
	
	public int mbookID = 0 ;
	public String mstrDes = "" ;
	public int mnViewcount = 0 ;
	/**
	 * Defaults to "" rather than null; BookDetailActivity only skips image loading when this is
	 * null.
	 */
	public String mStrThumb = "" ;
	/**
	 * Shown as the book name by BookDetailActivity for non-DouDou entries.
	 */
	public String mStrName = "" ;
	
	public String format = "" ;
	public int mnChapterID = 0 ;
	public int mnLastPlayTime = 0 ;
	public int mnLastAudioTime = 0 ;
	
	/**
	 * Chooses which set of detail fields BookDetailActivity fills.
	 */
	public boolean mbIsDouDou = false ;
	
	public long  mnUpdataTime;
	
	/**
	 * Defaults to 10, the same default used by mnConnectError and mnAcceptRanges.
	 */
	public int mnIsFinish = 10 ;
	public int mnLevel = 0 ;
	
	public String mncodeID = "" ;
	
	public String mstrFlag = "";
	
	public int mItemCount=0;
	public int mnPopular=0;
	public String mBroadcaster="";
	
	/**
	 * Unlike most String fields here it defaults to null, so readers must handle null.
	 */
	public String mPlayOffset=null;
	
	public String mStatus="";
	public String mUpTime="";
	public String mAuthor="";
	public String mResType="";
	
	public boolean  mbIsDownLoadDB = false ;// 是否是下载播音 
	
	public int mnConnectError = 10;
	public int mnAcceptRanges  = 10 ;
	public int mnFavLevel = 0 ;
	
	public boolean mbIsDownLoadPlay = false ;//是下载播音封面
	
	/**
	 * Returns a separate object, so callers can change the copy's fields without touching this
	 * instance.
	 */
	public TitleInfo Clone()
	{
		TitleInfo info = new TitleInfo() ;
		info.mnLastPlayTime = this.mnLastPlayTime ;
		info.mnLastAudioTime = this.mnLastAudioTime;
		info.mStrTitle = mStrTitle;
		info.mStrUrl = this.mStrUrl ;
		info.mStrCity = this.mStrCity ;
		info.mStrProvince = this.mStrProvince ;
		info.mPlayMode=this.mPlayMode	;		 
		info.mStrType =	this.mStrType;  
		info.mnFinishSize =	this.mnFinishSize; 		
		info.mnTotalSize=this.mnTotalSize	;    
		info.mnLevel  =this.mnLevel ;
		info.mStrLocalUrl =	this.mStrLocalUrl;	
		info.mnUpdataTime = mnUpdataTime ;
		info.mnIsFinish = mnIsFinish ; 
		info.mnConnectError = mnConnectError ; 
		info.mnAcceptRanges = mnAcceptRanges ; 
		info.mnFavLevel = mnFavLevel ; 
		info.mbIsDownLoadDB = mbIsDownLoadDB ;
		info.mncodeID = mncodeID ;
		info.mstrFlag = mstrFlag ; 
		info.mItemCount = mItemCount ; 
		info.mnPopular = mnPopular ;
		info.mBroadcaster = mBroadcaster ;
		info.mStatus = mStatus ; 
		info.mUpTime = mUpTime ; 
		info.mAuthor = mAuthor ;
		info.mResType = mResType ; 
		info.mbookID = mbookID ; 
		info.mstrDes = mstrDes ;  
		info.mnViewcount = mnViewcount ;
		info.mStrThumb = mStrThumb ;
		info.mStrName = mStrName ; 
		info.format = format ; 
		info.mnChapterID =	mnChapterID ; 
		info.mStrLocalUrl = mStrLocalUrl ; 
		info.mbIsDouDou = mbIsDouDou ;
		info.mbIsDownLoadPlay = mbIsDownLoadPlay ;
		return info ;
	}
}
