/*
 * Client-side Binder proxy that turns each ICommService call into a synchronous transaction on one
 * remote IBinder. Every method runs the same sequence: obtain a request and a reply Parcel, write
 * the interface descriptor and then the arguments in a fixed order, and call transact with that
 * method's CommServiceStub code. It then lets readException rethrow any error the service
 * reported, reads the result if there is one, and recycles both parcels in a finally block.
 * Argument order and transaction codes form the wire contract with the receiving side, so both
 * must change together. The only state is the binder, so calls do not depend on one another.
 */
package com.sylano.services.avi;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Package-private and final, so instances can only be built by code in this package that already
 * holds a binder; the class adds no behaviour beyond marshalling arguments and results.
 */
final class ISCCommServiceRProxy implements ICommService
{
  /**
   * Every transaction goes to this binder. It is assigned once in the constructor and never
   * replaced, so if the remote process dies, each later call fails with a RemoteException instead
   * of reconnecting.
   */
  private IBinder remote;
  ISCCommServiceRProxy(IBinder remote)
  {
    // The binder is stored as given and is not checked here; a null value only shows up when the
    // first method reaches this.remote.transact.
    this.remote = remote;
  }

  @Override
  public final IBinder asBinder()
  {
    // Returns the same binder passed to the constructor, so callers can use the underlying
    // connection with other Binder APIs such as linkToDeath.
    return this.remote;
  }

  @Override
  public final SCDAQPid getPid(int id)
    throws RemoteException
  {
    // Both parcels come from the platform's pool and must go back through recycle; the finally
    // block does this even when transact or readException throws.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      // The descriptor goes first in every request so the receiving side can check which interface
      // the call is meant for; every method in this class writes the same string.
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // The id is the only argument, so the service reads it right after the descriptor.
      data.writeInt(id);
      // Flag 0 makes this a two-way call: the calling thread blocks until the service has filled
      // reply.
      this.remote.transact(CommServiceStub.TRANSACTION_getPid, data, reply, 0);
      // If the service put an exception in the reply header, readException rethrows it in the
      // caller's process before any result is read; otherwise it only consumes the header.
      reply.readException();
      // A leading int says whether an object follows: 0 means the service returned null, and any
      // other value means SCDAQPid data comes next. For example, a reply of 1 followed by the pid
      // fields produces a new SCDAQPid built by its CREATOR.
      if (reply.readInt() != 0)
        return (SCDAQPid)SCDAQPid.CREATOR.createFromParcel(reply);
      return null;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final List getCalcPids()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // Only the descriptor is sent; the call carries no arguments.
      this.remote.transact(CommServiceStub.TRANSACTION_getCalcPids, data, reply, 0);
      reply.readException();
      // createTypedArrayList reads an element count and then that many SCDAQCalcPid objects. A
      // count of -1, which marks a null list, makes it return null, and a count of 0 gives an
      // empty list. Because the return type is a raw List, callers get untyped elements.
      return reply.createTypedArrayList(SCDAQCalcPid.CREATOR);
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final List getPids()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_getPids, data, reply, 0);
      reply.readException();
      // Same list layout as getCalcPids, but each element is rebuilt with SCDAQPid's CREATOR, so
      // the two calls are not interchangeable even though both return List.
      return reply.createTypedArrayList(SCDAQPid.CREATOR);
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final int getVersion()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_getVersion, data, reply, 0);
      reply.readException();
      // The version is a plain int taken straight from the reply; this proxy enforces no range on
      // it.
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final String getFuelType()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_getFuelType, data, reply, 0);
      reply.readException();
      // readString returns null when the service wrote a null string, so a null fuel type is a
      // possible result.
      return reply.readString();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final int getState()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_getState, data, reply, 0);
      reply.readException();
      // The state code is returned as received; its meaning is set by the service, not by this
      // proxy.
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final String getDeviceState()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_getDeviceState, data, reply, 0);
      reply.readException();
      // Same shape as getFuelType: a nullable string read right after the exception header.
      return reply.readString();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final IBinder getServiceBinder()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_getServiceBinder, data, reply, 0);
      reply.readException();
      // readStrongBinder returns the binder object the service placed in the reply, which may be
      // null; a binder that lives in another process arrives here as a proxy to that object.
      return reply.readStrongBinder();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final int getMode()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_getMode, data, reply, 0);
      reply.readException();
      // Like getState, an int code passed through with no interpretation.
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final Preferences getPreferences()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_getPreferences, data, reply, 0);
      reply.readException();
      // Same nullable-object convention as getPid: a leading 0 gives null, and any other value
      // means Preferences fields follow, read by Preferences.CREATOR.
      if (reply.readInt() != 0)
        return (Preferences)Preferences.CREATOR.createFromParcel(reply);
      return null;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final boolean hasFeature(int feature)
    throws RemoteException
  {
    // The result starts as false and becomes true only when the service answers with a non-zero
    // int.
    boolean flag = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // The feature id is forwarded unchanged; the service decides which ids are valid.
      data.writeInt(feature);
      this.remote.transact(CommServiceStub.TRANSACTION_hasFeature, data, reply, 0);
      reply.readException();
      // Booleans travel as ints: a reply of 0 gives false, while 1 or any other non-zero value,
      // such as 2, gives true.
      int i = reply.readInt();
      if (i != 0)
        flag = true;
      return flag;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final boolean isBusy()
    throws RemoteException
  {
    boolean flag = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // isBusy, isCalibrated, isStreaming and isSimulationMode each send only the descriptor and
      // decode the reply with the same non-zero test as hasFeature.
      this.remote.transact(CommServiceStub.TRANSACTION_isBusy, data, reply, 0);
      reply.readException();
      int i = reply.readInt();
      if (i != 0)
        flag = true;
      return flag;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final boolean isCalibrated()
    throws RemoteException
  {
    boolean flag = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_isCalibrated, data, reply, 0);
      reply.readException();
      int i = reply.readInt();
      if (i != 0)
        flag = true;
      return flag;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final boolean isStreaming()
    throws RemoteException
  {
    boolean flag = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_isStreaming, data, reply, 0);
      reply.readException();
      int i = reply.readInt();
      if (i != 0)
        flag = true;
      return flag;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final boolean isSimulationMode()
    throws RemoteException
  {
    boolean flag = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_isSimulationMode, data, reply, 0);
      reply.readException();
      int i = reply.readInt();
      if (i != 0)
        flag = true;
      return flag;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final boolean login(String user, String password)
    throws RemoteException
  {
    boolean flag = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // User and then password, both as strings; a null is written as a null string, and the
      // service must read them in this order.
      data.writeString(user);
      data.writeString(password);
      this.remote.transact(CommServiceStub.TRANSACTION_login, data, reply, 0);
      reply.readException();
      int i = reply.readInt();
      // Success is reported only by a non-zero int; a zero reply gives false, as does a failed
      // login that does not throw.
      if (i != 0)
        flag = true;
      return flag;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void applyBundle(Bundle bundle)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // A nullable Bundle is encoded with a presence int: 1 followed by the Bundle's own
      // serialization, or just 0 for null. The service must read the int first to know whether a
      // Bundle follows.
      if (bundle != null)
      {
        data.writeInt(1);
        bundle.writeToParcel(data, 0);
      }
      else
      {
        data.writeInt(0);
      }
      this.remote.transact(CommServiceStub.TRANSACTION_applyBundle, data, reply, 0);
      // Nothing is read after the exception header because the call returns no value, but the
      // header must still be checked so remote errors reach the caller.
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void applyConfig(SCDAQConfig config)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // Same presence-int encoding as applyBundle, with SCDAQConfig writing its own fields after
      // the 1.
      if (config != null)
      {
        data.writeInt(1);
        config.writeToParcel(data, 0);
      }
      else
      {
        data.writeInt(0);
      }
      this.remote.transact(CommServiceStub.TRANSACTION_applyConfig, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void connectDevice(String address)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // The address string is forwarded as given; this proxy does not check its format or reject
      // null.
      data.writeString(address);
      this.remote.transact(CommServiceStub.TRANSACTION_connectDevice, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void scheduleCommand(String command, int delay, int period)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // Command, delay and period go in that order. The two ints are written as received, so a
      // zero or negative delay or period reaches the service unchanged.
      data.writeString(command);
      data.writeInt(delay);
      data.writeInt(period);
      this.remote.transact(CommServiceStub.TRANSACTION_scheduleCommand, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void startSimulation(boolean enabled)
    throws RemoteException
  {
    int i = 0;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // The boolean is sent as an int, 1 for true and 0 for false, the same encoding this class
      // decodes from boolean replies.
      if (enabled)
        i = 1;
      data.writeInt(i);
      this.remote.transact(CommServiceStub.TRANSACTION_startSimulation, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void startDaq(boolean busy)
    throws RemoteException
  {
    int i = 0;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // Same 1/0 encoding as startSimulation for the single flag argument.
      if (busy)
        i = 1;
      data.writeInt(i);
      this.remote.transact(CommServiceStub.TRANSACTION_startDaq, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void sendXmlPage(int page, String text)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // The page number goes first and then the text; the service reads them by position, so this
      // order is part of the contract.
      data.writeInt(page);
      data.writeString(text);
      this.remote.transact(CommServiceStub.TRANSACTION_sendXmlPage, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void setParam(int param, int value)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // The parameter id and its value are two raw ints, written in that order with no range
      // check.
      data.writeInt(param);
      data.writeInt(value);
      this.remote.transact(CommServiceStub.TRANSACTION_setParam, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void setSlot(int fileNumber, int slot, int vehicleId, String serialNumber)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // Three ints and then a string, read back positionally by the service. A null serialNumber is
      // written as a null string rather than omitted.
      data.writeInt(fileNumber);
      data.writeInt(slot);
      data.writeInt(vehicleId);
      data.writeString(serialNumber);
      this.remote.transact(CommServiceStub.TRANSACTION_setSlot, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final boolean authorize(String vehicle, int fileNumber, String vin, String serialNumber)
    throws RemoteException
  {
    boolean flag = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // Arguments are written in declaration order (string, int, string, string), and the
      // receiving side must read them in exactly that sequence.
      data.writeString(vehicle);
      data.writeInt(fileNumber);
      data.writeString(vin);
      data.writeString(serialNumber);
      this.remote.transact(CommServiceStub.TRANSACTION_authorize, data, reply, 0);
      reply.readException();
      int i = reply.readInt();
      if (i != 0)
        flag = true;
      return flag;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final boolean registerEntry(int fileNumber, int slot, String fileId, String vin, String serialNumber)
    throws RemoteException
  {
    boolean flag = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // Two ints and then three strings; any of the strings may be null and is then sent as a null
      // string.
      data.writeInt(fileNumber);
      data.writeInt(slot);
      data.writeString(fileId);
      data.writeString(vin);
      data.writeString(serialNumber);
      this.remote.transact(CommServiceStub.TRANSACTION_registerEntry, data, reply, 0);
      reply.readException();
      int i = reply.readInt();
      if (i != 0)
        flag = true;
      return flag;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final boolean uploadXml(String xml, String alias, String vehicleNumber, String serial)
    throws RemoteException
  {
    boolean flag = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // Four strings, with no size limit applied here. A very large xml value makes the
      // transaction larger, and a Binder transaction that exceeds the system buffer fails with
      // TransactionTooLargeException, a RemoteException subclass.
      data.writeString(xml);
      data.writeString(alias);
      data.writeString(vehicleNumber);
      data.writeString(serial);
      this.remote.transact(CommServiceStub.TRANSACTION_uploadXml, data, reply, 0);
      reply.readException();
      int i = reply.readInt();
      if (i != 0)
        flag = true;
      return flag;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final boolean savePreferences(Preferences preferences)
    throws RemoteException
  {
    // Unlike the other boolean calls, this one starts from true, but the result is the same: a
    // non-zero reply returns true and zero returns false.
    boolean flag = true;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // Preferences uses the same presence-int encoding as applyConfig, so a null argument is sent
      // as a single 0.
      if (preferences != null)
      {
        data.writeInt(1);
        preferences.writeToParcel(data, 0);
      }
      else
      {
        data.writeInt(0);
      }
      this.remote.transact(CommServiceStub.TRANSACTION_savePreferences, data, reply, 0);
      reply.readException();
      int i = reply.readInt();
      if (i != 0)
        return flag;
      return false;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final boolean updateEntry(int fileNumber, String vin, String serialNumber)
    throws RemoteException
  {
    boolean flag = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // An int followed by two strings, read positionally by the service.
      data.writeInt(fileNumber);
      data.writeString(vin);
      data.writeString(serialNumber);
      this.remote.transact(CommServiceStub.TRANSACTION_updateEntry, data, reply, 0);
      reply.readException();
      int i = reply.readInt();
      if (i != 0)
        flag = true;
      return flag;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void writeQsTwo()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // writeQsTwo and the other no-argument commands below send only the descriptor and differ
      // only in transaction code, so that constant is the only thing that tells the service which
      // command to run.
      this.remote.transact(CommServiceStub.TRANSACTION_writeQsTwo, data, reply, 0);
      // Even with no return value, the call waits for the service and rethrows any exception it
      // reported.
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void resetOptionSettings()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_resetOptionSettings, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void readDeviceStatus()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_readDeviceStatus, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void readOptionSettingsAdv()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_readOptionSettingsAdv, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void stopDaq()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // Carries no flag, unlike startDaq, which sends a boolean encoded as an int.
      this.remote.transact(CommServiceStub.TRANSACTION_stopDaq, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void interruptListener()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_interruptListener, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void writeQsOne()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_writeQsOne, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void readDeviceInfo()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_readDeviceInfo, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void clearDtcs()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_clearDtcs, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void readDaqOptions()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_readDaqOptions, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void recoverVehicle()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_recoverVehicle, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void readDtcs()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_readDtcs, data, reply, 0);
      // The reply is checked only for an exception, so any codes this command produces are not
      // carried back to the caller through this method.
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void readVehicle()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_readVehicle, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void answerError(int unused, int answer)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // Both values are sent unchanged.
      data.writeInt(unused);
      data.writeInt(answer);
      // Flag 0 here as well, so the caller blocks until the service has handled the answer.
      this.remote.transact(CommServiceStub.TRANSACTION_answerError, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void answerPrompt(int unused, int answer)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // As with answerError, both values are forwarded unchanged.
      data.writeInt(unused);
      data.writeInt(answer);
      // Same two-int layout as answerError; only the transaction code tells the service this is a
      // prompt answer rather than an error answer.
      this.remote.transact(CommServiceStub.TRANSACTION_answerPrompt, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void readVehicleInfo()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_readVehicleInfo, data, reply, 0);
      // Only the exception header is read from the reply, so any vehicle information this command
      // produces must reach the caller by another path.
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void sleepDevice()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_sleepDevice, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void rebootDevice()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // Like the other commands, a service that has already gone away makes transact throw a
      // RemoteException here instead of returning.
      this.remote.transact(CommServiceStub.TRANSACTION_rebootDevice, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void readOptionSettings()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_readOptionSettings, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void buildVehicleFile()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_buildVehicleFile, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void programVehicle()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_programVehicle, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void writeQsLive()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_writeQsLive, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void writeOptionSettingsAdv(String xml)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // A null xml is written as a null string. writeOptionSettingsAdv, requestPidList, sendXmlSetup and
      // writeOptionSettings share this layout and differ only in transaction code.
      data.writeString(xml);
      this.remote.transact(CommServiceStub.TRANSACTION_writeOptionSettingsAdv, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void writeQsRecovery()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      this.remote.transact(CommServiceStub.TRANSACTION_writeQsRecovery, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void requestPidList(String make)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      // The make string is written as given, so a null make reaches the service as a null string.
      data.writeString(make);
      this.remote.transact(CommServiceStub.TRANSACTION_requestPidList, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void sendXmlSetup(String xml)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      data.writeString(xml);
      this.remote.transact(CommServiceStub.TRANSACTION_sendXmlSetup, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void writeOptionSettings(String xml)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.sylano.services.avi.ISCCommServiceR");
      data.writeString(xml);
      this.remote.transact(CommServiceStub.TRANSACTION_writeOptionSettings, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      // As in every method, both parcels go back to the pool only after the reply has been fully
      // consumed, so neither reply nor data may be kept past this point.
      reply.recycle();
      data.recycle();
    }
  }
}
