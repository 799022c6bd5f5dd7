/*
 * Robolectric tests that drive MainActivity through its views and its handler. frame builds the
 * bytes as the device sends them, and feed posts them as message 1, as ConnectedThread does. feed
 * then idles the main looper, so every frame is handled before the asserts read the static graph
 * series, labels and fields. start opens the activity from its launcher intent, click and tap
 * press views, and bar reads a series' single bar after checking its x. Graph fields are static
 * and outlive a test, which is why the X zoom test puts Xview back at the end.
 */
package com.da.to.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Raw samples and the µV that MainActivity makes of them. */
	static final int RAW_999 = 1966, RAW_600 = 1180, RAW_500 = 984, RAW_400 = 787;

	MainActivity activity;

	/** Starts MainActivity from the launcher entry, as the home screen does. */
	static MainActivity start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.da.to.bar");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/**
	 * Each sample goes in little-endian, low byte at 2i and high byte at 2i+1; RAW_999 = 1966 =
	 * 0x07AE gives 0xAE then 0x07. Bits above the sixteenth are dropped by the byte casts.
	 */
	static byte[] frame(int ch1, int ch2, int ch3, int ch4) {
		int[] samples = { ch1, ch2, ch3, ch4 };
		byte[] frame = new byte[8];
		for (int i = 0; i < 4; i++) {
			frame[2 * i] = (byte) samples[i];
			frame[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		return frame;
	}

	/**
	 * One idle after all the posts, so a whole epoch is handled before the caller asserts.
	 */
	void feed(int frames, int ch1, int ch2, int ch3, int ch4) {
		for (int i = 0; i < frames; i++) {
			activity.mHandler.obtainMessage(1, frame(ch1, ch2, ch3, ch4)).sendToTarget();
		}
		ShadowLooper.idleMainLooper();
	}

	/** Feeds one epoch at the default size of four frames, the same sample on every channel. */
	void epoch(int raw) {
		feed(4, raw, raw, raw, raw);
	}

	void click(int id) {
		click(activity, id);
	}

	/**
	 * Static so that SavesTest can reuse it; the idle runs whatever the click posted.
	 */
	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Checking x first makes a stale point fail the test instead of giving a wrong y by chance.
	 */
	static double bar(GraphViewSeries series, double x) {
		assertEquals(x, series.values[0].valueX, 0);
		return series.values[0].valueY;
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	int shown(int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void launcherEntryStartsMainActivity() {
		activity = start();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("ARV [µV]", MainActivity.graphView.title);
		assertEquals(600.0, MainActivity.graphView.manualMaxY, 0);
		assertEquals(View.VISIBLE, shown(R.id.Graph));
		// Only the CH1 graph starts visible; the other graphs, the settings panel and bRelative
		// are hidden.
		for (int id : new int[] { R.id.Graph1, R.id.Graph2, R.id.Graph3, R.id.Label5, R.id.LLX, R.id.bRelative }) {
			assertEquals(View.GONE, shown(id));
		}
	}

	@Test
	public void epochAveragesCh1InMicrovoltsAndTakesTheLastFrameOfTheOthers() {
		activity = start();
		click(R.id.radioButton2);
		// CH1 over the four frames is 999, 0, 999, 0 µV, so the epoch bar is 1998 / 4 = 499.5,
		// shown as 499. Series1 shows 999, the CH2 of the last frame, although the first frame
		// held 65535.
		feed(1, RAW_999, 65535, 0, 0);
		feed(1, 0, 0, 0, 0);
		feed(1, RAW_999, 0, 0, 0);
		// Three frames end no epoch, so Series still holds its starting bar at x 0.
		assertEquals(0, bar(MainActivity.Series, 0), 0);
		feed(1, 0, RAW_999, 0, 0);
		assertEquals(499, bar(MainActivity.Series, 1), 0);
		assertEquals(999, bar(MainActivity.Series1, 1), 0);
		feed(4, 0, 65535, 0, 0);
		// A later epoch with 65535 on CH2 in its last frame gives 33333 µV.
		assertEquals(33333, bar(MainActivity.Series1, 1), 0);
	}

	@Test
	public void everyEpochSpansGiriPlusOneFramesWithTheSameAverage() {
		activity = start();
		// Four frames end an epoch by default: four frames of RAW_999 give one bar of 999 at x 1.
		feed(4, RAW_999, 0, 0, 0);
		assertEquals(999, bar(MainActivity.Series, 1), 0);
		click(R.id.radioButton2);
		// Graph1 stays hidden after three frames and shows on the fourth, so the radio pick takes
		// effect only when an epoch ends.
		feed(3, RAW_999, 0, 0, 0);
		assertEquals(View.GONE, shown(R.id.Graph1));
		feed(1, RAW_999, 0, 0, 0);
		assertEquals(View.VISIBLE, shown(R.id.Graph1));
		assertEquals(999, bar(MainActivity.Series, 1), 0);

		// an epoch-size pick starts a new sum
		feed(2, 65535, 0, 0, 0);
		pickEpoch(0);
		// If the two 65535 frames stayed in the sum, this bar could not be 999; after item 0, a
		// single frame closes the epoch.
		feed(1, RAW_999, 0, 0, 0);
		assertEquals(999, bar(MainActivity.Series, 1), 0);
	}

	/**
	 * Opens bEpoch's dialog, clicks the list item at index item and idles so its handler runs.
	 */
	void pickEpoch(int item) {
		click(R.id.bEpoch);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void epochMenuSetsTheEpochSize() {
		activity = start();
		// Item 5 is the last of six; it shows the toast "1000 ms" and sets giri to 31.
		pickEpoch(5);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Set epoch size", shadowOf(menu).getTitle().toString());
		assertEquals(6, menu.getListView().getAdapter().getCount());
		assertEquals("1000 ms", ShadowToast.getTextOfLatestToast());
		assertEquals(31, activity.giri);
	}

	@Test
	public void channelButtonsChooseTheGraphsAtTheNextEpochEnd() {
		activity = start();
		// Pressing radioButton1 twice and then radioButton3 changes nothing on screen until an
		// epoch ends; after it, only Graph2 shows, with the bar of 999.
		click(R.id.radioButton1);
		click(R.id.radioButton1);
		click(R.id.radioButton3);
		assertEquals(View.VISIBLE, shown(R.id.Graph));
		assertEquals(View.GONE, shown(R.id.Graph2));
		epoch(RAW_999);
		assertEquals(View.GONE, shown(R.id.Graph));
		assertEquals(View.VISIBLE, shown(R.id.Graph2));
		assertEquals(999, bar(MainActivity.Series2, 1), 0);
	}

	@Test
	public void yZoomStepsThroughSixLevelsAndStopsAtBothEnds() {
		activity = start();
		// From 600, each plus doubles the top to 4800 and then stays there.
		double[] up = { 1200, 2400, 4800, 4800 };
		for (double max : up) {
			click(R.id.bYplus);
			assertEquals(max, MainActivity.graphView.manualMaxY, 0);
		}
		// Each minus halves it down to 150 and stays there; all four graphs share the same bound
		// after each press.
		double[] down = { 2400, 1200, 600, 300, 150, 150 };
		for (double max : down) {
			click(R.id.bYminus);
			for (GraphView graph : new GraphView[] { MainActivity.graphView, MainActivity.graphView1,
					MainActivity.graphView2, MainActivity.graphView3 }) {
				assertEquals(max, graph.manualMaxY, 0);
			}
		}
	}

	@Test
	public void xZoomAndAutoScrollChangeOnlyTheirFields() throws Exception {
		activity = start();
		Field xview = MainActivity.class.getDeclaredField("Xview");
		xview.setAccessible(true);
		// Xview is private and static, so it is set to a known 10 through reflection before the
		// presses.
		xview.set(null, 10);
		assertTrue(MainActivity.AutoScrollX);
		assertTrue(((ToggleButton) activity.findViewById(R.id.tbScroll)).isChecked());
		click(R.id.tbScroll);
		assertFalse(MainActivity.AutoScrollX);
		int[] presses = { R.id.bXplus, R.id.bXplus, R.id.bXminus, R.id.bXminus, R.id.bXminus };
		// From 10: plus goes to 100 and stays there, then minus goes to 10, to 1, and stays at 1.
		int[] views = { 100, 100, 10, 1, 1 };
		for (int i = 0; i < presses.length; i++) {
			click(presses[i]);
			assertEquals(views[i], xview.get(null));
		}
		xview.set(null, 10);
	}

	@Test
	public void absoluteModeKeepsEachChannelsMaximum() {
		activity = start();
		click(R.id.bAbsolute);
		// After the first epoch CH3's maximum is still 0 and bRelative shows but is not clickable.
		// After the second, each label holds the larger value seen (CH1 keeps 600 over 400), and
		// bRelative is clickable.
		feed(4, RAW_600, RAW_999, 0, RAW_400);
		assertEquals("600.0 µV", text(R.id.Valore1));
		assertEquals("0.0 µV", text(R.id.Valore3));
		assertEquals(View.VISIBLE, shown(R.id.bRelative));
		assertFalse(activity.findViewById(R.id.bRelative).isClickable());
		feed(4, RAW_400, RAW_600, RAW_500, RAW_999);
		assertEquals("600.0 µV", text(R.id.Valore1));
		assertEquals("999.0 µV", text(R.id.Valore2));
		assertEquals("500.0 µV", text(R.id.Valore3));
		assertEquals("999.0 µV", text(R.id.Valore4));
		assertTrue(activity.findViewById(R.id.bRelative).isClickable());
	}

	@Test
	public void relativeModeShowsPercentOfTheMaximaAndTheirPeak() {
		activity = start();
		click(R.id.bAbsolute);
		epoch(RAW_999);
		click(R.id.bRelative);
		// With every maximum at 999, relative mode sets the top to 120 and switches the title and
		// labels to percent.
		assertEquals(120.0, MainActivity.graphView3.manualMaxY, 0);
		assertEquals("CH1 (%)", MainActivity.graphView.horizontalLabels[0]);
		assertEquals("ARV [%]", MainActivity.graphView.title);
		assertEquals("0 %", text(R.id.Valore1));
		epoch(RAW_600);
		// Percent of the CH1 maximum: 600 / 999 shown as 60.0 %.
		assertEquals("60.0 %", text(R.id.Valore1));
		epoch(RAW_400);
		// In relative mode the bar trails by one epoch: after the RAW_400 epoch it still shows 60,
		// and only the next epoch brings 40.
		assertEquals(60, bar(MainActivity.Series, 1), 0);
		assertEquals("60.0 %", text(R.id.Valore1));
		epoch(RAW_400);
		assertEquals(40, bar(MainActivity.Series, 1), 0);

		// bAbsolute again zeroes the maxima: a tap on bRelative does nothing until an epoch sets them
		click(R.id.bAbsolute);
		// Not clickable yet, so this tap is ignored and the next epoch still shows µV.
		tap(R.id.bRelative);
		epoch(RAW_600);
		assertEquals("600.0 µV", text(R.id.Valore1));
		tap(R.id.bRelative);
		epoch(RAW_600);
		// With the maximum now 600, an epoch of 600 is 100 %.
		assertEquals("100.0 %", text(R.id.Valore1));
	}

	/** Touches the view as a finger does, so a view that is not clickable takes no click. */
	void tap(int id) {
		// Unlike performClick, a touch goes through the view's own handling, which skips views
		// that are not clickable.
		View view = activity.findViewById(id);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void settingsButtonShowsThePanel() {
		activity = start();
		click(R.id.Settings);
		assertEquals(View.VISIBLE, shown(R.id.Label5));
		assertEquals(View.GONE, shown(R.id.Settings));
		// Opening the panel sets the default picks "50" and "10".
		assertEquals("50", activity.selected1);
		assertEquals("10", activity.selected5);
	}

	@Test
	public void thresholdAndRangeMoveTheBarAndSound() {
		// The media info is registered before start(), so the shadow player knows the resource
		// whenever the activity sets it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.da.to.bar/" + R.raw.sound),
				new ShadowMediaPlayer.MediaInfo(200, 0));
		activity = start();
		click(R.id.Settings);
		click(R.id.checkBox2);
		click(R.id.checkSound);
		click(R.id.bAbsolute);
		epoch(RAW_999);
		click(R.id.bRelative);
		ShadowMediaPlayer player = shadowOf(activity.mp);

		// under: a bar above the threshold (50 %) goes to the threshold series with the sound
		epoch(RAW_600);
		epoch(RAW_500);
		assertEquals(60, bar(MainActivity.tresh1, 2), 0);
		assertEquals(0, bar(MainActivity.Series, 1), 0);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// Pausing by hand lets the next assert show whether the next epoch started the sound
		// again.
		activity.mp.pause();
		epoch(RAW_500);
		assertEquals(50, bar(MainActivity.Series, 1), 0);
		assertEquals(0, bar(MainActivity.tresh1, 2), 0);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());

		// maintain: inside 45..55 goes to the range series with the sound, above to the threshold
		// series, below to the channel series
		click(R.id.radioWork2);
		epoch(RAW_600);
		assertEquals(50, bar(MainActivity.range1, 3), 0);
		assertEquals(0, bar(MainActivity.Series, 1), 0);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		activity.mp.pause();
		epoch(RAW_400);
		assertEquals(60, bar(MainActivity.tresh1, 2), 0);
		assertEquals(0, bar(MainActivity.range1, 3), 0);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		epoch(RAW_400);
		assertEquals(40, bar(MainActivity.Series, 1), 0);
		assertEquals(0, bar(MainActivity.tresh1, 2), 0);
	}

	@Test
	public void clearRestoresTheDefaultSettings() {
		activity = start();
		click(R.id.Settings);
		((Spinner) activity.findViewById(R.id.testSpinner3)).setSelection(2);
		((Spinner) activity.findViewById(R.id.spinnerRange)).setSelection(4);
		click(R.id.checkBox2);
		click(R.id.checkSound);
		click(R.id.radioWork2);
		click(R.id.bClear);
		// bClear puts testSpinner3 back at 9 and spinnerRange at 1, clears both checks and selects
		// under again.
		assertEquals(9, ((Spinner) activity.findViewById(R.id.testSpinner3)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) activity.findViewById(R.id.spinnerRange)).getSelectedItemPosition());
		assertFalse(activity.check2.isChecked());
		assertFalse(activity.sound.isChecked());
		assertTrue(activity.under.isChecked());
		assertFalse(activity.maintain.isChecked());
	}
}
