/*
 * Runs one Bluetooth link at a time on two threads. connect() cancels any old link and starts a
 * ConnectThread; once its socket opens, it calls connected() to start a ConnectedThread, which
 * reads bytes, splits them at newlines and passes each line to sample(). sample() parses the first
 * mPaths fields and adds polynomial values while the transform is on. It appends a CSV line to the
 * output file while logging is on, and posts the array as MESSAGE_READ. Methods that touch the
 * thread fields are synchronized on the service, and failed() ignores any thread that is no longer
 * current.
 */
package com.PririRix.BluetoothLib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.PririRix.stretchsenselibrary.PririRixActivity;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The link to the sensor: an RFCOMM socket to its serial-port service. Each line the sensor
 * sends, its channel values in pF separated by commas, reaches the handler as a float[10]: the
 * values, then at index i+5 the polynomial of value i while the transform is on. States: 0 idle,
 * 2 connecting, 3 connected.
 */
public class BluetoothSerialService {

	private static final String TAG = "BluetoothSerialService";
	private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private static final int CAP_FEEDBACK_MESSAGE = 0;

	private final Handler mHandler;
	private BufferedWriter mOutputFile;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	/**
	 * Volatile so that getState() and the reader thread can read it without taking the lock.
	 */
	private volatile int mState = STATE_NONE;

	/**
	 * Must stay at 5 or below, since the transformed value of field i is stored at index i+5 of a
	 * 10-slot array.
	 */
	private int mPaths = 5;
	private volatile boolean mLogging = false;
	private volatile boolean mTransformation = false;
	/**
	 * Keeps the coefficients exactly as entered, for getTransformationVariables; mCoefficients
	 * holds the same values parsed.
	 */
	private final String[] mCoefficientText = {"0", "0", "0", "1", "0"};
	/**
	 * Highest order first; the default {0,0,0,1,0} is the identity polynomial, so the transform
	 * returns x unchanged.
	 */
	private final double[] mCoefficients = {0, 0, 0, 1, 0};

	public BluetoothSerialService(Context context, Handler handler, BufferedWriter outputFile) {
		mHandler = handler;
		mOutputFile = outputFile;
	}

	/**
	 * Every call is reported to the handler, including stop() on a service that is already idle.
	 */
	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(PririRixActivity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	/**
	 * Hands the activity a message that carries one string.
	 */
	private void send(int what, String key, String value) {
		Message msg = mHandler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public int getState() {
		return mState;
	}

	/**
	 * Leaves the service idle and ready to connect.
	 */
	public synchronized void start() {
		// Cancels both threads, clears their fields and reports STATE_NONE.
		stop();
	}

	public synchronized void connect(BluetoothDevice device) {
		// Stopping first clears the old threads from the fields, so any failure they report later
		// is ignored by failed().
		stop();
		mConnectThread = new ConnectThread(device);
		// The state is CONNECTING before the thread starts, so connected() or failed() can only
		// follow it.
		setState(STATE_CONNECTING);
		mConnectThread.start();
	}

	/**
	 * Runs on the ConnectThread. If the socket's streams cannot be opened, the IOException reaches
	 * ConnectThread.run(). mConnectThread is still that thread then, so the failure is reported as
	 * unable to connect.
	 */
	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) throws IOException {
		mConnectedThread = new ConnectedThread(socket);
		// From here the socket belongs to the ConnectedThread, so stop() no longer closes it
		// through the ConnectThread, and failed() ignores the finished connect thread.
		mConnectThread = null;
		// Connected before the name goes out, so the activity can send its start command at once.
		setState(STATE_CONNECTED);
		send(PririRixActivity.MESSAGE_DEVICE_NAME, PririRixActivity.DEVICE_NAME, device.getName());
		mConnectedThread.start();
	}

	public synchronized void stop() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		setState(STATE_NONE);
	}

	/**
	 * Bytes are dropped silently unless connected. The write runs outside the lock so that a
	 * blocking socket write does not hold up the synchronized methods.
	 */
	public void write(byte[] out) {
		ConnectedThread connected;
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return;
			}
			connected = mConnectedThread;
		}
		// If stop() runs between taking the thread and this call, the write hits a closed socket,
		// and the IOException is only logged.
		connected.write(out);
	}

	/**
	 * Clears both threads before reporting, so a later stop() has nothing left to cancel; the
	 * toast goes out before the STATE_NONE change.
	 */
	private synchronized void failed(Thread thread, String reason) {
		// A thread that stop() has already replaced reports nothing.
		if (thread != mConnectThread && thread != mConnectedThread) {
			return;
		}
		mConnectThread = null;
		mConnectedThread = null;
		send(PririRixActivity.MESSAGE_TOAST, PririRixActivity.TOAST, reason);
		setState(STATE_NONE);
	}

	/**
	 * Values above 5 break the index i+5 rule in sample().
	 */
	public void LoggingPaths(int paths) {
		mPaths = paths;
	}

	/**
	 * 1 starts writing each sample to the output file as a CSV line; 0 stops.
	 */
	public void Logging(int logging) {
		// Any value other than 1 turns logging off.
		mLogging = logging == 1;
	}

	/**
	 * Takes the same lock that sample() holds while writing, so the writer is never swapped in the
	 * middle of a line.
	 */
	public synchronized void set_output_file(BufferedWriter outputFile) {
		mOutputFile = outputFile;
	}

	/**
	 * Coefficients from the fourth order down to the constant, each a number.
	 */
	public synchronized void setTransformationVariables(String forth, String cubic, String square, String linear, String constant) {
		String[] text = {forth, cubic, square, linear, constant};
		for (int i = 0; i < text.length; i++) {
			// Each entry is parsed before its text is stored. A non-number throws
			// NumberFormatException and leaves its own slot unchanged, but the earlier entries
			// already hold their new values.
			mCoefficients[i] = Double.parseDouble(text[i]);
			mCoefficientText[i] = text[i];
		}
	}

	/**
	 * Returns the texts as entered, under fixed keys, highest order first.
	 */
	public synchronized Bundle getTransformationVariables() {
		Bundle bundle = new Bundle();
		bundle.putString("forthorderst", mCoefficientText[0]);
		bundle.putString("cubicst", mCoefficientText[1]);
		bundle.putString("squarest", mCoefficientText[2]);
		bundle.putString("linearst", mCoefficientText[3]);
		bundle.putString("constantst", mCoefficientText[4]);
		return bundle;
	}

	public void setTransformation(boolean transformation) {
		mTransformation = transformation;
	}

	/**
	 * This sensor takes both the sample period (#p) and the filter (#f) commands.
	 */
	public boolean getSampleRateEnable() {
		return true;
	}

	public boolean getFilterEnable() {
		return true;
	}

	/**
	 * Horner's rule over the coefficients, highest order first. For {0,0,0.5,-2,1} and x=40, the
	 * steps give 0, 0, 0.5, 0.5*40-2=18, then 18*40+1=721, which is 0.5x²-2x+1. It is synchronized
	 * so it never reads a half-updated set.
	 */
	private synchronized float transform(float x) {
		double value = 0;
		for (double coefficient : mCoefficients) {
			value = value * x + coefficient;
		}
		return (float) value;
	}

	/**
	 * Parses one line from the sensor, logs it and hands it to the activity. A line without
	 * LoggingPaths numbers is dropped.
	 */
	private void sample(String line) {
		// trim() removes a trailing \r from CRLF lines; fields past mPaths are ignored.
		String[] fields = line.trim().split(",");
		float[] sample = new float[10];
		// Too few fields throws ArrayIndexOutOfBoundsException, and a non-number throws
		// NumberFormatException; both end up here. For example, "garbled" is dropped.
		try {
			for (int i = 0; i < mPaths; i++) {
				sample[i] = Float.parseFloat(fields[i].trim());
			}
		} catch (RuntimeException e) {
			Log.d(TAG, "Dropped line: " + line);
			return;
		}
		// The loop condition checks mTransformation, so with the transform off, slots 5 to 9 stay
		// 0.
		for (int i = 0; mTransformation && i < mPaths; i++) {
			sample[i + 5] = transform(sample[i]);
		}
		// Only the raw values are logged, never the transformed ones; "6.5,7,8,9,10" is written as
		// "6.5,7.0,8.0,9.0,10.0".
		if (mLogging) {
			StringBuilder csv = new StringBuilder();
			for (int i = 0; i < mPaths; i++) {
				csv.append(i == 0 ? "" : ",").append(sample[i]);
			}
			synchronized (this) {
				try {
					mOutputFile.write(csv.append('\n').toString());
					mOutputFile.flush();
				} catch (IOException e) {
					Log.e(TAG, "Log file write failed", e);
				}
			}
		}
		// Each line gets a new array, so the handler can keep the one it receives.
		mHandler.obtainMessage(PririRixActivity.MESSAGE_READ, 0, CAP_FEEDBACK_MESSAGE, sample).sendToTarget();
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device) {
			mDevice = device;
		}

		@Override
		public void run() {
			// connect() blocks until the link opens or fails.
			try {
				mSocket = mDevice.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
				mSocket.connect();
				connected(mSocket, mDevice);
			} catch (IOException e) {
				// Closes the socket if one was created; mSocket is still null when
				// createRfcommSocketToServiceRecord throws.
				cancel();
				failed(this, "Unable to connect device");
			}
		}

		void cancel() {
			try {
				if (mSocket != null) {
					mSocket.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "Socket close failed", e);
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private final InputStream mInStream;
		private final OutputStream mOutStream;

		ConnectedThread(BluetoothSocket socket) throws IOException {
			mSocket = socket;
			mInStream = socket.getInputStream();
			mOutStream = socket.getOutputStream();
			// As a daemon thread, a reader blocked in read() does not keep the process alive.
			setDaemon(true);
		}

		@Override
		public void run() {
			// Holds the text received since the last newline, so a line split across two reads is
			// joined. Each byte becomes one char, so only single-byte text reads correctly.
			StringBuilder line = new StringBuilder();
			byte[] buffer = new byte[1024];
			try {
				int bytes;
				// read() returns -1 at the end of the stream; cancel() closing the socket makes it
				// throw instead.
				while ((bytes = mInStream.read(buffer)) != -1) {
					for (int i = 0; i < bytes; i++) {
						if (buffer[i] == '\n') {
							sample(line.toString());
							line.setLength(0);
						} else {
							line.append((char) buffer[i]);
						}
					}
				}
			} catch (IOException e) {
				Log.d(TAG, "Read ended", e);
			}
			// Reached on end of stream, on a read error and after cancel(); in the last case
			// stop() has already cleared the field, so failed() reports nothing.
			failed(this, "Device connection was lost");
		}

		void write(byte[] buffer) {
			try {
				mOutStream.write(buffer);
				mOutStream.flush();
			} catch (IOException e) {
				Log.e(TAG, "Write failed", e);
			}
		}

		void cancel() {
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "Socket close failed", e);
			}
		}
	}
}
