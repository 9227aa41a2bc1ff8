/*
 * Starts OpenVideo directly with Key "a" and checks that its VideoView gets the file URI of a.mp4
 * in the private videoDir and is told to start. The file itself is never created, so only the path
 * and the start call are tested, not playback.
 */
package com.fenrirex.atfal_elgna;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/**
 * OpenVideo plays the stored video of its "Key" extra.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenVideoTest {

    @Test
    public void playsStoredVideoOfKey() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File video = new File(app.getDir("videoDir", Context.MODE_PRIVATE), "a.mp4");
        OpenVideo open = (OpenVideo) Start.launch(new Intent(app, OpenVideo.class).putExtra("Key", "a"));

        ShadowVideoView view = shadowOf((VideoView) open.findViewById(R.id.videoView));
        assertEquals(Uri.fromFile(video).toString(), view.getVideoURIString());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
    }
}
