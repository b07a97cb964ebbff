/*
 * Main screen: after a splash, a wheel of buttons launches the feature activities while the base
 * class connection drives a chain of device reads. onConnectSuccess requests device status;
 * readDeviceStatus then asks for device info, or for option settings when recoveryFlag is set, and
 * readDeviceInfo or readOptionSettings mark the device connected. A recovery upload runs across
 * callbacks: requestUpload sets a flag, the 13/21930 status messages send the header and then
 * 4096-character pages of recoveryOption, and the WRITE_OPTION_SETTINGS completion starts
 * recoverVehicle, whose completion shows the reset dialog. Package helper classes change inherited
 * state through the small mark methods.
 */
package com.calnolio.mobile;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.sylano.services.avi.CommCommand;
import com.sylano.services.avi.Preferences;
import com.sylano.services.avi.StatusCode;
import com.sylano.vivid.ActivityLauncherTask;
import com.sylano.vivid.AVICommSvcBase;
import com.calnolio.digitalactivity.DigitalActivity;
import com.calnolio.dtc.DtcSpy;
import com.calnolio.meter.PerfMeter;
import com.calnolio.perf.PerfActivity;
import com.calnolio.prefs.PreferencesActivity;
import com.calnolio.tuning.VigTuning;
import com.norvirio.analoggauges.AnalogGauges;
import com.fenvolio.sharedcontrols.DelayedMessageThread;
import com.fenvolio.sharedcontrols.WheelButtons;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Main activity: shows a splash animation, then the wheel of buttons that
 * launches the feature activities.
 */

public class VigilanteMobileActivity extends AVICommSvcBase{

	/**
	 * Taken from the splash view in onStart and dropped by SplashFinishRunnable when the main
	 * layout replaces the splash.
	 */
	AnimationDrawable splashAnimation;
	String vehicleVin = null;
	public Intent pendingIntent;
	/**
	 * Upload stages move forward in order: uploadRequested, then uploadInProgress, then
	 * uploadDone, each cleared as the next is set or the upload finishes.
	 */
	boolean uploadRequested;
	private boolean uploadDone;
	private int fileLength;
	/**
	 * chunkIndex is 1-based and counts up to chunkCount, the number of 4096-character pages.
	 */
	private int chunkCount;
	private int chunkIndex;
	private boolean uploadInProgress;
	DelayedMessageThread pendingControl = null;
	private String extraXml;
	/**
	 * Scheduled once in onCreate; it ends the splash after the delay.
	 */
	TimerTask splashTask = new SplashTask(this);
	/**
	 * Set by a wheel click and cleared in onPause, so only one click is acted on until the screen
	 * pauses.
	 */
	private boolean clickLocked = false;
	private WheelButtons wheelButtons;
	protected DialogInterface.OnClickListener resetClickListener = new ResetDialogListener(this);
	
	Handler activityHandler = new ActivityHandler(this);

	/*
	 * Used by the helper classes of this package to change inherited state.
	 */
	void clearSplashFlag(){
		splashActive = false;
	}

	void markReady(){
		ready = true;
	}

	void markDisconnected(){
		connectedState = false;
	}

	/**
	 * Marks the recovery file for upload: the device's next upload request (status 13/0x55AA)
	 * sends its header, the following ones its 4096-char pages.
	 */
	void requestUpload(){
		uploadRequested = true;
	}

	/**
	 * Blocks the wheel buttons while the device recovers; function complete 6 frees them.
	 */
	void markRecoveryNeeded(){
		recoveryNeeded = true;
	}

	/**
	 * The OK button runs resetClickListener, which requests a reboot and marks the activity ready
	 * and disconnected.
	 */
	private void showResetDialog(){
		AlertDialog builder = new AlertDialog.Builder(this).create();
		
		builder.setMessage("Your device needs to be reset. Please cycle the power on your bike");
		builder.setButton(DialogInterface.BUTTON_POSITIVE, "OK", resetClickListener);
		builder.show();
	}
	
	@Override
	protected final void onConnectSuccess() {
		launchingExternal = false;
		try {
			// With ready set the connect thread is cancelled; if not yet connected the device
			// status read starts the chain, otherwise the thread is cancelled when present.
			if (ready && connectThread != null){
                connectThread.cancel();
            }
			if (!connectedState){
				deviceService.readDeviceStatus();
		    }else {
		    	if (connectThread != null){
		    		connectThread.cancel();
		    	}
		    }
		} catch (RemoteException e) {
	        	e.printStackTrace();
	    }
	}

	@Override
	public final void onStatusMessage(Message msg) {
		// Every status but arg1 13 with arg2 21930 goes to the base class; those pairs step the
		// recovery upload and are not passed on.
		if ((msg.arg1 != 13 || msg.arg2 != 21930)) {
			super.onStatusMessage(msg);
		}
		else {
			/*
			 * If an xml upload is in progress, upload the next chunk
			 */
			try {
				if (uploadRequested) {
					/*
					 * An upload was requested: start it and send the header.
					 */
					Thread.sleep(200);
					fileLength = recoveryOption.length();
					// Example: a recoveryOption of 9000 characters gives 9000 / 4096 = 2, plus 1,
					// so 3 chunks after the header.
					chunkCount = (fileLength / 4096) + 1;
					chunkIndex = 1;
					deviceService.sendXmlSetup(recoveryOption);
					uploadInProgress = true;
					uploadRequested = false;
				}else if (uploadInProgress){
					/*
					 * We are pumping data chunks to the device here now
					 */
					int subStringStart = (chunkIndex - 1) * 4096;
					int subStringEnd = subStringStart + 4096;
					subStringEnd = (subStringEnd>fileLength)?fileLength:subStringEnd;	
					String dataUpload = recoveryOption.substring(subStringStart,subStringEnd);
					deviceService.sendXmlPage(chunkIndex, dataUpload);
					chunkIndex++;
					// After the last chunk, uploadDone waits for the function-complete of
					// WRITE_OPTION_SETTINGS to finish the upload.
					if (chunkIndex > chunkCount){
						uploadDone = true;
						uploadInProgress = false;
					}
				}
			}catch (RemoteException e) {
				e.printStackTrace();
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}	

	@Override
	public final void handleFunctionComplete(Message msg){
		if (msg != null){
			super.handleFunctionComplete(msg);

			/*
			 * After the last chunk has been uploaded, finish the upload.
			 */
			if (uploadDone && msg.arg1 == StatusCode.FUNCTION_COMPLETE.getCode() && msg.arg2 == CommCommand.WRITE_OPTION_SETTINGS.getCode()){
				canExit = false;
				uploadRequested = false;
				uploadDone = false;
				try {
					deviceService.recoverVehicle();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			if (msg != null){
				// READ_VEHICLE complete marks the device connected; RECOVER_VEHICLE complete also
				// clears connectMode and shows the reset dialog.
				if (msg.arg1 == StatusCode.FUNCTION_COMPLETE.getCode() && msg.arg2 == CommCommand.READ_VEHICLE.getCode()){
					connectedState = true;
					dismissProgressDialog();	
				}			
				if (msg.arg1 == StatusCode.FUNCTION_COMPLETE.getCode() && msg.arg2 == CommCommand.RECOVER_VEHICLE.getCode()){
					connectMode = 0;
					connectedState = true;
					dismissProgressDialog();
					try {
						Thread.sleep(200);
						showResetDialog();
					} catch (Exception e) {
					}
				}			
			}
		}
		return;
	}

	/**
	 * Button pressed from menu, use the value to determine which intent is to be launched
	 * @param view the pressed wheel button
	 */
	public void handleWheelButtons(View view) {
		// Clicks are dropped while recovery is needed or a launch is pending.
		if (recoveryNeeded || clickLocked){
			return;
		}
		clickLocked = true;
		wheelButtons = null;
		// Only WheelButtons views are handled; the button's intent name is compared with the
		// string resources to pick the activity.
		if(WheelButtons.class.isInstance(view)){
			Intent intent = null;
			wheelButtons = (WheelButtons) view;
			String intentName = wheelButtons.getIntentName();
			if (intentName.contentEquals(getString(R.string.to_go_digital))){
				intent = new Intent(this,DigitalActivity.class);
			}else if (intentName.contentEquals(getString(R.string.to_go_datamonitor))){
				intent = new Intent(this,PerfActivity.class);
			}else if (intentName.contentEquals(getString(R.string.to_go_tuning))){
				intent = new Intent(this,VigTuning.class);
			}else if (intentName.contentEquals(getString(R.string.to_go_dtcs))){
				intent = new Intent(this,DtcSpy.class);
			}else if (intentName.contentEquals(getString(R.string.to_go_gauges))){
				intent = new Intent(this,AnalogGauges.class);
			}else if (intentName.contentEquals(getString(R.string.to_go_perf))){
				intent = new Intent(this,PerfMeter.class);
			}
			// The button glows even when no activity matched; onPause resets its image.
			wheelButtons.setGlowing();
			if (intent != null){
				pendingIntent = intent;
				launchingExternal = true;
				// Launched with request code -1, which onActivityResult, accepting only 74565,
				// does not handle.
				new ActivityLauncherTask(this).execute(pendingIntent,Integer.valueOf(-1));
			}
		}
	}
	
	@Override
	protected final void readVehicleInfo(Message msg){
		Bundle bundle = msg.getData();
		// The class loader is set before reading the bundle so app classes parcelled in it can be
		// unparcelled; the extra XML is taken before the base class handles the message.
		bundle.setClassLoader(getClassLoader());
		extraXml = bundle.getString("com.sylano.services.xml.ExtraXmlObject");
		super.readVehicleInfo(msg);
		// The VIN is read after the base class has stored the vehicle info.
		vehicleVin = getVehicleInfo().getVin();
		return;
	}
	
	@Override
	protected final void readOptionSettings(Message msg){
		// Marks the device connected before the base handles the option settings, then stops the
		// connect thread; a null thread is skipped and the field is cleared in any case.
		recoverListener = new DialogConfirmListener(this);
		connectedState = true;
		super.readOptionSettings(msg);
		try {
			connectThread.cancel();
		}catch (NullPointerException npe){
		}finally{
			connectThread = null;
		}
		return;
	}

	/**
	 * Receives the edited preferences from the preferences screen and
	 * passes them on to the device service.
	 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only results from showPreferences, launched with request code 74565, are saved to
            // the device service; a null intent returns early.
            if (resultCode != RESULT_OK || requestCode != 74565){
                    return;
            }
            try{
                preferences = (Preferences) data.getParcelableExtra(getResources().getString(R.string.prefs_extr));
                deviceService.savePreferences(preferences); 
            }catch ( NullPointerException e){
                    return;
            }catch ( RemoteException e){
                    e.printStackTrace();
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.splashy_splashy);   
            // The layout switches after 3850 ms, once per launcher.
            new Timer().schedule(splashTask, 3850L);
            // allowBack false and splashActive true hold for the splash phase;
            // SplashFinishRunnable clears splashActive.
            allowBack = false;
            ready = true;
            launchingExternal = true;
            splashActive = true;
    }

	/* Creates the menu items */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.about:
				launchingExternal = true;
				startActivity(new Intent(VigilanteMobileActivity.this,About.class));
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen frees the click lock and restores the pressed button's image.
		clickLocked = false;
		if (wheelButtons != null){
			wheelButtons.resetImage();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		 BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
	     if (btAdapter != null && !btAdapter.isEnabled()){
	    	 launchingExternal = true;
	     }
	}


	@Override
	protected void onStart() {
		super.onStart();

		// The splash view exists only in the splash layout, so once it is replaced the animation
		// is not restarted.
		ImageView splashy = (ImageView) this.findViewById(R.id.splashy);
		if (splashy != null){
			splashAnimation = (AnimationDrawable) splashy.getDrawable();
			splashAnimation.setVisible(true, true);
			splashy.post(new StartRunnable(this));
		}		
	}

	@Override
	protected final void readDeviceInfo(Message msg){
		super.readDeviceInfo(msg);
		// A nonzero connectMode stops the connect thread and reports it through
		// showFlashFileError; either way the device is marked connected and the progress dialog
		// closed.
		if (connectMode != 0){
			if (connectThread != null){
				connectThread.cancel();
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			connectedState = true;
			dismissProgressDialog();	
			showFlashFileError(connectMode);
		}else{
			connectedState = true;
			dismissProgressDialog();
		}
	}
	
	@Override
	protected final void readDeviceStatus(Message msg){
		super.readDeviceStatus(msg);
		// recoveryFlag selects the next read: device info normally, option settings during
		// recovery.
		if (!recoveryFlag){
			try {
				Thread.sleep(500);
				deviceService.readDeviceInfo();
			} catch (RemoteException e) {
				e.printStackTrace();
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
		}else{
			try {
				Thread.sleep(500);
				deviceService.readOptionSettings();

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected final void showPreferences() {
		launchingExternal = true;
		Intent preferencesIntent = new Intent(this, PreferencesActivity.class);
		preferencesIntent.putExtra(getResources().getString(R.string.prefs_extr), (Parcelable) preferences);
		// Request code 74565 routes the result to onActivityResult.
		new ActivityLauncherTask(this).execute(preferencesIntent,Integer.valueOf(74565));
	}
	
	@Override
	public final void onAuthenticated(){
		// Clears connectMode and shows the reset dialog after a short pause; any exception is
		// ignored.
		try {
			Thread.sleep(200);
			connectMode = 0;
			showResetDialog();
		} catch (Exception e) {
		}
	}
}
