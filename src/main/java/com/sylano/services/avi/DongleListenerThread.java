/*
 * Runs a thread that owns one Bluetooth socket to a tuner dongle, which moves data between the
 * tuner, a CloudServiceClient and the shared SCCommService. Each pass of run first writes the next
 * command from the dispatcher queue and handles a pending login request. It then runs a pending
 * file operation, or waits for input and hands 0xB5 frames to service.handlePacket and "DA"
 * records to a broadcast intent. Upload, download, stock download and the credit update all start
 * with negotiateFile's challenge exchange. Most of them then move bytes with writeFileSegments or
 * the tuner read helpers and write a cloud-supplied descriptor as file 4080. retryCount is shared
 * by the transfer helpers and reset by run before each operation, and progress goes out through
 * broadcastStringExtra with code 51.
 */
package com.sylano.services.avi;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Base64;

import com.norvoro.protocol.CloudServiceClient;
import com.norvoro.protocol.KeyExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class DongleListenerThread extends Thread
{
    /**
     * Streams taken from the socket in the constructor. The protocol helpers read input directly,
     * while writes go either through service.writeToSocket or straight to output, depending on the
     * helper.
     */
    InputStream input;
    OutputStream output;
    private BluetoothSocket socket;
    /**
     * Set true in the constructor and false once run leaves its loop.
     */
    private AtomicBoolean running;
    final SCCommService service;
    /**
     * When false, each complete "DA" record also calls service.daqMonitor.notifyMessage before it
     * is broadcast. Changed and read through the synchronized setStreaming and getStreaming.
     */
    private AtomicBoolean streaming;
    private AtomicBoolean busy;
    /**
     * Peeked once per pass of run as a CommandDispatcher; null means there is no command to
     * forward. It starts null here and run never removes entries from it.
     */
    private BlockingQueue commandQueue;
    /**
     * When true and the current dispatcher has nothing left to send, run writes lastSent again
     * once. run clears it by replacing the object with a new AtomicBoolean(false) rather than
     * calling set.
     */
    private AtomicBoolean ackPending;
    /**
     * Created lazily and authenticated by getCloudClient. It is put back to null when
     * authentication fails, so a later call tries again.
     */
    public CloudServiceClient cloudClient;
    /**
     * Attempt counter shared by uploadFile, downloadFile and downloadStockFile, including their
     * recursive calls. Each loop stops once it reaches 2, and run sets it to 0 before every file
     * operation.
     */
    int retryCount;
    
    /**
     * The streams are fetched here, so an IOException from the socket reaches the caller before
     * any thread exists. running is set true before start is called.
     */
    public DongleListenerThread(final SCCommService service, final BluetoothSocket socket) throws IOException {
        super();
        this.running = new AtomicBoolean();
        this.streaming = new AtomicBoolean();
        this.busy = new AtomicBoolean();
        this.commandQueue = null;
        this.cloudClient = null;
        this.retryCount = 0;
        this.service = service;
        this.socket = socket;
        this.input = socket.getInputStream();
        this.output = socket.getOutputStream();
        this.setName("ListenerThread");
        this.running.set(true);
    }
    
    /**
     * Reads the tuner file chosen by service.fileNumber and uploads it with service.vin. The
     * returned id and service.slot go to notifySlotChanged, and that descriptor is written back to
     * the tuner as file 4080.
     */
    private void uploadFile(final int fileNumber, final KeyExchange keyExchange) {
        // A failed negotiation, an upload id of 0 or a null descriptor each count one attempt.
        // After two attempts the loop ends and "failed" is broadcast.
        while (this.retryCount < 2) {
            final byte[] negotiateFile = this.negotiateFile(keyExchange);
            if (negotiateFile == null) {
                ++this.retryCount;
            }
            else {
                this.service.broadcastStringExtra(51, 0, 0, "Progress", "Reading File From Device");
                final byte[] readFileFromTuner = this.readFileFromTuner();
                // A null read here, or a key exchange that is not a CloudServiceClient, ends the
                // upload with no "failed" broadcast. run's finally then sends command 90 because
                // fileTransferPending is still set.
                if (readFileFromTuner == null) {
                    return;
                }
                if (!CloudServiceClient.class.isInstance(keyExchange)) {
                    return;
                }
                this.service.broadcastStringExtra(51, 0, 0, "Progress", "Sending File to the Vigilante Cloud");
                final int uploadFile = ((CloudServiceClient)keyExchange).uploadFile(readFileFromTuner, this.service.vin);
                // An id of 0 means the upload failed. Any other value becomes the file id passed
                // to notifySlotChanged.
                if (uploadFile == 0) {
                    ++this.retryCount;
                }
                else {
                    this.service.broadcastStringExtra(51, 0, 0, "Progress", "Updating File Descriptions");
                    final JSONObject notifySlotChanged = ((CloudServiceClient)keyExchange).notifySlotChanged(Integer.toString(this.service.slot), Integer.toString(uploadFile));
                    if (notifySlotChanged == null) {
                        ++this.retryCount;
                    }
                    else {
                        try {
                            // The descriptor's "xml" text has the listed characters mapped back to
                            // "=", "+" or "/" before Base64.decode with flags 0 (Base64.DEFAULT).
                            // The result goes with the "checksum" field to writeFileSegments,
                            // targeting file 4080.
                            if (this.writeFileSegments(4080, Base64.decode(notifySlotChanged.getString("xml").replace("\u97ce", "=").replace("\u9438", "+").replace("\u77bd", "/").replace("\u900f", "=").replace("\u92fb", "+").replace("\u6a02", "/"), 0), notifySlotChanged.getInt("checksum"))) {
                                // Command 90 is sent without waiting for a reply.
                                // fileTransferPending is cleared so run's finally does not send 90
                                // a second time, and the 500 ms pause comes before "done" is
                                // broadcast.
                                this.sendCommand(90, -1);
                                this.service.fileTransferPending = false;
                                Thread.sleep(500L);
                                this.retryCount = 0;
                                this.service.broadcastStringExtra(51, 0, 0, "Progress", "done");
                                return;
                            }
                            // A failed descriptor write counts an attempt and restarts from
                            // negotiation in a nested call. Because retryCount is shared, the
                            // nested loop also stops at 2.
                            ++this.retryCount;
                            this.uploadFile(fileNumber, keyExchange);
                            return;
                        }
                        catch (Exception ex) {
                            return;
                        }
                    }
                }
            }
        }
        this.service.broadcastStringExtra(51, 0, 0, "Progress", "failed");
    }
    
    /**
     * Writes a file into tuner file fileNumber, then updates the slot descriptor in file 4080.
     * Data given by the caller is written with checksum 0. Without it, the data comes from the
     * cloud according to service.fileId and fileNumber.
     */
    private void downloadFile(final int fileNumber, byte[] fileData, final KeyExchange keyExchange) {
        while (this.retryCount < 2) {
            this.service.broadcastStringExtra(51, 0, 0, "Progress", "Downloading File");
            // Unlike uploadFile, a failed negotiation here is not retried. It ends the download at
            // once with "failed".
            if (this.negotiateFile(keyExchange) == null) {
                this.service.broadcastStringExtra(51, 0, 0, "Progress", "failed");
                return;
            }
            int checksum;
            // Source selection, traced for fileData null with a cloud client. If fileId is "123",
            // downloadVehicleInfo("123") supplies data and checksum. If fileId is "-1" and
            // fileNumber is 12, a blank sector with checksum 0 is used. If fileId is "-1" and
            // fileNumber is 4080, notifyChanges supplies them.
            if (fileData == null && CloudServiceClient.class.isInstance(keyExchange)) {
                if (!this.service.fileId.contentEquals("-1")) {
                    final JSONObject downloadVehicleInfo = ((CloudServiceClient)keyExchange).downloadVehicleInfo(this.service.fileId);
                    if (downloadVehicleInfo == null) {
                        ++this.retryCount;
                        this.downloadFile(fileNumber, null, keyExchange);
                        return;
                    }
                    try {
                        fileData = Base64.decode(downloadVehicleInfo.getString("file").replace("\u97ce", "=").replace("\u9438", "+").replace("\u77bd", "/"), 0);
                        checksum = downloadVehicleInfo.getInt("checksum");
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                        checksum = 0;
                    }
                }
                else if (fileNumber != 4080) {
                    fileData = Base64.decode(((CloudServiceClient)keyExchange).downloadBlankSector().replace("\u97ce", "=").replace("\u9438", "+").replace("\u77bd", "/"), 0);
                    checksum = 0;
                }
                else if (fileNumber == 4080) {
                    final JSONObject notifyChanges = ((CloudServiceClient)keyExchange).notifyChanges();
                    try {
                        fileData = Base64.decode(notifyChanges.getString("file").replace("\u97ce", "=").replace("\u9438", "+").replace("\u77bd", "/"), 0);
                        checksum = notifyChanges.getInt("checksum");
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                        checksum = 0;
                    }
                }
                else {
                    checksum = 0;
                }
            }
            else {
                checksum = 0;
            }
            this.service.broadcastStringExtra(51, 0, 0, "Progress", "Writing File to Tuner");
            // A failed write counts one attempt and clears fileData. A cloud client therefore
            // fetches fresh data on the next pass even when the caller supplied the first buffer.
            if (!this.writeFileSegments(fileNumber, fileData, checksum)) {
                this.service.broadcastStringExtra(51, 0, 0, "Progress", "There was an issue downloading the file trying again");
                ++this.retryCount;
                fileData = null;
                continue;
            }
            // A key exchange that is not a CloudServiceClient stops right after the file write,
            // with no descriptor update and no "done".
            if (!CloudServiceClient.class.isInstance(keyExchange)) {
                return;
            }
            this.service.broadcastStringExtra(51, 0, 0, "Progress", "Updating File Descriptions");
            JSONObject o;
            // A known fileId updates the slot with that id. When the id is "-1", file 4080 ends
            // here at "done" and leaves command 90 to run's finally. Any other file uses
            // notifySlotChangedVehicle with service.vehicleId.
            if (!this.service.fileId.contentEquals("-1")) {
                o = ((CloudServiceClient)keyExchange).notifySlotChanged(this.service.slot.toString(), this.service.fileId);
            }
            else {
                if (fileNumber == 4080) {
                    this.service.broadcastStringExtra(51, 0, 0, "Progress", "done");
                    return;
                }
                o = ((CloudServiceClient)keyExchange).notifySlotChangedVehicle(this.service.slot.toString(), Integer.toString(this.service.vehicleId));
            }
            try {
                // The descriptor is decoded as in uploadFile. On success retryCount is reset,
                // command 90 is sent, fileTransferPending is cleared and the method pauses 500 ms
                // before broadcasting "done".
                if (this.writeFileSegments(4080, Base64.decode(o.getString("xml").replace("\u97ce", "=").replace("\u9438", "+").replace("\u77bd", "/").replace("\u900f", "=").replace("\u92fb", "+").replace("\u6a02", "/"), 0), o.getInt("checksum"))) {
                    this.retryCount = 0;
                    this.sendCommand(90, -1);
                    this.service.fileTransferPending = false;
                    Thread.sleep(500L);
                    this.service.broadcastStringExtra(51, 0, 0, "Progress", "done");
                }
                else {
                    // A failed descriptor write counts one attempt and restarts in a nested call
                    // with fileData null. That repeats both the negotiation and the file write.
                    ++this.retryCount;
                    this.downloadFile(fileNumber, null, keyExchange);
                }
            }
            catch (Exception ex) {
                ++this.retryCount;
                fileData = null;
                continue;
            }
            return;
        }
        this.service.broadcastStringExtra(51, 0, 0, "Progress", "failed");
    }
    
    /**
     * Writes a single command byte through service.writeToSocket. With expected set to -1 it
     * returns true without reading. Otherwise it polls input.available() without sleeping and
     * discards other bytes until the expected byte (true) or 0x86 (false) arrives. It is
     * synchronized on this thread object, like readFully and the streaming accessors.
     */
    private synchronized boolean sendCommand(final int command, final int expected) {
        final boolean b = true;
        try {
            this.service.writeToSocket(new byte[] { (byte)command });
            if (expected == -1) {
                return b;
            }
            while (true) {
                if (this.input.available() > 0) {
                    final byte read = (byte)this.input.read();
                    if (read == expected) {
                        return b;
                    }
                    // 0x86 is the tuner's negative acknowledgement
                    if (read == -122) {
                        break;
                    }
                }
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (RemoteException ex) {
            ex.printStackTrace();
        }
        return false;
    }
    
    /**
     * Sends command 86 and waits for 120, then sends an empty write and waits for 120 again. It
     * then streams the data in segments, each a four-byte header 77, 84 and the 16-bit length,
     * followed by the bytes and a two-byte sum. A final empty write must also be answered with 120
     * for the method to return true.
     */
    private boolean writeFileSegments(final int fileNumber, final byte[] data, final int fileChecksum) {
        boolean written;
        // Null data returns false without touching the socket. The download helpers rely on this
        // after a failed cloud fetch.
        if (data == null) {
            written = false;
        }
        else {
            if (this.sendCommand(86, 120)) {
                final int length = data.length;
                if (this.sendAndExpect(new byte[0], 120)) {
                    int offset = 0;
                    // Written in segments of at most 4096 bytes, each acknowledged by its 16-bit sum
                    while (offset < length) {
                        // For 10000 bytes the segments are 4096, 4096 and 1808. The last header
                        // carries the length bytes 0x07 and 0x10.
                        int segmentLength = 4096;
                        if (4096 > length - offset) {
                            segmentLength = length - offset;
                        }
                        // The header is written without waiting for a reply, and the segment bytes
                        // go straight to output.
                        this.sendAndExpect(new byte[] { 77, 84, (byte)(segmentLength >>> 8), (byte)segmentLength }, -1);
                        try {
                            this.output.write(data, offset, segmentLength);
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                            return false;
                        }
                        // The sum of unsigned bytes can exceed 16 bits, since 4096 bytes of 0xFF
                        // sum to 1044480. Only the low 16 bits are sent, high byte first, so a sum
                        // of 0x12345 is sent as 0x23 and 0x45.
                        int sum = 0;
                        for (int j = 0; j < segmentLength; ++j) {
                            sum += (data[offset + j] & 0xFF);
                        }
                        final byte[] sumBytes = { (byte)(sum >>> 8), (byte)sum };
                        // The offset moves on only when the tuner answers 120. After 0x86 the same
                        // segment, header included, is sent again.
                        if (this.sendAndExpect(sumBytes, 120)) {
                            offset += segmentLength;
                        }
                    }
                    if (this.sendAndExpect(new byte[0], 120)) {
                        return true;
                    }
                }
            }
            written = false;
        }
        return written;
    }
    
    /**
     * Works like sendCommand but writes a whole array and is not synchronized. Callers pass an
     * empty array when they only need to wait for the tuner's next reply. It returns false on
     * 0x86, a RemoteException or an IOException.
     */
    private boolean sendAndExpect(final byte[] array, final int expectedByte) {
        boolean b = true;
        try {
            this.service.writeToSocket(array);
            if (expectedByte == -1) {
                return true;
            }
        }
        catch (RemoteException ex) {
            ex.printStackTrace();
            return false;
        }
        // The outer loop only lets an IOException from the polling return false. It always exits
        // after the first inner loop finishes.
        while (true) {
            try {
                while (true) {
                    if (this.input.available() > 0) {
                        final byte read = (byte)this.input.read();
                        if (read == expectedByte) {
                            break;
                        }
                        if (read == -122) {
                            b = false;
                            break;
                        }
                    }
                }
                break;
            }
            catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
        }
        return b;
    }
    
    /**
     * Fills buffer[offset .. offset+length) one byte per read call, blocking until each byte
     * arrives. It returns false at end of stream (read returns -1) or on an IOException. A length
     * of 0 returns true at once.
     */
    private synchronized boolean readFully(final byte[] buffer, final int offset, final int length) {
        int total = 0;
        while (total < length) {
            try {
                final int count = this.input.read(buffer, offset + total, 1);
                if (count < 0) {
                    return false;
                }
                total += count;
            }
            catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
        }
        return total == length;
    }
    
    /**
     * Starts every transfer. It sends command 63 and reads the tuner's two-byte id, high byte
     * first, then sends the client's keys and reads back twice as many bytes. Bytes 0 and 1 of the
     * reply feed calcComKey, and the session key is returned only when the tuner accepts it in
     * verifyChallenge.
     */
    private byte[] negotiateFile(final KeyExchange keyExchange) {
        this.sendCommand(63, -1);
        final byte[] array = new byte[2];
        this.readFully(array, 0, array.length);
        int n = 0;
        // For the bytes 0x01 and 0x2C, n is 300, and the string "300" is passed to setTunerId.
        for (int i = 0; i < 2; ++i) {
            n |= (array[i] & 0xFF) << (1 - i) * 8;
        }
        final String string = Integer.toString(n);
        if (CloudServiceClient.class.isInstance(keyExchange)) {
            ((CloudServiceClient)keyExchange).setTunerId(string);
        }
        // The code reads indexes 0 to 3 of the reply, so getKeys needs at least two bytes to make
        // four come back.
        final byte[] exchangeChallenge = this.exchangeChallenge(keyExchange.getKeys());
        if (exchangeChallenge != null) {
            final byte[] calcComKey = keyExchange.calcComKey(new byte[] { exchangeChallenge[0], exchangeChallenge[1] });
            final byte[] array2 = { exchangeChallenge[2], exchangeChallenge[3] };
            if (!this.verifyChallenge(calcComKey)) {
                return null;
            }
            // Bytes 2 and 3 of the reply are passed on only after the tuner has accepted the key.
            keyExchange.sendRecipientKey(array2);
            return calcComKey;
        }
        return null;
    }
    
    /**
     * Writes the cloud's stock file into fileNumber, then writes the descriptor from
     * notifyVehicleChanged(service.vehicle) as file 4080. It neither sends command 90 nor clears
     * fileTransferPending; run's case 3 always does both in its finally.
     */
    private void downloadStockFile(final int fileNumber, final KeyExchange keyExchange) {
        while (this.retryCount < 2) {
            this.service.broadcastStringExtra(51, 0, 0, "Progress", "Downloading Stock File");
            if (this.negotiateFile(keyExchange) == null) {
                this.service.broadcastStringExtra(51, 0, 0, "Progress", "failed");
                return;
            }
            int checksum = 0;
            byte[] fileData = null;
            // The stock file is read from the "File" field, with a capital F, unlike the "file"
            // field used in downloadFile.
            if (CloudServiceClient.class.isInstance(keyExchange)) {
                final JSONObject downloadFile = ((CloudServiceClient)keyExchange).downloadFile();
                try {
                    fileData = Base64.decode(downloadFile.getString("File").replace("\u97ce", "=").replace("\u9438", "+").replace("\u77bd", "/"), 0);
                    checksum = downloadFile.getInt("checksum");
                }
                catch (JSONException ex) {
                    this.service.broadcastStringExtra(51, 0, 0, "Progress", "There was an issue downloading the file trying again");
                    ++this.retryCount;
                    this.downloadStockFile(fileNumber, keyExchange);
                    ex.printStackTrace();
                    checksum = 0;
                }
            }
            this.service.broadcastStringExtra(51, 0, 0, "Progress", "Writing Stock File to Tuner");
            // A failed write counts one attempt, retries in a nested call and returns when that
            // call finishes.
            if (!this.writeFileSegments(fileNumber, fileData, checksum)) {
                this.service.broadcastStringExtra(51, 0, 0, "Progress", "There was an issue downloading the file trying again");
                ++this.retryCount;
                this.downloadStockFile(fileNumber, keyExchange);
                return;
            }
            if (!CloudServiceClient.class.isInstance(keyExchange)) {
                return;
            }
            this.service.broadcastStringExtra(51, 0, 0, "Progress", "Updating File Descriptions");
            // On success "done" is broadcast and retryCount returns to 0. A failed descriptor
            // write counts one attempt and recurses.
            final JSONObject notifyVehicleChanged = ((CloudServiceClient)keyExchange).notifyVehicleChanged(this.service.vehicle);
            try {
                if (this.writeFileSegments(4080, Base64.decode(notifyVehicleChanged.getString("xml").replace("\u97ce", "=").replace("\u9438", "+").replace("\u77bd", "/").replace("\u900f", "=").replace("\u92fb", "+").replace("\u6a02", "/"), 0), notifyVehicleChanged.getInt("checksum"))) {
                    this.service.broadcastStringExtra(51, 0, 0, "Progress", "done");
                    this.retryCount = 0;
                }
                else {
                    this.service.broadcastStringExtra(51, 0, 0, "Progress", "There was an issue downloading the file trying again");
                    ++this.retryCount;
                    this.downloadStockFile(fileNumber, keyExchange);
                }
            }
            catch (Exception ex) {
                this.service.broadcastStringExtra(51, 0, 0, "Progress", "There was an issue downloading the file trying again");
                ++this.retryCount;
                continue;
            }
            return;
        }
        this.service.broadcastStringExtra(51, 0, 0, "Progress", "failed");
    }
    
    /**
     * Writes a patched block back to the tuner. It sends command 86 and waits for 120, sends
     * command 87 and an empty write without waiting, then writes the raw array to output. A
     * two-byte sum of the first 4096 bytes must then be answered with 120. The array must hold at
     * least 4096 bytes, or the sum loop throws.
     */
    private boolean writeCredits(final byte[] array) {
        boolean b = false;
        if (this.sendCommand(86, 120)) {
            final byte[] array2 = new byte[0];
            this.sendCommand(87, -1);
            this.sendAndExpect(array2, -1);
            try {
                this.output.write(array);
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            // The sum is still sent after a failed raw write. 4096 bytes of 0x01 sum to 0x1000,
            // which is sent as 0x10 and 0x00.
            int n = 0;
            for (int i = 0; i < 4096; ++i) {
                n += (array[i + 0] & 0xFF);
            }
            final byte[] array3 = { (byte)(n >>> 8), (byte)n };
            final String checksum = "" + Integer.toHexString(n);
            if (!this.sendAndExpect(array3, 120)) {
                return b;
            }
            b = true;
        }
        return b;
    }
    
    /**
     * Proves the session key to the tuner. It writes byte 75 and four bytes: key[0], key[1], a
     * derived byte b widened by its sign, and b itself. The method reads at most four reply bytes,
     * returning true on 120 and false on 0x86 or after four other bytes.
     */
    private boolean verifyChallenge(final byte[] array) {
        final byte[] array2 = new byte[4];
        array2[0] = array[0];
        array2[1] = array[1];
        // For the key bytes 0x12 and 0x34, b is 0x24 ^ 0x34 = 0x10, so the bytes sent are 12 34 00
        // 10. For 0xC0 and 0x01, b is 0x80 ^ 0x01 = 0x81, which is negative, so the third byte
        // becomes 0xFF.
        final byte b = (byte)((byte)(array2[0] << 1) ^ array2[1]);
        array2[2] = (byte)(b >> 8);
        array2[3] = b;
        try {
            // These bytes go straight to output rather than through service.writeToSocket.
            this.output.write(75);
            this.output.write(array2);
            // End of stream reads as 0xFF after the cast. It counts as an ordinary byte toward the
            // limit of four.
            int n = 0;
            while (true) {
                if (n >= 4) {
                    return false;
                }
                final byte b2 = (byte)this.input.read();
                if (b2 == 120) {
                    return true;
                }
                if (b2 == -122) {
                    return false;
                }
                ++n;
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * Reads the file named by service.fileNumber from the tuner into one buffer. After command 86
     * is answered with 120, it sends 77 and 80 and the two-byte file number. The tuner then
     * replies with a three-byte size, followed by segments made of a two-byte length, the data and
     * a two-byte sum.
     */
    private byte[] readFileFromTuner() {
        byte[] fileData = null;
        if (!this.sendCommand(86, 120)) {
            return fileData;
        }
        final byte[] fileNumberBytes = new byte[2];
        final byte[] sizeBytes = new byte[3];
        fileNumberBytes[0] = (byte)(this.service.fileNumber >> 8);
        fileNumberBytes[1] = (byte)this.service.fileNumber;
        this.sendCommand(77, -1);
        this.sendCommand(80, -1);
        try {
            this.sendAndExpect(fileNumberBytes, -1);
            if (!this.readFully(sizeBytes, 0, 3)) {
                return null;
            }
            // The size is big-endian, so 00 27 10 gives 10000.
            int size = 0;
            for (int i = 0; i < sizeBytes.length; ++i) {
                size += (sizeBytes[i] & 0xFF) << (2 - i) * 8;
            }
            final byte[] buffer = new byte[size];
            fileData = buffer;
            final byte[] lengthBytes = new byte[2];
            final byte[] sumBytes = new byte[2];
            int offset = 0;
            boolean more = true;
            // A segment whose sum does not match is not acknowledged. The offset stays put, so the
            // next segment overwrites the same region. The loop ends once the offset reaches the
            // announced size.
            while (more) {
                if (!this.readFully(lengthBytes, 0, 2)) {
                    return null;
                }
                Thread.sleep(200L);
                int segmentLength = 0;
                for (int k = 0; k < lengthBytes.length; ++k) {
                    segmentLength += (lengthBytes[k] & 0xFF) << (1 - k) * 8;
                }
                Thread.sleep(200L);
                if (!this.readFully(buffer, offset, segmentLength)) {
                    return null;
                }
                if (!this.readFully(sumBytes, 0, 2)) {
                    return null;
                }
                // The tuner's sum is decoded by ByteUtils.bytesToInt, and only its low byte is
                // used below.
                final int tunerSum = ByteUtils.bytesToInt(false, sumBytes);
                int sum = 0;
                for (int j = 0; j < segmentLength; ++j) {
                    sum += (buffer[offset + j] & 0xFF);
                }
                final int localSum = 0xFFFF & sum;
                // Only the low byte of the segment checksum is compared
                if ((localSum & 0xFF) == (tunerSum & 0xFF)) {
                    this.sendCommand(120, -1);
                    offset += segmentLength;
                }
                if (offset >= buffer.length) {
                    more = false;
                }
            }
            return fileData;
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        return fileData;
    }
    
    /**
     * Reads a fixed 4096-byte block with its two-byte sum after commands 86 (answered with 120)
     * and 82. The block is returned whether or not the sums match. Only the 120 acknowledgement
     * depends on the comparison.
     */
    private byte[] readBlockFromTuner() {
        byte[] block = null;
        if (!this.sendCommand(86, 120)) {
            return block;
        }
        final byte[] empty = new byte[0];
        this.sendCommand(82, -1);
        try {
            this.output.write(empty);
            final byte[] buffer = new byte[4096];
            block = buffer;
            final byte[] sumBytes = new byte[2];
            // Null is returned when either read stops short, so run's case 2 reports "failed".
            if (!this.readFully(buffer, 0, 4096)) {
                return null;
            }
            if (!this.readFully(sumBytes, 0, 2)) {
                return null;
            }
            final int tunerSum = ByteUtils.bytesToInt(false, sumBytes);
            int sum = 0;
            for (int i = 0; i < 4096; ++i) {
                sum += (buffer[i + 0] & 0xFF);
            }
            final int localSum = sum & 0xFFFF;
            final String comparison = "" + Integer.toHexString(tunerSum) + " From Android: " + Integer.toHexString(localSum);
            // As in readFileFromTuner, only the low bytes are compared. A local sum of 0x1F0A
            // matches a tuner value of 0x000A.
            if ((localSum & 0xFF) == (tunerSum & 0xFF)) {
                this.sendCommand(120, -1);
            }
            return buffer;
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return block;
    }
    
    /**
     * Writes three bytes of 81 followed by the keys, then reads back twice as many bytes as it
     * sent keys. Any 0x86 byte returns null. An IOException is only logged, and the partly filled
     * array is returned with its unread bytes left at 0.
     */
    private byte[] exchangeChallenge(final byte[] array) {
        final byte[] array2 = new byte[array.length * 2];
        final byte[] array3 = { 81, 81, 81, 81, 81 };
        try {
            this.output.write(array3, 0, 3);
            this.output.write(array);
            for (int n = 0; n < array2.length; ++n) {
                array2[n] = (byte)this.input.read();
                if ((array2[n] & 0xFF) == 0x86) {
                    return null;
                }
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        final String fromTuner = "from tuner: " + Integer.toString(array2[0] & 0xFF) + Integer.toString(array2[1] & 0xFF);
        return array2;
    }
    
    /**
     * Sends command 90 through the given listener. sendCommand is synchronized, so this waits
     * while another thread holds the listener's monitor.
     */
    static void releaseDongle(final DongleListenerThread listener) {
        // ends the dongle's file-transfer/key mode ('Z') before the next framed command
        listener.sendCommand(90, -1);
    }
    
    /**
     * Both accessors lock this thread object around the atomic flag, so they wait while
     * sendCommand or readFully runs on another thread.
     */
    final synchronized void setStreaming(final boolean b) {
        this.streaming.set(b);
    }
    
    /**
     * Writes straight to output without waiting for any reply.
     */
    public final void sendRaw(final byte[] b) {
        try {
            this.output.write(b);
        }
        catch (IOException ex) {
            final String message = "Exception writing to dongle. " + new String(b);
            throw new NullPointerException(message);
        }
    }
    
    final synchronized boolean getStreaming() {
        return this.streaming.get();
    }
    
    /**
     * The client comes from CloudServiceClient.getInstance, using the "portal.url" system property
     * or the built-in default. It is logged in with service.loginUser and loginPassword. Null is
     * returned whenever that login fails, and run's file-transfer branch catches the resulting
     * NullPointerException.
     */
    final CloudServiceClient getCloudClient() {
        if (this.cloudClient == null) {
            this.cloudClient = CloudServiceClient.getInstance(System.getProperty("portal.url", "https://cloud.example:443"));
            if (!this.cloudClient.authenticate(this.service.loginUser, this.service.loginPassword)) {
                this.cloudClient = null;
            }
        }
        return this.cloudClient;
    }
    
    public final void setBusy(final boolean b) {
        this.busy.set(b);
    }
    
    /**
     * Loops until an exception ends it, then closes the socket and reports the lost connection.
     * The 5160-byte buffer holds one incoming frame or record at a time.
     */
    @Override
    public final void run() {
        final byte[] buffer = new byte[5160];
        try {
            // lastSent is compared by identity. A command object is written once, even though it
            // stays at the head of its queue over many passes.
            CommService lastSent = null;
            int frameCount = 0;
            int length = 0;
            while (true) {
                final CommandDispatcher commandDispatcher = (this.commandQueue == null) ? null : ((CommandDispatcher)this.commandQueue.peek());
                if (commandDispatcher != null) {
                    CommService command;
                    // On first sight a dispatcher is marked running and its own m_service is sent.
                    // Later passes send the service at the head of its m_commandQueue, and an
                    // empty queue yields no command.
                    if (!commandDispatcher.m_running) {
                        commandDispatcher.m_running = true;
                        final String uberCommand = "RETURNING UBER COMMAND...." + commandDispatcher.m_service.toString();
                        command = commandDispatcher.m_service;
                    }
                    else if (commandDispatcher.m_commandQueue.size() > 0) {
                        command = ((CommandResult)commandDispatcher.m_commandQueue.peek()).service;
                        final String subCommand = "RETURNING SUB COMMAND...." + command.toString() + "   " + new String(command.getPayload());
                    }
                    else {
                        command = null;
                    }
                    if (command == null) {
                        // When nothing new is queued but ackPending is set, the last command's
                        // bytes are written once more.
                        if (commandDispatcher.m_running && this.ackPending.get()) {
                            try {
                                this.service.writeToSocket(lastSent.bytes);
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            this.ackPending = new AtomicBoolean(false);
                        }
                    }
                    else if (lastSent == null || lastSent != command) {
                        this.ackPending = new AtomicBoolean(false);
                        try {
                            // service.currentCommand is parsed from the bytes about to be sent. It
                            // becomes null when parsing fails, so it never holds a stale command.
                            this.service.currentCommand = new CloudRequest(command.bytes).parse();
                        }
                        catch (Exception ex) {
                            this.service.currentCommand = null;
                        }
                        try {
                            this.service.writeToSocket(command.bytes);
                            // lastSent is updated even when the write throws, so a failed command
                            // is not written again on the next pass.
                            lastSent = command;
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            lastSent = command;
                        }
                    }
                }
                // requestPending is cleared before the request runs, so a new request set
                // meanwhile is picked up on a later pass. Only requestType 1, a login, does
                // anything, and its outcome is broadcast as "Result" "true" or "false".
                if (this.service.requestPending) {
                    this.service.requestPending = false;
                    this.service.requestLock.get();
                    switch (this.service.requestType) {
                        case 1: {
                            final CloudServiceClient loginClient = this.getCloudClient();
                            if (loginClient != null && loginClient.authenticate(this.service.loginUser, this.service.loginPassword)) {
                                this.service.broadcastStringExtra(51, 0, 0, "Result", "true");
                                break;
                            }
                            this.service.broadcastStringExtra(51, 0, 0, "Result", "false");
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    this.service.requestType = -1;
                }
                // While idle, the loop sleeps in 20 ms steps until a byte arrives or a request or
                // transfer is flagged. It then reads at most one byte into buffer[0], and length
                // is 0 when it woke without data.
                if (!this.service.fileTransferPending) {
                    // a cloud request or file transfer from the binder also ends the wait
                    while (this.input.available() == 0 && !this.service.requestPending && !this.service.fileTransferPending) {
                        try {
                            Thread.sleep(20L);
                        }
                        catch (Exception ignored) {}
                    }
                    length = (this.input.available() > 0) ? this.input.read(buffer, 0, 1) : 0;
                }
                else {
                    // A failed cloud login shows up as a NullPointerException here. The catch then
                    // sends 90, clears the transfer and sets fileOperation to -1, so the switch
                    // takes its default branch.
                    this.retryCount = 0;
                    try {
                        this.getCloudClient().setSerialNumber(this.service.serialNumber);
                        this.getCloudClient().setVin(this.service.vin);
                    }
                    catch (NullPointerException ex) {
                        this.sendCommand(90, -1);
                        this.service.fileTransferPending = false;
                        this.service.fileOperation = -1;
                    }
                    // 0 uploads, 1 downloads, 2 updates credits and 3 downloads the stock file.
                    // Cases 0 and 1 send 90 only if the helper left fileTransferPending set, while
                    // cases 2 and 3 always send it.
                    switch (this.service.fileOperation) {
                        case 0: {
                            try {
                                this.uploadFile(this.service.fileNumber, this.cloudClient);
                            }
                            catch (Exception ignored) {}
                            finally {
                                if (this.service.fileTransferPending) {
                                    this.sendCommand(90, -1);
                                    this.service.fileTransferPending = false;
                                }
                            }
                            break;
                        }
                        case 1: {
                            try {
                                this.downloadFile(this.service.fileNumber, this.service.fileData, this.cloudClient);
                            }
                            catch (Exception ignored) {}
                            finally {
                                if (this.service.fileTransferPending) {
                                    this.sendCommand(90, -1);
                                    this.service.fileTransferPending = false;
                                }
                            }
                            break;
                        }
                        case 2: {
                            try {
                                final CloudServiceClient cloudServiceClient = this.cloudClient;
                                this.negotiateFile(cloudServiceClient);
                                this.service.broadcastStringExtra(51, 0, 0, "Progress", "Reading File From Tuner");
                                final byte[] blockFromTuner = this.readBlockFromTuner();
                                if (blockFromTuner == null) {
                                    this.service.broadcastStringExtra(51, 0, 0, "Progress", "failed");
                                }
                                else {
                                    this.service.broadcastStringExtra(51, 0, 0, "Progress", "Updating Credits");
                                    // The cloud patches the 4096-byte block and the result is
                                    // written back. Once writeCredits succeeds, the code waits for
                                    // one more 120 before broadcasting "done".
                                    final byte[] patchEeprom = cloudServiceClient.patchEeprom(blockFromTuner);
                                    if (patchEeprom == null || !this.writeCredits(patchEeprom)) {
                                        this.service.broadcastStringExtra(51, 0, 0, "Progress", "failed");
                                    }
                                    else {
                                        final int updateChecksum = cloudServiceClient.getUpdateChecksum();
                                        this.sendAndExpect(new byte[0], 120);
                                        this.service.broadcastStringExtra(51, 0, 0, "Progress", "done");
                                    }
                                }
                            }
                            catch (Exception ignored) {}
                            finally {
                                this.sendCommand(90, -1);
                                this.service.fileOperation = -1;
                                this.service.fileTransferPending = false;
                            }
                            break;
                        }
                        case 3: {
                            try {
                                this.downloadStockFile(this.service.fileNumber, this.cloudClient);
                            }
                            catch (Exception ignored) {}
                            finally {
                                this.sendCommand(90, -1);
                                this.service.fileOperation = -1;
                                this.service.fileTransferPending = false;
                            }
                            break;
                        }
                        default: {
                            this.service.fileTransferPending = false;
                            this.service.fileOperation = -1;
                            break;
                        }
                    }
                    // fileOperation is reset after every case, so the same operation never runs
                    // twice without a new request.
                    this.service.fileOperation = -1;
                }
                // Frame starting with 0xB5: 10-byte header, payload length in bytes 8-9, 0xBE trailer
                if (length == 1 && buffer[0] == -75) {
                    // System.gc is called once every 2000 frames.
                    if (++frameCount >= 2000) {
                        System.gc();
                        frameCount = 0;
                    }
                    // length is 1 after the start byte, so nine more header bytes are read. A
                    // single read may return fewer bytes, hence the loop.
                    final int headerRemaining = 10 - length;
                    int headerRead = 0;
                    do {
                        final int read = this.input.read(buffer, length, headerRemaining - headerRead);
                        headerRead += read;
                        length += read;
                        if (Thread.interrupted()) {
                            throw new InterruptedException();
                        }
                    } while (headerRead < headerRemaining);
                    // Bytes 8 and 9 hold the payload length, decoded by ByteUtils.bytesToInt16.
                    final int payloadLength = ByteUtils.bytesToInt16(buffer[8], buffer[9]);
                    // A payload longer than 5148 bytes, the buffer size minus 12, or a negative
                    // length, drops the frame.
                    if (payloadLength < 0 || payloadLength > buffer.length - 12) {
                        continue;
                    }
                    if (payloadLength > 0) {
                        int payloadRead = 0;
                        do {
                            final int read = this.input.read(buffer, length, payloadLength - payloadRead);
                            payloadRead += read;
                            length += read;
                            if (Thread.interrupted()) {
                                throw new InterruptedException();
                            }
                        } while (payloadRead < payloadLength);
                    }
                    // One byte after the payload must be 0xBE. One more byte is then read, so for
                    // a 100-byte payload the frame passed on is 10 + 100 + 2 = 112 bytes, which is
                    // payloadLength + 12.
                    length += this.input.read(buffer, length, 1);
                    // When the byte after the payload is not 0xBE, the frame is dropped and the
                    // buffer is not cleared.
                    if (buffer[length - 1] == -66) {
                        length = this.input.read(buffer, length, 1) + length;
                        final byte[] frame = new byte[length];
                        System.arraycopy(buffer, 0, frame, 0, length);
                        this.service.handlePacket(frame);
                        // The counter is compared before the increment, so it runs from 0 through
                        // 65535 and then starts again at 0.
                        if (this.service.packetCount++ == 65535) {
                            this.service.packetCount = 0;
                        }
                        for (int k = 0; k < payloadLength + 12; ++k) {
                            buffer[k] = 0;
                        }
                    }
                    continue;
                }
                // "DA" prefix marks a data acquisition message
                if (length == 1 && buffer[0] == 68) {
                    // After 'D' one byte is read into buffer[1]. Only 'A' continues, and then ten
                    // more header bytes bring length to 12.
                    length = this.input.read(buffer, 1, 1) + length;
                    if (buffer[1] == 65) {
                        int headerRead = 0;
                        do {
                            if (Thread.interrupted()) {
                                throw new InterruptedException();
                            }
                            final int read = this.input.read(buffer, length, 10 - headerRead);
                            headerRead += read;
                            length += read;
                        } while (headerRead < 10);
                        // The data length is the signed byte at index 6. Values above 127 are
                        // negative, and those records are skipped.
                        final byte dataLength = buffer[6];
                        if (dataLength < 0) {
                            continue;
                        }
                        int dataRead = 0;
                        do {
                            if (Thread.interrupted()) {
                                throw new InterruptedException();
                            }
                            final int read = this.input.read(buffer, length, dataLength - dataRead);
                            dataRead += read;
                            length += read;
                        } while (dataRead < dataLength);
                        // A record is broadcast only when its size equals dataLength + 12, so a
                        // 20-byte payload gives a 32-byte record.
                        if (length == dataLength + 12) {
                            final byte[] record = new byte[length];
                            System.arraycopy(buffer, 0, record, 0, length);
                            if (!this.streaming.get()) {
                                this.service.daqMonitor.notifyMessage();
                            }
                            // The record is wrapped in SCDAQMessage and sent as an intent extra
                            // under the fixed action and category strings.
                            final SCDAQMessage message = new SCDAQMessage(record);
                            final Intent intent = new Intent("com.sylano.services.avi.DAQMessage").addCategory("com.sylano.services.avi.DAQCategory").putExtra("com.sylano.services.avi.DAQExtra", message);
                            this.service.sendBroadcast(intent);
                        }
                    }
                }
            }
        }
        catch (IOException ex) {
            this.running.set(false);
        }
        catch (Exception ignored) {}
        // The thread's own monitor is held while the socket closes. service.writerThread is
        // cleared in the finally, and onConnectionLost then runs after the close.
        synchronized (this) {
            try {
                this.running.set(false);
                this.socket.close();
            }
            catch (Exception ex) {
                this.service.onConnectionLost();
            }
            finally {
                this.service.writerThread = null;
            }
            this.service.onConnectionLost();
        }
    }
}
