/*
 * Backs a list view with the titles of TitleInfo entries, copying the given list but leaving out
 * every entry whose title starts with '#' or '!'. Each row is freshly inflated, shows the title
 * text, and odd rows get a translucent grey background.
 */
package com.ts.ysdw;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.azapp.itlsdq.R;

import java.util.ArrayList;
import java.util.List;

class TitleAdapter extends BaseAdapter {
	List<TitleInfo> mListTitle = new ArrayList<TitleInfo>();
	Activity mContext = null;

	public TitleAdapter(List<TitleInfo> list, Activity ctx) {
		// Precondition: list and every entry's mStrTitle must be non-null, or the loop throws.
		for (int i = 0; i < list.size(); i++) {
			TitleInfo info = list.get(i);
			if (info.mStrTitle.indexOf('#') == 0
					|| info.mStrTitle.indexOf('!') == 0)// 以#或!开头的条目不显示
				continue;
			mListTitle.add(info);
		}
		mContext = ctx;
	}

	@Override
	public int getCount() {
		return mListTitle == null ? 0 : mListTitle.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Returns the seconds elapsed since the time stored under "lastReadTime:" plus the URL; with a
	 * stored 1000 and a current time of 1600 it returns 600, and with nothing stored the default 0
	 * yields the current epoch seconds.
	 */
	int getCityRelashInterval(String strUrl) {
		int nLastRelashTime = utility.Instance().getIntPreferencesValue(
				mContext, "lastReadTime:" + strUrl, 0);
		int nCurTime = (int) (System.currentTimeMillis() / 1000);
		int nInterval = Math.abs(nCurTime - nLastRelashTime);

		return nInterval;
	}

	@Override
	public View getView(int pos, View v, ViewGroup vg) {
		// A new row is inflated on every call; the passed-in view v is not reused.
		View vitem = mContext.getLayoutInflater().inflate(R.layout.titleitem,
				null);

		TextView title = (TextView) vitem.findViewById(R.id.TextView01);
		if (mListTitle.size() > pos) {
			TitleInfo info = mListTitle.get(pos);
			String str = info.mStrTitle;
			StringBuffer strBuff = new StringBuffer();
			strBuff.append(str);
			
			
			title.setText(strBuff.toString());
		}

		// Positions 1, 3, 5 and so on get the grey 0x20808080 background (alpha 0x20); even rows
		// keep the layout's default.
		if ((pos & 1) != 0) {
			vitem.setBackgroundColor(0x20808080);
		}
		return vitem;
	}

}
