// Stand-in for the maker's framework com.selmelia.andframe.bigapple (not served); written from its callers.
package com.selmelia.andframe.bigapple.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/** The process's two memory caches: objects (counted by entry) and bitmaps (counted by bytes). */
public class AnCacheUtils {

    private static final MemoryCache OBJECTS = new MemoryCache(256);
    private static final MemoryCache BITMAPS = new MemoryCache((int) (Runtime.getRuntime().maxMemory() / 8));

    public static MemoryCache getObjectMemoryCache() {
        return OBJECTS;
    }

    public static MemoryCache getBitmapMemoryCache() {
        return BITMAPS;
    }

    /** An LRU cache whose entries may carry an expiry time (ms since the epoch). */
    public static class MemoryCache {

        private final LruCache<String, Object[]> lru;

        MemoryCache(int maxSize) {
            lru = new LruCache<String, Object[]>(maxSize) {
                @Override
                protected int sizeOf(String key, Object[] entry) {
                    return entry[0] instanceof Bitmap ? ((Bitmap) entry[0]).getByteCount() : 1;
                }
            };
        }

        /** The value, or null when absent or past its expiry time. */
        public Object get(String key) {
            Object[] entry = lru.get(key);
            if (entry == null) {
                return null;
            }
            if (entry[1] != null && (Long) entry[1] < System.currentTimeMillis()) {
                lru.remove(key);
                return null;
            }
            return entry[0];
        }

        public void put(String key, Object value) {
            lru.put(key, new Object[]{value, null});
        }

        public void put(String key, Object value, long expiryTime) {
            lru.put(key, new Object[]{value, expiryTime});
        }

        public void remove(String key) {
            lru.remove(key);
        }

        public void removeAll() {
            lru.evictAll();
        }

        public int maxSize() {
            return lru.maxSize();
        }

        public int size() {
            return lru.size();
        }
    }
}
