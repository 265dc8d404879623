package com.telteza.doctorapp.service;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches a URL (HTTP GET) off the main thread and hands the response body to processFinish on the main thread.
 */
public class mAsyncTask extends AsyncTask<Void, Void, String> {

    public interface AsyncResponse extends mAsyncResponse {
    }

    String mUrl;
    mAsyncResponse delegate;

    public mAsyncTask(Context context, String mUrl, mAsyncResponse delegate) {
        this.mUrl = mUrl;
        this.delegate = delegate;
    }

    @Override
    protected String doInBackground(Void... params) {
        try (InputStream in = new URL(mUrl).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String output) {
        delegate.processFinish(output);
    }
}
