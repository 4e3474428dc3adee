/*
 * Downloads a chat message's file on a background thread, reports percentage progress, and on
 * success stores the local path back on the message and returns it with its list position to a
 * DownloadCallback. Image and capture messages are saved under the shared image directory with a
 * timestamp-based name; other media use the message's existing localFilepath. The filePath field
 * carries the chosen path from doInBackground to onPostExecute.
 */
package com.torroza.chdev.ks.firebasechat.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.utils.StorageConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloadTask extends AsyncTask<String,String,Boolean> {
    private Context context;
    private ChatMessage item;
    private int position;
    private String filePath;
    private DownloadCallback callback;

    public ImageDownloadTask(DownloadCallback callback, Context context, ChatMessage item,int position){
        this.context=context;
        this.item=item;
        this.position=position;
        this.callback=callback;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        InputStream inputStream=null;
        OutputStream outputStream=null;
        try{
            URL url=new URL(item.filepath);
            URLConnection urlConnection=url.openConnection();
            urlConnection.connect();
            // fileSize comes from the response's content length and is the divisor for the
            // progress percentage below.
            int fileSize=urlConnection.getContentLength();
            inputStream=new BufferedInputStream(url.openStream(),8192);
            File file;
            // images and captures go to the shared image directory, other files to their local path
            if(item.mediaType!=null && (item.mediaType.equals("image")
                    || item.mediaType.equals("capture"))
                    ){
                // For example, timestamp 1500 gives the file name "img-1500.jpg" inside
                // IMAGE_DIRECTORY.
                String imgFileName="img-"+item.timestamp+".jpg";
                filePath=StorageConstants.IMAGE_DIRECTORY+imgFileName;
                file=new File(filePath);
                if(!file.exists() && file.getParentFile().mkdirs()){
                    file.createNewFile();
                }
            }
            else{
                filePath=item.localFilepath;
                file=new File(filePath);
                if(!file.exists() && file.getParentFile().mkdirs()){
                    file.createNewFile();
                }
            }
            outputStream=new FileOutputStream(file);
            byte[] buffer=new byte[1024];
            long total=0;
            int count;
            while ((count=inputStream.read(buffer))!=-1){
                total+=count;
                // total is a long, so total*100 does not overflow int on large files; for example,
                // 1024 bytes of a 4000-byte file gives 102400/4000 = 25, published as "25".
                publishProgress(""+(int)((total*100)/fileSize));
                outputStream.write(buffer,0,count);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        }
        catch (Exception ex){
            ex.printStackTrace();
            Log.e("Error: ",ex.getMessage());
            return false;
        }
        finally {
            try {
                if(outputStream!=null) outputStream.close();
                if(inputStream!=null) inputStream.close();
            }
            catch (IOException ex){
                ex.printStackTrace();
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if(aBoolean){
            Toast.makeText(context,"Downloaded File Successfully....",Toast.LENGTH_LONG).show();
            // The message's local path is updated only on success, and the position lets the
            // callback refresh the matching row.
            item.localFilepath=filePath;
            callback.onDownloaded(position,item);
        }
        else {
            Toast.makeText(context,"Download Error....",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs on the UI thread after a successful download.
     */
    public interface DownloadCallback{
        void onDownloaded(int position, ChatMessage item);
    }
}
