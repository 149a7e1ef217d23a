/*
 * Checks the settings screen reached from the my page, and the theme and text size screens it
 * opens, by clicking list rows, dialog buttons and seek bars and reading the saved preferences
 * back through utility. Each test starts the main screen with AppHost.startMain; openSettings and
 * open then consume the intent the previous screen started, so each must follow the click that
 * started it. Seek bars are moved by setting the progress and calling only the listener's
 * stop-tracking method, where these screens save the value. pref returns -1 for a key that was
 * never saved.
 */
package com.melritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.azapp.itlsdq.R;
import com.ts.ysdw.AppHost;
import com.ts.ysdw.config;
import com.ts.ysdw.mainActivity;
import com.ts.ysdw.utility;
import com.ui.MenuDialog;
import com.ui.SkipButton;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen, opened from the last row of the "my" page, and the theme and text size
 * screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static SettingActivity openSettings(mainActivity act)
	{
		// The btsearch button shows page 3, the my page; its row 7 opens the settings.
		act.findViewById(R.id.btsearch).performClick();
		View my = ((ViewGroup) act.findViewById(R.id.content)).getChildAt(3);
		((ListView) my.findViewById(R.id.listView1)).performItemClick(null, 7, 0);
		return Robolectric.buildActivity(SettingActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
	}

	static <T extends Activity> T open(Activity from, Class<T> cls)
	{
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	static View sw(ListView rows, int pos)
	{
		// The row is built fresh from the adapter, so the switch state read is the one the
		// adapter's data gives now.
		return rows.getAdapter().getView(pos, null, rows).findViewById(R.id.ImageView02);
	}

	static void drag(SeekBar bar, int n)
	{
		bar.setProgress(n);
		// Only the stop-tracking call is made, which is enough for the screens to save.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	static void drag(MenuDialog dlg, int n)
	{
		drag((SeekBar) dlg.findViewById(R.id.control_seekbar), n);
	}

	static int pref(String key)
	{
		// -1 marks a key that was never saved.
		return utility.Instance().getIntPreferencesValue(null, key, -1);
	}

	/** Taps the speed row and one of the three kinds its dialog offers. */
	static void speedKind(ListView rows, int button)
	{
		rows.performItemClick(null, 1, 0);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		dlg.getButton(button).performClick();
		// Idling lets the dialog that follows the button appear before the seek bar is dragged.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int rowColor(ListView rows)
	{
		// Idling lets the list lay out its rows, without which getChildAt(0) has no row to return.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) rows.getChildAt(0).findViewById(R.id.TextView01)).getCurrentTextColor();
	}

	@Test
	public void settingRowsSaveTheirChoices()
	{
		mainActivity act = AppHost.startMain();
		SettingActivity set = openSettings(act);
		ListView rows = (ListView) set.findViewById(R.id.listView1);
		assertEquals(11, rows.getAdapter().getCount());
		// auto-next and keep-on are on until turned off, as the player and the reader take them
		assertTrue(sw(rows, 4).isSelected());
		assertTrue(sw(rows, 7).isSelected());
		assertFalse(sw(rows, 3).isSelected());
		for (int pos : new int[] {3, 4, 7})
			((View) sw(rows, pos).getParent()).performClick();
		assertFalse(mainActivity.IsAutoPlayNext());
		assertFalse(utility.Instance().getBoolPreferencesValue(null, "keepon", true));
		assertTrue(config.IsAutoStop());

		rows.performItemClick(null, 0, 0);
		((ListView) set.mMenuDialog.findViewById(R.id.menu_dialog_list)).performItemClick(null, 2, 0);
		assertEquals(3, pref("soundman"));
		speedKind(rows, AlertDialog.BUTTON_NEGATIVE);
		// A speed of 100 on the bar is saved as 15000.
		drag(set.mMenuDialog, 100);
		assertEquals(15000, pref("soundspeed"));
		speedKind(rows, AlertDialog.BUTTON_NEUTRAL);
		drag(set.mMenuDialog, 900);
		assertEquals(900, pref("shortspit"));
		speedKind(rows, AlertDialog.BUTTON_POSITIVE);
		drag(set.mMenuDialog, 1200);
		assertEquals(1200, pref("longspit"));

		// Rows 8, 9 and 10 each save a fixed speed: 2500, 6000 and 0.
		int[] speeds = {2500, 6000, 0};
		for (int i = 0; i < 3; i++)
		{
			rows.performItemClick(null, 8 + i, 0);
			assertEquals(speeds[i], pref("soundspeed"));
		}
		rows.performItemClick(null, 5, 0);
		assertEquals(TextSizeActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		rows.performItemClick(null, 6, 0);
		assertEquals(BackgroundActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aToggleButtonFlipsTheSettingItsKeyNames()
	{
		SkipButton bt = new SkipButton(RuntimeEnvironment.getApplication());
		for (String strKey : new String[] {"landscape_only", "pluginstate"})
		{
			// The check flips whatever value is stored, so it holds whether the key starts true or
			// false.
			boolean bWas = bt.getPreBoolean(strKey, false);
			bt.setPreBoolean(strKey, !bWas);
			assertEquals(strKey, !bWas, bt.getPreBoolean(strKey, false));
		}
	}

	@Test
	public void sleepTimerClosesTheAppWhenItsTimeIsUp() throws Exception
	{
		mainActivity act = AppHost.startMain();
		SettingActivity set = openSettings(act);
		ListView rows = (ListView) set.findViewById(R.id.listView1);
		((View) sw(rows, 3).getParent()).performClick();
		rows.performItemClick(null, 2, 0);
		assertEquals(60, ((SeekBar) set.mMenuDialog.findViewById(R.id.control_seekbar)).getProgress());
		// Dragging to 1 saves stopmin 1 and reports it in a toast.
		drag(set.mMenuDialog, 1);
		assertEquals("定时 1分钟后关闭", ShadowToast.getTextOfLatestToast());
		assertEquals(1, pref("stopmin"));
		// After 11 s of looper time the minute is not over yet, so the app stays open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertFalse(act.isFinishing());
		// a minute later
		Field begin = MenuDialog.class.getDeclaredField("sBegingTime");
		begin.setAccessible(true);
		// Moving sBegingTime back 61 s makes more than a minute appear to have passed, so the next
		// 11 s of looper time closes the app.
		begin.setLong(null, begin.getLong(null) - 61000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertTrue(act.isFinishing());
	}

	@Test
	public void themeBrightnessAndTextSizeAreSaved()
	{
		mainActivity act = AppHost.startMain();
		SettingActivity set = openSettings(act);
		ListView rows = (ListView) set.findViewById(R.id.listView1);
		rows.performItemClick(null, 6, 0);
		BackgroundActivity bg = open(set, BackgroundActivity.class);
		ListView themes = (ListView) bg.findViewById(R.id.listView1);
		// The default theme shows black row text.
		assertEquals(Color.BLACK, rowColor(themes));
		// a dark theme gets light row text
		themes.performItemClick(null, 7, 0);
		assertEquals(7, pref("backgroundres"));
		assertEquals(Color.WHITE, rowColor(themes));
		drag((SeekBar) bg.findViewById(R.id.control_seekbar), 5);
		// Brightness 5 on the bar is saved as 20, and the window gets 20/255.
		assertEquals(20, pref("brightness"));
		assertEquals(20 / 255f, bg.getWindow().getAttributes().screenBrightness, 0.001);
		rows.performItemClick(null, 6, 0);
		// A new theme screen starts with the saved dark theme's white text.
		assertEquals(Color.WHITE, rowColor((ListView) open(set, BackgroundActivity.class).findViewById(R.id.listView1)));

		rows.performItemClick(null, 5, 0);
		TextSizeActivity size = open(set, TextSizeActivity.class);
		drag((SeekBar) size.findViewById(R.id.control_seekbar), 30);
		// 30 is saved as it is, while 3 is saved as 8.
		assertEquals(30, pref("textsize"));
		drag((SeekBar) size.findViewById(R.id.control_seekbar), 3);
		assertEquals(8, pref("textsize"));
	}
}
