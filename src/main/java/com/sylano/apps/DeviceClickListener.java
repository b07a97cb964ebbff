/*
 * Handles a tap on a row in either device list of DeviceListActivity. It stops any running
 * discovery, splits the row text into a name and a 17-character address, and starts a
 * ConnectThread for that address behind a cancelable progress dialog. It then sets an OK result
 * carrying the address and name. Its shared state lives in the activity's fields: the adapter, the
 * connect thread and the dialog holder.
 */
package com.sylano.apps;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sylano.services.avi.DeviceExtras;

final class DeviceClickListener implements AdapterView.OnItemClickListener
{
   final DeviceListActivity activity;

   DeviceClickListener(DeviceListActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id)
   {

      // Discovery is cancelled before connecting, so a running scan does not compete with the new
      // connection.
      if (activity.bluetoothAdapter.isDiscovering())
      {
         activity.bluetoothAdapter.cancelDiscovery();
      }

      // Each item holds the device name and, in its last 17 characters, the device address.
      String itemText = ((TextView)view).getText().toString();
      // The placeholder rows ("No Devices", "No Devices Found") hold no address.
      if (itemText.length() < 17)
      {
         return;
      }
      // For the row "SC AVI 1\n00:11:22:33:44:55", the last 17 characters are the address. The
      // rest, trimmed of the newline, is the name "SC AVI 1".
      String address = itemText.substring(itemText.length() - 17).trim();
      String name = itemText.substring(0, itemText.length() - 17).trim();
      activity.deviceConnectThread = new ConnectThread(activity, activity.deviceService);
      activity.deviceConnectThread.address = address.trim();

      String deviceName = name.trim();
      ProgressDialog progressDialog = new ProgressDialog(activity);
      progressDialog.setCancelable(true);
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new CancelListener(activity));
      // Stored so dismissConnectProgress can dismiss it once connected.
      activity.progressDialogHolder = progressDialog;

      String message = "Connecting to : " + address.trim() + "   \n"
         + "Please wait...";
      progressDialog.setMessage(message);
      activity.progressDialogHolder.show();
      activity.deviceConnectThread.start();
      activity.resultIntent = new Intent();
      activity.resultIntent.putExtra(DeviceExtras.deviceAddressKey, address);
      activity.resultIntent.putExtra(DeviceExtras.deviceNameKey, name);

      // -1 is Activity.RESULT_OK. It replaces the RESULT_CANCELED set in onCreate, so the caller
      // gets the address and name as soon as a row is tapped, before the connection completes.
      activity.setResult(-1, activity.resultIntent);
   }
}
