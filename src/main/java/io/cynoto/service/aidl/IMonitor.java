/*
 * Defines a Binder interface in the AIDL pattern that declares no calls of its own beyond
 * identifying itself by descriptor. Stub is the service-side base: its constructor registers it
 * under the descriptor, and asInterface gives a client either that local object, when the binder
 * lives in the same process, or a Proxy wrapping the remote binder.
 */
package io.cynoto.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMonitor extends IInterface {
    /** Implements the interface */
    public abstract static class Stub extends Binder implements IMonitor {
        private static final String DESCRIPTOR = "io.cynoto.service.aidl.IMonitor";

        /** Construct the stub at attach it to the interface */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Cast an IBinder object into an IMonitor interface */
        public static IMonitor asInterface(IBinder obj) {
            if (obj == null) {
                // A null binder, as when no service is bound, yields a null interface rather than
                // a Proxy.
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface returns the Stub only when it lives in this process, so
            // same-process callers skip Binder transactions.
            if ((iin != null) && (iin instanceof IMonitor)) {
                return (IMonitor) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                        throws RemoteException {
            // Only INTERFACE_TRANSACTION is answered, by writing the descriptor so a client can
            // check which interface it reached; every other code goes to Binder's default
            // handling.
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /** Proxy to the interface */
        private static class Proxy implements IMonitor {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returning the wrapped binder means passing this proxy back across processes
                // hands over the same remote object.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
