/*
 * Writes one bitmap to the on-disk image cache on a worker thread, as started by
 * ImageCache.putBitmap right after the memory cache is updated.
 */
package com.callatix.systemappmanager;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

final class DiskCacheWriter implements Runnable {
	final ImageCache imageCache;
	private final String imageKey;
	private final Bitmap bitmap;

	DiskCacheWriter(ImageCache i, String k, Bitmap b) {
		imageCache = i;
		imageKey = k;
		bitmap = b;
	}

	@Override
	public final void run() {
		String decodedKey = null;
		try {
			decodedKey = URLDecoder.decode(imageKey, "UTF-8");
		} catch (final UnsupportedEncodingException e) { }
		// Only the last path segment of the URL-decoded key names the file. For example, "a%2Fb"
		// decodes to "a/b" and is stored as images/b, the same name ImageCache reads back.
		final String fileName = new File(decodedKey).getName();
		final File file = new File(imageCache.cacheDir, "images" + "/" + fileName);
		final boolean exists = file.exists();
		if (exists) {
			file.delete();
		}
		try {
			// Creates the images directory on the first write. Any failure in this block is logged
			// as a warning and not rethrown.
			file.getParentFile().mkdirs();
			final ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 0 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteOS);
			final byte[] bytes = byteOS.toByteArray();
			// The stream is closed whether or not the write succeeds.
			try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
				fileOutputStream.write(bytes);
			}
		} catch (final Exception e) {
			Log.w("Writing to cache", e.getMessage());
		}
	}
}
