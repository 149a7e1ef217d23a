/*
 * Drives the reader activity end to end: each test starts a fresh main screen, opens a book from
 * the shelf, the my page, a web catalogue or a title list, then presses buttons, keys, taps and
 * seek-bar drags and checks the toolbar labels and the page factory's chapter text. The helpers
 * share the fields mCtl, mAct and mPage, so openReader (or openTxt, which calls it) must run
 * before label, click, key, tap, seek or waitText. The run helper advances the main looper's clock
 * in 100 ms steps inside AppHost.waitFor, so that delayed posts such as the reader view's build
 * and the seek fire.
 */
package com.melritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.azapp.itlsdq.R;
import com.base.EsouParser;
import com.base.EsuoTitle;
import com.base.HttpDownloader;
import com.base.MediaSearch;
import com.ts.ysdw.AppHost;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.RtspData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.config;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;
import com.ui.ChapterReadView2;
import com.ui.ScrollLayout;
import com.weldavo.TTSEngine;
import com.zalratec.TTsTextParser;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import sf.hmg.turntest.BookPageFactory;

/**
 * The reader (ChapterReaderActivity with ChapterReadView2), started as the bookshelf, the my page
 * and the catalogues start it. The page is 320 px wide; the playtime label reads
 * " page(screen)/pages".
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	/**
	 * Text the tests find only once the shelf book's second file page is loaded: six next clicks
	 * and seek(2) both reach it.
	 */
	static final String LAST_LINE = "好在，那天的门被我挡住了。";
	// 喆 is outside GB2312
	static final String PARA = "山路很窄，两边长满了野草，露水打湿了裤脚，王喆走到半山腰终于看见了那间小屋，屋顶上落着几片松针，门前的石阶上长着青苔，院子里有一口老井，井边放着一只木桶。\n";
	/**
	 * Set fresh by freshProcess before every test; openReader takes from it the reader intent it
	 * started.
	 */
	mainActivity mMain;
	/**
	 * Kept so that leave can drive the reader through pause, stop and destroy.
	 */
	ActivityController<ChapterReaderActivity> mCtl;
	ChapterReaderActivity mAct;
	/**
	 * The private page factory of the reader view, read by reflection; the tests take chapter text
	 * and file page numbers from it.
	 */
	BookPageFactory mPage;

	/**
	 * AppHost.startMain clears the app's singletons but not these reader statics, so they are set
	 * to null here first; web and title tests set them again before openReader.
	 */
	@Before
	public void freshProcess()
	{
		// the reader's inputs are statics, as a newly started process has them
		ChapterReaderActivity.sCurTitle = null;
		ChapterReaderActivity.sLocalTxtName = null;
		ChapterReaderActivity.sstrTitleName = null;
		ChapterReaderActivity.sTitleInfo = null;
		ChapterReaderActivity.sTitleInfos = null;
		mMain = AppHost.startMain();
	}

	/** Runs the main looper, its clock included, until cond holds. */
	static void run(BooleanSupplier cond)
	{
		// Each try first moves the looper clock 100 ms and runs what became due; waitFor then
		// idles the looper and sleeps 20 ms between tries, giving worker threads real time, and
		// fails the test after 20 s.
		AppHost.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return cond.getAsBoolean();
		});
	}

	/**
	 * The n-th page of the main screen's ScrollLayout; the tests use 0 for the shelf and 3 for the
	 * my page.
	 */
	View screen(int n)
	{
		return ((ScrollLayout) mMain.findViewById(R.id.content)).getChildAt(n);
	}

	/** Builds the reader the main screen has started (or, with no start, the one its statics name). */
	void openReader() throws Exception
	{
		// Taking the intent consumes it; it is null when a test has set the reader statics itself
		// instead of clicking a list row.
		Intent in = shadowOf(mMain).getNextStartedActivity();
		if (in != null)
			assertEquals(ChapterReaderActivity.class.getName(), in.getComponent().getClassName());
		mCtl = Robolectric.buildActivity(ChapterReaderActivity.class, in).setup();
		mAct = mCtl.get();
		// The reader view is built after a delay, so the field is read only once it exists.
		run(() -> mAct.mChapterReadView != null);
		// pagefactory is private to ChapterReadView2; reflection exposes it so tests can read
		// chapter text and file page numbers.
		java.lang.reflect.Field f = ChapterReadView2.class.getDeclaredField("pagefactory");
		f.setAccessible(true);
		mPage = (BookPageFactory) f.get(mAct.mChapterReadView);
	}

	void waitText(String strPart)
	{
		// A wait, not an assert, because the chapter text is loaded after the action that asks for
		// it.
		run(() -> mPage.getCurChapterText().contains(strPart));
	}

	String label(int id)
	{
		return ((TextView) mAct.mToolBarView.findViewById(id)).getText().toString();
	}

	/**
	 * The id is looked up in the toolbar first and, if not there, in the main menu view, so one
	 * helper serves both.
	 */
	void click(int id)
	{
		(mAct.mToolBarView.findViewById(id) != null ? mAct.mToolBarView.findViewById(id) : mAct.mmainMenuView.findViewById(id)).performClick();
		// One 100 ms looper step lets the work the click posts run before the next check.
		run(() -> true);
	}

	void key(int code)
	{
		// onKeyDown is called directly, as the activity would get it, followed by the same
		// one-step run.
		mAct.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		run(() -> true);
	}

	/** The back key, answered with 确定 when the reader asks to leave; the activity then ends. */
	void leave()
	{
		key(KeyEvent.KEYCODE_BACK);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要返回主页？", shadowOf(dlg).getMessage().toString());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button only starts finishing; this waits until the activity reports it.
		run(() -> mAct.isFinishing());
		// Robolectric does not run the lifecycle on finish, so it is driven to destroy here, which
		// the handler check below relies on.
		mCtl.pause().stop().destroy();
		// the one-second tick ends with the reader
		assertFalse(mAct.mHandler.hasMessages(ChapterReaderActivity.MSG_UPDATEUI));
	}

	/** A tap on the page widget at x. */
	void tap(float x)
	{
		// The page widget is the first child of the readerview container.
		View widget = ((ViewGroup) mAct.mChapterReadView.findViewById(R.id.readerview)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at y 200 form a tap; on the 320 px page x 300 turns forward
		// and x 20 turns back, as the first test shows.
		widget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
		widget.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 200, 0));
		run(() -> true);
	}

	/** Builds the reader and waits until its file loading dialog has come and gone. */
	void openTxt() throws Exception
	{
		// The latest dialog before opening is kept so that an older ProgressDialog is not taken
		// for the new file loading one.
		Dialog last = ShadowDialog.getLatestDialog();
		openReader();
		run(() -> {
			Dialog dlg = ShadowDialog.getLatestDialog();
			// Holds only for a new ProgressDialog that is no longer showing, i.e. one that came
			// and was dismissed.
			return dlg != last && dlg instanceof ProgressDialog && !dlg.isShowing();
		});
	}

	void openShelfBook() throws Exception
	{
		((ListView) screen(0).findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		openTxt();
	}

	/** A book of 80 numbered paragraphs (over 10 KB, some file pages) in the record folder. */
	static File writeBook(String strName, String strCharset) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		// Each paragraph is "第i段。" followed by PARA, so paragraph 80 is the last and marks the end
		// of the file.
		for (int i = 1; i <= 80; i++)
			sb.append("第" + i + "段。" + PARA);
		// A file of the same name is overwritten, so tests can reuse a name.
		File f = new File(config.getRecordPath(), strName);
		FileOutputStream out = new FileOutputStream(f);
		// The charset sets the byte count: the same text written in GBK (two bytes per Chinese
		// character) opens as 5 file pages, in UTF-8 (three bytes) as 7.
		out.write(sb.toString().getBytes(strCharset));
		out.close();
		return f;
	}

	/** Opens a txt file from the my page's list of local txt files. */
	void openMyFile(File f) throws Exception
	{
		((ListView) screen(3).findViewById(R.id.listView1)).performItemClick(null, 4, 0);
		// The row is the file's index in the list MediaSearch.getSdcardFile(true) returns, taken
		// as the order listView6 shows.
		int nPos = MediaSearch.getSdcardFile(true).indexOf(f.getAbsolutePath());
		((ListView) screen(3).findViewById(R.id.listView6)).performItemClick(null, nPos, 0);
		openTxt();
	}

	@Test
	public void shelfBookPagesByButtonsAndTouch() throws Exception
	{
		openShelfBook();
		// The label " 1(1)/2" means file page 1, screen 1 of 2 file pages; pagetext "1/6" is
		// screen 1 of the 6 screens on that file page.
		assertTrue(mPage.getCurChapterText().startsWith("电梯奇遇记"));
		assertEquals(" 1(1)/2", label(R.id.playtime));
		assertEquals("1/6", label(R.id.pagetext));
		click(R.id.contraol_next);
		assertEquals(" 1(2)/2", label(R.id.playtime));
		click(R.id.control_prev);
		assertEquals(" 1(1)/2", label(R.id.playtime));
		// A tap near the right edge turns forward like the next button, one near the left edge
		// turns back.
		tap(300);
		assertEquals("2/6", label(R.id.pagetext));
		tap(20);
		assertEquals("1/6", label(R.id.pagetext));
		// From screen 1 of 6, five clicks reach screen 6 and the sixth crosses to file page 2,
		// screen 1: " 2(1)/2".
		for (int i = 0; i < 6; i++)
			click(R.id.contraol_next);
		assertEquals(" 2(1)/2", label(R.id.playtime));
		assertTrue(mPage.getCurChapterText().contains(LAST_LINE));
		// Going back from the first screen of file page 2 reloads file page 1 at its last screen,
		// 6.
		click(R.id.control_prev);
		waitText("电梯奇遇记");
		assertEquals(" 1(6)/2", label(R.id.playtime));
	}

	/** A drag of the seek bar in the page control to n, and the delayed seek that follows. */
	void seek(int n)
	{
		// The seek bar lives in the scroll bar view, which the volume up key shows first.
		SeekBar bar = (SeekBar) mAct.mScrolBarView.findViewById(R.id.control_seekbar);
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		// The listener gets the whole drag, start, progress and stop, as a finger would give it.
		l.onStartTrackingTouch(bar);
		// The progress is a file page number: seek(2) reaches file page 2 and seek(1) file page 1.
		bar.setProgress(n);
		l.onStopTrackingTouch(bar);
		// The seek is posted with a delay; 1.5 s of looper time lets it fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	@Test
	public void keysBeforeTheReaderViewIsBuiltLeaveTheReaderWhole() throws Exception
	{
		((ListView) screen(0).findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		// Built without openReader, so nothing waits for the reader view.
		mCtl = Robolectric.buildActivity(ChapterReaderActivity.class, shadowOf(mMain).getNextStartedActivity()).setup();
		mAct = mCtl.get();
		// the reader view comes a second after the start
		assertNull(mAct.mChapterReadView);
		// Every input here reaches the reader while its view is still null; the test passes if
		// none of them throws and back still brings the leave dialog.
		mAct.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		mAct.onCreateOptionsMenu(null);
		mAct.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mAct.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要返回主页？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void theWakeLockTakenWhileHiddenGoesWhenTheReaderIsBack() throws Exception
	{
		openShelfBook();
		// Pausing hides the reader, the state in which PowerUp is to take the wake lock.
		mCtl.pause();
		// each hook call while hidden takes the lock
		ChapterReaderActivity.PowerUp();
		// A second call checks that repeated calls while hidden still end with the lock let go on
		// resume.
		ChapterReaderActivity.PowerUp();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		mCtl.resume();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void seekBarReachesTheLastAndFirstPage() throws Exception
	{
		openShelfBook();
		// Volume up shows the scroll bar view with the page seek bar.
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertTrue(mAct.mScrolBarView.isShown());
		seek(2);
		waitText(LAST_LINE);
		assertEquals(" 2(1)/2", label(R.id.playtime));
		seek(1);
		waitText("电梯奇遇记");
		assertEquals(" 1(1)/2", label(R.id.playtime));
	}

	@Test
	public void gbkFileShowsItsText() throws Exception
	{
		File f = writeBook("gbk.txt", "GBK");
		openMyFile(f);
		// The first two paragraphs, 喆 included, show that the GBK bytes are decoded to the written
		// text.
		assertTrue(mPage.getCurChapterText().startsWith("第1段。" + PARA + "第2段。"));
		assertEquals(" 1(1)/5", label(R.id.playtime));
		key(KeyEvent.KEYCODE_VOLUME_UP);
		// File page 5 is the last of the GBK book, so it holds paragraph 80.
		seek(5);
		waitText("第80段。" + PARA);
	}

	@Test
	public void readAloudTurnsThePageAndStops() throws Exception
	{
		// the shortest pauses the speech menu allows
		utility.Instance().SaveIntPreference(null, "shortspit", 100);
		utility.Instance().SaveIntPreference(null, "longspit", 200);
		openShelfBook();
		// Three clicks move from screen 1 to screen 4 of file page 1.
		for (int i = 0; i < 3; i++)
			click(R.id.contraol_next);
		assertEquals(" 1(4)/2", label(R.id.playtime));
		click(R.id.control_play_toggle);
		assertTrue(mAct.mBtPlay.isSelected());
		// the page follows the line read, on to the next file page
		run(() -> "5/6".equals(label(R.id.pagetext)));
		// Holds only once reading has crossed to file page 2 and the spoken line is on it.
		run(() -> {
			TTsTextParser.PlayingText line = TTSEngine.getInstance().getCurPlayText();
			return mPage.getCurChapterPage() == 2 && line != null && mPage.getCurChapterText().contains(line.mStrText);
		});
		assertTrue(mPage.getCurChapterText().contains(LAST_LINE));
		click(R.id.control_play_toggle);
		assertFalse(mAct.mBtPlay.isSelected());
		// After stopping, the current line is cleared; 1.5 s later it is still null and the page
		// still 2, so nothing resumes or turns.
		run(() -> TTSEngine.getInstance().getCurPlayText() == null);
		long t = System.currentTimeMillis();
		run(() -> System.currentTimeMillis() - t > 1500);
		assertNull(TTSEngine.getInstance().getCurPlayText());
		assertEquals(2, mPage.getCurChapterPage());
	}

	@Test
	public void theSpeechEngineSpeaksWhatItIsGivenAndReadsOnWithoutAListener()
	{
		TTSEngine tts = TTSEngine.getInstance();
		// the stand-in engine speaks 2 ms a character
		long t = System.currentTimeMillis();
		// 500 characters at 2 ms each is 1000 ms; the 900 ms bound allows for clock slack and
		// shows PlayText returns only after speaking.
		tts.PlayText(new String(new char[500]).replace('\0', '读'));
		assertTrue(System.currentTimeMillis() - t >= 900);

		// With no listener the engine is still to go on to the next line of the block.
		tts.setOnEmptyListener(null);
		tts.PlayBlockText("第一句。第二句。", 0, 1);
		TTsTextParser.PlayingText[] line = new TTsTextParser.PlayingText[1];
		// A one-element array lets the lambda hand back the line it found.
		run(() -> (line[0] = tts.getCurPlayText()) != null && line[0].mStrText.contains("第二句"));
		// the last line resumes at the end of the text
		assertEquals(8, line[0].mnNextLinePos);
		boolean[] heard = new boolean[1];
		tts.setOnEmptyListener(new TTSEngine.OnPlayEnpty() {
			public int OnEmpty()
			{
				return 0;
			}

			// Sets the flag when the engine reports a line, so the test sees the new listener is
			// called.
			public int OnPlayingText(String strText, TTsTextParser.PlayingText pCurText)
			{
				heard[0] = true;
				return 0;
			}
		});
		tts.PlayBlockText("第三句。第四句。", 0, 1);
		run(() -> heard[0]);
	}

	@Test
	public void lastReadPlaceIsKeptPerBook() throws Exception
	{
		openShelfBook();
		// Six clicks end on file page 2, screen 1, which is what reopening the book must show.
		for (int i = 0; i < 6; i++)
			click(R.id.contraol_next);
		leave();
		openShelfBook();
		assertEquals(" 2(1)/2", label(R.id.playtime));
		leave();
		// another book, from the my page, starts at its own beginning and leaves the shelf book be
		// (the my page's file list must not hand on the shelf book's title, PlayListView)
		File f = writeBook("utf.txt", "UTF-8");
		openMyFile(f);
		assertEquals(" 1(1)/7", label(R.id.playtime));
		click(R.id.contraol_next);
		leave();
		// The shelf book's record is found by its shelf name sShujiaImgName[0]; the first field of
		// mStrUrl is the file page it was left on, 2.
		TitleInfo shelf = DownloadData.Instance().getTitleInfo(null, "txt", "local", mainActivity.sShujiaImgName[0]);
		assertEquals("/assets//zhaoganlvshoujiqiyuji.txt", shelf.mStrLocalUrl);
		assertTrue(shelf.mStrUrl.startsWith("2,0,"));
		// The other book was left on file page 1 after one click, so its record starts with
		// "1,0,".
		assertTrue(DownloadData.Instance().getTitleInfo(null, "txt", "local", f.getAbsolutePath()).mStrUrl.startsWith("1,0,"));
	}

	@Test
	public void bookmarkOpensWhereItWasAdded() throws Exception
	{
		File f = writeBook("utf.txt", "UTF-8");
		openMyFile(f);
		// The bookmark is added on screen 2 of file page 1, then the reader moves on to screen 3
		// before leaving.
		click(R.id.contraol_next);
		click(R.id.contra_open);
		click(R.id.addbookmark);
		click(R.id.contraol_next);
		leave();
		List<TitleInfo> favs = DownloadData.Instance().getFavList(null, false);
		assertEquals(1, favs.size());
		// The bookmark's title starts with the file path and its file page, 第1页.
		assertTrue(favs.get(0).mStrTitle.startsWith(f.getAbsolutePath() + ": 第1页 "));
		// from the my page's favourites
		((ListView) screen(3).findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		((ListView) screen(3).findViewById(R.id.listView2)).performItemClick(null, 0, 0);
		openTxt();
		// The book reopens at screen 2, where the mark was added, not screen 3, where it was left.
		assertEquals(" 1(2)/7", label(R.id.playtime));
	}

	@Test
	public void downloadsStillReportToTheMyPageAfterTheReader() throws Exception
	{
		openShelfBook();
		leave();
		((ListView) screen(3).findViewById(R.id.listView1)).performItemClick(null, 2, 0);
		ListView loading = (ListView) screen(3).findViewById(R.id.listView4);
		TitleInfo info = new TitleInfo();
		info.mStrProvince = "txt";
		info.mStrCity = "web";
		info.mStrTitle = "悲窗";
		info.mStrUrl = "http://books.example/files/beichuang.txt";
		info.mnIsFinish = 0;
		// The record is marked unfinished and stored; the list shows it at once, even though the
		// reader has come and gone.
		DownloadData.Instance().initTxtLoadFileName(null, info, null);
		DownloadData.Instance().UpdateOrInsert(null, info, false);
		assertEquals(1, loading.getAdapter().getCount());
		// After ivalidate the downloader runs the download; the test waits for one finished record
		// and for the loading list to empty.
		HttpDownloader.Instance().ivalidate();
		run(() -> DownloadData.Instance().getfinish(null).size() == 1);
		run(() -> loading.getAdapter().getCount() == 0);
	}

	@Test
	public void webBookChaptersNextAndPrevious() throws Exception
	{
		// The second head's first title page gives the book with nid 1001.
		EsouParser.EsHeadInfo head = EsouParser.Instance().getEsHeadinfos(mMain).get(1);
		EsuoTitle book = EsouParser.Instance().InitEsouTitle(mMain, EsouParser.Instance().getTitleUrl(head, 1)).get(0);
		assertEquals(1001, book.nid);
		// Web mode reads its book from sCurTitle, so both statics are set before the reader is
		// built.
		ChapterReaderActivity.sCurTitle = book;
		ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_WEB;
		openReader();
		ListView groups = (ListView) mAct.findViewById(R.id.listView1);
		ListView chapters = (ListView) mAct.findViewById(R.id.listView2);
		assertEquals(2, groups.getAdapter().getCount());
		// The second group lists six chapters; its first is opened.
		groups.performItemClick(null, 1, 0);
		run(() -> chapters.isShown() && chapters.getAdapter().getCount() == 6);
		chapters.performItemClick(null, 0, 0);
		waitText("清早出门的时候");
		assertEquals("有声小说   山间小屋_第一章 上山", label(R.id.titletext));
		click(R.id.contraol_next);
		waitText("小屋很久没有人住了");
		assertEquals("有声小说   山间小屋_第二章 打扫", label(R.id.titletext));
		click(R.id.control_prev);
		waitText("清早出门的时候");
		// Back from a chapter returns to the chapter list rather than leaving the reader.
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(chapters.isShown());
	}

	void openTitle(String strProvince, String strCity, int nPos) throws Exception
	{
		// The whole title list of the city goes to sTitleInfos and the chosen one to sTitleInfo;
		// title mode reads both.
		List<TitleInfo> infos = RtspData.Instance().getTitleInfoOfCity(mMain, strProvince, strCity, null);
		ChapterReaderActivity.sTitleInfos = infos;
		ChapterReaderActivity.sTitleInfo = infos.get(nPos);
		ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_TITLE;
		openReader();
	}

	Gallery gallery()
	{
		// Volume up shows the scroll bar view, which holds the gallery of titles.
		key(KeyEvent.KEYCODE_VOLUME_UP);
		return (Gallery) mAct.mScrolBarView.findViewById(R.id.Gallery01);
	}

	@Test
	public void titleTextAndTheNextTitle() throws Exception
	{
		openTitle("2012", "1", 0);
		waitText("老树\n");
		assertEquals("有声小说   老树", label(R.id.titletext));
		Gallery g = gallery();
		// The gallery holds the city's two titles; picking the second loads its text and title.
		assertEquals(2, g.getCount());
		g.performItemClick(null, 1, 0);
		waitText("秋夜\n");
		assertEquals("有声小说   秋夜", label(R.id.titletext));
	}

	@Test
	public void aTitleOfAnEmptyTitleListIsReadAloudToItsEnd() throws Exception
	{
		utility.Instance().SaveIntPreference(null, "shortspit", 100);
		utility.Instance().SaveIntPreference(null, "longspit", 200);
		ChapterReaderActivity.sTitleInfo = RtspData.Instance().getTitleInfoOfCity(mMain, "2012", "1", null).get(0);
		// An empty list leaves the reader no next title to go to.
		ChapterReaderActivity.sTitleInfos = new ArrayList<TitleInfo>();
		ChapterReaderActivity.sOpenMode = ChapterReaderActivity.OPENMODE_TITLE;
		openReader();
		waitText("老树\n");
		click(R.id.control_play_toggle);
		run(() -> TTSEngine.getInstance().getCurPlayText() != null);
		// at the last line the reader asks whether a next title follows: none does
		run(() -> TTSEngine.getInstance().getCurPlayText() == null);
		assertEquals("有声小说   老树", label(R.id.titletext));
	}

	@Test
	public void jokeListStartsAtTheFirstAndPicksAny() throws Exception
	{
		openTitle("2011", "3", 0);
		// Opening at position 0 keeps the first entry as the current title.
		assertEquals("开心一刻（上）", ChapterReaderActivity.sTitleInfo.mStrTitle);
		waitText("迟到\n");
		Gallery g = gallery();
		assertEquals(3, g.getCount());
		// Items are picked out of order, 2 then 1, and each loads its own text under the same
		// title label.
		g.performItemClick(null, 2, 0);
		waitText("减肥\n");
		g.performItemClick(null, 1, 0);
		waitText("问路\n");
		assertEquals("有声小说   开心一刻（上）", label(R.id.titletext));
	}

	@Test
	public void menuOpensScreensAndSavesToggles() throws Exception
	{
		openShelfBook();
		click(R.id.contra_open);
		assertTrue(mAct.mmainMenuView.isShown());
		click(R.id.textsize);
		// Each screen button starts its activity; the intent is read from the reader.
		assertEquals(TextSizeActivity.class.getName(), shadowOf(mAct).getNextStartedActivity().getComponent().getClassName());
		click(R.id.setbg);
		assertEquals(BackgroundActivity.class.getName(), shadowOf(mAct).getNextStartedActivity().getComponent().getClassName());
		// Keep-on is on by default and is saved as off by one click.
		assertTrue(mAct.mBtKeepOn.isSelected());
		click(R.id.keepon);
		assertFalse(utility.Instance().getBoolPreferencesValue(null, "keepon", true));
		click(R.id.contra_open);
		assertTrue(mAct.mBtAutoPlayNext.isSelected());
		click(R.id.autoplay);
		assertFalse(mainActivity.IsAutoPlayNext());
		// Reopening the menu shows both toggles in their saved off state.
		click(R.id.contra_open);
		assertFalse(mAct.mBtKeepOn.isSelected());
		assertFalse(mAct.mBtAutoPlayNext.isSelected());
	}
}
