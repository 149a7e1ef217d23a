/*
 * Keeps TitleInfo records in the SQLite table "title" of download.db, keyed by province, city and
 * title. toValues and toTitleInfo map fields to columns in COLUMNS order, so the two must agree on
 * indexes. UpdateOrInsert writes a record; the queries filter on isfinish, favlevel and
 * lastplaytime. The class also names local download files and checks the storage. The helper is
 * opened lazily on first use, with the given context or the app's.
 */
package com.ts.ysdw;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The store of TitleInfo records behind the bookshelf, favourites, history and downloads, one
 * row per province, city and title. mnIsFinish: 0 queued (paused while mnConnectError is 2),
 * 1 downloaded, 3 task deleted, 4 file deleted, 5/6 local txt/mp3, 10 not queued, 11 not queued
 * but bookmarked. mnFavLevel above 2 is a favourite; mnLastPlayTime above 0 is in the history.
 */
public class DownloadData {
	public static boolean bIsShowError = false;
	static final String TABLE = "title";
	/**
	 * toTitleInfo reads by position in this order. onCreate declares indexes 0–4 and 14
	 * (playoffset) as text and the rest as integer.
	 */
	static final String[] COLUMNS = {"province", "city", "title", "url", "type", "localurl", "finishsize", "totalsize",
		"isfinish", "connecterror", "acceptranges", "favlevel", "lastplaytime", "lastaudiotime", "playoffset",
		"bookid", "des", "thumb", "name", "format", "chapterid", "codeid", "flag", "itemcount", "popular",
		"broadcaster", "status", "author", "restype", "isdownloaddb"};
	static DownloadData sInstance = null;
	SQLiteOpenHelper mHelper = null;

	public static DownloadData Instance()
	{
		if (sInstance == null)
			sInstance = new DownloadData();
		return sInstance;
	}

	synchronized SQLiteDatabase getDb(Context ctx)
	{
		if (mHelper == null)
		{
			// A null ctx falls back to utility's context. The application context is kept so that
			// no Activity is held.
			Context c = ctx != null ? ctx.getApplicationContext() : utility.Instance().getContext();
			mHelper = new SQLiteOpenHelper(c, "download.db", null, 1)
			{
				public void onCreate(SQLiteDatabase db)
				{
					StringBuffer sql = new StringBuffer("create table " + TABLE + " (");
					for (int i = 0; i < COLUMNS.length; i++)
						sql.append(i > 0 ? "," : "").append(COLUMNS[i]).append(i < 5 || i == 14 ? " text" : " integer");
					// The composite key makes a second insert of the same three values fail, which
					// is why UpdateOrInsert tries an update first.
					sql.append(", primary key(province, city, title))");
					db.execSQL(sql.toString());
				}

				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
				{
				}
			};
		}
		// Runs under the instance lock, so the helper is created once.
		return mHelper.getWritableDatabase();
	}

	static String str(String s)
	{
		// A null province or city is stored as "". The key lookups pass their values through the
		// same mapping, so they find these rows.
		return s == null ? "" : s;
	}

	ContentValues toValues(TitleInfo info, boolean bWithSize)
	{
		ContentValues v = new ContentValues();
		v.put("province", str(info.mStrProvince));
		v.put("city", str(info.mStrCity));
		v.put("title", info.mStrTitle);
		v.put("url", info.mStrUrl);
		v.put("type", info.mStrType);
		v.put("localurl", info.mStrLocalUrl);
		// Without the sizes, an update leaves the stored finishsize and totalsize as they were.
		if (bWithSize)
		{
			v.put("finishsize", info.mnFinishSize);
			v.put("totalsize", info.mnTotalSize);
		}
		v.put("isfinish", info.mnIsFinish);
		v.put("connecterror", info.mnConnectError);
		v.put("acceptranges", info.mnAcceptRanges);
		v.put("favlevel", info.mnFavLevel);
		v.put("lastplaytime", info.mnLastPlayTime);
		v.put("lastaudiotime", info.mnLastAudioTime);
		v.put("playoffset", info.mPlayOffset);
		v.put("bookid", info.mbookID);
		v.put("des", info.mstrDes);
		v.put("thumb", info.mStrThumb);
		v.put("name", info.mStrName);
		v.put("format", info.format);
		v.put("chapterid", info.mnChapterID);
		v.put("codeid", info.mncodeID);
		v.put("flag", info.mstrFlag);
		v.put("itemcount", info.mItemCount);
		v.put("popular", info.mnPopular);
		v.put("broadcaster", info.mBroadcaster);
		v.put("status", info.mStatus);
		v.put("author", info.mAuthor);
		v.put("restype", info.mResType);
		// Stored as 0 or 1 and read back as c.getInt(29) != 0.
		v.put("isdownloaddb", info.mbIsDownLoadDB ? 1 : 0);
		return v;
	}

	TitleInfo toTitleInfo(Cursor c)
	{
		TitleInfo info = new TitleInfo();
		// The indexes follow COLUMNS, because query passes COLUMNS as the projection.
		info.mStrProvince = c.getString(0);
		info.mStrCity = c.getString(1);
		info.mStrTitle = c.getString(2);
		info.mStrUrl = c.getString(3);
		info.mStrType = c.getString(4);
		info.mStrLocalUrl = c.getString(5);
		info.mnFinishSize = c.getInt(6);
		info.mnTotalSize = c.getInt(7);
		info.mnIsFinish = c.getInt(8);
		info.mnConnectError = c.getInt(9);
		info.mnAcceptRanges = c.getInt(10);
		info.mnFavLevel = c.getInt(11);
		info.mnLastPlayTime = c.getInt(12);
		info.mnLastAudioTime = c.getInt(13);
		info.mPlayOffset = c.getString(14);
		info.mbookID = c.getInt(15);
		info.mstrDes = c.getString(16);
		info.mStrThumb = c.getString(17);
		info.mStrName = c.getString(18);
		info.format = c.getString(19);
		info.mnChapterID = c.getInt(20);
		info.mncodeID = c.getString(21);
		info.mstrFlag = c.getString(22);
		info.mItemCount = c.getInt(23);
		info.mnPopular = c.getInt(24);
		info.mBroadcaster = c.getString(25);
		info.mStatus = c.getString(26);
		info.mAuthor = c.getString(27);
		info.mResType = c.getString(28);
		info.mbIsDownLoadDB = c.getInt(29) != 0;
		return info;
	}

	synchronized List<TitleInfo> query(Context ctx, String where, String[] args, String order)
	{
		// The list is empty when no row matches.
		List<TitleInfo> infos = new ArrayList<TitleInfo>();
		Cursor c = getDb(ctx).query(TABLE, COLUMNS, where, args, null, null, order);
		while (c.moveToNext())
			infos.add(toTitleInfo(c));
		c.close();
		return infos;
	}

	/**
	 * Writes the entry under its province, city and title. The sizes are written for a new entry
	 * and, for an existing one, only with bReflashSize, so a copy held by a list does not undo
	 * the downloader's progress.
	 */
	public synchronized void UpdateOrInsert(Context ctx, TitleInfo info, boolean bReflashSize)
	{
		// Entries without a title are not stored.
		if (info == null || info.mStrTitle == null)
			return;
		String[] key = {str(info.mStrProvince), str(info.mStrCity), info.mStrTitle};
		SQLiteDatabase db = getDb(ctx);
		// update returns the number of rows changed. 0 means no row has this key, so the entry is
		// inserted with its sizes.
		if (db.update(TABLE, toValues(info, bReflashSize), "province=? and city=? and title=?", key) <= 0)
			db.insert(TABLE, null, toValues(info, true));
	}

	public TitleInfo getTitleInfo(Context ctx, String strProvince, String strCity, String strTitle)
	{
		List<TitleInfo> infos = query(ctx, "province=? and city=? and title=?", new String[]{str(strProvince), str(strCity), str(strTitle)}, null);
		// At most one row can match, because of the primary key.
		return infos.size() > 0 ? infos.get(0) : null;
	}

	/**
	 * Queued downloads, the paused ones only with bWithPause.
	 */
	public List<TitleInfo> getUnfinish(Context ctx, boolean bWithPause)
	{
		if (bWithPause)
			return query(ctx, "isfinish=0", null, "rowid");
		// Paused entries have connecterror 2.
		return query(ctx, "isfinish=0 and connecterror<>2", null, "rowid");
	}

	public List<TitleInfo> getfinish(Context ctx)
	{
		return query(ctx, "isfinish=1", null, "rowid desc");
	}

	public List<TitleInfo> getLastPlay(Context ctx)
	{
		return query(ctx, "lastplaytime>0", null, "lastplaytime desc");
	}

	/**
	 * Favourites, newest first; with bOnlyAudio the entries the player can play.
	 */
	public List<TitleInfo> getFavList(Context ctx, boolean bOnlyAudio)
	{
		if (bOnlyAudio)
			return query(ctx, "favlevel>2 and province<>'txt'", null, "favlevel desc");
		return query(ctx, "favlevel>2", null, "favlevel desc");
	}

	public synchronized int getMaxFavLevel(Context ctx)
	{
		Cursor c = getDb(ctx).rawQuery("select max(favlevel) from " + TABLE, null);
		// 0 when the query returns no row.
		int nMax = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return nMax;
	}

	public synchronized void DeleteAll(Context ctx)
	{
		getDb(ctx).delete(TABLE, null, null);
	}

	static String getLoadFileName(TitleInfo info, String strDir, String strExt)
	{
		// Joins province, city and title with no separator. A '/' in the title becomes '_', so the
		// title cannot add folders. For example, "a", "b" and "x/y" give "<dir>/abx_y.txt".
		return (strDir != null ? strDir : config.getRecordPath()) + "/" + info.mStrProvince + info.mStrCity
			+ info.mStrTitle.replace('/', '_') + strExt;
	}

	/**
	 * Gives the entry its local file under strDir, the record path when null.
	 */
	public void initTxtLoadFileName(Context ctx, TitleInfo info, String strDir)
	{
		info.mStrLocalUrl = getLoadFileName(info, strDir, ".txt");
	}

	public void initMp3LoadFileName(Context ctx, TitleInfo info, String strDir)
	{
		// The same as the txt form, with the ".mp4" extension.
		info.mStrLocalUrl = getLoadFileName(info, strDir, ".mp4");
	}

	/**
	 * The storage is there and writable, with bNeedSpace also 10 MB free.
	 */
	public static boolean canRecord(boolean bNeedSpace)
	{
		File dir = new File(config.getSdcardDir());
		// Needs mounted external storage and a writable root.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !dir.canWrite())
			return false;
		// 10 MiB is 10485760 bytes, and the free space must be strictly more than that.
		return !bNeedSpace || dir.getUsableSpace() > 10 * 1024 * 1024;
	}
}
