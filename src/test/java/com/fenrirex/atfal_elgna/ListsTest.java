/*
 * Runs one check on both video lists. Offline, tapping a video that is missing from videoDir keeps
 * the list showing and opens the no_internet dialog, which closeBtn dismisses. Once a file named
 * after the key exists, the same tap opens OpenVideo with the key as its "Key" extra. shownDialog
 * is shared with DownloadVideoTest to tell the loading and no_internet dialogs apart by colour.
 */
package com.fenrirex.atfal_elgna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Both video lists, opened from the launcher: stored videos play, missing ones offline do not.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /** The colour of the dialog that shows: R.color.loading or R.color.no_internet. */
    static int shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The colour is read from closeBtn's parent view, so this needs closeBtn placed directly
        // in the coloured view with a plain colour background, or the cast fails.
        return ((ColorDrawable) ((View) dialog.findViewById(R.id.closeBtn).getParent()).getBackground()).getColor();
    }

    /** Offline, a missing video shows no_internet, and a stored one plays. */
    private static void checkList(int listButton, int videoButton, String key) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity home = Start.launcher();
        Activity list = Start.tap(home, home.findViewById(listButton));
        // Cleared after the list opens and just before the tap, so the tap sees no active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertEquals(list, Start.tap(list, list.findViewById(videoButton)));
        assertEquals(app.getColor(R.color.no_internet), shownDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.closeBtn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // An empty file is enough for the tap to open OpenVideo; its content is never read here.
        assertTrue(new File(app.getDir("videoDir", Context.MODE_PRIVATE), key + ".mp4").createNewFile());
        Activity video = Start.tap(list, list.findViewById(videoButton));
        assertTrue(video instanceof OpenVideo);
        assertEquals(key, video.getIntent().getStringExtra("Key"));
    }

    @Test
    public void listOne() throws Exception {
        checkList(R.id.imageButton7, R.id.imageButton, "a");
    }

    @Test
    public void listTwo() throws Exception {
        checkList(R.id.imageButton8, R.id.imageButton15, "tom_15");
    }
}
