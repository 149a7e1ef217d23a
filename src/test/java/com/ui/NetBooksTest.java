/*
 * Robolectric tests for the net books page, the second child of the main screen's content layout,
 * opened in setUp through btnetbook. The helpers build adapter rows without laying them out, read
 * their TextViews, map a novel category title to its row through EsouParser's head list, and
 * collect views from a tree. The tests drive four views: the novel categories (TxtBookView), the
 * grid of categories (MxFenleiView), the boards (MxZhuantiBookView) and search (MxSearchView).
 * Choosing a book starts BookDetailActivity, whose getlist button finishes it and fills the
 * calling view's link list. Several tests lay a list out while its update is still queued on the
 * main thread. ListView throws during layout when its adapter's count has changed without a
 * data-change notice, so these layouts check that rows change only together with that notice.
 */
package com.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.azapp.itlsdq.R;
import com.base.EsouParser;
import com.cellcom.MD5;
import com.melritix.ChapterReaderActivity;
import com.ts.ysdw.AppHost;
import com.ts.ysdw.BookDetailActivity;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.config;
import com.ts.ysdw.mainActivity;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The net books page of the main screen: the novel categories, the book site's category grid,
 * boards and search, and a book's download links.
 */
@RunWith(RobolectricTestRunner.class)
public class NetBooksTest {
	/**
	 * Fresh main activity for each test.
	 */
	mainActivity act;
	/**
	 * The net books page taken from the content layout.
	 */
	mybookView net;

	@Before
	public void setUp()
	{
		AppHost.installedLongAgo();
		act = AppHost.startMain();
		act.findViewById(R.id.btnetbook).performClick();
		net = (mybookView) ((ScrollLayout) act.findViewById(R.id.content)).getChildAt(1);
	}

	static View row(ListView list, int pos)
	{
		// Builds a new row with no recycled view, so its texts can be read without laying out the
		// list.
		return list.getAdapter().getView(pos, null, list);
	}

	static void click(ListView list, int pos)
	{
		// The position is also passed as the row id.
		list.performItemClick(row(list, pos), pos, pos);
	}

	static String text(ListView list, int pos, int id)
	{
		return ((TextView) row(list, pos).findViewById(id)).getText().toString();
	}

	static void waitForRows(ListView list, int nRows)
	{
		// Assumes the list already has an adapter.
		AppHost.waitFor(() -> list.getAdapter().getCount() == nRows);
	}

	/**
	 * Returns the head's index in EsouParser's list. Tests use it as the row position in
	 * mListView1, so those rows must follow the head list's order.
	 */
	static int category(String strTitle)
	{
		List<EsouParser.EsHeadInfo> heads = EsouParser.Instance().getEsHeadinfos(null);
		for (int i = 0; i < heads.size(); i++)
			if (heads.get(i).mStrTitle.equals(strTitle))
				return i;
		// Fails the test with the missing title as the message.
		throw new AssertionError(strTitle);
	}

	/**
	 * Depth-first walk that includes v itself, appends matches to found and returns that same
	 * list.
	 */
	static List<View> findAll(View v, Class<?> type, List<View> found)
	{
		if (type.isInstance(v))
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				findAll(((ViewGroup) v).getChildAt(i), type, found);
		return found;
	}

	/** Opens the book detail screen the list started and presses its button for the links. */
	BookDetailActivity openLinks()
	{
		// Takes the next started intent, so this must run right after the click that opened the
		// detail screen.
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), started.getComponent().getClassName());
		// Builds the detail activity with the started intent and takes it through setup before its
		// button is pressed.
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, started).setup().get();
		detail.findViewById(R.id.getlist).performClick();
		// Pressing getlist finishes the detail screen; the links then appear in the list view that
		// started it.
		assertTrue(detail.isFinishing());
		return detail;
	}

	void selectMenu(View moreIcon, int pos)
	{
		((View) moreIcon.getParent()).performClick();
		click((ListView) act.mMenuDialog.findViewById(R.id.menu_dialog_list), pos);
	}

	@Test
	public void aNovelCategoryPagesItsTitlesAndATitleOpensInTheReader()
	{
		TxtBookView txt = net.mBookView;
		assertEquals(View.VISIBLE, txt.getVisibility());
		click(txt.mListView1, category("短篇"));
		ListView titles = txt.mListBookPage;
		// the pager row, 山间小屋, 小城日记, the pager row
		waitForRows(titles, 4);
		assertEquals("1. 山间小屋", text(titles, 1, R.id.title));
		assertEquals("作者:林青", text(titles, 1, R.id.demo));
		row(titles, 0).findViewById(R.id.nextpage).performClick();
		waitForRows(titles, 2);
		// The pager row's counter shows the current page over the page count.
		assertEquals("2/300", text(titles, 0, R.id.textView1));
		row(titles, 0).findViewById(R.id.prepage).performClick();
		waitForRows(titles, 4);
		// the load is over: no timeout message follows it
		ShadowLooper.idleMainLooper(41, TimeUnit.SECONDS);
		assertNotEquals("加载数据超时", ShadowToast.getTextOfLatestToast());
		// another category opens at its first page
		row(titles, 0).findViewById(R.id.nextpage).performClick();
		waitForRows(titles, 2);
		assertTrue(txt.back());
		click(txt.mListView1, category("名著"));
		// The wait also requires mnCurPage to be 1, so the new category starts at its first page
		// rather than the page the old one was left on.
		AppHost.waitFor(() -> titles.getAdapter().getCount() == 4 && txt.mnCurPage == 1);
		assertEquals("1. 江南旧事", text(titles, 1, R.id.title));

		// Row 2 is the second title, since row 0 is the pager.
		click(titles, 2);
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(ChapterReaderActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(ChapterReaderActivity.OPENMODE_WEB, ChapterReaderActivity.sOpenMode);
		assertEquals("老街茶馆", ChapterReaderActivity.sCurTitle.name);
		assertEquals(1008, ChapterReaderActivity.sCurTitle.nid);
		// The reader gets the web title's name, id and chapter count from the clicked row.
		assertEquals(3, ChapterReaderActivity.sCurTitle.chapter_count);
	}

	@Test
	public void aTitlePageReachesTheListOnlyWithItsNotice()
	{
		TxtBookView txt = net.mBookView;
		click(txt.mListView1, category("短篇"));
		ListView titles = txt.mListBookPage;
		waitForRows(titles, 4);
		// Lays the list out once so it has children before the page changes.
		layOut(titles, 800);
		row(titles, 0).findViewById(R.id.nextpage).performClick();
		// the next page has loaded on its worker; the list lays out before the update posted to
		// the main thread runs
		AppHost.waitForThreads(TxtBookView.LoadChapterThread.class);
		// A height different from the 800 used before changes the bounds, so the list lays out its
		// children again. It would throw if the adapter's count had already changed without a
		// notice.
		titles.layout(0, 0, 480, 801);
		// Only now does the queued update run and bring the page-two rows.
		waitForRows(titles, 2);
	}

	static void layOut(ListView list, int nHeight)
	{
		// Exact 480-wide measure and the given height, then layout at those bounds.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(nHeight, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, nHeight);
	}

	@Test
	public void searchResultsAndLinksReachTheirListsOnlyWithTheirNotice()
	{
		net.findViewById(R.id.search).performClick();
		MxSearchView search = net.mxSearchView;
		EditText edit = (EditText) search.findViewById(R.id.local_search_edt);
		edit.setText("北窗");
		search.findViewById(R.id.search_button).performClick();
		waitForRows(search.mListView1, 2);
		click(search.mListView1, 0);
		openLinks();
		// 北窗夜话's txt and rar links
		waitForRows(search.mListView2, 2);
		layOut(search.mListView1, 800);
		layOut(search.mListView2, 800);
		assertTrue(search.back());

		// 边城烽火 and 城市里的灯, then 边城烽火's one link: each list lays out while its update waits
		edit.setText("城");
		search.findViewById(R.id.search_button).performClick();
		// The search worker has finished, but its list update has not run yet.
		AppHost.waitForThreads(MxSearchView.LoadChapterThread.class);
		search.mListView1.layout(0, 0, 480, 801);
		waitForRows(search.mListView1, 3);
		click(search.mListView1, 0);
		openLinks();
		// Same check for the links list after the detail screen fills it.
		AppHost.waitForThreads(MxSearchView.LoadChapterThread.class);
		search.mListView2.layout(0, 0, 480, 801);
		waitForRows(search.mListView2, 1);
	}

	@Test
	public void aTabTappedWhileTheCategoriesLoadStaysShown()
	{
		net.findViewById(R.id.hot).performClick();
		// Two tabs tapped back to back, before the grid's categories load. After the load time the
		// later tap must still be the one shown.
		net.findViewById(R.id.zuixin).performClick();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, net.mxFenleiView.getVisibility());
		assertEquals(View.VISIBLE, net.mBookView.getVisibility());
	}

	@Test
	public void aNovelTitleIsBookmarkedAndItsDownloadSearchesTheBookSite()
	{
		TxtBookView txt = net.mBookView;
		click(txt.mListView1, category("名著"));
		ListView titles = txt.mListBookPage;
		waitForRows(titles, 4);
		selectMenu(row(titles, 1).findViewById(R.id.ImageView02), 0);
		TitleInfo fav = DownloadData.Instance().getTitleInfo(null, "txt", "web", "江南旧事");
		assertNotNull(fav);
		assertTrue(fav.mnFavLevel > 2);
		// The bookmark keeps the title's book data as one comma-separated string in mStrLocalUrl.
		assertEquals(",江南旧事,5002,1002,5,1,周文远", fav.mStrLocalUrl);

		// Menu item 1 switches to the search tab, selects it, fills the box with the title and
		// starts a search.
		selectMenu(row(titles, 1).findViewById(R.id.ImageView02), 1);
		MxSearchView search = net.mxSearchView;
		assertEquals(View.VISIBLE, search.getVisibility());
		assertTrue(net.findViewById(R.id.search).isSelected());
		assertEquals("江南旧事", ((EditText) search.findViewById(R.id.local_search_edt)).getText().toString());
		// nothing of that name on the book site: only the "更多" row
		AppHost.waitFor(() -> search.mInfos != null);
		waitForRows(search.mListView1, 1);
	}

	@Test
	public void everyNovelCategorySearchesItsOwnName() throws Exception
	{
		for (EsouParser.EsHeadInfo head : EsouParser.Instance().getEsHeadinfos(null))
			assertEquals(head.mStrTitle, URLEncoder.encode(head.mStrTitle, "UTF-8"), head.mStrUrl);
	}

	@Test
	@Config(qualifiers = "w540dp-h960dp")
	public void aCategoryOfTheGridListsTitlesWithCoversAndALinkDownloads() throws Exception
	{
		net.findViewById(R.id.hot).performClick();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		MxFenleiView fenlei = net.mxFenleiView;
		// 17 groups of six, four buttons a row: each group keeps its own six
		assertEquals(17, fenlei.myGui.getChildCount());
		for (int i = 0; i < 17; i++)
		{
			View group = fenlei.myGui.getChildAt(i).findViewById(R.id.content);
			// Only views tagged with MyGui.TagInfo count as category buttons.
			assertEquals(6, findAll(group, View.class, new ArrayList<View>()).stream().filter(v -> v.getTag() instanceof MyGui.TagInfo).count());
		}
		for (View v : findAll(fenlei.myGui, View.class, new ArrayList<View>()))
			if (v.getTag() instanceof MyGui.TagInfo && ((TextView) v.findViewById(R.id.textView1)).getText().toString().equals("架空历史"))
				v.performClick();
		ListView titles = fenlei.mListTitleView;
		// ten titles and "加载更多"
		waitForRows(titles, 11);
		assertEquals("北窗夜话", text(titles, 0, R.id.title));
		assertEquals("加载更多", text(titles, 10, R.id.title));
		click(titles, 10);
		// "加载更多" appends the next batch, making 13 rows; the first new title is at row 11.
		waitForRows(titles, 13);
		assertEquals("烽烟十年", text(titles, 11, R.id.title));

		// the cover comes from a.cdn123.net and shows once it is there
		File cover = new File(config.getSdcardPath() + "/tmp/" + MD5.MD5Encode("http://a.cdn123.net/img/r/c1.png") + ".jpg");
		AppHost.waitFor(() -> {
			// Idling inside the check lets main-thread work run while waiting for the cover file
			// to fill.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return cover.length() > 0;
		});
		// The row's ImageView then holds a bitmap instead of its placeholder.
		AppHost.waitFor(() -> ((ImageView) row(titles, 0).findViewById(R.id.cover)).getDrawable() instanceof BitmapDrawable);

		click(titles, 0);
		openLinks();
		ListView links = fenlei.mBookListView;
		waitForRows(links, 3);
		assertEquals(View.VISIBLE, links.getVisibility());
		TitleInfo link = fenlei.mBooks.get(0);
		assertTrue(text(links, 0, R.id.detail).startsWith("下载地址1 大小:"));
		assertTrue(text(links, 0, R.id.detail).endsWith("格式:txt"));
		click(links, 0);
		// Clicking a link asks first in a "下载" dialog; its negative button starts the download.
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下载", shadowOf(dlg).getTitle().toString());
		dlg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.waitFor(() -> ShadowToast.showedToast("获取地址成功"));
		// The download record is titled with the book name, a space and the link's title.
		String strTitle = "北窗夜话 " + link.mStrTitle;
		AppHost.waitFor(() -> {
			TitleInfo info = DownloadData.Instance().getTitleInfo(null, "txt", "web", strTitle);
			return info != null && info.mnIsFinish == 1;
		});
		TitleInfo info = DownloadData.Instance().getTitleInfo(null, "txt", "web", strTitle);
		// The finished file must match the sample file byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/beichuang.txt")), Files.readAllBytes(Paths.get(info.mStrLocalUrl)));

		// Back climbs from links to titles to the grid, then reports false at the top.
		assertTrue(fenlei.back());
		assertTrue(fenlei.back());
		assertFalse(fenlei.back());
	}

	@Test
	public void aBoardListsItsTitlesAndATitleItsLinks()
	{
		net.findViewById(R.id.all).performClick();
		MxZhuantiBookView boards = net.mxZhuantiBookView;
		// three boards and "加载更多"
		waitForRows(boards.mBoardList, 4);
		assertEquals("夏夜书单", text(boards.mBoardList, 0, R.id.title));
		// The board row's second line shows its title count.
		assertEquals("3部", text(boards.mBoardList, 0, R.id.demo));
		click(boards.mBoardList, 1);
		waitForRows(boards.mListTitleView, 3);
		assertEquals("盛世书生", text(boards.mListTitleView, 0, R.id.title));
		assertEquals("剑气江湖", text(boards.mListTitleView, 1, R.id.title));
		click(boards.mListTitleView, 1);
		openLinks();
		// 剑气江湖 has a txt and a zip link
		waitForRows(boards.mBookListView, 2);
		assertTrue(text(boards.mBookListView, 1, R.id.detail).endsWith("格式:zip"));
		assertTrue(boards.back());
		assertTrue(boards.back());
		assertFalse(boards.back());
	}

	@Test
	public void aSearchFindsBooksAndABookItsLinks()
	{
		net.findViewById(R.id.search).performClick();
		MxSearchView search = net.mxSearchView;
		EditText edit = (EditText) search.findViewById(R.id.local_search_edt);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.setText("");
		search.findViewById(R.id.search_button).performClick();
		// An empty search only shows the prompt toast.
		assertTrue(ShadowToast.showedToast("请输出搜索条件"));
		edit.setText("北窗");
		search.findViewById(R.id.search_button).performClick();
		// 北窗夜话 and "更多"
		waitForRows(search.mListView1, 2);
		assertEquals("北窗夜话", text(search.mListView1, 0, R.id.title));
		// The "更多" row uses a different text view than the result rows.
		assertEquals("更多", text(search.mListView1, 1, R.id.TextView01));
		click(search.mListView1, 0);
		openLinks();
		// its txt and rar links
		waitForRows(search.mListView2, 2);
		assertTrue(text(search.mListView2, 1, R.id.detail).endsWith("格式:rar"));
		assertTrue(search.back());
		assertFalse(search.back());
	}
}
