/*
 * Holds one promoted app entry with an id, a title and an icon URL, and downloads the icon bitmap
 * once when constructed. LoadImageView shows the bitmap at once if it is ready, or keeps the view
 * so the download callback can fill it later.
 */
package radios.musica.y.mas.Classes;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.torrarel.appbase.Request.ImageDownloadedListener;
import com.torrarel.appbase.Request.ImageDownloader;

import org.json.JSONException;
import org.json.JSONObject;

public class Moreapp {

    public String ID;
    public String Title;
    public String Icon;
    public Bitmap image;
    private ImageView img;

    public Moreapp(JSONObject appObj) throws JSONException {

        ID = appObj.getString("id");
        Title = appObj.getString("name");
        Icon = appObj.getString("icon");


        downloadImage();

    }

    public Moreapp(String ID, String Title, String Icon){
        this.ID = ID;
        this.Title = Title;
        this.Icon = Icon;

        downloadImage();
    }


    private void downloadImage(){
        // A null or empty URL skips the download, so image stays null and a kept view is never
        // filled.
        if(Icon == null || Icon.equals("")) return;
        ImageDownloader downloader  = new ImageDownloader();
        downloader.setOnImageDownloadedListener(new ImageDownloadedListener() {
            @Override
            public void onImageDownloaded(Bitmap bitmap) {
                image = bitmap;
                if(img != null)
                    img.setImageBitmap(bitmap);
                // The view is used only once; if LoadImageView ran several times before the
                // download finished, only the last view gets the bitmap.
                img = null;
            }
        });
        downloader.execute(Icon);
    }

    public void LoadImageView(ImageView img){
        // Once the bitmap is cached, every later view is filled directly, with no new download.
        if(image != null) img.setImageBitmap(image);
        else this.img = img;
    }
}
