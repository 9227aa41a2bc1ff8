/*
 * Downloads a video named by a code. It asks a web service for the video's URL, streams the file
 * into the app-private cacheDir, and copies it into videoDir. The constructor starts a BackTask
 * right away. The task builds a notification on the UI thread, downloads on a worker thread,
 * reports percentage milestones through onProgressUpdate, and finally marks the notification
 * complete or failed. The shared preference "download_status" holds "1" from the start of a
 * download until onPostExecute sets it back to "0", whatever the outcome.
 */
package com.fenrirex.atfal_elgna.assets;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.StatFs;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.fenrirex.atfal_elgna.MainActivity;
import com.fenrirex.atfal_elgna.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DownloadVideo {

    /**
     * The "MyPref" preferences, kept so that onPostExecute can clear the download_status flag this
     * constructor set.
     */
    SharedPreferences pref;


    Context context;

    /**
     * The code is sent to the server as the "name" parameter; a null code throws on equals before
     * anything is stored.
     */
    public DownloadVideo(String code, Context context) {
        this.context = context;


        pref = this.context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // An empty code only shows a toast, so download_status is not touched and no task starts.
        if (!code.equals("")) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("download_status", "1");
            editor.commit();
            BackTask task = new BackTask();
            task.execute(code);
        } else {
            Toast.makeText(this.context, "No input url", Toast.LENGTH_LONG).show();
        }



    }


    /**
     * An AsyncTask: onPreExecute, onProgressUpdate and onPostExecute run on the UI thread,
     * doInBackground on a worker thread. mBuilder is created in onPreExecute and reused by the
     * later callbacks.
     */
    private class BackTask extends AsyncTask<String, Integer, Void> {

        NotificationManager mNotifyManager;
        NotificationCompat.Builder mBuilder;

        /**
         * Both are set in doInBackground from the URL's last path segment and reused for the copy
         * into videoDir.
         */
        String filename;
        File mypath;
        /**
         * This becomes true only after the whole stream is written, closed and copied into
         * videoDir. Any exception or a failed copy leaves it false, and onPostExecute then shows
         * "Download error".
         */
        Boolean resultProccessing = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // One builder is kept for the whole task, so every later notify call updates the same
            // notification instead of creating new ones.
            mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setContentTitle("File Download").setContentText("Download in progress")
                    .setSmallIcon(R.mipmap.ic_small_icon)
                    .setLargeIcon(icon);

            Toast.makeText(context, "Downloading the file... The download progress is on notification bar.", Toast.LENGTH_LONG).show();
        }

        /**
         * params[0] is the code passed from the constructor. On success this method returns null
         * and reports its outcome only through resultProccessing.
         */
        protected Void doInBackground(String... params) {
            try {
                StatFs stat = new StatFs(context.getFilesDir().getPath());
                // The block size is cast to long before multiplying, so the product cannot
                // overflow int: 4096-byte blocks × 1,000,000 free blocks is 4,096,000,000 bytes.
                long megAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
                megAvailable = megAvailable / 1048576;
                System.out.println("Megs :" + megAvailable);
                // only download when the internal storage has more than 20 MB free
                if (megAvailable > 20) {

                    // ask the server for the video url by its name
                    ServiceHandler serviceHandler = new ServiceHandler();
                    List<NameValuePair> postParams = new LinkedList<>();
                    postParams.add(new BasicNameValuePair("name", params[0]));
                    String jsonStr = serviceHandler.makeServiceCall("https://videos.example/getUrlsOfVideos.php", 2, postParams);
                    // The server's reply must be JSON with a "url" string; a missing key or bad
                    // JSON throws into the catch below and leaves resultProccessing false.
                    JSONObject json = new JSONObject(jsonStr);
                    String urlVideo = json.getString("url");
                    Log.e("test url : ", urlVideo + "");
                    URL url = new URL(urlVideo);
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    InputStream in = c.getInputStream();

                    String path = url.getPath();
                    // For a URL path "/media/clips/intro.mp4" the filename becomes "intro.mp4",
                    // and the same name is used in both cacheDir and videoDir.
                    filename = path.substring(path.lastIndexOf('/') + 1);
                    ContextWrapper cw = new ContextWrapper(context);
                    // getDir creates the folder if it does not exist, and a file of the same name
                    // in it is overwritten.
                    File directory = cw.getDir("cacheDir", Context.MODE_PRIVATE);
                    mypath = new File(directory, filename);
                    FileOutputStream fos = new FileOutputStream(mypath);

                    int fileLength = c.getContentLength();

                    long total = 0;
                    // Each flag lets its milestone be published only once, even though many
                    // 1024-byte reads can produce the same rounded percentage.
                    Boolean p0 = true, p10 = true, p20 = true, p30 = true, p40 = true, p50 = true, p60 = true, p70 = true, p80 = true, p100 = true;
                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    while ((len1 = in.read(buffer)) != -1) {
                        total += len1;


                        // Integer division truncates, so with fileLength 5,000,000 and total
                        // 512,000 the value p is 10, and this publishes the 10% milestone once.
                        int p = (int) ((total * 100) / fileLength);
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

                        // The chunk is written after the progress check, so a published percentage
                        // can be slightly ahead of what is on disk.
                        fos.write(buffer, 0, len1);
                    }


                    in.close();
                    fos.flush();
                    fos.close();
                    // The file is copied into videoDir here, off the UI thread, only after a
                    // successful download. The file in cacheDir stays where it is.
                    resultProccessing = changeVideoFolder(filename, mypath);
                } else {

                    Log.e("Error", "Not found: no data storage");
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        /**
         * Only one value is passed per publishProgress call; the bar's maximum is fixed at 100 to
         * match the percentage scale.
         */
        protected void onProgressUpdate(Integer... progress) {
            mBuilder.setProgress(100, progress[0], false);
            // Id 0 is shared with onPostExecute, so the final notification replaces this progress
            // one.
            mNotifyManager.notify(0, mBuilder.build());

        }

        @Override
        protected void onPostExecute(Void result) {
            // Tapping the finished notification opens MainActivity; FLAG_UPDATE_CURRENT makes an
            // existing pending intent with request code 0 take this intent's extras.
            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);


            if (resultProccessing) {


                mBuilder.setContentText("Download complete");

            } else {
                mBuilder.setContentText("Download error");
            }

            // This runs on success and on error alike, so download_status never stays at "1" after
            // the task ends normally.
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("download_status", "0");
            editor.commit();

            // A maximum of 0 removes the progress bar from the notification.
            mBuilder.setProgress(0, 0, false);
            Notification notif = mBuilder.build();
            // The notification is dismissed when the user taps it.
            notif.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotifyManager.notify(0, notif);
        }
    }

    // copies the downloaded file from the cache folder into the video folder; false when the
    // copy fails, and then no broken video is left there
    private boolean changeVideoFolder(String filename, File myPath) {

        ContextWrapper cw = new ContextWrapper(context);
        // videoDir is created on first use; a file with the same name is overwritten by the copy.
        File directory = cw.getDir("videoDir", Context.MODE_PRIVATE);
        File output = new File(directory, filename);
        // Try-with-resources closes both streams even when a read or write throws.
        try (FileOutputStream out = new FileOutputStream(output);
             FileInputStream in = new FileInputStream(myPath)) {


            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            out.flush();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            // Removing the partial output keeps a truncated copy from being taken for a finished
            // video.
            output.delete();
            return false;
        }
    }


}
