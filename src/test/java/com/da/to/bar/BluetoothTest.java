/*
 * Robolectric tests of the Bluetooth path from MainActivity's bConnect through the BT55 screen to
 * a live ConnectedThread. Frames written into the shadow socket's input feeder then reach
 * MainActivity's series and labels. Bluetooth keeps connectedThread and mHandler in static fields,
 * so each test ends by disconnecting. The connect and the reads run on background threads, so the
 * tests poll with await instead of asserting at once.
 */
package com.da.to.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

	MainActivity main;

	/** Idles the main looper until the background thread has done what is awaited. */
	static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			// Messages that background threads send to the handler are handled only when the test
			// idles the main looper, so each pass lets them run.
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Pairs a device, taps bConnect and picks the device on the screen that opens. */
	ShadowBluetoothSocket connect() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("Probe");
		// A single bonded device is always row 0 of the list that the Bluetooth screen builds.
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		main = MainActivityTest.start();
		assertFalse(main.bAbsolute.isClickable());

		main.findViewById(R.id.bConnect).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("android.intent.action.BT55", intent.getAction());
		assertEquals(Bluetooth.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);
		// The screen is built from the very intent MainActivity started, which resolveActivity has
		// just shown maps to Bluetooth.
		Bluetooth screen = Robolectric.buildActivity(Bluetooth.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView);
		shadowOf(list).populateItems();
		assertEquals("Probe\n00:11:22:33:44:55", ((TextView) list.getChildAt(0)).getText().toString());
		shadowOf(list).performItemClick(0);
		// The connect runs on its own thread; once connectedThread is set, the screen has finished
		// and the toast, bAbsolute and the first written byte can be checked.
		await(() -> Bluetooth.connectedThread != null);
		assertTrue(screen.isFinishing());
		assertEquals("Connected!", ShadowToast.getTextOfLatestToast());
		assertTrue(main.bAbsolute.isClickable());
		ShadowBluetoothSocket socket = shadowOf(Bluetooth.connectedThread.socket);
		// 0xbb must be the first byte that reaches the device after the connect.
		assertEquals(0xbb, socket.getOutputStreamSink().read());
		return socket;
	}

	@After
	public void disconnect() {
		// Without this, a reader thread and socket from one test would stay in the static field
		// for the next.
		Bluetooth.disconnect();
	}

	@Test
	public void framesFromTheDeviceGiveBarsAndMaxima() throws Exception {
		ShadowBluetoothSocket socket = connect();
		// a frame that comes in two pieces is read whole
		byte[] frame = MainActivityTest.frame(MainActivityTest.RAW_600, 0, 0, 0);
		// Three bytes, a flush, then the other five: readFully must wait for the rest before a
		// frame is handed on.
		socket.getInputStreamFeeder().write(Arrays.copyOf(frame, 3));
		socket.getInputStreamFeeder().flush();
		socket.getInputStreamFeeder().write(Arrays.copyOfRange(frame, 3, 8));
		// Together with the split frame, these make four frames, one default epoch, so a single
		// bar appears at x 1.
		for (int i = 0; i < 3; i++) {
			socket.getInputStreamFeeder().write(frame);
		}
		await(() -> MainActivity.Series.values[0].valueX == 1);
		assertEquals(600, MainActivity.Series.values[0].valueY, 0);

		main.findViewById(R.id.bAbsolute).performClick();
		for (int i = 0; i < 4; i++) {
			socket.getInputStreamFeeder().write(MainActivityTest.frame(
					MainActivityTest.RAW_999, MainActivityTest.RAW_600, MainActivityTest.RAW_500, MainActivityTest.RAW_400));
		}
		await(() -> main.valore4.getText().length() > 0);
		assertEquals("999.0 µV", main.valore1.getText().toString());
		assertEquals("600.0 µV", main.valore2.getText().toString());
		assertEquals("500.0 µV", main.valore3.getText().toString());
		assertEquals("400.0 µV", main.valore4.getText().toString());
	}

	@Test
	public void disconnectClosesTheSocketAndEndsTheStream() throws Exception {
		connect();
		// The reference is kept because disconnect sets the static field to null.
		Bluetooth.ConnectedThread thread = Bluetooth.connectedThread;
		main.findViewById(R.id.bDisconnect).performClick();
		// Closing the socket makes readFully throw, which ends run's loop; the join waits at most
		// five seconds.
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertFalse(thread.socket.isConnected());
		assertNull(Bluetooth.connectedThread);
	}

	@Test
	public void backWhileConnectedDisconnects() throws Exception {
		connect();
		Bluetooth.ConnectedThread thread = Bluetooth.connectedThread;
		// Going back with a live connection must also stop the reader thread and finish
		// MainActivity.
		main.onBackPressed();
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertTrue(main.isFinishing());
	}
}
