package com.zalbeza.nationtv.live.connection;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of downloaded bitmaps keyed by URL. Its size is counted in bytes of pixel data
 * (Bitmap.getByteCount), and once the total would pass maxBytes the least recently used bitmaps are
 * dropped. A single bitmap larger than maxBytes is not kept at all.
 */
public class ImageCache {
	private final LruCache<String, Bitmap> cache;

	public ImageCache(int maxBytes) {
		// LruCache refuses a size of 0 or less.
		cache = new LruCache<String, Bitmap>(Math.max(1, maxBytes)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/**
	 * The bitmap cached for url, or null. A null url gives null.
	 */
	public Bitmap get(String url) {
		if (url == null) {
			return null;
		}
		return cache.get(url);
	}

	/**
	 * Caches bmp under url, replacing any earlier one. A null url or bitmap is ignored.
	 */
	public void put(String url, Bitmap bmp) {
		if (url == null || bmp == null) {
			return;
		}
		cache.put(url, bmp);
	}
}
