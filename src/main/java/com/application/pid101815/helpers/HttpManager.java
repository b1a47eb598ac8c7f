/*
 * Fetches a URL's response body as text through HttpURLConnection, in two forms. getData(uri)
 * returns the body, or the string "1" on a non-200 status or any exception. getData(uri, userName,
 * password) sends a Basic Authorization header and returns the body, or null on failure, after
 * logging the status code when it can. Both read the stream line by line and end every line with
 * "\n", so a body with lines "a" and "b" comes back as "a\nb\n" whatever line endings the server
 * sent.
 */
package com.application.pid101815.helpers;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManager {

    /**
     * Callers detect failure by the literal "1"; a 200 response with an empty body returns an
     * empty string, not "1".
     */
    public static String getData(String uri) {
        BufferedReader reader = null;

        try {
            URL url = new URL(uri);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // This returns before a reader exists, so the connection is released here.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                con.disconnect();
                return "1";
            }

            StringBuilder sb = new StringBuilder();
            // No charset is given to InputStreamReader, so bytes are decoded with the platform
            // default charset.
            reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {

                // readLine strips the line terminator, so one "\n" is put back per line, including
                // after the last one.
                sb.append(line + "\n");
            }
            return sb.toString();
        } catch (Exception e) {
            // Covers MalformedURLException from a bad URI and IOException from the network alike;
            // both end as "1".
            e.printStackTrace();
            return "1";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return "1";
                }
            }
        }
    }

    /**
     * Credentials are joined as "user:password" before encoding; for example "a" and "b" give
     * "a:b", sent as "Basic YTpi".
     */
    public static String getData(String uri, String userName, String password) {
        BufferedReader reader = null;
        HttpURLConnection con = null;
        String loginAndPAssword = userName + ":" + password;
        byte[] data = loginAndPAssword.getBytes();
        final StringBuilder authPart = new StringBuilder();
        // Base64.NO_WRAP keeps the encoded text on one line, with no newline in the header value.
        authPart.append("Basic ").append(Base64.encodeToString(data, Base64.NO_WRAP));

        try {
            URL url = new URL(uri);

            con = (HttpURLConnection) url.openConnection();
            // Headers must be added before getInputStream, which connects; HttpURLConnection
            // rejects new request properties once connected.
            con.addRequestProperty("Authorization",authPart.toString());

            StringBuilder sb = new StringBuilder();
            // No status check precedes this: for an error status such as 401, getInputStream
            // throws IOException and control moves to the catch.
            reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            return sb.toString();

        } catch (Exception e) {
            e.printStackTrace();

            if (con != null) {
                try {
                    // The status code is usually still readable after getInputStream failed, so a
                    // wrong password logs 401; if no response arrived at all, this throws and only
                    // the stack trace is printed.
                    int responseCode = con.getResponseCode();
                    Log.d("HttpManager", "HTTP response code: " + responseCode);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            // Failure here is null, unlike the "1" of the one-argument form, so callers of this
            // overload must check for null.
            return null;

        } finally {

            if (reader != null) {
                try {
                    reader.close();

                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
    }


}
