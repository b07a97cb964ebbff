// Stand-in (test class path only): Robolectric BluetoothSocket shadow whose reads fail once closed.
package com.sylano.stubs.dongle;

import android.bluetooth.BluetoothSocket;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * STAND-IN, host side: Robolectric's shadow of BluetoothSocket with one thing a real socket does
 * that the plain shadow's pipe does not: once the socket is closed (by the app, by closing its
 * input stream, or by the link going down), available() and read() on its input stream throw
 * IOException("socket closed"). Everything else is ShadowBluetoothSocket's pipes.
 */
@Implements(BluetoothSocket.class)
public class ShadowDongleSocket extends ShadowBluetoothSocket {

	private volatile boolean closed;
	private InputStream input;

	@Implementation
	@Override
	protected synchronized InputStream getInputStream() {
		if (input == null) {
			input = new FilterInputStream(super.getInputStream()) {
				@Override
				public int available() throws IOException {
					check();
					return super.available();
				}

				@Override
				public int read() throws IOException {
					check();
					return super.read();
				}

				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					check();
					return super.read(b, off, len);
				}

				@Override
				public void close() {
					closed = true;
				}
			};
		}
		return input;
	}

	private void check() throws IOException {
		if (closed) {
			throw new IOException("socket closed");
		}
	}

	@Implementation
	@Override
	protected void close() throws IOException {
		closed = true;
		super.close();
	}

	/** Whether the socket has been closed (from either side). */
	public boolean isClosed() {
		return closed;
	}
}
