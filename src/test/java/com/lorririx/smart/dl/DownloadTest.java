/*
 * Runs the download library end to end against the stub server, which serves generated apk bytes
 * of the size given in the URL. Downloads start through DownloadUtils, service intents or the
 * bound service interface. Robolectric only records started services, so deliverStartedService
 * hands each intent to the single DownloadManager kept in service. Results are read from
 * DownloadProvider's download_state column, the files under files/apks, notification RemoteViews,
 * toasts, started activities and the server's logs. The asserted states are 1 after a pause, 3
 * when complete and 5 after a failure.
 */
package com.lorririx.smart.dl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.server.ServerRule.await;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lorririx.smart.dl.db.DownloadProvider;
import com.lorririx.smart.dl.manager.DownloadManager;
import com.lorririx.smart.dl.manager.DownloadServiceCallback;
import com.lorririx.smart.dl.manager.IDownloadService;
import com.lorririx.smart.dl.model.DownloadItem;
import com.lorririx.smart.dl.task.DownloadCallback;
import com.lorririx.smart.dl.task.DownloadTask;
import com.lorririx.smart.dl.ui.NotificationHelper;
import com.lorririx.smart.dl.util.DownloadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import stubs.server.ApiServer;
import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();

    private Application app;
    private File dir;
    /**
     * Created by the first delivered intent and then reused, so every later command reaches the
     * same service and its running tasks.
     */
    private ServiceController<DownloadManager> service;

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dir = new File(app.getFilesDir(), "apks");
    }

    @After
    public void stopScheduler() throws Exception {
        if (service != null) {
            // The service's private executor is shut down by reflection after each test, which
            // interrupts download and refresh threads before the next test starts.
            Field scheduler = DownloadManager.class.getDeclaredField("scheduler");
            scheduler.setAccessible(true);
            ((ExecutorService) scheduler.get(service.get())).shutdownNow();
        }
    }

    private DownloadItem apk(String name, int size) {
        DownloadItem item = new DownloadItem(1);
        // The size query parameter sets how many bytes the stub server sends, so each test chooses
        // how long its download runs.
        item.url = serverRule.server.baseUrl() + "/apk/" + name + ".apk?size=" + size;
        item.name = name;
        // All files land in files/apks, the path the FileProvider URI asserted below points into.
        item.savePath = dir.getPath();
        item.packageName = "com.example." + name;
        item.displayTitle = "logo";
        return item;
    }

    /** Hands the service intent the app started to the service, as Android would. */
    private void deliverStartedService() {
        // Fails at once when nothing called startService, instead of letting a later wait time
        // out.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", intent);
        if (service == null) {
            service = Robolectric.buildService(DownloadManager.class, intent).create();
        }
        // startCommand(0, 1) passes the intent with flags 0 and start id 1, as onStartCommand
        // would receive it.
        service.withIntent(intent).startCommand(0, 1);
    }

    private void command(int command, DownloadItem item) {
        // A command travels as the item under downloadItem plus a numeric code under
        // download_command; tests pass a null item for commands that act on every task.
        Intent intent = new Intent(app, DownloadManager.class);
        Bundle extras = new Bundle();
        extras.putParcelable("downloadItem", item);
        extras.putInt("download_command", command);
        app.startService(intent.putExtras(extras));
        deliverStartedService();
    }


    /** The download row's state, or -1 when there is no row. */
    private int stateOf(DownloadItem item) {
        // The first row whose http_url equals the item's URL decides the state; an empty cursor
        // gives -1.
        Cursor cursor = app.getContentResolver().query(DownloadProvider.downloadUri, null, "http_url=?", new String[] {item.url}, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("download_state")) : -1;
        } finally {
            cursor.close();
        }
    }

    private static Notification notification(DownloadItem item) {
        // Looks up the notification by the id NotificationHelper derives for the item; null means
        // nothing is posted under that id.
        return shadowOf(NotificationHelper.notificationManager).getNotification(NotificationHelper.getNotificationId(item));
    }

    /** The item's notification as the user sees it; a tap on a button sends its PendingIntent. */
    private View notificationView(DownloadItem item) {
        // apply inflates the RemoteViews into real views. The handler fires each clicked
        // PendingIntent right away, and a cancelled one fails the test with an AssertionError.
        return notification(item).contentView.apply(app, new FrameLayout(app), new RemoteViews.InteractionHandler() {
            @Override
            public boolean onInteraction(View view, PendingIntent pendingIntent, RemoteViews.RemoteResponse response) {
                try {
                    pendingIntent.send();
                    return true;
                } catch (PendingIntent.CanceledException e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    private String notificationText(DownloadItem item, int viewId) {
        return ((TextView) notificationView(item).findViewById(viewId)).getText().toString();
    }

    @Test
    public void startDownloadSavesTheApkAndReportsStartAndCompletion() throws Exception {
        final DownloadItem item = apk("news", 300000);
        // The tracker URLs are recorded by their query, ev=start and ev=done, which the end of the
        // test looks for.
        item.downloadStartUrls = "http://ad.tracker.example/track?ev=start";
        item.downloadDoneUrls = "http://ad.tracker.example/track?ev=done";
        DownloadUtils.startDownload(app, item);
        deliverStartedService();
        assertEquals("已加入下载：news", ShadowToast.getTextOfLatestToast());

        await("the download", () -> stateOf(item) == 3);
        File apk = new File(dir, "news.apk");
        // The saved file must equal the 300000 bytes the server generated, and the .download
        // working file must be gone.
        assertArrayEquals(ApiServer.apkBytes("news.apk", 300000), Files.readAllBytes(apk.toPath()));
        assertFalse(new File(dir, "news.apk.download").exists());
        // Completion starts an install: a VIEW intent on a FileProvider content URI with read
        // permission granted.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.lorririx.newsvideo.dl.fileprovider/files/apks/news.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertNull("the install clears the notification", notification(item));
        // The package name is mapped to the item name in the AdDownLoadPrefs list.
        assertEquals("{\"com.example.news\":\"news\"}",
                app.getSharedPreferences("AdDownLoadPrefs", 0).getString("downloadAppList", ""));

        final List<String> reports = new ArrayList<String>();
        // Reports arrive asynchronously. Each poll rebuilds the list from the mad logs for this
        // package until both reports and the done ping are in.
        await("the start and done reports", () -> {
            reports.clear();
            for (Map<String, Object> log : serverRule.server.logs.getOrDefault("mad", Collections.<Map<String, Object>>emptyList())) {
                if ("com.example.news".equals(log.get("packagename"))) {
                    reports.add(log.get("download") + " " + log.get("location"));
                }
            }
            return reports.size() == 2 && serverRule.server.pings.containsKey("ev=done");
        });
        // A download value of 2 marks the start and 3 the completion, both with location
        // news_loading.
        assertEquals("[2 news_loading, 3 news_loading]", reports.toString());
        assertTrue(serverRule.server.pings.containsKey("ev=start"));
    }

    @Test
    public void pauseButtonStopsTheDownloadAndResumeContinuesWhereItStopped() throws Exception {
        // 1500000 bytes keeps the transfer running long enough to pause it mid-way.
        final DownloadItem item = apk("video", 1500000);
        DownloadUtils.startDownload(app, item);
        deliverStartedService();
        await("some progress", () -> item.getDownloadedSize() > 0);
        // Starting the same item again only toasts that the task already exists.
        DownloadUtils.startDownload(app, item);
        deliverStartedService();
        assertEquals("下载任务已存在", ShadowToast.getTextOfLatestToast());

        assertEquals("点击暂停", notificationText(item, R.id.cms_app_retry_text));
        // The button fires the pause PendingIntent, which starts the service; delivering that
        // intent makes the pause take effect before the state is read.
        notificationView(item).findViewById(R.id.cms_app_retry_text).performClick();
        deliverStartedService();
        assertEquals(1, stateOf(item));
        assertEquals("点击继续", notificationText(item, R.id.cms_app_retry_text));
        // The 300 ms wait lets the task stop writing, so the size read next is where the resume
        // must pick up.
        Thread.sleep(300);
        int stoppedAt = item.getDownloadedSize();
        assertTrue(stoppedAt > 0 && stoppedAt < 1500000);
        assertTrue(new File(dir, "video.apk.download").exists());

        command(1, item);
        await("the resumed download", () -> stateOf(item) == 3);
        ArrayList<String> ranges = new ArrayList<String>(serverRule.server.apkRanges);
        // The resume asks only for the rest: a stoppedAt of 65536 gives the Range header
        // bytes=65536-1500000.
        assertEquals("bytes=" + stoppedAt + "-1500000", ranges.get(ranges.size() - 1));
        assertArrayEquals(ApiServer.apkBytes("video.apk", 1500000), Files.readAllBytes(new File(dir, "video.apk").toPath()));
    }

    @Test
    public void installAndDeleteCommandsActOnACompletedDownload() throws Exception {
        final DownloadItem item = apk("tool", 40000);
        DownloadUtils.startDownload(app, item);
        deliverStartedService();
        await("the download", () -> stateOf(item) == 3);
        // Consumes the automatic install intent so the next read returns the one that command 8
        // starts.
        shadowOf(app).getNextStartedActivity();

        command(8, item);
        // Command 8 installs again, and command 3 then deletes both the row and the file.
        assertEquals("/files/apks/tool.apk", shadowOf(app).getNextStartedActivity().getData().getPath());
        command(3, item);
        assertEquals(-1, stateOf(item));
        assertFalse(new File(dir, "tool.apk").exists());
    }

    @Test
    public void anInstallThatCannotStartKeepsTheDoneNotification() throws Exception {
        // With activity checking on, starting an intent that nothing resolves throws, so the
        // automatic install fails.
        shadowOf(app).checkActivities(true);
        final DownloadItem item = apk("noinstaller", 40000);
        DownloadUtils.startDownload(app, item);
        deliverStartedService();
        await("the download", () -> stateOf(item) == 3);
        // The done notification stays up, showing its install button.
        assertEquals("noinstaller下载完成", notificationText(item, R.id.cms_title_text));
        assertEquals("点击安装", notificationText(item, R.id.cms_app_retry_text));
    }

    @Test
    public void serverErrorEndsInStateFiveWithARetryNotification() throws Exception {
        final DownloadItem item = apk("missing", 1000);
        // The URL is replaced with a path that ends in state 5 rather than a finished download.
        item.url = serverRule.server.baseUrl() + "/apk/missing.bin";
        DownloadUtils.startDownload(app, item);
        deliverStartedService();

        await("the failure", () -> stateOf(item) == 5);
        assertEquals(3, item.errorCode);
        // The failure notification offers a retry and keeps its cancel button visible.
        assertEquals("missing下载失败", notificationText(item, R.id.cms_title_text));
        assertEquals("重试", notificationText(item, R.id.cms_app_retry_text));
        assertEquals(View.VISIBLE, notificationView(item).findViewById(R.id.cms_app_cancel).getVisibility());
        assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTaskCancelledBeforeItConnectsStaysStopped() throws Exception {
        final List<String> calls = new CopyOnWriteArrayList<String>();
        // The task is used directly, without the service, and the callback records every call so
        // any start, finish or error shows up.
        DownloadTask task = new DownloadTask(serverRule.server.baseUrl() + "/apk/early.apk?size=40000", dir.getPath(),
                "early.apk", 0, 0, null, null, new DownloadCallback() {
            public void onStarted() {
                calls.add("started");
            }

            public void onProgress(int downloadSize, int fileSize, boolean supportsRange) {
            }

            public void onFinished() {
                calls.add("finished");
            }

            public void onError(int errorCode) {
                calls.add("error " + errorCode);
            }
        });
        task.start();
        // Cancelling right after start, before the connection is made, must leave no callback and
        // no file one second later.
        task.cancel();
        Thread.sleep(1000);
        assertEquals("[]", calls.toString());
        assertFalse(new File(dir, "early.apk").exists());
    }

    @Test
    public void withoutNetworkNothingIsQueued() throws Exception {
        // With no active network, startDownload toasts and queues nothing, so no row exists.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DownloadItem item = apk("offline", 1000);
        DownloadUtils.startDownload(app, item);
        deliverStartedService();
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, stateOf(item));
    }

    @Test
    public void pauseAllStopsEveryRunningDownloadAndResumePausedRestartsThem() throws Exception {
        final DownloadItem first = apk("first", 1500000);
        final DownloadItem second = apk("second", 1500000);
        DownloadUtils.startDownload(app, first);
        deliverStartedService();
        DownloadUtils.startDownload(app, second);
        deliverStartedService();
        await("progress", () -> first.getDownloadedSize() > 0 && second.getDownloadedSize() > 0);

        // Command 4 with no item pauses every running task.
        command(4, null);
        assertEquals(1, stateOf(first));
        assertEquals(1, stateOf(second));
        // External storage is reported as mounted before command 7 resumes every paused task.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        command(7, null);
        await("both downloads", () -> stateOf(first) == 3 && stateOf(second) == 3);
    }

    @Test
    public void anItemWithoutUrlLeavesTheRefreshLoopRunningUntilTheServiceIsDestroyed() throws Exception {
        // No intent is delivered here; the test binds directly and uses the local interface the
        // binder exposes under this descriptor.
        service = Robolectric.buildService(DownloadManager.class).create();
        IBinder binder = service.get().onBind(new Intent(app, DownloadManager.class));
        IDownloadService downloads = (IDownloadService) binder.queryLocalInterface("com.lorririx.smart.dl.manager.IBfDlService");
        final List<String> refreshes = new CopyOnWriteArrayList<String>();
        // Callbacks registered with type 1 receive task lists; each refresh adds one tick.
        downloads.registerCallback(new DownloadServiceCallback.DownloadCallbackStub() {
            @Override
            public void onTasksChanged(List<DownloadItem> items, int itemType) {
                refreshes.add("tick");
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        }, 1);
        DownloadItem item = apk("nourl", 1000);
        // With an empty URL the item never downloads, yet the service keeps sending refreshes.
        item.url = "";
        downloads.addTasks(Collections.singletonList(item));
        final int seen = refreshes.size();
        await("two more refreshes", () -> refreshes.size() >= seen + 2);

        // After destroy, 100 ms lets a refresh already under way finish; the count must then stay
        // fixed for 1.5 s.
        service.destroy();
        Thread.sleep(100);
        int afterDestroy = refreshes.size();
        Thread.sleep(1500);
        assertEquals(afterDestroy, refreshes.size());
    }

    @Test
    public void binderQueuesDeletesAndReportsTheTasks() throws Exception {
        service = Robolectric.buildService(DownloadManager.class).create();
        IBinder binder = service.get().onBind(new Intent(app, DownloadManager.class));
        IDownloadService downloads = (IDownloadService) binder.queryLocalInterface("com.lorririx.smart.dl.manager.IBfDlService");
        final List<String> reported = new CopyOnWriteArrayList<String>();
        downloads.registerCallback(new DownloadServiceCallback.DownloadCallbackStub() {
            @Override
            public void onTasksChanged(List<DownloadItem> items, int itemType) {
                for (DownloadItem item : items) {
                    // Each report is kept as file name and state, such as bound.apk 3 once the
                    // download is complete.
                    reported.add(item.getFileName() + " " + item.getState());
                }
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        }, 1);
        final DownloadItem item = apk("bound", 40000);
        downloads.addTasks(Collections.singletonList(item));

        await("the download", () -> stateOf(item) == 3);
        await("its report", () -> reported.contains("bound.apk 3"));
        // startTasks on a completed item removes both its row and its file.
        downloads.startTasks(Collections.singletonList(item));
        assertEquals(-1, stateOf(item));
        assertFalse(new File(dir, "bound.apk").exists());
    }
}
