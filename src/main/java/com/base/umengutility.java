/*
 * Holds one shared set of ad, notification and push settings, which init pulls from MobclickAgent
 * remote config parameters and saves to preferences through utility. init clamps each value into a
 * fixed range before use. Ad show and click counters, fed by OnAdShow, OnAdClick, onAirAdShow and
 * onVponAdShow, drive IsCloseAd, IsCloseVpon, IsCloseAirAd and IsShowCloseAdBt. Some of these
 * checks also send a one-time analytics event, guarded by a boolean flag. The push checks read
 * single '0'/'1' characters of mStrPushSetting by position, and a null Context falls back to
 * mainActivity.s_MainActivity throughout.
 */
package com.base;

import android.app.ActivityManager;
import android.content.Context;

import com.mobclick.android.MobclickAgent;
import com.ts.ysdw.config;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;

public class umengutility {
	public static boolean sIsforMidi = false;
	public static String sStrDefPushSetting = "00000000";//铃声推送推送 广告推送 埋点推送
	public static String sStrAppName = "";
	public static String sPashName = "";
	
	public static String MiDiID = "YOUR_MIDI_ID";
	public static String MidiKey = "YOUR_MIDI_KEY";
	public static int sMaxHideTime = 1000;
	
	
	static umengutility _instance;
	
	public static int sDianjinID = 0;
	public static boolean sIsfor91 = true;
	public static String sDianjiinKey = "YOUR_DIANJIN_KEY";
	public static String strKuguoCodeID = "YOUR_KUGUO_CODE_ID";//酷果定向推广ID
	public static String YoumiID = "";
	public static String YoumiKey = ""; 
	public static String sDianDongKey = "YOUR_DIANDONG_KEY";
	public static boolean sbIsBuildQQ = false;

	
	String strUpdateUrl = "";
	int mnCloseRate = 50;
	String strNotifyMessage = "";
	int mnotifytimeinterval = 24;
	int mnCloseAdWaitTime = 200;
	int mnCloseAdWaitShowTimes = 20;
	
	int mnClickAdTimes = 0;
	int mnAdShowTimes = 0;
	int mnMinhideadtime = 5;
	int mnClosebtwaitshowtime = 10;
	int mnMaxadshowtimes = 200;
	int mnVponmaxshowtime = 10;
	int mnAiradmaxshowtime = 10;
	int mnLowMemory = 50;
	int mnHightPss = 60;
	int mnIsPush = 0;
	

	public int mNormalNotifyTime = 72000;
	boolean mbIsShowCloseBt = false;
	int mnShowQQ = 0;
	public int mNotifyTime = 20;
	boolean mbIsSendOnMaxAdShow = false;
	boolean bSendCloseForAdshow = false;
	boolean bIsSendMaxVponShow = false;
	boolean bIsSendMaxAiradShow = false;
	
	int mnVponAdShowTimes = 0;
	int mnAirAdShowTimes = 0;
	long mnLastAirShow = 0;
	long mnLastVponShow = 0;
	
	int nCount = 0;
    boolean mbIsLowMemory = false;
    boolean mbIsSendlowmemory = false;
	boolean bIsSendRunningtoolong = false;
	
	public String getUpdateUrl(){
		return strUpdateUrl;
	}
	public static umengutility instance(){
		if (_instance == null){
			_instance = new umengutility();
		}
		return _instance;
	}
	
	/**
	 * Returns the parsed int, or nDef when strVal is null or not a number. For example, "12" gives
	 * 12 and "abc" gives nDef.
	 */
	public static int str2Int(String strVal,int nDef){
		try{
		if (strVal != null){
			nDef = Integer.parseInt(strVal);
		}
		}catch(Exception e ){
			
		}
		return nDef;
	}
	boolean isvalidValue(String strCfg  ){
		return true;
	} 
	
	public String getNotifyMessage(){
		return strNotifyMessage == null?"":strNotifyMessage;
	}
	/**
	 * True if any one of the three sources allows it: the static normal-mode flag, the config
	 * force flag, or a nonzero remote "showqqad" value.
	 */
	public boolean IsShowqq(){
	
		return mainActivity.sbIsNormal || 
		 config.Instance().IsFourceShowQQ(null)
		|| mnShowQQ != 0 ;
				
	}
	
	
	public boolean IsPush(){				
		return  mnIsPush != 0  ;
	}
	
	/**
	 * The counters are reset before the context check, so they start from zero even when no
	 * context is available. The first three parameters fall back to their defaults when there is
	 * no context. The remaining ones keep their field initializers and are left untouched.
	 */
	public void init(Context ctx){
    	if (mainActivity.sbIsHimarket){
    		mnShowQQ = intiIntPara(ctx, "showqqad2",0);
    	}else{
    		mnShowQQ = intiIntPara(ctx, "showqqad",0);
    	}
    	mnIsPush = intiIntPara(ctx, "ispush",0);
    	utility.Log("","mnShowQQ "+ mnShowQQ + " ispush" + mnIsPush);
    	mNotifyTime = intiIntPara(ctx, "notifytime",3600);
    	mnVponAdShowTimes = 0;
    	mnAirAdShowTimes = 0;
    	mnAdShowTimes = 0;
    	mnClickAdTimes = 0;
    	if (ctx == null){
    		ctx = mainActivity.s_MainActivity;
		}
		if ( ctx != null ){
			mnCloseRate = intiIntPara(ctx, "closeadrate",0);
    		
    		// currentTimeMillis() % 100 is in 0..99, so the rate acts as a percentage. A rate of
    		// 50 shows the button on about half of inits, 0 never shows it, and 100 or more always
    		// does.
    		if (System.currentTimeMillis() %100 < mnCloseRate){
    			mbIsShowCloseBt = true;
    		}
    		strUpdateUrl = intiIntPara(ctx, "updateurl","");
    		mNormalNotifyTime = intiIntPara(ctx, "normalnotifytime",72000);
    		mnCloseAdWaitTime = intiIntPara(ctx, "closeadrate",100);
    		mnCloseAdWaitShowTimes = intiIntPara(ctx, "closeadwaittime",20);
    		mnCloseAdWaitShowTimes = Math.max(mnCloseAdWaitShowTimes, 20);
    		mnClosebtwaitshowtime = intiIntPara(ctx, "closebtwaitshowtime",10);
    		mnClosebtwaitshowtime = Math.max(mnClosebtwaitshowtime, 3);
    		
    		mnotifytimeinterval = intiIntPara(ctx, "notifytimeinterval",24);
    		mnMinhideadtime = intiIntPara(ctx, "minhideadtime",5);
    		// This clamp must come after the closebtwaitshowtime clamp above, because it caps the
    		// minimum hide time at that already-raised value.
    		mnMinhideadtime = Math.min(mnMinhideadtime, mnClosebtwaitshowtime);
    		
    		mnMaxadshowtimes = intiIntPara(ctx, "maxadshowtimes",200);
    		mnMaxadshowtimes = Math.max(mnMaxadshowtimes, 40);
    		
    		mnVponmaxshowtime = intiIntPara(ctx, "vponmaxshowtime",20);
    		mnVponmaxshowtime = Math.max( 2,mnVponmaxshowtime);
    		mnAiradmaxshowtime = intiIntPara(ctx, "airadmaxshowtime",20);
    		mnAiradmaxshowtime = Math.max(2, mnAiradmaxshowtime);
    		
    		mnLowMemory = intiIntPara(ctx, "lowmemory",50);
    		// The remote low-memory value is raised to at least 120 before the shift to KB. For
    		// example, the default 50 becomes 120, then 122880.
    		mnLowMemory = Math.max(120, mnLowMemory);
    		// maxpss defaults to 50 and is raised to at least 30. Multiplying by 1024 then gives
    		// 51200 for the default.
    		mnHightPss = intiIntPara(ctx, "maxpss",50);
    		mnHightPss = Math.max(30, mnHightPss);
    		mnHightPss *= 1024;
    		mnLowMemory *= 1024;
    		
    		strNotifyMessage = intiIntPara(ctx, "notifymessage","");
    		
    		utility.Log("","notifymessage " + strNotifyMessage );
    		
    		utility.Log("","close " +
    		 "mnCloseAdWaitShowTimes:"+ mnCloseAdWaitShowTimes +
    		 "mnClosebtwaitshowtime " + mnClosebtwaitshowtime +
    		 "mnMinhideadtime " + mnMinhideadtime	+
    		 "mnMaxadshowtimes "	+ mnMaxadshowtimes +
    		 "mnAiradmaxshowtime "	+ mnAiradmaxshowtime + 
    		 "mnLowMemory " + mnLowMemory+"mnHightPss " + mnHightPss+
    		 "mbIsShowCloseBt " + mbIsShowCloseBt +
    		 "mnCloseRate " + mnCloseRate);

    		// Push flags are loaded only on the path where a context exists.
    		InitPushSetting(ctx);
    	}
    	
    	return ;
    }
    
    /**
     * Each fetched value is written back to preferences under the same key. Because isvalidValue
     * returns true for every input, the remote value is always the one taken here. A missing or
     * unparsable value therefore resolves to defval through str2Int, and that defval is what gets
     * saved.
     */
    public int intiIntPara(Context ctx,String strPara,int defval  ){
           	int res = 0;
           	if (ctx == null){
           		ctx = mainActivity.s_MainActivity;
			}
    	if (ctx != null){
    		String strRet = MobclickAgent.getConfigParams(ctx, strPara);
    		
    		
    		if ( isvalidValue(strRet)){
    			res = str2Int(strRet, defval);
    			utility.Instance().SaveIntPreference(ctx, strPara, res);	    			
    		}else{
    			res = utility.Instance().getIntPreferencesValue(ctx, strPara, defval);
    		}
    	}else{
    		res = defval;
    	}
    		
    	return res;
    }
    
    /**
     * This is the String counterpart of the int loader. It follows the same fetch, save and
     * fallback order but does no parsing.
     */
    String intiIntPara(Context ctx,String strPara,String defval ){
       	String res = "";
       	if (ctx == null){
       		ctx = mainActivity.s_MainActivity;
		}
       	if ( ctx != null){
       		String strRet = MobclickAgent.getConfigParams( ctx , strPara);
 			if (isvalidValue(strRet)){
 				res = strRet;
	 			utility.Instance().SaveStringPreference(ctx, strPara, res);
	 		}else{
	 			res = utility.Instance().getPreferencesValue(ctx, strPara, defval);
	 		}
		}else {
			res = defval;
			}
		
       	
       	return res;
    }
    
    public void OnAdClick(){
    	mnClickAdTimes++;
    	utility.Log("umengutility", "OnAdClick "+ mnClickAdTimes);
    }
    public void OnAdShow(){
		mnAdShowTimes++;
		utility.Log("umengutility", "mnAdShowTimes "+ mnAdShowTimes);
    	
    }
    /**
     * The close button shows only when the random pick at init allowed it and ads are not hidden.
     * On top of that, there must be more shows than mnClosebtwaitshowtime and no click yet. With a
     * wait of 10, the 11th show with zero clicks returns true, and any click turns it off for the
     * rest of this instance.
     */
    public boolean IsShowCloseAdBt(){
    	boolean bRet =false ;
    	bRet = mbIsShowCloseBt && !IshideAd();
    	if (bRet){
    		if (mnAdShowTimes > mnClosebtwaitshowtime && mnClickAdTimes <= 0){
    			bRet = true;
    		}else{
    			bRet = false;
    		}

    	}   
    	return bRet;
    }
    
    public boolean IshideAd(){
    	return false;
    }
    
    /**
     * Returns true, meaning close, when memory is low or more shows than mnMaxadshowtimes have
     * been counted. Otherwise it closes only once the user has clicked at least once and the show
     * count has reached mnCloseAdWaitShowTimes.
     */
    public boolean IsCloseAd(){  
    	boolean bRet = true;
    	if (!IsLowMeemory() && mnAdShowTimes <= mnMaxadshowtimes  ){
    		if ( !bSendCloseForAdshow && mnClickAdTimes >= 1 && mnAdShowTimes >= mnCloseAdWaitShowTimes  ){
    			// If there is no activity yet, the flag stays false, so the event is tried again
    			// on a later call.
    			Context ctx = mainActivity.s_MainActivity;
				if (ctx != null){
					bSendCloseForAdshow = true;
		    		MobclickAgent.onEvent(ctx, "oncloseforadshow");
		    	}
        	}
    		bRet =  mnClickAdTimes >= 1 && mnAdShowTimes >= mnCloseAdWaitShowTimes ;
    	}
    	return bRet;
    }
    
    /**
     * When the general ad check already closes ads, this returns true without looking at Vpon
     * counts. Otherwise, with a max of 20, the 21st counted Vpon show closes it.
     */
    public boolean IsCloseVpon(){
    	boolean bret = true;
    	if (!IsCloseAd()){
    		if (!bIsSendMaxVponShow &&   mnVponAdShowTimes > mnVponmaxshowtime ){
    			Context ctx = mainActivity.s_MainActivity;
				if (ctx != null){
					bIsSendMaxVponShow = true;
		    		MobclickAgent.onEvent(ctx, "onmaxvponadshow");
		    	}    			
    		}
    		bret =  mnVponAdShowTimes > mnVponmaxshowtime ;
    	}
    	return bret;
	}
    
    /**
     * Follows the same rule as IsCloseVpon, but uses the Air ad counter and limit.
     */
    public boolean IsCloseAirAd(){
    	boolean bret = true;
    	if (!IsCloseAd()){
    		if (!bIsSendMaxAiradShow &&   mnAirAdShowTimes > mnAiradmaxshowtime ){
    			Context ctx = mainActivity.s_MainActivity;
				if (ctx != null){
					bIsSendMaxAiradShow = true;
		    		MobclickAgent.onEvent(ctx, "onmaxairadshow");
		    	}    			
    		}
    		bret = mnAirAdShowTimes > mnAiradmaxshowtime ;
    	}
    	return bret;
	}
    
    public void onAirAdShow(){
		// Counts at most one show per 20 seconds. Math.abs keeps a clock that moved backwards from
		// blocking the count. mnLastAirShow starts at 0, so the first show always counts.
		if (Math.abs(System.currentTimeMillis() - mnLastAirShow) > 20 * 1000){
			mnLastAirShow = System.currentTimeMillis();
			mnAirAdShowTimes ++;
			utility.Log("umengutility", "onAirAdShow "+ mnAirAdShowTimes);
		}
		
	}
    
    public void onVponAdShow(){
    	// Uses the same 20-second debounce as onAirAdShow, applied to the Vpon counter.
    	if (Math.abs(System.currentTimeMillis() - mnLastVponShow) > 20 * 1000){
			mnLastVponShow = System.currentTimeMillis();
			mnVponAdShowTimes ++;
			utility.Log("umengutility", "mnVponAdShowTimes "+ mnVponAdShowTimes);
		}
    }
    
    /**
     * Memory is sampled only on every 30th call that has an activity, and the cached result is
     * returned in between. mbIsLowMemory is only ever set to true here, so once memory is found
     * low, the answer stays true for this instance.
     */
    boolean IsLowMeemory()
    {
    	Context ctx = mainActivity.s_MainActivity;
    	boolean bRet;
    	if ( ctx == null){
    		bRet = mbIsLowMemory;
    	}else if ( ++nCount < 30){
    		bRet = mbIsLowMemory;
    	}else{
			nCount = 0;
			ActivityManager activityManager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo (); 
			activityManager.getMemoryInfo(memoryInfo); 
			
			utility.Log("","close availMem "+ memoryInfo.availMem +
					" lowMemory "+memoryInfo.lowMemory +
						" threshold "+ memoryInfo.threshold);
		
			// The threshold is in KB after init has multiplied it by 1024, availMem in bytes. The
			// remote value is raised to at least 120 first, so the smallest threshold is 120 MB.
			if ( memoryInfo.availMem / 1024 < mnLowMemory || memoryInfo.lowMemory ) 
			{
				utility.Log("","close low memory");
				mbIsLowMemory = true;
				if (!mbIsSendlowmemory){
					mbIsSendlowmemory = true;
					MobclickAgent.onEvent(ctx, "onlowmemory");
				}
			}
			bRet= mbIsLowMemory;
    	}
		return bRet; 
    }
    
    public void OnRunningToolong(){
    	// The event is sent once per instance, and only after an activity exists to send it with.
    	if (!bIsSendRunningtoolong){
			Context ctx = mainActivity.s_MainActivity;
			if (ctx != null){
				bIsSendRunningtoolong = true;
			MobclickAgent.onEvent(ctx, "runningtoolong");
		}
    	}
    }

	public boolean IsShowQQFront(Context ctx) {
		
		return true;
	}
	
	public String mStrPushSetting = "";
	/**
	 * The key is prefixed with sPashName. A loaded value shorter than 3 characters is replaced
	 * with the default "00000000".
	 */
	void InitPushSetting(Context ctx){
		
		mStrPushSetting = intiIntPara(ctx, sPashName + "psset",sStrDefPushSetting);
		if (mStrPushSetting.length() < 3){
			mStrPushSetting = sStrDefPushSetting;
		}
		utility.Log("","mStrPushSetting "+ mStrPushSetting 
    			 );
		
	}
	
	/**
	 * The setting is reloaded from preferences whenever it is null or shorter than 5 characters. A
	 * stored 3- or 4-character value therefore gets re-read on every call.
	 */
	public void initSeting(Context ctx){
		if ( mStrPushSetting == null || mStrPushSetting.length() < 5){
			mStrPushSetting = utility.Instance().getPreferencesValue(ctx, sPashName + "psset",sStrDefPushSetting);
			if (mStrPushSetting.length() < 3){
				mStrPushSetting = sStrDefPushSetting;
			}
		}
	}
	
	/**
	 * Flag positions in mStrPushSetting are: 0 isPashDy, 1 isPashKg, 2 isPashMd, 3 isKuguoOn, 4
	 * isPashFast, 5 isNotDelay, and 8 isShowMoreTitle. For example, "01100000" makes isPashKg and
	 * isPashMd true. Each check is guarded by a length test, so a short string yields false rather
	 * than an exception.
	 */
	public boolean isPashKg(Context ctx){
		initSeting(ctx);
		boolean bret = false;
		if ( mStrPushSetting.length() >= 2 ){
			if (  ( mStrPushSetting.charAt(1) + "").equals("1")){
				bret = true;
			}
		}
		return bret;
	}
	public boolean isPashDy(Context ctx){
		initSeting(ctx);
		boolean bret = false;
		if ( mStrPushSetting.length() >= 1){
			if ( ( (mStrPushSetting).charAt(0) + "").equals("1") ){
				bret = true;
			}
		}
		return bret;
	}
	public boolean isPashMd(Context ctx){
		initSeting(ctx);
		boolean bret = false;
		if ( mStrPushSetting.length() >= 3 ){
			if ( ("" + (mStrPushSetting).charAt(2)).equals("1")){
				bret = true;
			}
		}
		return  bret;
	}
	
	public boolean isKuguoOn(Context ctx){
		initSeting(ctx);
		boolean bret = false;
		if (mStrPushSetting.length() >= 4 ){
			if ( ("" + mStrPushSetting.charAt(3)).equals("1")){
				bret = true;
			}
		}
		return bret;
	}
	
	public boolean isPashFast(Context ctx) {
		initSeting(ctx);
		boolean bret = false;
		if (mStrPushSetting.length() >= 5 ){
			if ( ("" + mStrPushSetting.charAt(4)).equals("1")){
				bret = true;
			}
		}
		return  bret;
	}
	public boolean isNotDelay(Context ctx){
		initSeting(ctx);
		boolean bret = false;
		if (mStrPushSetting.length() >= 6 ){
			if ( ("" + mStrPushSetting.charAt(5) ).equals("1")){
				bret = true;
			}
		}
		return  bret;
	}
    boolean mbIsNotShow = false;
    int mnstarttime = 0;
    /**
     * A '1' at index 8 turns the title on immediately. The default string has only 8 characters,
     * so the default never does. Otherwise the first startup time in seconds is stored under
     * "startup", and the title shows once more than 1000 seconds have passed since then.
     */
    public boolean isShowMoreTitle(Context ctx){
        boolean bret = false;
        if ( !mbIsNotShow ){
    	initSeting(ctx);
		if (mStrPushSetting.length() >= 9 && ( mStrPushSetting.charAt(8) + "").equals("1")){
			bret = true;
		}else{
			int nCurTime = (int) (System.currentTimeMillis() / 1000);
			if (mnstarttime == 0 ){
				mnstarttime = utility.Instance().getIntPreferencesValue(ctx,"startup",0);
			}
			if (mnstarttime == 0 ){
				utility.Instance().SaveIntPreference(ctx, "startup", nCurTime);
				mnstarttime = nCurTime;
			}
			if (Math.abs(nCurTime - mnstarttime) > 1000){
				bret = true;
			}else{
				// Once the 1000-second test fails, this instance returns false on every later call
				// without checking the clock again.
				mbIsNotShow = true;
			}
		}
        }
		return bret;
	}

}
