package com.lorririx.common.dbus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that takes one DData as the handler of the events posted to a port.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DBusInject {
    /**
     * The port whose events this method receives; it must equal DData.port exactly.
     */
    int port();
}
