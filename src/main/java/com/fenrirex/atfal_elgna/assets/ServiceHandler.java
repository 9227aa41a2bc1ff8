/*
 * Posts name/value pairs to a URL as a URL-encoded form and returns the whole response body as
 * UTF-8 text, writing and closing the request body before it reads the answer.
 */
package com.fenrirex.atfal_elgna.assets;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Talks to the video server for DownloadVideo.
 */
public class ServiceHandler {

    /**
     * Posts params to url as a form and returns the response body. The app only calls it with
     * method 2, a POST. An error status throws IOException.
     */
    public String makeServiceCall(String url, int method, List<NameValuePair> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (NameValuePair param : params) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Pairs are joined by & and both sides are URL-encoded, so a value "a b" is sent as
            // a+b and an & inside a value can't split the pair.
            form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }

        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();

        // For a status of 400 or more, getInputStream throws an IOException, which is how an error
        // status reaches the caller.
        InputStream in = c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len1;
        while ((len1 = in.read(buffer)) != -1) {
            body.write(buffer, 0, len1);
        }
        in.close();
        // Decoding only after all chunks are collected keeps a multi-byte character that is split
        // across two 1024-byte reads intact.
        return body.toString("UTF-8");
    }
}
