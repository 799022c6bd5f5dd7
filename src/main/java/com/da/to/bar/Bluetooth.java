package com.da.to.bar;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Screen for action BT55: lists the paired devices and connects to the one picked. The connected
 * socket goes to the handler given to gethandler as message 0; ConnectedThread then sends each
 * 8-byte frame of the device as message 1.
 */
public class Bluetooth extends Activity {

	static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	static Handler mHandler;
	static ConnectedThread connectedThread;

	static void gethandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Stops the connected thread and closes its socket; does nothing when nothing is connected.
	 */
	static void disconnect() {
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth);
		final List<BluetoothDevice> devices =
				new ArrayList<BluetoothDevice>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
		List<String> names = new ArrayList<String>();
		for (BluetoothDevice device : devices) {
			names.add(device.getName() + "\n" + device.getAddress());
		}
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				connect(devices.get(position));
			}
		});
	}

	/**
	 * Connects off the main thread; on success hands the socket on and closes this screen.
	 */
	void connect(final BluetoothDevice device) {
		new Thread() {
			@Override
			public void run() {
				BluetoothSocket socket = null;
				try {
					socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
					socket.connect();
					mHandler.obtainMessage(0, socket).sendToTarget();
					finish();
				} catch (IOException e) {
					Log.e("Bluetooth", "Connection failed", e);
					try {
						if (socket != null) socket.close();
					} catch (IOException c) {
						Log.e("Bluetooth", "Close failed", c);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(Bluetooth.this, "Connection failed", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Reads the device's stream in whole 8-byte frames, four little-endian 16-bit samples each, until
	 * the stream ends or the socket is closed.
	 */
	static class ConnectedThread extends Thread {
		final BluetoothSocket socket;
		DataInputStream input;
		OutputStream output;

		ConnectedThread(BluetoothSocket socket) {
			this.socket = socket;
			try {
				input = new DataInputStream(socket.getInputStream());
				output = socket.getOutputStream();
			} catch (IOException e) {
				Log.e("Bluetooth", "No streams", e);
			}
		}

		@Override
		public void run() {
			try {
				while (true) {
					byte[] frame = new byte[8];
					input.readFully(frame);
					mHandler.obtainMessage(1, frame).sendToTarget();
				}
			} catch (IOException e) {
				Log.d("Bluetooth", "Stream ended", e);
			}
		}

		void write(byte[] bytes) {
			try {
				output.write(bytes);
			} catch (IOException e) {
				Log.e("Bluetooth", "Write failed", e);
			}
		}

		void cancel() {
			interrupt();
			try {
				socket.close();
			} catch (IOException e) {
				Log.e("Bluetooth", "Close failed", e);
			}
		}
	}
}
