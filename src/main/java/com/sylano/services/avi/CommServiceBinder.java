package com.sylano.services.avi;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.norvoro.protocol.SerialCommImpl;
import com.sylano.pids.PidStream;
import com.sylano.pids.StreamUtils;
import com.sylano.services.xml.DtcInfoParser;
import com.sylano.services.xml.SCDTC;
import com.sylano.services.xml.SCDTCInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

final class CommServiceBinder extends CommServiceStub {
    final SCCommService service;

    CommServiceBinder(SCCommService scCommService) {
        service = scCommService;
    }

    @Override
    public final void recoverVehicle() throws RemoteException {
        CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.RECOVER_VEHICLE);
        service.currentCommand = CommCommand.RECOVER_VEHICLE;
        service.writeToSocket(cloudRequest.bytes);
    }

    @Override
    public final void readOptionSettingsAdv() throws RemoteException {
        final CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.READ_OPTION_SETTINGS_ADV);
        service.currentCommand = CommCommand.READ_OPTION_SETTINGS_ADV;
        if (service.getSimulationMode().get()) {
            // Return the raw response from the bundled example XML file.
            String response = null;
            try {
                response = StreamUtils.readStreamToString(SCCommService.assets.open("dodgeshift.xml"));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The data broadcast is sent before the status broadcast.
            service.broadcastStringExtra(10, service.currentCommand.getCode(), service.currentCommand.getSubCode(), "com.sylano.services.xml.ExtraXmlObject", response);

            // Add some wait time
            try {
                // These sleeps run on the calling thread, so the call returns only after both
                // broadcasts. An interrupt is logged, and the status broadcast still goes out.
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Send back the broadcast message
            service.broadcastStatus(MessageType.STATUS.getCode(), StatusCode.FUNCTION_COMPLETE.getCode(), service.currentCommand.getCode());
        } else {
            service.writeToSocket(cloudRequest.bytes);
        }
    }

    @Override
    public final void resetOptionSettings() throws RemoteException {
        final CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.RESET_OPTION_SETTINGS);
        service.currentCommand = CommCommand.RESET_OPTION_SETTINGS;
        if (service.getSimulationMode().get()) {
            // Send back the broadcast message
            service.broadcastStatus(MessageType.STATUS.getCode(), StatusCode.FUNCTION_COMPLETE.getCode(), service.currentCommand.getCode());
        } else {
            service.writeToSocket(cloudRequest.bytes);
        }
    }

    @Override
    public final IBinder getServiceBinder() throws RemoteException {
        // This sends GO_TO_SECURITY_I and replaces session with a new instance on every call.
        // Several methods call it lazily whenever connected is false.
        CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.GO_TO_SECURITY_I);
        service.writeToSocket(cloudRequest.bytes);
        service.session = new SerialCommImpl(service.writerThread);
        service.connected = true;
        return service.session;
    }

    @Override
    public final void writeQsRecovery() throws RemoteException {
        CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.WRITE_QS_RECOVERY);
        service.currentCommand = CommCommand.WRITE_QS_RECOVERY;
        service.writeToSocket(cloudRequest.bytes);
    }

    @Override
    public final boolean isSimulationMode() {
        // Reports the simulation flag, not the state of any thread.
        return service.getSimulationMode().get();
    }

    @Override
    public final Preferences getPreferences() {
        // return the preferences object, if there is one
        if (service.preferences == null) {
            // The preferences are loaded once and cached in the service. Any failure, such as a
            // missing file or a class that does not match, yields a new default Preferences
            // object, which is not written back to disk.
            try {
                FileInputStream fi = service.openFileInput("vividprefs.pref");
                ObjectInputStream si = new ObjectInputStream(fi);
                // read the object
                service.preferences = (Preferences) si.readObject();
            } catch (Exception e) {
                // if the file cannot be read, use a default
                service.preferences = new Preferences();
            }
        }
        return service.preferences;
    }

    @Override
    public final boolean isCalibrated() throws RemoteException {
        if (!service.connected) {
            getServiceBinder();
        }
        // The fileOperation field is shared: updateEntry sets 0, registerEntry and setSlot set 1, this
        // method sets 2 and authorize sets 3. The last call wins. This method always returns
        // false.
        service.fileOperation = 2;
        service.fileTransferPending = true;
        return false;
    }

    @Override
    public final int getState() {
        return SCCommService.statusCode;
    }

    @Override
    public final void setParam(int pidAddr, int pidValue) throws RemoteException {
        // scale down values of 100 or more
        if (pidValue / 100 > 0) {
            // Any value of 100 or more is divided by 100 using integer division: 250 becomes 2 and
            // 100 becomes 1, while 99 stays 99. Negative values never pass the test, so -150 is
            // unchanged.
            pidValue /= 100;
        }

        // Each argument is packed as two big-endian bytes, and bits above 16 are dropped. For
        // example, pidAddr 0x1234 gives 0x12, 0x34, and 0x12345 gives 0x23, 0x45.
        byte[] params = new byte[]{new Integer((pidAddr & 0xff00) >> 8).byteValue(), new Integer((pidAddr & 0xff)).byteValue(), new Integer((pidValue & 0xff00) >> 8).byteValue(), new Integer((pidValue & 0xff)).byteValue()};

        CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.LIVE_DAQ_OPTION, params);
        service.writeToSocket(cloudRequest.bytes);
    }

    @Override
    public final void setSlot(int fileNumber, int slot, int vehicleId, String serialNumber) throws RemoteException {
        service.serialNumber = serialNumber;
        if (!service.connected) {
            getServiceBinder();
        }
        service.fileNumber = fileNumber;
        service.slot = slot;
        service.fileOperation = 1;
        service.vehicleId = vehicleId;
        service.fileId = "-1";
        service.fileTransferPending = true;
    }

    @Override
    public final void sendXmlPage(int page, String text) throws RemoteException {
        StatusMessage statusMessage = new StatusMessage(service.sequenceNumber, StatusCode.XML_FILE_PAGES, text);
        // Adds page - 1 to byte 7 of the already built message, then calls finalize() before
        // sending. Byte arithmetic wraps, so a page of 0 subtracts one.
        statusMessage.bytes[7] += (byte) (page - 1);
        statusMessage.finalize();
        service.writeToSocket(statusMessage.bytes);
    }

    @Override
    public final void applyBundle(Bundle data) {
        // The message is sent with what = 0, so the bundle is the only content it carries.
        android.os.Message msg = new android.os.Message();
        msg.setData(data);
        service.messageHandler.dispatchMessage(msg);
    }

    @Override
    public final void applyConfig(SCDAQConfig config) throws RemoteException {
        // Drop the first PID of mode 0x56 and notify the UI
        for (SCDAQConfigPid configElement : (List<SCDAQConfigPid>) config.pids) {
            if (configElement.getMode() == 0x56) {
                service.statusHandler.sendEmptyMessage(1);
                config.removePid(configElement.getAddress());
                // Only the first mode 0x56 PID is removed, and the UI is notified once. If
                // removePid changes config.pids, continuing the for-each loop would throw
                // ConcurrentModificationException, so the break must stay directly after the
                // removal.
                break;
            }
        }

        if (service.getSimulationMode().get()) {
            if (service.pidBroadcastThread != null) {
                // The previous simulation thread is stopped before its reference is replaced, so
                // only one thread feeds broadcasts.
                service.pidBroadcastThread.setRunning(false);
            }
            // Send back some fake data
            service.pidBroadcastThread = new PidBroadcastThread(service, service.pidStream);
            // With an empty config, the new thread is created but not started, and
            // streamingAllowed is left unchanged.
            if (config.size() > 0) {
                service.streamingAllowed = true;
                service.pidBroadcastThread.setRunning(true);
                service.pidBroadcastThread.start();
            }
        } else {
            CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.DAQ_CONFIGURE, config.toBytes());
            service.currentCommand = CommCommand.DAQ_CONFIGURE;
            service.writeToSocket(cloudRequest.bytes);
        }
    }

    @Override
    public final void connectDevice(String address) {
        // restart the first running com.tecace process
        ActivityManager am = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo p : pids) {
            if (p.processName.contains("com.tecace")) {
                am.restartPackage(p.processName);
                break;
            }
        }

        // The CONNECT request is posted after the process scan, whether or not a match was found.
        android.os.Message msg = new android.os.Message();
        Bundle data = new Bundle();
        data.putString("CONNECT", address);
        msg.setData(data);
        service.messageHandler.sendMessage(msg);
    }

    @Override
    public final void scheduleCommand(String scheduleId, int orderId, int owner) {
        service.serialNumber = scheduleId;
        // The cloud client gets the serial number before needPatchEeprom runs. The result is broadcast as the
        // string "true" or "false" under the key "Result".
        service.writerThread.getCloudClient().setSerialNumber(service.serialNumber);
        service.orderId = orderId;
        service.owner = owner;

        if (service.writerThread.getCloudClient().needPatchEeprom(service.orderId, service.owner)) {
            service.broadcastStringExtra(51, 0, 0, "Result", "true");
        } else {
            service.broadcastStringExtra(51, 0, 0, "Result", "false");
        }
    }

    @Override
    public final void startDaq(boolean busy) throws RemoteException {
        CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.DAQ_START);
        service.currentCommand = CommCommand.DAQ_START;
        // Send back some fake data
        if (service.getSimulationMode().get()) {
            // In simulated mode this needs applyConfig to have created pidBroadcastThread first;
            // otherwise it is null here.
            service.pidBroadcastThread.setRunning(true);
            // start() may be called only once per Thread object. This check stops a running thread
            // from being started again and holds it back until applyConfig has allowed streaming.
            if (!service.pidBroadcastThread.isAlive() && service.streamingAllowed) {
                service.pidBroadcastThread.start();
            }
        } else {
            service.writeToSocket(cloudRequest.bytes);
            service.writerThread.setStreaming(true);
            service.writerThread.setBusy(busy);
        }
    }

    @Override
    public final boolean hasFeature(int feature) {
        if (feature >= 1000) {
            // A feature is recorded only for values of 1000 or more, and getMode returns the last
            // one recorded. Smaller values leave it unchanged and return false.
            service.feature = feature;
            return true;
        }
        return false;
    }

    @Override
    public final boolean registerEntry(int fileNumber, int slot, String fileId, String vin, String serialNumber) throws RemoteException {
        service.vin = vin;
        service.serialNumber = serialNumber;
        if (!service.connected) {
            getServiceBinder();
        }
        service.fileNumber = fileNumber;
        service.slot = slot;
        service.fileOperation = 1;
        service.fileId = fileId;
        service.fileTransferPending = true;
        return false;
    }

    @Override
    public final boolean updateEntry(int fileNumber, String vin, String serialNumber) throws RemoteException {
        if (!service.connected) {
            getServiceBinder();
        }
        service.fileNumber = fileNumber;
        service.vin = vin;
        service.fileOperation = 0;
        // Unlike registerEntry and setSlot, this resets slot to 0 instead of taking it
        // from the caller.
        service.slot = 0;
        service.serialNumber = serialNumber;
        service.fileTransferPending = true;
        return false;
    }

    @Override
    public final boolean savePreferences(Preferences p) {
        boolean saveSuccessful = false;
        // The in-memory copy is replaced before the write, so getPreferences returns p even when
        // saving fails and false is returned.
        service.preferences = p;
        try {
            // Mode 0 is Context.MODE_PRIVATE, so an existing file is overwritten rather than
            // appended to.
            FileOutputStream fo = service.openFileOutput("vividprefs.pref", 0);
            ObjectOutputStream oo = new ObjectOutputStream(fo);
            oo.writeObject(service.preferences);
            fo.close();
            saveSuccessful = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return saveSuccessful;
    }

    @Override
    public final boolean authorize(String vehicle, int fileNumber, String vin, String serialNumber) throws RemoteException {
        service.vin = vin;
        service.serialNumber = serialNumber;
        service.fileNumber = fileNumber;
        service.fileOperation = 3;
        service.vehicle = vehicle;
        if (!service.connected) {
            getServiceBinder();
        }
        service.fileTransferPending = true;
        return false;
    }

    @Override
    public final boolean login(String user, String password) {
        service.loginUser = user;
        service.loginPassword = password;
        // Signs in with the credentials (when no cloud client exists yet) and returns whether a
        // cloud client exists. A refused sign-in also goes to the listener (request 1), which
        // tries once more and sends what 51 "Result"; a good one is followed by the transfer.
        boolean signedIn = service.writerThread.getCloudClient() != null;
        if (!signedIn) {
            service.requestType = 1;
            service.requestPending = true;
        }
        return signedIn;
    }

    @Override
    public final boolean uploadXml(String xml, String alias, String vehicleNumber, String serial) {
        return service.writerThread.getCloudClient().uploadXml(xml, alias, vehicleNumber, serial);
    }

    @Override
    public final SCDAQPid getPid(int id) {
        return (SCDAQPid) SCCommService.pidMap.get(id);
    }

    @Override
    public final void buildVehicleFile() throws RemoteException {
        service.currentCommand = CommCommand.BUILD_VEHICLE_FILE;
        if (service.getSimulationMode().get()) {
            // In simulation, progress is reported by a local thread and no request is built.
            ProgressThread progress = new ProgressThread(service, "Building File", service.currentCommand);
            progress.start();
        } else {
            CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.BUILD_VEHICLE_FILE);
            service.writeToSocket(cloudRequest.bytes);
        }
    }

    @Override
    public final void answerPrompt(int unused, int answer) throws RemoteException {
        MemoryRequest memoryRequest = new MemoryRequest(service.sequenceNumber, AddressUtil.encode(service.lastMessageId), answer);
        service.writeToSocket(memoryRequest.bytes);
    }

    @Override
    public final void requestPidList(String make) {
        // Every exception in this method is swallowed by the outer catch, including one from
        // sendRequest. A failing call gives the caller no signal.
        try {
            // A null or blank make keeps the previously stored one, which is then used for the
            // group lookup below.
            if (make != null && !make.trim().equals("")) {
                SCCommService.vehicleMake = make;
            }
            CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.DAQ_REQUEST_PIDS);
            service.currentCommand = CommCommand.DAQ_REQUEST_PIDS;
            // Send back some fake data
            if (service.getSimulationMode().get()) {
                try {
                    service.pidStream = PidStream.open(SCCommService.assets.open("bobs_harley_run.mp3"));
                } catch (Exception e) {
                    // don't sweat it.
                    return;
                }

                // This default bitmask is used only when PidStream.open returns null. If open
                // throws, the method has already returned and nothing is broadcast. The bitmask
                // and header id come from static PidStream accessors, not from the opened stream.
                byte[] bytes = new byte[22];
                bytes[21] = 3;
                int headerId = 0;
                if (service.pidStream != null) {
                    bytes = PidStream.getBitmask();
                    headerId = PidStream.getHeaderId();
                }

                // expand the bitmask, most significant bit first
                boolean[] pidFlags = new boolean[(bytes.length / 4) * 32];
                for (int word = 0; word < bytes.length / 4; ++word) {
                    for (int index = 0; index < 4; ++index) {
                        int bits = bytes[word * 4 + index] & 0xff;
                        for (int bit = 0; bit < 8; ++bit) {
                            // Each group of four bytes becomes 32 flags, most significant bit
                            // first. If byte 0 is 0xA0, flags 0 and 2 are set and flag 1 is clear.
                            // Only whole four-byte words are expanded, so with the 22-byte default
                            // the 5 words give 160 flags and bytes 20 and 21 are not read.
                            pidFlags[word * 32 + index * 8 + bit] = (bits & (1 << 7 - bit)) >> 7 - bit == 1;
                        }
                    }
                }

                // determine what type of state we are in
                SCCommService.statusCode = headerId & 0xF;

                // a high nibble of 0x8 requires the defaults to be applied
                if ((headerId & 0xF0) == 0x80) {
                    // The whole high nibble must equal 0x8. A header id of 0x83 gives state 3 and
                    // applies the defaults; 0x93 also gives state 3 but skips them.
                    service.primaryFlag = true;
                }

                // cache the actual state
                int actualState = (headerId & 0x0F);

                // look up the group id for this make
                int groupId = SCCommService.vehicleLink.getGroupId(SCCommService.vehicleMake, actualState & 0x0F);
                // look up the fuel type for that group
                SCCommService.fuelType = SCCommService.vehicleLink.getFuelType(groupId);

                // populate all PIDs
                SCCommService.vehicleLink.loadPids(SCCommService.pidMap, pidFlags, actualState, SCCommService.vehicleMake, groupId, false);

                // This runs after loadPids so the active set is built from the pidMap just
                // filled. The group id is passed here, while getCalcPids passes the state
                // instead.
                SCCommService.vehicleLink.loadCalcPids(SCCommService.pidMap, SCCommService.pendingPidMap, groupId, SCCommService.vehicleMake);

                // start calculating PIDs
                service.pruneUnavailablePids();
                // The status broadcast comes after the unavailable PIDs are pruned, as on the device
                // path.
                service.broadcastStatus(MessageType.STATUS.getCode(), StatusCode.FUNCTION_COMPLETE.getCode(), service.currentCommand.getCode());
                service.timeoutCounter = 0;
            } else {
                service.writeToSocket(cloudRequest.bytes);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public final void startSimulation(boolean enabled) {
        service.startSimulation(enabled);
    }

    @Override
    public final void stopDaq() throws RemoteException {
        CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.DAQ_STOP);
        if (service.getSimulationMode().get()) {
            service.pidBroadcastThread.setRunning(false);
            service.streamingAllowed = false;
        } else {
            service.currentCommand = CommCommand.DAQ_STOP;
            service.writeToSocket(cloudRequest.bytes);
            service.writerThread.setStreaming(false);

            // Each listener removal has its own try, so a failure unregistering the sensor
            // listener does not skip removing location updates.
            try {
                // Clear the sensorManager
                service.sensorManager.unregisterListener(service.sensorListener);
            } catch (Exception e) {
                // ignore exception
            }
            try {
                // Clear the Location Manager
                if (SCCommService.locationManager != null) {
                    SCCommService.locationManager.removeUpdates(service.sensorListener);
                }
            } catch (Exception e) {
                // ignore exception
            }
        }
    }

    @Override
    public final void answerError(int unused, int answer) throws RemoteException {
        LimitRequest limitRequest = new LimitRequest(service.sequenceNumber, AddressUtil.encode(service.lastMessageId), answer);
        service.writeToSocket(limitRequest.bytes);
    }

    @Override
    public final void writeOptionSettingsAdv(String xml) throws RemoteException {
        // Only the length of xml is sent, as four bytes; the text itself is not part of this
        // request. A null xml throws NullPointerException.
        int length = xml.length();

        byte[] data = ByteUtils.int32ToBytes(length);

        CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.WRITE_OPTION_SETTINGS_ADV, data);
        service.currentCommand = CommCommand.WRITE_OPTION_SETTINGS_ADV;
        if (service.getSimulationMode().get()) {
            // Send back the broadcast message
            service.broadcastStatus(MessageType.STATUS.getCode(), StatusCode.FUNCTION_COMPLETE.getCode(), service.currentCommand.getCode());
        } else {
            service.writeToSocket(cloudRequest.bytes);
        }
    }

    @Override
    public final void clearDtcs() throws RemoteException {
        CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.CLEAR_DTC);
        service.currentCommand = CommCommand.CLEAR_DTC;
        if (service.getSimulationMode().get()) {
            // Send back the broadcast message
            service.broadcastStatus(MessageType.STATUS.getCode(), StatusCode.FUNCTION_COMPLETE.getCode(), service.currentCommand.getCode());
        } else {
            // The callback is registered before the request is sent, so it is already in place
            // when the response arrives.
            service.forwardAddress(this);
            service.writeToSocket(cloudRequest.bytes);
        }
    }

    @Override
    public final void writeOptionSettings(String xml) throws RemoteException {
        int length = xml.length();

        byte[] data = ByteUtils.int32ToBytes(length);

        CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.WRITE_OPTION_SETTINGS, data);
        service.currentCommand = CommCommand.WRITE_OPTION_SETTINGS;
        if (service.getSimulationMode().get()) {
            // Send back the broadcast message
            service.broadcastStatus(MessageType.STATUS.getCode(), StatusCode.FUNCTION_COMPLETE.getCode(), service.currentCommand.getCode());
        } else {
            service.writeToSocket(cloudRequest.bytes);
        }
    }

    @Override
    public final void readDtcs() throws RemoteException {
        service.currentCommand = CommCommand.READ_DTC;
        // Send back some fake data
        if (service.getSimulationMode().get()) {
            // Fetch and parse the bundled example XML file, then extract the codes
            String response = null;
            try {
                response = StreamUtils.readStreamToString(SCCommService.assets.open("harley_dtc.xml"));
            } catch (IOException e) {
                e.printStackTrace();
            }

            DtcInfoParser parser = new DtcInfoParser(response);
            SCDTCInfo dtcInfo = (SCDTCInfo) parser.parse();

            // Resolve each code against the OEM
            for (List<? extends SCDTC> codes : dtcInfo.getDtcsByEcu().values()) {
                for (SCDTC code : codes) {
                    // The OEM name is upper-cased before each code is looked up.
                    SCCommService.vehicleLink.loadDtcDescription(code, dtcInfo.getOem().toUpperCase());
                }
            }

            // Add some wait time
            try {
                // The DTC object is broadcast only after every code has been filled in, and the
                // status follows 100 ms later.
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            service.broadcastParcel(service.currentCommand.getCode(), service.currentCommand.getSubCode(), "com.sylano.services.xml.ExtraXmlObject", dtcInfo);

            // Add some wait time
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            service.broadcastStatus(MessageType.STATUS.getCode(), StatusCode.FUNCTION_COMPLETE.getCode(), service.currentCommand.getCode());
        } else {
            CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.READ_DTC);
            // Registered before sendRequest for the same reason as in clearDtcs().
            service.forwardAddress(this);
            service.writeToSocket(cloudRequest.bytes);
        }
    }

    @Override
    public final void sendXmlSetup(String xml) throws RemoteException {
        // The length is the String's char count, not an encoded byte count. A null xml throws before
        // anything is sent.
        int length = xml.length();
        byte[] data = new byte[8];
        byte[] temp = ByteUtils.int32ToBytes(length);

        // The first four bytes hold the length of the
        // incoming data.
        data[0] = temp[0];
        data[1] = temp[1];
        data[2] = temp[2];
        data[3] = temp[3];

        // Bytes 4 and 5 hold the number of 4096-byte pages,
        // followed by 0x10 0x00.
        int pages = xml.length() / 4096 + 1;
        // Pages counts 4096-char blocks plus one: 0 or 4095 chars gives 1, and 4096 gives 2. The
        // count is stored big-endian in bytes 4 and 5, so values above 0xFFFF lose their high
        // bits.
        data[4] = (byte) (pages >> 8);
        data[5] = (byte) (pages & 0xff);
        data[6] = 0x10;
        data[7] = 0x00;

        StatusMessage setupRequest = new StatusMessage(service.sequenceNumber, StatusCode.XML_FILE_SETUP, data);
        service.writeToSocket(setupRequest.bytes);
    }

    @Override
    public final void readDeviceInfo() throws RemoteException {
        service.currentCommand = CommCommand.READ_INFO;

        // Send back some fake data
        if (service.getSimulationMode().get()) {
            // Return the raw response from the bundled example XML file.
            String response = null;
            try {
                response = StreamUtils.readStreamToString(SCCommService.assets.open("harley_device_info.xml"));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Add some wait time
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            service.broadcastStringExtra(10, service.currentCommand.getCode(), service.currentCommand.getSubCode(), "com.sylano.services.xml.ExtraXmlObject", response);

            // Add some wait time
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Send back the broadcast message
            service.broadcastStatus(MessageType.STATUS.getCode(), StatusCode.FUNCTION_COMPLETE.getCode(), service.currentCommand.getCode());
        } else {
            // Start reading the device info
            CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.READ_INFO);
            service.writeToSocket(cloudRequest.bytes);
        }
    }

    @Override
    public final void readDeviceStatus() throws RemoteException {
        service.currentCommand = CommCommand.READ_STATUS;

        // Send back some fake data
        if (service.getSimulationMode().get()) {
            // Return the raw response from the bundled example XML file.
            try {
                SCCommService.assets.list("");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            String response = null;
            try {
                response = StreamUtils.readStreamToString(SCCommService.assets.open("harley_status.xml"));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Add some wait time
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            service.broadcastStringExtra(10, service.currentCommand.getCode(), service.currentCommand.getSubCode(), "com.sylano.services.xml.ExtraXmlObject", response);

            // Add some wait time
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Send back the broadcast message
            service.broadcastStatus(MessageType.STATUS.getCode(), StatusCode.FUNCTION_COMPLETE.getCode(), service.currentCommand.getCode());
        } else {
            // Start reading the device status
            CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.READ_STATUS);
            service.writeToSocket(cloudRequest.bytes);
        }
    }

    @Override
    public final void rebootDevice() throws RemoteException {
        // Create a new CloudRequest
        CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.REBOOT);

        // Set the current command
        service.currentCommand = CommCommand.REBOOT;

        // Send the request
        service.writeToSocket(cloudRequest.bytes);
    }

    @Override
    public final void sleepDevice() throws RemoteException {
        // Create a new CloudRequest
        CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.SLEEP);

        // Set the current command
        service.currentCommand = CommCommand.SLEEP;
        // Send the request
        service.writeToSocket(cloudRequest.bytes);
    }

    @Override
    public final void interruptListener() {
        if (service.writerThread != null) {
            // Interrupts the listener thread only if one exists; otherwise the call does nothing.
            service.writerThread.interrupt();
        }
    }

    @Override
    public final List getCalcPids() {
        // populate the active PIDs
        SCCommService.vehicleLink.loadCalcPids(SCCommService.pidMap, SCCommService.pendingPidMap, SCCommService.statusCode, SCCommService.vehicleMake);
        // Returns null, not an empty list, when there are no active PIDs. The list is a new copy
        // of the map values.
        if (SCCommService.pendingPidMap != null && !SCCommService.pendingPidMap.isEmpty()) {
            return new ArrayList<SCDAQPid>(SCCommService.pendingPidMap.values());
        }
        return null;
    }

    @Override
    public final boolean isStreaming() {
        if (service.writerThread != null) {
            return service.writerThread.getStreaming();
        } else {
            return false;
        }
    }

    @Override
    public final List getPids() {
        // Same contract as getCalcPids: null when the map is null or empty, otherwise a new list.
        if (SCCommService.pidMap != null && !SCCommService.pidMap.isEmpty()) {
            List<SCDAQPid> returnValue = new ArrayList<SCDAQPid>(SCCommService.pidMap.values());
            return returnValue;
        }
        return null;
    }

    @Override
    public final void readDaqOptions() throws RemoteException {

        // Create a client initiated request for DAQ config read
        CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.DAQ_REQ_ADV);
        // Set the current command
        service.currentCommand = CommCommand.DAQ_REQ_ADV;

        if (service.getSimulationMode().get()) {
            // Return the raw response from the bundled example XML file.
            String response = null;
            try {
                response = StreamUtils.readStreamToString(SCCommService.assets.open("dodgedaq.xml"));
            } catch (IOException e) {
                e.printStackTrace();
            }

            service.broadcastStringExtra(10, service.currentCommand.getCode(), service.currentCommand.getSubCode(), "com.sylano.services.xml.ExtraXmlObject", response);
            // Add some wait time
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            service.broadcastStatus(MessageType.STATUS.getCode(), StatusCode.FUNCTION_COMPLETE.getCode(), service.currentCommand.getCode());
        } else {
            service.writeToSocket(cloudRequest.bytes);
            // The DAQ-requested flag is set only on the device path, after the request has been
            // sent.
            service.setCancelFlag(new AtomicBoolean(true));
        }
    }

    @Override
    public final int getVersion() {
        // Returns the state nibble taken from the header id, the same value as getState.
        return SCCommService.statusCode;
    }

    @Override
    public final String getFuelType() {
        // Returns the fuel type looked up from the group id in requestPidList().
        return SCCommService.fuelType;
    }

    @Override
    public final int getMode() {
        return service.feature;
    }

    @Override
    public final void readVehicleInfo() throws RemoteException {
        service.currentCommand = CommCommand.READ_VEHICLE_INFO;
        // Send back some fake data
        if (service.getSimulationMode().get()) {
            // Return the raw response from the bundled example XML file.
            String response = null;
            try {
                response = StreamUtils.readStreamToString(SCCommService.assets.open("harley_info.xml"));
            } catch (IOException e) {
                e.printStackTrace();
            }

            service.broadcastStringExtra(10, service.currentCommand.getCode(), service.currentCommand.getSubCode(), "com.sylano.services.xml.ExtraXmlObject", response);

            // Add some wait time
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Send back the broadcast message
            service.broadcastStatus(MessageType.STATUS.getCode(), StatusCode.FUNCTION_COMPLETE.getCode(), service.currentCommand.getCode());
        } else {
            // Start reading the vehicle info
            CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.READ_VEHICLE_INFO);
            service.writeToSocket(cloudRequest.bytes);
        }
    }

    @Override
    public final void readOptionSettings() throws RemoteException {
        service.currentCommand = CommCommand.READ_OPTION_SETTINGS;
        // Send back some fake data
        if (service.getSimulationMode().get()) {
            // Return the raw response from the bundled example XML file.
            String response = null;
            try {
                response = StreamUtils.readStreamToString(SCCommService.assets.open("harley_file.xml"));
            } catch (IOException e) {
                e.printStackTrace();
            }

            service.broadcastStringExtra(10, service.currentCommand.getCode(), service.currentCommand.getSubCode(), "com.sylano.services.xml.ExtraXmlObject", response);

            // Add some wait time
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Send back the broadcast message
            service.broadcastStatus(MessageType.STATUS.getCode(), StatusCode.FUNCTION_COMPLETE.getCode(), service.currentCommand.getCode());
        } else {
            // Start reading the file
            CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.READ_OPTION_SETTINGS);
            service.writeToSocket(cloudRequest.bytes);
        }
    }

    @Override
    public final boolean isBusy() {
        return service.primaryFlag;
    }

    @Override
    public final void programVehicle() throws RemoteException {
        service.currentCommand = CommCommand.PROGRAM_VEHICLE;
        // Send back some fake data
        if (service.getSimulationMode().get()) {
            ProgressThread progress = new ProgressThread(service, "Programming Vehicle", service.currentCommand);
            progress.start();
        } else {
            CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.PROGRAM_VEHICLE);
            // Release the dongle before programming

            if (service.connected) {
                // The dongle is released and connected is cleared before programming. The next
                // call that checks connected will then run getServiceBinder again and build a new
                // SerialCommImpl.
                DongleListenerThread.releaseDongle(service.writerThread);
                service.connected = false;
                // Short pause after releasing the dongle

                try {
                    // A 300 ms pause separates the release from the programming request. It is
                    // skipped when there was no connection to release.
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Now, send it on out
            service.writeToSocket(cloudRequest.bytes);
        }
    }

    @Override
    public final void writeQsLive() throws RemoteException {
        CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.WRITE_QS_LIVE);
        service.currentCommand = CommCommand.WRITE_QS_LIVE;
        service.writeToSocket(cloudRequest.bytes);
    }

    @Override
    public final void writeQsOne() throws RemoteException {
        CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.WRITE_QS_ONE);
        service.currentCommand = CommCommand.WRITE_QS_ONE;
        service.writeToSocket(cloudRequest.bytes);
    }

    @Override
    public final void writeQsTwo() throws RemoteException {
        CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.WRITE_QS_TWO);
        service.currentCommand = CommCommand.WRITE_QS_TWO;
        service.writeToSocket(cloudRequest.bytes);
    }

    @Override
    public final String getDeviceState() {
        // Returns "0" until a value has been recorded.
        return service.deviceState != null ? service.deviceState.toString() : "0";
    }

    @Override
    public final void readVehicle() throws RemoteException {
        CloudRequest cloudRequest = new CloudRequest(service.sequenceNumber, CommCommand.READ_VEHICLE);
        service.currentCommand = CommCommand.READ_VEHICLE;

        // Send back some fake data
        if (service.getSimulationMode().get()) {
            ProgressThread progress = new ProgressThread(service, "Reading Vehicle", service.currentCommand);
            progress.start();
        } else {
            service.writeToSocket(cloudRequest.bytes);
        }
    }
}
