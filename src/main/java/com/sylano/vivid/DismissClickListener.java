/*
 * Dismisses the dialog whichever button was pressed, without touching the stored service.
 */
package com.sylano.vivid;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

	private final AVICommSvcBase service;

	DismissClickListener(AVICommSvcBase service) {
		this.service = service;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}
}
