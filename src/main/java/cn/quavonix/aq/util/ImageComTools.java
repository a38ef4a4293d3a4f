package cn.quavonix.aq.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageComTools {

    /**
     * Decodes the image file, sampled down so that its longer side is at most about maxSide
     * pixels; null when the file cannot be decoded.
     */
    public static Bitmap scaleBitmap(String filePath, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longer / (sampleSize * 2) >= maxSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
