/*
 * Runs DownloadThread synchronously against the local ApiServer and checks the Range header it
 * sends, the bytes it leaves in the file and the error code its listener gets. Before each run,
 * the target file is rewritten to hold exactly the first `written` bytes of the server's
 * deterministic APK content. The result is then compared byte for byte with the full content, so
 * appending at the wrong offset shows up. ServerRule starts one server for the whole class and
 * records every Range header the server receives in apkRanges.
 */
package com.lorririx.smart.dl.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubs.server.ApiServer;
import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class DownloadThreadTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();

    /**
     * Length in bytes of the APK body the server makes; it goes into the URL as size.
     */
    private static final int SIZE = 100000;

    static final class Result implements ThreadListener {
        /**
         * -1 means onError was never called.
         */
        int error = -1;
        boolean finished;

        @Override
        public void onConnected() {
        }

        @Override
        public void onProgress(int downloadSize, int fileSize, boolean resumable) {
        }

        @Override
        public void onFinished() {
            finished = true;
        }

        @Override
        public void onError(int errorCode) {
            error = errorCode;
        }
    }

    /** Runs one download of the APK into a file that already holds its first `written` bytes. */
    private static Result download(String site, int written, int total, File file) throws Exception {
        byte[] bytes = ApiServer.apkBytes("game.apk", SIZE);
        // FileOutputStream without append truncates, so a file left by an earlier call is cut back
        // to `written` bytes.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes, 0, written);
        }
        Result result = new Result();
        // run() is called on the test thread, so the listener has its final values once run()
        // returns.
        new DownloadThread(serverRule.server.baseUrl() + "/apk/game.apk?size=" + SIZE, file.getPath(), null,
                written, total, site, result).run();
        return result;
    }

    private static String lastRange() {
        // The header of the most recent APK request; "" is what the server records when no Range
        // was sent.
        return serverRule.server.apkRanges.get(serverRule.server.apkRanges.size() - 1);
    }

    @Test
    public void resumeAsksForTheRestAndAcceptsOnlyAMatchingLength() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "game.apk.download");
        Result resumed = download("", 30000, SIZE, file);
        // With 30000 of 100000 bytes present, the request asks for bytes=30000-100000.
        assertEquals("bytes=30000-" + SIZE, lastRange());
        assertTrue(resumed.finished);
        assertArrayEquals(ApiServer.apkBytes("game.apk", SIZE), Files.readAllBytes(file.toPath()));

        Result wrongTotal = download("", 30000, SIZE * 2, file);
        // A claimed total of 200000 does not match the server's length, so the thread reports 10.
        // The file stays at the 30000 bytes the helper wrote.
        assertEquals(10, wrongTotal.error);
        assertEquals("nothing is written", 30000, file.length());
    }

    @Test
    public void aRestrictedSiteGetsNoRangeAndTheFullBodyIsWrittenFromTheStart() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "game.apk.download");
        // Even though 30000 bytes exist, the "youku" site gets no Range. The full 100000-byte body
        // then replaces the file from offset 0 rather than being appended.
        Result result = download("youku", 30000, SIZE, file);
        assertEquals("", lastRange());
        assertEquals(-1, result.error);
        assertTrue(result.finished);
        assertArrayEquals(ApiServer.apkBytes("game.apk", SIZE), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void anHttpErrorEndsWithErrorThree() throws Exception {
        Result result = new Result();
        // The server answers this path with an HTTP error; there is no prior data (0, 0) and the
        // site is null.
        new DownloadThread(serverRule.server.baseUrl() + "/apk/nothing.zip", new File(RuntimeEnvironment.getApplication().getFilesDir(), "x").getPath(),
                null, 0, 0, null, result).run();
        assertEquals(3, result.error);
    }
}
