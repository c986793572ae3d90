package com.evbefen.xiaomi.util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtil {
	/** Longest side of an image after compressImageFile. */
	private static final int MAX_SIDE = 1024;

	/** PNG bytes of the bitmap (a WeChat thumbnail); recycles it when asked. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value is ignored.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (recycle) {
			bmp.recycle();
		}
		// The bytes were already written by compress, so recycling first does not affect them.
		return out.toByteArray();
	}

	/** Width and height of the image file, read without decoding it. */
	public static Point getImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds this returns null and fills only the sizes. An unreadable file
		// leaves them at -1.
		BitmapFactory.decodeFile(path, options);
		return new Point(options.outWidth, options.outHeight);
	}

	/** The file path behind a picked image. */
	public static String filenameFromUri(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws when the provider has no DATA column; a cursor with
				// no rows gives null.
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	public static boolean saveJpeg(Bitmap bmp, String file) {
		return saveJpeg(bmp, file, 90);
	}

	private static boolean saveJpeg(Bitmap bmp, String file, int quality) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				return bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} finally {
				// The stream is closed even when compress throws, and any exception becomes false.
				out.close();
			}
		} catch (Exception e) {
			return false;
		}
	}

	/** Writes src to dst as a JPEG whose longest side is at most MAX_SIDE. */
	public static boolean compressImageFile(String src, String dst) {
		Point size = getImageSize(src);
		int sample = 1;
		// The sample doubles until the longest side fits. For a 3000×2000 image: 1 gives 3000, 2
		// gives 1500, and 4 gives 750, so the output is 750×500. An unreadable size stops at 1,
		// decoding then returns null, and the result is false.
		while (Math.max(size.x, size.y) / sample > MAX_SIDE) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(src, options);
		if (bmp == null) {
			return false;
		}
		boolean ok = saveJpeg(bmp, dst, 80);
		// The bitmap is recycled whether or not saving worked.
		bmp.recycle();
		return ok;
	}

	/** The image in the file, or null when it is not a valid image. */
	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
