package com.callatix.systemappmanager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Manages access to a memory cache and a disk cache of images.
 */
public final class ImageCache {
	PackageManager packageManager;
	private final String imageDir = "images";
	final File cacheDir;

	private android.support.v4.util.LruCache memoryCache;
	private Context context;
	private final int cacheSize;

	public ImageCache(Context ctx) {
		packageManager = ctx.getPackageManager();
		cacheDir = ctx.getCacheDir();
		context = ctx;

		// use 1/6th of available memory for the cache
		cacheSize = 1024 * 1024 * ((ActivityManager)(ctx.getSystemService(Context.ACTIVITY_SERVICE))).getMemoryClass() / 6;

		// Example: a memory class of 48 gives 48*1048576/6 = 8388608 bytes, or 8 MiB.
		// BitmapMemoryCache counts entries in bytes against this.
		memoryCache = new BitmapMemoryCache(this, cacheSize);
	}

	/**
	 * Load a bitmap from the disk cache.
	 * @param key Key of bitmap.
	 * @return Bitmap if present in disk cache, null otherwise.
	 */
	private Bitmap loadFromDisk(String key) {
		Bitmap bitmap = null;
		File file = cacheFileFor(key);
		if (file.exists()) {
			try {
				final FileInputStream inputStream = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			} catch (final FileNotFoundException e) {
			} catch (final IOException e) {
			}
		}
		return bitmap;
	}

	/**
	 * Generate the file used for looking up a particular cached image.
	 * @param key Can be basically any string.
	 * @return A file. Doesn't necessarily exist.
	 */
	private File cacheFileFor(String key) {
		File file = null;
		String decodedKey = null;
		String fileName;

		// Returns null if decoding fails. getName keeps only the last segment, so "a%2Fb.png" maps
		// to images/b.png, and keys sharing that segment share one file.
		try { decodedKey = URLDecoder.decode(key, "UTF-8"); } catch (final UnsupportedEncodingException e) { }
		if (decodedKey != null) {
			fileName = new File(decodedKey).getName();
			file = new File(cacheDir, imageDir + "/" + fileName);
		}
		return file;
	}

	/**
	 * Retrieve a Bitmap for a key from the Cache.
	 * Will check first memory cache, then disk cache and return null if not found in any
	 * @param key Cache key
	 * @return Cached Bitmap, null if not found.
	 */
	public final Bitmap getBitmap(String key) {
		Bitmap bitmap = (Bitmap) memoryCache.get(key);
		if (bitmap == null) {
			bitmap = loadFromDisk(key);
			// A disk hit is copied into memory so the next lookup skips file reads.
			if (bitmap != null) {
				memoryCache.put(key, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Adds an image to the cache.
	 * @param key name of file as it is to be saved.
	 * @param bitmap image to be saved.
	 */
	public final void putBitmap(String key, Bitmap bitmap)
	{
		if (bitmap != null)
		{
			memoryCache.put(key, bitmap);
			// The disk write runs on its own thread. Until it ends, only the memory copy can serve
			// this key.
			new Thread(new DiskCacheWriter(this, key, bitmap)).start();
		}
	}

	/**
	 * Display a cached image or load it in background.
	 */
	public final void displayImage(String iconFile, ImageView imageView) {
		Bitmap bitmap = (Bitmap) memoryCache.get(iconFile);

		if (bitmap == null) {
			// Clears the old image and tags the view with the key, so IconLoadTask can tell if the
			// view was reused for another key.
			imageView.setImageBitmap(null);
			imageView.setTag(iconFile);
			new IconLoadTask(this).execute(new ImageView[]{imageView});
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}
}
