package to.pho.visagelab.bitmaps;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapLoader {
	
	/**
	 * Returns null when the uri is null, has an unsupported scheme, cannot be opened, or its size
	 * cannot be read.
	 */
	public static Bitmap loadBitmap(final Context context, final Uri uri, int targetBitmapWidth, int targetBitmapHeight) {

		// Load bitmap from stream.
		Bitmap bitmap = null;
		// The stream is opened twice. The bounds-only decode consumes it, so it is closed here and
		// decodeWithRetry reopens the uri.
		InputStream is = openStream(context, uri);
		if (is != null) {
			// The rotation is read before decoding so the sample size can allow for a quarter
			// turn.
			final int degree = OrientationUtils.getRotation(context, uri);
			
            final int[] data = {0, 0};
			boolean success = readImageSize(is, data);
			StreamUtils.close(is);
			if(success){
				int imageWidth = data[0];
				int imageHeight = data[1];
				
				// The sample size is computed for a target 1.2 times the requested size
				int sampleTargetWidth = (int)((double)targetBitmapWidth*1.2);
				int sampleTargetHeight = (int)((double)targetBitmapHeight*1.2);
				
				
                // Sampling against 1.2 times the target keeps the decoded image above the target
                // before the exact final scale. E.g. 2400x1800 for 1000x1000 gives ratio 2.0,
                // sample 2 and 1200x900, where sampling against the plain target would give sample
                // 3 and 800x600.
                final int sampleSize = computeSampleSize(imageWidth, imageHeight, sampleTargetWidth,
                        sampleTargetHeight, degree);
                
                final BitmapFactory.Options options = createDecodeOptions();
                options.inSampleSize = sampleSize;
                bitmap = decodeWithRetry(context, uri, options, targetBitmapWidth, targetBitmapHeight, degree, 0);
			}
		}


		return bitmap;
	}

	static Bitmap decodeWithRetry(final Context context, final Uri uri, BitmapFactory.Options options,
					final int targetBitmapWidth, final int targetBitmapHeight, final int degree, int retry){
		
			// Each out-of-memory failure raises inSampleSize by one and reopens the stream, so
			// there are at most 21 decode attempts before null is returned.
			if(retry > 20){ // Give up after 20 retries
				return null;

			}
			Bitmap unScaledBitmap = null;
			InputStream is = openStream(context, uri);
			if( is != null){
				try{
					unScaledBitmap = BitmapFactory.decodeStream(is, null, options);
					StreamUtils.close(is);
					if( unScaledBitmap != null){
						Bitmap rotatedScaledBitmap = BitmapScaler.scaleAndRotate(unScaledBitmap, targetBitmapWidth, targetBitmapHeight, degree);
						// The decoded bitmap is recycled only when the scaler returned a new
						// object.
						if (unScaledBitmap != rotatedScaledBitmap) {
							unScaledBitmap.recycle();
						}
						return rotatedScaledBitmap;
					} else {
						return unScaledBitmap;
					}
					
				} catch (OutOfMemoryError err) {
					// Retry with a larger sample size
	 				StreamUtils.close(is);
					// The error can also come from scaleAndRotate after a successful decode, so
					// the decoded bitmap is freed before the retry. The retry changes the caller's
					// options object.
					if(unScaledBitmap!=null){
						unScaledBitmap.recycle();
					}
					options.inSampleSize++;
					return decodeWithRetry(context, uri, options, targetBitmapWidth, targetBitmapHeight, degree, 1+retry);
				}
			}
		return null;
		
	}
	
	private static int computeSampleSize(
			int imageWidth,
			int imageHeight,
			int targetBitmapWidth,
			int targetBitmapHeight,
			int degree){
		
		double ratioWidth;
		double ratioHeight;
		// Any nonzero rotation other than 180 counts as a quarter turn and swaps the image sides
		// against the target.
		if(degree != 0 && degree != 180){
			ratioWidth = (double) imageHeight / targetBitmapWidth;
			ratioHeight = (double) imageWidth / targetBitmapHeight;
		} else {
			ratioWidth = (double) imageWidth / targetBitmapWidth;
			ratioHeight = (double) imageHeight / targetBitmapHeight;

		}
		double ratio = Math.max(ratioWidth, ratioHeight);

		// Rounded up so the decoded size never exceeds the target on the limiting side. Images
		// already smaller than the target get a sample of 1.
		final int n = (int) Math.ceil(ratio);

		return n;
	}
	
	static InputStream openContentStream(final Context context, final Uri uri) {
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return is;
	}	
	
	static InputStream openHttpStream(final Uri uri, final int hops) {
		
		URL url;
		try {
			url = new URL(uri.toString());
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		}

		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection) url.openConnection();
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		// Redirects are followed by hand so a Location on another scheme, such as http to https,
		// is still followed. Each hop calls this method again, up to 20 hops.
		connection.setInstanceFollowRedirects(false);

		InputStream is;
		try {
			switch (connection.getResponseCode()) {
			case HttpURLConnection.HTTP_MOVED_PERM:
			case HttpURLConnection.HTTP_MOVED_TEMP:
			case HttpURLConnection.HTTP_SEE_OTHER:
	            //String representing the new location of the resource
	            String location = connection.getHeaderField("Location");
	            connection.disconnect();
	            if (location == null || hops >= 20) {
	                return null;
	            }

	            //repeat the process with the new url
	            return openHttpStream(Uri.parse(location), hops + 1);
			default:
	            is = connection.getInputStream();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return is;
	}

	static InputStream openFileStream(final String file) {
		InputStream is = null;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return is;
	}


    static BitmapFactory.Options createDecodeOptions() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Density scaling is off so the decoded size depends only on inSampleSize. The decoder
        // gets a 16 KB scratch buffer.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        return options;
    }
	
	/**
	 * Reads the dimensions of the image in the given stream without
	 * loading the actual image data.
	 * 
	 * @param is the stream containing the image.
	 * @param sizeDest the int array that will be filled with the width in its first entry 
	 * and the height in its second entry.
	 * @return true on success, false otherwise (e.g. on error)
	 */
	public static boolean readImageSize(final InputStream is, final int[] sizeDest) {
		// Consumes the stream. sizeDest is written only on success.
		boolean success = true;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);
		if (options.outHeight > 0 && options.outWidth > 0) {
			sizeDest[0] = options.outWidth;
			sizeDest[1] = options.outHeight;
		} else { // failed to read image size
			success = false;
		}
		return success;
	}
	
	public static InputStream openStream(Context context, Uri uri) {
		InputStream is = null;
		
		if (uri != null) {
			final String scheme = uri.getScheme();
			// A uri without a scheme is treated as a plain file path. Schemes other than file,
			// content, http and https yield null.
			if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
				is = openFileStream(uri.getPath());
			} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				is = openContentStream(context, uri);
			} else if ("http".equals(scheme) || "https".equals(scheme)) {
				is = openHttpStream(uri, 0);
			}
		}
		return is;
	}
}
