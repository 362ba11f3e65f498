/*
 * Downloads an image from a URL off the main thread, sets it as the device wallpaper and shows a
 * toast. Callers pass the URL as the first argument to execute. doInBackground fetches and decodes
 * the image, and onPostExecute then runs setWallpaper on the main thread with the bitmap or with
 * null.
 */
package britetia.goldentemplephotos;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SetWallpaperTask extends AsyncTask{

    Context context;

    public SetWallpaperTask(Context context){
        this.context = context;
    }

    @Override
    protected void onPreExecute() {

    }

    protected Bitmap downloadBitmap(String... imageUrl){

        String url = imageUrl[0];

        Bitmap image = null;

        try {

            URL input = new URL(url);
            InputStream stream = input.openStream();
            // decodeStream returns null for data it cannot decode, and any exception also leaves
            // image null, which setWallpaper treats as a failed download.
            image = BitmapFactory.decodeStream(stream);
            stream.close();

        } catch (Exception e){
            e.printStackTrace();
        }

        return image;

    }

    protected void setWallpaper(Bitmap image){

        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(context);

        // A failed download leaves no image to set.
        if (image == null) {
            Toast.makeText(context, "Wallpaper could not be set", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            myWallpaperManager.setBitmap(image);
            Toast.makeText(context, "Set Wallpaper Successfully", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected Object doInBackground(Object[] strings) {

        return downloadBitmap((String) strings[0]);
    }

    @Override
    protected void onPostExecute(Object o) {

       setWallpaper((Bitmap) o);
    }
}
