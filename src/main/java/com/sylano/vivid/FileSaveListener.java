/*
 * Starts a named recording when the save dialog is confirmed. It marks recording and refreshes the
 * menu, then checks for a log file with the typed name. If one exists, it asks before overwriting,
 * handing off to OverwriteConfirmListener or NoOverwriteListener through owner. Otherwise it
 * starts listening and opens a logger.
 */
package com.sylano.vivid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.sylano.logging.DaqLogger;

final class FileSaveListener implements android.content.DialogInterface.OnClickListener {
	final DAQBase owner;
	private final EditText nameField; 
	FileSaveListener(DAQBase base, EditText et) {
		owner = base;
		nameField = et;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		owner.recording = true;
		owner.invalidateOptionsMenu();
		try {
			if (com.sylano.logging.DaqLogger.hasLogFile(nameField.getText().toString())) {
				// prompt for overwrite
		        new AlertDialog.Builder(owner)
		        .setTitle("File Exists")
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setMessage("File already exists. Overwrite?")
		        .setPositiveButton("Yes", new OverwriteConfirmListener(this, nameField))
		        .setNegativeButton("No", new NoOverwriteListener(this))
		        .show();
			} else {
				owner.startListening();
		        owner.recorder = DaqLogger.getInstance(nameField.getText().toString(), owner.xmlObject, Integer.valueOf(owner.deviceService.getState()));
		        owner.recorder.dateStamped = false;
			        owner.recorder.start(owner.pids, owner.protocol);
			}
		} catch (Exception e) {
			// Any exception, such as one from getState or the logger, rolls recording back to
			// false and resumes listening.
			owner.recording = false;
			e.printStackTrace();
			owner.startListening();
		}
	}
}
