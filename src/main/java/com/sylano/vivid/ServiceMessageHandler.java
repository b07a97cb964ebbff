/*
 * Routes replies from the device service to the activity. Every message first passes through
 * dismissStaleDialog, and after that a message is handled only while activityVisible is set. A
 * first switch on the raw what code covers service state, read responses, connection progress,
 * connect mode and two connection-failure codes, and each case returns. Everything else falls to a
 * second switch on the decoded MessageType. The handler keeps service for dialogs and connection
 * state, and owner for the per-message handlers.
 */
package com.sylano.vivid;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.sylano.services.avi.MessageType;

import java.util.ArrayList;
import java.util.Set;

final class ServiceMessageHandler extends Handler {
	final AVICommSvcBase service;
	private AVICommSvcBase owner;
	
	public ServiceMessageHandler(AVICommSvcBase base, AVICommSvcBase holder) {
		service = base;
		owner = holder;
	}
	
	public final void handleMessage(Message msg) {
		// The byte cast keeps only the low eight bits of what, so 25957 (0x6565) decodes as 0x65,
		// that is 101. Codes above 255 return from the first switch, but dismissStaleDialog still
		// sees the decoded type.
		MessageType msgType = MessageType.fromCode((byte)msg.what);

		// Runs before the visibility check, so it sees messages even while the activity is hidden.
		AVICommSvcBase.dismissStaleDialog(service, msgType);

    	// If the activity is not currently visible, ignore all messages
		if (service.activityVisible) {

			switch (msg.what) {
			case 8:
				owner.onServiceStateChanged();
				return;
			case 10:
				owner.handleReadResponse(msg);
				return;
			case 51:
				// connection progress report
				String statusMessage = msg.getData().getString("Progress");
				
				// A Progress string is matched by substring, with done tested first, so text
				// holding both done and failed counts as done. With no Progress entry,
				// parseBoolean treats a missing or non-"true" Result as false and resets.
				if (statusMessage != null) {
					if (statusMessage.contains("done")) {
						service.dismissProgressDialog();
			        	service.onAuthenticated();
					} else if (statusMessage.contains("failed")) {
						service.dismissProgressDialog();
						service.onReset();
					} else {
						service.setProgressMessage(statusMessage);
					}
				} else {
					boolean result = Boolean.parseBoolean(msg.getData().getString("Result"));
					if (result) {
						service.onAuthenticated();
					} else {
						service.onReset();
					}
				}
				return;
			case 25957:
				service.connectMode = msg.arg1;
				return;
			case 17:
				// connection failed
				if (AVICommSvcBase.connectThread != null)
					AVICommSvcBase.connectThread.checkTimeout();
				// checkTimeout may already have swapped the progress dialog for an alert and it
				// always stops the timer. An alert's class name contains Alert, so it is left
				// alone here. bluetoothSettingsRequested marks that this prompt's positive button
				// opens Bluetooth settings.
				if (service.progressDialogHolder != null) {
					if (service.progressDialogHolder.isShowing() && !(service.progressDialogHolder.getClass().toString().contains("Alert"))) {
						try {
			        		// ask user about settings, then pair the device
							service.bluetoothSettingsRequested = true;
							service.progressDialogHolder.dismiss();
							service.progressDialogHolder = null;
							
				            service.progressDialogHolder = new AlertDialog.Builder(service)
				                .setTitle(service.mviFailedText)
				                .setIcon(android.R.drawable.ic_dialog_alert)
				                .setMessage(service.pairedMviText)
				                .setPositiveButton("BlueTooth Settings", service.recoveryListener)
				                .setNeutralButton("Demo Mode", service.recoveryListener)
				                .setNegativeButton("Close", service.recoveryListener)
				                .setCancelable(false)
				                .show();
							
						} catch (Exception e) {
						}
					}
				}

				return;
			case 18006:
				// connection failed, offer the matching paired devices
				service.spinner = new Spinner(service);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(service.getApplicationContext(), android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
		        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		        service.spinnerItems = new ArrayList<BluetoothDevice>();
		        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		        for(BluetoothDevice child:pairedDevices)
		        {
		        	String label = child.getName();

		        	// Only devices whose name contains mviLabel are offered, added to spinnerItems
		        	// and the adapter in the same order.
		        	if (label != null && label.contains(service.mviLabel)) {
		        		service.spinnerItems.add(child);
		        		adapter.add(child.getName().trim());
		        	}
		        }
				// The device list is built even when no suitable dialog is showing. It is attached
				// and offered only over a visible non-alert dialog, as for code 17. connectedFlag
				// marks that the positive button connects to the spinner's selection.
				if (service.progressDialogHolder != null) {
					if (service.progressDialogHolder.isShowing() && !(service.progressDialogHolder.getClass().toString().contains("Alert"))) {
						service.spinner.setAdapter(adapter);
		        		// let the user pick one of the paired devices
						service.connectedFlag = true;
						if (service.progressDialogHolder != null)
							service.progressDialogHolder.dismiss();
						service.progressDialogHolder = null;
						
			            service.progressDialogHolder = new AlertDialog.Builder(service)
			                .setTitle(service.mviFailedText)
			                .setIcon(android.R.drawable.ic_dialog_alert)
			                .setMessage(service.defaultDeviceText)
			                .setView(service.spinner)
			                .setPositiveButton("Connect", service.recoveryListener)
			                .setNeutralButton("Demo Mode", service.recoveryListener)
			                .setNegativeButton("Close", service.recoveryListener)
			                .setCancelable(false)
			                .show();

					}
				}
				return;
			}
			switch (msgType) {
			case FUNCTION:
				owner.onStatusMessage(msg);
				break;
			case STATUS:
				owner.handleStatusMessage(msg);
				break;
			case MESSAGE:
				// When arg2 is 1, the message is dropped in demo mode. Any other arg2 is handled
				// whatever demoMode is; the same rule holds for PROMPT and ERROR.
				if (msg.arg2 == 1) {
					if (!service.demoMode)
						owner.handlePromptMessage(msg);
				}
				else
					owner.handlePromptMessage(msg);
				break;
			case PROMPT:
				if (msg.arg2 == 1) {
					if (!service.demoMode)
						owner.handlePromptRequest(msg);
				}
				else
					owner.handlePromptRequest(msg);
				break;
			case ERROR:
				if (msg.arg2 == 1) {
					if (!service.demoMode)
						owner.handleErrorMessage(msg);
				}
				else
					owner.handleErrorMessage(msg);
				break;
			case TIMEOUT:
				owner.onMessage(msg);
				break;
			case UNKNOWN:
				// Notifies owner, then still falls back to the default Handler handling.
				owner.onUnknownMessage();
				super.handleMessage(msg);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
}
