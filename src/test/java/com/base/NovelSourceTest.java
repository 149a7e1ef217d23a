/*
 * Feeds literal XML through the novel source's SAX handlers, literal strings through HtmlTransfer,
 * and repeated writes and reads through EsouParser's zip cache. Each test then checks the
 * resulting fields and strings. parse runs one handler over one string and returns it for the
 * asserts.
 */
package com.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalratec.HtmlTransfer;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * What the novel source's replies become: the handlers' fields, the entity decoding of chapter
 * text and the zipped response cache.
 */
@RunWith(RobolectricTestRunner.class)
public class NovelSourceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static <T extends DefaultHandler> T parse(String xml, T handler) throws Exception
	{
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		return handler;
	}

	@Test
	public void aParentsEndTagLeavesItsLastFieldAsRead() throws Exception
	{
		// an indented chapter: white space between the content and the chapter's end tag
		EsouChaterDataHandle chapter = parse("<chapter>\n <chapter_name>第一章</chapter_name>\n <content>清早出门。</content>\n</chapter>",
			new EsouChaterDataHandle());
		// The white space before </chapter> must not replace the content field, so only the
		// trimmed text is compared.
		assertEquals("清早出门。", chapter.mCurChapterData.content.trim());

		EsouTitleHandle titles = parse("<items><item><name>山间小屋</name><img_url>http://a.cdn123.net/img/c1.png</img_url></item>"
			+ "<item><img_url>http://a.cdn123.net/img/c2.png</img_url><name>小城日记</name></item></items>", new EsouTitleHandle());
		// The two items give their fields in opposite order, yet each field must land on its own
		// item.
		assertEquals(2, titles.mEsuoTitles.size());
		assertEquals("http://a.cdn123.net/img/c1.png", titles.mEsuoTitles.get(0).mStrImg);
		assertEquals("小城日记", titles.mEsuoTitles.get(1).name);

		EsouChaterDataHandle2 jokes = parse("<jokes><joke><id>1</id><title>一</title><text>好笑。</text>\n</joke></jokes>",
			new EsouChaterDataHandle2());
		assertEquals("好笑。", jokes.mEsuoChapters.get(0).content);
	}

	@Test
	public void aCodeDecodesToItsOwnLetterAndTextThatIsNoEntityStays()
	{
		// The decimal reference &#224; must decode to à. The bare ampersand, the "b;", and the
		// unknown &x; stay as written, while &lt; and &gt; decode.
		assertEquals("voilà", HtmlTransfer.HtmlTransfer("voil&#224;"));
		assertEquals("a & b; c <d> &x;", HtmlTransfer.HtmlTransfer("a & b; c &lt;d&gt; &x;"));
	}

	@Test
	public void theResponseCacheLeavesNoFileOpen() throws Exception
	{
		String strFile = new File(tmp.getRoot(), "reply.zip").getPath();
		// Counts the process's open descriptors in /proc/self/fd before the loop. After 40
		// save-and-read rounds the count may grow by fewer than 10, so a file left open in each
		// round would fail the test.
		int nOpen = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 40; i++)
		{
			EsouParser.Instance().SavetoZipfile("<reply>" + i + "</reply>", strFile, "file.txt");
			assertEquals("<reply>" + i + "</reply>", EsouParser.Instance().getStrFromZipFile(strFile));
		}
		assertTrue(new File("/proc/self/fd").list().length < nOpen + 10);
	}
}
