/*
 * Starts the app, points the download server preference at a local address, builds the favourite
 * of stub book 1006 the way the novel list stores it, and opens DownloadChapter on it. Clicking
 * its one batch row must queue a download row named by book title and chapter range. That row's
 * URL must carry the range and ids, and its file must list the same chapter titles as the stub
 * source.
 */
package com.melritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.azapp.itlsdq.R;
import com.base.EsouParser;
import com.base.EsuoTitle;
import com.ts.ysdw.AppHost;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.utility;
import com.ui.ChapterReadView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The batch download of a web book's chapters, as the favourites menu starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadChapterTest {

	@Test
	public void aBatchDownloadsTheChaptersAskedFor() throws Exception
	{
		AppHost.startMain();
		utility.Instance().SaveStringPreference(null, "downloadserver", "http://127.0.0.1/td.do?");
		// the favourite of a web book, as the novel list stores it
		EsouParser parser = EsouParser.Instance();
		EsuoTitle book = null;
		// Takes book 1006 from page 1 of the second heading's title list.
		for (EsuoTitle t : parser.InitEsouTitle(null, parser.getTitleUrl(parser.getEsHeadinfos(null).get(1), 1)))
			if (t.nid == 1006)
				book = t;
		TitleInfo fav = new TitleInfo();
		fav.mStrProvince = "txt";
		fav.mStrCity = "web";
		fav.mStrTitle = book.name;
		fav.mStrLocalUrl = ChapterReadView.EsInfo2Str(book);
		// DownloadChapter reads the book from this static field, so it is set before the activity
		// is built.
		DownloadChapter.sInfo = fav;

		DownloadChapter act = Robolectric.buildActivity(DownloadChapter.class).setup().get();
		ListView list = (ListView) act.findViewById(R.id.listView1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("下载1 至  32章节", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.TextView01)).getText().toString());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		AppHost.waitFor(() -> {
			// The queued row is stored under txtload/load with the title plus the from_to range,
			// here (1_32).
			TitleInfo info = DownloadData.Instance().getTitleInfo(null, "txtload", "load", "小城日记(1_32)");
			return info != null && info.mnIsFinish == 1;
		});
		TitleInfo info = DownloadData.Instance().getTitleInfo(null, "txtload", "load", "小城日记(1_32)");
		assertTrue(info.mStrUrl.startsWith("http://127.0.0.1/td.do?from=1&to=32&f=5&a=&id=1006&gid=5006&"));
		// the file holds chapters 1 to 32, each its title line, paragraphs, an empty line
		List<String> chapters = new ArrayList<String>();
		for (String line : Files.readAllLines(Paths.get("stubs/data/esou/1006.txt"), StandardCharsets.UTF_8))
			if (line.startsWith("== "))
				chapters.add(line.substring(3));
		List<String> titles = new ArrayList<String>();
		boolean bNext = true;
		// A title line is the first line and each line after an empty one; e.g. lines title, para,
		// "", title give two titles.
		for (String line : Files.readAllLines(Paths.get(info.mStrLocalUrl), StandardCharsets.UTF_8))
		{
			if (bNext)
				titles.add(line);
			bNext = line.isEmpty();
		}
		assertEquals(chapters, titles);
	}
}
