/*
 * Shows a three-level book browser inside a RelativeLayout: a fixed list of ranking boards, a
 * paged list of titles from the chosen board, and the download links for one title. Board and
 * title clicks start a LoadChapterThread that shows a progress dialog, fetches JSON with
 * getHttpRes, and posts the new list back through mHandler; back() walks the levels in reverse.
 * Choosing a link asks for confirmation, resolves the real URL and size off the UI thread, then
 * queues a copy of the entry with DownloadData and HttpDownloader. The host must be a
 * mainActivity, and the static sbIsDesroy flag set by OnDestroy silences pending timeouts.
 */
package com.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.azapp.itlsdq.R;
import com.base.EsouParser;
import com.base.EsuoTitle;
import com.base.HeadInfo;
import com.base.HttpDownloader;
import com.weldavo.TTSEngine;
import com.ts.ysdw.DownloadData;
import com.ts.ysdw.TitleInfo;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MxBookView extends RelativeLayout
{
	/**
	 * Cast from the constructor's Context, so a host that is not a mainActivity fails at
	 * construction with a ClassCastException; its inflater builds the rows of all three adapters.
	 */
	mainActivity m_context = null;
	
	EsouParser.EsHeadInfo	mCurHeadInfo = null;
	
	int	mnCurPage = 1;
	int mnPageSize = 20;
	MenuDialog mMenuDialog = null;
	List<EsuoTitle> mCurEsuoTitles = null;
	ListView		mTopTitle = null;
	TopTitle		mTitleAdapter = null;
	/**
	 * Board id passed to getTitles; it starts at 1 and a board click replaces it with a TOPIDS
	 * entry. An id of 0 would select the board endpoint instead of the top endpoint.
	 */
	int				mCurTopID = LISTTOP[0];
	
	/**
	 * Maps a row of the board list to an index shared by TOPIDS and TOPNAMES; its 12 entries set
	 * the row count, so index 0 of the other two arrays is never reached from a click.
	 */
	static int[]LISTTOP =	{1,2,3,4,5,6,7,8,9,10,11,12,};
	static int[] TOPIDS = {0,1,7,10,85,11,16,17,22,41,39,43,86};
	static String[]TOPNAMES = {"最热","起点中文图书排行榜","纵横中文图书排行榜","17k小说网排行","晋江文学城","新浪小说排行","言情小说吧","红袖添香","潇湘书院","当当图书","亚马逊图书","京东图书","百度图书"};

	public MxBookView(Context context, AttributeSet attr)
	{
		super(context, attr);
		m_context = (mainActivity) context;
		setView();
		// The destroy flag is static, so building a new view turns timeouts back on for every
		// instance.
		sbIsDesroy = false;
	}
	public MxBookView(Context cx) {
		super(cx);
		m_context = (mainActivity) cx;
		setView();
		sbIsDesroy = false;
	}

	public int OnDownLoadFinish(TitleInfo info) {
		return 0;
	}

	/**
	 * Steps one level up: links go back to titles, titles back to the board list. Returns false
	 * when the board list is already showing, so the caller can handle back itself.
	 */
	public boolean back()
	{
		boolean bRet = true;
		if (mListView2.getVisibility() == VISIBLE)
		{
			mListView.setVisibility(VISIBLE);
			mListView2.setVisibility(GONE);
			mTopTitle.setVisibility(GONE);
		}
		else if (mListView.getVisibility() == VISIBLE)
		{
			mListView.setVisibility(GONE);
			mListView2.setVisibility(GONE);
			mTopTitle.setVisibility(VISIBLE);
		}
		else
		{
			bRet = false;
		}
		return bRet;
	}

	void setView() {
		LayoutInflater inflater = LayoutInflater.from(m_context);
		// Inflates into this layout, so the three lists found below are children of this view.
		inflater.inflate(R.layout.txtbook, this);
		mTopTitle = (ListView)findViewById(R.id.listView1);
		mListView = (ListView) findViewById(R.id.listView2);
		mListView2 = (ListView) findViewById(R.id.listView3);
		myAdapter = new MyAdapter();
		mBookAdapter = new BookAdapter();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int postion,
					long id) {
				TextView view = (TextView) v.findViewById(R.id.textView1);
				// first row is "previous page", the row after the last book is "next page"
				if (postion == 0) {
					if (mCurPage > 0) {
						mCurPage--;
						LoadTitle();
					}
				} else if (postion > mInfos.size()) {
					mCurPage++;
					LoadTitle();
				} else if (postion >= 1 && postion <= mInfos.size()) {
					TitleInfo info = mInfos.get(postion - 1);
					if (info != null) {
						LoadBook(info);
					}
				}
			}
		});
		mTopTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				// Row p loads board TOPIDS[LISTTOP[p]]; for example row 0 reads LISTTOP[0]=1 and
				// so loads TOPIDS[1]=1.
				mCurTopID = TOPIDS[LISTTOP[pos]];
				LoadTitle();
			}
		});
		mTitleAdapter = new TopTitle();
		mTopTitle.setAdapter(mTitleAdapter);
		// Only the board list starts visible; the other two lists get their adapters after the
		// first load.
		mTopTitle.setVisibility(VISIBLE);
		mListView.setVisibility(GONE);
		mListView2.setVisibility(GONE);
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				// pos indexes mBooks directly, since BookAdapter adds no paging rows.
				TitleInfo info = mBooks.get(pos);
				OnDownLoadClick(info, m_context);
			}
		});
	}

	/**
	 * Confirms before resolving the link; the "是" (yes) answer sits on the negative button and
	 * "取消" (cancel) on the positive one, so only the negative button starts _OnDownLoadClick.
	 */
	public void OnDownLoadClick(final TitleInfo info, final Context ctx) {
		if (info != null) {
			new AlertDialog.Builder(ctx)
					.setTitle("下载")
					.setMessage("是否下文件:" + info.mStrName + " " + info.mStrTitle)
					.setNegativeButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									_OnDownLoadClick(info, ctx);
								}
							})

					.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		}
	}

	/**
	 * Queues a resolved link for download, and is called on the UI thread since it shows a Toast.
	 * The title gets the book name in front unless it already holds it, e.g. name A and title
	 * "下载地址1 大小:…" become "A 下载地址1 大小:…"; then the file name is set up, error and finish flags
	 * cleared, the entry stored with UpdateOrInsert and the downloader told through ivalidate.
	 */
	public static void _OnDownLoadClick2(TitleInfo info, Context ctx) {
		if (info != null) {
			info.mStrCity = "web";
			info.mStrProvince = "txt";
			info.mStrLocalUrl = "";
			if (info.mStrTitle != null)
				if (info.mStrName != null) {
					if (!info.mStrTitle.contains(info.mStrName)) {
						info.mStrTitle = info.mStrName + " " + info.mStrTitle;
					}
				}
			DownloadData.Instance().initTxtLoadFileName(null, info, null);
			info.mnConnectError = 0;
			info.mnIsFinish = 0;
			info.mbIsDownLoadPlay = true;
			Toast.makeText(
					ctx,
					info.mStrTitle + "已添加到  本地>正在下载  列表."
							+ info.mnAcceptRanges, Toast.LENGTH_SHORT).show();
			DownloadData.Instance().UpdateOrInsert(null, info, false);
			HttpDownloader.Instance().ivalidate();
		}
	}

	/**
	 * Static, so one OnDestroy call silences every instance until a constructor clears it again.
	 */
	static boolean sbIsDesroy = false;

	public void OnDestroy() {
		sbIsDesroy = true;
		TTSEngine.getInstance().setOnEmptyListener(null);
	}

	/**
	 * Called from worker threads: any open dialog is dismissed, the new one is created in a post
	 * to mHandler, and DelayMsg is scheduled after DelayTime ms as the load timeout (TIMEOUT is 40
	 * 000 ms). The dialog is cancellable, and cancelling it leaves the running load alone.
	 */
	void ShowProgressDlg(final String title, final String message, int DelayMsg, int DelayTime) {
		if (!sbIsDesroy && m_context != null) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			if (mHandler != null) {
				{
					mHandler.post(new Runnable() {
						public void run() {
							mProgressDialog = ProgressDialog.show(m_context,
									title, message, true, true,
									new DialogInterface.OnCancelListener() {
										public void onCancel(
												DialogInterface dialog) {
										}
									});
						}
					});
				}
			}
			// cancelProgress removes this message when the load ends in time; otherwise
			// handleMessage dismisses the dialog when it fires.
			mHandler.sendEmptyMessageDelayed(DelayMsg, DelayTime);
		}
	}

	void cancelProgress() {
		// The load is over: its timeout goes. The dismiss is posted even before the dialog is
		// there, since the dialog itself is made in a post that runs first.
		mHandler.removeMessages(TMMESSAGE);
		// Checks the activity's own destroy flag, not sbIsDesroy.
		if (!mainActivity.s_bIsDestroy && m_context != null
				&& mHandler != null) {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}, 500);
		}
	}

	/**
	 * Created as a field, so it runs on the looper of the thread that builds the view; worker
	 * threads post their dialog and list changes to it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!sbIsDesroy) {
				// Only the timeout message is handled, and once sbIsDesroy is set a late timeout
				// is ignored entirely.
				if (msg.what == TMMESSAGE) {
					mHandler.removeMessages(TMMESSAGE);
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					// The Toast appears only when the global utility.sbIsShowTimeOut switch is on.
					if (utility.sbIsShowTimeOut)
						Toast.makeText(m_context, "加载数据超时", Toast.LENGTH_SHORT)
								.show();
				}
				super.handleMessage(msg);
			}
		}
	};
	int TIMEOUT = 1000 * 40;
	int TMMESSAGE = 1;
	ProgressDialog mProgressDialog = null;

	/**
	 * Fetches one book's links and returns the txt entries followed by the rar entries. A failed
	 * request yields an empty string, which JSONObject rejects, so the list comes back empty; a
	 * missing rar array keeps the txt entries already added, because the exception is caught after
	 * them.
	 */
	public static List<TitleInfo> getChapters(int nId, TitleInfo parent) {
		List<TitleInfo> infos = new ArrayList<TitleInfo>();
		String url = "http://api.shupeng.com/book?id=" + nId;

		String strRes = getHttpRes(url);
		try {
			JSONObject obj = new JSONObject(strRes);
			if (obj != null) {
				JSONObject res = obj.getJSONObject("result");
				JSONObject links = res.getJSONObject("links");
				if (res != null) {
					JSONArray books = links.getJSONArray("txt");

					getlinkaddr(books, parent, nId, infos);
					books = links.getJSONArray("rar");
					getlinkaddr(books, parent, nId, infos);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Appends one TitleInfo per link, copying name and author from parent and storing nId as the
	 * chapter id. The count in the title restarts at 1 for each array, so txt and rar links both
	 * begin at "下载地址1". A link without url, size or format throws and stops that array and any
	 * later one.
	 */
	public static void getlinkaddr(JSONArray books, TitleInfo parent,
			int nId, List<TitleInfo> infos) throws JSONException {
		if (books != null) {
			
			for (int i = 0; i < books.length(); i++) {
				JSONObject book = books.getJSONObject(i);
				 TitleInfo info = new TitleInfo();
				 info.mStrUrl = book.getString("url");
				 String size = book.getString("size");
				info.mStrName = parent.mStrName;
				info.mAuthor = parent.mAuthor;
				info.mnChapterID = nId;
				info.format = book.getString("format");
				info.mStrTitle = "下载地址"+(i+1)+" 大小:"+size+"格式:"+info.format;
				Log.v("", "url:"+info.mStrUrl);
				infos.add(info);
			}
		}
	}

	/**
	 * The page number comes from the field mCurPage; topID 0 asks the board endpoint for 10 items,
	 * any other id the top endpoint for 20.
	 */
	List<TitleInfo> getTitles(int nPage, int topID) {
		List<TitleInfo> infos = new ArrayList<TitleInfo>();
		String url = "http://api.shupeng.com/board?psize=" + 10 + "&p="
				+ mCurPage;
		if (topID != 0) {
			url = "http://api.shupeng.com/top?psize=" + 20 + "&topid=" + topID
					+ "&p=" + mCurPage;
		}
		String strRes = getHttpRes(url);
		try {
			JSONObject obj = new JSONObject(strRes);
			if (obj != null) {
				JSONObject res = obj.getJSONObject("result");

				if (res != null) {
					JSONArray books = null;
					// booklist is tried first and its absence swallowed; boardlist is the
					// fallback, and if that is missing too the JSONException leaves the list
					// empty.
					try {
						books = res.getJSONArray("booklist");
					} catch (Exception ex) {
					}
					if (books == null || books.length() <= 0) {
						books = res.getJSONArray("boardlist");
					}
					for (int i = 0; i < books.length(); i++) {
						JSONObject book = books.getJSONObject(i);
						TitleInfo info = new TitleInfo();
						// Missing fields fall back to 0 or an empty string through the helpers, so
						// one incomplete book does not drop the page.
						info.mbookID = getJsonInt(book, "id");
						info.mstrDes = getJsonString(book, "intro");
						info.mStrTitle = getJsonString(book, "chapter");
						info.mAuthor = getJsonString(book, "author");

						info.mnViewcount = getJsonInt(book, "viewcount");
						info.mStrThumb = getJsonString(book, "thumb");
						info.mnChapterID = getJsonInt(book,"chapterid");
						info.mStrName = getJsonString(book, "name");
						// The chapter read above is overwritten: the row title becomes the name, a
						// line break and the author, e.g. "X \r\n作者:Y".
						info.mStrTitle =info.mStrName + " \r\n作者:"
								+ info.mAuthor;
						infos.add(info);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Returns an empty string on any failure, including a missing key.
	 */
	public static String getJsonString(JSONObject obj, String key) {

		String value = "";
		try {
			value = obj.getString(key);

		} catch (Exception e) {
			// do nothing
		}

		return value;
	}

	/**
	 * Returns 0 for a missing key or a value org.json cannot read as a number.
	 */
	static int getJsonInt(JSONObject obj, String key) {

		int value = 0;
		try {
			value = obj.getInt(key);
		} catch (Exception e) {
		}

		return value;
	}

	/**
	 * Sends a GET and returns the body with the system line separator after every line, e.g. lines
	 * "a" and "b" give "a\nb\n" on Android. Any URI, protocol or IO failure returns an empty
	 * string, which the JSON callers then reject. It blocks, so in this class it is called from
	 * worker threads.
	 */
	public static String getHttpRes(String strUrl) {
		String strResult = "";

		BufferedReader reader = null;
		try {
			HttpClient client = new DefaultHttpClient();
            // The same value is set as the user agent under three parameter names.
            client.getParams().setParameter("user-agent", "YOUR_APP_KEY");
            client.getParams().setParameter("http.useragent", "YOUR_APP_KEY");

            HttpGet request = new HttpGet();
            request.setParams( client.getParams().setParameter("User-Agent", "YOUR_APP_KEY"));
            request.setURI(new URI(strUrl));
            HttpResponse response = client.execute(request);
            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String strLine = "";
            String strNewLine = System.getProperty("line.separator"); // 获取系统的换行符
            StringBuffer strBuf = new StringBuffer("");
            while ((strLine = reader.readLine()) != null) { // 循环从流中读取
                strBuf.append(strLine + strNewLine);
            }
            reader.close();
            strResult = strBuf.toString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// 释放资源
			if (reader != null) {
				try {
					reader.close();
					reader = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		System.out.println(strResult);
		return strResult;
	}

	/**
	 * Plain Thread that runs the given Runnable; a null Runnable makes run do nothing.
	 */
	public static class LoadChapterThread extends Thread {
		Runnable mRunnable = null;

		public LoadChapterThread(Runnable run) {
			mRunnable = run;
		}

		public void run() {
			if (mRunnable != null)
				mRunnable.run();
		}
	}

	/**
	 * The dialog and timeout are set up before the fetch, and cancelProgress removes the timeout
	 * after _LoadTitle has posted the list swap.
	 */
	void LoadTitle() {
		LoadChapterThread loadChapterThread = new LoadChapterThread(
				new Runnable() {
					public void run() {
						ShowProgressDlg("提示", "正在加载数据", TMMESSAGE, TIMEOUT);
						_LoadTitle();
						cancelProgress();
					}
				});
		loadChapterThread.start();
	}

	/**
	 * The titles are fetched on the worker thread. mInfos is replaced, and the adapter attached,
	 * only in the posted Runnable.
	 */
	private void _LoadTitle() {
		final List<TitleInfo> infos = getTitles(mCurPage,mCurTopID);
		mHandler.post(new Runnable() {
			public void run() {
				mInfos = infos;
				mListView.setAdapter(myAdapter);
				mTopTitle.setVisibility(GONE);
				mListView.setVisibility(VISIBLE);
				mListView2.setVisibility(GONE);
			}
		});
	}

	/**
	 * Same sequence as LoadTitle, for one title's links.
	 */
	void LoadBook(TitleInfo info) {
		LoadChapterThread loadChapterThread = new LoadChapterThread(
				new Runnable() {
					public void run() {
						ShowProgressDlg("提示", "正在加载数据", TMMESSAGE, TIMEOUT);
						_LoadBook(info);
						cancelProgress();
					}
				});
		loadChapterThread.start();
	}

	void _LoadBook(TitleInfo info) {
		// mBooks is replaced on this worker thread; BookAdapter reads it once the post below
		// attaches the adapter.
		mBooks = getChapters(info.mbookID, info);
		mHandler.post(new Runnable() {
			public void run() {
				mListView2.setAdapter(mBookAdapter);
				mListView2.setVisibility(VISIBLE);
				mListView.setVisibility(GONE);
				mTopTitle.setVisibility(GONE);
			}
		});
	}

	/**
	 * Works on a clone, so the shown entry keeps its URL unless the link resolves with a known
	 * size, in which case srcinfo's URL is updated too. HeadInfo.getRealUrl runs on this worker
	 * thread.
	 */
	public void _OnDownLoadClick(final TitleInfo srcinfo, final Context ctx) {
		final TitleInfo info = srcinfo.Clone();
		LoadChapterThread loadChapterThread = new LoadChapterThread(
				new Runnable() {
					public void run() {
						ShowProgressDlg("提示", "正在获取下载地址", TMMESSAGE, TIMEOUT);
						HeadInfo hinfo = new HeadInfo();
						final String strUrl = hinfo.getRealUrl(info.mStrUrl, hinfo);
						cancelProgress();
						// When mLeght is not positive, mnTotalSize keeps the clone's value, which
						// decides the branch below.
						if (hinfo.mLeght > 0) {
							info.mnAcceptRanges = hinfo.mIsAcceptRanges ? 1
									: 0;
							info.mnTotalSize = hinfo.mLeght;
						}
						mHandler.post(new Runnable() {
							public void run() {
								if (info.mnTotalSize <= 0
										&& strUrl != null
										&& strUrl.contains("http://")
										&& !strUrl.contains("www.shupeng.com")) {
									utility.Log("", "_OnDownLoadClick 地址失效 "+strUrl);
									utility.Log("", "_OnDownLoadClick 地址失效2 "+info.mStrUrl);
									if (strUrl != null
											&& strUrl.contains("http://")
											&& !strUrl.contains("www.shupeng.com")) {
										new AlertDialog.Builder(ctx)
												.setTitle("告警")
												.setMessage(
														"该地址不稳定，不能确定文件大小，是否继续下载，")
												.setNegativeButton(
														"是",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// The size stays unknown, so the fixed value
																// 20000123 is stored as mnTotalSize before queueing.
																info.mnTotalSize = 20000123;
																info.mStrUrl = strUrl;
																_OnDownLoadClick2(
																		info,
																		ctx);
															}
														})

												.setPositiveButton(
														"取消",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {

															}
														}).show();
									}
								} else if (strUrl != null
										&& strUrl.contains("http://")
										&& !strUrl.contains("www.shupeng.com")) {
									info.mStrUrl = strUrl;
									// Only this branch writes the resolved URL back to the shown
									// entry as well.
									srcinfo.mStrUrl = strUrl;
									Toast.makeText(ctx, "获取地址成功",
											Toast.LENGTH_SHORT).show();
									_OnDownLoadClick2(info,ctx);
								} else {
									Toast.makeText(ctx,
											"该地址服务器繁忙，请稍后再试。", Toast.LENGTH_LONG)
											.show();
									utility.Log("", "_OnDownLoadClick 地址过时 "+strUrl);
									utility.Log("", "_OnDownLoadClick 地址过时2 "+info.mStrUrl);
								}
							}
						});
					}
				});
		loadChapterThread.start();
	}

	MyAdapter myAdapter = null;
	ListView mListView = null;
	ListView mListView2 = null;
	List<TitleInfo> mInfos = null;
	BookAdapter mBookAdapter = null;
	List<TitleInfo> mBooks = null;

	/**
	 * Title rows framed by paging rows: getCount adds 2, so 20 titles give 22 rows, row 0 "上一页"
	 * (previous page), rows 1 to 20 books, row 21 "下一页" (next page). mInfos must be set before the
	 * adapter is attached, which _LoadTitle does in one post.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mInfos.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String strText = "";
			ViewGroup cView = null;
			TextView text = null;
			if (position == 0) {
				strText = "上一页";
				// Rows are inflated fresh on each call; convertView is not reused.
				cView = (ViewGroup) m_context.getLayoutInflater().inflate(
						R.layout.listitem, null);
				text = (TextView) cView.findViewById(R.id.TextView01);

			} else if (position == mInfos.size() + 1) {
				cView = (ViewGroup) m_context.getLayoutInflater().inflate(
						R.layout.listitem, null);
				text = (TextView) cView.findViewById(R.id.TextView01);
				strText = "下一页";
			} else {
				TitleInfo info = mInfos.get(position - 1);
				strText = info.mStrName;
				cView = (ViewGroup) m_context.getLayoutInflater().inflate(
						R.layout.bookitem, null);
				text = (TextView) cView.findViewById(R.id.title);
				TextView detail = (TextView) cView.findViewById(R.id.detail);
				TextView demo = (TextView) cView.findViewById(R.id.demo);
				detail.setText(info.mstrDes);
				demo.setText("作者:" + info.mAuthor);
			}
			text.setText(strText);
			return cView;
		}
	}

	/**
	 * One row per link with no paging rows; a null mBooks counts as empty.
	 */
	class BookAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mBooks == null ? 0 : mBooks.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup cView = null;
			TextView text = null;
			TitleInfo info = mBooks.get(position);

			String strText = info.mStrName + "\r\n" + info.mStrTitle;
			// The title row shows the book name; the link text goes to the detail line below.
			strText = info.mStrName;
			cView = (ViewGroup) m_context.getLayoutInflater().inflate(
					R.layout.bookitem, null);
			text = (TextView) cView.findViewById(R.id.title);
			TextView detail = (TextView) cView.findViewById(R.id.detail);
			TextView demo = (TextView) cView.findViewById(R.id.demo);
			detail.setText(info.mStrTitle);
			demo.setText("作者:" + info.mAuthor);
			text.setText(strText);
			return cView;
		}
	}

	/**
	 * Page number sent with title requests; paging rows change it and it starts at 1.
	 */
	int mCurPage = 1;

	/**
	 * Lists the 12 boards; row p shows TOPNAMES[LISTTOP[p]], so row 0 shows the second name,
	 * matching the id the board click loads for that row.
	 */
	class TopTitle extends BaseAdapter{

		@Override
		public int getCount() {
			return LISTTOP.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup cView = null;
			TextView text = null;
			cView = (ViewGroup) m_context.getLayoutInflater().inflate(
					R.layout.listitem, null);
			text = (TextView) cView.findViewById(R.id.TextView01);
			text.setText(TOPNAMES[LISTTOP[position]]);
			return cView;
		}
		
	}
}
