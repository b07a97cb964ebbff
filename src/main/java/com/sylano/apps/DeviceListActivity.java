/*
 * Lets the user pick a Bluetooth device. It lists bonded devices whose names pass a prefix filter,
 * plus a second list that DeviceDiscoveryReceiver is given this activity to fill. A tap goes to
 * DeviceClickListener, which starts a ConnectThread and a progress dialog through this activity's
 * fields. When the base class reports success through onConnectSuccess, the thread is stopped, the
 * dialog dismissed and the connected name and address shown. onStop stops the thread and cancels
 * discovery, and onDestroy unregisters the receiver that onCreate registered.
 */
package com.sylano.apps;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylano.services.avi.LayoutIds;
import com.sylano.services.avi.ViewIds;
import com.sylano.vivid.AVICommSvcBase;

import java.util.Set;

public class DeviceListActivity extends AVICommSvcBase
{
   /**
    * Set in onCreate. DeviceClickListener reads it to cancel discovery before connecting.
    */
   BluetoothAdapter bluetoothAdapter = null;
   ArrayAdapter newDevicesAdapter = null;
   private ArrayAdapter pairedAdapter = null;
   protected Intent resultIntent = null;
   /**
    * Created by DeviceClickListener on each tap. This class only stops it and waits for it.
    */
   protected ConnectThread deviceConnectThread = null;
   String pendingAddress = "";

   /**
    * A bonded device is listed only if its name starts with this or with "SC MVI". When this is
    * null, every named device is listed.
    */
   private String namePrefixFilter = "SC AVI";

   Button disconnectButton = null;

   /**
    * One listener serves both the bonded list and the discovered list.
    */
   private AdapterView.OnItemClickListener itemClickListener = new DeviceClickListener(this);
   private final BroadcastReceiver discoveryReceiver = new DeviceDiscoveryReceiver(this);

	/**
	 * Shows the placeholder "NOTHING" in a near-black color and hides the address. The disconnect
	 * button keeps whatever visibility it had.
	 */
	private void showNotConnected()
	{
		TextView nameView = (TextView)findViewById(ViewIds.connected_name);
		TextView addressView = (TextView)findViewById(ViewIds.connected_address);
		Button b = (Button)findViewById(ViewIds.button_disconnect);

		addressView.setVisibility(View.INVISIBLE);
		nameView.setText("NOTHING");
		nameView.setTextColor(0xFF080808);
		addressView.setText("");
		b.setClickable(true);
	}


	// Dismisses the connection progress dialog, if any.
	final void dismissConnectProgress()
	{
		if (progressDialogHolder != null)
		{
			progressDialogHolder.dismiss();
		}
	}
	
	/**
	 * Clears the thread's address after telling it to stop. The display update below runs even if
	 * the join is interrupted.
	 */
	@Override
	protected final void onConnectSuccess()
	{
		// Signals the connect thread to stop; the join below waits at most one second for it to
		// exit.
		if (deviceConnectThread != null)
		{
			Toast.makeText(this, "Successfully Connected!", Toast.LENGTH_SHORT).show();
			deviceConnectThread.running.set(false);
			deviceConnectThread.address = null;
		}

		try
		{
			// The wait only happens for a thread that is still running; any exception from the
			// join is ignored.
			if ((deviceConnectThread != null) && (deviceConnectThread.isAlive()))
			{
				deviceConnectThread.join(1000);
			}
		}
		catch (Exception ex)
		{

		}

		dismissConnectProgress();

		TextView nameView = (TextView)findViewById(ViewIds.connected_name);
		TextView addressView = (TextView)findViewById(ViewIds.connected_address);
		addressView.setVisibility(View.VISIBLE);
		nameView.setText(getDeviceStateSync().getDeviceName());
		nameView.setTextColor(Color.WHITE);
		addressView.setText(getDeviceStateSync().getDeviceAddress());
		disconnectButton.setVisibility(View.VISIBLE);
		disconnectButton.setClickable(true);
	}

	
	@Override
	protected final void reconnectDevice()
	{
		// A reconnect request only resets the display to the not-connected state.
		showNotConnected();
	}

	
	/**
	 * Unlike onConnectSuccess, an exception during the one-second wait here interrupts the thread.
	 */
	protected final void stopConnectThread()
	{
		if (this.deviceConnectThread != null)
		{
			this.deviceConnectThread.running.set(false);  // This lets the thread die.

			try
			{
				this.deviceConnectThread.join(1000);
			}
			catch (Exception ex)
			{
				this.deviceConnectThread.interrupt();
			}
		}

	}

	// Called one time when the Activity is constructed.
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		firstCreation = false;
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(LayoutIds.device_list);
		// The result stays RESULT_CANCELED unless a row is tapped.
		setResult(Activity.RESULT_CANCELED);

		Bundle extras = null;
		String filter = null;

		try
		{
			// The filter is read from the saved instance state, not from the launching intent, so
			// on a first launch it is always null.
			extras = savedInstanceState;

			if (extras != null)
			{
				filter = (String)extras.getString("SEARCH_FILTER_KEY");
			}

		}
		catch (Exception ex)
		{

		}

		if (filter != null)
		{
			// Any saved filter value clears the prefix instead of replacing it, so every named
			// bonded device is listed.
			namePrefixFilter = null;
		}

		pairedAdapter = new ArrayAdapter(this, LayoutIds.device_name);
		newDevicesAdapter = new ArrayAdapter(this, LayoutIds.device_name);
		ListView pairedListView = (ListView)findViewById(ViewIds.paired_devices);
		pairedListView.setAdapter(pairedAdapter);
		pairedListView.setOnItemClickListener(itemClickListener);
		ListView newDevicesListView = (ListView)findViewById(ViewIds.new_devices);
		newDevicesListView.setAdapter(newDevicesAdapter);
		newDevicesListView.setOnItemClickListener(itemClickListener);
		IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// Registered for both found and discovery-finished broadcasts; onDestroy unregisters it.
		this.registerReceiver(discoveryReceiver, filter2);
		filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(discoveryReceiver, filter2);
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();


		if (pairedDevices.size() > 0)
		{
			findViewById(ViewIds.title_paired_devices).setVisibility(View.VISIBLE);

			for (BluetoothDevice device : pairedDevices)
			{
				// Dongles only, named like the ones discovery lists; a cleared filter lists every
				// named device.
				if (device.getName() != null && (namePrefixFilter == null || device.getName().startsWith(namePrefixFilter)
						|| device.getName().startsWith("SC MVI")))
					pairedAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		}

		// This is also reached when bonded devices exist but none pass the filter. "No Devices" is
		// 10 characters, so DeviceClickListener ignores taps on it.
		if (pairedAdapter.isEmpty())
		{
			findViewById(ViewIds.title_paired_devices).setVisibility(View.INVISIBLE);
			pairedAdapter.add("No Devices");
		}

		pairedAdapter.notifyDataSetChanged();

		TextView nameView = (TextView)findViewById(ViewIds.connected_name);
		TextView addressView = (TextView)findViewById(ViewIds.connected_address);
		disconnectButton = (Button)findViewById(ViewIds.button_disconnect);
		disconnectButton.setOnClickListener(new DisconnectClickListener(this));

		// When checkDeviceState returns true, the same connected view as in onConnectSuccess is
		// shown; otherwise the not-connected placeholder is shown.
		if (checkDeviceState())
		{

			addressView.setVisibility(View.VISIBLE);
			nameView.setText(getDeviceStateSync().getDeviceName());
			nameView.setTextColor(Color.WHITE);
			addressView.setText(getDeviceStateSync().getDeviceAddress());
			disconnectButton.setVisibility(View.VISIBLE);
			disconnectButton.setClickable(true);
		}
		else
		{
			showNotConnected();
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// One unregister removes the receiver for both filters it was registered with in onCreate.
		this.unregisterReceiver(this.discoveryReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return true;
	}

	// Called when the Activity is stopped.
	@Override
	protected void onStop()
	{
		super.onStop();
		// Stop the connect thread before tearing down discovery; the receiver stays until onDestroy.
		this.stopConnectThread();

		if (this.bluetoothAdapter != null)
		{
			// Stops any discovery still running, so scanning does not go on after the screen
			// stops.
			this.bluetoothAdapter.cancelDiscovery();
		}
	}
}
