// Stand-in for the ad slot, whose ad services cannot be had here: a View that shows nothing
// but keeps the size of an ad banner.
package com.ui;

import android.content.Context;
import android.view.View;

import com.ts.ysdw.mainActivity;

public class localAdView extends View {
	public localAdView(Context context, int nAdType, int nPos, boolean bIsMain)
	{
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mainActivity.getMaxAdHeight());
	}

	public void onDestroy() {}
	public void OnPause() {}
	public void OnResume() {}
}
