/*
 * Handles the vehicle choice: the first two buttons pick vehicle 0 or 1 from the loaded file
 * options, and the third exits. The choice fills the activity's calibration fields, and the flash
 * dots start again.
 */
package com.calnolio.tuning;

import android.content.DialogInterface;

import com.sylano.services.xml.SCOptionVehicle;

final class VehicleSelectListener implements DialogInterface.OnClickListener
{
	final VigTuning tuning;

	VehicleSelectListener(final VigTuning tuning)
	{
		this.tuning = tuning;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		this.tuning.stopFlashDots();

		int index = 0;
		switch(which)
		{
			case DialogInterface.BUTTON2:
				index = 1;
				break;
			case DialogInterface.BUTTON3:
				this.tuning.finish();
				return;
			case DialogInterface.BUTTON1:
			default:
				index = 0;
				break;
		}

		final SCOptionVehicle vehicle = this.tuning.fileOptions.vehicles.get(index);
		// A missing description falls back to a numbered label, so index 1 becomes Motorcycle 2.
		this.tuning.calibrationTag = vehicle.getDescription() == null ? "Motorcycle " + Integer.toString(Math.abs(index + 1)) : vehicle.getDescription();
		this.tuning.vehicleIndex = this.tuning.calibrationNumber = vehicle.getNumber();
		this.tuning.calibrationFiles = vehicle.getOptions();
		this.tuning.initiateSettings();
		// A locked unit first fetches the stock file, and asks for login unless the cloud is
		// ready.
		if (this.tuning.locked)
		{
			this.tuning.downloadingStock = true;
			if (!this.tuning.cloudReady)
			{
				this.tuning.showLoginDialog();
			}
			else
			{
				this.tuning.sendConnectRequest();
			}
		}

		this.tuning.startFlashDots(this.tuning.calibrationFiles);
	}
}
