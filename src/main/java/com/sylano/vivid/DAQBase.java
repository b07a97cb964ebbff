/*
 * Drives a connection sequence through service completion messages: onReady and onConnectSuccess
 * ask the device service for device info, the READ_INFO completion asks for vehicle info, and the
 * READ_VEHICLE_INFO completion calls requestPids. requestPids either asks the vehicle for its PID
 * list or, when pids is already set, starts the DAQ directly. The DAQ_REQUEST_PIDS completion then
 * loads the list and starts, unless the service is busy, in which case the DAQ options are read
 * first and readDaqOptions does the loading. The pids list is shared by every lookup method and
 * cleared on destroy. disconnect undoes startListening on destroy, before a log recording, and on
 * pause unless wakeReleased is set.
 */
package com.sylano.vivid;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sylano.logging.DaqLogger;
import com.sylano.services.avi.AddressUtil;
import com.sylano.services.avi.CommCommand;
import com.sylano.services.avi.MessageType;
import com.sylano.services.avi.SCDAQCalcPid;
import com.sylano.services.avi.SCDAQConfig;
import com.sylano.services.avi.SCDAQPid;
import com.sylano.services.avi.StatusCode;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Base activity for data acquisition. It loads the PID list from the device service, marks
 * duplicate keys, then listens for DAQ broadcasts and, when enabled, for GPS updates. Subclasses
 * supply the gauge map, the config sending, the value handling and the layout saving.
 */
public abstract class DAQBase extends AVICommSvcBase implements LocationListener, GpsStatus.Listener {
	/**
	 * Shared PID list read by every lookup here; null before loadPids and after onDestroy, and it
	 * gains the calculated PIDs when useExtraPids is set.
	 */
	public List pids = null;
	protected List extraPids = null;
	protected BroadcastReceiver receiver;

	/**
	 * True only after readDaqOptions runs; onPrepareOptionsMenu adds the DAQ Options item while it
	 * is set, and a PID-list completion clears it.
	 */
	private boolean vehicleConnected;
	AlertDialog messageDialog = null;
	DaqOptionsDialog optionsDialog = null;
	protected boolean useSomething = false;
	protected boolean useGps = false;
	/**
	 * When set, loadPids drops PIDs whose key is null; onCreate forces it false before the base
	 * class is created.
	 */
	protected boolean skipNullPids = false;
	protected boolean autoStart = true;
	protected SCDAQConfig config = new SCDAQConfig();
	protected boolean useExtraPids = false;
	public DaqLogger recorder;
	protected boolean recording;
	private LocationManager locationManager ;
	/**
	 * The receiver filter built in onCreate accepts these three actions.
	 */
	private static final String BROADCAST_ACTION = "com.sylano.services.avi.DAQMessage";
	private static final String DEMO_ACTION = "com.sylano.services.avi.DAQDEMO";
	private static final String SENOR_ACTION = "com.sylano.services.avi.DAQSENOR";
	/**
	 * Set once loadPids receives a non-null list from the service.
	 */
	protected boolean pidsLoaded = false;
	/**
	 * Stays DIESEL whenever the service returns null, a blank string, or throws.
	 */
	protected String fuelType = "DIESEL";	
	IntentFilter filter;
	protected boolean dataReady = false;
	String xmlObject;
	/**
	 * Minus one until loadPids reads the service version.
	 */
	protected int protocol = -1;
	protected String logPrefix = "DAQBase";
	
	/**
	 * Sends each option set in the DAQ options dialog to the device.
	 */
	OnOptionSetListener eventListener = new OptionListener(this);
	boolean diagnosticsSent = false;
	/**
	 * Raised by onConnectSuccess just before readDeviceInfo and lowered by the first READ_INFO
	 * completion that follows.
	 */
	boolean requestingDeviceInfo = false;
	boolean deviceInfoReady = false;
	protected double speedValue = 0.0;
	protected double distanceValue = 0.0;
	double stopPidValue;
	double startPidValue;

	protected static void resetState() {

	}

	/**
	 * Fetches the list, appends calculated PIDs when enabled, then makes one pass that marks
	 * duplicate keys and, with skipNullPids, drops keyless entries; protocol and fuel type are
	 * read afterwards even when the list is null.
	 */
	private void loadPids() {
		try {
			pids = deviceService.getPids();
			if (useExtraPids) {
				extraPids = deviceService.getCalcPids();
				if ((pids != null) && (extraPids != null) && (extraPids.size() > 0)) {
					// Each calculated PID's linkPids receives the whole merged list.
					pids.addAll(extraPids);
					int max =pids.size();
					
					for(int i=0;i<max;i++) {
						SCDAQPid pid = (SCDAQPid) pids.get(i);
						if(pid instanceof SCDAQCalcPid) {
							((SCDAQCalcPid) pid).linkPids(pids);
						}
					}
				}
			}
			if (pids != null) {
				int max = pids.size();
				Hashtable hashtable = new Hashtable();
				for (int i = 0; i < max; i++) {
					SCDAQPid pid = (SCDAQPid) pids.get(i);

					String key = pid.getKey();
					// The first PID with a key stays in the table. A later PID with that key is
					// marked itself if its state is 1, otherwise the stored one is marked; e.g. A
					// (state 0) then B (state 1) marks B, but B (state 2) marks A. The table is
					// not updated, so a third match is compared with A again.
					if (key != null && hashtable.containsKey(key)) {
						SCDAQPid temp = (SCDAQPid) hashtable.get(key);
						if (temp != null) {
							if (pid.getState() ==1) {
								pid.markDuplicate();
							} else {
								temp.markDuplicate();
							}
						}
					} else if (key != null) {
						hashtable.put(key, pid);
					}
					if (skipNullPids) {
						if (key == null) {
							// Stepping i and max back after remove keeps the index on the element
							// that slid into slot i.
							pids.remove(i);
							i--;
							max--;
						}
					}

				}
				// Loading succeeded, so the progress text moves on to waiting for the vehicle.
				dismissProgressDialog();
				setProgressMessage("Waiting to connect to vehicle...");
				pidsLoaded = true;
			}
			if (deviceService != null) {
				protocol = deviceService.getVersion();

			}
			if (deviceService != null) {
				try {
					fuelType = deviceService.getFuelType();
					if (fuelType == null) {
						fuelType = "DIESEL";
					} else if (fuelType.trim().equals("")) {
						fuelType = "DIESEL";
					}
				} catch (Exception e) {
					fuelType = "DIESEL";
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void requestPids() {
		// request the pids from the vehicle, or start the DAQ when they are already loaded
		try {

			if ((deviceService != null) && (pids == null)) {
				setProgressMessage("Requesting PIDs From Vehicle");
				// connectThread must already exist here, and device info must be set, since both
				// are dereferenced.
				connectThread.resetTimer();
				String vehicle = getDeviceInfo().getOem();
				deviceService.requestPidList(vehicle);
			} else if (pids != null) {
				// With PIDs already loaded no new request is made; the DAQ starts at once.
				dismissProgressDialog();
				startDaq();
			}
		} catch (RemoteException e2) {
		}
		
	}

	/**
	 * Each step has its own try, so a failed stopDaq still unregisters the receiver. Unregistering a
	 * receiver that is not registered throws IllegalArgumentException, which is ignored here.
	 */
	private void disconnect() {
		try {
			deviceService.stopDaq();
			if(useGps) {
				if(locationManager != null) {
					locationManager.removeUpdates(this);
				}
			}
		} catch (Exception e) {

		}
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {

		}
	}
	
	


	// packs a mode and pid number into one value, flagged by the top bit
	protected static long pidKey(int modeInt, int pidInt) {
		// Example: mode 1, pid 0x0C gives bit 63 | 0x10000 | 0x0C = 0x800000000001000C. Only the
		// pid is masked to 16 bits; the mode is shifted as given.
		long mode = modeInt;
		long result = 0x1;
		result = (result << 63);
		mode = (mode << 16);
		pidInt = pidInt & 0xFFFF;
		result = result | mode;
		result = result | pidInt;
		return result;
	}

	/**
	 * True when bit 63 is set, which marks pidKey values; any negative long also counts as
	 * packed.
	 */
	private static boolean isPacked(long candidate) {
		long firstBit = candidate >>> 63;
		firstBit = firstBit & 0x1;
		if (firstBit == 0x1) {
			return true;
		} else {
			return false;
		}

	}
	

	protected static void bindVehicleService() {

	}

	/**
	 * Starts the DAQ only once a non-empty PID list exists. It clears autoStart, builds the
	 * gauge map, sends the config, waits 200 ms, registers for broadcasts, and then dismisses the progress dialog.
	 */
	protected final synchronized void startDaq() {
		if ((pids != null) && (pids.size() > 0)) // check that pids have been
													// loaded
		{
			autoStart = false;
			buildGaugeMap();
			sendConfig();
			try {
				// startListening catches its own exceptions, so the toast path is reached by an
				// interrupted sleep.
				Thread.sleep(200);
				startListening();
			} catch (Exception e1) {
				Toast.makeText(getApplicationContext(), "Error Starting DAQ: ", Toast.LENGTH_LONG).show();
				dismissDialog();
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	protected abstract void buildGaugeMap();

	protected abstract void sendConfig();

	public final void startListening() {
		try {
			// The receiver is registered before the service starts the DAQ, so broadcasts sent as
			// soon as it starts are received; any exception skips the remaining steps silently.
			// GPS updates come at most every 50 ms and 1 m.
			registerReceiver(receiver, filter);
			deviceService.startDaq(false);
			if((useGps)&&(locationManager != null)) {	
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 50, 1, DAQBase.this);
			}
		} catch (Exception e) {

		}
	}

	protected final SCDAQPid findPid(long pid) {
		int mode = 0;
		if (isPacked(pid)) {
			// For a packed key, bits 16 to 30 give the mode and the low 16 bits the PID number, so
			// 0x800000000001000C finds PID 0x0C of mode 1. An unpacked value is used whole as the
			// mode and matched against PID number 0.
			mode = (int) ((pid & 0x7FFF0000) >> 16);
			mode = mode & 0xFFFF;
		} else {
			mode = (int) pid;
		}
		int pidInt = 0;
		if (isPacked(pid)) {
			pidInt = (int) pid;
			pidInt = pidInt & 0xFFFF;
		}
		List pidList = findPidsOfType(mode);
		int max = 0;
		if (pidList != null) {
			max = pidList.size();
		}
		for (int i = 0; i < max; i++) {
			SCDAQPid temp = (SCDAQPid) pidList.get(i);
			if (temp.getPidNumber() == pidInt) {
				return temp;
			}
		}
		return null;
	}

	@Override
	public final void onConnectSuccess() {
		super.onConnectSuccess();
		try {
			
			String provs = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if(provs != null) {
				boolean has = provs.contentEquals("network");
			}
			
			// The flag goes up before the request is sent, so the reply cannot arrive while it is
			// still down.
			if (deviceService != null) {
				setProgressMessage("Requesting Device Information. Please wait...");
				requestingDeviceInfo = true;
				deviceService.readDeviceInfo();
			}
		} catch (RemoteException e1) {
		} catch (Exception e1) {
		}
		
	}

	@Override
	protected final void onMessage(Message message) {
		// With device info present and the state check passing, a 5/6 message requests PIDs; with
		// no device info the connect step is repeated.
		if ((checkDeviceState()) && (message.arg1 == 5) && (message.arg2 == 6) && (getDeviceInfo() != null)) {
			requestPids();
		} else if(getDeviceInfo() == null) {
			onConnectSuccess();
		}
	}

	protected abstract void onPidValue(SCDAQPid pid, double value);

	protected final List findPidsOfType(int pidType) {
		// Always a new list, empty when pids is null; null entries are skipped.
		List pidList = new ArrayList();
		if (pids != null) {
			int max = pids.size();
			for (int i = 0; i < max; i++) {
				SCDAQPid temp = (SCDAQPid) pids.get(i);
				if (temp != null) {
					if (temp.isType(pidType)) {
						pidList.add(temp);
					}
				}
			}
			return pidList;
		} else {
			return pidList;
		}
	}

	@Override
	public final void reconnectDevice() {
		connectedState = false;
		deviceInfo = null;
		// A new TimeoutThread starts only when the progress dialog is not already showing, so
		// repeated calls do not add threads; the connect request is sent either way.
		if (!progressDialogHolder.isShowing()) {
			progressDialogHolder.show();
			connectThread = new TimeoutThread(this, connectHandler);
			connectThread.start();
		}
		try {
			deviceService.connectDevice(null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear scan returning the first PID with this id, or null.
	 */
	public final SCDAQPid findPidById(int pid) {
		if (pids != null) {
			int max = pids.size();
			for (int i = 0; i < max; i++) {
				SCDAQPid tempPid = (SCDAQPid) pids.get(i);
				if (tempPid != null) {
					if (tempPid.getId() == pid) {
						return tempPid;
					}
				}
			}
			return null;
		} else {
			return null;
		}

	}

	protected abstract void saveLayout();
	
	

	/**
	 * handles general prompt messages. If the TYPE is not for us then we'll pass to super.
	 * 
	 * @param promptMessage the prompt message handled by the super
	 */
	@Override
	public final void handlePromptMessage(Message promptMessage) {
		if(progressDialogHolder.isShowing()) { 
			String message = promptMessage.getData().getString(MessageType.MESSAGE.name());
			message.trim();
			setProgressMessage(message);
		} else if((messageDialog != null) && (messageDialog.isShowing())) {
			String message = promptMessage.getData().getString(MessageType.MESSAGE.name());
			message.trim();
			messageDialog.setMessage(message);
		} else {
			super.handlePromptMessage(promptMessage);
		}
	}

	@Override
	public final void handleSleepMessage(Message message) {
		super.handleSleepMessage(message);
	}

	/**
	 * The first 5 that arrives while the service is busy reads the DAQ options. After diagnosticsSent
	 * is set, later 5 messages match no branch. An 11 that arrives during the device-info request
	 * reads the vehicle info; later ones request PIDs.
	 */
	@Override
	public final void handleFunctionComplete(Message message) {
		super.handleFunctionComplete(message);
		if ((message.arg1 == StatusCode.FUNCTION_COMPLETE.getCode()) && (message.arg2 == CommCommand.DAQ_REQUEST_PIDS.getCode()) && !diagnosticsSent) {
			try {
				// Hides the DAQ Options menu item until readDaqOptions sets the flag again.
				vehicleConnected = false;
				if (deviceService.isBusy()) {
					diagnosticsSent = true;
					deviceService.readDaqOptions();
				} else {
					loadPids();
					if ((pids != null) && (!pids.isEmpty())) {
						startDaq();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((message.arg1 == StatusCode.FUNCTION_COMPLETE.getCode()) && (message.arg2 == CommCommand.LIVE_DAQ_OPTION.getCode())) {// CLOSE
																		// DAQ
																		// OPTIONS
			try {
				if (optionsDialog != null) {
					optionsDialog.closeIfDismissable();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((message.arg1 == StatusCode.FUNCTION_COMPLETE.getCode()) && (message.arg2 == CommCommand.READ_VEHICLE_INFO.getCode())) {
			requestPids();
		} else if ((message.arg1 == StatusCode.FUNCTION_COMPLETE.getCode()) && (message.arg2 == CommCommand.READ_INFO.getCode())) {
			try {
				if (requestingDeviceInfo) {
					requestingDeviceInfo = false;
					deviceService.readVehicleInfo();
					return;
				} else {
					requestPids();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * While the progress dialog shows, it is replaced by a prompt: Yes/No for YES_NO, otherwise a
	 * single Ok that cannot be cancelled. fromCode must map arg1, since equals is called on its
	 * result.
	 */
	@Override
	public final void handlePromptRequest(Message message) {
		if(progressDialogHolder.isShowing()) {
			progressDialogHolder.cancel();
			AddressUtil action = AddressUtil.fromCode(message.arg1);
			String question = message.getData().getString(MessageType.PROMPT.name());
			if(action.equals(AddressUtil.YES_NO)) {
	    		progressDialogHolder = new AlertDialog.Builder(this)
	    				.setTitle("")
	    				.setIcon(android.R.drawable.ic_dialog_alert)
	    				.setMessage(question)
	    				.setPositiveButton("Yes", okListener)
	    				.setNegativeButton("No", okListener)
	    				.show();
			} else {
				progressDialogHolder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(question)
						.setPositiveButton("Ok", new DaqPromptListener(this))
						.setCancelable(false).show();
				
			}
		} else {
			super.handlePromptRequest(message);
		}
	}

	@Override
	protected final void readDaqOptions(Message message) {
		super.readDaqOptions(message);
		vehicleConnected = true;
		loadPids();
		if ((pids != null) && (!pids.isEmpty())) {
			startDaq();
		}
	}

	@Override
	public final void readVehicleInfo(Message message) {
		Bundle b = message.getData();
		// Setting the class loader first lets any custom Parcelable values in the bundle be
		// unparcelled when it is first read.
		b.setClassLoader(getClassLoader());
		xmlObject = b.getString("com.sylano.services.xml.ExtraXmlObject");
		super.readVehicleInfo( message);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		skipNullPids = false;
		// The receiver and the ready and created flags are set before super.onCreate runs, so they
		// already hold during base-class creation.
		receiver = new DaqMessageReceiver(this);
		created = true;
		ready = true;
		super.onCreate(savedInstanceState);
		// Intents with any of the three actions match; any categories an intent carries must be
		// among this filter's.
		filter = new IntentFilter(BROADCAST_ACTION);
		filter.addAction(DEMO_ACTION);
		filter.addAction(SENOR_ACTION);
		filter.addCategory("com.sylano.services.avi.DAQCategory");
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		launchingExternal = false;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu builtinMenu) {
		launchingExternal = true;
		MenuInflater inflater = getMenuInflater();
		// The record item shows while idle and the stop item while recording;
		// invalidateOptionsMenu in onOptionsItemSelected rebuilds it.
		if (!recording) {
			inflater.inflate(MenuIds.daq_menu_rec, builtinMenu);
		} else {
			inflater.inflate(MenuIds.daq_menu_stop, builtinMenu);
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// disconnect runs while receiver still refers to the registered object, before the fields
		// are released.
		disconnect();
		if (config != null) {
			config.clear();
		}
		config = null;
		if (extraPids != null) {
			extraPids.clear();
		}
		extraPids = null;
		recorder = null;
		receiver = null;
		if (pids != null) {
			pids.clear();
		}
		pids = null;

		super.onDestroy();
	}

	@Override
	public void onGpsStatusChanged(int event) {

	}

	@Override
	public void onLocationChanged(Location location) {
		if(location.hasSpeed()) {
			
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Stop requires recorder to be set; the menu is rebuilt so the record item returns.
		if (ViewIds.StopRecord == id) {
			recording = false;
			recorder.reset();
			invalidateOptionsMenu();
		} else if (ViewIds.RecordLog == id) {
			// Listening stops before the name prompt. The suggested name is logPrefix, an
			// underscore and the current date and time with spaces, commas and colons removed; if
			// building the dialog throws, listening restarts.
			disconnect();
			try {
				String currentDateString = DateFormat.getDateInstance().format(new Date());
				String currentTimeString = DateFormat.getTimeInstance().format(new Date());
				String dateTime = currentDateString + "_" + currentTimeString;
				final EditText fileName = new EditText(this);
				fileName.setText(logPrefix + "_" + dateTime.replaceAll(" ", "").replaceAll(",", "").replaceAll(":", ""));

				new AlertDialog.Builder(this).setTitle("").setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage("Enter The Name for the Log").setView(fileName)
						.setPositiveButton("Ok", new FileSaveListener(this, fileName))
						.setNegativeButton("Cancel", new CancelListener(this)).show();
				
			} catch (Exception e) {
			startListening();
				e.printStackTrace();
			}
		} else if (50 == id) {
			// Id 50 is the item onPrepareOptionsMenu adds; the dialog is built once with the
			// current options and reused until onPause or onResume drops it.
			setLaunchingExternal(false);
			if(optionsDialog == null) {
			optionsDialog = new DaqOptionsDialog(this);
			optionsDialog.setOptions(getDaqOptions().options);
			optionsDialog.setOptionListener(eventListener);
			}
			optionsDialog.show();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPause() {

		// The options dialog is dismissed and dropped, the layout saved, and the DAQ stopped
		// unless wakeReleased is set.
		if (optionsDialog != null) {
			optionsDialog.dismiss();
		}
		optionsDialog = null;
		saveLayout();
		if (!wakeReleased) {
			disconnect();
		}
		if (ready) {
			connectedState = false;
		}
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (vehicleConnected) {
			MenuItem item = menu.findItem(50);
			// The lookup stops the item being added again each time the menu is prepared.
			if (item == null) {
				menu.add(0, 50, 0, "DAQ Options");
			}

		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Opens the location settings screen when a provider is turned off.
		startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Dropped so the next options selection builds a new dialog.
		optionsDialog = null;

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected final void onReady() {
		// Readiness starts the same device-info request as a successful connect.
		onConnectSuccess();

	}

}
