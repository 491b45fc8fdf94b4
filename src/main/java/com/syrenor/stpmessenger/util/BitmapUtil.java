package com.syrenor.stpmessenger.util;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Pictures from files: thumbnails decoded at a reduced size, and the upload form (at most
 * MAX_SIDE pixels a side, JPEG).
 */
public class BitmapUtil {
	private static final int MAX_SIDE = 1024;

	/** Decodes the file sampled down by a power of two while it stays at least reqWidth x reqHeight. */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The picture scaled to at most MAX_SIDE a side, as JPEG bytes of the given quality. */
	public static byte[] imageZoomToByte(String path, int quality) {
		Bitmap bitmap = decodeSampledBitmapFromFile(path, MAX_SIDE, MAX_SIDE);
		float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}
}
