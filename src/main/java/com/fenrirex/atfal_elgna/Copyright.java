package com.fenrirex.atfal_elgna;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Screen shown from the fenrirex button on every screen. It can also download a URL into the
 * external storage root, with progress shown in a notification.
 */
public class Copyright extends AppCompatActivity {
    String storeDir;
    Activity context;
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copyright);
        // The portrait_only resource chooses portrait. Otherwise this screen is forced to
        // landscape.
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // BackTask uses this field for toasts and for looking up the notification service.
        this.context = this;

        // Downloads are written directly into the external storage root, not into an app folder.
        storeDir = Environment.getExternalStorageDirectory().toString();
    }


    //start downloading file from given url
    public void downloadFile(String url) {

        // An empty url shows a toast instead of starting a task. A null url throws
        // NullPointerException from equals.
        if (!url.equals("")) {
            BackTask bt = new BackTask();
            bt.execute(url);
        } else {
            Toast.makeText(context, "No input url", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Runs the download off the UI thread. onPreExecute, onProgressUpdate and onPostExecute run on
     * the UI thread.
     */
    private class BackTask extends AsyncTask<String, Integer, Void> {
        NotificationManager mNotifyManager;
        NotificationCompat.Builder mBuilder;
        /**
         * Becomes true only if the whole copy loop finishes and both streams close. onPostExecute
         * picks the final notification text from it.
         */
        Boolean resultProccessing = false;
        String filename;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mNotifyManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setContentTitle("File Download")
                    .setContentText("Download in progress")
                    .setSmallIcon(R.mipmap.ic_launcher);
            Toast.makeText(context,"Downloading the file... The download progress is on notification bar.",Toast.LENGTH_LONG).show();
        }


        protected Void doInBackground(String... paths) {
            try {
                URL url = new URL(paths[0]);

                try {

                    File mydir = new File(storeDir);
                    // A missing storage root returns before any connection is opened, so the
                    // notification ends with "Download error".
                    if (!mydir.exists()) {
                        Log.e("Error", "Not found: "+storeDir);
                        return null;
                    }

                    HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
                    InputStream is = ucon.getInputStream();


                    String path = url.getPath();

                    // The file name is the last URL path segment: "/media/clip.mp4" gives
                    // "clip.mp4". A path ending in '/' gives an empty name.
                    filename = path.substring(path.lastIndexOf('/') + 1);


                    String storeLocation = storeDir+"/"+filename;

                    FileOutputStream outStream = new FileOutputStream(storeLocation);
                    // The private copy gets the same bytes as the external file.
                    FileOutputStream fou2 = openFileOutput(filename, context.MODE_PRIVATE);

                    // When the server sends no length, this is -1, so x goes negative and no step
                    // is published. A length of 0 makes the division throw, which the inner catch
                    // absorbs.
                    int fileLength = ucon.getContentLength();
                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    long total = 0;
                    // One flag per step, so each step is published at most once even though many
                    // reads land on the same percentage. The steps are 0, 10 through 80, and 100.
                    Boolean b1 = true, b2 = true, b3 = true, b4 = true,
                            b5 = true, b6 = true, b7 = true, b8 = true, b9 = true, b10 = true;
                    while ((len1 = is.read(buffer)) != -1) {
                        total += len1;
                        // For example, 512000 of 1024000 bytes read gives x = 50. Integer division
                        // floors, so 99.9% is still 99.
                        int x = (int) (total * 100 / fileLength);
                        if (x == 0 && b1) {
                            publishProgress(x);
                            b1 = false;
                        }
                        if (x == 10 && b2) {
                            publishProgress(x);
                            b2 = false;
                        }
                        if (x == 20 && b3) {
                            publishProgress(x);
                            b3 = false;
                        }
                        if (x == 30 && b4) {
                            publishProgress(x);
                            b4 = false;
                        }
                        if (x == 40 && b5) {
                            publishProgress(x);
                            b5 = false;
                        }
                        if (x == 50 && b6) {
                            publishProgress(x);
                            b6 = false;
                        }
                        if (x == 60 && b7) {
                            publishProgress(x);
                            b7 = false;
                        }
                        if (x == 70 && b8) {
                            publishProgress(x);
                            b8 = false;
                        }
                        if (x == 80 && b9) {
                            publishProgress(x);
                            b9 = false;
                        }
                        if (x == 100 && b10) {
                            publishProgress(x);
                            b10 = false;
                        }


                        // Only len1 bytes go to either file, so the last short read is not
                        // padded.
                        fou2.write(buffer, 0, len1);
                        outStream.write(buffer, 0, len1);
                    }

                    is.close();
                    // close the output stream when completed //
                    outStream.flush();
                    outStream.close();
                    fou2.close();
                    resultProccessing = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            //update prgoress
            mBuilder.setProgress(100, progress[0], false);
            // Id 0 is reused, so each update replaces the same notification instead of adding a
            // new one.
            mNotifyManager.notify(0, mBuilder.build());
        }

        @Override
        protected void onPostExecute(Void result) {
            if (resultProccessing) {
                mBuilder.setContentText("Download complete");
                Toast.makeText(getBaseContext(),"file saved",Toast.LENGTH_SHORT).show();
            } else {
                mBuilder.setContentText("Download error");
            }
            // Removes the progress bar
            mBuilder.setProgress(0, 0, false);
            mNotifyManager.notify(0, mBuilder.build());



            // reading data of file
            try {
                // Reads the private copy one byte at a time, turning each byte into a char. Any
                // failure, such as a missing file, is swallowed and shows nothing.
                FileInputStream fIn = openFileInput(filename);


                int c;
                String temp="";

                while( (c = fIn.read()) != -1){
                    temp = temp + Character.toString((char)c);


                }
                fIn.close();
                Toast.makeText(getBaseContext(),"file read:"+temp,Toast.LENGTH_SHORT).show();
            }catch(Exception e){}
        }
    }

}
