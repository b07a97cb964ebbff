/*
 * Receives Binder transactions for ICommService and turns each numbered request into a call on the
 * abstract methods that a subclass implements. asInterface gives callers an ICommService in one of
 * two ways. If queryLocalInterface finds a local ICommService, it returns that object itself;
 * otherwise it returns a new ISCCommServiceRProxy around the binder. For each call, onTransact
 * checks the interface token, reads the arguments in a fixed order, calls the method, writes the
 * no-exception marker and then writes any result. The sender must write arguments in that same
 * order, and the reply must be read back the same way.
 */
package com.sylano.services.avi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public abstract class CommServiceStub extends Binder implements ICommService {

	/**
	 * This token is registered with attachInterface, returned for INTERFACE_TRANSACTION and
	 * checked by enforceInterface in every numbered case. All three uses share this one string, so
	 * a caller that writes a different token is refused.
	 */
	private static final String DESCRIPTOR = "com.sylano.services.avi.ISCCommServiceR";

	/**
	 * These are the request numbers on the wire, and onTransact picks the method from this value
	 * alone: a caller sending 16 reaches readDtcs, and one sending 57 reaches getServiceBinder.
	 * The values run from 1 to 57 with no gaps or repeats. Renumbering one changes which method
	 * existing callers reach.
	 */
	static final int TRANSACTION_getPid = 1;
	static final int TRANSACTION_readDeviceInfo = 2;
	static final int TRANSACTION_readDeviceStatus = 3;
	static final int TRANSACTION_readVehicle = 4;
	static final int TRANSACTION_buildVehicleFile = 5;
	static final int TRANSACTION_readOptionSettings = 6;
	static final int TRANSACTION_readOptionSettingsAdv = 7;
	static final int TRANSACTION_readDaqOptions = 8;
	static final int TRANSACTION_resetOptionSettings = 9;
	static final int TRANSACTION_programVehicle = 10;
	static final int TRANSACTION_readVehicleInfo = 11;
	static final int TRANSACTION_answerError = 12;
	static final int TRANSACTION_answerPrompt = 13;
	static final int TRANSACTION_sleepDevice = 14;
	static final int TRANSACTION_rebootDevice = 15;
	static final int TRANSACTION_readDtcs = 16;
	static final int TRANSACTION_clearDtcs = 17;
	static final int TRANSACTION_startDaq = 18;
	static final int TRANSACTION_setParam = 19;
	static final int TRANSACTION_stopDaq = 20;
	static final int TRANSACTION_recoverVehicle = 21;
	static final int TRANSACTION_applyConfig = 22;
	static final int TRANSACTION_requestPidList = 23;
	static final int TRANSACTION_writeOptionSettings = 24;
	static final int TRANSACTION_writeOptionSettingsAdv = 25;
	static final int TRANSACTION_sendXmlSetup = 26;
	static final int TRANSACTION_sendXmlPage = 27;
	static final int TRANSACTION_connectDevice = 28;
	static final int TRANSACTION_interruptListener = 29;
	static final int TRANSACTION_applyBundle = 30;
	static final int TRANSACTION_isStreaming = 31;
	static final int TRANSACTION_getState = 32;
	static final int TRANSACTION_getPids = 33;
	static final int TRANSACTION_getCalcPids = 34;
	static final int TRANSACTION_getDeviceState = 35;
	static final int TRANSACTION_getMode = 36;
	static final int TRANSACTION_hasFeature = 37;
	static final int TRANSACTION_writeQsOne = 38;
	static final int TRANSACTION_writeQsTwo = 39;
	static final int TRANSACTION_writeQsLive = 40;
	static final int TRANSACTION_writeQsRecovery = 41;
	static final int TRANSACTION_getVersion = 42;
	static final int TRANSACTION_getFuelType = 43;
	static final int TRANSACTION_isBusy = 44;
	static final int TRANSACTION_isSimulationMode = 45;
	static final int TRANSACTION_startSimulation = 46;
	static final int TRANSACTION_getPreferences = 47;
	static final int TRANSACTION_savePreferences = 48;
	static final int TRANSACTION_updateEntry = 49;
	static final int TRANSACTION_registerEntry = 50;
	static final int TRANSACTION_uploadXml = 51;
	static final int TRANSACTION_isCalibrated = 52;
	static final int TRANSACTION_authorize = 53;
	static final int TRANSACTION_setSlot = 54;
	static final int TRANSACTION_scheduleCommand = 55;
	static final int TRANSACTION_login = 56;
	static final int TRANSACTION_getServiceBinder = 57;

	public CommServiceStub() {
		// Registering this object under DESCRIPTOR is what lets queryLocalInterface hand it back.
		// As a result, asInterface gives in-process callers this object directly, with no
		// parceling.
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Cast an IBinder object into an ICommService interface, generating a proxy
	 * if needed.
	 */
	public static ICommService asInterface(IBinder obj) {
		// A null binder gives null rather than a proxy, so callers must check the result before
		// using it.
		if ((obj == null)) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// The instanceof check stops a binder registered under this descriptor with some other
		// interface from being cast. Such a binder gets wrapped in the proxy, just like a remote
		// one.
		if (((iin != null) && (iin instanceof ICommService))) {
			return ((ICommService) iin);
		}
		return new ISCCommServiceRProxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	/**
	 * A connect still under way when a request needs the link: its address goes on as a connect
	 * request.
	 */
	void onDeviceAddress(String address) throws RemoteException {
		// This runs on the caller's thread and skips onTransact, so no interface token is checked
		// and no reply parcel is written.
		this.connectDevice(address);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		String descriptor = DESCRIPTOR;
		switch (code) {
		// Binder's built-in name query is answered before any token check, with the same
		// DESCRIPTOR string that the numbered cases enforce.
		case INTERFACE_TRANSACTION: {
			reply.writeString(descriptor);
			return true;
		}
		case TRANSACTION_getPid: {
			// enforceInterface reads the token at the head of data and throws SecurityException if
			// it is not DESCRIPTOR. It must come before any argument is read; otherwise the token
			// would be taken as the first argument.
			data.enforceInterface(descriptor);
			int _arg0;
			_arg0 = data.readInt();
			com.sylano.services.avi.SCDAQPid _result = this.getPid(_arg0);
			// The status goes first so that the caller's readException finds it before the result.
			// A result written ahead of it would be read as the status.
			reply.writeNoException();
			// A nullable parcelable travels as a flag int followed by the object. A non-null
			// SCDAQPid is sent as 1 and then its fields; a null result is sent as a lone 0, which
			// the reader has to turn back into null.
			if ((_result != null)) {
				reply.writeInt(1);
				// PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is being
				// written as a method's return value.
				_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_readDeviceInfo: {
			data.enforceInterface(descriptor);
			// Calls with no arguments and no result reply with only the no-exception marker, so
			// the caller learns only that the method returned.
			this.readDeviceInfo();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_readDeviceStatus: {
			data.enforceInterface(descriptor);
			this.readDeviceStatus();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_readVehicle: {
			data.enforceInterface(descriptor);
			this.readVehicle();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_buildVehicleFile: {
			data.enforceInterface(descriptor);
			this.buildVehicleFile();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_readOptionSettings: {
			data.enforceInterface(descriptor);
			this.readOptionSettings();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_readOptionSettingsAdv: {
			data.enforceInterface(descriptor);
			this.readOptionSettingsAdv();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_readDaqOptions: {
			data.enforceInterface(descriptor);
			this.readDaqOptions();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_resetOptionSettings: {
			data.enforceInterface(descriptor);
			this.resetOptionSettings();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_programVehicle: {
			data.enforceInterface(descriptor);
			this.programVehicle();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_readVehicleInfo: {
			data.enforceInterface(descriptor);
			this.readVehicleInfo();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_answerError: {
			data.enforceInterface(descriptor);
			int _arg0;
			// Arguments are read in the order the sender wrote them: the first int becomes
			// answerError's first parameter and the second becomes its second. Since both are
			// ints, swapping the two reads would swap the values with no error.
			_arg0 = data.readInt();
			int _arg1;
			_arg1 = data.readInt();
			this.answerError(_arg0, _arg1);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_answerPrompt: {
			data.enforceInterface(descriptor);
			int _arg0;
			_arg0 = data.readInt();
			int _arg1;
			_arg1 = data.readInt();
			this.answerPrompt(_arg0, _arg1);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_sleepDevice: {
			data.enforceInterface(descriptor);
			this.sleepDevice();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_rebootDevice: {
			data.enforceInterface(descriptor);
			this.rebootDevice();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_readDtcs: {
			data.enforceInterface(descriptor);
			this.readDtcs();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_clearDtcs: {
			data.enforceInterface(descriptor);
			this.clearDtcs();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_startDaq: {
			data.enforceInterface(descriptor);
			boolean _arg0;
			// Booleans arrive as ints, and any nonzero value counts as true. So 1, 2 and -1 all
			// pass true to startDaq, and only 0 passes false.
			_arg0 = (0 != data.readInt());
			this.startDaq(_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_setParam: {
			data.enforceInterface(descriptor);
			int _arg0;
			_arg0 = data.readInt();
			int _arg1;
			_arg1 = data.readInt();
			this.setParam(_arg0, _arg1);
			reply.writeNoException();
			return true;
		}

		case TRANSACTION_stopDaq: {
			data.enforceInterface(descriptor);
			this.stopDaq();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_recoverVehicle: {
			data.enforceInterface(descriptor);
			this.recoverVehicle();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_applyConfig: {
			data.enforceInterface(descriptor);
			com.sylano.services.avi.SCDAQConfig _arg0;
			// This uses the same flag layout as getPid's result, but for input. A leading 0 passes
			// null to applyConfig; a nonzero flag means an SCDAQConfig follows, and its CREATOR
			// reads it from data.
			if ((0 != data.readInt())) {
				_arg0 = (com.sylano.services.avi.SCDAQConfig) com.sylano.services.avi.SCDAQConfig.CREATOR.createFromParcel(data);
			} else {
				_arg0 = null;
			}
			this.applyConfig(_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_requestPidList: {
			data.enforceInterface(descriptor);
			String _arg0;
			// readString returns null when the sender wrote a null string, so requestPidList and
			// the other String-taking methods may receive null.
			_arg0 = data.readString();
			this.requestPidList(_arg0);
			reply.writeNoException();
			return true;
		}

		case TRANSACTION_writeOptionSettings: {
			data.enforceInterface(descriptor);
			String _arg0;
			_arg0 = data.readString();
			this.writeOptionSettings(_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_writeOptionSettingsAdv: {
			data.enforceInterface(descriptor);
			String _arg0;
			_arg0 = data.readString();
			this.writeOptionSettingsAdv(_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_sendXmlSetup: {
			data.enforceInterface(descriptor);
			String _arg0;
			_arg0 = data.readString();
			this.sendXmlSetup(_arg0);
			reply.writeNoException();
			return true;
		}

		case TRANSACTION_sendXmlPage: {
			data.enforceInterface(descriptor);
			int _arg0;
			// The int page is read before the string text, matching sendXmlPage's parameter order.
			_arg0 = data.readInt();
			String _arg1;
			_arg1 = data.readString();
			this.sendXmlPage(_arg0, _arg1);
			reply.writeNoException();
			return true;
		}

		case TRANSACTION_connectDevice: {
			data.enforceInterface(descriptor);
			String _arg0;
			_arg0 = data.readString();
			this.connectDevice(_arg0);
			reply.writeNoException();
			return true;
		}
		
		case TRANSACTION_interruptListener: {
			data.enforceInterface(descriptor);
			this.interruptListener();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_applyBundle: {
			data.enforceInterface(descriptor);			
			Bundle _arg0;
			if ((0 != data.readInt())) {
				// The Bundle uses the same presence flag, with Bundle.CREATOR reading its contents
				// when the flag is nonzero.
				_arg0 = Bundle.CREATOR.createFromParcel(data);
			} else {
				_arg0 = null;
			}
			this.applyBundle(_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_isStreaming: {
			data.enforceInterface(descriptor);
			boolean _result = this.isStreaming();
			reply.writeNoException();
			// Boolean results go back as 1 for true and 0 for false, after the marker.
			reply.writeInt(((_result) ? (1) : (0)));
			return true;
		}
		case TRANSACTION_getState: {
			data.enforceInterface(descriptor);
			// Int results are written as they are, right after the marker.
			int _result = this.getState();
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		}
		case TRANSACTION_getPids: {
			data.enforceInterface(descriptor);
			List _result = this.getPids();
			reply.writeNoException();
			// writeTypedList writes -1 for a null list. Otherwise it writes the size followed by
			// each element, using a 0 marker for a null element. Every element must implement
			// Parcelable, because writeToParcel is called on each one.
			reply.writeTypedList(_result);
			return true;
		}
		case TRANSACTION_getCalcPids: {
			data.enforceInterface(descriptor);
			List _result = this.getCalcPids();
			reply.writeNoException();
			reply.writeTypedList(_result);
			return true;
		}
		case TRANSACTION_getDeviceState: {
			data.enforceInterface(descriptor);
			String _result = this.getDeviceState();
			reply.writeNoException();
			// writeString carries a null result as well, so the caller of getDeviceState or
			// getFuelType may get null back.
			reply.writeString(_result);
			return true;
		}
		case TRANSACTION_getMode: {
			data.enforceInterface(descriptor);
			int _result = this.getMode();
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		}
		case TRANSACTION_hasFeature: {
			data.enforceInterface(descriptor);
			int _arg0;
			_arg0 = data.readInt();
			boolean _result = this.hasFeature(_arg0);
			reply.writeNoException();
			reply.writeInt(((_result) ? (1) : (0)));
			return true;
		}
		
		case TRANSACTION_writeQsOne: {
			data.enforceInterface(descriptor);
			this.writeQsOne();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_writeQsTwo: {
			data.enforceInterface(descriptor);
			this.writeQsTwo();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_writeQsLive: {
			data.enforceInterface(descriptor);
			this.writeQsLive();
			reply.writeNoException();
			return true;
		}

		case TRANSACTION_writeQsRecovery: {
			data.enforceInterface(descriptor);
			this.writeQsRecovery();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getVersion: {
			data.enforceInterface(descriptor);
			int _result = this.getVersion();
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		}		
		case TRANSACTION_getFuelType: {
			data.enforceInterface(descriptor);
			String _result = this.getFuelType();
			reply.writeNoException();
			reply.writeString(_result);
			return true;
		}	
		case TRANSACTION_isBusy: {
			data.enforceInterface(descriptor);
			boolean _result = this.isBusy();
			reply.writeNoException();
			reply.writeInt(((_result) ? (1) : (0)));
			return true;
		}
		case TRANSACTION_isSimulationMode: {
			data.enforceInterface(descriptor);
			boolean _result = this.isSimulationMode();
			reply.writeNoException();
			reply.writeInt(((_result) ? (1) : (0)));
			return true;
		}
		case TRANSACTION_startSimulation: {
			data.enforceInterface(descriptor);
			boolean _arg0;
			_arg0 = (0 != data.readInt());
			this.startSimulation(_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getPreferences: {
			data.enforceInterface(descriptor);
			com.sylano.services.avi.Preferences _result = this.getPreferences();
			reply.writeNoException();
			// This uses the same 1-or-0 presence flag as getPid's result, so a null Preferences
			// reaches the caller as a lone 0.
			if ((_result != null)) {
				reply.writeInt(1);
				_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_savePreferences: {
			data.enforceInterface(descriptor);
			
			com.sylano.services.avi.Preferences pref;
			if ((0 != data.readInt())) {
				// Preferences.CREATOR rebuilds the object only when the flag is nonzero. A 0 flag
				// hands null to savePreferences.
				pref = (com.sylano.services.avi.Preferences) com.sylano.services.avi.Preferences.CREATOR.createFromParcel(data);
			} else {
				pref = null;
			}
			boolean _result = this.savePreferences(pref);
			reply.writeNoException();
			reply.writeInt(((_result) ? (1) : (0)));
			return true;
		}
		case TRANSACTION_updateEntry: {
			data.enforceInterface(descriptor);
			int _arg0;
			_arg0 = data.readInt();
			
			String _arg1;
			_arg1 = data.readString();
			
			String _arg2;
			_arg2 = data.readString();
			
			// updateEntry's arguments are read as an int followed by two strings, and passed in
			// that order.
			boolean _result = this.updateEntry(_arg0, _arg1, _arg2);
			reply.writeNoException();
			reply.writeInt(((_result) ? (1) : (0)));
			return true;
		}
		
		case TRANSACTION_registerEntry: {
			data.enforceInterface(descriptor);
			int _arg0;
			_arg0 = data.readInt();

			int _arg1;
			_arg1 = data.readInt();
			
			String _arg2;
			_arg2 = data.readString();
			
			String _arg3;
			_arg3 = data.readString();
			
			String _arg4;
			_arg4 = data.readString();
			
			// registerEntry's arguments are read as two ints followed by three strings, and passed
			// positionally in read order.
			boolean _result = this.registerEntry(_arg0,_arg1, _arg2, _arg3, _arg4);
			reply.writeNoException();
			reply.writeInt(((_result) ? (1) : (0)));
			return true;
		}
		
		case TRANSACTION_uploadXml: {
			data.enforceInterface(descriptor);
			String _arg0;
			_arg0 = data.readString();

			String _arg1;
			_arg1 = data.readString();
			
			String _arg2;
			_arg2 = data.readString();
			
			String _arg3;
			_arg3 = data.readString();
			
			boolean _result = this.uploadXml(_arg0,_arg1, _arg2, _arg3);
			reply.writeNoException();
			reply.writeInt(((_result) ? (1) : (0)));
			return true;
		}
		case TRANSACTION_isCalibrated: {
			data.enforceInterface(descriptor);
			boolean _result = this.isCalibrated();
			reply.writeNoException();
			reply.writeInt(((_result) ? (1) : (0)));
			return true;
		}
		case TRANSACTION_authorize: {
			data.enforceInterface(descriptor);
			
			String ena;
			ena = data.readString();
			
			int serial;
			serial = data.readInt();

			String lic;
			lic = data.readString();
			
			String ursn;
			ursn = data.readString();
			
			// authorize's arguments are read as a string, an int and then two strings, and passed
			// positionally.
			boolean _result = this.authorize(ena, serial, lic, ursn);
			reply.writeNoException();
			reply.writeInt(((_result) ? (1) : (0)));
			return true;
		}
		
		case TRANSACTION_setSlot: {
			data.enforceInterface(descriptor);
			// setSlot's arguments are read as three ints followed by a string.
			int _arg0, _arg1,_arg2;
			_arg0 = data.readInt();
			_arg1 = data.readInt();
			_arg2 = data.readInt();
			
			String _arg3;
			_arg3 = data.readString();
			
			this.setSlot(_arg0,_arg1,_arg2,_arg3);
			reply.writeNoException();
			return true;
		}
		
		case TRANSACTION_scheduleCommand: {
			data.enforceInterface(descriptor);
			String _arg0;
			_arg0 = data.readString();
			
			int _arg1;
			_arg1 = data.readInt();
			
			int _arg2;
			_arg2 = data.readInt();
			
			// scheduleCommand's arguments are read as a string followed by two ints.
			this.scheduleCommand(_arg0, _arg1, _arg2);
			reply.writeNoException();
			return true;
		}
		
		case TRANSACTION_login: {
			data.enforceInterface(descriptor);
			String _arg0;
			_arg0 = data.readString();
			
			String _arg1;
			_arg1 = data.readString();
			
			// login reads two strings and returns its boolean as 1 or 0.
			boolean _result = this.login(_arg0, _arg1);
			reply.writeNoException();
			reply.writeInt(((_result) ? (1) : (0)));
			return true;

		}
		
		case TRANSACTION_getServiceBinder: {
			data.enforceInterface(descriptor);
			IBinder _result = this.getServiceBinder();
			reply.writeNoException();
			// writeStrongBinder sends a reference to the binder object, not a copy of it, so the
			// caller gets a handle it can make calls through. A null result goes back as a null
			// binder.
			reply.writeStrongBinder(_result);
			return true;
		}
		}
		// INTERFACE_TRANSACTION and codes 1 to 57 return true above. Any other code goes to
		// Binder.onTransact, which handles Binder's own system codes and returns false for the
		// rest.
		return super.onTransact(code, data, reply, flags);
	}

}
