package com.base;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;
import org.mozilla.intl.chardet.nsPSMDetector;

/**
 * Guesses the charset of Chinese text through jchardet.
 */
public class CharsetDetector {
	String mStrFound = null;

	/**
	 * One name when the charset is certain, else the probable ones.
	 */
	public String[] detectChineseCharset(byte[] buf, int nLen)
	{
		mStrFound = null;
		nsDetector det = new nsDetector(nsPSMDetector.CHINESE);
		det.Init(new nsICharsetDetectionObserver()
		{
			public void Notify(String strCharset)
			{
				mStrFound = strCharset;
			}
		});
		boolean bIsAscii = det.isAscii(buf, nLen);
		if (!bIsAscii)
			det.DoIt(buf, nLen, false);
		det.DataEnd();
		if (bIsAscii)
			return new String[] {"ASCII"};
		if (mStrFound != null)
			return new String[] {mStrFound};
		return det.getProbableCharsets();
	}
}
