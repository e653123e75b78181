/*
 * Static helpers that decode images at reduced size, scale, crop, border and rotate bitmaps, write
 * them as files into a fixed folder on external storage, and check storage, network and system
 * settings. Most decoders make two passes: a bounds-only decode fills outWidth and outHeight, a
 * sample size is derived from them (by calcSampleSize, calcSampleSizeByArea or a halving loop),
 * and a second decode produces the bitmap. saveProcessedImage calls getTargetSize and
 * addBorderAndRotate before compressing the result into the files folder. Static fields keep a
 * camera file, a cached bitmap and a progress value that callers share through plain setters and
 * getters.
 */
package to.pho.visagelab.bitmaps;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.psoft.photobeautifier.R;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils {

	/**
	 * Shared between setCameraFile and getCameraFile; it stays null until a caller sets it.
	 */
	private static File cameraFile;
	private static String logTag = "Utils";

	/**
	 * The %s is filled in by getAppFilesDir; the field is public and not final, so other code can
	 * replace the format.
	 */
	public static String dataPathFormat = "/mnt/sdcard//Android/data/%s/files/";
	private static final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private static final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Bitmap cachedBitmap = null;

	/**
	 * Starts at 1 and is shared process-wide through setProgress and getProgress.
	 */
	private static Integer progress = 1;


	/**
	 * Takes the ratio along the shorter side: for a landscape source it uses height/reqHeight,
	 * otherwise width/reqWidth, rounded. outWidth and outHeight must already be filled by a
	 * bounds-only decode. For 4000x3000 and a 1000x1000 request the result is round(3000/1000) =
	 * 3. Rounding can give 0 (a ratio under 0.5 on the shorter side), which BitmapFactory treats
	 * like 1.
	 */
	public static int calcSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			if (width > height) {
				inSampleSize = Math.round((float)height / (float)reqHeight);
			} else {
				inSampleSize = Math.round((float)width / (float)reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Opens the URI twice, because the bounds pass reads the first stream to its end. Each stream
	 * is closed in a finally block, even when decoding throws. The sample size comes from
	 * calcSampleSizeByArea. The result is null when the data cannot be decoded.
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap loadScaledBitmap(ContentResolver contentResolver, Uri uri, int targetW, int targetH) throws IOException {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		InputStream stream = null;

		try {
			stream = contentResolver.openInputStream(uri);
			BitmapFactory.decodeStream(stream, null, options);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}

		// Calculate inSampleSize
		options.inSampleSize = calcSampleSizeByArea(options, targetW, targetH);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		stream = null;

		try {
			// A fresh stream is needed here because the first one was consumed and closed by the
			// bounds pass.
			stream = contentResolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
			return bitmap;
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}

	/**
	 * The cast works only for bitmap-backed drawables. Any exception, such as a failed cast or an
	 * unknown id, is printed and gives null. The returned bitmap belongs to the drawable, so
	 * recycling it affects that drawable.
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap getDrawableBitmap(Context act , int resId) {
		Bitmap Bm = null;		
		try{
			BitmapDrawable drawable = (BitmapDrawable)act.getResources().getDrawable(resId);
			Log.i("width_drawable", String.valueOf(drawable.getMinimumWidth()));
			Bm = drawable.getBitmap();
		}catch(Exception e){
			e.printStackTrace();
		}		
		return Bm;
	}

	/**
	 * An inSampleSize of 0 is treated as 1, so the resource is decoded at full size. An
	 * OutOfMemoryError is caught and gives null instead of propagating.
	 */
	@SuppressWarnings("deprecation")
	// no caching
	public static Bitmap loadResourceBitmap(Resources resources, int id, int targetW, int targetH) {

		Bitmap bitmap = null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 0;
		options.inDither = false;
		options.inPurgeable = true;

		try {
			bitmap = BitmapFactory.decodeResource(resources, id, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Makes a copy that is 5 px larger on every side and filled with white, draws the source at
	 * offset (5,5), then rotates the copy with filtering. A 100x80 source becomes 110x90 before
	 * rotation, and 90x110 after a 90-degree turn. Odd angles enlarge the output to the rotated
	 * bounding box.
	 */
	public static Bitmap addBorderAndRotate(Bitmap bitmap, int rotationDegrees) {
		// create larger image with border
		int margin = 5;
		Bitmap bitmapWithBorder = Bitmap.createBitmap(bitmap.getWidth() + margin * 2, bitmap.getHeight() + margin * 2, bitmap.getConfig());
		Canvas smallBitmapCanvas = new Canvas(bitmapWithBorder);

		Paint borderPaint = new Paint();
		borderPaint.setColor(Color.WHITE);
		smallBitmapCanvas.drawRect(0, 0, bitmapWithBorder.getWidth(), bitmapWithBorder.getHeight(), borderPaint);
		smallBitmapCanvas.drawBitmap(bitmap, margin, margin, new Paint(Paint.FILTER_BITMAP_FLAG));

		Matrix rotateMatrixBadDevices = new Matrix();
		rotateMatrixBadDevices.postRotate(rotationDegrees);

		bitmapWithBorder = Bitmap.createBitmap(bitmapWithBorder, 0, 0, bitmapWithBorder.getWidth(), bitmapWithBorder.getHeight(), rotateMatrixBadDevices, true);
		return bitmapWithBorder;
	}


	/**
	 * When scaling is not forced and the source is smaller than the target in either dimension,
	 * the source is centred on a transparent ARGB_8888 canvas without scaling. Otherwise it is
	 * scaled to cover the target and centre-cropped. The caller's matrix receives the scale
	 * through setScale, so whatever it held before is replaced.
	 */
	public static Bitmap scaleAndCropCenter(Matrix matrix, Bitmap bitmap, int targetW, int targetH, boolean forceScale) {		
		int dx = bitmap.getWidth() - targetW;
		int dy = bitmap.getHeight() - targetH;	

		// a source smaller than the target is centered without scaling unless scaling is forced
		if (!forceScale && (dx < 0f || dy < 0f)) {

			Bitmap dstBmp = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(dstBmp);

			// Trims only along dimensions where the source is larger. For a 200x600 source and a
			// 400x400 target, dx = -200 and dy = 200, so src = (0,100,200,500) and dst =
			// (100,0,300,400). The result is a centred 200x400 strip with clear margins.
			int midx = Math.max(0, dx / 2);
			int midy = Math.max(0, dy / 2);

			Rect src = new Rect(midx, midy, Math.min(targetW, bitmap.getWidth()) + midx, Math.min(targetH, bitmap.getHeight()) + midy);
			int sx = (targetW - src.width()) / 2;
			int sy = (targetH - src.height()) / 2;
			Rect dst = new Rect(sx, sy, targetW - sx, targetH - sy);
			canvas.drawBitmap(bitmap, src, dst, null);
			return dstBmp;
		} else {

			float width = bitmap.getWidth();
			float height = bitmap.getHeight();
			float newWidth = targetW;
			float newHeight = targetH;

			boolean isSizesChanged = false;

			// Scales by the side that needs the larger factor, so both sides reach at least the
			// target. For 1000x500 into 400x400 the aspect ratio 2 > 1 gives scaleHeight 0.8,
			// producing 800x400, which is then cropped from (200,0). Factors from 0.9 to 1.0 are
			// skipped, so a bitmap that is already close in size is cropped without being
			// resampled.
			if ((width / height) > (newWidth / newHeight)) {
				float scaleHeight = newHeight / height;
				if (scaleHeight < 0.9f || scaleHeight > 1.0f) {
					isSizesChanged = true;
					matrix.setScale(scaleHeight, scaleHeight);
				}
			} else {
				float scaleWidth = newWidth / width;
				if (scaleWidth < 0.9f || scaleWidth > 1.0f) {
					isSizesChanged = true;
					matrix.setScale(scaleWidth, scaleWidth);
				}
			}

			Bitmap workBitmap = null;
			if (isSizesChanged) {
				workBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			} else {
				workBitmap = bitmap;
			}

			int x = Math.max(0, workBitmap.getWidth() - targetW);
			int y = Math.max(0, workBitmap.getHeight() - targetH);

			Bitmap bitmapScaledCropped = Bitmap.createBitmap(workBitmap, x / 2, y / 2, targetW, targetH);
			// Only the intermediate scaled copy is recycled; the caller's bitmap is left intact.
			if (workBitmap != bitmap) {
				workBitmap.recycle();
			}
			return bitmapScaledCropped;

		}
	}

	/**
	 * Doubles the sample size while both dimensions, after sampling and a further halving, stay at
	 * least 550. For 4000x3000 the checks go (2000,1500), then (1000,750), then (500,...),
	 * stopping at scale 4, which decodes to 1000x750. A missing file gives null.
	 */
	public static Bitmap decodeFileSampled(File f) {

		Bitmap b = null;

		int scale = 1;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			StreamUtils.close(fis);
			int width_tmp = o.outWidth, height_tmp = o.outHeight;

			final int REQUIRED_SIZE = 550;

			while (true) {
				if ((width_tmp / scale) / 2 < REQUIRED_SIZE || (height_tmp / scale) / 2 < REQUIRED_SIZE) {
					break;
				}
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			try {
				fis = new FileInputStream(f);
				b = BitmapFactory.decodeStream(fis, null, o2);
			} catch (OutOfMemoryError e3) {
				e3.printStackTrace();
				StreamUtils.close(fis);
				BitmapFactory.Options first = new BitmapFactory.Options();
				fis = new FileInputStream(f);
				b = BitmapFactory.decodeStream(fis, null, first);
			}
			StreamUtils.close(fis);

		} catch (FileNotFoundException e) {
		}
		return b;
	}

	
	public static Bitmap decodeFile(String file) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);

		Bitmap bitmap;
		// Fresh default options are passed here, so this decode runs at full size with no
		// sampling.
		bitmap = BitmapFactory.decodeFile(file, new BitmapFactory.Options());
		return bitmap;
	}

	public static Bitmap decodeFileScaled(String file, int targetW, int targetH) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		// Calculate inSampleSize
		options.inSampleSize = calcSampleSize(options, targetW, targetH);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		if (options.outWidth > 500) {
			options.inSampleSize = 4;
		}

		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(file, options);
		} catch (OutOfMemoryError e) {
			// Out of memory falls back to decodeFileSampled and its power-of-two sampling.
			bitmap = decodeFileSampled(new File(file));
		}

		return bitmap;
	}

	public static File saveBitmapPng(Bitmap bitmap, String name) {
		String path = "/mnt/sdcard//Android/data/VisageLab/files/";		
		File f = new File(path+"/" + name + ".png");
		// A null bitmap, or a file that cannot be created or written, gives null.
		if (bitmap != null) {
			try {
				f.createNewFile();
				FileOutputStream fos = null;
				fos = new FileOutputStream(f);
				// PNG is lossless, so compress ignores the quality value of 100.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				f = null;
			} catch (IOException e) {
				e.printStackTrace();
				f = null;
			}
		} else
			f = null;

		return f;
	}
	
	/**
	 * For URIs without a file scheme, reads the media DATA column from the first row of the query.
	 * No row gives null. URIs containing "file:/" map to one fixed temp image path instead.
	 */
	public static String getRealPathFromUri(Context context, Uri contentUri) {
		String realPath = null;
		
		if (!contentUri.toString().contains("file:/")) {
			String[] proj = { MediaStore.Images.Media.DATA };

			Cursor cursor = context.getContentResolver()
					.query(contentUri, proj, null, null, null);

			if (cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(
				      MediaStore.Images.Media.DATA);
				realPath = cursor.getString(column_index);
			}
			cursor.close();
		}
		else realPath = "storage/sdcard0/Android/data/VisageLab/files/temp_image.jpg";
		
		return realPath;
	}
	
	/**
	 * The mode string selects a transformation and an output name. Each branch replaces bitmap
	 * with a new one, and the last step writes the result into the files folder. The target size
	 * from getTargetSize is used only by the "send" branch.
	 */
	public static void saveProcessedImage(Context context, Bitmap bitmap, String mode, int degree) {
		
		int targetSize = ImageUtils.getTargetSize(context);		
		
		double downScaleResult = 1.0;
		double scale = 1.0;
		
		File storageDir = new File("/mnt/sdcard//Android/data/" + "VisageLab" + "/files/");
		// The folder is created first so that the FileOutputStream below can open its file.
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}

		String nameBitmap = null;

		if (mode == "last") {
			Bitmap srcBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.woman_index_little)).getBitmap();

			double lastWidth = 0;
			double lastHeight = 0;

			// Keeps the aspect ratio while matching the longer side to the bundled drawable's
			// width or height, then takes a third. For a 1200x800 bitmap and a 300-wide drawable:
			// ratio 1.5, so 300x200, then 100x66.
			if (bitmap.getWidth() > bitmap.getHeight()) {
				double koefByWidth = (1.0 * bitmap.getWidth()) / (1.0 * bitmap.getHeight());
				scale = (1.0 * downScaleResult) * koefByWidth;
				lastWidth = srcBitmap.getWidth();
				lastHeight = lastWidth / scale;
			}

			if (bitmap.getWidth() < bitmap.getHeight()) {
				double koefByHeight = (1.0 * bitmap.getHeight()) / (1.0 * bitmap.getWidth());
				scale = 1.0 * downScaleResult * koefByHeight;
				lastHeight = srcBitmap.getHeight();
				lastWidth = lastHeight / scale;
			}

			if (bitmap.getWidth() == bitmap.getHeight()) {
				lastWidth = srcBitmap.getWidth();
				lastHeight = lastWidth;
			}

			// A recycled input cannot be scaled, so a stored send.png is decoded instead, at a
			// third of its size.
			if (bitmap != null & bitmap.isRecycled() ) {
				String path = storageDir + "//send.png";
				bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), BitmapFactory.decodeFile(path).getWidth() / 3,
						BitmapFactory.decodeFile(path).getHeight() / 3, true);
			}

			bitmap = Bitmap.createScaledBitmap(bitmap, (int) lastWidth / 3, (int) lastHeight / 3, true);
			nameBitmap = "last_used_photo.jpeg";
		}

		if (mode == "send") {
			Matrix rotateMatrix = new Matrix();
			rotateMatrix.setRotate(degree);

			double lastWidth = 0;
			double lastHeight = 0;

			// Sets the longer side to the target size and keeps the ratio, then halves both sides
			// and rotates by degree. With target 1700 and a 3000x2000 bitmap: 1700x1133, then
			// 850x566. A square input instead becomes 1700/3 - 10 = 556, halved to 278x278.
			if (bitmap.getWidth() > bitmap.getHeight()) {
				double koefByWidth = (1.0 * bitmap.getWidth()) / (1.0 * bitmap.getHeight());
				scale = (1.0 * downScaleResult) * koefByWidth;
				lastWidth = targetSize;
				lastHeight = lastWidth / scale;
			}

			if (bitmap.getWidth() < bitmap.getHeight()) {
				double koefByHeight = (1.0 * bitmap.getHeight()) / (1.0 * bitmap.getWidth());
				scale = (1.0 * downScaleResult) * koefByHeight;
				lastHeight = targetSize;
				lastWidth = lastHeight / scale;
			}

			if (bitmap.getWidth() == bitmap.getHeight()) {
				scale = 1.0 * targetSize;
				lastWidth = (int) scale / 3 - 10;
				lastHeight = lastWidth;
			}

			Bitmap srcBitmap = Bitmap.createScaledBitmap(bitmap, (int) lastWidth / 2, (int) lastHeight / 2, true);
			bitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), rotateMatrix, true);
			nameBitmap = "send.jpeg";

		}

		if (mode == "crop") {
			// Adds the 5 px white border with a slight -1 degree tilt, then applies the requested
			// rotation on top.
			Bitmap withBorder = addBorderAndRotate(bitmap, -1);
			Matrix rotateMatrixBadDevices = new Matrix();
			rotateMatrixBadDevices.postRotate(degree);
			bitmap = Bitmap.createBitmap(withBorder, 0, 0, withBorder.getWidth(), withBorder.getHeight(), rotateMatrixBadDevices, true);
			nameBitmap = "crop.jpeg";
		}

		if (mode == "cropEffect") {
			Bitmap withBorder = addBorderAndRotate(bitmap, -1);
			Matrix rotateMatrixBadDevices = new Matrix();
			rotateMatrixBadDevices.postRotate(degree);
			bitmap = Bitmap.createBitmap(withBorder, 0, 0, withBorder.getWidth(), withBorder.getHeight(), rotateMatrixBadDevices, true);
			nameBitmap = "crop_ef.jpeg";
		}

		if (mode == "result_bitmap") {
			Matrix rotateMatrixBadDevices = new Matrix();		
			// An identity matrix, so this is a plain full copy of the bitmap before writing.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrixBadDevices, true);
			nameBitmap = "result.jpeg";
		}
		
		if (mode == "rect") {
			Matrix rotateMatrixBadDevices = new Matrix();		
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrixBadDevices, true);
			nameBitmap = "rect.jpeg";
		}

		String file = storageDir + "/" + nameBitmap;
		OutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
			
			// Every mode is encoded as PNG, so the quality value of 75 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 75, fOut);
			StreamUtils.close(fOut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static void setCachedBitmap(Bitmap bitmap) {
		ImageUtils.cachedBitmap = bitmap;
	}
	
	/**
	 * Copies in 10 KB chunks until read returns no bytes. Both streams are closed, including the
	 * caller's input stream. The nested finally closes the output even if closing the input
	 * throws.
	 */
	public static void copyStreamToFile(InputStream in, File outFile) throws IOException {
		OutputStream out = new FileOutputStream(outFile);
		try {
			byte[] buf = new byte[10240];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

		} finally {
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}

	/**
	 * Starts from the smaller of the two rounded axis ratios, then increases by one until the
	 * sampled area is no more than twice the requested area. For 4000x1000 and a 1000x1000
	 * request, the ratios are 1 and 4, so it starts at 1. The area 4,000,000 exceeds 2,000,000, so
	 * the loop moves to 2, giving 1,000,000. The result need not be a power of two.
	 */
	public static int calcSampleSizeByArea(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and width
			inSampleSize = Math.round((float)height / (float)reqHeight);

			int widthSampleSize = Math.round((float)width / (float)reqWidth);
			if (inSampleSize >= widthSampleSize) {
				inSampleSize = widthSampleSize;
			}

			float area = width * height;
			float reqArea = reqWidth * reqHeight * 2;

			while ((area / (inSampleSize * inSampleSize)) > reqArea) {
				inSampleSize++;
			}
		}

		return inSampleSize;
	}
	
	public static void setProgress(Integer progress) {
		ImageUtils.progress = progress;
	}

	/**
	 * Copies in 1 KB chunks and replaces any existing target. Errors are printed to standard
	 * output and never thrown, so callers cannot tell whether the copy succeeded.
	 */
	public static void copyFile(String oldPath, String newPath) {
		try {
			int byteread = 0;
			File oldfile = new File(oldPath);
			File newfile = new File(newPath);

			InputStream inStream = new FileInputStream(oldfile);
			FileOutputStream fs = new FileOutputStream(newfile);
			byte[] buffer = new byte[1024];
			while ((byteread = inStream.read(buffer)) > 0) {
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();
			System.out.println("File copied.");
		} catch (FileNotFoundException e) {
			// A missing source or an unopenable target is only printed, as other I/O errors are.
			System.out.println(e.getMessage() + " in the specified directory.");
		} catch (IOException e) {
			System.out.println(e.getMessage());

		}

	}

	// / ENV UTILS

	public static boolean isExternalStorageMounted() {

		// Only the fully mounted state counts; read-only media return false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

	}

	/**
	 * A network that is still connecting counts as available. No active network, or a disconnected
	 * one, is logged and gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conn.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

			result = true;

		} else {

			Log.e(logTag, "checkConnection - no connection found");
		}

		return result;
	}

	public static int getTargetSize(Context context) {		
		Resources res = context.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		int resultTargetSize = 0;
		int width = metrics.widthPixels;
		// Uses the display width in pixels in the current orientation: 480 or more gives 1700,
		// anything narrower gives 1400.
		if (width >= 480) {
			resultTargetSize = 1700;
		} else {
			if (width < 480) {
				resultTargetSize = 1400;
			}
		}
		return resultTargetSize;
	}
	
	/**
	 * Halves the size until both sides fall below 1024, doubling the sample size each time. For
	 * 3000x2000: 1500x1000, then 750x500, so the sample size is 4. An undecodable file yields null
	 * from the final decode.
	 */
	public static Bitmap decodeFileTo1024(String file) {
		Bitmap b = null;

		int scale = 1;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, o);

		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		while (true) {
			if ((width_tmp >= 1024) || (height_tmp >= 1024)) {
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			} else
				break;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		b = BitmapFactory.decodeFile(file, o2);

		return b;
	}
	
	/**
	 * The same halving loop with a 500 limit. For 1200x900: 600x450, where 600 is still not below
	 * 500, then 300x225, so the sample size is 4.
	 */
	public static Bitmap decodeFileTo500(String file) {
		Bitmap b = null;

		int scale = 1;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, o);

		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		while (true) {
			if ((width_tmp >= 500) || (height_tmp >= 500)) {
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			} else
				break;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		b = BitmapFactory.decodeFile(file, o2);

		return b;
	}
	
	public static void createFilesDir(){
		String pDirTarget = "/mnt/sdcard//Android/data/VisageLab/files/";
		File storageDir = new File(pDirTarget);
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
	}

	public static void setCameraFile(File cameraFile) {
		ImageUtils.cameraFile = cameraFile;
	}

	public static File getCameraFile() {
		return cameraFile;
	}

	/**
	 * Fills dataPathFormat with a fixed folder name. Nothing is created on disk here.
	 */
	public static File getAppFilesDir(Context context) {
		return new File(String.format(dataPathFormat, "VisageLab"));
	}

	/**
	 * Creates the folder and an empty temp file when they are missing. A creation failure is only
	 * logged, and the File is returned anyway.
	 */
	public static File getTempImageFile(Context context) {
		File tmpDir = getAppFilesDir(context);

		if (!tmpDir.exists()) {
			tmpDir.mkdirs();
		}

		File tmpImageFile = new File(tmpDir, "temp_image.jpg");
		if (!tmpImageFile.exists()) {
			try {
				tmpImageFile.createNewFile();
			} catch (IOException e) {
				Log.w(logTag, e.getMessage(), e);
			}
		}

		return tmpImageFile;
	}

	public static Integer getProgress() {
		return progress;
	}
	
	public static boolean isUrlReachable(String imageUrl) 
    { 
        boolean reachable = false;
        
            try 
            { 
                // setFollowRedirects is static, so this turns off redirect following for every
                // HttpURLConnection in the process, not just this one.
                HttpURLConnection.setFollowRedirects(false); 
                HttpURLConnection con =  (HttpURLConnection) new URL(imageUrl).openConnection();
                // A HEAD request fetches only the status. Only 200 counts as reachable, so a
                // redirect or any other code gives false.
                con.setRequestMethod("HEAD"); 
                if (android.os.Build.VERSION.SDK != null && android.os.Build.VERSION.SDK_INT > 13) {
                	con.setRequestProperty("Connection", "close"); 
                }
                
                try
                {
                	reachable = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
                }catch(EOFException e)
                {
                	e.printStackTrace();
                }

            } 
            catch (Exception e) 
            { 
            	e.printStackTrace();
                reachable = false;
            } 
        
        return reachable; 
    }
	
	/**
	 * Reads the developer setting, with 0 as the default when it is absent. Only the exact value 1
	 * returns true.
	 */
	public static boolean isAlwaysFinishActivitiesEnabled(Context context) {
		int i = 0;
	    boolean bool = false;
	    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	        i = Settings.System.getInt(context.getContentResolver(),
	            Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
	    } else {
	        i = Settings.System.getInt(context.getContentResolver(),
	        	Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
	    }
	    if (i == 1) {
	        bool = true;
	    }
	    return bool;
	}
}
