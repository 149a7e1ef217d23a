/*
 * Walks the storage root and collects the absolute paths of the .txt or .mp3 files it finds,
 * matching names in lower case. Names starting with "." are skipped, and the walk goes no deeper
 * than 8 folders below the root.
 */
package com.base;

import com.ts.ysdw.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the local txt books or mp3 files under the storage root.
 */
public class MediaSearch {
	public static List<String> getSdcardFile(boolean bIsTxt)
	{
		List<String> files = new ArrayList<String>();
		search(new File(config.getSdcardDir()), bIsTxt, files, 0);
		return files;
	}

	static void search(File dir, boolean bIsTxt, List<String> files, int nDepth)
	{
		File[] list = dir.listFiles();
		// listFiles gives null for an unreadable path. With the root at depth 0, folders down to
		// depth 8 are listed.
		if (list == null || nDepth > 8)
			return;
		for (File f : list)
		{
			String strName = f.getName().toLowerCase();
			if (strName.startsWith("."))
				continue;
			if (f.isDirectory())
				search(f, bIsTxt, files, nDepth + 1);
			else if (strName.endsWith(bIsTxt ? ".txt" : ".mp3"))
				files.add(f.getAbsolutePath());
		}
	}
}
