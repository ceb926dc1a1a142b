/*
 * Client-side proxy base for a Binder interface. b() starts a request parcel stamped with the
 * interface descriptor, and a(int, Parcel) or b(int, Parcel) then sends it synchronously through
 * the wrapped IBinder and checks the reply for a remote exception.
 */
package com.google.android.gms.internal.d;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a
  implements IInterface
{
  private final IBinder remote;
  private final String descriptor;
  
  protected a(IBinder binder, String descriptor)
  {
    this.remote = binder;
    this.descriptor = descriptor;
  }
  
  public IBinder asBinder()
  {
    return this.remote;
  }
  
  protected final Parcel b()
  {
    Parcel data = Parcel.obtain();
    // The receiving side's enforceInterface compares against this token, so every request must be
    // built through this method.
    data.writeInterfaceToken(this.descriptor);
    return data;
  }
  
  // Sends the request and returns the reply; the request parcel is always recycled.
  protected final Parcel a(int code, Parcel data)
    throws RemoteException
  {
    Parcel reply = Parcel.obtain();
    try
    {
      this.remote.transact(code, data, reply, 0);
      // Rethrows any exception that the remote side wrote into the reply.
      reply.readException();
      return reply;
    }
    catch (RuntimeException e)
    {
      // The caller never receives the reply on failure, so it is freed here. On success the caller
      // owns the reply and must recycle it.
      reply.recycle();
      throw e;
    }
    finally
    {
      data.recycle();
    }
  }
  
  /**
   * Variant for calls with no result: the reply is only checked for an exception and then
   * recycled.
   */
  protected final void b(int code, Parcel data)
    throws RemoteException
  {
    Parcel reply = Parcel.obtain();
    try
    {
      this.remote.transact(code, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      data.recycle();
      reply.recycle();
    }
  }
}
