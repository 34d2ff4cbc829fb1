/*
 * Checks that DBus delivers a posted DData only to methods of a registered object whose DBusInject
 * port matches the data's port, and that delivery stops after unRegister. Each handler appends to
 * received, so the list's string form shows which handlers ran and with what data.
 */
package com.lorririx.common.dbus;

import static org.junit.Assert.assertEquals;

import com.lorririx.common.dbus.annotation.DBusInject;
import com.lorririx.common.dbus.bean.DData;
import com.lorririx.common.dbus.core.DBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBusTest {
    private final List<String> received = new ArrayList<String>();

    @DBusInject(port = 2)
    private void onAuthCode(DData data) {
        received.add("2:" + data.str1);
    }

    @DBusInject(port = 4)
    private void onShared(DData data) {
        received.add("4");
    }

    @Test
    public void postReachesOnlyThePortsHandlersUntilUnregistered() {
        DBus.getBus().register(this);
        DData code = new DData(2);
        code.str1 = "abc";
        DBus.getBus().post(code);
        // No handler is declared for port 9, so this post must leave received unchanged.
        DBus.getBus().post(new DData(9));
        assertEquals("[2:abc]", received.toString());

        DBus.getBus().unRegister(this);
        DBus.getBus().post(new DData(4));
        assertEquals("[2:abc]", received.toString());
    }
}
