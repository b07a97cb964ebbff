package com.sylano.vivid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylano.logging.DaqLogger;
import com.sylano.services.avi.SCDAQMessage;
import com.sylano.services.avi.SCDAQPid;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Handles the DAQ broadcast messages
 *
 */
final class DaqMessageReceiver extends BroadcastReceiver {

    /**
     * Shared DAQ state; this receiver reads and writes its fields (recording, recorder, startPidValue,
     * stopPidValue) directly.
     */
    final DAQBase daq;
	/**
     * The default constructor requires a reference to the containing DAQ activity
     * @param daq the {@link DAQBase} object
    */
	DaqMessageReceiver(DAQBase daq){
		this.daq = daq;
	}

	/**
	 * Handles the data messages and the demo messages received on the message channel
	 */
	@Override
    public final void onReceive(Context context, Intent intent) {

		// Any exception, such as a null action or a missing extra, is printed here and the
		// broadcast is dropped; nothing is rethrown.
		try{
			String action = intent.getAction();
			/*
			 * Handling DAQ messages
			 */
			if(action.equals("com.sylano.services.avi.DAQMessage")){
				// Here is where we can receive data
				SCDAQMessage message = intent.getParcelableExtra("com.sylano.services.avi.DAQExtra");
				// Only pids of the message's pid type are decoded; an empty list leads to
				// resetState after the loop.
				List<SCDAQPid> pids = this.daq.findPidsOfType(message.getPidType());
				int size = pids.size();

	
				for(int count=0;count<size;count++){
					SCDAQPid pid = pids.get(count);
					// Every matching pid is updated, but pids with no converter are then skipped
					// entirely.
					pid.update();
					if(  pid.getConverter() != null ){
						pid.setTimestamp(message.getTimestamp());
						double value = pid.decodeValue(message,pid.getDataOffset());

						// While dataReady is set, the value goes nowhere and the vehicle service
						// is bound instead of calling onPidValue.
						if(this.daq.dataReady) {
							message.getTimestamp();
                            DAQBase.bindVehicleService();
						}
						else
							this.daq.onPidValue(pid, value);
						
						/*
						 *  Remember the latest trigger values
						 */
						if(this.daq.preferences.getFlagB()){
							// The latest start-pid value is kept in startPidValue and the stop-pid
							// value in stopPidValue; the start check below reads stopPidValue.
							if(pid.getId() == this.daq.preferences.getIndexA())
								this.daq.startPidValue = value;
							
							if(pid.getId() == this.daq.preferences.getIndexB())
								this.daq.stopPidValue = value;
						}
						
						/*
						 *  Sample Recording
						 */
						if(this.daq.recording){
							// The sample is written before the stop check, so the value that ends
							// the log is still recorded.
							this.daq.recorder.recordSample(pid, value, message.getTimestamp());
							
							// A stop value on the stop pid ends the log and resets the recorder in
							// the same pass.
							if(this.daq.preferences.getFlagB() && pid.getId() == this.daq.preferences.getIndexB()){
								if(this.daq.preferences.isBeyondThresholdB(value)){
									this.daq.recorder.reset();
									this.daq.recording = false;
									this.daq.invalidateOptionsMenu();
								}
							}
							
						}
						
						// A new log starts only when nothing is recording, the last stop-pid value
						// is not a stop value, and the start pid reaches a start value.
						if(this.daq.recording == false && this.daq.preferences.getFlagB() && pid.getId() == this.daq.preferences.getIndexA()){
							if(this.daq.preferences.isBeyondThresholdB(this.daq.stopPidValue) == false){
								if(this.daq.preferences.isBeyondThresholdA(value)){
									String logName = "MVI_LOG__"+DateFormat.getDateInstance().format(new Date())+
											"_"+DateFormat.getTimeInstance().format(new Date());
									// The name comes from locale date and time formats, so its
									// text depends on the device locale; spaces, commas and colons
									// are removed.
									logName = logName.replaceAll(" ","").replaceAll(",","").replaceAll(":","");
									this.daq.recorder = DaqLogger.getInstance(logName,this.daq.xmlObject,Integer.valueOf(this.daq.deviceService.getState()));
									this.daq.recorder.dateStamped = false;
									this.daq.recorder.start(this.daq.pids,this.daq.protocol);
									// The triggering sample is written into the new log right
									// after start.
									this.daq.recorder.recordSample(pid, value, message.getTimestamp());
									this.daq.recording = true;
									this.daq.invalidateOptionsMenu();
								}
							}
								
						}
					}
  				}
				
				// No pid of this type was found, so the shared state is reset.
				if(size<=0)
					DAQBase.resetState();
				
				return;
			}
			
			/*
             * Handling Demo messages
             */
			if(action.equals("com.sylano.services.avi.DAQDEMO")){
				/*
				 *  handle an event here when in demo mode
				 */
				double value = intent.getFloatExtra("SCValue",0);
				
				try{
					// In demo mode a missing pid extra raises a NullPointerException, which is
					// ignored here.
					SCDAQPid pid = intent.getParcelableExtra("SCpidy");
											
						if(this.daq.dataReady)
                            DAQBase.bindVehicleService();
						else
							this.daq.onPidValue(pid, value);
					
					
				}
				catch(NullPointerException e){
					
				}
				return;
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	


}
