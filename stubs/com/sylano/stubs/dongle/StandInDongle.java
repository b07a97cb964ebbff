// Stand-in (test class path only): the MVI Bluetooth dongle, a device that is not rebuilt here.
package com.sylano.stubs.dongle;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.norvoro.portal.PortalKeys;
import com.sylano.services.avi.AddressUtil;
import com.sylano.services.avi.CloudRequest;
import com.sylano.services.avi.CommCommand;
import com.sylano.services.avi.CommService;
import com.sylano.services.avi.Crc8Checksum;
import com.sylano.services.avi.MessageType;
import com.sylano.services.avi.StatusCode;
import com.sylano.services.avi.StatusMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * STAND-IN for the Bluetooth tuner dongle (a device), not a device: a plain stand-in that sits
 * behind Robolectric's shadow Bluetooth socket of a bonded device named like "SC MVI 1" and speaks
 * the byte protocol of the app's own frame classes, answering each request with the data it is
 * given. Framed mode: 0xB5 frames (CommService layout, Crc8Checksum), read with the app's
 * CloudRequest/StatusMessage, answered with STATUS/FUNCTION/PROMPT frames; the key byte 0x00 the
 * app sends after connecting is answered with one IDLE status (the app's first frame); read
 * commands are answered with their document as XML_FILE_SETUP + XML_FILE_PAGES frames and
 * FUNCTION_COMPLETE; an XML upload (WRITE_OPTION_SETTINGS, XML_FILE_SETUP, pages) step by step with
 * FUNCTION frames (code 13, ACKNOWLEDGE) and FUNCTION_COMPLETE after the last page; other commands
 * with FUNCTION_COMPLETE; DAQ_REQUEST_PIDS with a supported-PID
 * bitmap; DAQ_START..DAQ_STOP with 'DA' records carrying the given PID values. File-transfer mode
 * (from GO_TO_SECURITY_I or '?' until 'Z', no frames sent): the single-byte commands ? QQQ K V MT
 * MP R W Z, on the file images it is given. drop() takes the link down as a device switched off.
 */
public final class StandInDongle {

	private static final Map<String, StandInDongle> DONGLES = new ConcurrentHashMap<>();
	private static final int PAGE_SIZE = 4096;
	private static final long SILENCE_MS = 250;

	private final BluetoothDevice device;

	// what the dongle is given
	private final Map<CommCommand, String> documents = new ConcurrentHashMap<>();
	private volatile int credits = 0;
	private volatile int pidGroup = 1;
	private volatile int pidFlags = 0x80;
	private final Set<Integer> supportedPids = Collections.synchronizedSet(new HashSet<Integer>());
	private final Map<Integer, byte[]> daqData = new ConcurrentHashMap<>();
	private final Map<CommCommand, String[]> prompts = new ConcurrentHashMap<>();
	private volatile int tunerId = 4660;
	private final Map<Integer, byte[]> files = new ConcurrentHashMap<>();
	private volatile byte[] eeprom = new byte[PAGE_SIZE];

	// what the dongle saw
	private final List<byte[]> receivedFrames = Collections.synchronizedList(new ArrayList<byte[]>());
	private final List<CommCommand> requests = Collections.synchronizedList(new ArrayList<CommCommand>());
	private final List<Integer> promptAnswers = Collections.synchronizedList(new ArrayList<Integer>());
	private final List<byte[]> writtenFiles = Collections.synchronizedList(new ArrayList<byte[]>());
	private final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
	private volatile int acks;

	// the link
	private volatile BluetoothSocket socket;
	private volatile InputStream fromApp;
	private volatile OutputStream toApp;
	private volatile boolean linkUp;
	private volatile boolean fileMode;
	private volatile boolean streaming;
	private ExecutorService writer;
	private ExecutorService worker;
	private Thread reader;
	private Thread streamer;
	private final BlockingQueue<Integer> answers = new LinkedBlockingQueue<>();
	private int sequence;
	private int timestamp;

	// an upload of an XML document from the app (WRITE_OPTION_SETTINGS, XML_FILE_SETUP, pages)
	private int uploadPages;
	private final StringBuilder upload = new StringBuilder();

	private StandInDongle(BluetoothDevice device) {
		this.device = device;
	}

	/**
	 * Pairs a device with this name and address (bonded, Bluetooth on, the app allowed to use it)
	 * and puts a stand-in dongle behind it.
	 */
	public static StandInDongle pair(String name, String address) {
		StandInDongle dongle = new StandInDongle(bond(name, address));
		DONGLES.put(address, dongle);
		return dongle;
	}

	/** Pairs a device with no dongle behind it (switched off / out of range). */
	public static BluetoothDevice bond(String name, String address) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		return device;
	}

	static StandInDongle at(String address) {
		return DONGLES.get(address);
	}

	public BluetoothDevice device() {
		return device;
	}

	// ---- data it is given ----

	/** The XML document answered to a read command (READ_STATUS, READ_INFO, READ_DTC ...). */
	public StandInDongle document(CommCommand read, String xml) {
		documents.put(read, xml);
		return this;
	}

	/** Credits available, written into the CredsAval element of the device info (0 unless set). */
	public StandInDongle credits(int available) {
		credits = available;
		return this;
	}

	/** The PIDs answered to DAQ_REQUEST_PIDS: PIDID numbers, vehicle group and flag bits (0x80, 0x40). */
	public StandInDongle supportedPids(int group, int flags, int... pidIds) {
		pidGroup = group;
		pidFlags = flags;
		for (int id : pidIds) {
			supportedPids.add(id);
		}
		return this;
	}

	/**
	 * A PID value streamed while DAQ runs: raw value of the given byte width, big-endian, at the
	 * given data offset of the 'DA' records of that PID mode.
	 */
	public StandInDongle pidValue(int mode, int offset, int width, long raw) {
		synchronized (daqData) {
			byte[] data = daqData.get(mode);
			if (data == null || data.length < offset + width) {
				byte[] bigger = new byte[offset + width];
				if (data != null) {
					System.arraycopy(data, 0, bigger, 0, data.length);
				}
				data = bigger;
			}
			for (int i = 0; i < width; i++) {
				data[offset + i] = (byte) (raw >>> (8 * (width - 1 - i)));
			}
			daqData.put(mode, data);
		}
		return this;
	}

	/** A prompt the dongle puts to the user before it answers a command; its answer is recorded. */
	public StandInDongle prompt(CommCommand before, AddressUtil type, int code, String text) {
		prompts.put(before, new String[] { Integer.toString(type.getValue()), Integer.toString(code), text });
		return this;
	}

	public StandInDongle tunerId(int id) {
		tunerId = id;
		return this;
	}

	/** A file image read by 'M''P' with this file number. */
	public StandInDongle putFile(int fileNumber, byte[] image) {
		files.put(fileNumber, image.clone());
		return this;
	}

	/** The 4096-byte EEPROM block read by 'R' and written by 'W'. */
	public StandInDongle eeprom(byte[] block) {
		eeprom = block.clone();
		return this;
	}

	// ---- what it saw ----

	public byte[] getEeprom() {
		return eeprom.clone();
	}

	/** Each file written by 'V' + 'M''T' segments, in order. */
	public List<byte[]> writtenFiles() {
		synchronized (writtenFiles) {
			return new ArrayList<>(writtenFiles);
		}
	}

	/** XML documents uploaded by the app (XML_FILE_SETUP + pages). */
	public List<String> uploads() {
		synchronized (uploads) {
			return new ArrayList<>(uploads);
		}
	}

	/** The commands the app sent, read with CloudRequest.parse(). */
	public List<CommCommand> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	/** Every frame the app sent. */
	public List<byte[]> frames() {
		synchronized (receivedFrames) {
			return new ArrayList<>(receivedFrames);
		}
	}

	/** The answers (MemoryRequest) the app gave to prompts. */
	public List<Integer> promptAnswers() {
		synchronized (promptAnswers) {
			return new ArrayList<>(promptAnswers);
		}
	}

	/** ACKNOWLEDGE frames the app sent. */
	public int acks() {
		return acks;
	}

	public boolean isLinkUp() {
		return linkUp;
	}

	/** Waits until the app has sent this command (or the time is up). */
	public boolean awaitRequest(CommCommand command, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (requests().contains(command)) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	// ---- the link ----

	/** Called by the device shadow when the app opens an RFCOMM socket to this dongle. */
	synchronized BluetoothSocket accept() {
		stopLink();
		BluetoothSocket s = Shadow.newInstanceOf(BluetoothSocket.class);
		ShadowBluetoothSocket shadow = Shadow.extract(s);
		socket = s;
		fromApp = shadow.getOutputStreamSink();
		toApp = shadow.getInputStreamFeeder();
		fileMode = false;
		streaming = false;
		answers.clear();
		linkUp = true;
		writer = Executors.newSingleThreadExecutor(r -> new Thread(r, "dongle-writer"));
		worker = Executors.newSingleThreadExecutor(r -> new Thread(r, "dongle-worker"));
		reader = new Thread(this::readLoop, "dongle-reader");
		reader.setDaemon(true);
		reader.start();
		return s;
	}

	/**
	 * The dongle goes away (switched off): its end of the link closes, the socket is closed and
	 * the system reports the ACL disconnect, as Android does when a device drops.
	 */
	public void drop() {
		BluetoothSocket s = socket;
		stopLink();
		try {
			if (s != null) {
				s.close();
			}
		}
		catch (IOException e) {
			// already closed
		}
		Intent intent = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	private synchronized void stopLink() {
		linkUp = false;
		streaming = false;
		if (streamer != null) {
			streamer.interrupt();
			streamer = null;
		}
		if (reader != null) {
			reader.interrupt();
			reader = null;
		}
		if (worker != null) {
			worker.shutdownNow();
			worker = null;
		}
		if (writer != null) {
			writer.shutdown();
			try {
				writer.awaitTermination(1, TimeUnit.SECONDS);
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			writer = null;
		}
		try {
			if (toApp != null) {
				toApp.close();
			}
		}
		catch (IOException e) {
			// closed
		}
	}

	private void send(final byte[] bytes) {
		final ExecutorService w = writer;
		final OutputStream out = toApp;
		if (w == null || !linkUp) {
			return;
		}
		final BluetoothSocket s = socket;
		try {
			w.execute(() -> {
				try {
					// the app's end of the pipe holds 1024 bytes: write no more than fits, so the
					// app never waits on a full pipe, and flush to wake a blocked read
					InputStream appSide = s.getInputStream();
					int offset = 0;
					while (offset < bytes.length) {
						int room = 1024 - appSide.available();
						if (room <= 0) {
							Thread.sleep(1);
							continue;
						}
						int n = Math.min(room, bytes.length - offset);
						out.write(bytes, offset, n);
						out.flush();
						offset += n;
					}
				}
				catch (IOException | InterruptedException e) {
					linkUp = false;
				}
			});
		}
		catch (RuntimeException rejected) {
			// the link went down meanwhile
		}
	}

	/** A frame in the app's layout: 0xB5, session, type, code, sub code, length, payload, 0xBE, CRC. */
	private byte[] frame(MessageType type, int code, int subCode, byte[] payload) {
		int length = payload == null ? 0 : payload.length;
		byte[] f = new byte[length + 12];
		int seq = ++sequence;
		f[0] = (byte) 0xB5;
		f[1] = (byte) (seq >> 8);
		f[2] = (byte) seq;
		f[3] = (byte) type.getCode();
		f[4] = (byte) (code >> 8);
		f[5] = (byte) code;
		f[6] = (byte) (subCode >> 8);
		f[7] = (byte) subCode;
		f[8] = (byte) (length >> 8);
		f[9] = (byte) length;
		if (length > 0) {
			System.arraycopy(payload, 0, f, 10, length);
		}
		f[10 + length] = (byte) 0xBE;
		f[11 + length] = Crc8Checksum.checksum(f);
		return f;
	}

	private void status(int code, StatusCode status, int statusValue, byte[] payload) {
		send(frame(MessageType.STATUS, code, status == null ? statusValue : status.getCode(), payload));
	}

	// ---- reading what the app sends ----

	private void readLoop() {
		try {
			while (linkUp) {
				int b = readByte(-1);
				if (b == 0xB5) {
					// a frame: the app talks framed again (file commands are never 0xB5)
					fileMode = false;
					readFrame();
				}
				else if (fileMode) {
					fileCommand(b);
				}
				else if (b == 0x00) {
					// the app's key byte after connecting: the dongle answers with its status
					status(0, StatusCode.IDLE, 0, null);
				}
				else {
					fileMode = true;
					streaming = false;
					fileCommand(b);
				}
			}
		}
		catch (IOException | InterruptedException e) {
			// link closed
		}
	}

	/** One byte from the app; waits at most millis (-1: no limit); -2 when nothing came. */
	private int readByte(long millis) throws IOException, InterruptedException {
		long end = millis < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + millis;
		while (true) {
			if (!linkUp) {
				throw new IOException("link down");
			}
			if (fromApp.available() > 0) {
				int b = fromApp.read();
				// wake the app if it waits for room in the pipe
				synchronized (fromApp) {
					fromApp.notifyAll();
				}
				return b;
			}
			if (System.currentTimeMillis() >= end) {
				return -2;
			}
			Thread.sleep(2);
		}
	}

	private byte[] readBytes(int n) throws IOException, InterruptedException {
		byte[] out = new byte[n];
		for (int i = 0; i < n; i++) {
			out[i] = (byte) readByte(-1);
		}
		return out;
	}

	private void readFrame() throws IOException, InterruptedException {
		byte[] header = readBytes(9);
		int length = ((header[7] & 0xFF) << 8) | (header[8] & 0xFF);
		byte[] rest = readBytes(length + 2);
		final byte[] f = new byte[length + 12];
		f[0] = (byte) 0xB5;
		System.arraycopy(header, 0, f, 1, 9);
		System.arraycopy(rest, 0, f, 10, length + 2);
		receivedFrames.add(f);
		if (!new CommService(f).isValid()) {
			return;
		}
		MessageType type = MessageType.fromCode(f[3]);
		if (type == MessageType.PROMPT || type == MessageType.ERROR) {
			// MemoryRequest / LimitRequest: the answer is in the status-code position
			promptAnswers.add(new StatusMessage(f).getStatusCode());
			answers.add(new StatusMessage(f).getStatusCode());
			return;
		}
		if (type == MessageType.STATUS && new StatusMessage(f).getCommand() == StatusCode.ACKNOWLEDGE) {
			acks++;
			return;
		}
		ExecutorService w = worker;
		if (w != null) {
			try {
				w.execute(() -> answer(f));
			}
			catch (RuntimeException rejected) {
				// link down
			}
		}
	}

	// ---- answering frames (worker thread) ----

	private void answer(byte[] f) {
		try {
			MessageType type = MessageType.fromCode(f[3]);
			if (type == MessageType.STATUS) {
				uploadStep(new StatusMessage(f));
				return;
			}
			CloudRequest request = new CloudRequest(f);
			CommCommand command = request.parse();
			requests.add(command);
			String[] prompt = prompts.remove(command);
			if (prompt != null) {
				send(frame(MessageType.PROMPT, Integer.parseInt(prompt[1]), Integer.parseInt(prompt[0]), prompt[2].getBytes()));
				answers.poll(10, TimeUnit.SECONDS);
			}
			int code = command.getCode();
			switch (command) {
			case GO_TO_SECURITY_I:
				fileMode = true;
				streaming = false;
				return;
			case READ_STATUS:
			case READ_VEHICLE_INFO:
			case READ_OPTION_SETTINGS:
			case READ_OPTION_SETTINGS_ADV:
			case DAQ_REQ_ADV:
			case READ_DTC:
				sendDocument(code, documents.get(command));
				break;
			case READ_INFO:
				String info = documents.get(command);
				if (info != null) {
					info = info.replaceAll("<CredsAval Number=\"[^\"]*\"", "<CredsAval Number=\"" + credits + "\"");
				}
				sendDocument(code, info);
				break;
			case CLEAR_DTC:
				String dtcs = documents.get(CommCommand.READ_DTC);
				if (dtcs != null) {
					documents.put(CommCommand.READ_DTC, dtcs.replaceAll("\\s*<dtc [^>]*/>", ""));
				}
				break;
			case DAQ_REQUEST_PIDS:
				status(code, StatusCode.DAQ_SUPPORTED_PIDS, 0, pidBitmap());
				return;
			case DAQ_START:
				startStreaming();
				break;
			case DAQ_STOP:
				streaming = false;
				break;
			case WRITE_OPTION_SETTINGS:
			case WRITE_OPTION_SETTINGS_ADV:
				upload.setLength(0);
				uploadPages = 0;
				ready(code);
				return;
			case PROGRAM_VEHICLE:
			case READ_VEHICLE:
			case BUILD_VEHICLE_FILE:
				for (int tenths = 0; tenths <= 1000; tenths += 500) {
					status(code, null, tenths, null);
				}
				break;
			default:
				break;
			}
			status(code, StatusCode.FUNCTION_COMPLETE, 0, null);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** A document as XML_FILE_SETUP (length, pages, page size) and XML_FILE_PAGES frames. */
	private void sendDocument(int code, String xml) {
		if (xml == null) {
			return;
		}
		byte[] text = xml.getBytes();
		int pages = (text.length + PAGE_SIZE - 1) / PAGE_SIZE;
		byte[] setup = new byte[8];
		for (int i = 0; i < 4; i++) {
			setup[i] = (byte) (text.length >>> (8 * (3 - i)));
		}
		setup[4] = (byte) (pages >> 8);
		setup[5] = (byte) pages;
		setup[6] = (byte) (PAGE_SIZE >> 8);
		setup[7] = (byte) PAGE_SIZE;
		status(code, StatusCode.XML_FILE_SETUP, 0, setup);
		for (int page = 1; page <= pages; page++) {
			int from = (page - 1) * PAGE_SIZE;
			int to = Math.min(text.length, from + PAGE_SIZE);
			byte[] chunk = new byte[to - from];
			System.arraycopy(text, from, chunk, 0, chunk.length);
			status(code, null, StatusCode.XML_FILE_PAGES.getCode() + page - 1, chunk);
		}
	}

	/** Supported-PID bitmap: bit k (MSB first, 4-byte words) = PIDID k+1; then 2 flag bytes. */
	private byte[] pidBitmap() {
		int max = 0;
		synchronized (supportedPids) {
			for (int id : supportedPids) {
				max = Math.max(max, id);
			}
		}
		int words = Math.max(1, (max + 31) / 32);
		byte[] data = new byte[words * 4 + 2];
		synchronized (supportedPids) {
			for (int id : supportedPids) {
				int bit = id - 1;
				data[bit / 8] |= (byte) (0x80 >> (bit % 8));
			}
		}
		int flags = (pidFlags & 0xF0) | (pidGroup & 0x0F);
		data[words * 4] = (byte) (flags >> 8);
		data[words * 4 + 1] = (byte) flags;
		return data;
	}

	/** A write step taken: FUNCTION frame with the command code and ACKNOWLEDGE, "send the next". */
	private void ready(int code) {
		send(frame(MessageType.FUNCTION, code, StatusCode.ACKNOWLEDGE.getCode(), null));
	}

	/** An XML upload from the app: setup, then pages; each step acknowledged, the end completed. */
	private void uploadStep(StatusMessage message) {
		int code = message.getCode();
		if (message.getCommand() == StatusCode.XML_FILE_SETUP) {
			upload.setLength(0);
			uploadPages = message.getSetupFieldOne();
			ready(code);
		}
		else if (message.getCommand() == StatusCode.XML_FILE_PAGES) {
			upload.append(new String(message.getPayload()));
			ready(code);
			if (message.getPageCount() >= uploadPages) {
				uploads.add(upload.toString());
				status(code, StatusCode.FUNCTION_COMPLETE, 0, null);
			}
		}
	}

	private synchronized void startStreaming() {
		streaming = true;
		if (streamer != null && streamer.isAlive()) {
			return;
		}
		streamer = new Thread(() -> {
			try {
				while (linkUp) {
					if (streaming && !fileMode) {
						sendDaqRecords();
					}
					Thread.sleep(100);
				}
			}
			catch (InterruptedException e) {
				// stopped
			}
		}, "dongle-daq");
		streamer.setDaemon(true);
		streamer.start();
	}

	/** One 'DA' record per PID mode: 'D','A', mode, 0,0,0, N, 0, timestamp (4), data (N). */
	private void sendDaqRecords() {
		timestamp += 100;
		Map<Integer, byte[]> copy;
		synchronized (daqData) {
			copy = new HashMap<>(daqData);
		}
		for (Map.Entry<Integer, byte[]> entry : copy.entrySet()) {
			byte[] data = entry.getValue();
			byte[] record = new byte[12 + data.length];
			record[0] = 'D';
			record[1] = 'A';
			record[2] = (byte) (int) entry.getKey();
			record[6] = (byte) data.length;
			for (int i = 0; i < 4; i++) {
				record[8 + i] = (byte) (timestamp >>> (8 * (3 - i)));
			}
			System.arraycopy(data, 0, record, 12, data.length);
			send(record);
		}
	}

	// ---- file-transfer mode (single-byte commands) ----

	private int seed;

	private void fileCommand(int b) throws IOException, InterruptedException {
		switch (b) {
		case '?':
			send(new byte[] { (byte) (tunerId >> 8), (byte) tunerId });
			break;
		case 'Q': {
			readBytes(2); // the other two 'Q'
			byte[] k = readBytes(2);
			int key = ((k[0] & 0xFF) << 8) | (k[1] & 0xFF);
			seed = PortalKeys.seed(key);
			int recipient = PortalKeys.recipient(key);
			send(new byte[] { (byte) (seed >> 8), (byte) seed, (byte) (recipient >> 8), (byte) recipient });
			break;
		}
		case 'K': {
			byte[] c = readBytes(4);
			int comKey = ((c[0] & 0xFF) << 8) | (c[1] & 0xFF);
			send(new byte[] { (byte) (comKey == PortalKeys.comKey(seed, tunerId) ? 'x' : 0x86) });
			break;
		}
		case 'V':
			send(new byte[] { 'x' });
			int next = readByte(SILENCE_MS);
			if (next == -2) {
				// the app waits: it is going to write a file
				send(new byte[] { 'x' });
				writeFile();
			}
			else {
				fileCommand(next);
			}
			break;
		case 'M': {
			int kind = readByte(-1);
			if (kind == 'P') {
				byte[] n = readBytes(2);
				readFile(((n[0] & 0xFF) << 8) | (n[1] & 0xFF));
			}
			break;
		}
		case 'R': {
			byte[] block = eeprom;
			send(block);
			int sum = sum(block, 0, PAGE_SIZE);
			send(new byte[] { (byte) (sum >> 8), (byte) sum });
			readByte(-1); // the app's 'x'
			break;
		}
		case 'W': {
			byte[] block = readBytes(PAGE_SIZE);
			byte[] s = readBytes(2);
			int sum = ((s[0] & 0xFF) << 8) | (s[1] & 0xFF);
			if (sum == sum(block, 0, PAGE_SIZE)) {
				eeprom = block;
				send(new byte[] { 'x' });
				// written: once the app is quiet the dongle reports it is done
				int more = readByte(SILENCE_MS);
				send(new byte[] { 'x' });
				if (more >= 0) {
					fileCommand(more);
				}
			}
			else {
				send(new byte[] { (byte) 0x86 });
			}
			break;
		}
		case 'Z':
			fileMode = false;
			break;
		default:
			// 'x' acks and anything else: nothing to answer
			break;
		}
	}

	/** 'M''T' segments: length, data, 16-bit sum; each acked; a quiet app ends the file. */
	private void writeFile() throws IOException, InterruptedException {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		while (true) {
			int b = readByte(SILENCE_MS);
			if (b == -2) {
				writtenFiles.add(file.toByteArray());
				send(new byte[] { 'x' });
				return;
			}
			if (b != 'M') {
				writtenFiles.add(file.toByteArray());
				fileCommand(b);
				return;
			}
			readByte(-1); // 'T'
			byte[] l = readBytes(2);
			int length = ((l[0] & 0xFF) << 8) | (l[1] & 0xFF);
			byte[] data = readBytes(length);
			byte[] s = readBytes(2);
			if ((((s[0] & 0xFF) << 8) | (s[1] & 0xFF)) == sum(data, 0, length)) {
				file.write(data);
				send(new byte[] { 'x' });
			}
			else {
				send(new byte[] { (byte) 0x86 });
			}
		}
	}

	/** 'M''P' n: 3-byte length, then segments (2-byte length, data, 2-byte sum), each acked by 'x'. */
	private void readFile(int number) throws IOException, InterruptedException {
		byte[] image = files.get(number);
		if (image == null) {
			image = new byte[0];
		}
		send(new byte[] { (byte) (image.length >> 16), (byte) (image.length >> 8), (byte) image.length });
		int offset = 0;
		while (offset < image.length) {
			int length = Math.min(PAGE_SIZE, image.length - offset);
			byte[] segment = new byte[length + 4];
			segment[0] = (byte) (length >> 8);
			segment[1] = (byte) length;
			System.arraycopy(image, offset, segment, 2, length);
			int sum = sum(image, offset, length);
			segment[length + 2] = (byte) (sum >> 8);
			segment[length + 3] = (byte) sum;
			send(segment);
			if (readByte(-1) == 'x') {
				offset += length;
			}
		}
	}

	private static int sum(byte[] data, int offset, int length) {
		int sum = 0;
		for (int i = 0; i < length; i++) {
			sum += data[offset + i] & 0xFF;
		}
		return sum & 0xFFFF;
	}
}
