// Stand-in for the servers the app talks to: the book site API (api.shupeng.com: category,
// search, board, top, book) answered as JSON {"result":{...}} from stubs/data/shupeng.
package com.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ShupengSite
{
	static final String[] FORMATS = { "txt", "rar", "zip" };

	final List<Records.Rec> mBooks;
	final List<Records.Rec> mBoards;
	final BookSite mFiles;

	ShupengSite(Path dir, BookSite files) throws IOException
	{
		mBooks = Records.read(dir.resolve("books.txt"));
		mBoards = Records.read(dir.resolve("boards.txt"));
		mFiles = files;
	}

	void handle(HttpExchange ex, String path) throws IOException
	{
		Map<String, String> q = Reply.query(ex);
		int p = Reply.num(q, "p", 1);
		int psize = Reply.num(q, "psize", 10);
		if (path.equals("/category"))
		{
			String cid = q.containsKey("cid") ? q.get("cid") : "";
			String scid = q.containsKey("scid") ? q.get("scid") : "";
			List<Records.Rec> found = new ArrayList<Records.Rec>();
			for (Records.Rec b : mBooks)
			{
				for (String cat : b.all("cat"))
				{
					String[] ids = cat.split("/");
					if (ids[0].equals(cid) && (scid.length() == 0 || (ids.length > 1 && ids[1].equals(scid))))
					{
						found.add(b);
						break;
					}
				}
			}
			books(ex, "booklist", found, p, psize);
		}
		else if (path.equals("/search"))
		{
			String word = q.containsKey("q") ? q.get("q").toLowerCase() : "";
			String format = q.containsKey("format") ? q.get("format") : "";
			List<Records.Rec> found = new ArrayList<Records.Rec>();
			if (word.length() > 0)
			{
				for (Records.Rec b : mBooks)
				{
					boolean hit = b.get("name").toLowerCase().contains(word) || b.get("author").toLowerCase().contains(word);
					if (hit && (format.length() == 0 || !b.all(format).isEmpty()))
						found.add(b);
				}
			}
			books(ex, "matches", found, p, psize);
		}
		else if (path.equals("/board") && q.containsKey("boardid"))
		{
			books(ex, "booklist", onList("board", q.get("boardid")), p, psize);
		}
		else if (path.equals("/board"))
		{
			List<Object> list = new ArrayList<Object>();
			for (Records.Rec r : Reply.page(mBoards, p, psize))
			{
				list.add(Reply.Json.obj("id", r.num("id"), "name", r.get("name"), "intro", r.get("intro"),
						"count", onList("board", r.get("id")).size(), "thumb", r.get("thumb")));
			}
			Reply.json(ex, 200, Reply.Json.obj("result", Reply.Json.obj("total", mBoards.size(), "boardlist", list)));
		}
		else if (path.equals("/top"))
		{
			List<Records.Rec> found = onList("top", q.containsKey("topid") ? q.get("topid") : "");
			found.sort(Comparator.comparingInt((Records.Rec r) -> r.num("viewcount")).reversed());
			books(ex, "booklist", found, p, psize);
		}
		else if (path.equals("/book"))
		{
			book(ex, q.containsKey("id") ? q.get("id") : "");
		}
		else
		{
			Reply.notFound(ex);
		}
	}

	/** Books whose list key (board or top) holds id. */
	List<Records.Rec> onList(String key, String id)
	{
		List<Records.Rec> found = new ArrayList<Records.Rec>();
		for (Records.Rec b : mBooks)
			if (b.all(key).contains(id))
				found.add(b);
		return found;
	}

	void books(HttpExchange ex, String listName, List<Records.Rec> found, int p, int psize) throws IOException
	{
		List<Object> list = new ArrayList<Object>();
		for (Records.Rec b : Reply.page(found, p, psize))
		{
			list.add(Reply.Json.obj("id", b.num("id"), "name", b.get("name"), "author", b.get("author"),
					"intro", b.get("intro"), "thumb", b.get("thumb"), "viewcount", b.num("viewcount"),
					"chapter", b.get("chapter"), "chapterid", b.num("chapterid")));
		}
		Reply.json(ex, 200, Reply.Json.obj("result", Reply.Json.obj("total", found.size(), listName, list)));
	}

	/** book?id=: the book with its links {txt,rar,zip}, each {url,size,format}; all three arrays are always there. */
	void book(HttpExchange ex, String id) throws IOException
	{
		for (Records.Rec b : mBooks)
		{
			if (!b.get("id").equals(id))
				continue;
			Map<String, Object> links = Reply.Json.obj();
			for (String format : FORMATS)
			{
				List<Object> list = new ArrayList<Object>();
				for (String url : b.all(format))
					list.add(Reply.Json.obj("url", url, "size", size(mFiles.sizeOf(url)), "format", format));
				links.put(format, list);
			}
			Reply.json(ex, 200, Reply.Json.obj("result", Reply.Json.obj("id", b.num("id"), "name", b.get("name"),
					"author", b.get("author"), "intro", b.get("intro"), "thumb", b.get("thumb"), "links", links)));
			return;
		}
		Reply.json(ex, 404, Reply.Json.obj("result", Reply.Json.obj()));
	}

	static String size(long n)
	{
		if (n < 0)
			return "未知";
		if (n < 1024)
			return n + "B";
		if (n < 1024 * 1024)
			return String.format(Locale.ROOT, "%.1fK", n / 1024.0);
		return String.format(Locale.ROOT, "%.1fM", n / 1024.0 / 1024.0);
	}
}
