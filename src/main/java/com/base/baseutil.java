package com.base;

import com.github.junrar.Junrar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class baseutil {

	/**
	 * The number in the trimmed text, nDef when there is none.
	 */
	public static int getStr2Int(String str, int nDef)
	{
		try
		{
			return Integer.parseInt(str.trim());
		}
		catch (Exception e)
		{
			return nDef;
		}
	}

	/**
	 * 1 zip, 2 rar, 0 anything else, from the first bytes of the file.
	 */
	public static int getFileType(String strPath) throws IOException
	{
		byte[] head = new byte[4];
		InputStream in = new FileInputStream(strPath);
		int n = in.read(head);
		in.close();
		if (n >= 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4)
			return 1;
		if (n >= 4 && head[0] == 'R' && head[1] == 'a' && head[2] == 'r' && head[3] == '!')
			return 2;
		return 0;
	}

	/**
	 * Unpacks the zip into strDir; each entry is first written to strTmpName and then renamed.
	 * Returns the paths of the files unpacked, none when the unpack fails.
	 */
	public static List<String> upZipFile(File zipFile, String strDir, String strTmpName)
	{
		List<String> files = new ArrayList<String>();
		try
		{
			// ZipFile reads the central directory, so a zip cut short fails here as a whole
			ZipFile zip = new ZipFile(zipFile);
			byte[] buf = new byte[8192];
			for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();)
			{
				ZipEntry entry = en.nextElement();
				File target = new File(strDir, new File(entry.getName()).getName());
				if (entry.isDirectory() || target.getName().length() <= 0)
					continue;
				File tmp = new File(strDir, strTmpName);
				InputStream in = zip.getInputStream(entry);
				FileOutputStream out = new FileOutputStream(tmp);
				int n;
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
				out.close();
				in.close();
				target.delete();
				if (tmp.renameTo(target))
					files.add(target.getAbsolutePath());
			}
			zip.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			files.clear();
		}
		return files;
	}

	/**
	 * Unpacks the rar into strDir through junrar. Returns the paths of the files unpacked.
	 */
	public static List<String> unPackRar(File rarFile, String strDir, String strTmpName)
	{
		List<String> files = new ArrayList<String>();
		try
		{
			for (File f : Junrar.extract(rarFile, new File(strDir)))
			{
				if (f.isFile())
					files.add(f.getAbsolutePath());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return files;
	}
}
