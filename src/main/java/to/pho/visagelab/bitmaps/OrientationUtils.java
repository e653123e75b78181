/*
 * Turns a photo's EXIF orientation tag into a rotation in degrees, reading the tag from a file
 * path or from a content stream and treating any failure as no rotation. It keeps no state. The
 * only resource it opens, the content stream, is closed in a finally through StreamUtils.
 */
package to.pho.visagelab.bitmaps;

import android.content.ContentResolver;
import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the rotation that a photo's EXIF data asks for.
 */
public class OrientationUtils {

    /**
     * Returns the clockwise rotation in degrees (0, 90, 180 or 270) stored in the EXIF orientation
     * tag of the image. Plain file paths and file: URIs are read from the file, content: URIs
     * through the content resolver. Any other URI (such as an http URL), a missing or unreadable
     * image, or an image without the tag gives 0.
     *
     * @param context used to open content: URIs
     * @param uri the image
     * @return the rotation in degrees
     */
    public static int getRotation(Context context, Uri uri) {
        if (uri == null) {
            return 0;
        }
        final String scheme = uri.getScheme();
        ExifInterface exif = null;
        InputStream is = null;
        try {
            // A uri without a scheme is taken as a plain path, e.g. Uri.parse("/sdcard/a.jpg").
            if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
                if (uri.getPath() != null) {
                    exif = new ExifInterface(uri.getPath());
                }
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                is = context.getContentResolver().openInputStream(uri);
                if (is != null) {
                    exif = new ExifInterface(is);
                }
            }
        } catch (IOException e) {
            // An unreadable image counts as upright instead of failing the caller.
            exif = null;
        } finally {
            // Runs on every path; StreamUtils.close ignores the null left when no stream was
            // opened.
            StreamUtils.close(is);
        }
        if (exif == null) {
            return 0;
        }
        // A missing tag reads as ORIENTATION_NORMAL and so gives 0.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            // Mirrored and transposed orientations also land here and give 0, not a rotation.
            default:
                return 0;
        }
    }
}
