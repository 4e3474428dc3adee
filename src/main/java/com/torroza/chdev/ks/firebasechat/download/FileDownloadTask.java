/*
 * Downloads a URL to a local file on a background thread, then asks the media scanner to index the
 * saved file. execute takes the URL first and the target path second; doInBackground returns the
 * path on success or null on any IOException, and onPostExecute broadcasts only when the path is
 * non-null.
 */
package com.torroza.chdev.ks.firebasechat.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileDownloadTask extends AsyncTask<String,String,String> {
    private Context context;

    public FileDownloadTask(Context context){
        this.context=context;
    }

    @Override
    protected String doInBackground(String... strings) {
        String fileUrl=strings[0];
        String path=strings[1];

        try (InputStream inputStream=new URL(fileUrl).openStream()) {
            File file=new File(path);
            // Missing parent directories and the empty file are created before the output stream
            // is opened.
            if(!file.exists()){
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            try (OutputStream out=new FileOutputStream(path)) {
                byte[] buffer=new byte[2048];
                int read;
                // Bytes are copied in 2048-byte chunks until read returns -1 at end of stream; the
                // last write uses the partial count.
                while ((read=inputStream.read(buffer))!=-1){
                    out.write(buffer,0,read);
                }
            }
        }
        catch (IOException ex){
            ex.printStackTrace();
            return null;
        }
        return path;
    }

    @Override
    protected void onPostExecute(String path) {
        super.onPostExecute(path);
        if(path==null){
            return;
        }
        // The scan broadcast uses a file URI so the new file appears in media apps.
        Uri uri=Uri.fromFile(new File(path));
        context.sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri)
        );
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
