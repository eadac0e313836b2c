/*
 * Loads an application icon off the UI thread for an ImageView whose tag holds the cache key. It
 * tries ImageCache first and falls back to the package manager, caching whatever that produces.
 */
package com.callatix.systemappmanager;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

final class IconLoadTask extends AsyncTask {
	final ImageCache imageCache;
	ImageView target;
	String iconKey;

	IconLoadTask(ImageCache i) {
		imageCache = i;
		target = null;
		iconKey = "";
	}

	// the package name is the part of the key before "--"
	private Bitmap loadIcon(String icon) {
		Bitmap bitmap = imageCache.getBitmap(icon);
		if (bitmap == null) {
			try {
				// A key such as "com.example--x" looks up package com.example. If that package is
				// not installed, a warning is logged and null is returned without caching.
				Drawable drawable = imageCache.packageManager.getApplicationIcon(imageCache.packageManager.getApplicationInfo(icon.split("--")[0], 0));
				if (drawable instanceof BitmapDrawable) {
					bitmap = ((BitmapDrawable) drawable).getBitmap();
				} else {
					// Drawables that are not bitmaps are drawn into a new ARGB_8888 bitmap at
					// their intrinsic size so they can be cached like the others.
					bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					final Canvas canvas = new Canvas(bitmap);
					drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					drawable.draw(canvas);
				}
				imageCache.putBitmap(icon, bitmap);
			} catch (final PackageManager.NameNotFoundException e) {
				Log.w("konverzija downloadImage", e.getMessage());
			}
		}
		return bitmap;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		target = ((ImageView[])params)[0];
		iconKey = (String) target.getTag();
		return loadIcon(iconKey);
	}

	@Override
	protected final void onPostExecute(Object bitmap) {
		// The view may have been given another key while loading, so the bitmap is set only if its
		// tag still matches the key this task loaded.
		if (((String) target.getTag()).equals(iconKey)) target.setImageBitmap((Bitmap) bitmap);
		super.onPostExecute(bitmap);
	}
}
