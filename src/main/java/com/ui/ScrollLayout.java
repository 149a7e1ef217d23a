/*
 * Lays the pages side by side, one view-width apart, and shows a page by scrolling to its offset.
 * Touch handling records the down position and takes over a move that passes an eighth of the
 * width. On release it turns one page when the drag passed a quarter of the width.
 */
package com.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A horizontal pager: each child fills the view and one shows at a time. A swipe turns the page
 * when scrolling is allowed.
 */
public class ScrollLayout extends ViewGroup {

	public interface OnScreenChangeListener
	{
		int OnScreenChange(int pos);
	}

	int mCurScreen = 0;
	boolean mbCanScroll = true;
	float mfDownX = 0;
	OnScreenChangeListener mListener = null;

	public ScrollLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void SetScallFlag(boolean bCanScroll)
	{
		mbCanScroll = bCanScroll;
	}

	public void setScreenChangeListener(OnScreenChangeListener listener)
	{
		mListener = listener;
	}

	public int getCurScreen()
	{
		return mCurScreen;
	}

	public void snapToScreen(int nScreen)
	{
		// The target is clamped to the child range, so with 3 children 5 becomes 2 and -1 becomes
		// 0. The jump is immediate, and the listener fires only when the page actually changes.
		nScreen = Math.max(0, Math.min(nScreen, getChildCount() - 1));
		boolean bChanged = nScreen != mCurScreen;
		mCurScreen = nScreen;
		scrollTo(nScreen * getWidth(), 0);
		if (bChanged && mListener != null)
			mListener.OnScreenChange(nScreen);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int nWidth = r - l;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			// With a width of 480, child 2 spans 960 to 1440; the scroll below keeps the current
			// page in view after a resize.
			child.layout(i * nWidth, 0, (i + 1) * nWidth, b - t);
		}
		scrollTo(mCurScreen * nWidth, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			mfDownX = ev.getX();
		return mbCanScroll && ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mfDownX) > getWidth() / 8;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (mbCanScroll && ev.getAction() == MotionEvent.ACTION_UP)
		{
			float fDx = ev.getX() - mfDownX;
			// A leftward drag (negative dx) moves to the next page; at either end snapToScreen
			// clamps, so the page stays the same.
			if (Math.abs(fDx) > getWidth() / 4)
				snapToScreen(mCurScreen + (fDx < 0 ? 1 : -1));
		}
		return mbCanScroll;
	}
}
