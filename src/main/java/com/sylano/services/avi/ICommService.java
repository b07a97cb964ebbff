/*
 * Declares the calls that CommServiceStub receives and dispatches, each under its own transaction
 * code and with a fixed wire layout for its arguments and result. Methods returning void send back
 * only a success marker. The boolean, int, String, List, Preferences, SCDAQPid and IBinder results
 * travel in the reply. Every method declares RemoteException because a call may cross processes.
 */
package com.sylano.services.avi;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The order of the declarations here sets nothing on the wire, because the codes are constants in
 * CommServiceStub. Adding a method also needs a new code and a new switch case there.
 */
public interface ICommService extends IInterface {
	/**
	 * The raw List results are sent with writeTypedList, so each element has to implement
	 * Parcelable.
	 */
	List getPids() throws RemoteException;

	List getCalcPids() throws RemoteException;

	String getDeviceState() throws RemoteException;

	String getFuelType() throws RemoteException;

	void writeQsTwo() throws RemoteException;

	/**
	 * The stub reads a string, an int and then two strings, and fills these parameters by
	 * position, whatever their names.
	 */
	boolean authorize(String vehicle, int fileNumber, String vin, String serialNumber) throws RemoteException;

	void resetOptionSettings() throws RemoteException;

	void setSlot(int fileNumber, int slot, int vehicleId, String serialNumber) throws RemoteException;

	IBinder getServiceBinder() throws RemoteException;

	void writeQsRecovery() throws RemoteException;

	boolean isStreaming() throws RemoteException;

	void startSimulation(boolean enabled) throws RemoteException;

	int getMode() throws RemoteException;

	int getVersion() throws RemoteException;
	void readDeviceStatus() throws RemoteException;

	Preferences getPreferences() throws RemoteException;

	void readOptionSettings() throws RemoteException;

	boolean isCalibrated() throws RemoteException;

	void interruptListener() throws RemoteException;

	int getState() throws RemoteException;

	/**
	 * Both answer methods receive their two ints in the order the sender wrote them.
	 */
	void answerError(int unused, int answer) throws RemoteException;

	void answerPrompt(int unused, int answer) throws RemoteException;

	void sleepDevice() throws RemoteException;

	void rebootDevice() throws RemoteException;

	boolean login(String user, String password) throws RemoteException;

	void readDtcs() throws RemoteException;

	void clearDtcs() throws RemoteException;

	/**
	 * The flag travels as an int, and the stub turns any nonzero value into true.
	 */
	void startDaq(boolean busy) throws RemoteException;
	
	void sendXmlPage(int page, String text) throws RemoteException;

	void setParam(int mode, int param) throws RemoteException;

	/**
	 * applyBundle, applyConfig and savePreferences receive null when the sender writes a 0
	 * presence flag.
	 */
	void applyBundle(Bundle bundle) throws RemoteException;

	void applyConfig(SCDAQConfig config) throws RemoteException;

	boolean isSimulationMode() throws RemoteException;

	boolean savePreferences(Preferences p) throws RemoteException;

	boolean isBusy() throws RemoteException;

	void stopDaq() throws RemoteException;

	void recoverVehicle() throws RemoteException;

	boolean hasFeature(int pid) throws RemoteException;

	boolean updateEntry(int fileNumber, String vin, String serialNumber) throws RemoteException;

	boolean registerEntry(int fileNumber, int slot, String fileId, String vin, String serialNumber) throws RemoteException;

	void readVehicleInfo() throws RemoteException;

	void requestPidList(String make) throws RemoteException;

	void writeOptionSettings(String xml) throws RemoteException;

	void writeOptionSettingsAdv(String xml) throws RemoteException;

	void sendXmlSetup(String xml) throws RemoteException;

	void scheduleCommand(String id, int interval, int retries) throws RemoteException;

	void connectDevice(String address) throws RemoteException;

	boolean uploadXml(String xml, String alias, String vehicleNumber, String serial) throws RemoteException;

	void writeQsOne() throws RemoteException;

	void readVehicle() throws RemoteException;

	/**
	 * A null return is sent as a lone 0, with no object following it.
	 */
	SCDAQPid getPid(int id) throws RemoteException;

	void buildVehicleFile() throws RemoteException;

	void readDaqOptions() throws RemoteException;

	void writeQsLive() throws RemoteException;

	void readDeviceInfo() throws RemoteException;

	void readOptionSettingsAdv() throws RemoteException;

	void programVehicle() throws RemoteException;
}
