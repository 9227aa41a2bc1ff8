package com.fenrirex.atfal_elgna;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import videoserver.VideoServer;

/**
 * Downloading a missing video from list one, against the video server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadVideoTest {

    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private VideoServer server;
    private final List<Runnable> tasks = new ArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    private Activity list;

    @Before
    public void startAtListOne() throws Exception {
        server = new VideoServer(served.getRoot());
        // 1,000,000 free blocks, about 4 GB, so the free-space check passes unless a test
        // registers less.
        ShadowStatFs.registerStats(app.getFilesDir(), 1000000, 1000000, 1000000);
        // Set before any tap, so a download's task is queued in tasks rather than run at once.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Activity home = Start.launcher();
        list = Start.tap(home, home.findViewById(R.id.imageButton7));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the tasks that were started on a background thread each, then their ends on the main looper. */
    static void runInBackground(List<Runnable> tasks) throws InterruptedException {
        // Each thread is joined before the next one starts, so tasks run one at a time in list
        // order, and a task appended after the download sees its finished work.
        for (Runnable task : tasks) {
            Thread thread = new Thread(task);
            thread.start();
            thread.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the downloads that were started and returns their last notification. */
    private Notification finish() throws InterruptedException {
        runInBackground(tasks);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification posted under id 0; a later post with that id replaces an
        // earlier one, so this is the latest state.
        return shadowOf(notifications).getNotification(0);
    }

    @Test
    public void downloadsMissingVideoThenPlaysIt() throws Exception {
        byte[] video = new byte[5000];
        new Random(1).nextBytes(video);
        Files.write(new File(served.getRoot(), "a.mp4").toPath(), video);

        // The tap starts no activity because a.mp4 is not stored yet; instead it shows the loading
        // dialog and sets download_status to "1".
        assertEquals(list, Start.tap(list, list.findViewById(R.id.imageButton)));
        assertEquals(app.getColor(R.color.loading), ListsTest.shownDialog());
        assertEquals("1", pref.getString("download_status", null));

        File stored = new File(app.getDir("videoDir", Context.MODE_PRIVATE), "a.mp4");
        boolean[] copiedInBackground = new boolean[1];
        // runs after the download's thread and before its end on the main looper
        tasks.add(() -> copiedInBackground[0] = stored.length() == video.length);
        Notification done = finish();
        assertTrue(copiedInBackground[0]);
        assertEquals("Download complete", shadowOf(done).getContentText());
        // Tapping the notification leads back to MainActivity, the list screen.
        assertEquals(MainActivity.class.getName(), shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("0", pref.getString("download_status", null));
        assertArrayEquals(video, Files.readAllBytes(stored.toPath()));
        Activity open = Start.tap(list, list.findViewById(R.id.imageButton));
        // Once the video is stored, the same button opens it, with the file name minus .mp4 as
        // Key.
        assertEquals("a", open.getIntent().getStringExtra("Key"));
    }

    @Test
    public void videoMissingOnServerEndsInError() throws Exception {
        // imageButton2's video was never put in the served folder, so the server answers 404.
        Start.tap(list, list.findViewById(R.id.imageButton2));

        assertEquals("Download error", shadowOf(finish()).getContentText());
        assertEquals("0", pref.getString("download_status", null));
        // A failed download leaves no file behind in videoDir.
        assertEquals(0, app.getDir("videoDir", Context.MODE_PRIVATE).list().length);
    }

    @Test
    public void fullStorageOrFailedCopyEndsInError() throws Exception {
        Files.write(new File(served.getRoot(), "a.mp4").toPath(), new byte[5000]);
        File stored = new File(app.getDir("videoDir", Context.MODE_PRIVATE), "a.mp4");

        // 1,000,000 blocks in all, but only 100 of them (400 KB) free
        ShadowStatFs.registerStats(app.getFilesDir(), 1000000, 100, 100);
        Start.tap(list, list.findViewById(R.id.imageButton));
        assertEquals("Download error", shadowOf(finish()).getContentText());
        // When space is short, the download ends before anything is written to videoDir.
        assertFalse(stored.exists());

        // room enough, but the copy into videoDir fails
        ShadowStatFs.registerStats(app.getFilesDir(), 1000000, 1000000, 1000000);
        // Drops the first attempt's task, so finish() runs only the new download.
        tasks.clear();
        Start.tap(list, list.findViewById(R.id.imageButton));
        // A directory at the target path, made after the tap but before the task runs, makes the
        // copy into videoDir fail.
        assertTrue(stored.mkdir());
        assertEquals("Download error", shadowOf(finish()).getContentText());
        assertEquals("0", pref.getString("download_status", null));
    }

    @Test
    public void whileDownloadRunsTapOnlyShowsLoading() throws Exception {
        // Marks a download as already running.
        pref.edit().putString("download_status", "1").commit();

        Start.tap(list, list.findViewById(R.id.imageButton));
        assertEquals(app.getColor(R.color.loading), ListsTest.shownDialog());
        // No task is queued, so a second download does not start while the status is "1".
        assertTrue(tasks.isEmpty());
        assertFalse(new File(app.getDir("videoDir", Context.MODE_PRIVATE), "a.mp4").exists());
    }
}
