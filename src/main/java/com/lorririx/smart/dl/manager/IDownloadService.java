/*
 * Server-side binder contract for the download service: eight task and callback operations, each
 * with its own transaction code. DownloadServiceStub, which ManagerCallback extends, registers
 * itself under its descriptor. Its onTransact checks that descriptor, decodes the arguments in
 * order and calls the matching method. A single DownloadItem comes after an int flag, nonzero when
 * present and 0 for null, while lists come as typed arrays.
 */
package com.lorririx.smart.dl.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lorririx.smart.dl.model.DownloadItem;

import java.util.List;

public interface IDownloadService extends IInterface {

    void addTask(DownloadItem downloadItem);
    /**
     * ManagerCallback uses this value as the key of a stored callback.
     */
    void removeTask(int itemType);
    void startTask(DownloadItem dlItem);
    void stopTask(DownloadItem dlItem);
    /**
     * The int is the key the callback is stored under; a repeat key replaces the earlier callback.
     */
    void registerCallback(DownloadServiceCallback cb, int itemType);
    void startTasks(List<DownloadItem> downloadItemList);
    void stopTasks(List<DownloadItem> downloadItemList);
    void addTasks(List<DownloadItem> downloadItemList);

    public static abstract class DownloadServiceStub extends Binder implements IDownloadService {
        public DownloadServiceStub() {
            // Attaching under the descriptor lets queryLocalInterface in the same process return
            // this object instead of a proxy.
            this.attachInterface(this, "com.lorririx.smart.dl.manager.IBfDlService");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean result = true;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.lorririx.smart.dl.manager.IBfDlService");
                    break;
                }
                case TRANSACTION_addTask: {
                    data.enforceInterface("com.lorririx.smart.dl.manager.IBfDlService");
                    DownloadItem downloadItem;
                    // Flag 0 gives a null item, which the implementation receives as null; any
                    // nonzero value means the item's fields follow.
                    if (data.readInt() != 0) {
                        downloadItem = DownloadItem.CREATOR.createFromParcel(data);
                    } else {
                        downloadItem = null;
                    }
                    this.addTask(downloadItem);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_removeTask: {
                    data.enforceInterface("com.lorririx.smart.dl.manager.IBfDlService");
                    // 读出回调 binder，但只按类型移除
                    DownloadServiceCallback.DownloadCallbackStub.asInterface(data.readStrongBinder());
                    // The caller must still write a strong binder before the int, or the int would
                    // be read from the wrong place.
                    this.removeTask(data.readInt());
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_startTask: {
                    data.enforceInterface("com.lorririx.smart.dl.manager.IBfDlService");
                    DownloadItem downloadItem;
                    if (data.readInt() != 0) {
                        downloadItem = DownloadItem.CREATOR.createFromParcel(data);
                    } else {
                        downloadItem = null;
                    }
                    this.startTask(downloadItem);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_stopTask: {
                    data.enforceInterface("com.lorririx.smart.dl.manager.IBfDlService");
                    DownloadItem dlItem;
                    if (data.readInt() != 0) {
                        dlItem = DownloadItem.CREATOR.createFromParcel(data);
                    } else {
                        dlItem = null;
                    }
                    this.stopTask(dlItem);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface("com.lorririx.smart.dl.manager.IBfDlService");
                    DownloadServiceCallback cb =
                            DownloadServiceCallback.DownloadCallbackStub.asInterface(data.readStrongBinder());
                    this.registerCallback(cb, data.readInt());
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_startTasks: {
                    data.enforceInterface("com.lorririx.smart.dl.manager.IBfDlService");
                    List<DownloadItem> downloadItemArrayList;
                    // writeTypedList of null sends length -1, for which createTypedArrayList
                    // returns null, so implementations can receive a null list as well as an empty
                    // one.
                    downloadItemArrayList = data.createTypedArrayList(DownloadItem.CREATOR);
                    this.startTasks(downloadItemArrayList);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_stopTasks: {
                    data.enforceInterface("com.lorririx.smart.dl.manager.IBfDlService");
                    List<DownloadItem> downloadItemArrayList;
                    downloadItemArrayList = data.createTypedArrayList(DownloadItem.CREATOR);
                    this.stopTasks(downloadItemArrayList);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_addTasks: {
                    data.enforceInterface("com.lorririx.smart.dl.manager.IBfDlService");
                    List<DownloadItem> downloadItemArrayList;
                    downloadItemArrayList = data.createTypedArrayList(DownloadItem.CREATOR);
                    this.addTasks(downloadItemArrayList);
                    reply.writeNoException();
                    break;
                }
                default: {
                    // Codes outside the eight go to Binder's default handling, which returns false
                    // for codes it does not know.
                    result = super.onTransact(code, data, reply, flags);
                    break;
                }
            }
            return result;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder that onBind hands out.
            return this;
        }
    }

    /**
     * Clients must send these exact codes. They do not follow declaration order, so startTask is 3
     * and stopTask is 2, and each value from 1 to 8 is used once.
     */
    static final int TRANSACTION_addTask = 1;
    static final int TRANSACTION_removeTask = 8;
    static final int TRANSACTION_startTask = 3;
    static final int TRANSACTION_stopTask = 2;
    static final int TRANSACTION_registerCallback = 7;
    static final int TRANSACTION_startTasks = 4;
    static final int TRANSACTION_stopTasks = 5;
    static final int TRANSACTION_addTasks = 6;

}
