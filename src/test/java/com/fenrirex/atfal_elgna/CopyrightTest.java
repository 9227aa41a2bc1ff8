package com.fenrirex.atfal_elgna;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import videoserver.VideoServer;

/**
 * Copyright.downloadFile, on Copyright opened from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyrightTest {

    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private final List<Runnable> tasks = new ArrayList<>();

    private Copyright open() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Activity home = Start.launcher();
        return (Copyright) Start.tap(home, home.findViewById(R.id.fenrirexBtn));
    }

    @Test
    public void downloadFileKeepsExternalAndPrivateCopies() throws Exception {
        byte[] video = new byte[5000];
        // Seed 2 gives the same 5000 bytes on every run, so a truncated or altered copy shows up
        // as an array mismatch.
        new Random(2).nextBytes(video);
        Files.write(new File(served.getRoot(), "clip.mp4").toPath(), video);
        VideoServer server = new VideoServer(served.getRoot());
        try {
            Copyright copyright = open();
            copyright.downloadFile("https://videos.example/videos/clip.mp4");
            DownloadVideoTest.runInBackground(tasks);

            assertArrayEquals(video, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "clip.mp4").toPath()));
            try (FileInputStream copy = copyright.openFileInput("clip.mp4")) {
                assertArrayEquals(video, copy.readAllBytes());
            }
            NotificationManager notifications = (NotificationManager) copyright.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals("Download complete", shadowOf(shadowOf(notifications).getNotification(0)).getContentText());
        } finally {
            // Stopped in finally because the server holds port 443, where the next test's server
            // must bind.
            server.stop();
        }
    }

    @Test
    public void emptyUrlOnlyShowsNoInputUrl() throws Exception {
        open().downloadFile("");

        assertEquals("No input url", ShadowToast.getTextOfLatestToast());
        // An empty queue shows that the empty URL is turned away before any background task
        // starts.
        assertEquals(0, tasks.size());
    }
}
