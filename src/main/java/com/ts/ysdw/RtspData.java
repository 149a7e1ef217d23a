/*
 * Stores the catalogue in the "title" table of rtsp.db. Reload replaces every row in one
 * transaction. getProvincs and getCitys list distinct values in the order they first appear.
 * getTitleInfoOfCity rebuilds the TitleInfo entries of one city. A listener, when given, is called
 * with null after the read.
 */
package com.ts.ysdw;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.base.OnFinishListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue of provinces, cities and titles that the startup load fills.
 */
public class RtspData {
	static RtspData sInstance = null;
	SQLiteOpenHelper mHelper = null;

	public static RtspData Instance()
	{
		if (sInstance == null)
			sInstance = new RtspData();
		return sInstance;
	}

	synchronized SQLiteDatabase getDb(Context ctx)
	{
		if (mHelper == null)
		{
			Context c = ctx != null ? ctx.getApplicationContext() : utility.Instance().getContext();
			mHelper = new SQLiteOpenHelper(c, "rtsp.db", null, 1)
			{
				public void onCreate(SQLiteDatabase db)
				{
					// There is no key, so duplicates are kept. The queries rely on rowid to keep
					// the load order.
					db.execSQL("create table title (province text, city text, title text, url text, type text)");
				}

				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
				{
				}
			};
		}
		return mHelper.getWritableDatabase();
	}

	/**
	 * Replaces the catalogue with the loaded titles, in their order.
	 */
	public synchronized void Reload(Context ctx, List<TitleInfo> infos)
	{
		SQLiteDatabase db = getDb(ctx);
		// If an insert throws, endTransaction runs without setTransactionSuccessful and rolls back
		// the delete too, so the old catalogue stays.
		db.beginTransaction();
		try
		{
			db.delete("title", null, null);
			for (TitleInfo info : infos)
			{
				ContentValues v = new ContentValues();
				v.put("province", info.mStrProvince);
				v.put("city", info.mStrCity);
				v.put("title", info.mStrTitle);
				v.put("url", info.mStrUrl);
				v.put("type", info.mStrType);
				db.insert("title", null, v);
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	synchronized List<String> getColumn(Context ctx, String sql, String[] args)
	{
		List<String> list = new ArrayList<String>();
		Cursor c = getDb(ctx).rawQuery(sql, args);
		while (c.moveToNext())
			list.add(c.getString(0));
		c.close();
		return list;
	}

	public List<String> getProvincs(Context ctx, OnFinishListener listener)
	{
		// Grouping with min(rowid) gives each province once, in the order it first appears. Rows
		// A, B, A give A, B.
		List<String> list = getColumn(ctx, "select province from title group by province order by min(rowid)", null);
		if (listener != null)
			listener.OnFinish(null);
		return list;
	}

	public List<String> getCitys(Context ctx, String strProvince)
	{
		// Uses the same first-appearance order as the provinces, within one province.
		return getColumn(ctx, "select city from title where province=? group by city order by min(rowid)", new String[]{strProvince});
	}

	public synchronized List<TitleInfo> getTitleInfoOfCity(Context ctx, String strProvince, String strCity, OnFinishListener listener)
	{
		List<TitleInfo> infos = new ArrayList<TitleInfo>();
		// A null argument becomes the text "null" here, so it matches only rows holding that text.
		Cursor c = getDb(ctx).rawQuery("select title, url, type from title where province=? and city=? order by rowid",
			new String[]{"" + strProvince, "" + strCity});
		while (c.moveToNext())
		{
			TitleInfo info = new TitleInfo();
			// Province and city come from the arguments, not from the row.
			info.mStrProvince = strProvince;
			info.mStrCity = strCity;
			info.mStrTitle = c.getString(0);
			info.mStrUrl = c.getString(1);
			info.mStrType = c.getString(2);
			infos.add(info);
		}
		c.close();
		// Called after the cursor is closed, whether or not any row matched.
		if (listener != null)
			listener.OnFinish(null);
		return infos;
	}

	public synchronized void DeleteAll(Context ctx)
	{
		getDb(ctx).delete("title", null, null);
	}
}
