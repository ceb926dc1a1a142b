/*
 * Server-side Binder base. The constructor registers this object under a descriptor, and
 * onTransact checks that descriptor on user-range codes before passing them to a(), which
 * subclasses override to dispatch; the default a() handles nothing.
 */
package com.google.android.gms.internal.d;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class b
  extends Binder
  implements IInterface
{
  
  protected b(String descriptor)
  {
    attachInterface(this, descriptor);
  }
  
  public IBinder asBinder()
  {
    return this;
  }
  
  protected boolean a(int code, Parcel data, Parcel reply)
    throws RemoteException
  {
    return false;
  }
  
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    boolean handled;
    // codes above the user transaction range are handled by Binder itself
    if (code > IBinder.LAST_CALL_TRANSACTION) {
      handled = super.onTransact(code, data, reply, flags);
    } else {
      // Throws SecurityException when the caller's interface token does not match the registered
      // descriptor.
      data.enforceInterface(getInterfaceDescriptor());
      handled = false;
    }
    if (handled) {
      return true;
    }
    // Also reached for system codes that super.onTransact did not handle.
    return a(code, data, reply);
  }
}
