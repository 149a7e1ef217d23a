/*
 * Shows one list whose rows come from mTypes, mBooks or mEpisodes, as chosen by mnLevel. A tap
 * loads the next level through LanrenRes on a worker thread. Load stores the result and switches
 * the level only inside a Runnable posted to mHandler. back steps up a level without reloading,
 * and getNeighbour searches mEpisodes to give the player the next or previous episode.
 */
package com.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.azapp.itlsdq.R;
import com.base.HttpDownloader;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.mainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio catalogue of LanrenRes: categories, the books of a category, the episodes of a
 * book; an episode plays in the main player, which takes its neighbours as next and previous.
 */
public class lrnetbookView extends RelativeLayout {
	static final int LEVEL_TYPE = 0;
	static final int LEVEL_BOOK = 1;
	static final int LEVEL_EPISODE = 2;
	/**
	 * At most this many episodes are requested for a book, starting at offset 0.
	 */
	static final int PAGE_SIZE = 100;

	mainActivity m_context = null;
	ListView mListView1 = null;
	int mnLevel = LEVEL_TYPE;
	List<TitleInfo> mTypes = null;
	List<TitleInfo> mBooks = null;
	List<TitleInfo> mEpisodes = null;
	AdapterForTitle mAdapter = new AdapterForTitle();
	Handler mHandler = new Handler();

	public lrnetbookView(Context context)
	{
		super(context);
		// PlayData and mPlayingInfo are used from this mainActivity.
		m_context = (mainActivity) context;
		LayoutInflater.from(m_context).inflate(R.layout.netbookview, this);
		mListView1 = (ListView) findViewById(R.id.listView1);
		mListView1.setAdapter(mAdapter);
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				TitleInfo info = getList().get(position);
				if (mnLevel == LEVEL_TYPE)
					Load(LEVEL_BOOK, info);
				else if (mnLevel == LEVEL_BOOK)
					Load(LEVEL_EPISODE, info);
				else
					Play(info);
			}
		});
	}

	List<TitleInfo> getList()
	{
		List<TitleInfo> infos = mnLevel == LEVEL_TYPE ? mTypes : (mnLevel == LEVEL_BOOK ? mBooks : mEpisodes);
		// A level that has not been loaded yet gives an empty list, so the adapter shows no rows.
		return infos != null ? infos : new ArrayList<TitleInfo>();
	}

	/**
	 * Loads a level on a worker thread behind the progress dialog and shows it.
	 */
	void Load(final int nLevel, final TitleInfo parent)
	{
		progressbase.instance().ShowProgressDlg(m_context, "提示", "正在加载...");
		new Thread(new Runnable()
		{
			public void run()
			{
				final List<TitleInfo> infos;
				if (nLevel == LEVEL_EPISODE)
				{
					// Each episode is tagged with province "netmp3" and with the book's title as
					// its city.
					infos = LanrenRes.instance().ClientGetBookRes(parent.mncodeID, 0, PAGE_SIZE);
					if (infos != null)
					{
						for (TitleInfo info : infos)
						{
							info.mStrProvince = "netmp3";
							info.mStrCity = parent.mStrTitle;
						}
					}
				}
				else
					infos = LanrenRes.instance().GetClientTypeResource(nLevel == LEVEL_TYPE ? "0" : parent.mncodeID);
				mHandler.post(new Runnable()
				{
					public void run()
					{
						progressbase.instance().cancelProgress(0);
						// A null result closes the dialog but keeps the current level; an empty
						// non-null list still switches to the new level.
						if (infos == null)
							return;
						if (nLevel == LEVEL_TYPE)
							mTypes = infos;
						else if (nLevel == LEVEL_BOOK)
							mBooks = infos;
						else
							mEpisodes = infos;
						mnLevel = nLevel;
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	void Play(TitleInfo info)
	{
		// The finished size is reset to 0 and the entry is stored before playback starts.
		info.mnFinishSize = 0;
		DownloadData.Instance().UpdateOrInsert(m_context, info, true);
		m_context.PlayData(info, true, false);
	}

	public boolean back()
	{
		if (mnLevel == LEVEL_TYPE)
			return false;
		// Deeper lists stay in memory, so stepping back shows the cached books or types without a
		// fetch.
		mnLevel--;
		mAdapter.notifyDataSetChanged();
		return true;
	}

	public void RelashPtovince()
	{
		mAdapter.notifyDataSetChanged();
	}

	public void setViewOn(boolean bIsOn)
	{
		// Only the first showing loads anything; if that load returned null, mTypes stays null and
		// the next call retries.
		if (bIsOn && mTypes == null)
			Load(LEVEL_TYPE, null);
	}

	public void onDestroy()
	{
		// Drops pending result posts; a worker that is already running still finishes its fetch.
		mHandler.removeCallbacksAndMessages(null);
	}

	TitleInfo getNeighbour(TitleInfo Srcinfo, int nStep)
	{
		if (mEpisodes != null)
		{
			for (int i = 0; i < mEpisodes.size(); i++)
			{
				if (HttpDownloader.isEqual(Srcinfo, mEpisodes.get(i)))
				{
					int nPos = i + nStep;
					// Matches use HttpDownloader.isEqual. A missing item, or a step past either
					// end, gives null, so with 10 episodes the next of index 9 is null.
					return nPos >= 0 && nPos < mEpisodes.size() ? mEpisodes.get(nPos) : null;
				}
			}
		}
		return null;
	}

	public TitleInfo getNextTitleInfo(TitleInfo Srcinfo, boolean bIsFoundNext)
	{
		// bIsFoundNext is not used in either direction.
		return getNeighbour(Srcinfo, 1);
	}

	public TitleInfo getPreTitleInfo(TitleInfo Srcinfo, boolean bIsFoundNext)
	{
		return getNeighbour(Srcinfo, -1);
	}

	class AdapterForTitle extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return getList().size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			TitleInfo info = getList().get(position);
			// A new row is inflated on every call; the recycled view is ignored.
			View myView = m_context.getLayoutInflater().inflate(R.layout.cityitem, null);
			((TextView) myView.findViewById(R.id.TextView01)).setText((position + 1) + ". " + info.mStrTitle);
			TextView textSecond = (TextView) myView.findViewById(R.id.TextView02);
			// Book rows show the announcer and the episode count, and the episode row equal to the
			// playing item shows "正在播放".
			if (mnLevel == LEVEL_BOOK)
				textSecond.setText("播音:" + info.mBroadcaster + "  集数:" + info.mItemCount);
			else if (mnLevel == LEVEL_EPISODE && HttpDownloader.isEqual(info, m_context.mPlayingInfo))
				textSecond.setText("正在播放");
			if ((position & 1) != 0)
				myView.setBackgroundColor(0x20808080);
			return myView;
		}
	}
}
