/*
 * Tests that DownloadDao writes a task to its database and reads it back unchanged, and that its
 * APK query filters and sorts. Each test gets the DAO through getInstance on the Robolectric
 * application, after FreshProcess has cleared the SDK singletons. The field-by-field test walks
 * DownloadItem's public fields by reflection. This way a newly added stored field is filled and
 * compared without editing the test.
 */
package com.lorririx.smart.dl.db;

import static org.junit.Assert.assertEquals;

import com.lorririx.smart.dl.FreshProcess;
import com.lorririx.smart.dl.model.DownloadItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadDaoTest {
    /**
     * Clears the DAO and database-helper singletons before each test, so getInstance opens a
     * database for this test's application rather than one left from an earlier test.
     */
    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    /** Fields that live only in memory: the app's names and flags, and run-time counters. */
    private static final List<String> NOT_STORED = Arrays.asList("name", "type", "installed", "silent", "speed",
            "pauseReason", "lastDownloadedSize", "lastSpeed", "audioChannels", "ownerId", "episodeTitle", "segments", "CREATOR");

    /**
     * Sets only the fields the queries below filter or sort on; the rest keep the values the
     * DownloadItem constructor leaves.
     */
    private static DownloadItem item(String url, String packageName, int apkDownloadType, long createdTime) {
        DownloadItem item = new DownloadItem(1);
        item.url = url;
        item.packageName = packageName;
        item.apkDownloadType = apkDownloadType;
        item.createdTime = createdTime;
        return item;
    }

    @Test
    public void aStoredTaskReadsBackFieldForField() throws Exception {
        DownloadDao dao = DownloadDao.getInstance(RuntimeEnvironment.getApplication());
        DownloadItem item = item("http://dl.example/a.apk", "com.example.a", 3, 1700000000000L);
        // Counter for distinct values: String fields get "v1", "v2", and so on. Long fields get
        // the boxed long n, and other fields get the boxed int n. A swapped column then shows up
        // as a mismatch.
        int n = 1;
        for (Class<?> c = DownloadItem.class; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Skips the fields item() already set and flags, which is set below, so the loop
                // does not overwrite them.
                if (Modifier.isPublic(field.getModifiers()) && !NOT_STORED.contains(field.getName())
                        && !Arrays.asList("url", "packageName", "apkDownloadType", "itemType", "createdTime", "flags").contains(field.getName())) {
                    field.set(item, field.getType() == String.class ? "v" + n++ : field.getType() == long.class ? (Object) (long) n++ : (Object) n++);
                }
            }
        }
        // Set by hand rather than by the loop, so the stored values are known small numbers.
        item.flags = 1;
        item.playProgress = 1;
        item.setEnabled(false);
        dao.insertTask(item);

        DownloadItem back = dao.findTaskByPackageName("com.example.a");
        for (Class<?> c = DownloadItem.class; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isPublic(field.getModifiers()) && !NOT_STORED.contains(field.getName())) {
                    // Compares every public stored field, including those item() set, using the
                    // field name as the failure message.
                    assertEquals(field.getName(), field.get(item), field.get(back));
                }
            }
        }
        assertEquals(false, back.isEnabled());
        // name is in NOT_STORED, so the read-back item's getName is expected to come from the
        // stored fileName.
        assertEquals(item.fileName, back.getName());
    }

    /**
     * Inserts two tasks of type 3 and one of type 0, with created times 1000, 3000 and 2000.
     */
    @Test
    public void apkListHoldsOnlyApkTypeTasksNewestFirst() {
        DownloadDao dao = DownloadDao.getInstance(RuntimeEnvironment.getApplication());
        dao.insertTask(item("http://dl.example/old.apk", "com.example.old", 3, 1000));
        dao.insertTask(item("http://dl.example/other.apk", "com.example.other", 0, 2000));
        dao.insertTask(item("http://dl.example/new.apk", "com.example.new", 3, 3000));

        List<String> apks = new ArrayList<String>();
        for (DownloadItem task : dao.getApkTasks()) {
            apks.add(task.getPackageName());
        }
        // Only the type-3 tasks are returned, ordered by createdTime from high to low: 3000 first,
        // then 1000.
        assertEquals(Arrays.asList("com.example.new", "com.example.old"), apks);
        // All three inserted tasks are counted, including the type-0 one.
        assertEquals(3, dao.getCompletedTasks().size());
    }
}
