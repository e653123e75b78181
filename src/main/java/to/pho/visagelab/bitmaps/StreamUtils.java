/*
 * Closes streams without letting a null or a close failure reach the caller, for use in finally
 * blocks such as the one in OrientationUtils.getRotation.
 */
package to.pho.visagelab.bitmaps;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers for streams.
 */
public class StreamUtils {

    /**
     * Closes the given stream quietly: null is ignored and a failure to close is swallowed.
     *
     * @param closeable the stream to close, may be null
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do: the stream is no longer used
        }
    }
}
