/*
 * Binder contract and server-side stub of the location service. Stub.onTransact decodes each
 * transaction code, checks the interface token, reads the arguments in the order the caller wrote
 * them, and calls the matching abstract method that a service subclass implements. Booleans travel
 * as ints, and callbacks travel as binders turned back into ICallBack.
 */
package com.belbetra.locationex.serviceserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the location service: clients register an ICallBack with the poll interval
 * they want.
 */
public interface IServiceServer extends IInterface {
    /**
     * Interface token every call must carry. enforceInterface rejects parcels written for another
     * interface, and INTERFACE_TRANSACTION replies with this string.
     */
    String DESCRIPTOR = "com.belbetra.locationex.serviceserver.IServiceServer";

    public static abstract class Stub extends Binder implements IServiceServer {
        /**
         * Codes start at 1, the first user transaction code, and must match the numbers the
         * calling side uses.
         */
        static final int TRANSACTION_requestUpdates = 1;
        static final int TRANSACTION_removeUpdates = 2;
        static final int TRANSACTION_useGps = 3;
        static final int TRANSACTION_upZip = 4;

        public Stub() {
            // Registers this object under DESCRIPTOR, so a lookup in the same process gets it back
            // directly.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_requestUpdates:
                    data.enforceInterface(DESCRIPTOR);
                    // The long is read before the binder because that is the order the caller
                    // writes them; swapping the reads would misparse the parcel.
                    long minTime = data.readLong();
                    requestUpdates(minTime, ICallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeUpdates:
                    data.enforceInterface(DESCRIPTOR);
                    removeUpdates(ICallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_useGps:
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int means true: 1 gives useGps(true) and 0 gives false.
                    useGps(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_upZip:
                    data.enforceInterface(DESCRIPTOR);
                    upZip(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void requestUpdates(long minTime, ICallBack callback) throws RemoteException;

    void removeUpdates(ICallBack callback) throws RemoteException;

    void useGps(boolean useGps) throws RemoteException;

    void upZip(boolean upZip) throws RemoteException;
}
