/*
 * Callback that receives the bitmap an image download produced.
 */
package com.torrarel.appbase.Request;

import android.graphics.Bitmap;

public interface ImageDownloadedListener {
    void onImageDownloaded(Bitmap bitmap);
}
