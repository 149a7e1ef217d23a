package com.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button of the title bar and the menus; its background shows the selected state.
 */
public class ButtonEx extends Button {
	public ButtonEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
