/*
 * Robolectric tests for the audio page, the third child of the main screen's ScrollLayout, opened
 * in setUp through the btlocalbook button. The tests walk the catalogue, audio-book and search
 * lists by clicking adapter rows. After each click they wait until the same ListView reaches an
 * expected row count, because each level's rows arrive after the click returns. Results are then
 * checked in ChapterReaderActivity's static fields, the player's book_name label, or the page's
 * back() return values.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.azapp.itlsdq.R;
import com.melritix.ChapterReaderActivity;
import com.ts.ysdw.AppHost;
import com.ts.ysdw.mainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The audio page of the main screen: the catalogue, the audio books and the audio search.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCatalogueTest {
	/**
	 * Fresh main activity for each test.
	 */
	mainActivity act;
	/**
	 * The audio page taken from the content layout at child index 2.
	 */
	mymp3View page;

	@Before
	public void setUp()
	{
		AppHost.installedLongAgo();
		act = AppHost.startMain();
		act.findViewById(R.id.btlocalbook).performClick();
		page = (mymp3View) ((ScrollLayout) act.findViewById(R.id.content)).getChildAt(2);
	}

	static void click(ListView list, int pos)
	{
		// Builds a new row view for the position, with no recycled view, and passes pos as both
		// position and id.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	static void waitForRows(ListView list, int nRows)
	{
		// The adapter is checked for null because it may not be set yet when waiting begins.
		AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == nRows);
	}

	/**
	 * The episodes of the first book of the first category of the audio books.
	 */
	ListView openFirstBook()
	{
		// The "hot" tab shows the audio-book list. Its ListView then holds, in turn, 3 categories,
		// 2 books and 5 episodes, each level replacing the rows of the one before.
		page.findViewById(R.id.hot).performClick();
		ListView list = page.mLrnetbookView.mListView1;
		waitForRows(list, 3);
		click(list, 0);
		waitForRows(list, 2);
		click(list, 0);
		waitForRows(list, 5);
		return list;
	}

	String nowPlaying()
	{
		return ((TextView) act.findViewById(R.id.book_name)).getText().toString();
	}

	@Test
	public void aCatalogueTitleOpensInTheReader()
	{
		ListView list = page.mBookView.mListView1;
		// 本地, 2011, 2012, 网络小说, 搜索小说
		waitForRows(list, 5);
		click(list, 1);
		waitForRows(list, 2);
		click(list, 0);
		waitForRows(list, 2);
		click(list, 1);
		// Clicking a title opens a menu in mMenuDialog, and its item 1 starts the reader.
		ListView menu = (ListView) act.mMenuDialog.findViewById(R.id.menu_dialog_list);
		click(menu, 1);
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(ChapterReaderActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(ChapterReaderActivity.OPENMODE_TITLE, ChapterReaderActivity.sOpenMode);
		assertEquals("春雨", ChapterReaderActivity.sTitleInfo.mStrTitle);
		// The reader receives both titles of the list, not just the chosen one.
		assertEquals(2, ChapterReaderActivity.sTitleInfos.size());
		// Back climbs the two list levels and returns false once it is at the top.
		assertTrue(page.back());
		assertTrue(page.back());
		assertFalse(page.back());
	}

	@Test
	public void episodesPlayAndTheirNeighboursAreNextAndPrevious()
	{
		ListView list = openFirstBook();
		click(list, 1);
		AppHost.waitFor(() -> AppHost.isPlaying(act));
		// "在线播放" is the prefix for a stream played from its URL.
		assertEquals("在线播放 第二回 结义", nowPlaying());
		act.findViewById(R.id.control_prev).performClick();
		AppHost.waitFor(() -> nowPlaying().equals("在线播放 第一回 进城"));
		act.findViewById(R.id.contraol_next).performClick();
		AppHost.waitFor(() -> nowPlaying().equals("在线播放 第二回 结义"));
		// the episode plays to its end and the next one follows
		ShadowLooper.idleMainLooper(AppHost.MEDIA_MS, TimeUnit.MILLISECONDS);
		AppHost.waitFor(() -> nowPlaying().equals("在线播放 第三回 守城"));
	}

	@Test
	public void aPlayErrorIsShownAndStopsAutoAdvance()
	{
		// A media item as long as the others that raises an error 1000 ms in.
		ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(AppHost.MEDIA_MS, 0);
		broken.scheduleErrorAtOffset(1000, 1, 0);
		DataSource ds = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("http://books.example/audio/lr/2101/1.mp3"));
		// Only the first episode's URL gets the failing media; every other source plays normally.
		ShadowMediaPlayer.setMediaInfoProvider(d -> d.equals(ds) ? broken : new ShadowMediaPlayer.MediaInfo(AppHost.MEDIA_MS, 0));
		ListView list = openFirstBook();
		click(list, 0);
		AppHost.waitFor(() -> AppHost.isPlaying(act));
		ShadowLooper.idleMainLooper(AppHost.MEDIA_MS, TimeUnit.MILLISECONDS);
		// After the whole media length has elapsed, the label still names episode one with the
		// error prefix "播放出错" and nothing is playing, so the error did not advance to the next
		// episode.
		assertEquals("播放出错 第一回 进城", nowPlaying());
		assertFalse(AppHost.isPlaying(act));
	}

	@Test
	public void audioSearchFindsABookAndPlaysItsEpisodes()
	{
		// The "all" tab shows the audio search view.
		page.findViewById(R.id.all).performClick();
		DSearchView search = page.mDSearchView;
		((EditText) search.findViewById(R.id.local_search_edt)).setText("西游");
		search.findViewById(R.id.search_button).performClick();
		waitForRows(search.mListView1, 1);
		click(search.mListView1, 0);
		// one item with five episodes becomes five entries
		waitForRows(search.mListView2, 5);
		// Each episode becomes its own entry in mPlayListInfos, so the second row carries the
		// second episode's title.
		assertEquals("西游小故事第2集", search.mPlayListInfos.get(1).mStrTitle);
		click(search.mListView2, 1);
		AppHost.waitFor(() -> nowPlaying().equals("在线播放 西游小故事第2集"));
		// Back from the episode list returns to the search results.
		assertTrue(search.back());
	}
}
