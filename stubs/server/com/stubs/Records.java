// Stand-in for the servers the app talks to (part of the stand-in content server): reads the
// plain data files under stubs/data that the server answers from.
package com.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Record files: lines "key: value", a blank line ends a record, lines starting with '#' are
 * comments. A key may repeat; all its values are kept in order.
 */
final class Records
{
	static final class Rec
	{
		final Map<String, List<String>> mValues = new LinkedHashMap<String, List<String>>();

		/** The first value of key, or "" when there is none. */
		String get(String key)
		{
			List<String> list = mValues.get(key);
			return list == null || list.isEmpty() ? "" : list.get(0);
		}

		List<String> all(String key)
		{
			List<String> list = mValues.get(key);
			return list == null ? new ArrayList<String>() : list;
		}

		int num(String key)
		{
			return toInt(get(key), 0);
		}
	}

	private Records()
	{
	}

	static List<Rec> read(Path file) throws IOException
	{
		List<Rec> recs = new ArrayList<Rec>();
		Rec cur = null;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
		{
			if (line.startsWith("#"))
				continue;
			if (line.trim().length() == 0)
			{
				cur = null;
				continue;
			}
			int n = line.indexOf(':');
			if (n <= 0)
				throw new IOException(file + ": not a \"key: value\" line: " + line);
			if (cur == null)
			{
				cur = new Rec();
				recs.add(cur);
			}
			String key = line.substring(0, n).trim();
			String value = line.substring(n + 1).trim();
			List<String> list = cur.mValues.get(key);
			if (list == null)
			{
				list = new ArrayList<String>();
				cur.mValues.put(key, list);
			}
			list.add(value);
		}
		return recs;
	}

	/**
	 * Chapter files: a line "== title" starts a chapter, each further non-empty line is one
	 * paragraph of it. Gives {title, paragraphs joined by '\n'} per chapter, in order.
	 */
	static List<String[]> chapters(Path file) throws IOException
	{
		List<String[]> list = new ArrayList<String[]>();
		String title = null;
		StringBuilder text = new StringBuilder();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
		{
			if (line.startsWith("#"))
				continue;
			if (line.startsWith("=="))
			{
				if (title != null)
					list.add(new String[] { title, text.toString() });
				title = line.substring(2).trim();
				text.setLength(0);
			}
			else if (line.trim().length() > 0 && title != null)
			{
				if (text.length() > 0)
					text.append('\n');
				text.append(line.trim());
			}
		}
		if (title != null)
			list.add(new String[] { title, text.toString() });
		return list;
	}

	static int toInt(String s, int def)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (Exception e)
		{
			return def;
		}
	}
}
