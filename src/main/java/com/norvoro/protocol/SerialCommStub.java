/*
 * Binder base class that answers transactions for the descriptor string used throughout. An
 * interface query returns that descriptor, code 3 runs sendCommand, and codes 1 to 10 otherwise
 * check the descriptor, read and drop their arguments and reply with no exception. Any other code
 * goes to Binder's own handling, so subclasses supply only sendCommand.
 */
package com.norvoro.protocol;

import android.os.Binder;
import android.os.IBinder;

public abstract class SerialCommStub extends Binder implements ISerialComm
{
    public SerialCommStub()
    {
    	// Registering under the descriptor lets queryLocalInterface with the same string return
    	// this object within the same process.
    	this.attachInterface(this, "com.norvoro.protocolhandlers.ISerialComm");
    }

    @Override
    public android.os.IBinder asBinder()
    {
        return this;
    }

    // Only sendCommand is handled; the other transactions read their arguments and ignore them.
    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
    	
        switch (code)
        {
            case INTERFACE_TRANSACTION:
            {
                // The descriptor query is answered without enforceInterface, since it is how
                // clients learn the descriptor in the first place.
                reply.writeString("com.norvoro.protocolhandlers.ISerialComm");
                return true;
            }

            case TRANSACTION_setCalibrate:
            {
                // enforceInterface reads the descriptor the caller wrote first and throws
                // SecurityException if it differs.
                data.enforceInterface("com.norvoro.protocolhandlers.ISerialComm");
                reply.writeNoException();
                return true;
            }
            // The numbered cases fill the gaps between the named constants: with
            // FIRST_CALL_TRANSACTION equal to 1, the codes run from 1 to 10.
            case 2:
            {
                data.enforceInterface("com.norvoro.protocolhandlers.ISerialComm");
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_sendCommand:
            {
                data.enforceInterface("com.norvoro.protocolhandlers.ISerialComm");
                this.sendCommand();
                reply.writeNoException();
                return true;
            }

            case 4:
            {
                data.enforceInterface("com.norvoro.protocolhandlers.ISerialComm");
                // The int and byte array are read and discarded; the reply carries only the
                // no-exception header.
                data.readInt();
                data.createByteArray();
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_setSlot:
            {
                data.enforceInterface("com.norvoro.protocolhandlers.ISerialComm");
                data.readInt();
                data.readInt();
                reply.writeNoException();
                return true;

            }

            case TRANSACTION_setLabel:
            {
                data.enforceInterface("com.norvoro.protocolhandlers.ISerialComm");
                data.readInt();
                data.createByteArray();
                reply.writeNoException();
                return true;

            }

            case 7:
            {
                data.enforceInterface("com.norvoro.protocolhandlers.ISerialComm");
                data.readInt();
                reply.writeNoException();
                return true;
            }

            case 8:
            {
                data.enforceInterface("com.norvoro.protocolhandlers.ISerialComm");
                reply.writeNoException();
                return true;
            }

            case 9:
            {
                data.enforceInterface("com.norvoro.protocolhandlers.ISerialComm");
                data.readInt();
                reply.writeNoException();
                return true;
            }

            case 10:
            {
                data.enforceInterface("com.norvoro.protocolhandlers.ISerialComm");
                data.readInt();
                data.createByteArray();
                reply.writeNoException();
                return true;
            }
        }
        // Codes outside 1 to 10, other than the descriptor query, go to Binder's own handling.
        return super.onTransact(code, data, reply, flags);
    }

	/**
	 * With FIRST_CALL_TRANSACTION equal to 1, setCalibrate is 1, sendCommand 3, setSlot 5 and
	 * setLabel 6.
	 */
	static final int TRANSACTION_setCalibrate = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_sendCommand = (IBinder.FIRST_CALL_TRANSACTION + 2);

    static final int TRANSACTION_setSlot = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_setLabel = (IBinder.FIRST_CALL_TRANSACTION + 5);
}
