/*
 * Thrown by VisageClient with the server's error code as its message, and thrown again by
 * VisageUploader with the translated text.
 */
package to.pho.visagelab.errors;

import java.io.IOException;

/**
 * The retouching server refused a request (for example no face found, or a source URL it does not
 * hold). It is an IOException, so the upload task broadcasts it like any other transfer failure.
 */
public class ServerException extends IOException {

    private static final long serialVersionUID = 1L;

    public ServerException(String message) {
        super(message);
    }
}
