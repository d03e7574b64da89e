/*
 * Downloads one image on a background thread and passes the decoded Bitmap to a listener on the
 * main thread. The URL is the first argument to execute. Headers, method and cache setting must be
 * set before execute, since doInBackground reads them once. Any failure leaves myBitmap null, and
 * then the listener is not called.
 */
package com.torrarel.appbase.Request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ImageDownloader extends AsyncTask<String, String, String> {

    ArrayList<HttpHeader> headers = new ArrayList<>();
    /**
     * POST is only a stored default. It reaches the connection only after setMethod; otherwise
     * HttpURLConnection uses its own default, GET.
     */
    private String method = "POST";
    private boolean methodSet = false;
    private boolean cacheDisabled = false;
    private Bitmap myBitmap;
    private ImageDownloadedListener listener;

    public void AddHeader(String name, String value){
        headers.add(new HttpHeader(name, value));
    }
    public void AddHeaders(String[] names, String[] values){
        // Arrays of different lengths add no headers.
        if (names.length != values.length) return;
        for (int i=0; i<names.length; i++){
            headers.add(new HttpHeader(names[i], values[i]));
        }
    }
    public void setMethod(String method){
        // Exact, case-sensitive match; any other value leaves method and methodSet unchanged.
        if (!method.equals("POST") && !method.equals("GET")) return;
        this.methodSet = true;
        this.method = method;
    }
    public void DisableCaches(){
        this.cacheDisabled = true;
    }
    public void setOnImageDownloadedListener(ImageDownloadedListener listener){
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection connection = null;

        try {
            URL url = new URL(strings[0]);
            connection = (HttpURLConnection) url.openConnection();

            if (methodSet) connection.setRequestMethod(method);
            if (cacheDisabled) connection.setUseCaches(false);

            // Add headers
            for(int i=0; i < this.headers.size(); i++) {
                connection.setRequestProperty(this.headers.get(i).Name(), this.headers.get(i).Value());
            }

            connection.connect();

            // decodeStream returns null for data it cannot decode, which onPostExecute treats the
            // same as a failed download.
            myBitmap = BitmapFactory.decodeStream(connection.getInputStream());

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (myBitmap == null) return;
        // listener must be set before execute whenever an image can be decoded, because it is
        // called here without a null check.
        listener.onImageDownloaded(myBitmap);
    }
}
