/*
 * A scripted session rather than an assertion test: start() drives the app from system properties
 * and prints each screen. launcher, launch and tap are also how the other tests move between
 * screens. A tap goes to a showing dialog if there is one, and after each tap the session waits
 * for any running download before printing.
 */
package com.fenrirex.atfal_elgna;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import videoserver.VideoServer;

/**
 * The app's start, with Robolectric as its host: runs the video server stand-in on the folder
 * videos/, starts the app from its launch intent as Android does, taps the views named in the
 * "taps" property one after another, and prints the activity that shows and the ids on its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        VideoServer server = new VideoServer(new File(System.getProperty("videoserver.folder")));
        try {
            Application app = RuntimeEnvironment.getApplication();
            // the device's storage: 4 GB free
            ShadowStatFs.registerStats(app.getFilesDir(), 1000000, 1000000, 1000000);
            Activity showing = launcher();
            print(showing);
            // An unset or empty taps property gives one empty string, and doubled commas give
            // empty ids; both are skipped, so in the first case only the launcher is printed.
            for (String id : System.getProperty("taps", "").split(",")) {
                if (id.isEmpty()) {
                    continue;
                }
                Dialog dialog = shownDialog();
                // A showing dialog's views are not under the activity's content view, so the
                // search starts from the dialog's decor view.
                View root = dialog != null ? dialog.getWindow().getDecorView() : showing.findViewById(android.R.id.content);
                System.out.println("tap " + id);
                showing = tap(showing, root.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName())));
                // No executor is overridden here, so the loop sleeps 100 ms and drains the main
                // looper until the download sets the status back from "1".
                while ("1".equals(app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("download_status", null))) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                print(showing);
            }
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification last = shadowOf(notifications).getNotification(0);
            // Null when nothing was posted under id 0, as in a session without a download.
            if (last != null) {
                System.out.println("notification: " + shadowOf(last).getContentText());
            }
        } finally {
            server.stop();
        }
    }

    /** The activity of the app's launch intent, brought up as Android does. */
    static Activity launcher() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    static Activity launch(Intent intent) throws ClassNotFoundException {
        // Only an explicit intent works here, since the class is loaded by name from its
        // component.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Taps view, lets the main looper run, and brings up the activity that showing started, if any. */
    static Activity tap(Activity showing, View view) throws ClassNotFoundException {
        view.performClick();
        // Idling before the check lets click handlers that post to the main looper start their
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // launched once; if none was started, the same activity is returned.
        Intent next = shadowOf(showing).getNextStartedActivity();
        return next == null ? showing : launch(next);
    }

    private static void print(Activity showing) {
        StringBuilder ids = new StringBuilder();
        addIds(showing.findViewById(android.R.id.content), ids);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            ids.append(" | dialog:");
            addIds(dialog.getWindow().getDecorView(), ids);
        }
        System.out.println(showing.getClass().getSimpleName() + ":" + ids);
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void addIds(View view, StringBuilder ids) {
        // Only positive ids from the app's own package are named, which leaves out views without
        // an id and the framework's ids in the decor view.
        if (view.getId() > 0 && "com.fenrirex.atfal_elgna".equals(view.getResources().getResourcePackageName(view.getId()))) {
            ids.append(' ').append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addIds(((ViewGroup) view).getChildAt(i), ids);
            }
        }
    }
}
