/*
 * Opens an image from a file path, content URI or http(s) URL and decodes it downsampled, then
 * optionally scaled and rotated to fit a target size. loadBitmap opens a stream once just to read
 * the bounds and closes it, then derives inSampleSize from the bounds and the rotation given by
 * OrientationUtils. decodeWithRetry reopens the stream for the full decode and, on
 * OutOfMemoryError, raises the sample size and tries again. openStream picks an opener by URI
 * scheme; every opener returns null on failure, and loading then ends with null.
 */
package to.pho.visagelab.bitmap;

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

import to.pho.visagelab.bitmaps.OrientationUtils;
import to.pho.visagelab.bitmaps.StreamUtils;

public class BitmapLoader { 
	
	/**
	 * Divides each source side by its target, takes the larger ratio and rounds up; e.g. 4000x3000
	 * into 1200x1200 gives max(3.33, 2.5) = 3.33, so 4. Orientations other than 0 and 180 swap the
	 * source sides because the image is rotated after decoding. BitmapFactory may round the sample
	 * size down to a power of two.
	 */
	private static int computeSampleSize(int width, int height, int targetWidth,
			int targetHeight, int orientation) {
		double widthRatio = (double) width;
		double heightRatio = (double) height;

		if (orientation != 0 && orientation != 180) {
			widthRatio = (double) height;
			heightRatio = (double) width;

		}

		return (int) Math.ceil(Math.max((widthRatio / (double) targetWidth),
				(heightRatio / (double) targetHeight)));
	}

	public static Bitmap loadBitmap(Context context, Uri imageUri,
			int targetWidth, int targetHeight) {
		InputStream imageStream = openStream(context, imageUri);
		if (imageStream != null) {
			int orientation = OrientationUtils.getRotation(context, imageUri);
			int[] bounds = new int[2];
			// Reading the bounds consumes the stream, which is why it is closed here and reopened
			// for the real decode.
			boolean readBounds = readImageBounds(imageStream, bounds);
			StreamUtils.close(imageStream);
			if (readBounds) {
				int sampleSize = 1;
				// A negative target leaves the sample size at 1; the targets are enlarged by 1.2
				// so the decode keeps a margin above the final size, e.g. 1000x1000 is sampled
				// against 1200x1200.
				if(targetWidth >= 0 && targetHeight >=0) {
					sampleSize = computeSampleSize(bounds[0], bounds[1], (int)(targetWidth*1.2), (int)(targetHeight*1.2), orientation);
				}
				BitmapFactory.Options decodeOptions = createDecodeOptions();
				decodeOptions.inSampleSize = sampleSize;
				return decodeWithRetry(context, imageUri, decodeOptions, targetWidth, targetHeight, orientation, 0);
			}
		}
		return null;
	}
	
	/**
	 * Allows 21 attempts, i from 0 through 20, each reopening the stream; the result is null if
	 * the stream cannot be opened or every attempt runs out of memory.
	 */
	static Bitmap decodeWithRetry(Context c, Uri u, BitmapFactory.Options opts, int tw, int th, int o, int i) {
		Bitmap result = null;
		if(i <= 20) {		
			InputStream is = BitmapLoader.openStream(c, u);
			if(is != null) {
				Bitmap srcBmp = null;
				try {				
					srcBmp = BitmapFactory.decodeStream(is, null, opts);
					StreamUtils.close(is);
					// Scaling and rotation happen only when both targets are positive; otherwise
					// the decoded bitmap is returned as is, without applying the orientation.
					if(srcBmp != null && tw > 0 && th > 0) {								
						result = BitmapScaler.scaleBitmap(srcBmp, tw, th, o);
						// scaleBitmap returns the same instance when nothing needs changing, so
						// the source is recycled only when a new bitmap was made.
						if(srcBmp != result) {
							srcBmp.recycle();
						}
					} else {
						result = srcBmp;
					}
				} catch(OutOfMemoryError e) {
					// Release resources and retry with a larger inSampleSize
					StreamUtils.close(is);
					if(srcBmp != null) srcBmp.recycle();
					// Each retry raises the sample size by one, e.g. 4 becomes 5, which shrinks
					// the decoded pixel count.
					opts.inSampleSize++;
					result = decodeWithRetry(c, u, opts, tw, th, o, i+1);
				}
			}
		}
		return result;
	}

	static BitmapFactory.Options createDecodeOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false keeps the decoded size independent of screen density, and ARGB_8888 keeps
		// full 32-bit colour.
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inDither = false;
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[16 * 1024];
		return options;
	}

	static InputStream openContentStream(Context context, Uri imageStreamUri) {
		InputStream imageStream = null;
		try {
			// A missing or unreadable content URI is logged and yields null.
			imageStream = context.getContentResolver().openInputStream(
					imageStreamUri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return imageStream;
	}

	static InputStream openHttpStream(Uri imageStreamUri, int hops) {		
		URL url = null;
		try {
			url = new URL(imageStreamUri.toString());
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// Redirects are followed by hand below, so each hop goes through openHttpStream again, up
		// to 20 hops.
		urlConnection.setInstanceFollowRedirects(false);
		int responseCode;
		try {
			responseCode = urlConnection.getResponseCode();
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		// Only 301, 302 and 303 are treated as redirects, and the connection is closed before
		// following the Location header.
		if(responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
				responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
			String newUrl = urlConnection.getHeaderField("Location");
			urlConnection.disconnect();
			// A redirect without a Location header, or one arriving at hop 20, ends with null.
			if (newUrl == null || hops >= 20) {
				return null;
			}
			return openHttpStream(Uri.parse(newUrl), hops + 1);
		}		
		InputStream imageStream = null;
		try {
			// HttpURLConnection throws here for error status codes such as 404, so those also end
			// with null after logging.
			imageStream = urlConnection.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imageStream;
	}
	
	static InputStream openFileStream(String path) {
		FileInputStream fs = null;
		try {			
			// A missing file is logged and null is returned.
			fs = new FileInputStream(path);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return fs;
	}

	/**
	 * The bounds will be {@code width, height}, and left unchanged if the
	 * bounds read fails.
	 * 
	 * @param ms
	 * @param bounds
	 * @return true if the bounds were successfully read
	 */
	public static boolean readImageBounds(InputStream ms, int[] bounds) {
		boolean readSuccess;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Only the image header is parsed, with no pixel memory allocated; outWidth and outHeight
		// are filled in.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(ms, null, opt);
		// A stream that is not a decodable image leaves both sizes non-positive, so false is
		// returned and bounds are not touched.
		if (opt.outHeight > 0 && opt.outWidth > 0) {
			bounds[0] = opt.outWidth;
			bounds[1] = opt.outHeight;
			readSuccess = true;
		} else {
			readSuccess = false;
		}
		return readSuccess;
	}
	
	public static InputStream openStream(Context context, Uri uri) {
		if(uri != null) {
			String scheme = uri.getScheme();	
			// A URI with no scheme is treated as a plain file path; any other scheme, or a null
			// URI, returns null.
			if(scheme == null || "file".equals(scheme)) {
				return openFileStream(uri.getPath());
			} else if("content".equals(scheme)) {
				return openContentStream(context, uri);
			} else if("http".equals(scheme) || "https".equals(scheme)) {
				return openHttpStream(uri, 0);
			} 
		} 
		return null;
	}
}
