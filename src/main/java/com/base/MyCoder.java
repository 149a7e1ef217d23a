package com.base;

import android.app.Activity;

/**
 * Licence key check. No key is shipped with the app, so the check never passes and the reader
 * keeps the reduced page height.
 */
public class MyCoder
{
	static MyCoder _instance = null;

	public static MyCoder instance()
	{
		if (_instance == null)
		{
			_instance = new MyCoder();
		}
		return _instance;
	}

	public boolean isKeyValid(Activity act)
	{
		return false;
	}
}
