/*
 * Defines a Binder interface to a task service, with its hand-written stub and proxy. Proxy writes
 * the descriptor token and the arguments into a Parcel and calls transact with codes 1 to 4.
 * Stub.onTransact reads them back in the same order and calls the local isBusy, reset, sendCommand
 * or registerCallback. Both sides must agree on the descriptor string, the codes and the order of
 * fields, so a change on one side needs the same change on the other.
 */
package smit.sdk.libs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITaskBinder extends IInterface {
    boolean isBusy() throws RemoteException;

    void reset() throws RemoteException;

    void sendCommand(String packageName, String command, String extraContent, TaskCallback callback) throws RemoteException;

    void registerCallback(TaskCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ITaskBinder {
        /**
         * Returns null for a null binder, the object itself when one is attached in this process
         * under the descriptor, and otherwise a Proxy that sends each call across processes.
         */
        public static ITaskBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface obj = binder.queryLocalInterface("smit.sdk.service.ITaskBinder");
                return (obj != null && obj instanceof ITaskBinder) ? (ITaskBinder) obj : new Proxy(binder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean flag;
            switch (code) {
                case 1:
                    // enforceInterface throws SecurityException when the caller's token does not
                    // match the descriptor.
                    data.enforceInterface("smit.sdk.service.ITaskBinder");
                    flag = this.isBusy();
                    // The no-exception marker is written before the result because Proxy calls
                    // readException before reading the int.
                    reply.writeNoException();
                    reply.writeInt(flag ? 1 : 0);
                    return true;
                case 2:
                    data.enforceInterface("smit.sdk.service.ITaskBinder");
                    this.reset();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("smit.sdk.service.ITaskBinder");
                    // Arguments are read in the order Proxy writes them: package name, command,
                    // extra content, then the callback binder.
                    this.sendCommand(data.readString(), data.readString(), data.readString(), TaskCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("smit.sdk.service.ITaskBinder");
                    this.registerCallback(TaskCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // Answered with the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString("smit.sdk.service.ITaskBinder");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Each call obtains two Parcels, makes a blocking transact with flags 0, and recycles both
         * Parcels in finally, even when the call throws.
         */
        static class Proxy implements ITaskBinder {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean isBusy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    data.writeInterfaceToken("smit.sdk.service.ITaskBinder");
                    this.remote.transact(1, data, reply, 0);
                    // readException rethrows any exception the remote side wrote into the reply.
                    reply.readException();
                    // Any non-zero int is true, matching the 1 or 0 written by case 1.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("smit.sdk.service.ITaskBinder");
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void sendCommand(String packageName, String command, String extraContent, TaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("smit.sdk.service.ITaskBinder");
                    data.writeString(packageName);
                    data.writeString(command);
                    data.writeString(extraContent);
                    // A null callback travels as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void registerCallback(TaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("smit.sdk.service.ITaskBinder");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
