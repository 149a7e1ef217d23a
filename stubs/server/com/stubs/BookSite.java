// Stand-in for the servers the app talks to: the placeholder host books.example of the app's own
// clients (config, version, catalogue, title texts, "type 100" joke lists, the Doudoures audio
// search) and the downloadable files and audio streams, answered from stubs/data/site and
// stubs/data/files.
package com.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Paths:
 * /xml/<path> (also /svn/trunk/xml/<path>): the file stubs/data/site/xml/<path>; for
 * /xml/jokes/<name>.xml the joke list rendered from stubs/data/site/jokes/<name>.txt.
 * /xml/doudou/search?key= and /xml/doudou/items?code=&flag=: JSON {"list":[...]}.
 * /files/<name>: stubs/data/files/<name> with Content-Length and Range.
 * /go/<name>: 302 to /files/<name>, for the download-link resolver.
 * /audio/...: the sample audio file, for every audio URL that the data names.
 */
final class BookSite
{
	static final String BASE = "http://books.example";

	final Path mSite;
	final Path mFiles;
	final List<Records.Rec> mDoudou;
	final Set<String> mAudio = new TreeSet<String>();

	BookSite(Path site, Path files) throws IOException
	{
		mSite = site;
		mFiles = files;
		mDoudou = Records.read(site.resolve("doudou.txt"));
		for (Records.Rec r : mDoudou)
		{
			String path = r.get("path");
			if (r.get("restype").endsWith("1"))
			{
				for (int n = 1; n <= r.num("sections"); n++)
					mAudio.add(path + "/" + n + ".mp3");
			}
			else if (path.endsWith(".mp3"))
			{
				mAudio.add(path);
			}
		}
	}

	void addAudio(List<String> urls)
	{
		mAudio.addAll(urls);
	}

	/** The size of the file a books.example /files/ or /go/ URL names, or -1. */
	long sizeOf(String url)
	{
		for (String prefix : new String[] { BASE + "/files/", BASE + "/go/" })
		{
			if (url.startsWith(prefix))
			{
				Path f = file(mFiles, url.substring(prefix.length()));
				try
				{
					return f == null ? -1 : Files.size(f);
				}
				catch (IOException e)
				{
					return -1;
				}
			}
		}
		return -1;
	}

	/** dir/name if it is a regular file inside dir, else null. */
	static Path file(Path dir, String name)
	{
		Path f = dir.resolve(name).normalize();
		if (!f.startsWith(dir) || !Files.isRegularFile(f))
			return null;
		return f;
	}

	void handle(HttpExchange ex, String path) throws IOException
	{
		if (path.startsWith("/svn/trunk/xml/"))
			path = path.substring("/svn/trunk".length());
		if (path.equals("/xml/doudou/search"))
		{
			search(ex, Reply.query(ex));
		}
		else if (path.equals("/xml/doudou/items"))
		{
			items(ex, Reply.query(ex));
		}
		else if (path.startsWith("/xml/jokes/") && path.endsWith(".xml"))
		{
			jokes(ex, path.substring("/xml/jokes/".length(), path.length() - 4));
		}
		else if (path.startsWith("/xml/"))
		{
			sendFile(ex, file(mSite.resolve("xml"), path.substring(5)));
		}
		else if (path.startsWith("/files/"))
		{
			sendFile(ex, file(mFiles, path.substring(7)));
		}
		else if (path.startsWith("/go/"))
		{
			String name = path.substring(4);
			if (file(mFiles, name) == null)
				Reply.notFound(ex);
			else
				Reply.redirect(ex, BASE + "/files/" + name);
		}
		else if (path.startsWith("/audio/") && mAudio.contains(BASE + path))
		{
			Reply.bytes(ex, Files.readAllBytes(mFiles.resolve("sample.mp3")), "audio/mpeg");
		}
		else
		{
			Reply.notFound(ex);
		}
	}

	static void sendFile(HttpExchange ex, Path f) throws IOException
	{
		if (f == null)
			Reply.notFound(ex);
		else
			Reply.bytes(ex, Files.readAllBytes(f), Reply.contentType(f.getFileName().toString()));
	}

	/** The joke list: <jokes><joke><id>..</id><title>..</title><text>..</text></joke>...</jokes>. */
	void jokes(HttpExchange ex, String name) throws IOException
	{
		Path f = file(mSite.resolve("jokes"), name + ".txt");
		if (f == null)
		{
			Reply.notFound(ex);
			return;
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><jokes>");
		for (Records.Rec r : Records.read(f))
		{
			sb.append("<joke>");
			Reply.el(sb, "id", r.num("id"));
			Reply.el(sb, "title", r.get("title"));
			Reply.el(sb, "text", String.join("<br/>", r.all("text")));
			sb.append("</joke>");
		}
		sb.append("</jokes>");
		Reply.xml(ex, sb.toString());
	}

	/** doudou/search?key=: the top-level items whose name, announcer or description holds the key. */
	void search(HttpExchange ex, Map<String, String> q) throws IOException
	{
		String key = q.containsKey("key") ? q.get("key") : "";
		List<Object> list = new ArrayList<Object>();
		if (key.length() > 0)
		{
			for (Records.Rec r : mDoudou)
			{
				if (r.get("parent").equals("0")
						&& (r.get("name").contains(key) || r.get("announcer").contains(key) || r.get("desc").contains(key)))
					list.add(item(r));
			}
		}
		Reply.json(ex, 200, Reply.Json.obj("list", list));
	}

	/**
	 * doudou/items?code=&flag=: for a flag ending in "1" the one item itself (its episodes are
	 * <path>/<n>.mp3), otherwise the children of the item.
	 */
	void items(HttpExchange ex, Map<String, String> q) throws IOException
	{
		String code = q.containsKey("code") ? q.get("code") : "";
		String flag = q.containsKey("flag") ? q.get("flag") : "";
		List<Object> list = new ArrayList<Object>();
		for (Records.Rec r : mDoudou)
		{
			if (flag.endsWith("1") ? r.get("id").equals(code) : r.get("parent").equals(code))
				list.add(item(r));
		}
		Reply.json(ex, 200, Reply.Json.obj("list", list));
	}

	static Map<String, Object> item(Records.Rec r)
	{
		return Reply.Json.obj("name", r.get("name"), "id", r.get("id"), "restype", r.get("restype"),
				"sections", r.num("sections"), "hot", r.num("hot"), "path", r.get("path"),
				"announcer", r.get("announcer"), "cover", r.get("cover"), "desc", r.get("desc"));
	}
}
