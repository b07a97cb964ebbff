/*
 * Declining the overwrite prompt resumes listening and undoes the recording flag set by
 * FileSaveListener, then refreshes the options menu to match.
 */
package com.sylano.vivid;

import android.content.DialogInterface;

final class NoOverwriteListener implements android.content.DialogInterface.OnClickListener {
	final FileSaveListener parent;
	NoOverwriteListener(FileSaveListener parent) {
		super();
		this.parent = parent;
	}
	public final void onClick(DialogInterface dialog, int which) {
		parent.owner.startListening();
		parent.owner.recording = false;
		parent.owner.invalidateOptionsMenu();
	}
}
