package com.sylano.services.avi;

/**
 * Watches DAQ records that arrive while the listener is not streaming (before DAQ_START took
 * effect or after DAQ_STOP): wakes any thread waiting on it for DAQ data.
 */
final class DaqMonitor {
	synchronized void notifyMessage() {
		notifyAll();
	}
}
