/*
 * Holds the book category catalogue as a lazily built singleton. instance() creates the object and
 * calls init(), which fills mHashMap for each of the 17 names in mStrHead. Each name maps to an
 * ordered list of BookInfo entries holding that name, a label and a cid/scid query fragment.
 * Callers address categories by position through getHead(), which picks the 14-name or the 17-name
 * header array depending on isFirstBoot(), and then read counts and entries from the map by name.
 * init(Context) sets the first-boot flag from a saved first-launch time, and it must run before
 * the first getHead() call, because getHead() caches its choice for the life of the process.
 */
package com.ui;

import android.content.Context;

import com.base.umengutility;
import com.ts.ysdw.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoxiangResMgr {
	/**
	 * The single shared instance, created on the first instance() call and never reset.
	 */
	static MoxiangResMgr _instance = null;  
    
    /**
     * Creates the instance and builds the category map only once. It does not call init(Context),
     * so the first-boot flag keeps its default of true until a caller runs that separately.
     */
    public static MoxiangResMgr instance() {  
    	if (_instance == null) {  
    		_instance = new MoxiangResMgr();  
    		_instance.init();
        }  
    	return _instance;
    }  
    
    /**
     * Header order used once the first-boot period is over. All 17 names are keys of mHashMap
     * because they match mStrHead.
     */
    public static String[] sStrHeadAll = {"都市娱乐", "女性", "经济管理", "小说", "文学", "历史军事", "人物军事",
    		"武侠仙传", "玄幻奇幻", "两性感情", "职场励志", "同人耽美", "恐怖悬疑", "科幻灵异", "游戏竞技", "地区", "年代"
    	};	 //17
    
    /**
     * Header list used during the first-boot period. It leaves out 都市娱乐, 女性 and 两性感情 and reorders
     * the rest, so index 0 means 历史军事 here but 都市娱乐 in sStrHeadAll.
     */
    static String[] sStrHead1 = {"历史军事", "经济管理", "人物军事", "职场励志", "文学", "科幻灵异",
    		"武侠仙传", "玄幻奇幻", "同人耽美", "恐怖悬疑", "游戏竞技", "地区", "年代", "小说"
    	};	 //14
	/**
	 * Saves the first launch time, in seconds, under the "startup" preference, where 0 means
	 * nothing is saved yet, and derives the first-boot flag from how long ago that was. Example:
	 * if the saved value is 1000 and now is 1000 + umengutility.sMaxHideTime seconds or later, the
	 * flag becomes false; anything sooner keeps it true.
	 */
	public void init(Context ctx){
		mnstarttime = utility.Instance().getIntPreferencesValue(ctx, "startup", 0);
		if (mnstarttime == 0)
		{
			mnstarttime = (int) (System.currentTimeMillis() / 1000);
			utility.Instance().SaveIntPreference(ctx, "startup", mnstarttime);
		}
		// Because of Math.abs, a clock moved back at least sMaxHideTime seconds before the saved
		// time also ends the first-boot period.
		if (mnstarttime != 0 && Math.abs(System.currentTimeMillis() / 1000 - mnstarttime) >= umengutility.sMaxHideTime)
		{
			mbIsFirstBoot = false;
		}
		else
			mbIsFirstBoot = true;
		// When umengutility.sbIsBuildQQ is set, this overrides the elapsed-time result and the
		// flag is always true.
		if (umengutility.sbIsBuildQQ)
		{
			mbIsFirstBoot = true;
		}
	}
	
	/**
	 * Returns the seconds elapsed since the saved first launch, as an absolute difference, or 0 if
	 * init(Context) has not stored a time.
	 */
	public int getstartTime(){
		if (mnstarttime == 0)
			return 0;
		int nCuttime = (int) (System.currentTimeMillis() / 1000);
		return Math.abs(nCuttime - mnstarttime);
	}
	public boolean isFirstBoot(){
		return mbIsFirstBoot;
	}
	/**
	 * The chosen header array, cached on first use; later changes to the first-boot flag do not
	 * affect it.
	 */
	static String[] sStrHead = null;
	public static String[] getHead(){
		if (sStrHead != null)
		{
			return sStrHead;
		}
		else
		{
			// This call also builds the map through instance(), so calling getHead() alone is
			// enough to create the singleton.
			if (instance().isFirstBoot())
				sStrHead = sStrHead1;
			else
				sStrHead = sStrHeadAll;
			return sStrHead;
		}
	}
	/**
	 * Launch time in whole seconds since the epoch, or 0 until init(Context) runs.
	 */
	int mnstarttime = 0;
	/**
	 * Defaults to true, so a getHead() call made before init(Context) locks in the shorter header
	 * list.
	 */
	boolean mbIsFirstBoot = true;
	
	/**
	 * Maps each category name to its ordered BookInfo list; only init() fills it.
	 */
	HashMap<String, List<BookInfo>> mHashMap  = new HashMap<String, List<BookInfo>>();
	/**
	 * Map key names, with the same names and order as sStrHeadAll, so mStrHead[i] and
	 * sStrHeadAll[i] refer to the same list.
	 */
	String[] mStrHead = {"都市娱乐", "女性", "经济管理", "小说", "文学", "历史军事", "人物军事",
		"武侠仙传", "玄幻奇幻", "两性感情", "职场励志", "同人耽美", "恐怖悬疑", "科幻灵异", "游戏竞技", "地区", "年代",};	 //17

	/**
	 * Returns the number of entries stored under a category name, or 0 when the name is not a key
	 * or maps to null.
	 */
	public int _getCount(String name){
		if (mHashMap.containsKey(name))
		{
			List<BookInfo> list = mHashMap.get(name);
			if (list != null)
				return list.size();
		}
		return 0;
	}

	/**
	 * Turns a header position into a name through getHead(), so the same index can mean different
	 * categories. For example, getCount(0) gives 7 (历史军事) during first boot and 8 (都市娱乐)
	 * afterwards. An index beyond the chosen header array throws ArrayIndexOutOfBoundsException.
	 */
	public int getCount(int nindex){
		return _getCount(getHead()[nindex]);
	}
	
	/**
	 * Returns entry id from the category at header position ngid, resolved through getHead() in
	 * the same way as getCount. It returns null when that category has no list or when id is not
	 * below the list's size.
	 */
	public BookInfo getBookInfo(int ngid, int id){
		if (mHashMap.containsKey(getHead()[ngid]))
		{
			List<BookInfo> list = mHashMap.get(getHead()[ngid]);
			if (list != null && list.size() > id)
				return list.get(id);
		}
		return null;
	}
	
	boolean mbIsInit = false;
	/**
	 * Builds every category list once; mbIsInit makes later calls do nothing. Each BookInfo gets
	 * the category name, a display label and a query fragment. The cid is the same for all entries
	 * of one list, and the scid tells them apart.
	 */
	public void init()
	{
		if (!mbIsInit)
		{
			mbIsInit = true;
		List<BookInfo>	list ;
			list = new ArrayList<BookInfo>();
			list.add(new BookInfo(mStrHead[0], "都市言情", "cid=17&scid=18"));
			list.add(new BookInfo(mStrHead[0], "青青校园", "cid=17&scid=19"));
			list.add(new BookInfo(mStrHead[0], "异术超能", "cid=17&scid=20"));
			list.add(new BookInfo(mStrHead[0], "官场沉浮", "cid=17&scid=21"));
			list.add(new BookInfo(mStrHead[0], "商战风云", "cid=17&scid=22"));
			list.add(new BookInfo(mStrHead[0], "热血青春", "cid=17&scid=23"));
			list.add(new BookInfo(mStrHead[0], "都市异能", "cid=17&scid=24"));
			list.add(new BookInfo(mStrHead[0], "都市情感", "cid=17&scid=25"));
			// Lists are stored under mStrHead names, the same strings that getHead() returns,
			// which is what lets index-based lookups find them.
			mHashMap.put(mStrHead[0], list);
			
			list = new ArrayList<BookInfo>();
			list.add(new BookInfo(mStrHead[1], "言情", "cid=110&scid=111"));
			list.add(new BookInfo(mStrHead[1], "现代言情", "cid=110&scid=112"));
			list.add(new BookInfo(mStrHead[1], "古代言情", "cid=110&scid=113"));
			list.add(new BookInfo(mStrHead[1], "穿越", "cid=110&scid=115"));
			list.add(new BookInfo(mStrHead[1], "都市言情", "cid=110&scid=114"));
			list.add(new BookInfo(mStrHead[1], "异界奇幻", "cid=110&scid=116"));
			list.add(new BookInfo(mStrHead[1], "宫廷贵族", "cid=110&scid=117"));
			list.add(new BookInfo(mStrHead[1], "青青校园", "cid=110&scid=118"));
			mHashMap.put(mStrHead[1], list);
			
			list = new ArrayList<BookInfo>();
			list.add(new BookInfo(mStrHead[2], "企业管理", "cid=252&scid=253"));
			list.add(new BookInfo(mStrHead[2], "经济管理", "cid=252&scid=254"));
			list.add(new BookInfo(mStrHead[2], "商业", "cid=252&scid=255"));
			list.add(new BookInfo(mStrHead[2], "市场营销", "cid=252&scid=256"));
			list.add(new BookInfo(mStrHead[2], "金融投资", "cid=252&scid=257"));
			list.add(new BookInfo(mStrHead[2], "股票", "cid=252&scid=258"));
			list.add(new BookInfo(mStrHead[2], "经济", "cid=252&scid=259"));
			list.add(new BookInfo(mStrHead[2], "管理", "cid=252&scid=260"));
			mHashMap.put(mStrHead[2], list);
			
			list = new ArrayList<BookInfo>();
			list.add(new BookInfo(mStrHead[3], "武侠", "cid=140&scid=141"));
			list.add(new BookInfo(mStrHead[3], "科幻", "cid=140&scid=142"));
			list.add(new BookInfo(mStrHead[3], "原创", "cid=140&scid=143"));
			list.add(new BookInfo(mStrHead[3], "小说", "cid=140&scid=144"));
			list.add(new BookInfo(mStrHead[3], "青春", "cid=140&scid=145"));
			list.add(new BookInfo(mStrHead[3], "爱情", "cid=140&scid=146"));
			list.add(new BookInfo(mStrHead[3], "校园", "cid=140&scid=147"));
			list.add(new BookInfo(mStrHead[3], "台湾言情", "cid=140&scid=148"));
			mHashMap.put(mStrHead[3], list);
			
			list = new ArrayList<BookInfo>();
			list.add(new BookInfo(mStrHead[4], "文学", "cid=194&scid=195"));
			list.add(new BookInfo(mStrHead[4], "随笔", "cid=194&scid=196"));
			list.add(new BookInfo(mStrHead[4], "散文", "cid=194&scid=197"));
			list.add(new BookInfo(mStrHead[4], "杂文", "cid=194&scid=198"));
			list.add(new BookInfo(mStrHead[4], "名著", "cid=194&scid=199"));
			list.add(new BookInfo(mStrHead[4], "童话", "cid=194&scid=200"));
			list.add(new BookInfo(mStrHead[4], "诗歌", "cid=194&scid=201"));
			list.add(new BookInfo(mStrHead[4], "神话", "cid=194&scid=202"));
			mHashMap.put(mStrHead[4], list);
			
			list = new ArrayList<BookInfo>();
			// This list has 7 entries, one fewer than most of the others, so getCount reports 7
			// for 历史军事.
			list.add(new BookInfo(mStrHead[5], "架空历史", "cid=36&scid=37"));
			list.add(new BookInfo(mStrHead[5], "战争幻想", "cid=36&scid=38"));
			list.add(new BookInfo(mStrHead[5], "历史穿越", "cid=36&scid=39"));
			list.add(new BookInfo(mStrHead[5], "军旅生活", "cid=36&scid=40"));
			list.add(new BookInfo(mStrHead[5], "战争烽火", "cid=36&scid=41"));
			list.add(new BookInfo(mStrHead[5], "上古先秦", "cid=36&scid=43"));
			list.add(new BookInfo(mStrHead[5], "秦汉三国", "cid=36&scid=44"));
			mHashMap.put(mStrHead[5], list);
			
			list = new ArrayList<BookInfo>();
			list.add(new BookInfo(mStrHead[6], "军事", "cid=221&scid=222"));
			list.add(new BookInfo(mStrHead[6], "二战", "cid=221&scid=223"));
			list.add(new BookInfo(mStrHead[6], "传记", "cid=221&scid=224"));
			// Unlike the other entries, this query also carries psize=10 ahead of cid and scid.
			list.add(new BookInfo(mStrHead[6], "名人传记", "psize=10&cid=221&scid=225"));
			list.add(new BookInfo(mStrHead[6], "回忆录", "cid=221&scid=226"));
			list.add(new BookInfo(mStrHead[6], "人物传记", "cid=221&scid=227"));
			list.add(new BookInfo(mStrHead[6], "毛泽东", "cid=221&scid=228"));
			list.add(new BookInfo(mStrHead[6], "周恩来", "cid=221&scid=229"));
			mHashMap.put(mStrHead[6], list);
			
			list = new ArrayList<BookInfo>();
			list.add(new BookInfo(mStrHead[7], "传统武侠", "cid=63&scid=64"));
			list.add(new BookInfo(mStrHead[7], "古典仙侠", "cid=63&scid=65"));
			list.add(new BookInfo(mStrHead[7], "奇幻修真", "cid=63&scid=66"));
			list.add(new BookInfo(mStrHead[7], "浪子奇侠", "cid=63&scid=67"));
			list.add(new BookInfo(mStrHead[7], "现代修真", "cid=63&scid=68"));
			list.add(new BookInfo(mStrHead[7], "洪荒封神", "cid=63&scid=69"));
			list.add(new BookInfo(mStrHead[7], "武侠仙传", "cid=63&scid=70"));
			list.add(new BookInfo(mStrHead[7], "国术武技", "cid=63&scid=71"));
			mHashMap.put(mStrHead[7], list);
			
			list = new ArrayList<BookInfo>();
			list.add(new BookInfo(mStrHead[8], "东方玄幻", "cid=2&scid=3"));
			list.add(new BookInfo(mStrHead[8], "西方奇幻", "cid=2&scid=4"));
			list.add(new BookInfo(mStrHead[8], "魔法校园", "cid=2&scid=5"));
			list.add(new BookInfo(mStrHead[8], "异神大陆", "cid=2&scid=6"));
			list.add(new BookInfo(mStrHead[8], "远古神话", "cid=2&scid=7"));
			list.add(new BookInfo(mStrHead[8], "异类兽族", "cid=2&scid=8"));
			list.add(new BookInfo(mStrHead[8], "异界征战", "cid=2&scid=9"));
			list.add(new BookInfo(mStrHead[8], "异界大陆", "cid=2&scid=10"));
			// The next four entries repeat scid values 7 to 10 from the four entries above, with
			// the last label reading 异世大陆 instead of 异界大陆. As a result, this category holds 12
			// entries and getCount reports 12 for it.
			list.add(new BookInfo(mStrHead[8], "远古神话", "cid=2&scid=7"));
			list.add(new BookInfo(mStrHead[8], "异类兽族", "cid=2&scid=8"));
			list.add(new BookInfo(mStrHead[8], "异界征战", "cid=2&scid=9"));
			list.add(new BookInfo(mStrHead[8], "异世大陆", "cid=2&scid=10"));
			mHashMap.put(mStrHead[8], list);
			
			list = new ArrayList<BookInfo>();
			list.add(new BookInfo(mStrHead[9], "现代都市", "cid=176&scid=177"));
			list.add(new BookInfo(mStrHead[9], "家庭婚姻", "cid=176&scid=178"));
			list.add(new BookInfo(mStrHead[9], "女性", "cid=176&scid=179"));
			list.add(new BookInfo(mStrHead[9], "两性婚恋", "cid=176&scid=180"));
			list.add(new BookInfo(mStrHead[9], "两性关系", "cid=176&scid=181"));
			list.add(new BookInfo(mStrHead[9], "两性生活", "cid=176&scid=182"));
			list.add(new BookInfo(mStrHead[9], "情感", "cid=176&scid=183"));
			list.add(new BookInfo(mStrHead[9], "性", "cid=176&scid=184"));
			mHashMap.put(mStrHead[9], list);
			
			list = new ArrayList<BookInfo>();
			list.add(new BookInfo(mStrHead[10], "励志", "cid=237&scid=238"));
			list.add(new BookInfo(mStrHead[10], "成功", "cid=237&scid=239"));
			list.add(new BookInfo(mStrHead[10], "职场", "cid=237&scid=240"));
			list.add(new BookInfo(mStrHead[10], "口才", "cid=237&scid=241"));
			list.add(new BookInfo(mStrHead[10], "励志交际", "cid=237&scid=242"));
			list.add(new BookInfo(mStrHead[10], "励志教育", "cid=237&scid=243"));
			list.add(new BookInfo(mStrHead[10], "职业规划", "cid=237&scid=244"));
			list.add(new BookInfo(mStrHead[10], "财富创业", "cid=237&scid=245"));
			mHashMap.put(mStrHead[10], list);
			
			list = new ArrayList<BookInfo>();
			list.add(new BookInfo(mStrHead[11], "同人", "cid=93&scid=94"));
			list.add(new BookInfo(mStrHead[11], "动漫同人", "cid=93&scid=95"));
			list.add(new BookInfo(mStrHead[11], "武侠同人", "cid=93&scid=96"));
			list.add(new BookInfo(mStrHead[11], "小说同人", "cid=93&scid=97"));
			list.add(new BookInfo(mStrHead[11], "耽美", "cid=93&scid=98"));
			list.add(new BookInfo(mStrHead[11], "耽美纯爱", "cid=93&scid=99"));
			list.add(new BookInfo(mStrHead[11], "影视同人", "cid=93&scid=100"));
			list.add(new BookInfo(mStrHead[11], "百合", "cid=93&scid=101"));
			mHashMap.put(mStrHead[11], list);

			list = new ArrayList<BookInfo>();
			list.add(new BookInfo(mStrHead[12], "恐怖", "cid=162&scid=163"));
			list.add(new BookInfo(mStrHead[12], "悬疑", "cid=162&scid=164"));
			list.add(new BookInfo(mStrHead[12], "推理", "cid=162&scid=165"));
			list.add(new BookInfo(mStrHead[12], "侦察", "cid=162&scid=166"));
			list.add(new BookInfo(mStrHead[12], "惊悚", "cid=162&scid=167"));
			list.add(new BookInfo(mStrHead[12], "灵异", "cid=162&scid=168"));
			list.add(new BookInfo(mStrHead[12], "新本格", "cid=162&scid=169"));
			list.add(new BookInfo(mStrHead[12], "金田一", "cid=162&scid=170"));
			mHashMap.put(mStrHead[12], list);
			
			list = new ArrayList<BookInfo>();
			list.add(new BookInfo(mStrHead[13], "未来世界", "cid=76&scid=77"));
			list.add(new BookInfo(mStrHead[13], "恐怖惊悚", "cid=76&scid=78"));
			list.add(new BookInfo(mStrHead[13], "灵异奇谭", "cid=76&scid=79"));
			list.add(new BookInfo(mStrHead[13], "悬疑探险", "cid=76&scid=80"));
			list.add(new BookInfo(mStrHead[13], "星际战争", "cid=76&scid=81"));
			list.add(new BookInfo(mStrHead[13], "推理侦探", "cid=76&scid=82"));
			list.add(new BookInfo(mStrHead[13], "时空穿梭", "cid=76&scid=83"));
			list.add(new BookInfo(mStrHead[13], "进化变异", "cid=76&scid=84"));
			mHashMap.put(mStrHead[13], list);

			list = new ArrayList<BookInfo>();
			list.add(new BookInfo(mStrHead[14], "电子竞技", "cid=52&scid=54"));
			list.add(new BookInfo(mStrHead[14], "虚拟网游", "cid=52&scid=53"));
			list.add(new BookInfo(mStrHead[14], "足球运动", "cid=52&scid=55"));
			list.add(new BookInfo(mStrHead[14], "游戏生涯", "cid=52&scid=56"));
			list.add(new BookInfo(mStrHead[14], "游戏异界", "cid=52&scid=57"));
			list.add(new BookInfo(mStrHead[14], "篮球运动", "cid=52&scid=58"));
			list.add(new BookInfo(mStrHead[14], "科幻游戏", "cid=52&scid=59"));
			list.add(new BookInfo(mStrHead[14], "体育竞技", "cid=52&scid=60"));
			mHashMap.put(mStrHead[14], list);
			
			list = new ArrayList<BookInfo>();
			list.add(new BookInfo(mStrHead[15], "中国", "cid=274&scid=275"));
			list.add(new BookInfo(mStrHead[15], "日本", "cid=274&scid=276"));
			list.add(new BookInfo(mStrHead[15], "台湾", "cid=274&scid=277"));
			list.add(new BookInfo(mStrHead[15], "美国", "cid=274&scid=278"));
			list.add(new BookInfo(mStrHead[15], "香港", "cid=274&scid=279"));
			list.add(new BookInfo(mStrHead[15], "西藏", "cid=274&scid=280"));
			list.add(new BookInfo(mStrHead[15], "英国", "cid=274&scid=281"));
			list.add(new BookInfo(mStrHead[15], "法国", "cid=274&scid=282"));
			mHashMap.put(mStrHead[15], list);
			
			list = new ArrayList<BookInfo>();
			// The last list is under mStrHead[16], 年代, which is also the final header in both
			// arrays. Its labels include plain year strings, which are kept as text like every
			// other label.
			list.add(new BookInfo(mStrHead[16], "民国", "cid=291&scid=292"));
			list.add(new BookInfo(mStrHead[16], "清朝", "cid=291&scid=293"));
			list.add(new BookInfo(mStrHead[16], "宋朝", "cid=291&scid=294"));
			list.add(new BookInfo(mStrHead[16], "唐朝", "cid=291&scid=295"));
			list.add(new BookInfo(mStrHead[16], "2012", "cid=291&scid=296"));
			list.add(new BookInfo(mStrHead[16], "2011", "cid=291&scid=297"));
			list.add(new BookInfo(mStrHead[16], "童年", "cid=291&scid=298"));
			list.add(new BookInfo(mStrHead[16], "80后", "cid=291&scid=299"));
			mHashMap.put(mStrHead[16], list);
		}
		}
}
