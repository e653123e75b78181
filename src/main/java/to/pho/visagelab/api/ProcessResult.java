/*
 * Immutable value that VisageClient.process builds from the server's JSON fields source, result
 * and points. VisageUploader copies it into AppConfig and hands it to CropTask.
 */
package to.pho.visagelab.api;

import android.net.Uri;

/**
 * The retouching server's answer to one request: the photo it processed, the retouched result and
 * the face points found on the photo.
 */
public class ProcessResult {
	/** Remote URL of the processed photo (the stored upload, or the URL that was sent). */
	public final String sourceUrl;
	/** Remote URL of the retouched image. */
	public final Uri resultUri;
	/** Face points in source pixels, "(x,y),(x,y),...". */
	public final String points;

	/**
	 * Stores the three values as given; nothing is checked or parsed here.
	 */
	public ProcessResult(String sourceUrl, Uri resultUri, String points) {
		this.sourceUrl = sourceUrl;
		this.resultUri = resultUri;
		this.points = points;
	}
}
