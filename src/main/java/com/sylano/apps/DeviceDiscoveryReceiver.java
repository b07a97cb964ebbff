package com.sylano.apps;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives Bluetooth discovery broadcasts for the owning DeviceListActivity and fills its list of
 * unpaired devices.
 */
final class DeviceDiscoveryReceiver extends BroadcastReceiver {
	final DeviceListActivity activity;

	DeviceDiscoveryReceiver(DeviceListActivity owner) {
		super();
		activity = owner;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Any exception, including one from a device with no name, drops that broadcast silently.
		try{
	        // When discovery finds a device
	        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	            // Get the BluetoothDevice object from the Intent
	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            // Skip devices that are already paired
	            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
	                String deviceName = device.getName();
	                // Throws when no name filter is set; the outer catch then skips the device
	                deviceName.contains(activity.pendingAddress);
	    			// With a non-empty name filter, only devices whose name contains it are
	    			// listed. Otherwise only names starting with one of the two prefixes below are
	    			// listed.
	    			if(activity.pendingAddress != null && !activity.pendingAddress.contentEquals("")){
	    				if(deviceName.contains(activity.pendingAddress)){
	                        // Each row is the name, a newline, then the address.
	                        activity.newDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
	    		            activity.newDevicesAdapter.notifyDataSetChanged();
	    				}
	                }else{
						//Only add avis
		                if(deviceName.startsWith("SC AVI") || deviceName.startsWith("SC MVI")){
	                        activity.newDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
	    		            activity.newDevicesAdapter.notifyDataSetChanged();
		                }       			
	    			}
	            }
	        // When discovery is finished, change the Activity title
	        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
	            // Discovery has ended. Restore the title, add a placeholder row if nothing was
	            // found, and make the disconnect button clickable again.
	            activity.setProgressBarIndeterminateVisibility(false);
	            activity.setTitle("Select Device");
	            if (activity.newDevicesAdapter.getCount() == 0) {
	                activity.newDevicesAdapter.add("No Devices Found");
	            }
	            activity.disconnectButton.setClickable(true);
	        }
		}catch(Exception ex){
			
		}
	}
	

}
