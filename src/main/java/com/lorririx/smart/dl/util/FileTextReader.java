/*
 * Reads a text file's lines and joins them with no line separators, so a file holding "a",
 * newline, "b" reads as "ab".
 */
package com.lorririx.smart.dl.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class FileTextReader {

    public static String readFileText(File file) {
        // A missing file gives an empty string; a read error returns the lines read before it.
        if (!file.exists()) {
            return new StringBuffer().toString();
        }
        StringBuffer txt = new StringBuffer();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(file));
            String text = in.readLine();
            while (text != null) {
                txt.append(text);
                text = in.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed even after a failure.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {

            }
        }

        return txt.toString();
    }
}
