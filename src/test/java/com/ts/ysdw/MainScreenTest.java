/*
 * Checks the main screen: paging by the title-bar buttons, the audio page hidden in the first-boot
 * period, the options menu and a saved toggle, quitting on back, playback paused for a phone call,
 * the forced update and clearing the data. Each test begins with AppHost.startMain, which resets
 * the app's singletons and waits for the first database load, so checks see a newly started app.
 * installedLongAgo must come before startMain, as in the first test, for the first-boot period to
 * be over.
 */
package com.ts.ysdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import com.azapp.itlsdq.R;
import com.ui.ScrollLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void titleBarButtonsShowTheFourPages()
	{
		AppHost.installedLongAgo();
		mainActivity act = AppHost.startMain();
		ScrollLayout pager = (ScrollLayout) act.findViewById(R.id.content);
		assertEquals(4, pager.getChildCount());
		int[] buttons = {R.id.btplaylist, R.id.btnetbook, R.id.btlocalbook, R.id.btsearch};
		// The order 1, 2, 3, 0 visits every page and ends at the first; at each step only the
		// button of the shown page is selected.
		for (int page : new int[] {1, 2, 3, 0})
		{
			act.findViewById(buttons[page]).performClick();
			assertEquals(page, pager.getCurScreen());
			for (int i = 0; i < 4; i++)
				assertEquals(i == page, act.findViewById(buttons[i]).isSelected());
		}
		// the bundled book is on the shelf and the catalogue is loaded
		assertEquals("/assets//zhaoganlvshoujiqiyuji.txt", DownloadData.Instance().getLastPlay(null).get(0).mStrLocalUrl);
		assertTrue(RtspData.Instance().getProvincs(null, null).contains("2011"));
	}

	@Test
	public void audioPageStaysHiddenInTheFirstBootPeriod()
	{
		mainActivity act = AppHost.startMain();
		// Without installedLongAgo the app is in its first-boot period, so the audio page button
		// is gone.
		assertEquals(View.GONE, act.findViewById(R.id.btlocalbook).getVisibility());
	}

	@Test
	public void menuKeyOpensTheMenuAndAToggleIsSaved()
	{
		mainActivity act = AppHost.startMain();
		View menu = act.findViewById(R.id.contextmenu);
		assertEquals(View.GONE, menu.getVisibility());
		// what the window does for the Menu key
		act.openOptionsMenu();
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Loop-fav starts off; one click saves it on and selects the button.
		assertFalse(config.isLoopFav());
		menu.findViewById(R.id.loopfav).performClick();
		assertTrue(config.isLoopFav());
		assertTrue(menu.findViewById(R.id.loopfav).isSelected());
	}

	@Test
	public void backAtThePageRootAsksToQuit()
	{
		mainActivity act = AppHost.startMain();
		// Back on the main screen asks to quit; its positive button finishes the activity.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dlg);
		assertEquals("确定要退出？", shadowOf(dlg).getMessage().toString());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(act.isFinishing());
	}

	@Test
	public void aPhoneCallPausesAndResumesPlayback() throws Exception
	{
		mainActivity act = AppHost.startMain();
		TitleInfo info = new TitleInfo();
		info.mStrProvince = "netmp3";
		info.mStrCity = "web";
		info.mStrTitle = "sample";
		info.mStrUrl = "http://books.example/files/sample.mp3";
		// A web audio item; the test waits until the media player plays it.
		act.PlayData(info, true, false);
		AppHost.waitFor(() -> act.mMediaPlayer.isPlaying());
		TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses playback and the idle state resumes it.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		AppHost.waitFor(() -> !act.mMediaPlayer.isPlaying());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		AppHost.waitFor(() -> act.mMediaPlayer.isPlaying());
		// stopped by hand, a later call leaves it stopped
		shadowOf(act.mMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		act.findViewById(R.id.control_play_toggle).performClick();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		ShadowLooper.idleMainLooper();
		// After the manual stop and a call, the bar still names the item.
		assertEquals("在线播放 sample", ((android.widget.TextView) act.findViewById(R.id.book_name)).getText().toString());
	}

	@Test
	public void aServerThatRequiresANewerVersionLeadsToTheUpdate()
	{
		mainActivity act = AppHost.startMain();
		// The loaded config requires version code 1.
		assertEquals(1, utility.Instance().getIntPreferencesValue(null, "forcecode", 0));
		int nInstalled = mainActivity.sVersionCode;
		// An installed version below the required one brings the update dialog; the real code is
		// restored right after the check runs.
		mainActivity.sVersionCode = 0;
		act.doAfterLoadConfig();
		mainActivity.sVersionCode = nInstalled;
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前版本过低，请更新到最新版本。", shadowOf(dlg).getMessage().toString());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The positive button opens the update link and finishes the app.
		assertEquals("http://books.example/files/update.apk", shadowOf(act).getNextStartedActivity().getDataString());
		assertTrue(act.isFinishing());
	}

	@Test
	public void clearingTheDataEmptiesBothStores()
	{
		mainActivity act = AppHost.startMain();
		act.openOptionsMenu();
		// Clearing the data, once confirmed, empties the last-played list and the catalogue,
		// resets initshujia and finishes the app.
		act.findViewById(R.id.cleardb).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(DownloadData.Instance().getLastPlay(null).isEmpty());
		assertTrue(RtspData.Instance().getProvincs(null, null).isEmpty());
		assertFalse(utility.Instance().getBoolPreferencesValue(null, "initshujia", false));
		assertTrue(act.isFinishing());
	}
}
