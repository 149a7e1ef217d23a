/*
 * Holds one shared ProgressDialog behind a lazy singleton. Showing and closing are both posted to
 * a Handler on the main looper, so they run on the UI thread in the order posted. A delayed close
 * runs only once its delay has passed.
 */
package com.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The one progress dialog of the app; safe to call from worker threads.
 */
public class progressbase {
	static progressbase _instance = null;
	ProgressDialog mProgressDialog = null;
	Handler mHandler = new Handler(Looper.getMainLooper());

	public static progressbase instance()
	{
		if (_instance == null)
			_instance = new progressbase();
		return _instance;
	}

	public void ShowProgressDlg(final Context ctx, final String strTitle, final String strMessage)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				// Indeterminate and cancelable by the user; any earlier dialog was dismissed just
				// above, so only one is shown.
				mProgressDialog = ProgressDialog.show(ctx, strTitle, strMessage, true, true);
			}
		});
	}

	/**
	 * Closes the dialog after nDelay ms.
	 */
	public void cancelProgress(int nDelay)
	{
		mHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}, nDelay);
	}
}
