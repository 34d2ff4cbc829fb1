package com.lorririx.common.dbus.bean;

/**
 * An event on the bus: its port and what it carries.
 */
public class DData {
    /**
     * Fixed at creation, because DBus picks handlers by it; the other fields mean whatever each
     * port needs.
     */
    public final int port;
    public int int1;
    public String str1;
    public String str2;
    public Object obj1;

    public DData(int port) {
        this.port = port;
    }

    public DData(int port, int int1) {
        this.port = port;
        this.int1 = int1;
    }
}
