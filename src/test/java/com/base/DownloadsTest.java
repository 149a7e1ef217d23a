/*
 * Runs the app's download queue under Robolectric against the stubbed book server and checks what
 * DownloadData stores. Each test queues TitleInfo rows with queue, wakes the downloader with
 * ivalidate, and polls the stored row with AppHost.waitFor until it is marked finished. setUp
 * collects every finish report the downloader passes to its listener.
 */
package com.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ts.ysdw.AppHost;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.mainActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The download queue over DownloadData.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	/**
	 * Expected bytes of the served book, read from the stub data so each download can be compared
	 * byte for byte.
	 */
	static final byte[] BOOK = read("stubs/data/files/beichuang.txt");
	mainActivity act;
	List<TitleInfo> mReports = new ArrayList<TitleInfo>();

	static byte[] read(String strPath)
	{
		try
		{
			return Files.readAllBytes(Paths.get(strPath));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	@Before
	public void setUp()
	{
		act = AppHost.startMain();
		HttpDownloader.Instance().setFinishListener(info -> {
			synchronized (mReports)
			{
				mReports.add(info);
			}
			return 0;
		});
	}

	TitleInfo queue(String strTitle, String strUrl)
	{
		TitleInfo info = new TitleInfo();
		info.mStrProvince = "txt";
		info.mStrCity = "web";
		info.mStrTitle = strTitle;
		info.mStrUrl = strUrl;
		info.mnIsFinish = 0;
		info.mnConnectError = 0;
		// After these two calls, info.mStrLocalUrl names the download's file, which the tests read
		// or pre-write.
		DownloadData.Instance().initTxtLoadFileName(null, info, null);
		DownloadData.Instance().UpdateOrInsert(null, info, false);
		return info;
	}

	TitleInfo stored(TitleInfo info)
	{
		return DownloadData.Instance().getTitleInfo(null, info.mStrProvince, info.mStrCity, info.mStrTitle);
	}

	@Test
	public void aQueuedLinkIsDownloadedThroughItsRedirect() throws Exception
	{
		TitleInfo info = queue("悲窗", "http://books.example/go/beichuang.txt");
		HttpDownloader.Instance().ivalidate();
		AppHost.waitFor(() -> stored(info).mnIsFinish == 1);
		assertTrue(java.util.Arrays.equals(BOOK, read(info.mStrLocalUrl)));
		TitleInfo done = stored(info);
		assertEquals(BOOK.length, done.mnFinishSize);
		assertEquals(BOOK.length, done.mnTotalSize);
		assertEquals(1, done.mnAcceptRanges);
		assertEquals(1, DownloadData.Instance().getfinish(null).size());
		synchronized (mReports)
		{
			assertEquals(1, mReports.get(mReports.size() - 1).mnIsFinish);
		}
	}

	@Test
	public void aPartFileResumesWithARangeRequest() throws Exception
	{
		TitleInfo info = queue("悲窗", "http://books.example/files/beichuang.txt");
		// the first 100 bytes are on disk already, marked so that a fresh download would show
		RandomAccessFile part = new RandomAccessFile(info.mStrLocalUrl, "rw");
		part.write(new byte[100]);
		part.close();
		HttpDownloader.Instance().ivalidate();
		AppHost.waitFor(() -> stored(info).mnIsFinish == 1);
		byte[] got = read(info.mStrLocalUrl);
		assertEquals(BOOK.length, got.length);
		// The 100 zero bytes written first are kept by a resumed download, so got[99] stays 0. A
		// fresh download would overwrite them with the book's bytes. Byte 100 must match the book.
		assertEquals(0, got[99]);
		assertEquals(BOOK[100], got[100]);
	}

	@Test
	public void pausedAndFailingEntriesDoNotHoldUpTheQueue() throws Exception
	{
		TitleInfo paused = queue("暂停", "http://books.example/files/beichuang.zip");
		// mnConnectError 2 marks the row as paused, so the queue must pass over it and never
		// create its file.
		paused.mnConnectError = 2;
		DownloadData.Instance().UpdateOrInsert(null, paused, false);
		TitleInfo missing = queue("不存在", "http://books.example/files/nothing.txt");
		TitleInfo good = queue("悲窗", "http://books.example/files/beichuang.txt");
		HttpDownloader.Instance().ivalidate();
		AppHost.waitFor(() -> stored(good).mnIsFinish == 1);
		// The row for the missing file gets mnConnectError 1 and stays unfinished, yet the good
		// row queued after it still finished.
		assertEquals(1, stored(missing).mnConnectError);
		assertEquals(0, stored(missing).mnIsFinish);
		assertFalse(new File(paused.mStrLocalUrl).exists());
		// resuming it downloads it
		paused.mnConnectError = 0;
		DownloadData.Instance().UpdateOrInsert(null, paused, false);
		HttpDownloader.Instance().ivalidate();
		AppHost.waitFor(() -> stored(paused).mnIsFinish == 1);
	}

	@Test
	public void aListsCopyDoesNotUndoTheStoredProgress()
	{
		TitleInfo info = queue("悲窗", "http://books.example/files/beichuang.txt");
		TitleInfo copy = stored(info);
		HttpDownloader.Instance().ivalidate();
		AppHost.waitFor(() -> stored(info).mnIsFinish == 1);
		// a row menu bookmarks the copy it holds
		copy.mnFavLevel = DownloadData.Instance().getMaxFavLevel(null) + 10;
		DownloadData.Instance().UpdateOrInsert(null, copy, false);
		assertEquals(BOOK.length, stored(info).mnFinishSize);
		// Raising mnFavLevel above the current maximum puts the row in the favourites list built
		// with false and in none built with true.
		assertEquals(1, DownloadData.Instance().getFavList(null, false).size());
		assertEquals(0, DownloadData.Instance().getFavList(null, true).size());
	}
}
