/*
 * Reads and clears diagnostic trouble codes through the inherited device service and shows them
 * grouped in an expandable list. A read request goes out in onConnectSuccess, and its reply
 * arrives in readDtc, which builds a fresh DtcListAdapter. clearCodes sets the clearing flag, and
 * handleFunctionComplete uses that flag to empty the list and offer to finish or read again.
 * Device prompts replace the progress dialog with a dialog whose answer PromptResponseListener
 * handles. A selected code can be searched on the web.
 */
package com.calnolio.dtc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylano.services.avi.AddressUtil;
import com.sylano.services.avi.MessageType;
import com.sylano.services.xml.SCDTC;
import com.sylano.services.xml.SCDTCInfo;
import com.sylano.vivid.AVICommSvcBase;
import com.calnolio.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class DtcSpy extends AVICommSvcBase implements ExpandableListView.OnChildClickListener {

	TextView titleView;
	ExpandableListView expandableList;
	List dtcList;
	DtcListAdapter adapter;
	/**
	 * Group and child position of the row last clicked; the adapter compares them on every bind to
	 * pick the highlighted row.
	 */
	int selectedGroup;
	int selectedChild;
	/**
	 * True between a clear request and its completion message; set and tested while holding this
	 * object's lock.
	 */
	private boolean clearing = false;
	SCDTCInfo dtcInfo = null;
	SCDTC selectedDtc = null;
	Typeface typeface = null;
	/**
	 * Text of the last device prompt. PromptResponseListener reads it to decide what follows Ok,
	 * then resets it to empty.
	 */
	String promptText = "";

	@Override
	protected final void onConnectSuccess() {

		try {
			synchronized (this) {
				clearing = false;
				deviceService.readDtcs();
			}

		} catch (Exception e) {
			Toast.makeText(this, "Error Reading DTC's", Toast.LENGTH_LONG)
					.show();
		}
	}

	public void clearCodes(View v) {
		try {
			synchronized (this) {

				// The flag is set before the request is sent; on failure it is reset so a later
				// completion is not taken as a clear.
				clearing = true;
				deviceService.clearDtcs();
			}
		} catch (Exception e) {
			clearing = false;
		}
	}

	@Override
	public final void handlePromptMessage(Message m) {

		// While a progress dialog is showing, the message text updates it instead of going through
		// the inherited handling.
		if (progressDialogHolder.isShowing()) {
			Bundle b = m.getData();
			String msg = b.getString(MessageType.MESSAGE.name());
			msg.trim();
			setProgressMessage(msg);
		} else {
			super.handlePromptMessage(m);
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		return super.dispatchTouchEvent(me);

	}

	@Override
	public final void handleFunctionComplete(Message m) {

		synchronized (this) {
			if (clearing) {
				// A null map and -1 ids give an adapter with zero groups, which empties the list.
				expandableList.setAdapter(new DtcListAdapter(this, this, -1,
						-1, -1, -1, -1, -1, null));
				clearing = false;
				new AlertDialog.Builder(this)
						.setTitle("DTCs Cleared")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage("Clearing DTCs is now completed")
						.setPositiveButton("DONE", new FinishOnClickListener(this))
						.setNegativeButton("READ DTC", new ReadDtcOnClickListener(this))
						.show();
			}
		}
		super.handleFunctionComplete(m);

	}

	@Override
	public final void handlePromptRequest(Message m) {

		// The device prompt takes the place of the progress dialog. Yes/no prompts answer through
		// the inherited okListener, and others get a single non-cancelable Ok button handled by
		// PromptResponseListener.
		if (progressDialogHolder.isShowing()) {
			progressDialogHolder.cancel();
			AddressUtil promptType = AddressUtil.fromCode(m.arg1);
			Bundle b = m.getData();
			promptText = b.getString(MessageType.PROMPT.name());
			if (promptType.equals(AddressUtil.YES_NO)) {
				progressDialogHolder = new AlertDialog.Builder(this)
						.setTitle("")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(promptText)
						.setPositiveButton("Yes", okListener)
						.setNegativeButton("No", okListener).show();
			} else {

				progressDialogHolder = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(promptText)
						.setPositiveButton("Ok", new PromptResponseListener(this))
						.setCancelable(false).show();
			}

		} else {
			super.handlePromptRequest(m);
		}

	}

	@Override
	public final void handlePromptDialog(Message m) {

		// Shown only while the activity is visible, after dismissing any current dialog; its OK
		// button does nothing beyond closing it.
		if (activityVisible) {
			dismissDialog();

			Bundle b = m.getData();
			currentDialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(b.getString(MessageType.PROMPT.name()))
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		}
	}

	@Override
	protected final void readDtc(Message m) {
		try {

			dismissProgressDialog();

			super.readDtc(m);
			dtcInfo = getDtcInfo();
			dtcList.clear();
			if (dtcInfo != null) {
				adapter = new DtcListAdapter(this, this, R.layout.dtc_list_item,
						R.id.dtc_name, R.id.dtc_msg, R.id.dtc_type,
						R.layout.dtc_parent_item, R.id.dtc_parent_name,
						dtcInfo.getDtcsByEcu());

				expandableList.setAdapter(adapter);
				expandableList.setOnChildClickListener(this);
				// Every group is expanded, so all codes show without tapping.
				for (int x = 0; x < adapter.getGroupCount(); x++) {
					expandableList.expandGroup(x);
				}
			}

		} catch (Exception e) {
			Toast.makeText(this, "Error Handling Completed DTC Message",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Storing the selection and notifying the adapter makes getChildView redraw the highlight.
		selectedDtc = (SCDTC) parent.getExpandableListAdapter().getChild(
				groupPosition, childPosition);
		this.selectedChild = childPosition;
		this.selectedGroup = groupPosition;
		adapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ready = true;
		connectedState = false;
		setContentView(R.layout.main_dtc);
		titleView = (TextView) findViewById(R.id.title);
		expandableList = (ExpandableListView) findViewById(R.id.lstDTC);
		dtcList = new ArrayList();
		// The typeface is loaded once here and shared by the buttons, the title and the adapter's
		// rows.
		typeface = Typeface.createFromAsset(getResources().getAssets(),
				"serpentinebolditalic.ttf");
		Button clearButton = (Button) findViewById(R.id.clear_codes);
		clearButton.setTypeface(typeface);
		clearButton.setTextColor(0xffffffff);
		Button readButton = (Button) findViewById(R.id.search_codes);
		readButton.setTypeface(typeface);
		readButton.setTextColor(0xffffffff);
		if (typeface != null) {
			titleView.setTypeface(typeface);
		}

		dialogsEnabled = false;
	}

	@Override
	protected void onPause() {
		// The views are dropped on pause and looked up again in onResume before the inherited
		// resume runs.
		titleView = null;
		expandableList = null;

		super.onPause();
	}

	@Override
	protected void onResume() {

		if (titleView == null)
			titleView = (TextView) findViewById(R.id.title);
		if (expandableList == null)
			expandableList = (ExpandableListView) findViewById(R.id.lstDTC);

		if (!checkDeviceState()) {
			connectedState = false;
		}
		super.onResume();
	}

	public void searchForCode(View v) {
		// Needs a selected code; the query joins the system name and code, and the launch goes
		// through WebSearchTask.
		if (selectedDtc != null) {
			Intent intent = new Intent("android.intent.action.WEB_SEARCH");
			intent.putExtra(
					"query",
					selectedDtc.getSystemName() + " " + selectedDtc.getCode()
							+ " DTC");
			launchingExternal = true;
			new WebSearchTask(this).execute(intent);
		}
	}

	
}
