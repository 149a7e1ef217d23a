// Stand-in for the servers the app talks to: the novel search API (api.easou.com: search.m,
// chapter_list.m, chapter.m) and the batch chapter download (td.do), answered from
// stubs/data/esou.
package com.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * XML replies are compact (no text between tags), because the app's chapter handler adds the
 * text between tags to the next field's value. Line breaks inside a chapter travel as
 * "&lt;br/&gt;".
 */
final class EsouSite
{
	static final class Book
	{
		int nid;
		int gid;
		String name;
		String author;
		String category;
		int status;
		int lastTime;
		String img;
		String desc;
		List<String[]> chapters;
	}

	final List<Book> mBooks = new ArrayList<Book>();

	EsouSite(Path dir) throws IOException
	{
		for (Records.Rec r : Records.read(dir.resolve("books.txt")))
		{
			Book b = new Book();
			b.nid = r.num("nid");
			b.gid = r.num("gid");
			b.name = r.get("name");
			b.author = r.get("author");
			b.category = r.get("category");
			b.status = r.num("status");
			b.lastTime = r.num("last_time");
			b.img = r.get("img_url");
			b.desc = r.get("desc");
			b.chapters = Records.chapters(dir.resolve(b.nid + ".txt"));
			mBooks.add(b);
		}
	}

	Book book(int nid)
	{
		for (Book b : mBooks)
			if (b.nid == nid)
				return b;
		return null;
	}

	void handle(HttpExchange ex, String path) throws IOException
	{
		Map<String, String> q = Reply.query(ex);
		if (path.equals("/api/android/search.m"))
			search(ex, q);
		else if (path.equals("/api/android/chapter_list.m"))
			chapterList(ex, q);
		else if (path.equals("/api/android/chapter.m"))
			chapter(ex, q);
		else
			Reply.notFound(ex);
	}

	/** search.m?word=&pageId=(1-based)&count=: books whose category is the word or whose name or author holds it. */
	void search(HttpExchange ex, Map<String, String> q) throws IOException
	{
		String word = q.containsKey("word") ? q.get("word") : "";
		List<Book> found = new ArrayList<Book>();
		if (word.length() > 0)
		{
			for (Book b : mBooks)
				if (b.category.equals(word) || b.name.contains(word) || b.author.contains(word))
					found.add(b);
		}
		List<Book> page = Reply.page(found, Reply.num(q, "pageId", 1), Reply.num(q, "count", 20));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><items>");
		for (Book b : page)
		{
			sb.append("<item>");
			Reply.el(sb, "name", b.name);
			Reply.el(sb, "author", b.author);
			Reply.el(sb, "category", b.category);
			Reply.el(sb, "desc", b.desc);
			Reply.el(sb, "img_url", b.img);
			Reply.el(sb, "chapter_count", b.chapters.size());
			Reply.el(sb, "gid", b.gid);
			Reply.el(sb, "nid", b.nid);
			Reply.el(sb, "status", b.status);
			Reply.el(sb, "last_time", b.lastTime);
			sb.append("</item>");
		}
		sb.append("</items>");
		Reply.xml(ex, sb.toString());
	}

	/** chapter_list.m?nid=&pageId=(1-based)&count=: one item per chapter, sort = chapter number from 1. */
	void chapterList(HttpExchange ex, Map<String, String> q) throws IOException
	{
		Book b = book(Reply.num(q, "nid", 0));
		if (b == null)
		{
			Reply.xml(ex, failure("chapters"));
			return;
		}
		int pageId = Reply.num(q, "pageId", 1);
		int count = Math.max(1, Math.min(Reply.num(q, "count", 30), 200));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><chapters>");
		if (pageId >= 1)
		{
			int first = (pageId - 1) * count + 1;
			int last = Math.min(b.chapters.size(), pageId * count);
			for (int sort = first; sort <= last; sort++)
			{
				sb.append("<item>");
				Reply.el(sb, "chapter_name", b.chapters.get(sort - 1)[0]);
				Reply.el(sb, "sort", sort);
				sb.append("</item>");
			}
		}
		sb.append("</chapters>");
		Reply.xml(ex, sb.toString());
	}

	/** chapter.m?nid=&sort=: the one chapter asked for. */
	void chapter(HttpExchange ex, Map<String, String> q) throws IOException
	{
		Book b = book(Reply.num(q, "nid", 0));
		int sort = Reply.num(q, "sort", 0);
		if (b == null || sort < 1 || sort > b.chapters.size())
		{
			Reply.xml(ex, failure("chapter"));
			return;
		}
		String[] c = b.chapters.get(sort - 1);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><chapter>");
		Reply.el(sb, "success", "true");
		Reply.el(sb, "nid", b.nid);
		Reply.el(sb, "gid", b.gid);
		Reply.el(sb, "sort", sort);
		Reply.el(sb, "ctype", "txt");
		Reply.el(sb, "chapter_name", c[0]);
		Reply.el(sb, "chapter_count", b.chapters.size());
		Reply.el(sb, "time", b.lastTime);
		Reply.el(sb, "content", "\u3000\u3000" + c[1].replace("\n", "<br/>\u3000\u3000"));
		sb.append("</chapter>");
		Reply.xml(ex, sb.toString());
	}

	static String failure(String root)
	{
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + "><success>false</success></" + root + ">";
	}

	/**
	 * td.do?from=&to=&id=<nid>&gid=<gid>: chapters from..to (1-based, clipped to the book) as one
	 * UTF-8 text, each chapter its title line, then its paragraphs, then an empty line.
	 */
	void batch(HttpExchange ex) throws IOException
	{
		Map<String, String> q = Reply.query(ex);
		Book b = book(Reply.num(q, "id", 0));
		int gid = Reply.num(q, "gid", 0);
		if (b == null || (gid != 0 && gid != b.gid))
		{
			Reply.notFound(ex);
			return;
		}
		int from = Math.max(1, Reply.num(q, "from", 1));
		int to = Math.min(b.chapters.size(), Reply.num(q, "to", b.chapters.size()));
		if (from > to)
		{
			Reply.notFound(ex);
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = from; i <= to; i++)
		{
			String[] c = b.chapters.get(i - 1);
			sb.append(c[0]).append("\n");
			for (String para : c[1].split("\n"))
				sb.append("\u3000\u3000").append(para).append("\n");
			sb.append("\n");
		}
		String file = b.name + "_" + from + "-" + to + ".txt";
		ex.getResponseHeaders().set("Content-Disposition",
				"attachment; filename*=UTF-8''" + URLEncoder.encode(file, StandardCharsets.UTF_8).replace("+", "%20"));
		Reply.bytes(ex, sb.toString().getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
	}
}
