/*
 * Shows device status, device information, vehicle information, databases and the app version on
 * an about screen. After connecting, onConnectSuccess requests device status; each reply handler
 * requests the next read, status then device info then vehicle info, and readVehicleInfo builds
 * one text per section. Each section view starts collapsed and toggles through a
 * SectionToggleListener.
 */
package com.calnolio.mobile;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.widget.TextView;

import com.sylano.services.xml.SCDatabase;
import com.sylano.services.xml.SCDeviceInfo;
import com.sylano.services.xml.SCDeviceStatus;
import com.sylano.services.xml.SCEcu;
import com.sylano.services.xml.SCVehicleInfo;
import com.sylano.services.xml.VehicleStatus;
import com.sylano.vivid.AVICommSvcBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class About extends AVICommSvcBase{
	TextView vehicleInfoView = null;
	TextView statusView = null;
	TextView deviceInfoView = null;
	TextView databasesView = null;
	TextView versionView = null;
		
    /**
     * Appends prefix plus the package's versionName to existingText, on a new line when
     * existingText is not empty; an unknown package returns existingText unchanged. With empty
     * text and prefix the result is just the versionName.
     */
    private String appendVersion(String existingText, String prefix, String packageName){
        String versionStuff = existingText;
        PackageInfo info = null;
        try {
                info = getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
        }
        
        if (info != null){
                if (versionStuff.length() > 0){
                        versionStuff = versionStuff + "\n";
                }

                versionStuff = versionStuff + prefix + info.versionName;
               
        }
        return versionStuff;
}
	@Override
	protected final void onConnectSuccess() {
		try {
			// When ready, the connect thread is cancelled; after a pause device status is
			// requested unless already connected.
			if (ready){
            	connectThread.cancel();
            }
            Thread.sleep(1500);
			if (!connectedState){
                deviceService.readDeviceStatus();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (InterruptedException e) {
			e.printStackTrace();
		}	
	}

	@Override
	protected final void readVehicleInfo(Message msg){
		// Runs on the vehicle info reply, the last read of the chain, so status, device and
		// vehicle info are all available from the base getters.
		super.readVehicleInfo(msg);
		dismissProgressDialog();
		
		final SCDeviceStatus status = getDeviceStatus();
		
		final SCVehicleInfo vInfo = getVehicleInfo();
		final SCDeviceInfo dInfo = getDeviceInfo();
		
		String statusText = "\nOEM      :" + status.getOem()
			+ "\nVehicles: ";

		for (VehicleStatus vs : (ArrayList<VehicleStatus>) status.getItems()){
			statusText = statusText + "\n" + vs.toString();
		}
				
		String deviceInfoText = "\nProduct Number:\t" + dInfo.getSecondaryId()
			+ "\nSN:\t" + dInfo.getSerial()
			+ "\nVersion :\t" + dInfo.getVersion()
			+ "\nFirmware:\t" + dInfo.getFirmwareVersion()
			+ "\nCredits Available:\t" + dInfo.getLicenses().getCredits()
			+ "\nCredits Used:\t " + dInfo.getLicenses().getLicenseCount();
		
		String vehicleInfoText = "\nOEM :" + vInfo.getOem()
			+ "\nVIN:" + vInfo.getVin()
			+ "\nECU:";
				
		for (SCEcu ecu : (List<SCEcu>) vInfo.getEngine().getEcus()){
			vehicleInfoText = vehicleInfoText + "\n " + ecu.toString();
		}
		
		String databasesText = "\n";
		Collection<SCDatabase> dbs = dInfo.getDatabases().values();
		for (SCDatabase db : dbs){
			databasesText = databasesText + db.toString() + "\n";
		}

		
		/*
		 * Each section toggles between its title and its expanded details.
		 */
		vehicleInfoView.setText("+Vehicle Info");
		deviceInfoView.setText("+Device Information");
		statusView.setText("+Device Status");
		databasesView.setText("+Databases");
		// Each listener holds the title without its sign and the built text, and rewrites its own
		// view on click.
		vehicleInfoView.setOnClickListener(new SectionToggleListener(this,"Vehicle Info",vehicleInfoText,vehicleInfoView));
		deviceInfoView.setOnClickListener(new SectionToggleListener(this,"Device Information",deviceInfoText,deviceInfoView));
		statusView.setOnClickListener(new SectionToggleListener(this,"Device Status",statusText,statusView));
		databasesView.setOnClickListener(new SectionToggleListener(this,"Device Databases",databasesText,databasesView));	
		
		// Empty existing text and prefix yield the bare versionName; the label is shown only when
		// the lookup succeeded.
		String versionInfo = appendVersion("", "", "com.calnolio.mobile");
		if (versionInfo != null && versionInfo.length() > 0){
	        versionView.setText("Version: " + versionInfo);
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // ready is set before any connection so onConnectSuccess cancels the connect thread.
            ready = true;
            setContentView(R.layout.about_screen);        
            vehicleInfoView = (TextView) findViewById(R.id.aboutStuffAPKVersions);
            statusView = (TextView) findViewById(R.id.aboutStuffStatus);
            deviceInfoView = (TextView) findViewById(R.id.aboutStuffInfo);
            databasesView = (TextView) findViewById(R.id.aboutStuffDatabases);
            versionView = (TextView) findViewById(R.id.textViewMajorVersion);
            
    }
	
	@Override
	protected final void readDeviceInfo(Message msg){
		// After the base handles device info, vehicle info is requested, the last step of the
		// chain.
		super.readDeviceInfo(msg);

		try {
			Thread.sleep(300);
			deviceService.readVehicleInfo();
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected final void readDeviceStatus(Message msg){
		// After the base handles device status, device info is requested next.
		super.readDeviceStatus(msg);
		try {
			Thread.sleep(100);
			deviceService.readDeviceInfo();
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
