/*
 * Runs an Android service that holds the Bluetooth serial link to a diagnostic dongle, decodes the
 * packets it sends and relays the results to bound clients as Messenger messages. Incoming frames
 * go through handlePacket, which dispatches on the type byte and acknowledges most frames through
 * sendLastFrame and writeToSocket. Results then fan out to clients through broadcastStatus,
 * broadcastStringExtra and broadcastParcel. The fields currentCommand, timeoutCounter, xmlBuffer
 * and the page counters tie a pending command to its replies, and an XML setup frame must arrive
 * before its pages. onCreate builds the notification, Bluetooth receivers, PID maps and vehicle
 * database, and onDestroy tears all of them down and ends the process.
 */
package com.sylano.services.avi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.Settings;
import android.widget.Toast;

import com.norvoro.protocol.SerialCommHandler;
import com.norvoro.protocol.SerialCommImpl;
import com.sylano.pids.PidStream;
import com.sylano.services.xml.SCDTC;
import com.sylano.services.xml.SCDTCInfo;
import com.sylano.services.xml.DtcInfoParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The static fields (vehicleLink, pidMap, pendingPidMap, statusCode, vehicleMake, fuelType,
 * assets) are shared by every instance and outlive a single connection until reset or reassigned.
 */
public class SCCommService extends Service
{
	BluetoothAdapter bluetoothAdapter;
	BluetoothDevice bluetoothDevice;
	BluetoothSocket socket;
	SerialCommImpl session = null;
	/**
	 * Created and filled in onCreate and closed in onDestroy, so getVehicleLink returns null
	 * before the first onCreate.
	 */
	static VehicleDatabase vehicleLink = null;
	
	protected String deviceAddress;
	protected byte[] lastPayload;
	protected boolean connected;
	protected int packetCount;
	protected String statusText;
	protected int vehicleId;
	protected String vehicleModel;
	protected Integer retryLimit;
	// The cloud request that CommServiceBinder writes and DongleListenerThread carries out
	volatile boolean fileTransferPending, requestPending;
	volatile int fileOperation = -1, requestType = -1;
	int fileNumber, orderId, owner;
	Integer slot = 0;
	String fileId = "-1", serialNumber, vin, vehicle, loginUser, loginPassword;
	byte[] fileData;
	AtomicBoolean requestLock = new AtomicBoolean();

	PidStream pidStream;
	Integer timeoutCount = 0, errorCount = 0;
	boolean secondaryFlag;
	
	public Preferences preferences = null;
	public SCDeviceState deviceState = new SCDeviceState();
	ArrayList clients = new ArrayList();
	int pendingRequests = 0;
	/**
	 * UNKNOWN means no command is pending: FUNCTION packets are reported only when they match this
	 * code, and IDLE status counts toward a timeout only while it is not UNKNOWN.
	 */
	CommCommand currentCommand = CommCommand.UNKNOWN;
	long totalLength = 0;
	int expectedPackets = 0;
	int expectedBytes = 0;
	/**
	 * Number of XML pages seen since the last XML_FILE_SETUP frame, compared against
	 * expectedPackets to detect the final page.
	 */
	int receivedPackets = 0;
	int retries = 0;
	int sequenceNumber, retryCount;
	String xmlBuffer = "";
	/**
	 * Code of the last MESSAGE, PROMPT or ERROR frame; a frame repeating it is broadcast with arg2
	 * set to 1 instead of 0, and FUNCTION_COMPLETE resets it to -1.
	 */
	int lastMessageId = -1;
	private int lastErrorCode = -1;
	String vehicleName;
	String dongleName;
	DongleListenerThread writerThread;
	String lastText  = "";
	/**
	 * Counts IDLE status frames while a command is pending; reset when the command completes,
	 * times out, or its XML or DAQ reply is delivered.
	 */
	int timeoutCounter = 0;
	ConnectThread connectThread;
	NotificationManager notificationManager;
	PidBroadcastThread pidBroadcastThread = null;
	/**
	 * While set, DAQ_SUPPORTED_PIDS frames are ignored; setCancelFlag installs a caller's object
	 * so the caller can flip it directly.
	 */
	AtomicBoolean cancelFlag = new AtomicBoolean();
	int delayMillis = 1000;
	SensorManager sensorManager = null;
	CommService lastFrame;
	DaqMonitor daqMonitor = new DaqMonitor();
	boolean primaryFlag = false;
	boolean streamingAllowed = false;
	/**
	 * True only when onCreate had to ask the user to turn Bluetooth on, so onDestroy switches the
	 * adapter off again.
	 */
	private boolean bluetoothEnabledByApp = false;
	volatile boolean stopRequested = false;
	volatile boolean connectionActive = false;
	
	int feature = 0, lastState = 0;
	
	/**
	 * Low four bits of the flags word from the last DAQ_SUPPORTED_PIDS frame; resetCounters clears
	 * it together with vehicleMake and fuelType.
	 */
	public static int statusCode = 0;
	public static String vehicleMake = "", fuelType = "";
	
	public AtomicBoolean serviceRunning = new AtomicBoolean();

	Handler statusHandler = new CommandHandler(this), messageHandler = new ServiceMessageHandler(this);

	SensorLocationListener sensorListener = null;
	static LocationManager locationManager = null;
	private final BroadcastReceiver connectionReceiver = new BluetoothEventReceiver(this);
	static Map pidMap = null, pendingPidMap = null;
	
	final static UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	BlockingQueue outgoingQueue;
	/**
	 * Starts non-null, so onBind returns this CommServiceBinder and builds a SerialCommHandler
	 * only if channel has been cleared.
	 */
	CommServiceStub channel = new CommServiceBinder(this);
	/**
	 * startSimulation replaces this object rather than setting it, so a reference taken earlier
	 * from getSimulationMode keeps the old value.
	 */
	AtomicBoolean simulationMode = new AtomicBoolean(false);
	private static Notification notification;
	static AssetManager assets;

	/**
	 * Sends the parcelable in a Bundle under tag, with what fixed at 10, arg1 set to messageType
	 * and arg2 set to arg1. Clients are walked from the end so removing a dead one at index j does
	 * not shift the entries still to be visited.
	 */
	final void broadcastParcel(int messageType, int arg1, String tag, Parcelable parcelable) {
		for (int j = clients.size() - 1; j >= 0; j--) {
			try {
				Bundle b = new Bundle();
				b.putParcelable(tag, parcelable);
				Message m = Message.obtain(null, 10, messageType, arg1);
				m.setData(b);
				((Messenger) clients.get(j)).send(m);
			}
			catch (RemoteException e) {
				// A RemoteException means the client's process is gone, so it is dropped from
				// later broadcasts.
				clients.remove(j);
			}
		}
	}

	/**
	 * Marks deviceState connected to a fixed demo device so handlePacket skips its first-packet
	 * connect step; while the flag is true, writeToSocket discards every write. The connected
	 * notification is shown even when enabled is false.
	 */
	public final void startSimulation(boolean enabled) {
		assets = getAssets();
		showConnectionNotification(true, "SCMVIDEMO");
		deviceState = new SCDeviceState();
		deviceState.setConnected("SCMVIDEMO", "00:00:00:00:00:00");
		simulationMode = new AtomicBoolean(enabled);
	}

	/**
	 * sensorManager must already be set, as onConnected does, or this call throws.
	 */
	protected final void registerTemperatureSensor() {
		sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_TEMPERATURE), SensorManager.SENSOR_DELAY_UI);
	}
	
	protected final void registerPressureSensor() {
		sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_UI);
	}

	protected final void registerMotionSensors() {
		sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	    sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
	}

	/**
	 * Only runs while no writer thread exists: it hands the connect thread's address to the
	 * binder, then waits up to 2 s for that thread to finish. A failed join is rethrown as
	 * RemoteException so the remote caller sees the failure. connectThread must be non-null here.
	 */
	synchronized void forwardAddress(CommServiceStub binder) throws RemoteException {
		if (writerThread == null) {
			String address = connectThread.getAddress();
			if (address != null) {
				binder.onDeviceAddress(address);
				try {
					connectThread.join(2000L);
				}
				catch (Exception ex) {
					throw new RemoteException();
				}
			}
		}
	}

	/**
	 * Rebuilds the shared notification and posts it under the same id as onCreate, so it replaces
	 * the earlier one rather than adding another.
	 */
	final void showConnectionNotification(boolean isConnected, String deviceName) {
		notification = new Notification(
				isConnected ? DrawableIds.sc_bluetooth_connected : DrawableIds.sc_bluetooth_disco, getString(
						StringIds.service_started_text), System.currentTimeMillis());
		notification.when = System.currentTimeMillis();
		// The user cannot swipe the notification away.
		notification.flags = Notification.FLAG_NO_CLEAR | notification.flags;
		notification.flags = Notification.FLAG_ONGOING_EVENT | notification.flags;
		Intent i = new Intent("com.sylano.vivid.mainmenu.VIEW");
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
		// refreshes its intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		if(isConnected)
		{
			notification.icon = DrawableIds.sc_bluetooth_connected;
			notification.setLatestEventInfo(getApplicationContext(), "Vigilante Connected", getString(StringIds.service_bluetooth_connected) + deviceName, pendingIntent);
		}
		else
		{
			notification.icon = DrawableIds.sc_bluetooth_disco;
			notification.setLatestEventInfo(getApplicationContext(), getText(StringIds.service_label), getString(StringIds.service_started_text), pendingIntent);
		}

		notificationManager.notify(StringIds.service_started_text, notification);
	}

	/**
	 * Synchronized on the service, so acks and client writes do not interleave on the socket. In
	 * simulation mode nothing is sent. If the exception message mentions NullPointerException, a
	 * new DongleListenerThread is built over the current socket and the payload is not resent.
	 */
	synchronized void writeToSocket(byte payload[]) throws RemoteException
	{
		if (simulationMode.get()) {
			return;
		}
		else {
			try {
				writerThread.sendRaw(payload);
				return;
			}
			catch (Exception exception) {
				try {
					if (exception.getMessage().contains("NullPointerException"))
						writerThread = new DongleListenerThread(this, socket);
					return;
				}
				catch (Exception ex) {
					throw (RemoteException) exception;
				}
			}
			
		}
	}

	/**
	 * The packet must hold at least four bytes, because the type code is read from index 3. The
	 * synchronized block handles the first packet after a disconnect: it marks the device
	 * connected, updates the notification and broadcasts DEVICE_CHANGED.
	 */
	void handlePacket(byte[] packet) {
		synchronized (this) {
			if (!deviceState.isConnected()) {
				try {
					// If this throws, for example with no bluetoothDevice, deviceState stays
					// disconnected and the next packet tries again, though the notification and
					// broadcast still go out.
					deviceState.setConnected(bluetoothDevice.getName(), bluetoothDevice.getAddress());
				}
				catch (Exception ex) {
				}
				Intent intent = new Intent();
				intent.setAction("com.sylano.services.avi.action.DEVICE_CHANGED");
				showConnectionNotification(true, deviceState.getDeviceName() == null ? "" : deviceState.getDeviceName());
				getBaseContext().sendBroadcast(intent);
			}
		}

		MessageType packetType = MessageType.fromCode(packet[3]);
		switch (packetType) {
		case FUNCTION: {
			FunctionPacket functionPacket = new FunctionPacket(packet);
			lastFrame = functionPacket;
			// Only a FUNCTION frame that matches the pending command is relayed, with the
			// command's code and subcode as arguments.
			if (functionPacket.isValid() && functionPacket.matchesFunction(currentCommand.getCode())) {
				CommCommand command = functionPacket.getCommand();
				broadcastStatus(MessageType.FUNCTION.getCode(), command.getCode(), command.getSubCode());
			}
			break;
		}
		case STATUS: {
			StatusMessage statusPacket = new StatusMessage(packet);
			if (statusPacket.isValid()) {
				switch (statusPacket.getCommand()) {
				case ACKNOWLEDGE:
					broadcastStatus(MessageType.STATUS.getCode(), statusPacket.getStatusCode(), statusPacket.getCode());
					break;
				case IDLE:
					// Example: with command code 3 pending, the fifth IDLE frame since the last
					// reset broadcasts TIMEOUT. A command with code 5 times out only when its
					// subcode is 6; other code-5 subcommands keep counting but never fire here.
					if (currentCommand != null && currentCommand != CommCommand.UNKNOWN) {
						timeoutCounter++;
						if (timeoutCounter > 4
								&& (currentCommand.getCode() != 5 || currentCommand.getCode() == 5 && currentCommand.getSubCode() == 6)) {
							broadcastStatus(MessageType.TIMEOUT.getCode(), currentCommand.getCode(), currentCommand.getSubCode());
							// After a timeout the current command is UNKNOWN, as when none is
							// pending, so a late answer to it matches no command.
							currentCommand = CommCommand.UNKNOWN;
							timeoutCounter = 0;
						}
					}
					break;
				case SLEEP:
					broadcastStatus(MessageType.STATUS.getCode(), statusPacket.getStatusCode(), statusPacket.getCode());
					break;
				case FUNCTION_COMPLETE:
					// The ack is sent first, and lastMessageId is cleared so the next text frame
					// counts as new. The pending command is cleared only if the completion's code
					// matches it.
					lastFrame = statusPacket;
					sendLastFrame();
					lastMessageId = -1;
					broadcastStatus(MessageType.STATUS.getCode(), statusPacket.getStatusCode(), statusPacket.getCode());
					if (statusPacket.getCode() == currentCommand.getCode()) {
						currentCommand = CommCommand.UNKNOWN;
						timeoutCounter = 0;
					}
					break;
				case PERCENT_COMPLETE: {
					// The percentage is rounded up, so 42.1 is sent as 43, together with the last
					// message text.
					float percent = statusPacket.getPercentComplete();
					broadcastStringExtra(MessageType.STATUS.getCode(), StatusCode.PERCENT_COMPLETE.getCode(), (int) Math.ceil(percent),
							MessageType.STATUS.name(), lastText);
					break;
				}
				case XML_FILE_SETUP:
					lastFrame = statusPacket;
					// Must arrive before any XML_FILE_PAGES frame: it sets how many pages to
					// expect and empties the page count and buffer from any earlier transfer.
					totalLength = statusPacket.getSetupId();
					expectedPackets = statusPacket.getSetupFieldOne();
					expectedBytes = statusPacket.getSetupFieldTwo();
					receivedPackets = 0;
					xmlBuffer = "";
					sendLastFrame();
					break;
				case XML_FILE_PAGES: {
					lastFrame = statusPacket;
					// A page is acked and appended only when its page number equals the running
					// count. For example, with 3 expected pages, pages 1, 2 and 3 in order trigger
					// delivery after the third. A page out of step still raises the count, so it
					// is neither acked nor appended.
					receivedPackets++;
					int pageNumber = statusPacket.getPageCount();
					if (receivedPackets == pageNumber) {
						sendLastFrame();
						// The payload bytes are decoded with the platform default charset.
						xmlBuffer = xmlBuffer + new String(statusPacket.getPayload());
						if (receivedPackets == expectedPackets) {
							switch (currentCommand) {
							case READ_DTC: {
								// The DTC XML is parsed, each code gets a description looked up
								// under the upper-cased OEM name, and the result goes to clients
								// as a parcelable.
								SCDTCInfo dtcInfo = (SCDTCInfo) new DtcInfoParser(xmlBuffer).parse();
								Iterator iterator = dtcInfo.getDtcsByEcu().values().iterator();
								while (iterator.hasNext()) {
									for (SCDTC dtc : (List<SCDTC>) iterator.next()) {
										vehicleLink.loadDtcDescription(dtc, dtcInfo.getOem().toUpperCase());
									}
								}
								broadcastParcel(currentCommand.getCode(), currentCommand.getSubCode(),
										"com.sylano.services.xml.ExtraXmlObject", dtcInfo);
								break;
							}
							default:
								// Replaces the cancel flag with a fresh false object rather than
								// clearing the one a caller installed.
								if (cancelFlag.get()) {
									cancelFlag = new AtomicBoolean(false);
								}
								broadcastStringExtra(10, currentCommand.getCode(), currentCommand.getSubCode(),
										"com.sylano.services.xml.ExtraXmlObject", xmlBuffer);
								break;
							}
							// currentCommand is left in place here; it is cleared by
							// FUNCTION_COMPLETE or a timeout.
							xmlBuffer = "";
							timeoutCounter = 0;
						}
					}
					break;
				}
				case DAQ_SUPPORTED_PIDS:
					if (!cancelFlag.get()) {
						try {
							lastFrame = statusPacket;
							sendLastFrame();
							byte[] data = statusPacket.getPayload();
							int length = data.length;
							// Each 4-byte word yields 32 flags, and bytes past the last whole word
							// are ignored. Example: a first byte of 0xA0 gives supported[0] true,
							// supported[1] false and supported[2] true.
							int wordCount = length / 4;
							// Unpack the supported-PID bitmap, most significant bit first
							boolean[] supported = new boolean[wordCount * 32];
							for (int word = 0; word < wordCount; word++) {
								for (int octet = 0; octet < 4; octet++) {
									int value = data[word * 4 + octet] & 0xff;
									int bit = 0;
									int mask = 128;
									while (bit < 8) {
										// Subtraction binds tighter than the shift, so the masked
										// bit moves to position 0 and compares as exactly 1 or 0.
										supported[word * 32 + octet * 8 + bit] = (value & mask) >> 7 - bit == 1;
										bit++;
										mask = mask >> 1 & 0xff;
									}
								}
							}
							// The flags word comes from the last two payload bytes. Example: flags
							// 0x83 gives statusCode 3 and mode 128, which sets primaryFlag. Mode
							// 64 sets secondaryFlag, and any other mode sets neither. Nothing in
							// this class clears these flags.
							int flags = ByteUtils.bytesToInt16(data[length - 2], data[length - 1]);
							statusCode = flags & 0xf;
							int mode = flags & 0xf0;
							if (mode == 128) {
								primaryFlag = true;
							}
							if (mode == 64) {
								secondaryFlag = true;
							}
							int index = flags & 0xf;
							// The low nibble picks the vehicle group for the static vehicleMake,
							// and loadPids fills the shared pidMap from the bitmap before
							// unavailable phone PIDs are pruned.
							int vehicleKey = vehicleLink.getGroupId(vehicleMake, index);
							fuelType = vehicleLink.getFuelType(vehicleKey);
							vehicleLink.loadPids(pidMap, supported, index, vehicleMake, vehicleKey, secondaryFlag);
							// Any exception in this block skips the completion broadcast and the
							// counter reset, leaving the IDLE timeout to end the command.
							pruneUnavailablePids();
							broadcastStatus(MessageType.STATUS.getCode(), StatusCode.FUNCTION_COMPLETE.getCode(), statusPacket.getCode());
							timeoutCounter = 0;
						}
						catch (Exception ex) {}
					}
					break;
				default:
					break;
				}
			}
			break;
		}
		case MESSAGE: {
			MessagePacket messagePacket = new MessagePacket(packet);
			lastFrame = messagePacket;
			if (messagePacket.isValid()) {
				sendLastFrame();
				// A new message code sends its text with arg2 0; a repeat of the last code resends
				// the stored text with arg2 1.
				if (messagePacket.getCode() != lastMessageId) {
					lastText = messagePacket.getText();
					broadcastStringExtra(MessageType.MESSAGE.getCode(), 0, 0, MessageType.MESSAGE.name(), lastText);
				}
				else {
					broadcastStringExtra(MessageType.MESSAGE.getCode(), 0, 1, MessageType.MESSAGE.name(), lastText);
				}
				lastMessageId = messagePacket.getCode();
			}
			break;
		}
		case PROMPT: {
			PromptPacket promptPacket = new PromptPacket(packet);
			lastFrame = promptPacket;
			if (promptPacket.isValid()) {
				sendLastFrame();
				if (promptPacket.getCode() != lastMessageId) {
					lastText = promptPacket.getText();
					// arg1 carries the prompt type value, and the new/repeat rule for arg2 is the
					// same as for MESSAGE frames.
					broadcastStringExtra(MessageType.PROMPT.getCode(), promptPacket.getPromptType().getValue(), 0, MessageType.PROMPT.name(), lastText);
				}
				else {
					broadcastStringExtra(MessageType.PROMPT.getCode(), promptPacket.getPromptType().getValue(), 1, MessageType.PROMPT.name(), lastText);
				}
				lastMessageId = promptPacket.getCode();
			}
			break;
		}
		case ERROR: {
			ErrorPacket errorPacket = new ErrorPacket(packet);
			lastFrame = errorPacket;
			if (errorPacket.isValid()) {
				sendLastFrame();
				// For error code 562, the first two data bytes form an unsigned value, high byte
				// first. For example, 0x01 and 0x2C give 300, which is sent with what 25957 and no
				// text.
				if (errorPacket.getCode() == 562) {
					byte[] data = errorPacket.getData();
					int high = (data[0] & 0xff) << 8;
					broadcastStatus(25957, (data[1] & 0xff) + high, 0);
				}
				else if (errorPacket.getCode() != lastMessageId) {
					lastText = errorPacket.getText();
					// The code is appended in hexadecimal, so code 255 reads " Code: ff".
					broadcastStringExtra(MessageType.ERROR.getCode(), 0, 0, MessageType.ERROR.name(),
							lastText + " Code: " + Integer.toHexString(errorPacket.code));
				}
				else {
					broadcastStringExtra(MessageType.ERROR.getCode(), 0, 1, MessageType.ERROR.name(),
							lastText + " Code: " + Integer.toHexString(errorPacket.code));
				}
				lastMessageId = errorPacket.getCode();
			}
			break;
		}
		default:
			break;
		}
	}

	final void sendLastFrame() {
		// Builds the ack for whichever frame was stored last in lastFrame using the current
		// sequenceNumber. Write failures are ignored, so a lost ack is never reported.
		CommService frame = CommService.createAck(lastFrame, sequenceNumber);
		try {
			writeToSocket(frame.bytes);
		}
		catch (Exception exception) {
			return;
		}
	}

	/**
	 * Only PIDs of category 0x56 are checked: id 0x4750 stays only while the GPS provider is
	 * enabled, and any other id in that category is removed. The loop stops after one removal,
	 * because continuing to iterate a HashMap key set after remove would throw, so each call
	 * removes at most one entry.
	 */
	final synchronized void pruneUnavailablePids() {	
		for (Integer key : (Set<Integer>) pidMap.keySet()) {
			SCDAQPid pid = (SCDAQPid) pidMap.get(key);
			
			if(pid.getCategory() != 0x56)
				continue;
			
			boolean available;
			switch (pid.getId()) {
			case 0x02:
				available = false;
				break;
			case 0x4750:
				Settings.Secure.getString(getContentResolver(), "location_providers_allowed");
				locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
				// This also sets the static locationManager that onDestroy later uses to remove
				// updates.
				available = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				break;
			default:
				available = false;
				break;
			}
			
			if(!available)
			{
				pidMap.remove(key);
				break;
			}
		}
	}

	/**
	 * Sends a bare message with no Bundle, walking and pruning clients from the end as
	 * broadcastParcel does.
	 */
	final void broadcastStatus(int messageType, int arg1, int arg2) {
		for (int i = clients.size() - 1; i >= 0; i--) {
			try {
				final Messenger client = (Messenger) clients.get(i);
				Message m = Message.obtain(null, messageType, arg1, arg2);
				client.send(m);
			}
			catch (RemoteException remoteexception) {
				clients.remove(i);
			}
		}
	}

	/**
	 * A new Bundle is built for each client, so no message shares its data with another.
	 */
	final void broadcastStringExtra(int messageType, int arg1, int arg2, String tag, String text) {
		for (int i = clients.size() - 1; i >= 0; i--) {
			try {
				Bundle b = new Bundle();
				b.putString(tag, text);
				Message m = Message.obtain(null, messageType, arg1, arg2);
				final Messenger client = (Messenger) clients.get(i);
				m.setData(b);
				client.send(m);
			}
			catch (RemoteException exception) {
				clients.remove(i);
			}
		}
	}
	
	public final void setCancelFlag(AtomicBoolean flag) {
		cancelFlag = flag;
	}
	public final AtomicBoolean getSimulationMode() {
		return simulationMode;
	}
	
	/**
	 * A null or blank address is ignored, and commit writes synchronously; any failure is
	 * swallowed and the previous address remains.
	 */
	protected final synchronized void saveDongleAddress(String macAddress) {
		try {
			if (macAddress != null && !macAddress.trim().equals("")) {
				SharedPreferences settings = getSharedPreferences("VIVIDPreferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("DongleMACAddress", macAddress);
				editor.commit();
			}
		}
		catch (Exception exception) {
			return;
		}
	}

	/**
	 * Returns "" when no address has been saved or the preferences cannot be read.
	 */
	protected final synchronized String loadDongleAddress() {
		String address = "";

		try {
			SharedPreferences settings = getSharedPreferences("VIVIDPreferences", Context.MODE_PRIVATE);
			address = settings.getString("DongleMACAddress", "");
		}
		catch (Exception exception) {
		}

		return address;
	}

	/**
	 * A minimum time and distance of 0 request every update from both the network and GPS
	 * providers; the app needs location permission or the call throws SecurityException.
	 */
	protected final void startLocationUpdates() {
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 0L, 0.0F, sensorListener);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, sensorListener);
	}

	/**
	 * Clears the static DAQ results so a later vehicle does not inherit the previous make, fuel
	 * type or status.
	 */
	public final synchronized void resetCounters() {
		try {
			statusCode = 0;
			vehicleMake = "";
			fuelType = "";
		} catch (Exception ex) {}
	}
	
	/**
	 * Before a new connect: the command, page and timeout counters of the last link start afresh.
	 */
	final synchronized void resetConnection() {
		currentCommand = CommCommand.UNKNOWN;
		timeoutCounter = 0;
		receivedPackets = 0;
		xmlBuffer = "";
	}

	/**
	 * A phone PID (mode 0x56, GPS speed and sensors) was asked for: start the phone's sensors and
	 * location updates; stopDaq stops them.
	 */
	final void onConnected() {
		// sensorManager must be assigned here, before the register helpers dereference it.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		registerMotionSensors();
		startLocationUpdates();
	}

	/**
	 * Posts the saved dongle address, which may be "", under the key CONNECT with what 0 to
	 * messageHandler.
	 */
	final void onReconnect() {
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("CONNECT", loadDongleAddress());
		m.setData(b);
		messageHandler.sendMessage(m);
	}

	/**
	 * Unlike onConnectionLost, no DEVICE_CHANGED broadcast is sent here, so clients learn of the
	 * failure only from the notification.
	 */
	final void onConnectionFailed() {
		deviceState.reset();
		showConnectionNotification(false, "");
	}

	/**
	 * The dongle link ended: clients hear of it through DEVICE_CHANGED.
	 */
	final void onConnectionLost() {
		deviceState.setDisconnected();
		showConnectionNotification(false, "");
		sendBroadcast(new Intent("com.sylano.services.avi.action.DEVICE_CHANGED"));
	}

	public static VehicleDatabase getVehicleLink() {
		return vehicleLink;
	}

	@Override
	public IBinder onBind(Intent intent) {
		if(channel == null) {
			outgoingQueue = new LinkedBlockingQueue();
			channel = new SerialCommHandler(messageHandler, outgoingQueue, this);
		}

		return channel;
	}
	/**
	 * One receiver is registered twice, once for ACL connect and once for ACL disconnect; the
	 * single unregisterReceiver in onDestroy removes both.
	 */
	@Override
	public void onCreate() {
		serviceRunning.set(true);
    
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		sensorListener = new SensorLocationListener(this);
		IntentFilter intentfilter = new IntentFilter("android.bluetooth.device.action.ACL_CONNECTED");
		registerReceiver(connectionReceiver, intentfilter);
		intentfilter = new IntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED");
		registerReceiver(connectionReceiver, intentfilter);
		notification = new Notification(DrawableIds.sc_bluetooth_disco, 
                getString(StringIds.service_started_text), System.currentTimeMillis());
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags = Notification.FLAG_ONGOING_EVENT | notification.flags;
		
		Intent intent = new Intent("com.sylano.vivid.mainmenu.VIEW");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, getString(StringIds.service_label), getString(StringIds.service_started_text), pendingIntent);
		notificationManager.notify(StringIds.service_started_text, notification);
		// The PID maps are static and replaced on each create, so any map left from an earlier
		// instance is discarded.
		pidMap = new HashMap();
		pendingPidMap = new HashMap();
    
		vehicleLink = new VehicleDatabase(this);
		// The database is copied and opened here, before handlePacket's DTC and PID lookups need
		// it.
		vehicleLink.copyDatabaseFromAssets();

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// With Bluetooth off, the system enable dialog is started as a new task, and the flag is
		// set so that onDestroy turns the adapter back off.
		if(bluetoothAdapter != null)
			if(!bluetoothAdapter.isEnabled())
			{
				Intent btIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				btIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(btIntent);
				bluetoothEnabledByApp = true;
			}
			else
				bluetoothEnabledByApp = false;
	}
	/**
	 * Teardown runs in order: stop the connect thread, then the writer thread, then close the
	 * socket streams and socket. After that it resets the statics, broadcasts the disconnect,
	 * closes the database, cancels the notifications and listeners, and ends the process.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try {
			sendBroadcast(new Intent("KILLMMSERVICE"));
			if (connectThread != null && connectThread.isAlive()) {
				connectThread.interrupt();
				// The connect thread gets 3 s to finish after the interrupt and is interrupted
				// once more if still alive before the reference is dropped.
				connectThread.join(3000L);
				if (connectThread.isAlive())
					connectThread.interrupt();

				connectThread = null;
			}
		}
		catch (Exception ex) {}
    
		serviceRunning.set(false);
    
		if (writerThread != null) {
			writerThread.interrupt();
			try {
				writerThread.join(5000L);
			} catch (Exception ex) {
			}
		}
    
		if (socket != null) {
			try {
				// Each close has its own try so that a failure on one stream does not skip closing
				// the other or the socket.
				socket.getInputStream().close();
			} catch (Exception ex) {
			}
			try {
				socket.getOutputStream().close();
			} catch (Exception ex) {
			}
			try {
				socket.close();
			} catch (Exception ex) {
			}
		}
    
		try {
			resetCounters();
		} catch (Exception ex) {
		}
    
		deviceState.setDisconnected();
		Intent intent1 = new Intent();
		intent1.setAction("com.sylano.services.avi.action.DEVICE_CHANGED");
		getBaseContext().sendBroadcast(intent1);
		unregisterReceiver(connectionReceiver);
		Toast.makeText(this, StringIds.service_stopped_text, Toast.LENGTH_SHORT).show();
    
		VehicleDatabase database = vehicleLink;
		if (database != null) {
			database.close();
		}
    
		if ((bluetoothAdapter != null) 
				&& (bluetoothEnabledByApp == true))
			bluetoothAdapter.disable();
    
		notificationManager.cancel(StringIds.service_started_text);
		notificationManager.cancel(StringIds.service_bluetooth_connected);
		notificationManager.cancel(StringIds.service_stopped_text);
    
		if (clients != null) {
			clients.clear();
		}
    
		try {
			// sensorManager is null when onConnected never ran; the resulting exception is
			// ignored.
			sensorManager.unregisterListener(sensorListener);
		} catch (Exception ignored) {
		}
		try {
			if (locationManager != null) {
				locationManager.removeUpdates(sensorListener);
			}
		} catch (Exception ignored) {
		}
		// Ends the whole process, including any other components running in it, once teardown is
		// complete.
		System.exit(0);
	}
}
