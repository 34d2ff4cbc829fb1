/*
 * Runs the download service: commands arrive as start intents, decoded in onStartCommand by their
 * "download_command" int, or as binder calls on ManagerCallback, and each goes to a downloader
 * that DownloadManagerFactory picks by an item's itemType or by a fixed type. A three-thread
 * scheduled pool calls refreshObservers every second, and each call hands every listed downloader
 * the callback stored under key 1 and refreshes it. Message 2001 on MainHandler is a watchdog:
 * each refresh pushes it five seconds ahead, and if it fires the pool is rebuilt. Every binder
 * method but startTasks posts its work to the main thread.
 */
package com.lorririx.smart.dl.manager;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lorririx.common.util.Logger;
import com.lorririx.smart.dl.model.DownloadItem;
import com.lorririx.smart.dl.ui.NotificationHelper;
import com.lorririx.smart.log.StatLogger;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 下载总服务
 */
public class DownloadManager extends Service {

    /**
     * The ManagerCallback built in onCreate and returned from onBind; onDestroy cuts its link to
     * the service.
     */
    private IBinder binder;
    /**
     * Client callbacks keyed by the id passed to registerCallback; a repeat id replaces the
     * earlier entry, and refreshObservers reads only key 1.
     */
    private Map<Integer, DownloadServiceCallback> callbacks;
    /**
     * Created in onCreate, which runs on the main thread, so its messages are handled there.
     */
    private MainHandler handler;
    private ScheduledExecutorService scheduler;

    /**
     * Rebuilds the refresh loop from scratch. Shutting the old pool down first cancels its
     * periodic task, so only one loop keeps ticking. The first refresh runs at once, then every
     * 1000 ms. The lock is the service monitor that refreshObservers, onStartCommand and onDestroy
     * also take, so a rebuild never overlaps a tick.
     */
    private synchronized void startScheduler() {
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
        scheduler = Executors.newScheduledThreadPool(3);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public final void run() {
                DownloadManager.this.refreshObservers();
            }
        }, 0L, 1000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on a pool thread once a second. Each tick moves message 2001 to five seconds out, so
     * the watchdog fires only after five seconds with no tick; ticks at 0 s, 1 s and 2 s that then
     * stop leave it due at 7 s. Every downloader in the factory's list then gets the map's value
     * for key 1, null while none is stored, and is refreshed.
     */
    private synchronized void refreshObservers() {
        // Removing first keeps at most one 2001 message pending.
        handler.removeMessages(2001);
        handler.sendEmptyMessageDelayed(2001, 5000L);
        for (DownloadObserver o : DownloadManagerFactory.getListeners()) {
            DownloadServiceCallback cb = callbacks.get(1);
            o.registerCallback(cb);
            o.refresh();
        }
    }

    @Override
    public IBinder onBind(Intent paramIntent) {
        // Each bind rebuilds the pool, so rebinding restarts the loop with an immediate refresh.
        startScheduler();
        return binder;
    }

    @Override
    public void onCreate() {
        Logger.debug("DownloadManager", "下载服务启动 onCreate");
        super.onCreate();
        StatLogger.init(this);
        binder = new ManagerCallback(this);
        handler = new MainHandler();
        NotificationHelper.getInstance(this);
        // Clears any notifications left showing when the service starts, but only if the static
        // manager is set.
        if (NotificationHelper.notificationManager != null) {
            NotificationHelper.notificationManager.cancelAll();
        }
        // Arms the watchdog before any pool exists, so if neither a start nor a bind arrives
        // within five seconds, MainHandler starts the loop itself.
        handler.sendEmptyMessageDelayed(2001, 5000L);
        // The map is created after the handler is armed; binder calls post to the main thread, so
        // they reach it only after onCreate returns. It is synchronized because the refresh loop
        // reads it on a pool thread.
        callbacks = Collections.synchronizedMap(new HashMap<Integer, DownloadServiceCallback>());
    }

    /**
     * Order matters: the pool stops first, so no tick can re-arm 2001 after the handler queue is
     * emptied. Then the binder's weak reference is cleared, so later binder calls find no service
     * and do nothing.
     */
    @Override
    public void onDestroy() {
        // Stops the refresh loop; a new service builds its pool again on start or bind.
        synchronized (this) {
            if (scheduler != null) {
                scheduler.shutdown();
            }
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        Iterator<DownloadObserver> i = DownloadManagerFactory.getListeners().iterator();
        while (i.hasNext()) {
            i.next();
        }
        if ((binder instanceof ManagerCallback)) {
            ((ManagerCallback) binder).managerRef.clear();
        }
        super.onDestroy();
    }

    /**
     * Every path returns the Service default from super, and a null intent or null extras only
     * rebuilds the pool.
     */
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        // The rebuild comes before the null checks, so even the null intent of a sticky restart
        // restarts the refresh loop.
        startScheduler();
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        Bundle argument = intent.getExtras();
        if (argument == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        DownloadObserver downloader;
        // A missing key reads as 0, which falls to default and does nothing.
        switch (argument.getInt("download_command")) {

            // Commands 1, 2 and 3 add, stop and delete one item through the downloader for its
            // itemType.
            case 1:
                DownloadItem task = (DownloadItem) argument.getParcelable("downloadItem");
                downloader = DownloadManagerFactory.getDownloaderForItem(getApplicationContext(), task);
                downloader.addTask(task);
                break;

            case 2:
                DownloadItem task2 = (DownloadItem) argument.getParcelable("downloadItem");
                downloader = DownloadManagerFactory.getDownloaderForItem(getApplicationContext(), task2);
                downloader.stopTask(task2);
                break;

            case 3:
                DownloadItem task3 = (DownloadItem) argument.getParcelable("downloadItem");
                downloader = DownloadManagerFactory.getDownloaderForItem(getApplicationContext(), task3);
                downloader.deleteTask(task3);
                break;

            case 4:
            // Types 5 and 2 get no downloader from the factory, so handleCommand ignores the second
            // and third calls here unless that changes.
            case 7:
                // 依次交给类型 1、5、2 的下载器处理
                handleCommand(1, argument);
                handleCommand(5, argument);
                handleCommand(2, argument);
                break;

            // Goes straight to the type 1 downloader, whatever item the bundle holds.
            case 5:
                handleCommand(1, argument);
                break;

            // For each of these the factory logs its unsupported-type error on every call.
            case 6:
            case 9:
            case 13:
            case 14:
            case 24:
            case 28:
            case 29:
            case 30:
                handleCommand(2, argument);
                break;

            // A missing item is skipped here, and the downloader gets the whole bundle, not just
            // the item.
            case 8:
            case 12:
                DownloadItem task7 = (DownloadItem) argument.getParcelable("downloadItem");
                if (task7 != null) {
                    DownloadManagerFactory.getDownloaderForItem(getApplicationContext(), task7)
                            .handleCommand(argument);
                }
                break;

            // Like the type 2 group, these reach only the factory's error log.
            case 19:
            case 20:
            case 21:
            case 23:
            case 25:
                handleCommand(5, argument);
                break;

            default:
                break;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Hands the command to the downloader of the type; a type without one ignores it.
     */
    private void handleCommand(int type, Bundle argument) {
        // The first request for type 1 builds that downloader here and adds it to the refresh
        // list.
        DownloadObserver downloader = DownloadManagerFactory.getDownloaderByType(getApplicationContext(), type);
        if (downloader != null) {
            downloader.handleCommand(argument);
        }
    }

    /**
     * Handles only message 2001. It fires when no refresh has re-armed it for five seconds, or
     * when no pool was started within five seconds of onCreate.
     */
    final class MainHandler extends Handler {

        @Override
        public final void handleMessage(Message msg) {
            if (msg.what != 2001) {
                return;
            }
            // Re-arms before rebuilding, so if the new loop also stalls, it is rebuilt again five
            // seconds later.
            handler.removeMessages(2001);
            handler.sendEmptyMessageDelayed(2001, 5000L);
            startScheduler();
        }
    }

    /**
     * Binder handed to clients. It holds the service weakly, so a client that keeps the binder
     * does not keep a destroyed service alive.
     */
    static final class ManagerCallback extends IDownloadService.DownloadServiceStub {
        /**
         * Cleared in onDestroy; after that every method reads null and returns without acting.
         */
        WeakReference<DownloadManager> managerRef;
        /**
         * Built during onCreate on the main thread, so posted runnables run there in the order
         * posted.
         */
        private Handler mainHandler;

        ManagerCallback(DownloadManager manager) {
            managerRef = new WeakReference<DownloadManager>(manager);
            mainHandler = new Handler();
        }

        /**
         * taskId is the key used by registerCallback; removing an absent key does nothing.
         */
        @Override
        public final void removeTask(final int taskId) {
            final DownloadManager manager = managerRef.get();
            if (manager != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        manager.callbacks.remove(taskId);
                    }
                });
            }
        }

        @Override
        public final void addTask(final DownloadItem item) {
            final DownloadManager s = managerRef.get();
            if (s != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (item != null) {
                            DownloadObserver downloader = DownloadManagerFactory.getDownloaderForItem(s.getApplicationContext(), item);
                            downloader.addTask(item);
                        }
                    }
                });
            }
        }

        @Override
        public final void registerCallback(final DownloadServiceCallback cb, final int id) {
            final DownloadManager manager = managerRef.get();
            if (manager != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        manager.callbacks.put(id, cb);
                    }
                });
            }
        }

        @Override
        public final void startTasks(List<DownloadItem> items) {
            DownloadManager manager = managerRef.get();
            if (manager != null
                    && (items != null)
                    && (items.size() != 0)) {
                DownloadItem item = items.get(0);
                DownloadObserver observer = DownloadManagerFactory.getDownloaderForItem(manager.getApplicationContext(), item);
                observer.deleteTasks(items);
            }
        }

        @Override
        public final void stopTask(final DownloadItem item) {
            final DownloadManager manager = managerRef.get();
            if (manager != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (item != null) {
                            DownloadObserver downloader = DownloadManagerFactory
                                    .getDownloaderForItem(manager.getApplicationContext(), item);
                            downloader.stopTask(item);
                        }
                    }
                });
            }
        }

        @Override
        public final void stopTasks(final List<DownloadItem> items) {
            final DownloadManager manager = managerRef.get();
            if (manager != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (items != null && items.size() != 0) {
                            DownloadItem task = items.get(0);
                            DownloadObserver downloader = DownloadManagerFactory.getDownloaderForItem(manager.getApplicationContext(), task);
                            downloader.stopTasks(items);
                        }
                    }
                });
            }
        }

        @Override
        public final void startTask(final DownloadItem item) {
            final DownloadManager manager = managerRef.get();
            if (manager != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (item != null) {
                            DownloadObserver downloader = DownloadManagerFactory
                                    .getDownloaderForItem(manager.getApplicationContext(), item);
                            downloader.deleteTask(item);
                        }
                    }
                });
            }
        }

        @Override
        public final void addTasks(final List<DownloadItem> items) {
            final DownloadManager manager = managerRef.get();
            if (manager != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (items != null) {
                            if (items.size() == 0) {
                                return;
                            }
                            DownloadItem item = items.get(0);
                            DownloadObserver downloader = DownloadManagerFactory.getDownloaderForItem(manager
                            		.getApplicationContext(), item);
                            downloader.addTasks(items);
                        }
                    }
                });
            }
        }
    }

}
