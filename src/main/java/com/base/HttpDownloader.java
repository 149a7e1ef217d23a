/*
 * Runs one background download thread over the unfinished entries of DownloadData. run asks
 * getNextTask for work and waits on mLock for up to 30 s when there is none. getNextTask prefers
 * the entry being played and skips entries that failed since the last ivalidate. DownLoad resolves
 * the final URL through HeadInfo, resumes with a Range request when the server allows it, and
 * writes through a RandomAccessFile. Every 64 KiB it calls SaveState, which writes progress into
 * the stored record and notifies the listener, and DownLoad then decides whether to go on.
 * ivalidate is the signal that the queue or the priority changed.
 */
package com.base;

import com.ts.ysdw.DownloadData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.utility;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;

/**
 * The download queue: a thread that takes the unfinished entries of DownloadData one by one,
 * downloads mStrUrl to mStrLocalUrl, resumes with a Range request where the server accepts
 * ranges, keeps the sizes and the finish state in DownloadData and reports progress.
 */
public class HttpDownloader implements Runnable {

	public interface OnDownLoadFinish
	{
		/**
		 * Called after every progress save, not only at the end, with the record as stored.
		 */
		int OnFinish(TitleInfo info);
	}

	static HttpDownloader sInstance = null;
	Thread mThread = null;
	volatile boolean mbStop = false;
	volatile OnDownLoadFinish mListener = null;
	volatile TitleInfo mCurPlaying = null;
	/**
	 * Set by ivalidate and cleared by run after each pick. DownLoad reads it to yield to a newly
	 * played entry.
	 */
	volatile boolean mbChanged = false;
	final Object mLock = new Object();
	// entries that failed since the queue was last changed
	HashSet<String> mFailed = new HashSet<String>();

	public static HttpDownloader Instance()
	{
		if (sInstance == null)
			sInstance = new HttpDownloader();
		return sInstance;
	}

	public static boolean isEqual(TitleInfo info1, TitleInfo info2)
	{
		// A null city or province becomes the text "null", so two nulls compare equal.
		return info1 != null && info2 != null && info1.mStrTitle != null && info1.mStrTitle.equals(info2.mStrTitle)
			&& ("" + info1.mStrCity).equals("" + info2.mStrCity) && ("" + info1.mStrProvince).equals("" + info2.mStrProvince);
	}

	public void setFinishListener(OnDownLoadFinish listener)
	{
		mListener = listener;
	}

	/**
	 * Starts the queue if it is not running; a given entry goes first.
	 */
	public synchronized void StartDownLoad(TitleInfo info)
	{
		if (info != null)
			setCurPlayingTitle(info);
		// While the thread is alive, a further call only changes the priority.
		if (mThread == null || !mThread.isAlive())
		{
			mbStop = false;
			mThread = new Thread(this, "HttpDownloader");
			mThread.start();
		}
	}

	public synchronized void StopThread()
	{
		mbStop = true;
		// Wakes a waiting run so that it sees mbStop at once. A running transfer stops at its next
		// 64 KiB checkpoint.
		ivalidate();
		mThread = null;
	}

	/**
	 * The entry being played is downloaded before the others.
	 */
	public void setCurPlayingTitle(TitleInfo info)
	{
		mCurPlaying = info;
		ivalidate();
	}

	/**
	 * The queue changed: read it again.
	 */
	public void ivalidate()
	{
		synchronized (mLock)
		{
			mbChanged = true;
			mFailed.clear();
			mLock.notifyAll();
		}
	}

	static String getKey(TitleInfo info)
	{
		// Built from the same three fields that isEqual compares.
		return info.mStrProvince + "|" + info.mStrCity + "|" + info.mStrTitle;
	}

	TitleInfo getNextTask()
	{
		// Rows come in rowid order, so next is the oldest queued entry. Paused entries are left
		// out.
		List<TitleInfo> infos = DownloadData.Instance().getUnfinish(null, false);
		TitleInfo next = null;
		synchronized (mLock)
		{
			for (TitleInfo info : infos)
			{
				if (mFailed.contains(getKey(info)) || info.mStrUrl == null)
					continue;
				if (isEqual(info, mCurPlaying))
					return info;
				if (next == null)
					next = info;
			}
		}
		return next;
	}

	public void run()
	{
		while (!mbStop)
		{
			TitleInfo task = getNextTask();
			synchronized (mLock)
			{
				// Waits only when there is nothing to do and no change is pending. After a change
				// the loop picks again at once. The 30 s timeout also picks up rows that were
				// added without a call to ivalidate.
				if (task == null && !mbChanged)
				{
					try
					{
						mLock.wait(30000);
					}
					catch (InterruptedException e)
					{
						// An interrupt ends the thread.
						return;
					}
				}
				mbChanged = false;
			}
			if (task != null && !mbStop)
				DownLoad(task);
		}
	}

	/**
	 * Stores the progress into the entry as it is now in DownloadData, so that a pause or a delete
	 * made meanwhile stays; null when the entry is gone.
	 */
	TitleInfo SaveState(TitleInfo task, long nFinish, long nTotal, int nState, int nError)
	{
		DownloadData data = DownloadData.Instance();
		TitleInfo info;
		// Locks on the DownloadData instance, the same monitor its synchronized methods use, so
		// reading and writing the record happen as one step against them.
		synchronized (data)
		{
			info = data.getTitleInfo(null, task.mStrProvince, task.mStrCity, task.mStrTitle);
			// Null tells DownLoad that the entry was deleted.
			if (info == null)
				return null;
			info.mnFinishSize = (int) nFinish;
			info.mnTotalSize = (int) nTotal;
			info.mnAcceptRanges = task.mnAcceptRanges;
			info.mStrLocalUrl = task.mStrLocalUrl;
			// A negative nState or nError leaves the stored value alone, so progress saves (-1)
			// keep a pause or delete made meanwhile.
			if (nState >= 0)
				info.mnIsFinish = nState;
			if (nError >= 0)
				info.mnConnectError = nError;
			data.UpdateOrInsert(null, info, true);
		}
		OnDownLoadFinish listener = mListener;
		if (listener != null)
			listener.OnFinish(info);
		return info;
	}

	void DownLoad(TitleInfo task)
	{
		// The local path is set before the file length is read below.
		if (task.mStrLocalUrl == null || task.mStrLocalUrl.length() <= 0)
		{
			if (("" + task.mStrProvince + task.mStrCity).contains("txt"))
				DownloadData.Instance().initTxtLoadFileName(null, task, null);
			else
				DownloadData.Instance().initMp3LoadFileName(null, task, null);
		}
		File file = new File(task.mStrLocalUrl);
		long nDone = file.isFile() ? file.length() : 0;
		HttpURLConnection conn = null;
		try
		{
			HeadInfo head = new HeadInfo();
			String strUrl = head.getRealUrl(task.mStrUrl, head);
			if (strUrl == null)
				throw new Exception("no real url " + task.mStrUrl);
			task.mnAcceptRanges = head.mIsAcceptRanges ? 1 : 0;
			// The file already has the full length, so it is marked done without a transfer. For
			// example, 5000000 bytes on disk against a Content-Length of 5000000.
			if (head.mLeght > 0 && nDone == head.mLeght)
			{
				SaveState(task, nDone, nDone, 1, 0);
				return;
			}
			// Starts again from 0 when the server cannot resume or the local file is larger than
			// the remote one.
			if (!head.mIsAcceptRanges || nDone > head.mLeght)
				nDone = 0;
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			if (nDone > 0)
				conn.setRequestProperty("Range", "bytes=" + nDone + "-");
			int nCode = conn.getResponseCode();
			// A 200 reply means the server sent the whole body despite the Range header, so
			// writing restarts at 0.
			if (nCode == HttpURLConnection.HTTP_OK)
				nDone = 0;
			else if (nCode != HttpURLConnection.HTTP_PARTIAL)
				throw new Exception("http " + nCode);
			// The total is the offset plus the rest. Resuming at 1000000 with a 206 Content-Length
			// of 4000000 gives 5000000. An unknown length gives 0.
			long nTotal = conn.getContentLength() >= 0 ? nDone + conn.getContentLength() : 0;
			file.getParentFile().mkdirs();
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			// setLength drops stale bytes past the offset, so a restart from 0 empties the file.
			raf.setLength(nDone);
			raf.seek(nDone);
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[16384];
			long nLastSave = nDone;
			boolean bGoOn = true;
			int n;
			while (bGoOn && (n = in.read(buf)) > 0)
			{
				raf.write(buf, 0, n);
				nDone += n;
				if (nDone - nLastSave >= 65536)
				{
					nLastSave = nDone;
					// mnConnectError 2 marks a pause. The transfer also yields when a change is
					// pending and a different entry is being played.
					TitleInfo info = SaveState(task, nDone, nTotal, -1, 0);
					// paused, deleted, stopped, or another entry is to be played first
					bGoOn = info != null && info.mnIsFinish == 0 && info.mnConnectError != 2 && !mbStop
						&& (mCurPlaying == null || isEqual(mCurPlaying, task) || !mbChanged);
				}
			}
			raf.close();
			in.close();
			// When the transfer stopped early there is no final save, and the last checkpoint
			// stays. Otherwise the entry is finished when the length is unknown or fully read. For
			// example, a stream ending at 4000000 of 5000000 stays queued (0).
			if (bGoOn)
				SaveState(task, nDone, nTotal > 0 ? nTotal : nDone, nTotal <= 0 || nDone >= nTotal ? 1 : 0, 0);
		}
		catch (Exception e)
		{
			utility.Log("", "DownLoad " + task.mStrTitle + " " + e);
			synchronized (mLock)
			{
				// getNextTask skips this entry until the next ivalidate, so a failing URL is not
				// retried in a tight loop.
				mFailed.add(getKey(task));
			}
			// Records connect error 1 and leaves the finish state as it is.
			SaveState(task, nDone, task.mnTotalSize, -1, 1);
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
	}
}
