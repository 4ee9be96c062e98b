/*
 * onCreate lists the bonded devices and registers a receiver for discovery events. The scan button
 * starts discovery and hides itself, and each device found that is not bonded joins the second
 * list. Both lists share one click listener, which takes the address from the end of the clicked
 * line, stops discovery and finishes with RESULT_OK. onDestroy stops any discovery still running
 * and unregisters the receiver.
 */
package com.PririRix.stretchsenselibrary;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

/**
 * Lists the paired devices, and on Scan the others found nearby. Picking one returns its address
 * under EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity
{
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		setTitle(R.string.select_device);
		// Backing out returns no device
		setResult(Activity.RESULT_CANCELED);

		// The button hides after its first click, so discovery can start from it only once per
		// screen.
		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				doDiscovery();
				v.setVisibility(View.GONE);
			}
		});

		ArrayAdapter<String> pairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedDevicesArrayAdapter);
		pairedListView.setOnItemClickListener(mDeviceClickListener);

		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		// Registered before any discovery can start, so no result is missed; it must stay paired
		// with the unregisterReceiver in onDestroy.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		if (pairedDevices.size() > 0)
		{
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
			// Each line is the name, a newline, then the address; the click listener relies on the
			// address coming last.
			for (BluetoothDevice device : pairedDevices)
				pairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
		}
		else
		{
			// This placeholder ends in no valid address, so the click listener ignores it.
			pairedDevicesArrayAdapter.add(getResources().getText(R.string.none_paired).toString());
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mBtAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}

	private void doDiscovery()
	{
		setTitle(R.string.scanning);
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
		// A discovery already running is cancelled first, so each scan starts over.
		if (mBtAdapter.isDiscovering())
			mBtAdapter.cancelDiscovery();
		mBtAdapter.startDiscovery();
	}

	private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener()
	{
		// The cast requires the device_name layout to be a TextView.
		public void onItemClick(AdapterView<?> av, View v, int position, long id)
		{
			// Each device line ends with its 17-character address; the "none" lines hold none.
			String info = ((TextView) v).getText().toString();
			// Math.max guards lines shorter than 17 characters. For a name-newline-address line,
			// the last 17 characters are exactly the address.
			String address = info.substring(Math.max(info.length() - 17, 0));
			// The placeholder lines fail this check, so clicking them does nothing.
			if (!BluetoothAdapter.checkBluetoothAddress(address))
				return;
			// Discovery stops before the result returns, since a running discovery slows down the
			// connection the caller makes next.
			mBtAdapter.cancelDiscovery();
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The filter has only two actions, so the else branch handles
			// ACTION_DISCOVERY_FINISHED.
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction()))
			{
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Paired devices are listed already
				if (device.getBondState() != BluetoothDevice.BOND_BONDED)
					mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
			}
			else
			{
				setTitle(R.string.select_device);
				// The placeholder appears only when the scan found nothing.
				if (mNewDevicesArrayAdapter.getCount() == 0)
					mNewDevicesArrayAdapter.add(getResources().getText(R.string.none_found).toString());
			}
		}
	};
}
