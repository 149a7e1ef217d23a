/*
 * Draws one sub-page of chapter text through a lazily made BookPageFactory, and turns flings and
 * taps into page-turn requests for the listener. Each text or position change goes to the factory
 * and then through Notify, which schedules a redraw and calls ScallNotify. The factory is sized to
 * the view, or to the screen before layout. A later change to a real new size builds a new factory
 * that carries over the text, page and shown offset.
 */
package com.zalratec;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.melritix.BackgroundActivity;
import com.zalratec.TTsTextParser.PlayingText;

import sf.hmg.turntest.BookPageFactory;

/**
 * Text page view of ChapterReadView: shows one sub-page of the current text, laid out by the
 * page factory. A horizontal fling or a tap on the left/right half asks the listener to turn.
 */
public class MyTextView extends View
{
	/**
	 * OnScallTo gets true for the next page and false for the previous; ScallNotify follows every
	 * change of the shown page.
	 */
	public interface OnScallto
	{
		void OnScallTo(boolean next);

		void ScallNotify();
	}

	OnScallto mOnScallto = null;
	BookPageFactory mFactory = null;
	int mnFactoryWidth = 0;
	int mnFactoryHeight = 0;
	GestureDetector mGestureDetector;

	public MyTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				// Claiming the down event lets the detector go on to report the fling or tap that
				// follows.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				// Only a mainly horizontal fling turns a page; e.g. velocityX -800 with velocityY
				// 200 asks for the next page.
				if (Math.abs(velocityX) > Math.abs(velocityY))
				{
					// 向左滑翻到下一页
					ScallTo(velocityX < 0);
					return true;
				}
				return false;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				// On a 1080 px wide view a tap at x 600 asks for the next page and one at 540 for
				// the previous, since the middle itself counts as left.
				ScallTo(e.getX() > getWidth() / 2);
				return true;
			}
		});
	}

	public void SetScallListener(OnScallto listener)
	{
		mOnScallto = listener;
	}

	void ScallTo(boolean bNext)
	{
		if (mOnScallto != null)
		{
			mOnScallto.OnScallTo(bNext);
		}
	}

	void Notify()
	{
		postInvalidate();
		if (mOnScallto != null)
		{
			mOnScallto.ScallNotify();
		}
	}

	BookPageFactory getFactory()
	{
		int w = getWidth();
		int h = getHeight();
		// Before layout the size is 0, so the display size is used; onSizeChanged rebuilds the
		// factory if the real size differs.
		if (w <= 0 || h <= 0)
		{
			DisplayMetrics dm = getResources().getDisplayMetrics();
			w = dm.widthPixels;
			h = dm.heightPixels;
		}
		if (mFactory == null)
		{
			mFactory = new BookPageFactory(w, h);
			mnFactoryWidth = w;
			mnFactoryHeight = h;
			// Colour and background come from the stored reading theme only when the context is an
			// Activity.
			if (getContext() instanceof Activity)
			{
				Activity act = (Activity) getContext();
				mFactory.setTextColor(BackgroundActivity.getTextColor(act, 0));
				mFactory.setBgBitmap(BitmapFactory.decodeResource(getResources(),
						BackgroundActivity.getBackResource(act, 0, null)));
			}
		}
		return mFactory;
	}

	public void setMyText(String text, boolean bKeepPos, int nPage)
	{
		getFactory().setMyText(text, bKeepPos, nPage);
		Notify();
	}

	public void Seek(int nOffset)
	{
		getFactory().Seek(nOffset);
		Notify();
	}

	public boolean prePage()
	{
		if (getFactory().prePage())
		{
			Notify();
			return true;
		}
		return false;
	}

	public boolean nextPage()
	{
		if (getFactory().nextPage())
		{
			Notify();
			return true;
		}
		return false;
	}

	/** Current sub-page, from 1. */
	public int getCurSubPage()
	{
		return getFactory().getCurSubPage();
	}

	public int getPageCounts()
	{
		return getFactory().getPageCounts();
	}

	public int getCurChapterPage()
	{
		return getFactory().getCurChapterPage();
	}

	public int getCurShowpos()
	{
		return getFactory().getCurShowpos();
	}

	/** Shows the sub-page of the spoken line; true when it changed. */
	public boolean OnPlayChange(PlayingText playText, int nPage)
	{
		if (getFactory().OnPlayChange(playText, nPage))
		{
			Notify();
			return true;
		}
		return false;
	}

	/** Lays the text out again (text size changed), keeping the shown position. */
	public void ResetText()
	{
		BookPageFactory factory = getFactory();
		factory.setMyText(factory.getCurChapterText(), true, factory.getCurChapterPage());
		Notify();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// mFactory is cleared first so getFactory builds one at the new size; the old factory's
		// text and page are then set, and Seek restores its shown offset.
		if (mFactory != null && w > 0 && h > 0 && (w != mnFactoryWidth || h != mnFactoryHeight))
		{
			BookPageFactory old = mFactory;
			mFactory = null;
			BookPageFactory factory = getFactory();
			factory.setMyText(old.getCurChapterText(), false, old.getCurChapterPage());
			factory.Seek(old.getCurShowpos());
			Notify();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		getFactory().onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Without a listener, touches go to the default View handling.
		if (mOnScallto != null && mGestureDetector.onTouchEvent(event))
		{
			return true;
		}
		return super.onTouchEvent(event);
	}
}
