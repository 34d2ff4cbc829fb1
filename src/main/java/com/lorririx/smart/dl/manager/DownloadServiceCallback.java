/*
 * Binder interface through which a download service tells a client that a task list changed,
 * passing the items and their item type. The stub decodes incoming transactions and calls
 * onTasksChanged. The proxy that asInterface builds around other binders encodes the same call.
 * Both ends share one descriptor string and transaction code 1.
 */
package com.lorririx.smart.dl.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lorririx.smart.dl.model.DownloadItem;

import java.util.List;

/**
 * 通过远程binder回调通知调用者下载结果
 */
public interface DownloadServiceCallback extends IInterface {
        void onTasksChanged(List<DownloadItem> downloadItemList, int itemType) throws RemoteException;

       abstract class DownloadCallbackStub extends Binder
               implements DownloadServiceCallback {

            /**
             * A null binder gives null. If queryLocalInterface returns a DownloadServiceCallback,
             * it is used directly; otherwise calls go through a new proxy over the binder.
             */
            public static DownloadServiceCallback asInterface(IBinder binder) {
                if (binder == null) {
                    return null;
                }
                IInterface iin = binder.queryLocalInterface("com.lorririx.smart.dl.manager.IDownloadServiceCallback");
                if ((iin != null) && iin instanceof DownloadServiceCallback) {
                    return (DownloadServiceCallback) iin;
                }
                return new DownloadCallbackProxy(binder);
            }

            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                boolean result = true;
                switch (code) {
                    case INTERFACE_TRANSACTION: {
                        reply.writeString("com.lorririx.smart.dl.manager.IDownloadServiceCallback");
                        break;
                    }
                    case TRANSACTION_onTasksChanged: {
                        data.enforceInterface("com.lorririx.smart.dl.manager.IDownloadServiceCallback");
                        // Reads the list and then the int, the order in which the proxy writes
                        // them; changing either side alone would misparse the parcel.
                        List<DownloadItem> downmList = data.createTypedArrayList(DownloadItem.CREATOR);
                        this.onTasksChanged(downmList, data.readInt());
                        reply.writeNoException();
                        break;
                    }
                    default: {
                        // Other codes go to Binder's default handling, which returns false for
                        // codes it does not know.
                        result = super.onTransact(code, data, reply, flags);
                        break;
                    }
            	}
                return result;
            }

            private static final class DownloadCallbackProxy implements DownloadServiceCallback {

                private IBinder remote;

                DownloadCallbackProxy(IBinder iBinder) {
                    this.remote = iBinder;
                }

                @Override
                public final void onTasksChanged(List<DownloadItem> downloadItemList, int itemType) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.lorririx.smart.dl.manager.IDownloadServiceCallback");
                        data.writeTypedList(downloadItemList);
                        data.writeInt(itemType);
                        // Flag 0 makes this a blocking two-way call. readException rethrows any
                        // exception the other side recorded, and the finally block recycles both
                        // parcels on every path.
                        this.remote.transact(TRANSACTION_onTasksChanged, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }

                @Override
                public final IBinder asBinder() {
                    return remote;
                }
            }

    }

    static final int TRANSACTION_onTasksChanged = 1;
	
}
