package com.fenrirex.atfal_elgna;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class HomeSceen extends Activity {

    ImageButton fenrirex;
    ImageButton icon1,icon2;

    @SuppressLint({"CommitPrefEdits", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_sceen);
        // No download runs when the app starts, so the lists may start one: "download_status" is
        // "0", as DownloadVideo leaves it when a download ends.
        SharedPreferences.Editor editor = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
        editor.putString("download_status", "0");
        // commit writes synchronously, so the stored "0" is in place before either list screen can
        // be opened and read it.
        editor.commit();
        // Only landscape is forced here. When portrait_only is true, the orientation is left
        // unchanged rather than locked to portrait as on the other screens.
        if(!getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        fenrirex = (ImageButton)findViewById(R.id.fenrirexBtn);
        icon1 = (ImageButton)findViewById(R.id.imageButton7);
        icon2 = (ImageButton)findViewById(R.id.imageButton8);

        // Each button starts a new activity on top of this one, so this screen stays in the back
        // stack.
        icon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(HomeSceen.this,MainActivity.class);
                startActivity(i);
            }
        });

        icon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(HomeSceen.this,TomAndJerry.class);
                startActivity(i);
            }
        });


        fenrirex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(HomeSceen.this,Copyright.class);
                startActivity(i);
            }
        });

    }


}
