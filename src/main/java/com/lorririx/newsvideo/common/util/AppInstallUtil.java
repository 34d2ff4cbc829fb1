package com.lorririx.newsvideo.common.util;

/**
 * The partner news app, whose presence statistics report.
 */
public final class AppInstallUtil {
    public static String packageName = "com.lorririx.newsapp";
}
