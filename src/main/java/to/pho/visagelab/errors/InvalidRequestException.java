/*
 * Checked exception that VisageUploader throws when a start carries neither a usable photo nor a
 * URL.
 */
package to.pho.visagelab.errors;

/**
 * A request the uploader cannot make, such as a photo it cannot read or a missing source.
 */
public class InvalidRequestException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidRequestException(String message) {
        super(message);
    }
}
