package com.lorririx.smart.dl;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Starts each test as a new app process would: the download SDK's singletons empty, so none
 * holds the application or database of an earlier test.
 */
public class FreshProcess extends ExternalResource {

    @Override
    protected void before() throws Exception {
        // A null instance makes the next getInstance build one on this test's application and
        // database.
        setStatic("com.lorririx.smart.dl.manager.DownloadManagerFactory", "instance", null);
        // An empty list, so listeners registered by an earlier test are not called in this one.
        setStatic("com.lorririx.smart.dl.manager.DownloadManagerFactory", "listeners", new ArrayList<Object>());
        setStatic("com.lorririx.smart.dl.ui.NotificationHelper", "instance", null);
        setStatic("com.lorririx.smart.dl.db.DownloadDao", "instance", null);
        setStatic("com.lorririx.smart.dl.db.DownloadDbHelper", "instance", null);
        setStatic("com.lorririx.smart.dl.db.DownloadPrefs", "instance", null);
        setStatic("com.lorririx.smart.dl.preferences.AppListPreferences", "instance", null);
        // the FileProvider keeps each authority's folders, which are new in each test
        setStatic("android.support.v4.content.FileProvider", "sCache", new HashMap<Object, Object>());
    }

    /**
     * Fields are found by name, so renaming one in the SDK fails every test that uses this rule.
     */
    private static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
