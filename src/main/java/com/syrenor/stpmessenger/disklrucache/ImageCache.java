package com.syrenor.stpmessenger.disklrucache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The pictures' cache: decoded bitmaps in memory, the fetched files on disk (one file a URL, named by
 * its MD5) under the directory of the {@link ImageCacheParams}.
 */
public class ImageCache {

	private final LruCache<String, Bitmap> memCache;
	private final File diskCacheDir;

	ImageCache(ImageCacheParams params) {
		diskCacheDir = params.diskCacheDir;
		memCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount());
			}
		};
	}

	Bitmap getBitmapFromMemCache(String url) {
		return memCache.get(url);
	}

	void addBitmapToMemCache(String url, Bitmap bitmap) {
		memCache.put(url, bitmap);
	}

	/** The cached file's bytes, or null when the URL has not been fetched. */
	byte[] getFromDiskCache(String url) {
		File file = new File(diskCacheDir, hashKey(url));
		if (!file.isFile()) {
			return null;
		}
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			byte[] data = new byte[(int) in.length()];
			in.readFully(data);
			return data;
		} catch (IOException e) {
			return null;
		}
	}

	void addToDiskCache(String url, byte[] data) {
		if (!diskCacheDir.isDirectory() && !diskCacheDir.mkdirs()) {
			return;
		}
		File file = new File(diskCacheDir, hashKey(url));
		File tmp = new File(diskCacheDir, file.getName() + "." + Thread.currentThread().getId());
		try (FileOutputStream out = new FileOutputStream(tmp)) {
			out.write(data);
		} catch (IOException e) {
			tmp.delete();
			return;
		}
		if (!tmp.renameTo(file)) {
			tmp.delete();
		}
	}

	void close() {
		memCache.evictAll();
	}

	private static String hashKey(String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}

	public static class ImageCacheParams {
		File diskCacheDir;
		int memCacheSize = 5 * 1024 * 1024;

		/** uniqueName: the cache's folder under the app's cache directory (external when mounted). */
		public ImageCacheParams(Context context, String uniqueName) {
			File cacheDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					? context.getExternalCacheDir() : null;
			if (cacheDir == null) {
				cacheDir = context.getCacheDir();
			}
			diskCacheDir = new File(cacheDir, uniqueName);
		}

		/** The memory cache gets this share of the app's memory class. */
		public void setMemCacheSizePercent(Context context, float percent) {
			int memoryClass = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			memCacheSize = Math.round(percent * memoryClass * 1024 * 1024);
		}
	}
}
