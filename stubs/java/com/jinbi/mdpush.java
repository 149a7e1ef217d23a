// Stand-in for the push wrapper (com.jinbi), whose push service cannot be had here: nothing is pushed.
package com.jinbi;

import android.content.Context;

public class mdpush {
	static mdpush _instance = null;

	public static mdpush instance()
	{
		if (_instance == null)
			_instance = new mdpush();
		return _instance;
	}

	public void InitPush(Context ctx) {}
	public void startPush(Context ctx) {}
}
