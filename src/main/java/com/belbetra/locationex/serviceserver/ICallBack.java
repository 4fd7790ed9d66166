/*
 * Binder interface through which the service pushes location strings to a client callback. Stub is
 * the receiving side. asInterface returns the local object when one is attached to the binder, and
 * otherwise wraps the binder in Proxy. Proxy marshals onLocationChanged into transaction 1, which
 * Stub.onTransact unmarshals. A process-wide default implementation, set at most once, receives
 * calls the remote side reports as unhandled.
 */
package com.belbetra.locationex.serviceserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallBack extends IInterface {
    String DESCRIPTOR = "com.belbetra.locationex.serviceserver.ICallBack";

    public static abstract class Stub extends Binder implements ICallBack {
        static final int TRANSACTION_onLocationChanged = 1;

        private static class Proxy implements ICallBack {
            public static ICallBack sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.belbetra.locationex.serviceserver.ICallBack";
            }

            public void onLocationChanged(String s) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.belbetra.locationex.serviceserver.ICallBack");
                    data.writeString(s);
                    // A false transact result with a default implementation set means the remote
                    // side did not handle the call, so the call goes to the default instead.
                    // Otherwise readException rethrows any exception the remote side wrote into
                    // the reply.
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onLocationChanged(s);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. The local lookup succeeds only when attachInterface was
         * called on this binder object, which the Stub constructor does.
         */
        public static ICallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ICallBack)) {
                return new Proxy(obj);
            }
            return (ICallBack) iin;
        }

        /**
         * Can be set only once. A second call while one is present throws, and a null argument
         * returns false and leaves nothing set.
         */
        public static boolean setDefaultImpl(ICallBack impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static ICallBack getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Rejects parcels whose leading interface token differs, and Proxy always
                    // writes that token first.
                    data.enforceInterface(DESCRIPTOR);
                    onLocationChanged(data.readString());
                    reply.writeNoException();
                    return true;
                // Answers with the descriptor alone, without checking any token.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onLocationChanged(String str) throws RemoteException;

    /**
     * No-op implementation whose asBinder returns null.
     */
    class Default implements ICallBack {
        public void onLocationChanged(String s) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
