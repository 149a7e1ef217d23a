/*
 * Robolectric tests drive the main activity's audio player. Each test gets a fresh main screen
 * from AppHost.startMain, builds an episode record, hands it to PlayData and polls with
 * AppHost.waitFor until the player runs. It then presses player views and checks the MediaPlayer
 * position, the book_name label and the record read back from DownloadData. Main-looper time is
 * advanced explicitly with ShadowLooper, so any step that depends on elapsed playback idles the
 * looper before it asserts.
 */
package com.ts.ysdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.azapp.itlsdq.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The audio player of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * The activity under test, replaced before every test so no player state carries over between
	 * tests.
	 */
	mainActivity act;

	@Before
	public void setUp()
	{
		act = AppHost.startMain();
	}

	/**
	 * Builds an unsaved episode under province "netmp3" and city "web". The tests later pass the
	 * same two values and the title to getTitleInfo to read the stored record back.
	 */
	TitleInfo episode(String strTitle)
	{
		TitleInfo info = new TitleInfo();
		info.mStrProvince = "netmp3";
		info.mStrCity = "web";
		info.mStrTitle = strTitle;
		info.mStrUrl = "http://books.example/audio/lr/2101/1.mp3";
		return info;
	}

	/**
	 * Reads the label the player writes its state prefix and the title into, for example "本地播放
	 * 第一回" while a local file plays.
	 */
	String nowPlaying()
	{
		return ((TextView) act.findViewById(R.id.book_name)).getText().toString();
	}

	@Test
	public void aDownloadedFilePlaysFromWhereItStopped() throws Exception
	{
		TitleInfo info = episode("第一回");
		// Fills info.mStrLocalUrl, which the next line needs as the path to write the file to.
		DownloadData.Instance().initMp3LoadFileName(act, info, null);
		FileOutputStream out = new FileOutputStream(info.mStrLocalUrl);
		out.write(new byte[150000]);
		out.close();
		// Finish size equal to total size, together with mnIsFinish 1, makes the record read as a
		// completed download, so PlayData takes the local-file path shown by the "本地播放" prefix.
		info.mnFinishSize = 150000;
		info.mnTotalSize = 150000;
		info.mnIsFinish = 1;
		// Resume point in milliseconds. The check below expects playback to begin at or after it.
		info.mnLastAudioTime = 30000;
		DownloadData.Instance().UpdateOrInsert(act, info, true);
		act.PlayData(info, true, false);
		AppHost.waitFor(() -> AppHost.isPlaying(act));
		assertEquals("本地播放 第一回", nowPlaying());
		assertTrue(act.mMediaPlayer.getCurrentPosition() >= 30000);
		// the play button stops and keeps the position, and plays again
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// Five seconds of main-looper time pass before the stop, so the saved position is at least
		// 30000 + 5000 = 35000.
		act.findViewById(R.id.control_play_toggle).performClick();
		assertFalse(AppHost.isPlaying(act));
		// The position is read from DownloadData rather than the player, which shows that stopping
		// writes mnLastAudioTime back to the stored record.
		assertTrue(DownloadData.Instance().getTitleInfo(null, "netmp3", "web", "第一回").mnLastAudioTime >= 35000);
		act.findViewById(R.id.control_play_toggle).performClick();
		AppHost.waitFor(() -> AppHost.isPlaying(act));
	}

	@Test
	public void theSeekBarSeeksAfterItIsLetGo()
	{
		act.PlayData(episode("第一回"), true, false);
		AppHost.waitFor(() -> AppHost.isPlaying(act));
		// Opens the control bar so the seek bar is on screen, as the next assertions check.
		act.findViewById(R.id.contra_open).performClick();
		SeekBar bar = (SeekBar) act.findViewById(R.id.control_seekbar);
		assertEquals(View.VISIBLE, act.findViewById(R.id.contralbar).getVisibility());
		bar.setProgress(50);
		// setProgress alone does not seek. The listener's onStopTrackingTouch is called by hand
		// because the seek is expected only on release.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// Progress 50 is expected to land at or past half of AppHost.MEDIA_MS, i.e. the progress
		// is read as a percentage of the media length.
		assertTrue(act.mMediaPlayer.getCurrentPosition() >= AppHost.MEDIA_MS / 2);
	}

	@Test
	public void previousWithNoPreviousTitleKeepsPlaying()
	{
		act.PlayData(episode("第一回"), true, false);
		AppHost.waitFor(() -> AppHost.isPlaying(act));
		// The episode was played on its own, without a list around it, so there is no previous
		// title and playback must continue.
		act.findViewById(R.id.control_prev).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(AppHost.isPlaying(act));
	}

	@Test
	public void volumeKeysChangeTheMusicVolume()
	{
		AudioManager am = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
		// Starting at 5 means one volume-up press should give exactly 6.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		act.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		SeekBar vol = (SeekBar) act.findViewById(R.id.vol_seekbar);
		// The volume bar shows the stream volume as an integer percentage of the maximum. If the
		// maximum were 15, this would be 6 * 100 / 15 = 40.
		assertEquals(6 * 100 / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), vol.getProgress());
		assertEquals(View.VISIBLE, act.findViewById(R.id.audiocontrolbar).getVisibility());
	}

	@Test
	public void hidingLeavesANotificationThatReopensThePlayer()
	{
		// Back on the main screen raises a dialog instead of leaving. Its neutral button hides the
		// app.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		dlg.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(199935201));
		// The next started intent carries the HOME category, so hiding sends the user to the home
		// screen while the notification stays posted.
		assertEquals("android.intent.category.HOME", shadowOf(act).getNextStartedActivity().getCategories().iterator().next());
	}

	@Test
	public void theMenusAutoStopAsksForTheStopTime()
	{
		act.openOptionsMenu();
		act.findViewById(R.id.autostop).performClick();
		// Auto-stop reads as on right after the menu item is clicked, before any minute value is
		// chosen.
		assertTrue(config.IsAutoStop());
		// The minute picker lives in the activity's mMenuDialog, not in the activity layout.
		SeekBar minutes = (SeekBar) act.mMenuDialog.findViewById(R.id.control_seekbar);
		minutes.setProgress(1);
		shadowOf(minutes).getOnSeekBarChangeListener().onStopTrackingTouch(minutes);
		// Releasing the picker stores its progress unchanged under the "stopmin" preference, so
		// progress 1 reads back as 1.
		assertEquals(1, utility.Instance().getIntPreferencesValue(null, "stopmin", 0));
	}

	@Test
	public void downloadPlayPlaysTheFileAsItArrives()
	{
		act.openOptionsMenu();
		// Switches the options menu's download-play mode on before the episode is played.
		act.findViewById(R.id.downloadplay).performClick();
		TitleInfo info = episode("第二回");
		info.mStrUrl = "http://books.example/audio/lr/2101/2.mp3";
		act.PlayData(info, true, false);
		// Even though the episode has a remote URL, the label must reach the local-play prefix, so
		// playback ends up on the downloaded file.
		AppHost.waitFor(() -> nowPlaying().equals("本地播放 第二回"));
		TitleInfo stored = DownloadData.Instance().getTitleInfo(null, "netmp3", "web", "第二回");
		assertEquals(1, stored.mnIsFinish);
		// The stored total size must equal the length of the file on disk.
		assertEquals(new File(stored.mStrLocalUrl).length(), stored.mnTotalSize);
		// a copy of a download-play title is one too
		info.mbIsDownLoadPlay = true;
		assertTrue(info.Clone().mbIsDownLoadPlay);
	}
}
