/*
 * Shows a fixed layout with its orientation taken from the portrait_only flag, and can fetch one
 * URL in the background. downloadFile hands the URL to a BackTask, whose doInBackground streams
 * the response into a file under the external storage root and into an app-private file of the
 * same name, publishing progress in ten-point steps. onProgressUpdate and onPostExecute both post
 * to notification id 0, so the final status replaces the progress bar. onPostExecute then reads
 * the private copy back into a toast. onCreate must run before downloadFile, since it sets context
 * and storeDir, which the task reads.
 */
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
    /**
     * External storage root, set in onCreate; the downloaded file is written directly inside it,
     * not in a subfolder.
     */
    String storeDir;
    /**
     * The activity itself, kept so downloadFile and BackTask can show toasts and look up the
     * notification service.
     */
    Activity context;
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copyright);
        // Either branch locks the screen to one orientation; the choice comes from a boolean
        // resource.
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        this.context = this;

        storeDir = Environment.getExternalStorageDirectory().toString();
    }


    //start downloading file from given url
    public void downloadFile(String url) {

        // An empty string shows a toast instead of starting a task; a null url throws
        // NullPointerException at equals.
        if (!url.equals("")) {
            BackTask bt = new BackTask();
            // A new task is made on each call because an AsyncTask instance can be executed only
            // once.
            bt.execute(url);
        } else {
            Toast.makeText(context, "No input url", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Params are URL strings, of which only the first is used; progress is a percent and there is
     * no result, so the outcome reaches onPostExecute through resultProccessing.
     */
    private class BackTask extends AsyncTask<String, Integer, Void> {
        NotificationManager mNotifyManager;
        NotificationCompat.Builder mBuilder;
        /**
         * Set true only after the whole body was read and every stream closed; any exception
         * leaves it false.
         */
        Boolean resultProccessing = false;
        /**
         * Written on the background thread and read in onPostExecute to open the private copy; it
         * stays null when the task fails before the name is taken.
         */
        String filename;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the manager and builder
            // exist before any progress update arrives.
            mNotifyManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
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

                    // If the external root is missing, the task returns early with
                    // resultProccessing still false, so onPostExecute reports an error.
                    File mydir = new File(storeDir);
                    if (!mydir.exists()) {
                        Log.e("Error", "Not found: "+storeDir);
                        return null;
                    }

                    HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
                    InputStream is = ucon.getInputStream();


                    String path = url.getPath();

                    // Takes the text after the last '/', so "/media/clip.mp4" gives "clip.mp4".
                    // getPath excludes the query, and the name holds no separator, which
                    // openFileOutput requires.
                    filename = path.substring(path.lastIndexOf('/') + 1);


                    String storeLocation = storeDir+"/"+filename;

                    // An existing file of the same name is overwritten, both here and in the
                    // private copy.
                    FileOutputStream outStream = new FileOutputStream(storeLocation);
                    // The private copy gets the same bytes as the external file.
                    FileOutputStream privateCopy = openFileOutput(filename, MODE_PRIVATE);

                    // When the server sends no length, this is -1, so p goes negative and no step
                    // is published. A length of 0 makes the division throw, which the inner catch
                    // absorbs.
                    int fileLength = ucon.getContentLength();
                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    long total = 0;
                    // One flag per step, so each step is published at most once. The steps are 0,
                    // 10 to 80 and 100, and p must land exactly on one. For example, with 4000
                    // bytes the first 1024-byte read gives p = 25, so 0, 10 and 20 are never
                    // published.
                    Boolean p0 = true, p10 = true, p20 = true, p30 = true, p40 = true,
                            p50 = true, p60 = true, p70 = true, p80 = true, p100 = true;
                    while ((len1 = is.read(buffer)) != -1) {
                        total += len1;
                        // For example, 512000 of 1024000 bytes read gives p = 50. Integer division
                        // floors, so 99.9% is still 99.
                        int p = (int) (total * 100 / fileLength);
                        if (p == 0 && p0) {
                            publishProgress(p);
                            p0 = false;
                        }
                        if (p == 10 && p10) {
                            publishProgress(p);
                            p10 = false;
                        }
                        if (p == 20 && p20) {
                            publishProgress(p);
                            p20 = false;
                        }
                        if (p == 30 && p30) {
                            publishProgress(p);
                            p30 = false;
                        }
                        if (p == 40 && p40) {
                            publishProgress(p);
                            p40 = false;
                        }
                        if (p == 50 && p50) {
                            publishProgress(p);
                            p50 = false;
                        }
                        if (p == 60 && p60) {
                            publishProgress(p);
                            p60 = false;
                        }
                        if (p == 70 && p70) {
                            publishProgress(p);
                            p70 = false;
                        }
                        if (p == 80 && p80) {
                            publishProgress(p);
                            p80 = false;
                        }
                        if (p == 100 && p100) {
                            publishProgress(p);
                            p100 = false;
                        }


                        // Only len1 bytes go to either file, so the last short read is not
                        // padded.
                        privateCopy.write(buffer, 0, len1);
                        outStream.write(buffer, 0, len1);
                    }

                    is.close();
                    // close the output stream when completed //
                    outStream.flush();
                    outStream.close();
                    privateCopy.close();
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
            // Uses the same id as onPostExecute, so each update replaces the previous notification
            // instead of adding one.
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
                // Reads back the private copy written in doInBackground. Each byte is widened to
                // one char without decoding, so only single-byte text reads as written. Any
                // failure, including a missing file, is swallowed by the empty catch, and then no
                // toast appears.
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
