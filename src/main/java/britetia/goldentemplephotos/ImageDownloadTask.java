/*
 * Downloads one image URL in the background into a folder on external storage while a horizontal
 * progress dialog shows the percentage, then toasts the result. AsyncTask calls onPreExecute to
 * build the dialog, doInBackground to run downloadFile, onProgressUpdate for each published
 * percentage, and onPostExecute to dismiss the dialog. progressDialog therefore exists before any
 * later step uses it.
 */
package britetia.goldentemplephotos;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageDownloadTask extends AsyncTask {

    Context context;
    ProgressDialog progressDialog;
    SimpleDateFormat dateFormat;
    String timestamp;

    public ImageDownloadTask(Context context) {
        this.context = context;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // Stripping the separators from the pattern leaves 17 digits in the form
        // yyyyMMddHHmmssSSS, used as the file name. It is fixed when the task is built, so one
        // task always writes to the same name.
        timestamp = dateFormat.format(new Date()).replace(" ","").replace(":","").replace(".","").replace("-","");
    }

    /**
     * Only aurl[0] is used. Errors are printed, and a failure text is returned for them.
     */
    protected String downloadFile(String... aurl) {

        int count;

        try {
            URL url = new URL(aurl[0]);
            URLConnection connection = url.openConnection();
            connection.connect();
            // getting file length
            int lengthOfFile = connection.getContentLength();

            // A relative path, resolved against the process working directory. mkdir creates only
            // the last folder level.
            File folder = new File("sdcard/Golden Temple Photos");
            if (!folder.exists()) {
                folder.mkdir();
            }

            File mypath = new File(folder, timestamp + ".jpg");
            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(url.openStream(), 8192);

            byte data[] = new byte[1024];
            int total = 0;

            OutputStream output = new FileOutputStream(mypath);

            // read returns -1 at the end of the stream. Only the bytes actually read are written,
            // since the last chunk can be shorter than 1024.
            while ((count = input.read(data)) != -1) {
                total += count;
                output.write(data, 0, count);
                // publishing the progress, when the server gave the length....
                if (lengthOfFile > 0) {
                    // For example, 512 of 2048 bytes gives 512 * 100 / 2048 = 25. A server that
                    // sends no length reports -1, and no progress is sent.
                    publishProgress(new Integer[]{total * 100 / lengthOfFile});
                }
            }

            // closing streams
            input.close();
            output.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "Download Failed";
        } catch (IOException e) {
            e.printStackTrace();
            return "Download Failed";
        }
        return "Downloading Complete";
    }

    // After downloading, dismiss the dialog and show the result
    protected void showResult(String result) {
        progressDialog.dismiss();
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }

    // When Downloading in background, display the update
    protected void updateProgress(Integer... progress) {
        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected Object doInBackground(Object[] urls) {
        // Only the first argument passed to execute is used, and it must be a String.
        return downloadFile((String) urls[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Download In Progress..");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((Integer[]) values);
    }

}
