/*
 * An Android activity that reads a connected device and its vehicle, shows the vehicle's stock
 * slot and three calibration banks, lets the user pick one, and programs it. Startup runs as a
 * chain of service replies: onConnectSuccess asks for device info, readDeviceInfo asks for vehicle
 * info, readVehicleInfo asks for option settings, and readOptionSettings matches the vehicle by
 * VIN and draws the slots. Programming builds the chosen slot as XML in fileData and calls
 * writeOptionSettings with pendingSend set. Status messages then upload it in 4096-character
 * pages, and the write's completion triggers programVehicle. Boolean flags shared by
 * onAuthenticated, onReset and sendConnectRequest record which cloud step is running, so each
 * callback can resume the right flow.
 */
package com.calnolio.tuning;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylano.services.avi.CommCommand;
import com.sylano.services.avi.MessageType;
import com.sylano.services.avi.StatusCode;
import com.sylano.services.xml.FileSlot;
import com.sylano.services.xml.FileSlotXmlBuilder;
import com.sylano.services.xml.SCEcu;
import com.sylano.services.xml.SCOptionVehicle;
import com.sylano.vivid.AVICommSvcBase;
import com.sylano.vivid.TimeoutThread;
import com.calnolio.meter.TickThread;
import com.calnolio.mobile.R;
import com.fenvolio.sharedcontrols.scprogress_bar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class VigTuning extends AVICommSvcBase {
	WebView webview;
	ProgressDialog webProgressDialog; 
	/**
	 * 1-based position of the matched vehicle in fileOptions.vehicles, set in readOptionSettings;
	 * updateFileSlots reads element vehicleIndex - 1, and the value is also passed to
	 * FileSlotXmlBuilder.
	 */
	int vehicleIndex;
	/**
	 * FileSlot list of the matched vehicle; element 0 is the stock slot, whose status and vehicle
	 * number are read in several places, so the list must be non-empty once set.
	 */
	ArrayList calibrationFiles;

	/**
	 * Vehicle XML taken from the readVehicleInfo bundle; it is Base64-encoded into the search URL
	 * and passed to uploadXml.
	 */
	private String xmlObject;
	/**
	 * Filled in sendConnectRequest from device info; until then getSerial returns null to the
	 * page.
	 */
	private String serial;
	/**
	 * Set by startReadingVehicle so onAuthenticated writes the pending XML and onReset reports a
	 * read failure.
	 */
	private boolean readingVehicle;
	String calibrationId;
	protected boolean downloadingStock;
	Button searchButton;
	TickThread countdownThread;

	/**
	 * Both come from readDeviceInfo: creditMin is the license count, and creditMax is credits plus
	 * that count; both are passed to scheduleCommand.
	 */
	private int creditMin, creditMax;
	private boolean hasCredits;

	private scprogress_bar progressBar;
	
	/**
	 * Incremented just before each registerEntry; onReset retries the download once, only when the
	 * count is exactly 1.
	 */
	int retryCount = 0;

	/**
	 * Passed to TickThread for the 20-second ignition-off countdown.
	 */
	Handler handler = new ProgressHandler(this);

	/**
	 * Taken from the ECU entry whose type matches the locked keyword (true only for the text
	 * TRUE), and set true after a vehicle read is authenticated.
	 */
	boolean locked = false;

	/**
	 * Calibration name reported by the vehicle, already trimmed; slots whose calibration name
	 * matches it get the matching-vehicle icon.
	 */
	String calibrationName = "";

	/**
	 * When set, the next handled status message starts the chunked upload of fileData instead of
	 * sending a page.
	 */
	private boolean pendingSend = false;;
	private boolean sendingChunks = false;
	/**
	 * Set just before programVehicle so that only that command's completion shows the ignition
	 * dialog.
	 */
	private boolean awaitingCalibrationLoad = false;
	/**
	 * Set when programming is scheduled without credits; onAuthenticated then starts the patch, or
	 * onReset writes the XML anyway.
	 */
	private boolean updatePending = false;
	
	/**
	 * XML of the selected slot built in onClickProgram; the chunk sender and every
	 * writeOptionSettings call send this same string.
	 */
	String fileData = "";
	
	// Placeholders for important UI Elements
	private RelativeLayout tuningLayout = null;
	TextView vehicleNameView = null;
	TextView descriptionView = null;
	TextView fileNameView = null;
	// Chunking variables
	private int chunkCount = 0, chunkIndex = 0, dataLength = 0;
	
	/**
	 * 0 is the stock slot and 1 to 3 are the banks; bank 1 is selected until the user taps another
	 * image.
	 */
	int selectedSlot = 1;
	/**
	 * Set after the last page is sent; handleFunctionComplete handles a WRITE_OPTION_SETTINGS
	 * completion only while this is true.
	 */
	private boolean chunksDone = false;

	private String vehicleCode = null;
	private int lastSlot = 0;

	/**
	 * Set when a search page opens; it routes sendConnectRequest to registerEntry and selects the
	 * retry path in onReset.
	 */
	private boolean downloadingCalibration = false;
	/**
	 * Set when a vehicle read completes without a cloud session, so the next sendConnectRequest
	 * calls updateEntry.
	 */
	private boolean pendingWebLoad = false;
	
	/**
	 * When true, sendConnectRequest uploads the XML first and stops, posting bluetoothHandler
	 * message 3, if the upload returns false.
	 */
	boolean needsVerify = false;
	/**
	 * Makes the next readDeviceInfo write fileData instead of reading the vehicle, and names the
	 * failure in onReset.
	 */
	private boolean eepromPatchPending = false;
	/**
	 * When set, sendConnectRequest and registrationComplete put the store page URL into errorText,
	 * so that onDisconnected opens it.
	 */
	boolean purchaseCreditsPending = false;
	/**
	 * Becomes true once sendConnectRequest runs; until then, program and read paths show the login
	 * dialog instead.
	 */
	boolean cloudReady = false;
	/**
	 * Gate for onClickProgram; cleared while a search is open, when a new screen is built, or when
	 * the selected slot has no readable calibration.
	 */
	boolean slotsReady = false;
	boolean programPending = false;
	/**
	 * True when the stock slot's status is 0; a locked write then reads the vehicle again instead
	 * of programming, and a completed read clears it.
	 */
	private boolean stockInUse = false;
	String calibrationTag = null;
	Integer calibrationNumber = 0;
	/**
	 * Set when a calibration load completes, so the next reconnectDevice shows the countdown once
	 * instead of the base reconnect.
	 */
	private boolean showCountdown = false;
	 
	/**
	 * Handles all three buttons of the dialog that asks which stored vehicle to replace.
	 */
	protected android.content.DialogInterface.OnClickListener slotChoiceListener = new VehicleSelectListener(this);

	protected android.content.DialogInterface.OnClickListener unusedChoiceListener = new StartClickListener(this);
	/**
	 * Handles the PROGRAM and EXIT buttons offered when the vehicle is not locked but credits
	 * remain.
	 */
	protected android.content.DialogInterface.OnClickListener programCreditListener = new ExitOrConfirmListener(this);
	/**
	 * Handles the Buy Credits and EXIT buttons offered when no credits remain.
	 */
	protected android.content.DialogInterface.OnClickListener storeListener = new ResumeClickListener(this);
	
	/**
	 * Cleared while a search page is open, so repeated taps don't open a second page; back press
	 * or download completion set it again.
	 */
	boolean searchEnabled = true;
	private boolean updatingEeprom = false;
	
	/**
	 * Redraws the four slot images and the header for the slot choiceVal. Every image is first
	 * dimmed to alpha 105. Each slot then gets an icon: the match icon if it is a bank whose
	 * calibration name equals the vehicle's, the file icon if it holds another calibration, or the
	 * empty folder. The chosen slot is raised to 255. Example: choiceVal 2, slot 2 named like
	 * calibrationName, vehicleIndex 1 with no description gives the match icon and the header
	 * "Motorcycle 1 File - 2".
	 */
	final void updateFileSlots(final ArrayList optionNames, final int choiceVal) {

		// Assumed ready up front; only a selected slot without readable calibration details clears
		// it below.
		slotsReady = true;
		try {
			final ImageView stockSlot = (ImageView)findViewById(R.id.stock_file);
			if(stockSlot != null)
				stockSlot.setAlpha(105);

			final ImageView bankOne = (ImageView)findViewById(R.id.one_file);
			if(bankOne != null)
				bankOne.setAlpha(105);
			
			final ImageView bankTwo = (ImageView)findViewById(R.id.two_file);
			if(bankTwo != null)
				bankTwo.setAlpha(105);
			
			final ImageView bankThree = (ImageView)findViewById(R.id.three_file);
			if(bankThree != null)
				bankThree.setAlpha(105);

			// Search is re-enabled on each redraw; only selecting the stock slot disables it
			// again.
			searchButton.setClickable(true);
			searchButton.setFocusable(true);
			for (final FileSlot slot : (ArrayList<FileSlot>) optionNames) {
				try {
					final int i = slot.getIndex();
					ImageView cur = null;
					switch(i) {
					case 0:
						cur = (ImageView)findViewById(R.id.stock_file);
						break;
					case 1:
						cur = (ImageView)findViewById(R.id.one_file);
						break;
					case 2:
						cur = (ImageView)findViewById(R.id.two_file);
						break;
					case 3:
						cur = (ImageView)findViewById(R.id.three_file);
						break;
					}

					// Index 0 always takes the first branch, so the stock slot never shows the
					// match icon even if its name matches.
					if (i == 0 || slot.getCalibration() == null || !slot.getCalibration().getName().trim().contentEquals(calibrationName.trim())) {
						// Slot Contains a Calibration File
						if(slot.getCalibration() != null) {
							if(cur != null)
								cur.setImageResource(R.drawable.mvi_i);
						} else {
							if(cur != null && slot.getCalibration() == null)
								cur.setImageResource(R.drawable.empty_folder);
						}
					} else {
						// Calibration File Corresponds to Vehicle's Calibration
						if(cur != null)
							cur.setImageResource(R.drawable.moto_2);
					}
				} catch(final Exception e) {}
				
				// Only the chosen slot updates the header texts; an index outside 0 to 3 leaves
				// every image dimmed.
				if(slot.getIndex() == choiceVal) {
					ImageView select = null;
					switch (slot.getIndex()) {
					case 0:
						select = (ImageView)findViewById(R.id.stock_file);
						searchButton.setFocusable(false);
						searchButton.setClickable(false);
						break;
					case 1:
						select = (ImageView)findViewById(R.id.one_file);
						break;
					case 2:
						select = (ImageView)findViewById(R.id.two_file);
						break;
					case 3:
						select = (ImageView)findViewById(R.id.three_file);
						break;
					}
					if(select != null)
						select.setAlpha(255);
					// vehicleIndex is 1-based, hence the minus one.
					final String desc = ((SCOptionVehicle) fileOptions.vehicles.get(vehicleIndex - 1))
							.getDescription();
					try {
						vehicleNameView.setText("\t" + (desc == null ? "Motorcycle "+Integer.toString(vehicleIndex) : desc) + " File - "
								+ (choiceVal == 0 ? "STOCK" : Integer.toString(choiceVal)));
						descriptionView.setText(slot.getCalibration().getDetails().toString());
						fileNameView.setText(slot.getCalibration().getName());
					} catch (final Exception e) {
						if(choiceVal != 0) {
							descriptionView.setText(" No file downloaded. Search Calibrations to find new tune files");
						} else {
							descriptionView.setText(" Stock File Not Loaded");
						}
						fileNameView.setText("");
						slotsReady = false;
					}
				}
			}
		}  catch(final NullPointerException e) {
			return;
		}
	}

	final void stopFlashDots() {
		// Only clears the ready flag; no view changes.
		slotsReady = false;
	}

	final void startFlashDots(final ArrayList files) {
		// Redraws with the current selection, not a value passed in.
		updateFileSlots(files, selectedSlot);
	}

	final void initiateSettings() {
		// Status 0 on the stock slot marks stock in use; this never sets it back to false.
		if(((FileSlot) calibrationFiles.get(0)).getStatus() == 0)
			stockInUse = true;
	}

	final void showProgressDialog() {
		// Posts the same bluetoothHandler message 1 that the cloud steps post before showing
		// progress text.
		bluetoothHandler.sendEmptyMessage(1);
	}

	final void startCountdownTimer() {
		// Replaces any previous timer reference; readOptionSettings and readDeviceInfo cancel it
		// and set it to null.
		connectThread = new TimeoutThread(this, connectHandler);
		connectThread.start();
	}

	/**
	 * Opens uri in a WebView over the file screen. It reuses the existing view only while it is
	 * still attached to tuningLayout; otherwise it builds a new one, since showFileScreen replaces
	 * the layout. A progress dialog is shown on every call. The activity is exposed to page script
	 * only outside simulation mode, so getSerial, registrationComplete, requestEEPatch and
	 * setCalibrationId are reachable from the page.
	 */
	private void loadWebPage(String uri) {
		boolean initViewGroup = false;
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		if(webview == null || webview.getParent() != tuningLayout)
		{
			params.setMargins(20, 20, 20, 20);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			webview = new PrivateHandlerWebView(this, this);
			webview.getSettings().setJavaScriptEnabled(true);
			initViewGroup = true;
		}
		webProgressDialog = new ProgressDialog(this);
		webProgressDialog.setMessage("Connecting to the Web");
		webProgressDialog.setIndeterminate(true);
		webProgressDialog.show();
		webview.loadUrl(uri);
		try
        {
                if(!deviceService.isSimulationMode()) {
                        webview.addJavascriptInterface(this, "vigilanteClientInterface");
                }
        } catch (Exception e) {
        }
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new TuningWebViewClient(this));
        webview.setWebChromeClient(new TuningChromeClient(this, this));
        webview.requestFocus(View.FOCUS_DOWN);
        webview.requestFocus();
		// Only a new view is added, because adding a view that already has a parent throws
		// IllegalStateException.
		if(initViewGroup)
			tuningLayout.addView(webview, params);
	}

	/**
	 * Inflates the file screen and applies the asset font to its texts and buttons. It runs on
	 * every onResume, so views and tuningLayout are replaced each time and any attached WebView
	 * drops out of the layout.
	 */
	private void showFileScreen() {
		setContentView(R.layout.filescreen);
		final Typeface vigFont = Typeface.createFromAsset(getResources().getAssets(), "serpentinebolditalic.ttf");
		tuningLayout = (RelativeLayout)findViewById(R.id.tuning_relative);
		fileNameView = (TextView)findViewById(R.id.file_name);
		fileNameView.setTypeface(vigFont);
		descriptionView = (TextView)findViewById(R.id.text_file_description);
		descriptionView.setTypeface(vigFont);
		slotsReady = false;
		vehicleNameView = (TextView)findViewById(R.id.vehicle_name);
		vehicleNameView.setTypeface(vigFont);
		searchButton = (Button)findViewById(R.id.search);
		final TextView programButton = (TextView)findViewById(R.id.program);
		if(programButton != null)
		{
			programButton.setTextColor(Color.WHITE);
			programButton.setTypeface(vigFont);
		}
		// Same view as searchButton, looked up again as a TextView to style it.
		final TextView search = (TextView)findViewById(R.id.search);
		if(search != null)
		{
			search.setTextColor(Color.WHITE);
			search.setTypeface(vigFont);
		}
	}

	@Override
	public final void onConnectSuccess() {
		super.onConnectSuccess();
		try {
			Thread.sleep(100);
			deviceService.readDeviceInfo();
		} catch (final RemoteException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void onMessage(final Message msg) {
		final boolean deviceOpen = checkDeviceState();
		try {
			if (deviceOpen) {
				final int msgKey1 = msg.arg1;
				switch (msgKey1) {
				case 2:
					deviceService.readVehicle();
					break;
				case 3:
					deviceService.buildVehicleFile();
					break;
				case 4:
					deviceService.programVehicle();
					break;
				case 13:
					final int msgKey2 = msg.arg2;
					switch (msgKey2) {
					case 0x7000:
						deviceService.sendXmlSetup(fileData);
						break;
					case 9:
						deviceService.writeOptionSettings(fileData);
						break;
					case 5:
						deviceService.resetOptionSettings();
						break;
					case 10:
						// no action
						break;
					default: // Otherwise we are sending a chunk of a file
						deviceService.sendXmlPage(msgKey2 - 0x7000, fileData);
						break;
					}

				default:
					break;
				}
			} 
		} catch(final Exception e) {
		}
	} 

	@Override
	public final void reconnectDevice() {
		if(showCountdown)
		{
			showCountdown = false;
			progressDialogHolder.dismiss();
			progressDialogHolder = null;
			progressDialogHolder = new ProgressDialog(this);
			progressDialogHolder.setCancelable(false);
			((ProgressDialog)progressDialogHolder).setIndeterminate(true);
			((ProgressDialog)progressDialogHolder).setMessage("20 seconds");
			progressDialogHolder.show();
			countdownThread = new TickThread(handler);
			countdownThread.start();
		}
		else
		super.reconnectDevice();
	}

	/**
	 * Switches to the progress screen first so handleProgressMessage has a bar to update, and
	 * flags the read for onAuthenticated and onReset.
	 */
	protected final void startReadingVehicle() {
		setContentView(R.layout.progress_screen);
		progressBar = (scprogress_bar)findViewById(R.id.scprogressbar1);
		readingVehicle = true;
		try {
			deviceService.readVehicle();
		} catch (final RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onStatusMessage(final Message message) {
		// This one status pair drives the chunked upload; any other status goes to the base class.
		if (message.arg1 == 13 && message.arg2 == 21930) {
			try {
				if (pendingSend) {
					Thread.sleep(200);
					dataLength = fileData.length();
					// We need to determine how many chunks we must break the file into to upload
					chunkCount = dataLength / 4096 + 1;
					chunkIndex = 1;
					deviceService.sendXmlSetup(fileData); // We must tell the device we are going to be sending chunks
					sendingChunks = true;
					pendingSend = false;
				} else if (sendingChunks) {
					// We send chunk by chunk
					final int startPoint = (chunkIndex - 1) * 4096;
					int endPoint = startPoint + 4096;
					endPoint = endPoint > dataLength ? dataLength : endPoint;
					final String chunk = fileData.substring(startPoint, endPoint);
					deviceService.sendXmlPage(chunkIndex, chunk);
					chunkIndex++;
					// After the last page, chunksDone lets the WRITE_OPTION_SETTINGS completion
					// continue to programming.
					if (chunkIndex > chunkCount)
					{
						chunksDone = true;
						sendingChunks = false;
					}
				}
			} catch (final RemoteException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			super.onStatusMessage(message);
		}
	}

	@Override
	public final void handleFunctionComplete(final Message message) {
		if (message != null) {
			super.handleFunctionComplete(message);
			if (awaitingCalibrationLoad && message.arg1 == StatusCode.FUNCTION_COMPLETE.getCode() && message.arg2 == CommCommand.PROGRAM_VEHICLE.getCode()) {
				awaitingCalibrationLoad = false;
				showCountdown = true;
				//Display hang on prompt
				try {
					canExit = true;
					if(progressDialogHolder != null)
						progressDialogHolder.dismiss();
					progressDialogHolder = null;
					progressDialogHolder = new AlertDialog.Builder(this)
						.setTitle("Calibration Loaded")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(Html.fromHtml("To complete the programming process: <br/>Turn the <b>Ignition Switch</b> to the <b>OFF</b> for at least 20 seconds."))
						.setCancelable(false).show();
				} catch(final Exception e) {}
				// The file screen is rebuilt under the still-open ignition dialog.
				showFileScreen();
			} else if (message.arg1 == StatusCode.FUNCTION_COMPLETE.getCode() && message.arg2 == CommCommand.READ_VEHICLE.getCode()) {
				stockInUse = false;
				// In the else branch cloudReady is false, so the login dialog is shown and
				// pendingWebLoad lets sendConnectRequest call updateEntry afterwards.
				if(cloudReady) {
					bluetoothHandler.sendEmptyMessage(1);
					setProgressMessage("Connecting to the Web");
					try {
						deviceService.updateEntry(((FileSlot) calibrationFiles.get(0)).getVehicleNumber(), vehicleCode, serial);
					} catch (final RemoteException e) {
						e.printStackTrace();
					}
				} else {
					pendingWebLoad = true;
					if(!cloudReady) {
						showLoginDialog();
					} else {
						sendConnectRequest();
					}
				}
			} else if (chunksDone && message.arg1 == StatusCode.FUNCTION_COMPLETE.getCode() && message.arg2 == CommCommand.WRITE_OPTION_SETTINGS.getCode()) {
				canExit = false;
				pendingSend = false;
				chunksDone = false;
				// Locked and not stock: program now. Locked and stock: read the vehicle again. Not
				// locked: offer a credit or the store, depending on hasCredits.
				if (locked) {
					if(!stockInUse) {
						setContentView(R.layout.progress_screen);
						try {
							// The one-second pause blocks the calling thread before
							// programVehicle.
							Thread.sleep(1000);
						} catch (final InterruptedException e) {
							e.printStackTrace();
						}
						progressBar = (scprogress_bar)findViewById(R.id.scprogressbar1);
						awaitingCalibrationLoad = true;
						try {
						deviceService.programVehicle();
						} catch (final RemoteException e) {
							e.printStackTrace();
						}
					}
					else
					{
						startReadingVehicle();
					}
				} else {
					if (hasCredits) {
						new AlertDialog.Builder(this).setMessage(
						"You are not currently locked to this vehicle would you like to use a credit to program this vehicle?")
						.setPositiveButton("PROGRAM", programCreditListener).setNegativeButton("EXIT", programCreditListener).show();
					} else {
						new AlertDialog.Builder(this).setMessage(
						"You currently have zero credits. Would you like to proceed to the Vigilante Store?")
						.setPositiveButton("Buy Credits", storeListener).setNegativeButton("EXIT", storeListener).show();
					}
				}
			}
		}
	}
	
	@JavascriptInterface
	public String getSerial() {
		return serial;
	}

	@Override
	public final void handleProgressMessage(final Message message) {
		if (activityVisible) {
			if (message != null && progressBar != null) {
				progressBar.setProgress(message.arg2, message.getData().getString(MessageType.STATUS.name()));
			} else {
				super.handleProgressMessage(message);
			}
		}
	}

	@Override
	protected final void readVehicleInfo(Message message) {
		final Bundle msgBundle = message.getData();
		msgBundle.setClassLoader(this.getClassLoader());
		xmlObject = msgBundle.getString("com.sylano.services.xml.ExtraXmlObject");
		super.readVehicleInfo(message);
		for (SCEcu ecu : (List<SCEcu>) vehicleInfo.getEngine().getEcus())
		{

			if (ecu.getType().contentEquals(getString(R.string.calibration_keyword))) {
				calibrationName = ecu.getCalibration().trim();
			} 
			if(ecu.getType().contentEquals(getString(R.string.locked_keyword)))
			{
				if(ecu.getCalibration().contentEquals("TRUE"))
				{
					locked = true;
				}
				else
				{
					locked = false;
				}
			}
		}
		try {
			Thread.sleep(200);
			deviceService.readOptionSettings();
		} catch (final RemoteException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void readOptionSettings(Message message) {
		super.readOptionSettings(message);
		slotsReady = true;
		dismissProgressDialog();
		progressDialogHolder = null;
		try {
			// connectThread is null when no timer was started; the NullPointerException is ignored
			// and the field is cleared either way.
			connectThread.cancel();
		} catch (NullPointerException e) {
		} finally {
			connectThread = null;
		}
		int index = 1;
		if (fileOptions != null) {
			boolean match = false;
			final String getName = vehicleInfo.getVin();
			for (SCOptionVehicle vehicle : (List<SCOptionVehicle>) fileOptions.vehicles) {
				if (vehicle.getVin() != null && vehicle.getVin().contentEquals(getName)) {
					calibrationFiles = vehicle.getOptions();
					vehicleIndex = index;
					initiateSettings();
					updateFileSlots(vehicle.getOptions(),1);
					match = true;
					break;
				}
				index++;
			}
			if (!match) {
				final AlertDialog alert = new AlertDialog.Builder(this).create();
						if(!locked)
						{
							alert.setMessage(
								"Files related to this motorcycle are not currently loaded into your Vigilante. "
								+ "Please select which motorcycle's files you would like to replace. ");
				}	
						else
						{
							alert.setMessage(
								"Files related to this motorcycle can be retrieved from the Vigilante Cloud. "
								+ "Please select which motorcycle you would like to replace");
				}
				// Button labels fall back to "Motorcycle 1" and "Motorcycle 2";
				// fileOptions.vehicles must hold at least two entries here, or get(1) throws.
				alert.setButton(AlertDialog.BUTTON_POSITIVE, ((SCOptionVehicle) fileOptions.vehicles.get(0)).getDescription()==null ? "Motorcycle "+Integer.toString(Math.abs(1)) : ((SCOptionVehicle) fileOptions.vehicles.get(0)).getDescription(),
						slotChoiceListener);
				alert.setButton(AlertDialog.BUTTON_NEGATIVE, ((SCOptionVehicle) fileOptions.vehicles.get(1)).getDescription()==null ? "Motorcycle "+Integer.toString(Math.abs(2)) : ((SCOptionVehicle) fileOptions.vehicles.get(1)).getDescription(),
						slotChoiceListener);
				alert.setButton(AlertDialog.BUTTON_NEUTRAL, "EXIT",
						slotChoiceListener);
				alert.show();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// With a web page open, back closes only the page and re-enables search instead of leaving
		// the activity.
		if(webview != null) {
			searchEnabled = true;
			tuningLayout.removeView(webview);
			webview = null;
			canExit = true;
		}
		else
		super.onBackPressed();
	}

	/**
	 * Builds fileData from the selected slot, where the last slot with that index wins. It writes
	 * at once when the vehicle is locked, not on stock, and credits remain. Otherwise it marks
	 * programPending, and writes directly with a cloud session or shows login, after which
	 * sendConnectRequest decides.
	 */
	public void onClickProgram(final View button) {
		
		if(slotsReady) {
			
			FileSlot program = null;
	
			for (FileSlot slot : (ArrayList<FileSlot>) calibrationFiles)
				if (slot.getIndex() == selectedSlot)
					program = slot;
	
			fileData = new FileSlotXmlBuilder(program, vehicleIndex).buildXml();
			if (locked && !stockInUse && hasCredits) {
				try {
					pendingSend = true;
					deviceService.writeOptionSettings(fileData);
				} catch (final RemoteException e) {
					e.printStackTrace();
				}
			} else {
				programPending = true;
				if(cloudReady) {
					try {
						pendingSend = true;
						deviceService.writeOptionSettings(fileData);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					showLoginDialog();
				}
			}
		} else {
			Toast.makeText(this, "Invalid selection please select a different file", Toast.LENGTH_LONG).show();
		}
	}

	public void onClickSearch(final View button) {

		// Needs an active or connecting network. xmlObject must already be set by readVehicleInfo,
		// and getBytes uses the platform default charset.
		if (searchEnabled) {
			final ConnectivityManager con = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean connected = con.getActiveNetworkInfo() != null
					&& con.getActiveNetworkInfo().isConnectedOrConnecting();
	
			if (connected) {
			downloadingCalibration = true;
			searchEnabled = false;
			slotsReady = false;
			final List<NameValuePair> parameters = new ArrayList<NameValuePair>(1);
			parameters.add(new BasicNameValuePair("XML", Base64.encodeToString(
					xmlObject.getBytes(), Base64.DEFAULT)));
			// Simulation mode opens the bare Selection/ page; otherwise the Base64 XML is added as
			// the URL-encoded XML query parameter.
			String uri = baseUrl + "Selection/";
			try {
				if (!deviceService.isSimulationMode()) {
					uri += "Customizations/?" + URLEncodedUtils.format(parameters, "utf-8");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			loadWebPage(uri);
			} else {
				Toast.makeText(
						this,
						"Unable to access the internet. Please connect your device to the internet and try again",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ready = true;
		dialogsEnabled = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		showFileScreen();
	}

	@Override
	protected final void readDeviceInfo(Message message) {
		super.readDeviceInfo(message);
		creditMin = getDeviceInfo().getLicenses().getLicenseCount();
		creditMax = getDeviceInfo().getLicenses().getCredits() + creditMin;
		if(getDeviceInfo().getLicenses().getCredits() > 0)
		{
			hasCredits = true;
		}
		// A pending patch skips the vehicle read: the timeout and dialog are dropped and the saved
		// XML is written, starting the chunked upload.
		if(eepromPatchPending) {
				eepromPatchPending = false;
				dismissProgressDialog();
				progressDialogHolder = null;
				try {
					connectThread.cancel();
				} catch (NullPointerException e) {
				} finally {
					connectThread = null;
				}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				pendingSend = true;
				deviceService.writeOptionSettings(fileData);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			try {
				Thread.sleep(100);
				deviceService.readVehicleInfo();
			} catch (final Exception e) {
			}
		}
	}
	
	@JavascriptInterface
	public void registrationComplete() {
		if(purchaseCreditsPending)
		{
			errorText = baseUrl + "Store/PurchaseCredits";
			bluetoothHandler.sendEmptyMessage(2);
		}
		else
		{
			bluetoothHandler.sendEmptyMessage(2);
			showLoginDialog();
		}
	}
	
	@JavascriptInterface
	public void requestEEPatch() {
		bluetoothHandler.sendEmptyMessage(2);
		bluetoothHandler.sendEmptyMessage(1);
		setProgressMessage("Connecting to the Web");
			eepromPatchPending = true;
			try {
				deviceService.isCalibrated();
			} catch (final RemoteException e) {
				e.printStackTrace();
			}
	}
	
	public void selectFileSlot(final View imageFile) {
		// Ids other than the four slot images keep the previous selection, but the slots are still
		// redrawn.
		if(ImageView.class.isInstance(imageFile))
		{
			try
			{
				switch(imageFile.getId())
				{
				case R.id.one_file:
					selectedSlot = 1;
					break;
				case R.id.two_file:
					selectedSlot = 2;
					break;
				case R.id.three_file:
					selectedSlot = 3;
					break;
				case R.id.stock_file:
					selectedSlot = 0;
					break;
				}
			} catch(final NumberFormatException e)
			{
			}
			updateFileSlots(calibrationFiles, selectedSlot);
		}
	}
	
	@JavascriptInterface
	public void setCalibrationId(final String calId) {
		calibrationId = calId;
		if(!cloudReady) {
			showLoginDialog();
		} else {
			sendConnectRequest();
		}
	}
	
	@Override
	protected final void onAuthenticated() {
		if (readingVehicle) {
			readingVehicle = false;
			locked = true;
			try {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				pendingSend = true;
				deviceService.writeOptionSettings(fileData);
			} catch (final RemoteException e) {
				e.printStackTrace();
			}
			
		} else if(downloadingCalibration) {
			Toast.makeText(this, "The calibration has been downloaded and is ready to be programmed", Toast.LENGTH_SHORT).show();
			downloadingCalibration = false;
			searchEnabled = true;
			ready = true;
			onResume();
		} else if(updatePending) {
			bluetoothHandler.sendEmptyMessage(1);
			setProgressMessage("Updating");
			updatingEeprom = true;
			updatePending = false;
			eepromPatchPending = true;
			// requestEEPatch sets eepromPatchPending again, so the next readDeviceInfo writes the
			// XML.
			requestEEPatch();
		} else if(eepromPatchPending) {
			ready = true;
			onResume();
			updatingEeprom = false;
		} else if(downloadingStock) {
			downloadingStock = false;
			ready = true;
			onResume();
		}
	}
	
	@Override
	protected final void onDisconnected() {
		// A set errorText is a page to open after disconnecting, and it is used only once;
		// otherwise the WebView is detached and dropped.
		if(errorText != null) {
			dismissProgressDialog();
			loadWebPage(errorText);
			errorText = null;
		} else {
			tuningLayout.removeView(webview);
			webview = null;
		}
	}

	@Override
	protected final void onReset() {
		if(updatePending) {
			updatePending = false;
			try {
				pendingSend = true;
				deviceService.writeOptionSettings(fileData);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
		String errorMessage = "Failed to communicate with the Vigilante Cloud. Please check your internet connection and try again-",
				failureCause = "";
				if (eepromPatchPending) {
					failureCause = "Failed to patch eeprom";
				} else if (downloadingCalibration) {
					if(retryCount == 1) {
						try {
							deviceService.uploadXml(xmlObject, calibrationTag, calibrationNumber.toString(), serial);
						} catch (final RemoteException e) {
							}
						sendConnectRequest();
						return;
					}
					retryCount = 0;
					failureCause = "Failed to download calibration";
				} else if (readingVehicle) {
					failureCause = "Failed reading the vehicle";
				} else if (downloadingStock) {
					failureCause = "Failed to download the Stock";
				}
		// The message ends with the cause of the failed step, or with nothing when no flag is set.
		errorMessage += " " + failureCause;
		Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
				// All flow flags are cleared and the file screen is redrawn through onResume.
				eepromPatchPending = false;
				downloadingCalibration = false;
				readingVehicle = false;
				downloadingStock = false;
				canExit = true;
				setContentView(R.layout.filescreen);
		ready = true;
		onResume();
		}
	}

	@Override
	protected final void sendConnectRequest() {
		super.sendConnectRequest();
		try
		{
			cloudReady = true;
			serial = getDeviceInfo().getSerial();
			vehicleCode = getVehicleInfo().getVin();
			FileSlot program = null;
			if (needsVerify) {
				needsVerify = false;
				try {
					if(!deviceService.uploadXml(xmlObject, calibrationTag, calibrationNumber.toString(), serial)) {
						bluetoothHandler.sendEmptyMessage(3);
						return;
					}
				} catch (final RemoteException e1) {
				}
			}
			if(programPending) {
				programPending = false;
				// Without credits or a lock, programming is scheduled against the credit range,
				// and updatePending lets onAuthenticated or onReset carry on.
				if(hasCredits || locked) {
					try {
						pendingSend = true;
						deviceService.writeOptionSettings(fileData);
					} catch (final RemoteException e) {
						e.printStackTrace();
					}
				} else {
					updatePending = true;
					deviceService.scheduleCommand(serial, creditMax, creditMin);
				}
				return;
			} else {
			try {
			// A null calibrationFiles leaves program null, which skips registration below.
			for (FileSlot slot : (ArrayList<FileSlot>) calibrationFiles)
				if (slot.getIndex() == selectedSlot)
					program = slot;
			} catch(final NullPointerException e) {
			}
		if(downloadingStock) {
			bluetoothHandler.sendEmptyMessage(2);
			try {
				bluetoothHandler.sendEmptyMessage(1);
				setProgressMessage("Connecting to the Web");
				// calibrationNumber is 0 unless set elsewhere, and the vehicle number comes from
				// the stock slot.
				deviceService.authorize(calibrationNumber.toString(), ((FileSlot) calibrationFiles.get(0)).getVehicleNumber(), vehicleCode, serial);
			} catch (final RemoteException e) {
				e.printStackTrace();
			}
		}
			if (program != null && downloadingCalibration) {
				bluetoothHandler.sendEmptyMessage(2);
				try {
					bluetoothHandler.sendEmptyMessage(1);
					setProgressMessage("Connecting to the Web");
					// Counted before the call so onReset can tell a first failure from a retry.
					retryCount++;
					deviceService.registerEntry(program.getVehicleNumber(), selectedSlot, calibrationId, vehicleCode, serial);
				} catch (final RemoteException e) {
					e.printStackTrace();
				}
			}
			if(purchaseCreditsPending) {
				purchaseCreditsPending = false;
				final List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);
				parameters.add(new BasicNameValuePair("Username", userName));
				parameters.add(new BasicNameValuePair("Password", password));
				final String uri = baseUrl + "Store/PurchaseCredits/"; 
				// Loaded through onDisconnected, after the spinner Buy Credits posted, which it
				// takes down before the connect timeout would replace it.
				errorText = uri;
				bluetoothHandler.sendEmptyMessage(2);
			}
		// Finishes the vehicle-read completion that had to wait for login.
		if(pendingWebLoad) {
			pendingWebLoad = false;
				bluetoothHandler.sendEmptyMessage(1);
				setProgressMessage("Connecting to the Web");
				try {
					deviceService.updateEntry(((FileSlot) calibrationFiles.get(0)).getVehicleNumber(), vehicleCode, serial);
				} catch (final RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		}
		catch(final Exception e) {
		}
	}
}
