package com.base;

import com.ts.ysdw.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the local txt books or audio files under the storage root.
 */
public class MediaSearch {
	static final String[] AUDIO_EXTS = {".mp3", ".wma", ".m4a", ".amr", ".ogg"};

	public static List<String> getSdcardFile(boolean bIsTxt)
	{
		List<String> files = new ArrayList<String>();
		search(new File(config.getSdcardDir()), bIsTxt, files, 0);
		return files;
	}

	static void search(File dir, boolean bIsTxt, List<String> files, int nDepth)
	{
		File[] list = dir.listFiles();
		if (list == null || nDepth > 8)
			return;
		for (File f : list)
		{
			String strName = f.getName().toLowerCase();
			if (strName.startsWith("."))
				continue;
			if (f.isDirectory())
				search(f, bIsTxt, files, nDepth + 1);
			else if (bIsTxt ? strName.endsWith(".txt") : isAudio(strName))
				files.add(f.getAbsolutePath());
		}
	}

	static boolean isAudio(String strName)
	{
		for (String ext : AUDIO_EXTS)
		{
			if (strName.endsWith(ext))
				return true;
		}
		return false;
	}
}
