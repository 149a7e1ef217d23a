// Stand-in for the PageWidget class of an outside page-curl library, which is not available here.
// Written from the reader's calls: it shows the two page bitmaps and turns from the current to the
// next one on touch and on turnAnimation. The curl drawing is not rebuilt: a turn is a plain page
// flip that completes at once (on the touch-up for a touch turn).
package sf.hmg.turntest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ui.ChapterReadView2;

public class PageWidget extends View
{
	Bitmap mCurPageBitmap = null;
	Bitmap mNextPageBitmap = null;
	boolean mbShowNext = false;
	boolean mbDragToRight = false;
	boolean mbTouchTurn = false;// calcCornerXY 开始了一次触摸翻页
	boolean mbTurnReady = false;// 其后已设置了翻页的两张图
	boolean mbIsControl = false;
	BookPageFactory mFactory = null;
	ChapterReadView2 mChapterView = null;

	public PageWidget(Context context)
	{
		super(context);
	}

	public void setFactory(BookPageFactory factory, ChapterReadView2 view)
	{
		mFactory = factory;
		mChapterView = view;
	}

	/** cur is the page shown now, next the page a turn ends on. */
	public void setBitmaps(Bitmap cur, Bitmap next)
	{
		mCurPageBitmap = cur;
		mNextPageBitmap = next;
		mbShowNext = false;
		if (mbTouchTurn)
		{
			mbTurnReady = true;
		}
		Redraw();
	}

	public void setContrl(boolean bIsControl)
	{
		mbIsControl = bIsControl;
	}

	public boolean IsControl()
	{
		return mbIsControl;
	}

	/** Starts a touch turn at (x, y): from the left half it turns back (drag to the right). */
	public void calcCornerXY(float x, float y)
	{
		int nWidth = getWidth() > 0 ? getWidth() : turntest.sWidth;
		mbDragToRight = x < nWidth / 2;
		mbTouchTurn = true;
		mbTurnReady = false;
	}

	public boolean DragToRight()
	{
		return mbDragToRight;
	}

	/** Ends a touch turn still under way (its touch-up was lost). */
	public void abortAnimation()
	{
		if (mbTouchTurn && mbTurnReady)
		{
			FinishTouchTurn();
		}
		mbTouchTurn = false;
		mbTurnReady = false;
	}

	/** The reader's own turns (buttons, read-aloud): it has already followed the page itself. */
	public void turnAnimation(boolean bForward)
	{
		mbDragToRight = !bForward;
		mbShowNext = true;
		Redraw();
	}

	/** Follows the touch; the turn completes on the touch-up. */
	public boolean doTouchEvent(MotionEvent e)
	{
		int nAction = e.getAction() & MotionEvent.ACTION_MASK;
		if (nAction == MotionEvent.ACTION_UP || nAction == MotionEvent.ACTION_CANCEL)
		{
			if (mbTouchTurn && mbTurnReady)
			{
				FinishTouchTurn();
			}
			mbTouchTurn = false;
			mbTurnReady = false;
		}
		return true;
	}

	void FinishTouchTurn()
	{
		mbTouchTurn = false;
		mbTurnReady = false;
		mbShowNext = true;
		Redraw();
		if (mChapterView != null)
		{
			mChapterView.OnTurnPage();
		}
	}

	void Redraw()
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			invalidate();
		}
		else
		{
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Bitmap bitmap = mbShowNext ? mNextPageBitmap : mCurPageBitmap;
		if (bitmap != null && !bitmap.isRecycled())
		{
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
		else if (mFactory != null)
		{
			mFactory.onDraw(canvas);
		}
	}
}
