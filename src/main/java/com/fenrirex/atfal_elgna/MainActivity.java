/*
 * Lists eleven videos keyed "a" to "k" and plays or fetches the one tapped. Each button passes its
 * key to checkAvailability, which looks for key + ".mp4" in the app's private "videoDir"
 * directory. A file that exists is opened by OpenVideo through sendKey. Otherwise, an online
 * device with no running download starts DownloadVideo and shows the loading dialog. The download
 * state is "download_status" under "MyPref", shared with HomeSceen and TomAndJerry, and
 * TomAndJerry resolves its keys in the same directory.
 */
package com.fenrirex.atfal_elgna;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.fenrirex.atfal_elgna.assets.DownloadVideo;

import java.io.File;

public class MainActivity extends Activity {
    ImageButton icon1,icon2,icon3,icon4,icon5,icon6,icon7,icon8,icon9,icon10,icon11;
    ImageButton fenrirex;

    @SuppressLint({"CommitPrefEdits", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Each result is cast without a null check, so the layout must contain fenrirexBtn and
        // every button id used below.
        fenrirex = (ImageButton)findViewById(R.id.fenrirexBtn);
        icon1 = (ImageButton)findViewById(R.id.imageButton);
        icon2 = (ImageButton)findViewById(R.id.imageButton2);
        icon3 = (ImageButton)findViewById(R.id.imageButton3);
        icon4 = (ImageButton)findViewById(R.id.imageButton4);
        icon5 = (ImageButton)findViewById(R.id.imageButton5);
        icon6 = (ImageButton)findViewById(R.id.imageButton6);
        icon7 = (ImageButton)findViewById(R.id.imageButton7);
        icon8 = (ImageButton)findViewById(R.id.imageButton8);
        icon9 = (ImageButton)findViewById(R.id.imageButton9);
        icon10 = (ImageButton)findViewById(R.id.imageButton10);
        icon11 = (ImageButton)findViewById(R.id.imageButton11);

        // Each key is both the file base name and the extra that OpenVideo receives, so any key
        // change must match the stored file name.
        icon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("a");
            }
        });

        icon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("b");
            }
        });

        icon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("c");
            }
        });


        icon4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("d");
            }
        });

        icon5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("e");
            }
        });

        icon6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("f");
            }
        });

        icon7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("g");
            }
        });

        icon8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("h");
            }
        });

        icon9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("i");
            }
        });

        icon10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("j");
            }
        });

        icon11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("k");
            }
        });

        fenrirex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(MainActivity.this,Copyright.class);
                startActivity(i);
            }
        });

    }


    /**
     * The key is the file base name without ".mp4"; OpenVideo appends the extension itself.
     */
    private void sendKey(String key){
        Intent i=new Intent(getApplicationContext(),OpenVideo.class);
        i.putExtra("Key", key);
        startActivity(i);
    }


    private void checkAvailability(String videoName){
        // getDir creates "videoDir" if it is absent. OpenVideo builds the same path, so both must
        // keep this directory name and suffix.
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("videoDir", Context.MODE_PRIVATE);
        File myPath = new File(directory, videoName+".mp4");
        // Only existence is checked here, not size or completeness.
        if(myPath.exists()){
            sendKey(videoName);
        }else{
            if(isOnline()){//check we have internet
                // The null default means the key must already exist; if it was never written,
                // equals on the result throws NullPointerException.
                SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

                // "0" means no download is running. Any other value is treated as busy and only
                // shows the loading dialog, so a second download is not started. HomeSceen writes
                // "0" when the app starts.
                if(pref.getString("download_status", null).equals("0")){
                    // The dialog appears in both branches; only this branch also starts a
                    // download.
                    showLoadingAlert();
                    // The instance is not kept: constructing it starts the download.
                    new DownloadVideo(videoName,getApplicationContext());
                }else{// this file is currently downloading you should wait until download finish
                    showLoadingAlert();
                }
            }else{
                // With no local file and no connection, nothing is downloaded and the flag is left
                // as it is.
                showNoConnectionAlert();
            }
        }
    }



    /**
     * Each call builds a fresh dialog and keeps no reference to it, so repeated taps stack dialogs
     * and the download cannot close them; the close button dismisses this one.
     */
    private void showLoadingAlert(){
        final Dialog dialog = new Dialog(this,R.style.MyDialogTheme);
        dialog.setContentView(R.layout.loading);
        ImageButton cBtn = (ImageButton) dialog.findViewById(R.id.closeBtn);

        cBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    private void showNoConnectionAlert(){
        final Dialog dialog = new Dialog(this,R.style.MyDialogTheme);
        dialog.setContentView(R.layout.no_internet);
        // The transparent window background lets the no_internet layout's own shape show; the
        // loading dialog keeps the theme's background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageButton cBtn = (ImageButton) dialog.findViewById(R.id.closeBtn);

        cBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    /**
     * getActiveNetworkInfo is null when no network is active. A network that is still connecting
     * counts as online, so a download may start before the link is up.
     */
    public boolean isOnline() {
        ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

}
