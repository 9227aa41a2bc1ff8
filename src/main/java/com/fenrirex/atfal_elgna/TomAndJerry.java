/*
 * Lists fifteen episodes keyed "tom_1" to "tom_15" and plays or fetches the one tapped, following
 * the same path as MainActivity. A tap runs checkAvailability, which looks for key + ".mp4" in the
 * private "videoDir" directory. An existing file goes to OpenVideo with the key as the "Key"
 * extra. Otherwise, an online device starts DownloadVideo unless "download_status" under "MyPref"
 * shows another download running, and a loading dialog is shown either way. With no connection, a
 * separate dialog says so. The "tom_" prefix keeps these names apart from MainActivity's
 * single-letter keys in the shared directory.
 */
package com.fenrirex.atfal_elgna;

import android.annotation.SuppressLint;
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
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.fenrirex.atfal_elgna.assets.DownloadVideo;

import java.io.File;

public class TomAndJerry extends AppCompatActivity {

    ImageButton icon1,icon2,icon3,icon4,icon5,icon6,icon7,icon8,icon9,
            icon10,icon11,icon12,icon13,icon14,icon15;
    ImageButton fenrirex;



    @SuppressLint({"CommitPrefEdits", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tom_and_jerry);
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Each result is cast without a null check, so the layout must hold every id from
        // fenrirexBtn through imageButton15.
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
        icon12 = (ImageButton)findViewById(R.id.imageButton12);
        icon13 = (ImageButton)findViewById(R.id.imageButton13);
        icon14 = (ImageButton)findViewById(R.id.imageButton14);
        icon15 = (ImageButton)findViewById(R.id.imageButton15);

        // Key numbers follow button numbers. The key is both the file base name and the extra that
        // OpenVideo reads, so it must match the stored file.
        icon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("tom_1");
            }
        });

        icon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("tom_2");
            }
        });

        icon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("tom_3");
            }
        });


        icon4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("tom_4");
            }
        });

        icon5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("tom_5");
            }
        });

        icon6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("tom_6");
            }
        });

        icon7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("tom_7");
            }
        });

        icon8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("tom_8");
            }
        });

        icon9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("tom_9");
            }
        });

        icon10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("tom_10");
            }
        });

        icon11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("tom_11");
            }
        });

        icon12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("tom_12");
            }
        });

        icon13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("tom_13");
            }
        });

        icon14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("tom_14");
            }
        });

        icon15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAvailability("tom_15");
            }
        });



        fenrirex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(TomAndJerry.this,Copyright.class);
                startActivity(i);
            }
        });

    }

    /**
     * OpenVideo rebuilds the path from this key by adding ".mp4", so the key carries no extension.
     */
    private void sendKey(String key){
        Intent i=new Intent(getApplicationContext(),OpenVideo.class);
        i.putExtra("Key", key);
        startActivity(i);
    }

    private void checkAvailability(String videoName){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // getDir creates the directory if it is absent, and returns the same location that
        // MainActivity and OpenVideo use.
        File directory = cw.getDir("videoDir", Context.MODE_PRIVATE);
        File myPath = new File(directory, videoName+".mp4");
        // Presence alone decides playback; size or completeness is not checked.
        if(myPath.exists()){
            sendKey(videoName);
        }else{
            if(isOnline()){//check we have internet
                // With a null default, the key must already have been written; a missing key
                // throws NullPointerException at equals.
                SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                // "download_status" is shared with MainActivity under "MyPref". "0" means idle,
                // and any other value means a download is running, so only the loading dialog is
                // shown. HomeSceen writes "0" when the app starts.
                if(pref.getString("download_status", null).equals("0")){
                    // The dialog is shown in both branches; only this branch also starts a
                    // download.
                    showLoadingAlert();
                    // The object is not kept: constructing it starts the download.
                    new DownloadVideo(videoName, getApplicationContext());
                }else{// this file is currently downloading you should wait until download finish
                    showLoadingAlert();
                }
            }else{
                // With no local copy and no connection, only the notice is shown and the flag is
                // left untouched.
                showNoConnectionAlert();
            }
        }
    }

    /**
     * A new dialog is built on each call and no reference is kept, so repeated taps stack dialogs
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
        // Only this dialog clears the window background, so the no_internet layout's own shape
        // shows.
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
     * A null active network means offline. A network still connecting already counts as online, so
     * a download may start before the link is up.
     */
    public boolean isOnline() {
        ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
