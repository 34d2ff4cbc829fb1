/*
 * Keeps a queue of download items where at most three run at once and the rest wait. addTask
 * checks the network, merges the request with any known item, saves new items and hands them to
 * launchTask. launchTask either starts or reuses a DownloadTask worker or parks the item in the
 * waiting list. Worker callbacks are posted to a Handler and update state, notifications, the
 * database and broadcasts, then promote the next waiting item. refresh is polled from outside: it
 * copies worker progress into items, saves every fifth call and reports the whole list to a
 * registered callback.
 */
package com.lorririx.smart.dl.manager;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lorririx.common.util.ConnectionUtils;
import com.lorririx.common.util.Logger;
import com.lorririx.smart.dl.R;
import com.lorririx.smart.dl.db.DownloadDao;
import com.lorririx.smart.dl.db.DownloadPrefs;
import com.lorririx.smart.dl.model.DownloadItem;
import com.lorririx.smart.dl.preferences.AppListPreferences;
import com.lorririx.smart.dl.core.DownloadTask;
import com.lorririx.smart.dl.core.DownloadTaskImpl;
import com.lorririx.smart.dl.ui.NotificationHelper;
import com.lorririx.smart.dl.util.DownloadEnvironment;
import com.lorririx.smart.dl.util.DownloadUtils;
import com.lorririx.smart.dl.util.StatisticsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener of every worker it creates, so onTaskStarted, onTaskDone and
 * onTaskError arrive here for each running item.
 */
final class ApkDownloadManager extends DownloadObserver {
    /**
     * allTasks is the in-memory master list, filled from the database in the constructor; new
     * items are inserted at index 0, so the newest comes first.
     */
    DownloadDao downloadDao;
    ArrayList<DownloadItem> allTasks;
    /**
     * Workers are kept after a pause or error so launchTask can restart the same worker for an
     * equal item; only onTaskDone removes one.
     */
    private ArrayList<DownloadTask> workers;
    /**
     * Created in the constructor, so worker callbacks run on that thread's Looper, which must
     * exist when the manager is built.
     */
    private Handler handler;
    /**
     * Null until registerCallback is called; refresh skips the report while it is null.
     */
    private DownloadServiceCallback listener;

    /**
     * Counts refresh calls; at 5 it triggers a database save and a queue promotion, then resets to
     * 0.
     */
    private int tickCount = 0;

    NotificationHelper notificationHelper;

    /**
     * launchTask starts an item only while runningTasks holds fewer than this many; with 3
     * running, a fourth item is set to state 4 and queued.
     */
    private int maxConcurrent = 3;
    Context context;
    /**
     * Holds items launchTask put in state 2; its size is what enforces maxConcurrent.
     */
    List<DownloadItem> runningTasks;
    /**
     * Items queued in state 4, promoted in order from index 0 by startNextWaiting.
     */
    List<DownloadItem> waitingTasks;

    /**
     * Items in state 2 or 4 get the reason and go through stopTask, which moves them to state 1
     * with retryCount 2 or 4; items already in state 1 get retryCount 1, so the count tells these
     * groups apart.
     */
    private synchronized void pauseAll(final int reason) {
        for (final DownloadItem item : this.allTasks) {
            if (item.getState() == 2 || item.getState() == 4) {
                item.pauseReason = reason;
                stopTask(item);
            } else if (item.getState() == 1) {
                item.retryCount = 1;
            }
        }
    }

    public ApkDownloadManager(Context context) {
        // The application context is stored so the manager does not hold a shorter-lived context
        // such as an Activity.
        this.context = context.getApplicationContext();
        this.handler = new Handler();
        this.notificationHelper = NotificationHelper.getInstance(this.context);
        this.workers = new ArrayList();
        this.downloadDao = DownloadDao.getInstance(this.context);
        // The DAO must exist before allTasks is loaded, and both lists must exist before
        // restoreTasks, because launchTask adds to them.
        this.allTasks = this.downloadDao.getCompletedTasks();
        this.runningTasks = Collections.synchronizedList(new ArrayList());
        this.waitingTasks = Collections.synchronizedList(new ArrayList());
        this.restoreTasks();
    }

    /**
     * Membership uses DownloadItem.equals, so relaunching an item already in the list does not add
     * it twice.
     */
    private static void addIfAbsent(final List<DownloadItem> list, final DownloadItem item) {
        if (!list.contains(item)) {
            list.add(item);
        }
    }

    /**
     * Relaunches items left in state 2 only when storage is ready and the current card path, saved
     * under current_sdcard or else the external storage path, is one of the semicolon-separated
     * entries in sdcardInfo. For example, with sdcardInfo "/a;/b" and a current path of "/b", the
     * items restart; with "/c" nothing restarts. Through launchTask, the first three restored
     * items run and the rest wait.
     */
    private void restoreTasks() {
        if (!DownloadEnvironment.isStorageReady(this.context)) {
            return;
        }
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        absolutePath = DownloadPrefs.getInstance(this.context).prefs.getString("current_sdcard", absolutePath);
        DownloadPrefs prefs = DownloadPrefs.getInstance(this.context);
        ArrayList<String> list = new ArrayList<String>();
        for (String s : prefs.prefs.getString("sdcardInfo", "").split(";")) {
            list.add(s);
        }
        final Iterator<String> iterator = list.iterator();
        boolean found = false;
        while (iterator.hasNext()) {
            if (iterator.next().equals(absolutePath)) {
                found = true;
                break;
            }
        }
        if (!found) {
            return;
        }
        for (DownloadItem item : this.allTasks) {
            if (item.getState() == 2) {
                this.launchTask(item);
            }
        }
    }

    /**
     * Returns the instance from allTasks that equals the request and copies the request's priority
     * and ownerId into it. Otherwise it returns the argument itself, so callers learn whether an
     * item is new by testing allTasks.contains on the result. A null argument returns null.
     */
    private DownloadItem findExistingTask(final DownloadItem downloadItem) {
        if (downloadItem == null || this.allTasks == null) {
            return downloadItem;
        }
        for (DownloadItem item : this.allTasks) {
            if (item.equals(downloadItem)) {
                item.priority = downloadItem.priority;
                item.ownerId = downloadItem.ownerId;
                return item;
            }
        }
        return downloadItem;
    }

    /**
     * Does nothing for null, and only shows a toast when no active network is connected. Otherwise
     * it builds the file name, registers new items and then acts on the item's state. Because the
     * method is synchronized, a batch from addTasks or resumeIdleTasks runs one item at a time.
     */
    @Override
    public final synchronized void addTask(final DownloadItem item) {
        if (item != null) {
            Context ctx = this.context;
            NetworkInfo activeNetworkInfo;
            boolean connected;
            if (ctx != null && (activeNetworkInfo = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo()) != null) {
                connected = activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
            } else {
                connected = false;
            }
            if (connected) {
                final DownloadItem existingTask = this.findExistingTask(item);
                if (existingTask != null) {
                    String s = existingTask.getName();
                    // An empty name is replaced by "acme" plus the current milliseconds. ".apk" is
                    // appended unless the type is icon_set or skin_download or the name already
                    // ends with it. For example, "game" of any other type becomes "game.apk",
                    // while "theme" of type icon_set stays "theme".
                    if (TextUtils.isEmpty(s)) {
                        s = "acme" + System.currentTimeMillis();
                    }
                    if (!"icon_set".equals(existingTask.getType()) && !"skin_download".equals(existingTask.getType()) && !s.endsWith(".apk")) {
                        s += ".apk";
                    }
                    existingTask.fileName = s;
                }
                // Only an item not yet in allTasks is stamped, given a safe file name, set to
                // state 4, put at the head of the list, saved and announced; the switch below then
                // launches it.
                if (!this.allTasks.contains(existingTask)) {
                    existingTask.createdTime = System.currentTimeMillis();
                    existingTask.fileName = DownloadUtils.getSafeFileName(existingTask);
                    existingTask.setState(4);
                    this.addTaskFirst(existingTask);
                    this.downloadDao.insertTask(existingTask);
                    this.showAddedTip(existingTask);
                    // For itemType 1, names ending in .srt, .ass or .ssa send no statistics. Other
                    // names send statistic 8 when the package contains the libso package prefix,
                    // and 9 otherwise.
                    if (existingTask.itemType == 1) {
                        final String name = existingTask.getName();
                        boolean isSubtitle = false;
                        if (name != null && !"".equals(name)) {
                            isSubtitle = (name.endsWith(".srt") || name.endsWith(".ass") || name.endsWith(".ssa"));
                        }
                        if (!isSubtitle) {
                            if (existingTask.getPackageName().contains("com.lorririx.smart.libso")) {
                                StatisticsUtils.sendStatistic(this.context, 8, existingTask);
                            } else {
                                StatisticsUtils.sendStatistic(this.context, 9, existingTask);
                            }
                            // The broadcast with key 10 carries the parcelable item, so the extras
                            // class loader is set to the DownloadItem loader for unparcelling.
                            if (existingTask.getType() != null && "start".equalsIgnoreCase(existingTask.getType())) {
                                final String packageName = existingTask.getPackageName();
                                final Bundle bundle = new Bundle();
                                bundle.putString("packageName", packageName);
                                bundle.putInt("key", 10);
                                bundle.putParcelable("item", existingTask);
                                final Intent intent = new Intent("com.lorririx.newsvideo.dl.statistic.action");
                                intent.setExtrasClassLoader(DownloadItem.class.getClassLoader());
                                intent.putExtras(bundle);
                                this.context.sendBroadcast(intent);
                            }
                            if (existingTask.apkDownloadType == 3) {
                                final String packageName2 = existingTask.getPackageName();
                                final Bundle bundle2 = new Bundle();
                                bundle2.putString("packageName", packageName2);
                                bundle2.putInt("key", 11);
                                final Intent intent2 = new Intent("com.lorririx.newsvideo.dl.statistic.action");
                                intent2.setExtrasClassLoader(DownloadItem.class.getClassLoader());
                                intent2.putExtras(bundle2);
                                this.context.sendBroadcast(intent2);
                            }
                        }
                    }
                }
                // Clears any pause reason, because adding a task again cancels an earlier pause.
                existingTask.pauseReason = -1;
                // States 0, 1, 4 and 5 go to launchTask, and a new item arrives here as state 4.
                // State 2 only gets an "already exists" toast, and other states do nothing.
                switch (existingTask.getState()) {
                    default: {
                        break;
                    }
                    case 0:
                    case 1:
                    case 4:
                    case 5: {
                        this.launchTask(existingTask);
                        break;
                    }
                    case 2: {
                        Toast.makeText(this.context, R.string.toast_task_exists, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 3: {
                        // For itemType 1 in state 3, the file at savePath/name(.apk) is checked.
                        // If the file is missing, or apkDownloadType is 3, progress is reset to
                        // zero and the item downloads again. Otherwise the state stays 3 and the
                        // saved APK is installed.
                        if (existingTask.itemType == 1) {
                            String name2 = existingTask.getName();
                            if (!name2.endsWith(".apk")) {
                                name2 += ".apk";
                            }
                            final boolean exists = new File(existingTask.getSavePath() + File.separator + name2).exists();
                            if (!exists || (exists && existingTask.apkDownloadType == 3)) {
                                existingTask.setState(0);
                                this.showAddedTip(existingTask);
                                existingTask.setDownloadedSize(0);
                                this.launchTask(existingTask);
                                return;
                            }
                            existingTask.setState(3);
                            DownloadUtils.installDownloadedApk(this.context, this.notificationHelper, existingTask);
                        }
                        break;
                    }
                }
            } else {
                Toast.makeText(this.context, R.string.tips_network_unreachable, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Re-adds every state 1 item through addTask, so each one passes the network check again.
     * These items already sit in allTasks, so addTask does not insert into the list while it is
     * being iterated.
     */
    private synchronized void resumeIdleTasks() {
        if (DownloadEnvironment.isStorageReady(this.context)) {
            for (DownloadItem item : this.allTasks) {
                if (item.getState() == 1) {
                    this.addTask(item);
                }
            }
        }
    }

    @Override
    public final synchronized void handleCommand(final Bundle bundle) {
        final int command = bundle.getInt("download_command");
        switch (command) {
            default: {
                break;
            }
            case 8: {
                DownloadUtils.installDownloadedApk(this.context, this.notificationHelper, (DownloadItem) bundle.getParcelable("downloadItem"));
                break;
            }
            case 4:
            case 5: {
                this.pauseAll(bundle.getInt("reason", 3));
                break;
            }
            case 7: {
                bundle.getInt("reason", 3);
                this.resumeIdleTasks();
                break;
            }
            case 12: {
                // Reads a fresh list from the database. Items that are installed or in state 3
                // only send statistic 13; every other item is deleted, and deleteTask maps the
                // database copy to its in-memory equal.
                final Iterator<DownloadItem> iterator = DownloadDao.getInstance(this.context).getCompletedTasks().iterator();
                while (iterator.hasNext()) {
                    final DownloadItem item = iterator.next();
                    if (item.isInstalled() || item.getState() == 3) {
                        StatisticsUtils.sendStatistic(this.context, 13, item);
                    } else {
                        this.deleteTask(item);
                    }
                }
                break;
            }
        }
    }

    private synchronized void addWorker(final DownloadTask downloadTask) {
        this.workers.add(downloadTask);
    }

    /**
     * Index 0 keeps allTasks ordered newest first.
     */
    private synchronized void addTaskFirst(final DownloadItem downloadItem) {
        this.allTasks.add(0, downloadItem);
    }

    /**
     * Promotes at most one waiting item per call, the one at the head. It is called from refresh
     * every fifth tick and after each completion or error.
     */
    final synchronized void startNextWaiting() {
        if (this.runningTasks.size() < this.maxConcurrent && this.waitingTasks.size() > 0) {
            this.launchTask(this.waitingTasks.get(0));
        }
    }

    private synchronized void removeTask(final DownloadItem downloadItem) {
        this.allTasks.remove(downloadItem);
    }

    /**
     * Shows a toast only when apkDownloadType is neither 3 nor 4 and audioChannels is not
     * positive. The name is cut at the first ".apk", so "game.apk" shows as "game" in the
     * formatted message.
     */
    private void showAddedTip(DownloadItem item) {
        String string = null;
        if (item.apkDownloadType != 3 && item.apkDownloadType != 4) {
            if (item.audioChannels <= 0) {
                String string2 = item.getName();
                if (string2.endsWith(".apk")) {
                    string2 = string2.substring(0, string2.indexOf(".apk"));
                }
                string2 = this.context.getString(R.string.dl_tips_add_download, new Object[]{string2});
                if (string2 != null && !TextUtils.isEmpty(string2)) {
                    string = string2;
                }
                if (!TextUtils.isEmpty(string)) {
                    Toast.makeText(this.context, string, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * With a free slot, the item becomes state 2 and moves from waiting to running. Otherwise it
     * becomes state 4 and is queued. Notifications are updated in both branches unless
     * apkDownloadType is 4.
     */
    private synchronized void launchTask(DownloadItem item) {
        if (item != null) {
            if (this.runningTasks.size() < this.maxConcurrent) {
                // A failed item in state 5 restarts from scratch: its files are deleted, and its
                // size, segments, audioChannels and error code are reset.
                if (5 == item.getState()) {
                    DownloadUtils.deleteDownloadFiles(item);
                    item.setDownloadedSize(0);
                    item.segments = null;
                    item.audioChannels = 0;
                    item.errorCode = -1;
                }
                item.setState(2);
                addIfAbsent(this.runningTasks, item);
                this.waitingTasks.remove(item);
                DownloadTask worker = null;
                // Looks for a worker whose item equals this one and restarts it. The loop leaves
                // worker null when nothing matches, which is what the null check below relies on.
                Iterator<DownloadTask> iterator = this.workers.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        worker = null;
                        break;
                    } else {
                        worker = iterator.next();
                        if (item.equals(worker.getItem())) {
                            worker.start(item);
                            break;
                        }
                    }
                }
                if (worker == null) {
                    // A new worker is built for itemType 1, 3 or 5. It is kept in the workers list
                    // only when start reports success.
                    switch (item.itemType) {
                        case 1:
                        case 3:
                        case 5:
                            worker = new DownloadTaskImpl(this.context);
                            break;
                        default:
                            break;
                    }
                    worker.setListener(this);
                    if (worker.start(item)) {
                        this.addWorker(worker);
                    }
                }
                if (item.apkDownloadType != 4) {
                    this.notificationHelper.updateNotification(item);
                }
            } else {
                item.setState(4);
                addIfAbsent(this.waitingTasks, item);
                if (item.apkDownloadType != 4) {
                    this.notificationHelper.updateNotification(item);
                }
            }
        }
    }

    @Override
    public final synchronized void deleteTask(final DownloadItem downloadItem) {
        if (downloadItem != null) {
            final DownloadItem existingTask = this.findExistingTask(downloadItem);
            this.stopTask(existingTask);
            NotificationHelper.clearNotification(existingTask);
            this.removeTask(existingTask);
            this.downloadDao.deleteTask(existingTask);
            DownloadUtils.deleteDownloadFiles(existingTask);
        }
    }

    @Override
    public final void refresh() {
        final ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();

        final Iterator<DownloadTask> iterator = this.workers.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            final DownloadTask downloadTask = iterator.next();
            final DownloadItem item = downloadTask.getItem();
            if (item.getState() == 2) {
                final int downloadedSize = downloadTask.getDownloadedSize();
                if (downloadedSize > 0) {
                    item.setDownloadedSize(downloadedSize);
                }
                final int totalSize = downloadTask.getTotalSize();
                if (totalSize > 0) {
                    item.setTotalSize(totalSize);
                }
                int downloadMode;
                // downloadMode is 0 when the worker reports resumable and 1 otherwise.
                if (downloadTask.isResumable()) {
                    downloadMode = 0;
                } else {
                    downloadMode = 1;
                }
                item.downloadMode = downloadMode;
                final int downloaded = item.getDownloadedSize();
                // Speed is the byte change since the last call divided by 1024. For example, going
                // from 1048576 to 1572864 bytes gives 512. A negative change, as after a reset, is
                // shown as 0.
                int speed = (downloaded - item.lastDownloadedSize) / 1024;
                item.lastDownloadedSize = downloaded;
                if (speed < 0) {
                    speed = 0;
                }
                // A jump above 1024 that is also more than ten times the last speed shows the
                // previous value instead. For example, with a last speed of 50 and a new speed of
                // 2000, the display is "50KB/s", but lastSpeed still becomes 2000.
                if (speed > 1024 && speed > item.lastSpeed * 10) {
                    item.setSpeed(item.lastSpeed + "KB/s");
                } else {
                    item.setSpeed(speed + "KB/s");
                }
                item.lastSpeed = speed;
                list.add(item);
                final NotificationHelper notificationHelper = this.notificationHelper;
                if (item != null && notificationHelper.notifications != null) {
                    final int id = NotificationHelper.getNotificationId(item);
                    final Notification notification = notificationHelper.notifications.get(id);
                    if (notification != null) {
                        notification.contentView = notificationHelper.buildRemoteViews(item);
                        NotificationHelper.notificationManager.notify(id, notification);
                    }
                }
                if (totalSize > 0) {
                    // Multiplying by 100.0f does the percent in float, so a large byte count
                    // cannot overflow int. The log uses the worker's raw downloaded size.
                    Logger.debug("AcmeApkDownloadManager", item.getPackageName() + "下载进度 " + downloadedSize * 100.0f / totalSize + "%");
                }
            }
        }

        ++this.tickCount;
        // Every fifth call saves the collected items in one batch, resets the counter and tries to
        // start a waiting item.
        if (this.tickCount % 5 == 0) {
            if (list.size() > 0) {
                this.downloadDao.updateTasks(list);
            }
            this.tickCount = 0;
            this.startNextWaiting();
        }
        if (this.listener != null) {
            try {
                // Sends the whole allTasks list, not only changed items. A RemoteException is
                // printed and swallowed, so refresh still finishes.
                this.listener.onTasksChanged(this.allTasks, 1);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public final synchronized void stopTask(DownloadItem item) {
        if (item != null) {
            DownloadItem existingTask = findExistingTask(item);
            this.waitingTasks.remove(existingTask);
            this.runningTasks.remove(existingTask);
            NotificationHelper notificationHelper = this.notificationHelper;
            if (existingTask != null && !existingTask.isSilent() && existingTask.apkDownloadType != 3 && notificationHelper.notifications != null) {
                int id = NotificationHelper.getNotificationId(existingTask);
                Notification notification = notificationHelper.notifications.get(id);
                if (notification != null && notification.contentView != null) {
                    notification.contentView.setViewVisibility(R.id.cms_progress_bar, View.GONE);
                    notification.contentView.setViewVisibility(R.id.cms_app_retry_text, View.VISIBLE);
                    notification.contentView.setTextViewText(R.id.cms_app_retry_text, "点击继续");
                    notification.contentView.setTextViewText(R.id.cms_title_text, NotificationHelper.getDisplayName(existingTask) + "下载已暂停");
                    // From Honeycomb on, the cancel and continue views get their own pending
                    // intents. On older versions the whole notification gets the continue intent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        notification.contentView.setViewVisibility(R.id.cms_app_cancel, View.VISIBLE);
                        notification.contentView.setOnClickPendingIntent(R.id.cms_app_cancel, notificationHelper.createPendingIntent(existingTask, 3));
                        notification.contentView.setOnClickPendingIntent(R.id.cms_app_retry_text, notificationHelper.createPendingIntent(existingTask, 1));
                    } else {
                        notification.contentIntent = notificationHelper.createPendingIntent(existingTask, 1);
                    }
                    NotificationHelper.notificationManager.notify(id, notification);
                    notificationHelper.notifications.put(id, notification);
                }
            }
            // A waiting item (state 4) becomes state 1 with retryCount 4. A running item (state 2)
            // becomes state 1 with retryCount 2. Other states are only removed from the queues.
            if (existingTask.getState() == 4) {
                existingTask.retryCount = 4;
                existingTask.setState(1);
                this.downloadDao.updateTask(existingTask);
            } else if (existingTask.getState() == 2) {
                existingTask.retryCount = 2;
                existingTask.setState(1);
                for (DownloadTask downloadTask : this.workers) {
                    if (existingTask.equals(downloadTask.getItem())) {
                        // Sizes are copied from the worker before it is paused, so the saved
                        // progress matches what the worker reached.
                        existingTask.setDownloadedSize(downloadTask.getDownloadedSize());
                        existingTask.setTotalSize(downloadTask.getTotalSize());
                        downloadTask.pause();
                        existingTask.setState(1);
                        break;
                    }
                }
                this.downloadDao.updateTask(existingTask);
            }
        }
    }

    @Override
    public final void onTaskStarted(final DownloadTask task) {
        // Posted to the handler, and nothing is changed there.
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (task != null && task.getItem() != null) {
                    new StringBuilder("apk下载器准备就绪").append(task.getItem());
                }
            }
        });
    }

    @Override
    public final void onTaskDone(final DownloadTask task) {
        // Runs on the handler thread. It marks the item done in state 3, takes the final sizes,
        // updates the notification, installs, broadcasts, records the app and finally frees the
        // slot.
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                final DownloadItem item = task.getItem();
                item.setState(3);
                item.setDownloadedSize(task.getDownloadedSize());
                item.setTotalSize(task.getTotalSize());
                NotificationHelper notificationHelper = ApkDownloadManager.this.notificationHelper;
                if (item != null && !item.isSilent() && item.apkDownloadType != 3 && notificationHelper.notifications != null) {
                    int id = NotificationHelper.getNotificationId(item);
                    Notification notification = notificationHelper.notifications.get(id);
                    if (notification != null && notification.contentView != null) {
                        // Replacing the flags with FLAG_AUTO_CANCEL alone clears earlier flags, so
                        // the finished notification can be dismissed and closes when tapped.
                        // Tapping the view triggers pending intent 8.
                        notification.flags = 0;
                        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
                        notification.contentView.setViewVisibility(R.id.cms_progress_bar, View.GONE);
                        notification.contentView.setViewVisibility(R.id.cms_app_retry_text, View.VISIBLE);
                        notification.contentView.setTextViewText(R.id.cms_app_retry_text, "点击安装");
                        notification.contentView.setTextViewText(R.id.cms_title_text, NotificationHelper.getDisplayName(item) + "下载完成");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            notification.contentView.setOnClickPendingIntent(R.id.cms_app_retry_text, notificationHelper.createPendingIntent(item, 8));
                        } else {
                            notification.contentIntent = notificationHelper.createPendingIntent(item, 8);
                        }
                        NotificationHelper.notificationManager.notify(id, notification);
                        notificationHelper.notifications.put(id, notification);
                    }
                }
                // Auto-install happens only for itemType 1 with apkDownloadType other than 3 and a
                // type other than "start".
                if (item != null && 1 == item.itemType && item.apkDownloadType != 3 && !"start".equals(item.getType()) && item.getState() == 3) {
                    DownloadUtils.installDownloadedApk(context, notificationHelper, item);
                }
                // Only icon_set items put their package name into the success broadcast.
                if ("icon_set".equals(item.getType())) {
                    sendSuccessBroadcast(item.getName(), item.getPackageName());
                } else {
                    sendSuccessBroadcast(item.getName(), null);
                }
                StatisticsUtils.sendStatistic(context, 3, item);
                String mName = item.getName();
                String packageName = item.getPackageName();
                Context context = ApkDownloadManager.this.context;
                // Creates the shared AppListPreferences on first use, backed by the
                // AdDownLoadPrefs file.
                if (AppListPreferences.instance == null) {
                    AppListPreferences.instance = new AppListPreferences(context, "AdDownLoadPrefs");
                }

                AppListPreferences appListPreferences = AppListPreferences.instance;
                try {
                    // Keeps a JSON object that maps package name to item name. The first name
                    // recorded for a package is kept, so a package already in the object is not
                    // overwritten. A parse error is printed and the rest of the completion still
                    // runs.
                    JSONObject downloadApps = TextUtils.isEmpty(appListPreferences.getDownloadAppList()) ? new JSONObject() : new JSONObject(appListPreferences.getDownloadAppList());
                    if (!downloadApps.has(packageName)) {
                        downloadApps.put(packageName, mName);
                        appListPreferences.putString("downloadAppList", downloadApps.toString());
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                downloadDao.updateTask(item);
                // Removing the worker means a later launch of this item builds a new one, and
                // removing the item from both queues frees its slot before startNextWaiting.
                removeWorker(task);
                runningTasks.remove(item);
                waitingTasks.remove(item);
                startNextWaiting();
            }
        });
    }

    @Override
    public final void onTaskError(final int errorCode, final DownloadTask task) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                // Tasks without an item are ignored. Queue and notification changes apply only
                // while allTasks still holds the item, but the database update at the end runs for
                // any item.
                if (task == null || task.getItem() == null) {
                    return;
                }
                final DownloadItem item = task.getItem();
                if (item != null && allTasks.contains(item)) {
                    // stopTask first pauses the worker and saves its progress as state 1. The item
                    // is then overridden to state 5 with the error code, so the next launch
                    // restarts it from zero. The worker stays in the list and will be reused.
                    stopTask(item);
                    runningTasks.remove(item);
                    waitingTasks.remove(item);
                    item.setState(5);
                    item.errorCode = errorCode;
                    NotificationHelper notificationHelper = ApkDownloadManager.this.notificationHelper;
                    if (item != null && !item.isSilent() && item.apkDownloadType != 3 && notificationHelper.notifications != null) {
                        int id = NotificationHelper.getNotificationId(item);
                        Notification notification = notificationHelper.notifications.get(id);
                        if (notification != null && notification.contentView != null) {
                            notification.contentView.setTextViewText(R.id.cms_app_retry_text, notificationHelper.context.getString(R.string.app_recommend_download_retry_text));
                            notification.contentView.setViewVisibility(R.id.cms_app_cancel, View.VISIBLE);
                            notification.contentView.setTextViewText(R.id.cms_title_text, NotificationHelper.getDisplayName(item) + notificationHelper.context.getString(R.string.dl_apk_download_fail));

                            // From Honeycomb on, retry and cancel have separate intents. On older
                            // versions the cancel view is hidden and the whole notification
                            // retries.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                notification.contentView.setViewVisibility(R.id.cms_app_cancel, View.VISIBLE);
                                notification.contentView.setOnClickPendingIntent(R.id.cms_app_retry_text, notificationHelper.createPendingIntent(item, 1));
                                notification.contentView.setOnClickPendingIntent(R.id.cms_app_cancel, notificationHelper.createPendingIntent(item, 3));
                            } else {
                                notification.contentView.setViewVisibility(R.id.cms_app_cancel, View.GONE);
                                notification.contentIntent = notificationHelper.createPendingIntent(item, 1);
                            }
                            NotificationHelper.notificationManager.notify(id, notification);
                            notificationHelper.notifications.put(id, notification);
                        }
                    }
                    if (!ConnectionUtils.isConnected(context)) {
                        Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                    }
                    // skin_download failures broadcast the name, package and URL without a toast.
                    // Other items with apkDownloadType other than 3 get a toast and a broadcast
                    // with the name only, and apkDownloadType 3 reports nothing.
                    if ("skin_download".equals(item.getType())) {
                        sendFailedBroadcast(item.getName(), item.getPackageName(), item.getUrl());
                    } else if (item.apkDownloadType != 3) {
                        Toast.makeText(context, R.string.tips_download_fail, Toast.LENGTH_SHORT).show();
                        sendFailedBroadcast(item.getName(), null, null);
                    }
                    startNextWaiting();
                }
                downloadDao.updateTask(task.getItem());
            }
        });
    }

    /**
     * mName is always put, even when null; pName and url are added only when non-empty.
     */
    final void sendFailedBroadcast(String name, String packageName, String url) {
        Intent intent = new Intent();
        intent.setAction("com.lorririx.detail.broadcast.app_download_failed");
        intent.putExtra("mName", name);
        if (!TextUtils.isEmpty(packageName)) {
            intent.putExtra("pName", packageName);
        }
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Same pattern as the failure broadcast: pName is added only when non-empty.
     */
    final void sendSuccessBroadcast(String name, String packageName) {
        Intent intent = new Intent();
        intent.setAction("com.lorririx.detail.broadcast.app_download_sus");
        intent.putExtra("mName", name);
        if (!TextUtils.isEmpty(packageName)) {
            intent.putExtra("pName", packageName);
        }
        this.context.sendBroadcast(intent);
    }

    @Override
    public final synchronized void deleteTasks(final List<DownloadItem> list) {
        if (list != null && list.size() != 0) {
            final Iterator<DownloadItem> iterator = list.iterator();
            while (iterator.hasNext()) {
                this.deleteTask(iterator.next());
            }
        }
    }

    @Override
    public final synchronized void stopTasks(final List<DownloadItem> list) {
        if (list != null && list.size() != 0) {
            final Iterator<DownloadItem> iterator = list.iterator();
            while (iterator.hasNext()) {
                this.stopTask(iterator.next());
            }
        }
    }

    @Override
    public final void addTasks(List<DownloadItem> list) {
        if (list != null && list.size() != 0) {
            Iterator<DownloadItem> it = list.iterator();
            while (it.hasNext()) {
                addTask(it.next());
            }
        }
    }

    @Override
    public final void registerCallback(DownloadServiceCallback downloadServiceCallback) {
        this.listener = downloadServiceCallback;
    }

    /**
     * Called from onTaskDone, so a finished worker is no longer matched by launchTask or polled by
     * refresh.
     */
    final synchronized void removeWorker(DownloadTask downloadTask) {
        this.workers.remove(downloadTask);
    }
}
