/*
 * Binder interface whose single call, sendCommand, SerialCommStub dispatches from transactions.
 */
package com.norvoro.protocol;

import android.os.IInterface;

public interface ISerialComm extends IInterface
{
	void sendCommand();
}
