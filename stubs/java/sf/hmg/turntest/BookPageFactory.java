// Stand-in for the BookPageFactory class of an outside page-curl library, which is not available
// here. Written from the reader's calls: it lays a chapter's text out in pages, keeps the current
// sub-page and its char offset, holds the preloaded neighbour texts and draws the current page.
package sf.hmg.turntest;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.TextView;

import com.melritix.ChapterReaderActivity;
import com.ui.ChapterReadView2;
import com.zalratec.TTsTextParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookPageFactory
{
	int mnWidth;
	int mnHeight;
	int mnMarginWidth;
	int mnMarginHeight;
	int mnTextSize = 0;
	int mnLineHeight = 1;
	int mnLinesPerPage = 1;
	boolean mbEstimateWidth = false;
	Map<Character, Float> mCharWidths = new HashMap<Character, Float>();

	Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	int mnBgColor = 0xFFF2EAD3;// 没有背景图时的底色
	Bitmap mBgBitmap = null;
	TextView mPageText = null;
	ChapterReadView2 mChapterView = null;

	// 当前章节（页）的文本及其分行：每行 {起始位置, 结束位置}
	String mStrText = "";
	int mnChapterPage = 0;
	List<int[]> mLines = new ArrayList<int[]>();
	int mnSubPage = 0;
	boolean mbIsFirstPage = false;
	boolean mbIsLastPage = false;

	// 预加载的前后章节（页）
	String mStrNextText = null;
	int mnNextPage = 0;
	String mStrPreText = null;
	int mnPrePage = 0;

	public BookPageFactory(int w, int h)
	{
		mnWidth = Math.max(1, w);
		mnHeight = Math.max(1, h);
		mnMarginWidth = Math.max(6, mnWidth / 32);
		mnMarginHeight = Math.max(6, mnHeight / 40);
		mPaint.setColor(0xFF000000);
		InitPaint();
	}

	public void SetChapterView(ChapterReadView2 view)
	{
		mChapterView = view;
	}

	public void SetPageTextView(TextView view)
	{
		mPageText = view;
		UpdatePageText();
	}

	public void setTextColor(int color)
	{
		mPaint.setColor(color);
	}

	public void setBgBitmap(Bitmap bitmap)
	{
		mBgBitmap = bitmap;
	}

	/**
	 * Lays text out as the chapter (file page) nPage and shows its first sub-page; with bKeepPos
	 * the sub-page holding the current offset is kept (same text laid out again). The preloaded
	 * neighbours are dropped unless the position is kept.
	 */
	public void setMyText(String text, boolean bKeepPos, int nPage)
	{
		int nOffset = getCurShowpos();
		if (!bKeepPos)
		{
			mStrNextText = null;
			mnNextPage = 0;
			mStrPreText = null;
			mnPrePage = 0;
		}
		SetCurText(text, nPage);
		mbIsFirstPage = false;
		mbIsLastPage = false;
		mnSubPage = bKeepPos ? getSubPageOf(nOffset) : 0;
		UpdatePageText();
	}

	/** Goes to the sub-page holding the char offset nOffset. */
	public void Seek(int nOffset)
	{
		mnSubPage = getSubPageOf(nOffset);
		mbIsFirstPage = false;
		mbIsLastPage = false;
		UpdatePageText();
	}

	public String getCurChapterText()
	{
		return mStrText;
	}

	/** The chapter (file page) shown; <= 0 when nothing is loaded. */
	public int getCurChapterPage()
	{
		return mnChapterPage;
	}

	/** Char offset in the chapter text where the current sub-page begins. */
	public int getCurShowpos()
	{
		return getPagePos(mnSubPage);
	}

	/** Current sub-page, from 1. */
	public int getCurSubPage()
	{
		return mnSubPage + 1;
	}

	public int getPageCounts()
	{
		return Math.max(1, (mLines.size() + mnLinesPerPage - 1) / mnLinesPerPage);
	}

	/** Moves one sub-page back, into the preloaded previous text at the first one. */
	public boolean prePage()
	{
		boolean bMoved = false;
		if (mnSubPage > 0)
		{
			mnSubPage--;
			bMoved = true;
		}
		else if (HasText(mStrPreText) && mnPrePage == mnChapterPage - 1 && mnChapterPage > 0)
		{
			mStrNextText = mStrText;
			mnNextPage = mnChapterPage;
			SetCurText(mStrPreText, mnPrePage);
			mStrPreText = null;
			mnPrePage = 0;
			mnSubPage = getPageCounts() - 1;
			bMoved = true;
			if (mChapterView != null)
			{
				mChapterView.OnPageChange(mnChapterPage);
			}
		}
		mbIsFirstPage = !bMoved;
		mbIsLastPage = false;
		if (bMoved)
		{
			UpdatePageText();
		}
		return bMoved;
	}

	/** Moves one sub-page on, into the preloaded next text after the last one. */
	public boolean nextPage()
	{
		boolean bMoved = false;
		if (mnSubPage + 1 < getPageCounts())
		{
			mnSubPage++;
			bMoved = true;
		}
		else if (CanNext(mnChapterPage) && mnChapterPage > 0)
		{
			TurnNext();
			bMoved = true;
			if (mChapterView != null)
			{
				mChapterView.OnPageChange(mnChapterPage);
			}
		}
		mbIsLastPage = !bMoved;
		mbIsFirstPage = false;
		if (bMoved)
		{
			UpdatePageText();
		}
		return bMoved;
	}

	/** True when the last prePage could not move. */
	public boolean isfirstPage()
	{
		return mbIsFirstPage;
	}

	/** True when the last nextPage could not move. */
	public boolean islastPage()
	{
		return mbIsLastPage;
	}

	/** Chapter (file page) to preload after the current one; <= 0 when none is needed. */
	public int getNextLoad()
	{
		if (mnChapterPage <= 0)
		{
			return 0;
		}
		int nPage = mnChapterPage + 1;
		if (mnNextPage == nPage && (HasText(mStrNextText) || getPreLoad() > 0))
		{
			// 已加载；或上次取到空文本，先轮到前一页
			return 0;
		}
		return nPage;
	}

	/** Chapter (file page) to preload before the current one; <= 0 when none is needed. */
	public int getPreLoad()
	{
		if (mnChapterPage <= 1)
		{
			return 0;
		}
		int nPage = mnChapterPage - 1;
		if (mnPrePage == nPage && HasText(mStrPreText))
		{
			return 0;
		}
		return nPage;
	}

	public void setMyNextText(String text, int nPage)
	{
		mStrNextText = text;
		mnNextPage = nPage;
	}

	public void setMyPreText(String text, int nPage)
	{
		mStrPreText = text;
		mnPrePage = nPage;
	}

	/** True when the text of page nPage + 1 is preloaded. */
	public boolean CanNext(int nPage)
	{
		return HasText(mStrNextText) && mnNextPage == nPage + 1;
	}

	/**
	 * Makes the preloaded next text the current one, at its first sub-page. The caller keeps its
	 * own page count, so the view is not told.
	 */
	public void TurnNext()
	{
		if (!HasText(mStrNextText))
		{
			return;
		}
		mStrPreText = mStrText;
		mnPrePage = mnChapterPage;
		SetCurText(mStrNextText, mnNextPage);
		mStrNextText = null;
		mnNextPage = 0;
		mnSubPage = 0;
		mbIsFirstPage = false;
		mbIsLastPage = false;
		UpdatePageText();
	}

	/** Shows the sub-page holding the spoken line; true when the sub-page changed. */
	public boolean OnPlayChange(TTsTextParser.PlayingText playText, int nPage)
	{
		if (playText == null || nPage != mnChapterPage || mLines.size() == 0)
		{
			return false;
		}
		int nSub = getSubPageOf(playText.mnOffset);
		if (nSub == mnSubPage)
		{
			return false;
		}
		mnSubPage = nSub;
		mbIsFirstPage = false;
		mbIsLastPage = false;
		UpdatePageText();
		return true;
	}

	/** Draws the background and the lines of the current sub-page. */
	public void onDraw(Canvas canvas)
	{
		if (canvas == null)
		{
			return;
		}
		if (mBgBitmap != null && !mBgBitmap.isRecycled())
		{
			canvas.drawBitmap(mBgBitmap, null, new Rect(0, 0, mnWidth, mnHeight), null);
		}
		else
		{
			canvas.drawColor(mnBgColor);
		}
		int nFirst = mnSubPage * mnLinesPerPage;
		int nLast = Math.min(mLines.size(), nFirst + mnLinesPerPage);
		float y = mnMarginHeight + mnTextSize;
		for (int i = nFirst; i < nLast; i++)
		{
			int[] line = mLines.get(i);
			if (line[1] > line[0])
			{
				canvas.drawText(mStrText, line[0], line[1], mnMarginWidth, y, mPaint);
			}
			y += mnLineHeight;
		}
	}

	static boolean HasText(String text)
	{
		return text != null && text.length() > 0;
	}

	void InitPaint()
	{
		int nSize = Math.max(8, ChapterReaderActivity.getSuitableTextSize());
		if (nSize == mnTextSize)
		{
			return;
		}
		mnTextSize = nSize;
		mPaint.setTextSize(nSize);
		mCharWidths.clear();
		// 测不出字宽（如无字体的环境）时按全角/半角估算
		mbEstimateWidth = mPaint.measureText("\u4e2d") < nSize * 0.5f;
		mnLineHeight = Math.max(1, nSize * 4 / 3);
		mnLinesPerPage = Math.max(1, (mnHeight - 2 * mnMarginHeight) / mnLineHeight);
	}

	float getCharWidth(char c)
	{
		Float w = mCharWidths.get(c);
		if (w == null)
		{
			if (mbEstimateWidth)
			{
				w = (c < 0x2e80) ? mnTextSize * 0.55f : (float) mnTextSize;
			}
			else
			{
				w = mPaint.measureText(String.valueOf(c));
			}
			mCharWidths.put(c, w);
		}
		return w;
	}

	/** Sets the current text and page and wraps it into lines by measured width. */
	void SetCurText(String text, int nPage)
	{
		mStrText = (text == null) ? "" : text;
		mnChapterPage = nPage;
		InitPaint();
		mLines.clear();
		float fWidth = Math.max(1, mnWidth - 2 * mnMarginWidth);
		int nLen = mStrText.length();
		int nPos = 0;
		while (nPos < nLen)
		{
			int nEnd = nPos;
			while (nEnd < nLen && mStrText.charAt(nEnd) != '\n' && mStrText.charAt(nEnd) != '\r')
			{
				nEnd++;
			}
			if (mStrText.substring(nPos, nEnd).trim().length() > 0)
			{
				WrapLine(nPos, nEnd, fWidth);
			}
			nPos = nEnd + 1;
			if (nEnd + 1 < nLen && mStrText.charAt(nEnd) == '\r' && mStrText.charAt(nEnd + 1) == '\n')
			{
				nPos++;
			}
		}
	}

	void WrapLine(int nBegin, int nEnd, float fWidth)
	{
		int nStart = nBegin;
		float fLine = 0;
		for (int i = nBegin; i < nEnd; i++)
		{
			float w = getCharWidth(mStrText.charAt(i));
			if (fLine + w > fWidth && i > nStart)
			{
				// 不拆开代理对
				int nCut = i;
				if (Character.isLowSurrogate(mStrText.charAt(nCut)) && nCut - 1 > nStart)
				{
					nCut--;
				}
				mLines.add(new int[] { nStart, nCut });
				nStart = nCut;
				fLine = 0;
				for (int j = nCut; j < i; j++)
				{
					fLine += getCharWidth(mStrText.charAt(j));
				}
			}
			fLine += w;
		}
		if (nEnd > nStart)
		{
			mLines.add(new int[] { nStart, nEnd });
		}
	}

	int getPagePos(int nSub)
	{
		int nLine = nSub * mnLinesPerPage;
		if (nSub <= 0 || nLine >= mLines.size())
		{
			return 0;
		}
		return mLines.get(nLine)[0];
	}

	int getSubPageOf(int nOffset)
	{
		// 起始位置不大于 nOffset 的最后一行
		int lo = 0;
		int hi = mLines.size() - 1;
		int nLine = 0;
		while (lo <= hi)
		{
			int mid = (lo + hi) >>> 1;
			if (mLines.get(mid)[0] <= nOffset)
			{
				nLine = mid;
				lo = mid + 1;
			}
			else
			{
				hi = mid - 1;
			}
		}
		return Math.min(nLine / mnLinesPerPage, getPageCounts() - 1);
	}

	void UpdatePageText()
	{
		final TextView view = mPageText;
		if (view == null)
		{
			return;
		}
		final String str = getCurSubPage() + "/" + getPageCounts();
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			view.setText(str);
		}
		else
		{
			view.post(new Runnable()
			{
				public void run()
				{
					view.setText(str);
				}
			});
		}
	}
}
