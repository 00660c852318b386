/*
 * Bitmap helpers for photos. They decode a file downscaled and turned upright by its EXIF
 * orientation, compress to JPEG, convert to and from Base64 text, and copy a content URI into a
 * cache file. bitmapToBase64 builds on bitmap2Bytes; the other methods stand alone.
 */
package com.jallario.campusstory.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片工具类
 */
public class ImageUtils {

	/**
	 * 读取图片并缩小到不超过宽高,按拍照的方向旋转摆正
	 */
	public static Bitmap resizeAndAdjustDegreeBitmap(String path, int width, int height) {
		int degree = 0;
		try {
			// Only the three pure rotations are handled. Mirrored orientations, or EXIF data that
			// cannot be read, leave degree at 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 旋转前的宽高
		if (degree % 180 != 0) {
			// The box is given for the upright image, but sampling and scaling act on the image
			// before rotation, so for 90 or 270 an 800x600 box is treated as 600x800.
			int t = width;
			width = height;
			height = t;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// A bounds-only pass: it fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		// Doubles the sample size while the halved image still covers the box on both sides. For
		// example, 4000x3000 with an 800x600 box passes at 2 and at 4, then stops because 500 is
		// under 800, so it decodes about 1000x750.
		while (opts.outWidth / (opts.inSampleSize * 2) >= width && opts.outHeight / (opts.inSampleSize * 2) >= height) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if (bmp == null) {
			return null;
		}
		// The fit factor is capped at 1, so images are only shrunk; 1000x750 in an 800x600 box
		// gives a scale of 0.8.
		float scale = Math.min(1f, Math.min((float) width / bmp.getWidth(), (float) height / bmp.getHeight()));
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Scaling and rotation are applied together in one filtered createBitmap call.
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	/**
	 * 按质量(0-100)以JPEG压缩图片
	 */
	public static Bitmap compressImage(Bitmap bmp, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		byte[] bytes = out.toByteArray();
		// Decodes the JPEG bytes again, so the returned bitmap carries the compression loss while
		// the input bitmap is left unchanged.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * 图片转为JPEG字节
	 */
	public static byte[] bitmap2Bytes(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Base64文本转为图片,null或无效时返回null
	 */
	public static Bitmap base64ToBitmap(String base64) {
		if (base64 == null) {
			return null;
		}
		try {
			// Malformed Base64 throws IllegalArgumentException, which is caught and gives null.
			// Valid Base64 that is not an image gives null from decodeByteArray.
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * 图片转为Base64文本
	 */
	public static String bitmapToBase64(Bitmap bmp) {
		return Base64.encodeToString(bitmap2Bytes(bmp), Base64.DEFAULT);
	}

	/**
	 * 取得(必要时创建)存放图片的相册目录
	 */
	public static File getAlbumDir(Context context, String album) {
		File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), album);
		dir.mkdirs();
		return dir;
	}

	/**
	 * 把content://的图片复制成本地文件,file://直接返回其文件;失败时返回null
	 */
	public static File convertContentUriToFile(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		String type = context.getContentResolver().getType(uri);
		// Uses the MIME subtype as the extension, so "image/png" gives "png". An unknown or
		// non-image type falls back to "jpg".
		String ext = type != null && type.startsWith("image/") ? type.substring(6) : "jpg";
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// createTempFile picks a unique name in the cache directory. AppUtils counts the file
			// in the cache size and removes it in clearCache.
			File file = File.createTempFile("IMG_", "." + ext, context.getCacheDir());
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read reports the end of the stream.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
