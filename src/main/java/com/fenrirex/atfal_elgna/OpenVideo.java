/*
 * Plays one stored video full screen: it reads the "Key" extra, resolves key + ".mp4" in the
 * private "videoDir" directory, and hands that file to a VideoView with a MediaController
 * attached.
 */
package com.fenrirex.atfal_elgna;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

public class OpenVideo extends Activity {

    @TargetApi(19)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_video);

        // If the activity is started with no extras, this is null and getString throws
        // NullPointerException.
        Bundle bundle = getIntent().getExtras();
        String key = bundle.getString("Key");
        playVideo(key);
    }

    /**
     * Play Video according to KEY name
     * @param key
     */

    private void playVideo(String key){

        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("videoDir", Context.MODE_PRIVATE);
        // No existence check is made here; both callers send a key only after finding this file.
        File myPath = new File(directory, key+".mp4");

        VideoView videoView = (VideoView) findViewById(R.id.videoView);

        MediaController mediaController = new MediaController(this);

        Uri videoUri = Uri.fromFile(myPath);
        videoView.setVideoURI(videoUri);
        mediaController.setMediaPlayer(videoView);

        videoView.setMediaController(mediaController);
        videoView.requestFocus();

        // VideoView records the request and begins playback once the file is prepared.
        videoView.start();
    }


}
