// Stand-in for the servers the app talks to: the audio catalogue (www.yytingting.com and
// yytingting.com: AutoRegister, ClientTypeResource, ClientGetBookDetail, ClientGetBookResource)
// answered as plain, uncompressed JSON from stubs/data/lanren.
package com.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Categories are the items of type 0 and a category's id is the type of its books. pageNum is
 * 0-based (the app asks for the categories with pageNum=0). A request whose token is neither
 * "free" nor one that AutoRegister handed out gets an empty list.
 */
final class LanrenSite
{
	static final String FREE_TOKEN = "free";

	final List<Records.Rec> mItems;
	final Set<String> mTokens = ConcurrentHashMap.newKeySet();
	final SecureRandom mRandom = new SecureRandom();

	LanrenSite(Path dir) throws IOException
	{
		mItems = Records.read(dir.resolve("items.txt"));
	}

	static String episodeUrl(String bookId, int n)
	{
		return "http://books.example/audio/lr/" + bookId + "/" + n + ".mp3";
	}

	/** The audio URLs of every episode, for the file host to serve. */
	List<String> audioUrls()
	{
		List<String> urls = new ArrayList<String>();
		for (Records.Rec r : mItems)
			for (int n = 1; n <= r.all("ep").size(); n++)
				urls.add(episodeUrl(r.get("id"), n));
		return urls;
	}

	void handle(HttpExchange ex, String path) throws IOException
	{
		Map<String, String> q = Reply.query(ex);
		if (path.equals("/yyting/usercenter/AutoRegister.action"))
		{
			String token = "yy" + Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE);
			mTokens.add(token);
			Reply.json(ex, 200, Reply.Json.obj("status", 0, "token", token));
			return;
		}
		if (!path.startsWith("/yyting/bookclient/"))
		{
			Reply.notFound(ex);
			return;
		}
		String action = path.substring("/yyting/bookclient/".length());
		String token = q.containsKey("token") ? q.get("token") : "";
		boolean known = token.equals(FREE_TOKEN) || mTokens.contains(token);
		List<Object> list = new ArrayList<Object>();
		if (action.equals("ClientTypeResource.action"))
		{
			String type = q.containsKey("type") ? q.get("type") : "";
			List<Records.Rec> found = new ArrayList<Records.Rec>();
			for (Records.Rec r : mItems)
				if (r.get("type").equals(type))
					found.add(r);
			if (known)
				for (Records.Rec r : Reply.page(found, Reply.num(q, "pageNum", 0) + 1, Reply.num(q, "pageSize", 20)))
					list.add(item(r));
		}
		else if (action.equals("ClientGetBookDetail.action"))
		{
			Records.Rec r = find(q.get("id"));
			if (known && r != null)
				list.add(item(r));
		}
		else if (action.equals("ClientGetBookResource.action"))
		{
			Records.Rec r = find(q.get("bookId"));
			if (known && r != null)
			{
				List<Integer> numbers = new ArrayList<Integer>();
				for (int n = 1; n <= r.all("ep").size(); n++)
					numbers.add(n);
				for (int n : Reply.page(numbers, Reply.num(q, "pageNum", 0) + 1, Reply.num(q, "pageSize", 20)))
				{
					list.add(Reply.Json.obj("id", r.num("id") * 1000 + n, "name", r.all("ep").get(n - 1),
							"path", episodeUrl(r.get("id"), n), "section", n));
				}
			}
		}
		else
		{
			Reply.notFound(ex);
			return;
		}
		Reply.json(ex, 200, Reply.Json.obj("list", list));
	}

	Records.Rec find(String id)
	{
		for (Records.Rec r : mItems)
			if (r.get("id").equals(id))
				return r;
		return null;
	}

	static Map<String, Object> item(Records.Rec r)
	{
		return Reply.Json.obj("id", r.num("id"), "name", r.get("name"), "announcer", r.get("announcer"),
				"author", r.get("author"), "cover", r.get("cover"), "desc", r.get("desc"), "hot", r.num("hot"),
				"type", r.get("type"), "sections", r.all("ep").size(), "restype", r.get("restype"), "state", r.get("state"));
	}
}
