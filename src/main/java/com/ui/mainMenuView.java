package com.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * A menu panel holding the given layout; its parent gives it its LayoutParams.
 */
public class mainMenuView extends LinearLayout {
	public mainMenuView(Context context, int nLayout)
	{
		super(context);
		LayoutInflater.from(context).inflate(nLayout, this);
	}
}
