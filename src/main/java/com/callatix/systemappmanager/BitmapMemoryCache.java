package com.callatix.systemappmanager;

import android.graphics.Bitmap;
import android.os.Build;

/**
 * Memory cache of bitmaps, sized by their byte count.
 */
final class BitmapMemoryCache extends android.support.v4.util.LruCache {

	final ImageCache imageCache;

	// create a cache of maxSize/(1024*1024) MiB
	BitmapMemoryCache(ImageCache i, int maxSize) {
		super(maxSize);
		imageCache = i;
	}

	// measure the size of the Bitmap object being added.
	// getByteCount() was introduced in API12
	@Override
	protected final int sizeOf(Object key, Object bitmap1) {
		final Bitmap bitmap = (Bitmap) bitmap1;
		// Sizes in bytes make maxSize a byte budget. rowBytes*height stands in before API 12.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) return bitmap.getByteCount();
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
