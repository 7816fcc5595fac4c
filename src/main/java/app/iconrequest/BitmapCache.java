/*
 * An LRU cache of bitmaps whose size limit counts bytes, because sizeOf returns each bitmap's byte
 * count.
 */
package app.iconrequest;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache extends LruCache<String, Bitmap> {
    public BitmapCache(int cacheSize) { super(cacheSize); }

    @Override
    public int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
