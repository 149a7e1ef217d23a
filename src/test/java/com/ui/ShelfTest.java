/*
 * Robolectric tests for the bookshelf, page 0 of the main screen, and the "my" page, page 3. Each
 * test starts the main activity and seeds DownloadData records built by record and save, or files
 * under the sdcard paths. A stored record is read back by province, city and title through stored.
 * The tests then switch tabs and drive rows through tap and menu, which find rows by text prefix.
 * They check the mode ChapterReaderActivity was opened in, the player's mPlayingInfo, the stored
 * mnIsFinish, mnFavLevel and mnConnectError values, and the files on disk.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.azapp.itlsdq.R;
import com.base.HttpDownloader;
import com.melritix.ChapterReaderActivity;
import com.melritix.DownloadChapter;
import com.ts.ysdw.AppHost;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.config;
import com.ts.ysdw.mainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The bookshelf (page 0) and the "my" page (page 3) of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
	/**
	 * Remote file URL shared by the audio download records.
	 */
	static final String MP3 = "http://books.example/files/sample.mp3";
	/**
	 * Sample files on the test host, copied into the device paths by several tests.
	 */
	static final File DATA = new File("stubs/data/files");

	static View page(mainActivity act, int n)
	{
		// Child n of the content layout.
		return ((ViewGroup) act.findViewById(R.id.content)).getChildAt(n);
	}

	static View row(ListView lv, int pos)
	{
		// Builds a new row with no recycled view.
		return lv.getAdapter().getView(pos, null, lv);
	}

	static String text(View row)
	{
		return ((TextView) row.findViewById(R.id.TextView01)).getText().toString();
	}

	/** The row whose text starts with name, -1 when there is none. */
	static int find(ListView lv, String name)
	{
		// Linear scan by prefix; the first match wins. "网书" therefore finds the row for "网书" but
		// not the one for "旧网书".
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (text(row(lv, i)).startsWith(name))
				return i;
		return -1;
	}

	static void tap(ListView lv, String name)
	{
		int i = find(lv, name);
		assertTrue(name, i >= 0);
		// Clicks with id 0; the row's position is what selects the entry.
		lv.performItemClick(row(lv, i), i, 0);
	}

	/** Opens the row's "more" menu and chooses item. */
	static void menu(mainActivity act, ListView lv, String name, String item)
	{
		int i = find(lv, name);
		assertTrue(name, i >= 0);
		((View) row(lv, i).findViewById(R.id.ImageView02).getParent()).performClick();
		ListView items = (ListView) act.mMenuDialog.findViewById(R.id.menu_dialog_list);
		i = find(items, item);
		assertTrue(item, i >= 0);
		// No row view is passed; only the position picks the item.
		items.performItemClick(null, i, 0);
	}

	/**
	 * In the tests below, nFinish 0 puts a record in the downloading list and 1 in the downloaded
	 * list. nError 2 marks a task as paused, shown as "(下载暂停)".
	 */
	static TitleInfo record(String prov, String city, String title, String url, int nFinish, int nError)
	{
		TitleInfo info = new TitleInfo();
		info.mStrProvince = prov;
		info.mStrCity = city;
		info.mStrTitle = title;
		info.mStrUrl = url;
		info.mnIsFinish = nFinish;
		info.mnConnectError = nError;
		return info;
	}

	static TitleInfo save(TitleInfo info)
	{
		// Saved with no context; the record is written or replaced by its key.
		DownloadData.Instance().UpdateOrInsert(null, info, true);
		return info;
	}

	static TitleInfo stored(TitleInfo info)
	{
		return DownloadData.Instance().getTitleInfo(null, info.mStrProvince, info.mStrCity, info.mStrTitle);
	}

	static void opened(mainActivity act, int nMode)
	{
		// Consumes the next started intent, so each call must follow the click that opened the
		// reader.
		Intent in = shadowOf(act).getNextStartedActivity();
		assertEquals(ChapterReaderActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(nMode, ChapterReaderActivity.sOpenMode);
	}

	static void back(mainActivity act)
	{
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void bookshelfOpensEachEntryInItsReaderOrPlayer()
	{
		mainActivity act = AppHost.startMain();
		TitleInfo web = record("txt", "web", "网书", null, 10, 0);
		// Comma-separated book data. The reader's nid 7 and the row's author line "作者:某人" are both
		// taken from it.
		web.mStrLocalUrl = "第一章,网书,8,7,30,0,某人";
		web.mnLastPlayTime = 3;
		save(web);
		TitleInfo mp3 = record("netmp3", "web", "样本", MP3, 10, 0);
		mp3.mnLastPlayTime = 2;
		save(mp3);
		TitleInfo title = record("2011", "3", "春雨", null, 10, 0);
		title.mnLastPlayTime = 1;
		save(title);
		// its stored book info does not parse
		TitleInfo broken = record("txt", "web", "旧网书", null, 10, 0);
		// Only two fields. The row must still be listed instead of being dropped.
		broken.mStrLocalUrl = "第一章,旧网书";
		broken.mnLastPlayTime = 4;
		save(broken);
		act.findViewById(R.id.btplaylist).performClick();
		ListView recent = (ListView) page(act, 0).findViewById(R.id.listView1);

		// the bundled book, after the first start
		tap(recent, "电梯奇遇记");
		opened(act, ChapterReaderActivity.OPENMODE_TXT);
		assertEquals("/assets//zhaoganlvshoujiqiyuji.txt", ChapterReaderActivity.sLocalTxtName);
		assertEquals("作者:某人", ((TextView) row(recent, find(recent, "网书")).findViewById(R.id.TextView02)).getText().toString());
		tap(recent, "网书");
		opened(act, ChapterReaderActivity.OPENMODE_WEB);
		assertEquals(7, ChapterReaderActivity.sCurTitle.nid);
		tap(recent, "春雨");
		opened(act, ChapterReaderActivity.OPENMODE_TITLE);
		assertEquals("春雨", ChapterReaderActivity.sTitleInfo.mStrTitle);
		assertFalse(ChapterReaderActivity.sTitleInfos.isEmpty());
		tap(recent, "样本");
		// An audio entry starts no activity; it plays inside the main screen.
		assertNull(shadowOf(act).getNextStartedActivity());
		AppHost.waitFor(() -> act.mPlayingInfo != null && "样本".equals(act.mPlayingInfo.mStrTitle));
		assertTrue(find(recent, "旧网书") >= 0);
	}

	@Test
	public void theDownloadsViewOpensADownloadedWebBookInTheWebReader()
	{
		mainActivity act = AppHost.startMain();
		TitleInfo web = record("txt", "web", "网书", null, 1, 0);
		web.mStrLocalUrl = "第一章,网书,8,7,30,0,某人";
		save(web);
		// The downloads view is built directly with the activity, outside the page layout.
		ListView done = (ListView) new mydownloadView(act).findViewById(R.id.listView1);
		tap(done, "网书");
		opened(act, ChapterReaderActivity.OPENMODE_WEB);
		assertEquals(7, ChapterReaderActivity.sCurTitle.nid);
	}

	@Test
	public void bookshelfDownloadsShowProgressAndTheirMenusChangeTheTask()
	{
		mainActivity act = AppHost.startMain();
		View shelf = page(act, 0);
		ListView loading = (ListView) shelf.findViewById(R.id.listView2);
		ListView done = (ListView) shelf.findViewById(R.id.listView3);
		// paused at 30 of 40 MB
		TitleInfo task = record("netmp3", "web", "下载样本", MP3, 0, 2);
		// 30000000 of 40000000 bytes gives 75, shown both in the row text and on the progress bar.
		task.mnFinishSize = 30000000;
		task.mnTotalSize = 40000000;
		save(task);
		TitleInfo nourl = save(record("netmp3", "web", "无地址", null, 0, 0));
		// The "hot" tab shows the downloading list.
		shelf.findViewById(R.id.hot).performClick();
		View r = row(loading, find(loading, "下载样本"));
		assertEquals("下载样本 75%(下载暂停)", text(r));
		assertEquals(75, ((ProgressBar) r.findViewById(R.id.progressBar)).getProgress());

		menu(act, loading, "下载样本", "添加到书签");
		assertTrue(stored(task).mnFavLevel > 2);
		menu(act, loading, "无地址", "暂停");
		// Pausing sets mnConnectError to 2, the same value that made the seeded task show as
		// paused.
		assertEquals(2, stored(nourl).mnConnectError);
		assertEquals("无地址(下载暂停)", text(row(loading, find(loading, "无地址"))));
		menu(act, loading, "无地址", "删除");
		// Deleting a task stores mnIsFinish 3.
		assertEquals(3, stored(nourl).mnIsFinish);

		// resuming wakes the downloader, which fetches the file
		menu(act, loading, "下载样本", "继续下载");
		// The resumed task leaves the downloading list once it finishes with mnIsFinish 1.
		AppHost.waitFor(() -> find(loading, "下载样本") < 0);
		assertEquals(1, stored(task).mnIsFinish);
		// The "all" tab shows the downloaded list.
		shelf.findViewById(R.id.all).performClick();
		String file = stored(task).mStrLocalUrl;
		assertTrue(new File(file).isFile());
		menu(act, done, "下载样本", "删除文件");
		assertFalse(new File(file).exists());
		// Deleting the file stores mnIsFinish 4 and resets mnLastPlayTime to -1.
		assertEquals(4, stored(task).mnIsFinish);
		assertEquals(-1, stored(task).mnLastPlayTime);

		// a download that ends while the downloaded list is open shows up in it
		save(record("netmp3", "web", "第二本", MP3, 0, 0));
		// Wakes the downloader so it picks up the newly saved task.
		HttpDownloader.Instance().ivalidate();
		AppHost.waitFor(() -> find(done, "第二本") >= 0);
	}

	@Test
	public void myPageListsAndTheirMenus() throws Exception
	{
		mainActivity act = AppHost.startMain();
		View my = page(act, 3);
		ListView main = (ListView) my.findViewById(R.id.listView1);
		TitleInfo web = record("txt", "web", "我的网书", null, 10, 0);
		web.mStrLocalUrl = "第一章,我的网书,8,9,30,0,某人";
		// Level 50 puts the title among the bookmarks; removing the bookmark sets it to 2.
		web.mnFavLevel = 50;
		save(web);
		TitleInfo task = record("netmp3", "web", "我的下载", MP3, 0, 2);
		task.mnFinishSize = 30000000;
		task.mnTotalSize = 40000000;
		save(task);
		File file = new File(config.getRecordPath(), "已下完.mp3");
		Files.copy(new File(DATA, "sample.mp3").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		TitleInfo finished = record("netmp3", "web", "已下完", MP3, 1, 0);
		finished.mStrLocalUrl = file.getPath();
		save(finished);
		act.findViewById(R.id.btsearch).performClick();

		// Main list rows: 0 bookmarks, 1 local books, 2 downloading, 3 downloaded, 4 txt files, 5
		// audio files, 6 folder browser.
		main.performItemClick(null, 0, 0);
		ListView fav = (ListView) my.findViewById(R.id.listView2);
		menu(act, fav, "我的网书", "下载");
		assertEquals(DownloadChapter.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertEquals("我的网书", DownloadChapter.sInfo.mStrTitle);
		menu(act, fav, "我的网书", "从书签中删除");
		assertEquals(2, stored(web).mnFavLevel);
		assertEquals(-1, find(fav, "我的网书"));
		// Back from a sub-list returns to the main list.
		back(act);
		assertEquals(View.VISIBLE, main.getVisibility());

		main.performItemClick(null, 1, 0);
		tap((ListView) my.findViewById(R.id.listView3), "电梯奇遇记");
		opened(act, ChapterReaderActivity.OPENMODE_TXT);
		back(act);

		main.performItemClick(null, 2, 0);
		ListView loading = (ListView) my.findViewById(R.id.listView4);
		View r = row(loading, find(loading, "我的下载"));
		assertEquals("我的下载 75%(下载暂停)", text(r));
		assertEquals(75, ((ProgressBar) r.findViewById(R.id.progressBar)).getProgress());
		menu(act, loading, "我的下载", "删除");
		assertEquals(3, stored(task).mnIsFinish);
		back(act);

		main.performItemClick(null, 3, 0);
		menu(act, (ListView) my.findViewById(R.id.listView5), "已下完", "删除文件");
		assertFalse(file.exists());
		assertEquals(4, stored(finished).mnIsFinish);
	}

	@Test
	public void localTxtAndAudioFilesAreFoundAndOpened() throws Exception
	{
		mainActivity act = AppHost.startMain();
		File dir = new File(config.getSdcardDir(), "书");
		dir.mkdirs();
		File txt = new File(dir, "小说.txt");
		Files.write(txt.toPath(), "第一章 正文".getBytes("UTF-8"));
		File mp3 = new File(dir, "歌.mp3");
		Files.copy(new File(DATA, "sample.mp3").toPath(), mp3.toPath());
		File ogg = new File(dir, "歌.ogg");
		Files.copy(mp3.toPath(), ogg.toPath());
		View my = page(act, 3);
		ListView main = (ListView) my.findViewById(R.id.listView1);
		ListView files = (ListView) my.findViewById(R.id.listView6);
		act.findViewById(R.id.btsearch).performClick();

		main.performItemClick(null, 4, 0);
		// The txt list excludes the mp3.
		assertEquals(-1, find(files, mp3.getPath()));
		tap(files, txt.getPath());
		opened(act, ChapterReaderActivity.OPENMODE_TXT);
		assertEquals(txt.getPath(), ChapterReaderActivity.sLocalTxtName);
		back(act);

		main.performItemClick(null, 5, 0);
		assertEquals(-1, find(files, txt.getPath()));
		// The audio list excludes both the txt and the ogg file; only the mp3 appears.
		assertEquals(-1, find(files, ogg.getPath()));
		tap(files, mp3.getPath());
		AppHost.waitFor(() -> act.mPlayingInfo != null && mp3.getPath().equals(act.mPlayingInfo.mStrLocalUrl));
		// Playing a local file stores a record under "mp3" and "local" with its path as title and
		// mnIsFinish 6.
		assertEquals(6, stored(record("mp3", "local", mp3.getPath(), null, 0, 0)).mnIsFinish);
	}

	@Test
	public void folderBrowserEntersFoldersAndBackLeavesAtTheRoot() throws Exception
	{
		mainActivity act = AppHost.startMain();
		File dir = new File(config.getSdcardDir(), "藏书");
		dir.mkdirs();
		Files.write(new File(dir, "a.txt").toPath(), "正文".getBytes("UTF-8"));
		View my = page(act, 3);
		ListView main = (ListView) my.findViewById(R.id.listView1);
		ListView files = (ListView) my.findViewById(R.id.listView6);
		act.findViewById(R.id.btsearch).performClick();

		main.performItemClick(null, 6, 0);
		// The first row of the browser is the parent-folder entry.
		assertEquals("返回上级目录...", text(row(files, 0)));
		tap(files, "藏书");
		// Inside the folder: the parent entry and a.txt.
		assertEquals(2, files.getAdapter().getCount());
		assertEquals("a.txt", text(row(files, 1)));
		back(act);
		// One back returns to the parent listing, where the folder appears below the parent entry.
		assertTrue(find(files, "藏书") > 0);
		back(act);
		// A second back at the root closes the browser.
		assertEquals(View.GONE, files.getVisibility());
		assertEquals(View.VISIBLE, main.getVisibility());
	}

	@Test
	public void zipAndRarBooksAreUnpackedOnOpen() throws Exception
	{
		mainActivity act = AppHost.startMain();
		byte[] book = Files.readAllBytes(new File(DATA, "beichuang.txt").toPath());
		File dir = new File(config.getSdcardDir(), "压缩");
		dir.mkdirs();
		View my = page(act, 3);
		ListView files = (ListView) my.findViewById(R.id.listView6);
		act.findViewById(R.id.btsearch).performClick();
		for (String name : new String[] {"beichuang.zip", "beichuang.rar"})
		{
			// Each archive is copied with a ".txt" suffix so that it appears in the txt list.
			File packed = new File(dir, name + ".txt");
			Files.copy(new File(DATA, name).toPath(), packed.toPath());
			((ListView) my.findViewById(R.id.listView1)).performItemClick(null, 4, 0);
			// Clears earlier toasts so the wait below sees only this unpack's message.
			ShadowToast.reset();
			tap(files, packed.getPath());
			// An archive opens no reader; it asks first in a "解压" dialog.
			assertNull(shadowOf(act).getNextStartedActivity());
			AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("解压", shadowOf(dlg).getTitle().toString());
			dlg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			AppHost.waitFor(() -> "文件已经解压成功，现在可以打开了。".equals(ShadowToast.getTextOfLatestToast()));
			// Unpacking replaces the file's contents with the book's bytes under the same name.
			assertTrue(name, Arrays.equals(book, Files.readAllBytes(packed.toPath())));
			tap(files, packed.getPath());
			opened(act, ChapterReaderActivity.OPENMODE_TXT);
			back(act);
		}

		// a zip cut short after its first entry: the unpack fails and the archive stays
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(zip);
		for (String entry : new String[] {"a.txt", "b.txt"})
		{
			zos.putNextEntry(new ZipEntry(entry));
			zos.write('a');
		}
		zos.close();
		File damaged = new File(dir, "damaged.txt");
		// Only the first 60 bytes are kept, so the central directory at the end of the archive is
		// missing.
		byte[] head = Arrays.copyOf(zip.toByteArray(), 60);
		Files.write(damaged.toPath(), head);
		((ListView) my.findViewById(R.id.listView1)).performItemClick(null, 4, 0);
		tap(files, damaged.getPath());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.waitFor(() -> "文件解压失败，文件可能已经损坏！".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed unpack the file still holds exactly those 60 bytes.
		assertTrue(Arrays.equals(head, Files.readAllBytes(damaged.toPath())));
	}
}
