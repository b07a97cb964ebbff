package com.sylano.vivid;

import android.content.DialogInterface;
import android.widget.EditText;

import com.sylano.logging.DaqLogger;

final class OverwriteConfirmListener implements android.content.DialogInterface.OnClickListener {
	final FileSaveListener parent;
	private final EditText nameField;
	OverwriteConfirmListener(FileSaveListener parent, EditText nameField) {
		super();
		this.parent = parent;
		this.nameField = nameField;
	}
	/**
	 * Deletes the old file, then follows the same start sequence as a new file: restart listening,
	 * open the logger under the typed name with the current device state, then start it. Failure
	 * clears recording.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		try {
			DaqLogger.logFile(nameField.getText().toString()).delete();
			parent.owner.startListening();
	        parent.owner.recorder = DaqLogger.getInstance(nameField.getText().toString(), parent.owner.xmlObject, Integer.valueOf(parent.owner.deviceService.getState()));
	        parent.owner.recorder.dateStamped = false;
	        parent.owner.recorder.start(parent.owner.pids, parent.owner.protocol);
		} catch (Exception e) {
			parent.owner.recording = false;
			parent.owner.invalidateOptionsMenu();
			e.printStackTrace();
			parent.owner.startListening();
		}
	}
}
