/*
 * Handles both buttons of the login dialog. Positive stores a registration address in the
 * service's errorText and posts message 2 to bluetoothHandler. Negative reads the name and
 * password fields, tries a remote login through deviceService and, on success, may save the
 * credentials before asking the service to connect. Failure shows a toast, and a RemoteException
 * is printed without connecting.
 */
package com.sylano.vivid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

final class LoginDialogListener implements DialogInterface.OnClickListener {

	private final AVICommSvcBase service;

	LoginDialogListener(AVICommSvcBase service) {
		this.service = service;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		switch (whichButton) {

		case DialogInterface.BUTTON_POSITIVE:
			/* Launch account registration */
			this.service.errorText = AVICommSvcBase.baseUrl + "Account/Register/";
			this.service.bluetoothHandler.sendEmptyMessage(2);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			// If either text field is not found, nothing is stored and no login is tried.
			TextView nameTV = (TextView) ((AlertDialog) dialog).findViewById(ViewIds.UserName);
			TextView passTV = (TextView) ((AlertDialog) dialog).findViewById(ViewIds.Password);
			CheckBox saveBox = (CheckBox) ((AlertDialog) dialog).findViewById(ViewIds.saveCredentials);
			if (nameTV != null && passTV != null) {
				/* Store the name and password locally */
				this.service.userName = nameTV.getText().toString();
				this.service.password = passTV.getText().toString();

				// An empty name or password skips the login attempt entirely.
				if (this.service.userName.contentEquals("") || this.service.password.contentEquals(""))
					/* Name or password missing */
					break;
				else {
					/* Try to log in with the specified credentials */
					try {

						if (this.service.deviceService
								.login(this.service.userName, this.service.password)) {
							// Credentials go into the service's private preferences only after a
							// successful login with the box ticked.
							if (saveBox.isChecked()) {
								/* Save the info locally */
								SharedPreferences prefs = this.service.getPreferences(Activity.MODE_PRIVATE);
								SharedPreferences.Editor saver = prefs.edit();

								// Each putString is committed on its own, so the password is saved
								// before the username.
								saver.putString("password", service.password).commit();
								saver.putString("username", service.userName).commit();
							}
							// The dialog is cancelled before the connect request starts.
							dialog.cancel();
							this.service.sendConnectRequest();
						} else {
							Toast.makeText(this.service, "Log in attempt failed", Toast.LENGTH_LONG).show();
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			break;

		}
	}

}
