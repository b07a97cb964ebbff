/*
 * Base activity that binds to the vehicle communication service, holds a wake lock while in the
 * foreground, and turns the service's status, prompt, error and read-response messages into
 * dialogs and cached data objects. The lifecycle drives the link: onStart registers the receivers
 * and binds, and onResume takes the wake lock, applies preferences, restarts the connect timeout
 * thread and checks the device state. onPause drops dialogs and cached data, onStop unregisters
 * the receivers, and onDestroy unbinds. Connection progress lives in progressDialogHolder and
 * service-driven dialogs live in currentDialog, which the handlers replace only while
 * activityVisible is true. Read responses go by command code and subcode to parsers whose results
 * subclasses fetch through the protected getters, and readDeviceStatus records a VIN that
 * readOptionSettings later matches to build recoveryOption.
 */
package com.sylano.vivid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sylano.services.avi.AddressUtil;
import com.sylano.services.avi.CommCommand;
import com.sylano.services.avi.ICommService;
import com.sylano.services.avi.MessageType;
import com.sylano.services.avi.Preferences;
import com.sylano.services.avi.SCDAQCalcPid;
import com.sylano.services.avi.SCDeviceState;
import com.sylano.services.avi.StatusCode;
import com.sylano.services.xml.DaqOptionsParser;
import com.sylano.services.xml.DeviceInfoParser;
import com.sylano.services.xml.DeviceStatusParser;
import com.sylano.services.xml.FileSlotXmlBuilder;
import com.sylano.services.xml.PowerLevelsXmlReader;
import com.sylano.services.xml.SCDTCInfo;
import com.sylano.services.xml.SCDaqOptions;
import com.sylano.services.xml.SCDeviceInfo;
import com.sylano.services.xml.SCDeviceStatus;
import com.sylano.services.xml.SCHarleyFileOptions;
import com.sylano.services.xml.SCOptionVehicle;
import com.sylano.services.xml.SCPowerLevels;
import com.sylano.services.xml.SCShiftPoints;
import com.sylano.services.xml.SCVehicleInfo;
import com.sylano.services.xml.ShiftScheduleXmlReader;
import com.sylano.services.xml.VehicleInfoParser;
import com.sylano.services.xml.VehicleStatus;
import com.sylano.services.xml.XmlStringParser;

import java.util.ArrayList;

public abstract class AVICommSvcBase extends Activity {

	protected static String baseUrl = "https://portal.example/";
	/**
	 * Holds the connection progress dialog, but readOptionSettings may also put a recovery
	 * AlertDialog here, so code that needs a ProgressDialog must check the type first.
	 */
	public volatile Dialog progressDialogHolder = null;
	protected String userName;
	protected String password;
	protected String errorText = null;
	protected String ignitionHelpText = "Turn the: <br/><b>Ignition Switch</b> to the <b>Ignition</b> position <br/><b>Engine OFF/RUN</b> switch to the <b> RUN</b> position";
	protected String connectFailText = "Unable to connected to the device please verify:<br/><br/><b>Ignition Switch</b> is in the <b>Ignition</b> position <br/><b>Engine OFF/RUN</b> switch is in the <b> RUN</b> position<br/> ";
	protected String mviFailedText = "Looking for MVI Failed";
	protected String connectingText = "Please wait while connecting to the motorcycle";
	protected String pairedMviText = "Unable to located a Paired MVI. Please verify your device's Bluetooth settings and try again";
	protected String defaultDeviceText = "No Default Device not set. Please choose your device from the list to set your default MVI";
	protected String mviLabel = "MVI";
	/**
	 * Static, so the timeout thread is shared by every instance of this activity; a new thread is
	 * only started after checkTimeout has been called on the old one.
	 */
	protected static TimeoutThread connectThread = null;
	PowerManager powerManager;
	PowerManager.WakeLock wakeLock;
	AVICommSvcBase activityRef;
	protected GestureDetector gestureDetector;
	ArrayList<BluetoothDevice> spinnerItems;
	Spinner spinner;
	protected boolean started = false;
	protected boolean activityVisible = false;
	protected boolean canExit = true;
	protected boolean paused = false;
	protected boolean created;
	public boolean ready = false;
	protected boolean launchingExternal = false;
	public boolean recoveryNeeded = false;
	protected boolean allowBack = true;
	protected boolean wakeReleased = false;
	protected boolean dialogsEnabled = true;
	boolean launchedFromWheel = false;
	boolean spareFlag = false;
	boolean demoMode = false;
	boolean connectedFlag = false;
	boolean bluetoothSettingsRequested = false;
	protected boolean splashActive = false;
	protected boolean firstCreation = true;
	protected boolean flingHandled = false;
	protected ProgressDialog progressDialog = null;
	protected Dialog alertDialog = null;
	public ICommService deviceService;
	protected Messenger clientMessenger = null;
	protected Messenger serviceMessenger = null;
	protected Dialog currentDialog;
	/**
	 * Messenger the service replies to; its handler receives both the context and the activity
	 * reference.
	 */
	protected final Messenger replyMessenger = new Messenger(
			new ServiceMessageHandler(this, this));

	protected Preferences preferences;
	private ConnectThread connectThreadHolder;

	/**
	 * Builds the non-cancelable, indeterminate connecting dialog only when none is held, and does
	 * not show it; callers call show() themselves right after.
	 */
	private synchronized void showProgressDialog() {
		if (progressDialogHolder == null) {
			ProgressDialog dialog = new ProgressDialog(AVICommSvcBase.this);
			dialog.setTitle(connectingText);
			dialog.setMessage(Html.fromHtml(ignitionHelpText));
			dialog.setCancelable(false);
			dialog.setIndeterminate(true);
			progressDialogHolder = dialog;
			progressDialogHolder.setOnKeyListener(new MenuKeyListener(this));
		}
	}

	private final int notifyId = 1;
	private final Handler uiHandler = new Handler();
	protected SCDeviceState deviceState = new SCDeviceState();
	public SCHarleyFileOptions fileOptions;
	protected boolean serviceBound = false;
	public boolean connectedState = false;
	protected boolean stateFlag = false;
	protected boolean recoveryFlag = false;
	protected String deviceVin = null;
	public String recoveryOption = null;

	IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

	/**
	 * Synchronized together with getDeviceStateSync so that a state replaced from a service
	 * callback is seen whole by the UI thread.
	 */
	private synchronized void setDeviceState(SCDeviceState state) {
		deviceState = state;
	}

	// Drops a leftover dialog once the service reports something other than a prompt, message or error
	static void dismissStaleDialog(AVICommSvcBase base, MessageType type) {
		if (base.activityVisible && type != MessageType.PROMPT
				&& type != MessageType.MESSAGE && type != MessageType.ERROR
				&& base.currentDialog != null && base.currentDialog.isShowing()) {
			base.currentDialog.dismiss();
			base.currentDialog = null;
		}
	}

	/**
	 * Re-shows a dialog that was hidden, for example across a pause. It returns false when there
	 * is no dialog or the activity is not visible, and true if the dialog is already on screen.
	 */
	static boolean showCurrentDialog(AVICommSvcBase base) {
		boolean shown = true;
		if (base.currentDialog != null && base.activityVisible) {
			if (!base.currentDialog.isShowing()) {
				base.currentDialog.show();
			}
		} else {
			shown = false;
		}
		return shown;
	}

	/**
	 * Releasing only happens if the lock is held. With releaseRequested true, used on the sleep
	 * path, it also marks the link disconnected, unbinds the service and tells the wheel to close
	 * when launched from there; with false, as in onPause, the binding is kept.
	 */
	private void releaseWakeLock(boolean releaseRequested) {
		if (wakeLock != null) {
			try {
				if (wakeLock.isHeld()) {
					wakeLock.release();
					if (releaseRequested) {
						connectedState = false;
						wakeReleased = true;
						unbindVehicleService();
						if (launchedFromWheel) {
							sendCloseWheelBroadcast();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void sendCloseWheelBroadcast() {
		Intent intent = new Intent("CLOSEWHEEL");
		sendBroadcast(intent);
	}

	public static void startSession() {
	}

	public static void endSession() {
	}

	/**
	 * The intent is pinned to this app's package so it resolves to the bundled service.
	 * serviceBound stores bindService's result, so a failed bind leaves it false and the next
	 * onStart or onResume retries.
	 */
	private void bindVehicleService() {
		if (!serviceBound) {
			serviceBound = bindService(
					new Intent("com.sylano.services.avi.VIGService").setPackage(getPackageName()),
					deviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Static handler shared with every TimeoutThread created by reconnectDevice and
	 * restartConnectThread.
	 */
	protected static final Handler connectHandler = new ConnectTimeoutHandler();

	String emptyString = "";

	/**
	 * Stops the pending connect attempt, if one is held, by clearing its running flag and address
	 * and then stopping the thread. Any failure while stopping is ignored.
	 */
	protected synchronized void onConnectSuccess() {
		if (connectThreadHolder != null) {
			Toast.makeText(this, "Successfully Connected!", Toast.LENGTH_SHORT)
					.show();
			connectThreadHolder.running.set(false);
			connectThreadHolder.address = null;
		}
		try {
			if (connectThreadHolder != null && connectThreadHolder.isAlive()) {
				connectThreadHolder.stop();
			}
		} catch (Exception e) {

		}
	}

	protected void onMessage(Message msg) {
	}

	protected void onAuthenticated() {
	}

	protected void onDisconnected() {
	}

	protected void onReady() {
	}

	protected void onServiceStateChanged() {
	}

	protected void onUnknownMessage() {
	}

	final void onDeviceConnectedChanged(SCDeviceState state) {
		setDeviceState(state);
	}

	public final boolean isServiceBound() {
		return serviceBound;
	}

	/**
	 * Values use the WindowManager scale of 0 to 1, the same scale onResume derives from the
	 * stored preference.
	 */
	protected final void setScreenBrightness(float screenBrightness) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = screenBrightness;
		getWindow().setAttributes(lp);
	}

	/**
	 * Keeps the failing command in connectMode, where sendConnectRequest later reads it to pick
	 * the slot pair; both buttons go to the same listener.
	 */
	public final void showFlashFileError(int command) {
		connectMode = command;
		new AlertDialog.Builder(this)
				.setMessage(getResources().getString(StringIds.flash_file_error))
				.setPositiveButton("FIX", fixListener)
				.setNegativeButton("EXIT", fixListener).show();
	}

	/**
	 * Only a ProgressDialog can take a new message; when the holder holds the recovery AlertDialog
	 * the call does nothing.
	 */
	protected final void setProgressMessage(String string) {
		if (progressDialogHolder != null
				&& progressDialogHolder instanceof ProgressDialog) {
			((ProgressDialog) progressDialogHolder).setMessage(string);
		}
	}

	public final void setLaunchingExternal(boolean launchingExternal) {
		this.launchingExternal = launchingExternal;
	}

	/**
	 * When ready, it throws away any old progress dialog, marks the link down, shows a fresh
	 * connecting dialog, replaces the timeout thread and asks the service to connect to its
	 * default device (null address). When not ready, it can only ask the user, and only if the
	 * activity exists and is visible.
	 */
	protected synchronized void reconnectDevice() {
		if (ready) {

			if (progressDialogHolder != null) {
				progressDialogHolder.dismiss();
				progressDialogHolder = null;
			}

			connectedState = false;
			if (progressDialogHolder == null) {
				showProgressDialog();
				progressDialogHolder.show();
			}

			if (connectThread != null) {
				connectThread.checkTimeout();
			}
			connectThread = null;
			connectThread = new TimeoutThread(this, connectHandler);
			connectThread.start();
			try {
				deviceService.connectDevice(null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			if (created && activityVisible) {
				new AlertDialog.Builder(this)
						.setMessage(
								"Bluetooth has disconnected.\nWould you like to attempt to reconnect?")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new ReconnectClickListener(this))
						.setNegativeButton("No",
								new DismissClickListener(this)).create().show();
			}

		}
	}

	/**
	 * The service's button layout code in arg1 picks the buttons: Accept/Decline and Yes/No get
	 * two, and the other layouts get a single OK. All of them report to errorOkListener, and the
	 * text is read from the ERROR extra.
	 */
	public final void handleErrorMessage(android.os.Message msg) {
		AddressUtil key = AddressUtil.fromCode(msg.arg1);
		switch (key) {
		case ACCEPT_DECLINE:
			if (activityVisible) {
				dismissDialog();
				currentDialog = new AlertDialog.Builder(this)
						.setTitle("Error")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(msg.getData().getString("ERROR"))
						.setPositiveButton("Accept", errorOkListener)
						.setNegativeButton("Decline", errorOkListener).show();
			}
			break;
		case EXIT_OTHER:
			if (activityVisible) {
				dismissDialog();
				currentDialog = new AlertDialog.Builder(this)
						.setTitle("Error")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(msg.getData().getString("ERROR"))
						.setPositiveButton("OK", errorOkListener).show();
			}
			break;
		case NONE:
			if (activityVisible) {
				dismissDialog();
				currentDialog = new AlertDialog.Builder(this)
						.setTitle("Error")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(msg.getData().getString("ERROR"))
						.setPositiveButton("OK", errorOkListener).show();
			}
			break;
		case OK_TO_CONTINUE:
			if (activityVisible) {
				dismissDialog();
				currentDialog = new AlertDialog.Builder(this)
						.setTitle("Error")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(msg.getData().getString("ERROR"))
						.setPositiveButton("OK", errorOkListener).show();
			}
			break;
		case OK_TO_EXIT:
			if (activityVisible) {
				dismissDialog();
				currentDialog = new AlertDialog.Builder(this)
						.setTitle("Error")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(msg.getData().getString("ERROR"))
						.setPositiveButton("OK", errorOkListener).show();
			}
			break;
		case OK_TO_RESET:
			if (activityVisible) {
				dismissDialog();
				currentDialog = new AlertDialog.Builder(this)
						.setTitle("Error")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(msg.getData().getString("ERROR"))
						.setPositiveButton("OK", errorOkListener).show();
			}
			break;
		case YES_NO:
			if (activityVisible) {
				dismissDialog();
				currentDialog = new AlertDialog.Builder(this)
						.setTitle("Error")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(msg.getData().getString("ERROR"))
						.setPositiveButton("Yes", errorOkListener)
						.setNegativeButton("No", errorOkListener).show();
			}
			break;
		}
	}

	public void onStatusMessage(android.os.Message msg) {
	}

	/**
	 * The timeout thread and connecting dialog are restarted only while ready, not yet connected
	 * and not told to skip. Otherwise the old thread is checked and dropped and any dialog is
	 * dismissed, though the holder is kept.
	 */
	public final void restartConnectThread() {
		if (ready && !connectedState && !skipConnect) {
			if (connectThread != null) {
				connectThread.checkTimeout();
			}
			connectThread = null;
			connectThread = new TimeoutThread(this, connectHandler);
			if (progressDialogHolder != null) {
				progressDialogHolder.dismiss();
			}
			progressDialogHolder = null;
			showProgressDialog();
			progressDialogHolder.show();

			connectThread.start();
		} else {
			if (connectThread != null) {
				connectThread.checkTimeout();
			}
			connectThread = null;
			if (progressDialogHolder != null) {
				progressDialogHolder.dismiss();
			}
		}
	}

	/**
	 * Shows an informational dialog with no buttons, skipped while the connection progress dialog
	 * is on screen, so connect progress is never covered.
	 */
	public void handlePromptMessage(android.os.Message msg) {
		if (activityVisible && (progressDialogHolder == null
				|| !progressDialogHolder.isShowing())) {
			dismissDialog();
			currentDialog = new AlertDialog.Builder(this)
					.setTitle("")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(msg.getData().getString(MessageType.MESSAGE.name()))
					.show();
		}
	}

	/**
	 * Setting connectedState here is what later stops restartConnectThread from starting another
	 * timeout thread; it happens only if a progress dialog was ever held.
	 */
	protected final void dismissProgressDialog() {
		if (progressDialogHolder != null) {
			dismissDialog();
			progressDialogHolder.dismiss();
			connectedState = true;
		}

	}

	/**
	 * Sorts status messages by the code in arg1. For PERCENT_COMPLETE, arg2 carries either a
	 * percentage or, at 0x0E00 and above, a code that is shown in hex: arg2 = 0x0E01 shows "e01",
	 * while arg2 = 45 goes to handleProgressMessage.
	 */
	public final void handleStatusMessage(android.os.Message msg) {
		StatusCode statusCode = StatusCode.fromCode(msg.arg1);
		switch (statusCode) {
		case FUNCTION_COMPLETE:
			handleFunctionComplete(msg);
			break;
		case PERCENT_COMPLETE:
			if (msg.arg2 >= 0x0E00) {
				currentDialog = new AlertDialog.Builder(this)
						.setTitle("Error")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(Integer.toHexString(msg.arg2))
						.setPositiveButton("OK", errorOkListener).show();
			} else {
				handleProgressMessage(msg);
			}
			break;
		case UNKNOWN_FUNCTION:
			try {
				deviceService.rebootDevice();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		case SLEEP:
			handleSleepMessage(msg);
			break;
		}
	}

	/**
	 * Sleep means the device went away, so the wake lock is released with the full teardown:
	 * disconnected, unbound and the wheel closed.
	 */
	public void handleSleepMessage(android.os.Message msg) {
		releaseWakeLock(true);

	}

	private DialogInterface.OnClickListener errorOkListener = new DemoPromptListener(
			this);
	private BroadcastReceiver appReceiver;

	/**
	 * Clears both the service dialog and the progress bar. The pending recovery is cleared only
	 * when the completed function in arg2 is the vehicle recovery command.
	 */
	public void handleFunctionComplete(android.os.Message msg) {
		if (currentDialog != null && currentDialog.isShowing()) {
			currentDialog.dismiss();
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (msg != null && msg.arg1 == StatusCode.FUNCTION_COMPLETE.getCode() && msg.arg2 == CommCommand.RECOVER_VEHICLE.getCode()) {
			recoveryNeeded = false;
		}
	}

	public final boolean isStarted() {
		return started;
	}

	/**
	 * A missing service or a failed call falls back to a reset state, so the result is then false
	 * instead of an exception. The stored state is read back under the lock.
	 */
	protected final boolean checkDeviceState() {

		try {
			String stateText = deviceService.getDeviceState();
			setDeviceState(new SCDeviceState(stateText));
		} catch (Exception e) {
			SCDeviceState deviceState = new SCDeviceState();
			deviceState.reset();
			setDeviceState(deviceState);
		}
		return getDeviceStateSync().isReady();
	}

	protected final SCDeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	/**
	 * The bar is created lazily with a maximum of 100 and shown only when its status text is not
	 * empty and does not contain "Please Wait". arg2 = 45 moves the bar to 45, and any value of
	 * 100 or more dismisses it.
	 */
	public void handleProgressMessage(android.os.Message msg) {
		if (activityVisible) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMax(100);
				progressDialog.setTitle("Current Progress");
				progressDialog.setIcon(android.R.drawable.ic_popup_sync);
			}
			if (!progressDialog.isShowing()) {
				String status = msg.getData().getString("STATUS");
				if ("".equals(status) || status.contains("Please Wait")) {
					return;
				}
				progressDialog.setTitle(status);
				progressDialog.show();
			}
			if (msg.arg2 >= 100) {
				progressDialog.dismiss();
			} else {
				progressDialog.setProgress(msg.arg2);
			}
		}
	}

	protected final SCVehicleInfo getVehicleInfo() {
		return vehicleInfo;
	}

	/**
	 * Mirrors handleErrorMessage for prompts but uses okListener and the PROMPT extra. It also
	 * holds back while the connecting dialog is visible. OK_TO_EXIT is routed to
	 * handlePromptDialog, and EXIT_OTHER shows no buttons.
	 */
	public void handlePromptRequest(android.os.Message msg) {
		AddressUtil key = AddressUtil.fromCode(msg.arg1);
		switch (key) {
		case ACCEPT_DECLINE:
			if (activityVisible && (progressDialogHolder == null || !progressDialogHolder.isShowing())) {
				dismissDialog();
				currentDialog = new AlertDialog.Builder(this)
						.setTitle("")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(
								msg.getData().getString(MessageType.PROMPT.name()))
						.setPositiveButton("Accept", okListener)
						.setNegativeButton("Decline", okListener).show();
			}
			break;
		case EXIT_OTHER:
			if (activityVisible && (progressDialogHolder == null || !progressDialogHolder.isShowing())) {
				dismissDialog();
				currentDialog = new AlertDialog.Builder(this)
						.setTitle("")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(
								msg.getData().getString(MessageType.PROMPT.name()))
						.show();
			}
			break;
		case NONE:
			if (activityVisible && (progressDialogHolder == null || !progressDialogHolder.isShowing())) {
				dismissDialog();
				currentDialog = new AlertDialog.Builder(this)
						.setTitle("")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(
								msg.getData().getString(MessageType.PROMPT.name()))
						.setPositiveButton("OK", okListener).show();
			}
			break;
		case OK_TO_CONTINUE:
			if (activityVisible && (progressDialogHolder == null || !progressDialogHolder.isShowing())) {
				dismissDialog();
				currentDialog = new AlertDialog.Builder(this)
						.setTitle("")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(
								msg.getData().getString(MessageType.PROMPT.name()))
						.setPositiveButton("OK", okListener).show();
			}
			break;
		case OK_TO_EXIT:
			handlePromptDialog(msg);
			break;
		case OK_TO_RESET:
			if (activityVisible && (progressDialogHolder == null || !progressDialogHolder.isShowing())) {
				dismissDialog();
				currentDialog = new AlertDialog.Builder(this)
						.setTitle("")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(
								msg.getData().getString(MessageType.PROMPT.name()))
						.setPositiveButton("OK", okListener).show();
			}
			break;
		case YES_NO:
			if (activityVisible && (progressDialogHolder == null || !progressDialogHolder.isShowing())) {
				dismissDialog();
				currentDialog = new AlertDialog.Builder(this)
						.setTitle("")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(
								msg.getData().getString(MessageType.PROMPT.name()))
						.setPositiveButton("Yes", okListener)
						.setNegativeButton("No", okListener).show();
			}
			break;
		}
	}

	protected SCDeviceInfo deviceInfo;

	protected final SCDeviceStatus getDeviceStatus() {
		return deviceStatus;
	}

	/**
	 * Same prompt layout as the OK cases, but the answer goes to errorListener.
	 */
	public void handlePromptDialog(android.os.Message msg) {
		if (activityVisible && (progressDialogHolder == null || !progressDialogHolder.isShowing())) {
			dismissDialog();
			currentDialog = new AlertDialog.Builder(this)
					.setTitle("")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(msg.getData().getString(MessageType.PROMPT.name()))
					.setPositiveButton("OK", errorListener).show();
		}
	}

	protected final SCDTCInfo getDtcInfo() {
		return dtcInfo;
	}

	/**
	 * Picks the parser by matching both arg1 and arg2 against a command's code and subcode; pairs
	 * that match none are ignored. Shift points are parsed here directly and set to null on any
	 * parse failure.
	 */
	public final void handleReadResponse(android.os.Message msg) {
		if (msg.arg1 == CommCommand.READ_OPTION_SETTINGS.getCode()
				&& msg.arg2 == CommCommand.READ_OPTION_SETTINGS.getSubCode()) {
			readOptionSettings(msg);
		} else if (msg.arg1 == CommCommand.READ_OPTION_SETTINGS_ADV.getCode()
				&& msg.arg2 == CommCommand.READ_OPTION_SETTINGS_ADV.getSubCode()) {
			Bundle dataBundle = msg.getData();
			dataBundle.setClassLoader(getClassLoader());
			String schedule = dataBundle
					.getString("com.sylano.services.xml.ExtraXmlObject");
			try {
				shiftPoints = (SCShiftPoints) (new ShiftScheduleXmlReader(
						schedule)).parse();
			} catch (Exception e) {
				e.printStackTrace();
				shiftPoints = null;
			}
		} else if (msg.arg1 == CommCommand.READ_DTC.getCode()
				&& msg.arg2 == CommCommand.READ_DTC.getSubCode()) {
			readDtc(msg);
		} else if (msg.arg1 == CommCommand.READ_INFO.getCode()
				&& msg.arg2 == CommCommand.READ_INFO.getSubCode()) {
			readDeviceInfo(msg);
		} else if (msg.arg1 == CommCommand.READ_VEHICLE_INFO.getCode()
				&& msg.arg2 == CommCommand.READ_VEHICLE_INFO.getSubCode()) {
			readVehicleInfo(msg);
		} else if (msg.arg1 == CommCommand.READ_STATUS.getCode()
				&& msg.arg2 == CommCommand.READ_STATUS.getSubCode()) {
			readDeviceStatus(msg);
		} else if (msg.arg1 == CommCommand.DAQ_REQ_ADV.getCode()
				&& msg.arg2 == CommCommand.DAQ_REQ_ADV.getSubCode()) {
			readDaqOptions(msg);
		}

	}

	private SCDTCInfo dtcInfo;

	protected final SCDaqOptions getDaqOptions() {
		return daqOptions;
	}

	/**
	 * Guarded by serviceBound because unbinding a connection that is not bound throws; the flag is
	 * then cleared so later calls do nothing.
	 */
	final void unbindVehicleService() {
		if (serviceBound) {
			unbindService(deviceConnection);
			serviceBound = false;
		}
	}

	/**
	 * The class loader is set before reading so the bundle can unmarshal the app's own classes;
	 * the other read methods do the same.
	 */
	protected void readVehicleInfo(Message msg) {
		Bundle dataBundle = msg.getData();
		dataBundle.setClassLoader(getClassLoader());
		String vehicleInfoXml = dataBundle
				.getString("com.sylano.services.xml.ExtraXmlObject");
		vehicleInfo = (new VehicleInfoParser(vehicleInfoXml)).parseVehicleInfo();
	}

	/**
	 * While an operation forbids exit, Back only shows a toast. Otherwise finishing is set, so
	 * onUserLeaveHint will not broadcast the wheel close, and launchingExternal is cleared.
	 */
	@Override
	public void onBackPressed() {
		if (!canExit) {
			Toast.makeText(this,
					"Please wait until the current operation is complete", Toast.LENGTH_LONG).show();
		} else {
			finishing = true;
			launchingExternal = false;
			super.onBackPressed();
		}
	}

	private boolean finishing = false;

	protected DialogInterface.OnClickListener okListener = new DeviceChoiceListener(
			this);

	protected ServiceConnection deviceConnection = new AviServiceConnection(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the portal address; the setting portal.url points it elsewhere (e.g. at this machine)
		baseUrl = System.getProperty("portal.url", "https://portal.example") + "/";
		try {
			// An intent without extras makes getExtras return null; the exception is swallowed and
			// launchedFromWheel stays false.
			Bundle extras = getIntent().getExtras();
			if (extras.getBoolean("LAUNCHED_FROM_WHEEL")) {
				launchedFromWheel = true;
			}
		} catch (Exception e) {
			// eat exception
		}

		created = true;
		activityRef = this;
		appReceiver = new BatteryLevelReceiver(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The same item id is matched in onOptionsItemSelected.
		menu.add(Menu.NONE, -65535, Menu.NONE, "Device List");
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityVisible = false;
		if (serviceBound) {
			unbindVehicleService();
		}
	}

	/**
	 * Opening the device list or preferences sets launchingExternal first, so onUserLeaveHint does
	 * not exit the process when the other screen takes over.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (-65535 == item.getItemId()) {
			final Intent intent = new Intent(
					"com.sylano.services.avi.action.DEVICE_LIST");
			launchingExternal = true;
			intent.putExtra("LAUNCHED_FROM_WHEEL", true);
			startActivity(intent);
		} else if (ViewIds.menu_preferences == item.getItemId()) {
			launchingExternal = true;
			showPreferences();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	protected void showPreferences() {
	}

	/**
	 * Only the wake lock is dropped here, not the binding. All cached parsed data is cleared, so
	 * the getters return null until the service sends fresh read responses.
	 */
	@Override
	protected void onPause() {
		releaseWakeLock(false);
		if (progressDialogHolder != null) {
			progressDialogHolder.dismiss();
		}
		progressDialogHolder = null;
		this.powerLevels = null;
		this.vehicleInfo = null;
		this.dtcInfo = null;
		this.deviceInfo = null;
		this.deviceStatus = null;
		this.shiftPoints = null;
		this.daqOptions = null;
		super.onPause();
		activityVisible = false;
	}

	/**
	 * Binding is asynchronous, so deviceService may still be null here; checkDeviceState then
	 * falls back to a reset state and the connect call is skipped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		System.gc();
		activityVisible = true;

		if (!serviceBound) {
			bindVehicleService();
		}
		launchingExternal = false;
		try {
			if (wakeLock == null) {
				powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(
						PowerManager.FULL_WAKE_LOCK,
						"Wake");

			}
			wakeReleased = false;
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
		} catch (Exception e) {
			wakeLock = null;
		}
		if (preferences != null) {

			SCDAQCalcPid.calibration = preferences.getCalibration();

			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// The stored value is a percentage: 75 becomes a brightness of 0.75.
			lp.screenBrightness = (float) preferences.getValueB() / 100f;
			getWindow().setAttributes(lp);
		}
		if (wakeReleased)
			wakeReleased = false;
		restartConnectThread();
		if (checkDeviceState()) {
			onConnectSuccess();
		} else if (deviceService != null) {
			try {
				deviceService.connectDevice(null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reloads the state and preferences from the service and then either finishes the connect or
	 * asks the service to connect; any failure, including no service yet, is ignored.
	 */
	protected final void refreshDeviceState() {
		try {
			deviceState = new SCDeviceState(deviceService.getDeviceState());
			Toast.makeText(getBaseContext(), deviceState.toString(),
					Toast.LENGTH_LONG);
			preferences = deviceService.getPreferences();
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = (float) preferences.getValueB() / 100f;
			getWindow().setAttributes(lp);
			if (deviceState.isReady()) {
				onConnectSuccess();
			} else {
				deviceService.connectDevice(null);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * The receivers registered here must match the unregister calls in onStop, which Android
	 * requires to be paired.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		IntentFilter filter = new IntentFilter(
				"com.sylano.services.avi.action.DEVICE_CHANGED");
		filter.addAction("android.intent.action.SCREEN_OFF");
		registerReceiver(statusReceiver, filter);
		registerReceiver(appReceiver, batteryFilter);
		activityVisible = true;
		bindVehicleService();
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityVisible = false;
		unregisterReceiver(statusReceiver);
		unregisterReceiver(appReceiver);
	}

	/**
	 * Unless another screen of this app is being launched, leaving the app unbinds, optionally
	 * closes the wheel, finishes and ends the whole process.
	 */
	@Override
	public void onUserLeaveHint() {
		if (!launchingExternal) {
			unbindVehicleService();
			if (launchedFromWheel && !finishing) {
				sendCloseWheelBroadcast();
			}
			finish();
			System.exit(0);
		}
		super.onUserLeaveHint();
	}

	public boolean skipConnect = false;
	private SCPowerLevels powerLevels;
	protected SCDeviceStatus deviceStatus;
	private SCShiftPoints shiftPoints;
	private SCDaqOptions daqOptions;
	protected SCVehicleInfo vehicleInfo;
	public boolean requestFlag = false;

	protected synchronized void syncState() {
	}

	/**
	 * XML containing FileSlotOptions is treated as recovery file options and searched for the
	 * vehicle whose VIN equals deviceVin, which readDeviceStatus sets. Any other XML is read as
	 * power levels. recoveryOption is not reset here, so a value from an earlier call also brings
	 * up the recovery prompt.
	 */
	protected void readOptionSettings(Message msg) {
		Bundle dataBundle = msg.getData();
		dataBundle.setClassLoader(getClassLoader());
		String optionsXml = dataBundle
				.getString("com.sylano.services.xml.ExtraXmlObject");
		try {
			if (optionsXml.contains("FileSlotOptions")) {
				fileOptions = (SCHarleyFileOptions) new XmlStringParser(
						optionsXml).parse();
				ArrayList<SCOptionVehicle> optionList = fileOptions.vehicles;
				for (SCOptionVehicle optionVehicle : optionList) {
					if(optionVehicle.getVin() == null)
						continue;
					// Only the first option of the first matching vehicle is used to build the
					// recovery XML.
					if (optionVehicle.getVin().contentEquals(deviceVin.trim())) {
						FileSlotXmlBuilder builder = new FileSlotXmlBuilder(
								optionVehicle.getOptions().get(0),
								optionVehicle.getNumber());
						recoveryOption = builder.buildXml();
						break;
					}
				}
				if (recoveryOption != null && activityVisible) {
					dismissDialog();
					if (progressDialogHolder != null) {
						progressDialogHolder.dismiss();
					}
					progressDialogHolder = null;
					// The recovery prompt replaces the connection dialog in progressDialogHolder,
					// so handlePromptRequest and handlePromptMessage stay quiet while it shows.
					progressDialogHolder = new AlertDialog.Builder(this)
							.setTitle("")
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(
									"Device is in a Recovery State. Press OK to Recover Vehicle")
							.setPositiveButton("OK", recoverListener).show();
				}
			} else {
				// Any exception from either branch leaves powerLevels null.
				powerLevels = (new PowerLevelsXmlReader(optionsXml))
						.readPowerLevels();
			}
		} catch (Exception e) {
			e.printStackTrace();
			powerLevels = null;
		}
	}

	protected final synchronized SCDeviceState getDeviceStateSync() {
		return deviceState;
	}

	protected void readDtc(Message msg) {
		Bundle dataBundle = msg.getData();
		dataBundle.setClassLoader(getClassLoader());
		dataBundle.getString("com.sylano.services.xml.ExtraXmlObject");
		// Unlike the other readers, DTC data arrives as a Parcelable under the same key instead of
		// an XML string.
		dtcInfo = (SCDTCInfo) dataBundle
				.getParcelable("com.sylano.services.xml.ExtraXmlObject");
	}

	protected void readDeviceInfo(Message msg) {
		Bundle dataBundle = msg.getData();
		dataBundle.setClassLoader(getClassLoader());
		String deviceInfoXml = dataBundle
				.getString("com.sylano.services.xml.ExtraXmlObject");
		deviceInfo = (new DeviceInfoParser(deviceInfoXml)).parseDeviceInfo();
	}

	protected final void dismissDialog() {
		if (currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}
	}

	protected void readDaqOptions(Message msg) {
		Bundle dataBundle = msg.getData();
		dataBundle.setClassLoader(getClassLoader());
		String optionsXml = dataBundle
				.getString("com.sylano.services.xml.ExtraXmlObject");
		daqOptions = (new DaqOptionsParser(optionsXml)).parseDaqOptions();
	}

	protected void readDeviceStatus(Message msg) {
		Bundle dataBundle = msg.getData();
		dataBundle.setClassLoader(getClassLoader());
		String deviceStatusXml = dataBundle
				.getString("com.sylano.services.xml.ExtraXmlObject");
		deviceStatus = (new DeviceStatusParser(deviceStatusXml))
				.parseDeviceStatus();
		// When several entries qualify, the last one wins deviceVin; 0x85 sets the recovery flag,
		// while 0x88 is passed over.
		for (final VehicleStatus status : (ArrayList<VehicleStatus>) deviceStatus.getItems()) {
			// Codes 0x80-0x8F (except 0x88) mark a device waiting for recovery
			if (status.getEnumValue() >= 0x80 && status.getEnumValue() <= 0x8F) {
				if(status.getEnumValue() != 0x88){
				recoveryFlag = true;
				deviceVin = status.getVin();
				}
			} else if (status.getEnumValue() == 0xCA || status.getEnumValue() == 0xC7) {
				if (activityVisible) {
					dismissDialog();
					currentDialog = new AlertDialog.Builder(this)
							.setTitle("")
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(
									"Please Disconnect the LINQ and connect to Internet Update")
							.setPositiveButton("OK", null).show();
				}
			}
		}
	}

	private final BroadcastReceiver statusReceiver = new DeviceStateReceiver(
			this);
	protected int connectMode = 0;
	private DialogInterface.OnClickListener exitListener = new FinishListener(
			this);
	protected DialogInterface.OnClickListener loginListener = new LoginDialogListener(
			this);
	private DialogInterface.OnClickListener fixListener = new StartListener(
			this);
	protected DialogInterface.OnClickListener recoverListener = new DisconnectConfirmListener(
			this);

	/**
	 * In simulation mode the login is skipped and the connect request is sent at once; if that
	 * check fails, the login dialog is shown anyway.
	 */
	public void showLoginDialog() {
		try {
			if(deviceService.isSimulationMode()){
				sendConnectRequest();
				return;
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
		View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(LayoutIds.logindialog, null);
		AlertDialog alertDialog = new AlertDialog.Builder(AVICommSvcBase.this)
				.setTitle("Login").setView(layout)
				.setPositiveButton("Register", loginListener)
				.setNegativeButton("Login", loginListener).setCancelable(false)
				.show();
		// The fields are looked up after show(), once the dialog's content view exists.
		final TextView uName = (TextView) alertDialog
				.findViewById(ViewIds.UserName);
		final TextView pass = (TextView) alertDialog
				.findViewById(ViewIds.Password);
		CheckBox store = (CheckBox) alertDialog
				.findViewById(ViewIds.saveCredentials);
		SharedPreferences creds = getPreferences(Activity.MODE_PRIVATE);
		try {
			final String name = creds.getString("username", "");
			final String pas = creds.getString("password", "");
			// The fields are filled, and the save box checked, only when both a stored name and a
			// stored password are present.
			if (name.contentEquals("") || pas.contentEquals("")) {
			} else {
				store.setChecked(true);
				uName.setText(name);
				pass.setText(pas);
			}

		} catch (Exception e) {

		}
	}

	protected void onReset() {
	}

	protected void onRefresh() {
	}

	protected void onClose() {
	}

	/**
	 * Nothing is sent unless connectAttempt is set. The defaults are wide 2 and narrow 1:
	 * connectMode 3858 gives wide 3, narrow 1; 3873 gives wide 2, narrow 2; any unlisted mode
	 * sends 0 and 0.
	 */
	protected void sendConnectRequest() {
		int wideBand = 2;
		int narrowBand = 1;
		if (connectAttempt) {
			// The connect mode selects the slot pair sent along with the request
			switch (connectMode) {
			case 3856:
				wideBand = 1;
				break;
			case 3857:
				break;
			case 3858:
				wideBand = 3;
				break;
			case 3872:
				wideBand = 1;
				narrowBand = 2;
				break;
			case 3873:
				narrowBand = 2;
				break;
			case 3874:
				narrowBand = 2;
				wideBand = 3;
				break;
			default:
				narrowBand = 0;
				wideBand = 0;
				break;
			}
			try {
				// Message 1 to the progress handler comes before the progress text is changed; the
				// device serial comes from the last parsed device info.
				bluetoothHandler.sendEmptyMessage(1);
				setProgressMessage("Connecting to the Web");
				deviceService.setSlot(connectMode, wideBand, narrowBand,
						deviceInfo.getSerial());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	protected boolean connectAttempt = false;
	private String facebookAppId = "YOUR_FACEBOOK_APP_ID";
	private String facebookPermission = "publish_stream";
	private DialogInterface.OnClickListener errorListener = new DemoPromptListener(
			this);
	protected DialogInterface.OnClickListener recoveryListener = new BluetoothPromptListener(
			this);
	/**
	 * Target of the empty message 1 sent when a connect request starts.
	 */
	protected Handler bluetoothHandler = new ProgressHandler(this);
}
