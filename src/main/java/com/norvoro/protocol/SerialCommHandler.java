/*
 * Serves the command-service binder calls by handing device work on in two ways. Most commands are
 * wrapped in a CommandDispatcher and added to the shared blocking queue. DAQ configure, start and
 * stop, reboot, connect and raw bundles instead go at once to the Handler as Message data.
 * Preferences are cached on the comm service object and kept by Java serialization in a private
 * app file, which is read on first use.
 */
package com.norvoro.protocol;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.sylano.services.avi.CommCommand;
import com.sylano.services.avi.CloudRequest;
import com.sylano.services.avi.CommandDispatcher;
import com.sylano.services.avi.CommServiceStub;
import com.sylano.services.avi.Preferences;
import com.sylano.services.avi.SCCommService;
import com.sylano.services.avi.SCDAQConfig;
import com.sylano.services.avi.SCDAQPid;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;

final public class SerialCommHandler extends CommServiceStub
{
	/**
	 * Holds the CommandDispatcher jobs added by the read and write methods; rebootDevice empties
	 * it.
	 */
	BlockingQueue queue;
	SCCommService commService;
	Handler handler = null;
    /**
     * Only stopDaq passes and advances this counter; every other request is built with 0 in that
     * position.
     */
    int sequence = 0;
	public SerialCommHandler(Handler mHandler,
			BlockingQueue queue,
			SCCommService commService)
	{
		handler = mHandler;
		this.queue = queue;
		this.commService = commService;
	}
	
	/**
	 * Sends the command straight to the Handler, not to the queue, stored in a Bundle under the
	 * key 'MESSAGE_TO_WRITE'.
	 */
	private void postCommand(com.sylano.services.avi.CommService c) {
		Message msg = new Message();
        Bundle b = new Bundle();
		b.putSerializable("MESSAGE_TO_WRITE", c);
		msg.setData(b);
		handler.sendMessage(msg);		
	}
	
	@Override public final void recoverVehicle()
	{
		
		
	}

	@Override public final void readOptionSettingsAdv()
	{

        // The first argument fills the same slot that stopDaq fills with its sequence counter;
        // queued commands pass 0.
        CloudRequest cr = new CloudRequest(0, CommCommand.READ_OPTION_SETTINGS_ADV);
		CommandDispatcher cd = new CommandDispatcher(cr);

		queue.add(cd);
	
	}

	@Override public final void resetOptionSettings()
	{
		

	}

	@Override public final IBinder getServiceBinder()
	{
		return null;
	}

	@Override public final void writeQsRecovery()
	{
        CloudRequest cr = new CloudRequest(0, CommCommand.WRITE_QS_RECOVERY);		
		CommandDispatcher cd = new CommandDispatcher(cr);

		queue.add(cd);				
		
	}

	@Override public final boolean isSimulationMode()
	{
		return false;
	}

	/**
	 * On the first call, reads the serialized Preferences from the private file 'vividprefs.pref'.
	 * A missing or unreadable file, or an object of another class, yields a new Preferences
	 * instead. The result is cached on commService, so later calls and savePreferences share one
	 * object.
	 */
	@Override public final Preferences getPreferences()
	{
        if(commService.preferences==null)
        {
			try
			{
				FileInputStream fis = commService.openFileInput("vividprefs.pref");
				ObjectInputStream is = new ObjectInputStream(fis);
				commService.preferences = (Preferences)is.readObject();			
			}
			catch (Exception e) { 
	            commService.preferences = new Preferences();
			}           
        }
		
        
		return commService.preferences;
	}

	@Override public final boolean isCalibrated()
	{
		return false;
	}

	@Override public final int getState()
	{
		return 0;
	}

	@Override public final void setParam(int start, int end)
	{
		
	}

	@Override public final void setSlot(int profileId, int slot, int pid, String alarm)
	{
		
	}

	@Override public final void sendXmlPage(int page, String text)
	{
		

	}

	/**
	 * Forwards the caller's Bundle unchanged as the data of a new Handler message.
	 */
	@Override public final void applyBundle(Bundle b)
	{
		Message msg = new Message();
		msg.setData(b);
		handler.sendMessage(msg);
	}

	@Override public final void applyConfig(SCDAQConfig cfg)
	{
		// The config travels as the bytes from toBytes and is posted directly, not queued.
		CloudRequest cr = new CloudRequest(0, CommCommand.DAQ_CONFIGURE, cfg.toBytes());
		postCommand(cr);
	}

	@Override public final void connectDevice(String data)
	{
		Message msg = new Message();		
        Bundle b = new Bundle();
		// The Handler finds the connect string under 'CONNECT', while commands use
		// 'MESSAGE_TO_WRITE'.
		b.putString("CONNECT", data);
		
		msg.setData(b);
		
		handler.sendMessage(msg);		
	}

	@Override
	public final void scheduleCommand(String data, int interval, int count)
	{
		

	}

	@Override public final void startDaq(boolean busy)
	{
		CloudRequest cr = new CloudRequest(0, CommCommand.DAQ_START);
		postCommand(cr);
	}

	@Override public final boolean hasFeature(int type)
	{
		return false;
	}

	@Override
	public final boolean registerEntry(int type, int mode, String sig, String name, String desc)
	{
		return false;
	}

	@Override public final boolean updateEntry(int id, String value, String text)
	{
		return false;
	}

	@Override public final boolean savePreferences(Preferences pref)
	{
		boolean success = false;
		
		// The cached copy is replaced first, so getPreferences returns pref even if writing the
		// file then fails.
		commService.preferences = pref;
		
		FileOutputStream fos;
		try
		{
			// MODE_PRIVATE replaces any earlier contents of the file; the method reports true only
			// if no IOException was thrown.
			fos = commService.openFileOutput("vividprefs.pref", Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(commService.preferences);
			fos.close();
			success = true;
		}
		catch (IOException e) { e.printStackTrace(); }
		
		return success;
	}

	@Override public final boolean authorize(String devName, int version, String user, String pass)
	{
		return false;
	}

	@Override public final boolean login(String username, String password)
	{
		return true;
	}

	@Override public final boolean uploadXml(String xml, String alias, String vehicleNumber, String serial)
	{
		return false;
	}

	@Override public final SCDAQPid getPid(int pid)
	{
		return null;
	}

	@Override public final void buildVehicleFile()
	{
        CloudRequest cr = new CloudRequest(0, CommCommand.BUILD_VEHICLE_FILE);
		CommandDispatcher cd = new CommandDispatcher(cr);

		queue.add(cd);
	 		
	}
	

	@Override public final void answerError(int unused, int answer)
	{
		

	}

	@Override public final void requestPidList(String make)
	{
		

	}

	@Override public final void startSimulation(boolean enabled)
	{
		

	}

	@Override
	public final void stopDaq() {
		// The current counter value goes into the request, and only then is the counter advanced,
		// so the first stop carries 0, the next 1, and so on.
		postCommand(new CloudRequest(sequence, CommCommand.DAQ_STOP));
		sequence++;
		

	}

	@Override public final void answerPrompt(int unused, int answer)
	{
		

	}

	@Override public final void writeOptionSettingsAdv(String xml)
	{
		

	}

	@Override public final void clearDtcs()
	{
        CloudRequest cr = new CloudRequest(0, CommCommand.CLEAR_DTC);
		CommandDispatcher cd = new CommandDispatcher(cr);

		queue.add(cd);
	}

	@Override public final void writeOptionSettings(String xml)
	{
		

	}

	@Override public final void readDtcs()
	{
        CloudRequest cr = new CloudRequest(0, CommCommand.READ_DTC);
		CommandDispatcher cd = new CommandDispatcher(cr);

		queue.add(cd);
	}

	@Override public final void sendXmlSetup(String xml)
	{
		

	}

	@Override public final void readDeviceInfo()
	{
        CloudRequest cr = new CloudRequest(0, CommCommand.READ_INFO);
		CommandDispatcher cd = new CommandDispatcher(cr);

		queue.add(cd);
		
		
	}

	@Override public final void readDeviceStatus()
	{
        CloudRequest cr = new CloudRequest(0, CommCommand.READ_STATUS);		
		CommandDispatcher cd = new CommandDispatcher(cr);

		queue.add(cd);				
		
	}

	@Override
	public final void rebootDevice()
	{
		CloudRequest cr = new CloudRequest(0, CommCommand.REBOOT);		
		postCommand(cr);
		// The reboot is posted first; then every CommandDispatcher still waiting in the queue is
		// discarded.
		queue.clear();		
	}

	@Override public final void sleepDevice()
	{

        CloudRequest cr = new CloudRequest(0, CommCommand.SLEEP);		
		CommandDispatcher cd = new CommandDispatcher(cr);

		queue.add(cd);		
	}

	@Override public final void interruptListener()
	{
		

	}

	@Override public final List getCalcPids()
	{
		return null;
	}

	@Override
	public final boolean isStreaming()
	{
		return false;
	}

	@Override public final List getPids()
	{
		return null;
	}

	@Override public final void readDaqOptions()
	{
		

	}

	@Override public final int getVersion()
	{
		return 0;
	}

	@Override public final String getFuelType()
	{
		return null;
	}

	@Override public final int getMode()
	{
		return 0;
	}

	@Override public final void readVehicleInfo()
	{
		CloudRequest cr = new CloudRequest(0, CommCommand.READ_VEHICLE_INFO);
		CommandDispatcher cd = new CommandDispatcher(cr);

		queue.add(cd);

	}

	@Override public final void readOptionSettings()
	{
		CloudRequest cr = new CloudRequest(0, CommCommand.READ_OPTION_SETTINGS);		
		CommandDispatcher cd = new CommandDispatcher(cr);

		queue.add(cd);
	}

	@Override public final boolean isBusy()
	{
		return false;
	}

	@Override public final void programVehicle()
	{
        // Programming is queued like the read commands, not posted directly to the Handler.
        CloudRequest cr = new CloudRequest(0, CommCommand.PROGRAM_VEHICLE);
		CommandDispatcher cd = new CommandDispatcher(cr);

		queue.add(cd);		
	}

	@Override public final void writeQsLive()
	{
        CloudRequest cr = new CloudRequest(0, CommCommand.WRITE_QS_LIVE);		
		CommandDispatcher cd = new CommandDispatcher(cr);

		queue.add(cd);		
	}

	@Override public final void writeQsOne()
	{
        CloudRequest cr = new CloudRequest(0, CommCommand.WRITE_QS_ONE);
		
		CommandDispatcher cd = new CommandDispatcher(cr);

		queue.add(cd);
	}

	@Override public final void writeQsTwo()
	{
        CloudRequest cr = new CloudRequest(0, CommCommand.WRITE_QS_TWO);		
		CommandDispatcher cd = new CommandDispatcher(cr);

		queue.add(cd);
	}

	@Override public final String getDeviceState() 
	{
		// Returns the text '0' while the comm service has no device state.
		return (commService.deviceState!=null ? commService.deviceState.toString() : "0");
	}

	@Override
	public final void readVehicle() {
		

	}

}
