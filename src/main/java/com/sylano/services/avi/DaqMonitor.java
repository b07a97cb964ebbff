package com.sylano.services.avi;

/**
 * Watches DAQ records that arrive while the listener is not streaming (before DAQ_START took
 * effect or after DAQ_STOP): counts them and wakes any thread waiting for DAQ data.
 */
final class DaqMonitor {
	private int messages;

	synchronized void notifyMessage() {
		messages++;
		notifyAll();
	}
}
