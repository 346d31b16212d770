/*
 * Exposes two Binder calls, submit and remove, each sending one task ID string and getting back a
 * boolean. Stub runs on the service side: onTransact matches the transaction code, reads the
 * string, calls the implementation, then writes a no-exception marker and the result as an int.
 * Proxy runs on the client side and writes the same fields in the same order, so both sides must
 * keep the write and read order of each call in step. asInterface returns the local object itself
 * when caller and service share a process and wraps the binder in a Proxy otherwise.
 */
package com.xh.judicature.service;

import android.os.IBinder;

public interface ISynchronizeService extends android.os.IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements com.xh.judicature.service.ISynchronizeService
{
private static final java.lang.String DESCRIPTOR = "com.xh.judicature.service.ISynchronizeService";
/** Construct the stub at attach it to the interface. */
public Stub()
{
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an com.xh.judicature.service.ISynchronizeService interface,
 * generating a proxy if needed.
 */
public static com.xh.judicature.service.ISynchronizeService asInterface(android.os.IBinder obj)
{
// A null binder, for example from a service that is not connected, gives a null interface rather
// than a Proxy.
if ((obj==null)) {
return null;
        }
// A non-null local interface means the binder lives in this process, so calls go straight to the
// object without parcelling.
android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof com.xh.judicature.service.ISynchronizeService))) {
return ((com.xh.judicature.service.ISynchronizeService)iin);
        }
return new com.xh.judicature.service.ISynchronizeService.Stub.Proxy(obj);
}
@Override public android.os.IBinder asBinder()
{
return this;
}
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
switch (code)
{
// Answers descriptor queries with the same string that the proxy writes as its interface token.
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
        }
case TRANSACTION_submit:
{
// Checks the token written by the proxy's writeInterfaceToken, so a parcel meant for another
// interface is rejected before any data is read.
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
boolean _result = this.submit(_arg0);
reply.writeNoException();
// The boolean travels as 1 or 0, and the proxy reads any non-zero int as true.
reply.writeInt(((_result)?(1):(0)));
return true;
        }
case TRANSACTION_remove:
{
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
boolean _result = this.remove(_arg0);
reply.writeNoException();
reply.writeInt(((_result)?(1):(0)));
return true;
        }
}
// Any code not handled above falls back to Binder's default handling.
return super.onTransact(code, data, reply, flags);
}
private static class Proxy implements com.xh.judicature.service.ISynchronizeService
{
private android.os.IBinder mRemote;
Proxy(android.os.IBinder remote)
{
mRemote = remote;
}
@Override public android.os.IBinder asBinder()
{
return mRemote;
}
public java.lang.String getInterfaceDescriptor()
{
return DESCRIPTOR;
}
@Override public boolean submit(java.lang.String taskID) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
boolean _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(taskID);
mRemote.transact(Stub.TRANSACTION_submit, _data, _reply, 0);
// Rethrows any exception the remote side recorded before the result int is read.
_reply.readException();
_result = (0!=_reply.readInt());
}
finally {
// Parcels go back to the pool even when transact or readException throws.
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public boolean remove(java.lang.String taskID) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
boolean _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(taskID);
mRemote.transact(Stub.TRANSACTION_remove, _data, _reply, 0);
_reply.readException();
_result = (0!=_reply.readInt());
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
}
/**
 * Codes start at FIRST_CALL_TRANSACTION, so submit is that value plus 0 and remove is plus 1; Stub
 * and Proxy both use these constants.
 */
static final int TRANSACTION_submit = (IBinder.FIRST_CALL_TRANSACTION + 0);
static final int TRANSACTION_remove = (IBinder.FIRST_CALL_TRANSACTION + 1);
}
public boolean submit(java.lang.String taskID) throws android.os.RemoteException;
public boolean remove(java.lang.String taskID) throws android.os.RemoteException;
}
