package radios.musica.y.mas.Classes;

import android.content.Context;
import android.graphics.Bitmap;

import com.torrarel.appbase.Utilities.ParamAction;

public class Constants {

    /**
     * The picture of the notification: the logo of the current station.
     */
    public static void getDefaultAlbumArt(Context context, ParamAction<Bitmap> onLoaded) {
        // Needs RadioPlayer.me to be set; the picture is handed to onLoaded, not returned.
        RadioPlayer.me.getCurrentRadio().getBitmap(context, onLoaded);
    }
}
