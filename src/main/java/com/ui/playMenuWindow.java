/*
 * A popup window whose content is a supplied view or, when null is passed, one inflated from the
 * playmenu layout.
 */
package com.ui;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.azapp.itlsdq.R;

public class playMenuWindow extends PopupWindow {
	public View m_popuView = null;

	public playMenuWindow(Activity context, View popuview) {
		super(context);
		if (popuview == null) {
			m_popuView = context.getLayoutInflater().inflate(
					R.layout.playmenu, null);
		}
		else
		{
			m_popuView = popuview;
		}
		setBackgroundDrawable(null);
		setContentView(m_popuView);

	}

}
