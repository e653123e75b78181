/*
 * Talks to the retouching server over HttpURLConnection. process() posts either the JPEG bytes or
 * an empty body with a url parameter, then parses the JSON answer into a ProcessResult;
 * downloadResult() later fetches the result image into a fresh file. An instance tracks its
 * request in progress in a volatile field, so cancel() from another thread can disconnect it and
 * make the blocked call fail. Every connection is made through open(), which sets redirects and
 * both timeouts.
 */
package to.pho.visagelab.api;

import android.content.Context;
import android.net.Uri;

import com.psoft.photobeautifier.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import to.pho.visagelab.bitmaps.ImageUtils;
import to.pho.visagelab.errors.ServerException;

/**
 * HTTP client of the retouching server whose base URL is R.string.server_url: sends a photo, or
 * the remote URL of one, to be processed, and downloads the result.
 */
public class VisageClient {
	/**
	 * downloadResult writes its files here; VisageUploader uses the same directory for send.jpeg.
	 */
	private static final String FILES_DIR = "/mnt/sdcard//Android/data/VisageLab/files/";
	/**
	 * Milliseconds: 15 s to connect and 120 s between reads while the server processes.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 120000;

	private final String baseUrl;
	/**
	 * Set only while process() runs and cleared in its finally; cancel() reads it from another
	 * thread, hence volatile.
	 */
	private volatile HttpURLConnection connection;

	public VisageClient(Context context) {
		// The base URL is used as a plain prefix with "process?..." appended directly, so it must
		// end where a path segment can follow.
		baseUrl = context.getString(R.string.server_url);
	}

	/**
	 * Processes the image file photo, or, when sourceUrl is given, the image the server holds at
	 * that URL. A refusal is thrown as ServerException whose message is the server's error code
	 * ("no_face", "url_not_found", or "http_" and the status when the answer names none).
	 */
	public ProcessResult process(File photo, String sourceUrl, boolean skin, boolean eye,
			boolean teeth, boolean shine, boolean wrinkle, boolean color, String effect)
			throws IOException {
		// Example: skin and teeth on, the rest off, gives
		// <base>process?skin=1&eye=0&teeth=1&shine=0&wrinkle=0&color=0. Then &effect= and &url=
		// are added when given, both URL-encoded.
		StringBuilder url = new StringBuilder(baseUrl).append("process?skin=").append(flag(skin))
				.append("&eye=").append(flag(eye)).append("&teeth=").append(flag(teeth))
				.append("&shine=").append(flag(shine)).append("&wrinkle=").append(flag(wrinkle))
				.append("&color=").append(flag(color));
		// An empty effect is left out, just like null.
		if (effect != null && effect.length() > 0) {
			url.append("&effect=").append(URLEncoder.encode(effect, "UTF-8"));
		}
		if (sourceUrl != null) {
			url.append("&url=").append(URLEncoder.encode(sourceUrl, "UTF-8"));
		}
		// The photo is opened first, so a missing file fails before any request is made.
		InputStream body = sourceUrl == null ? new FileInputStream(photo) : null;
		HttpURLConnection conn = null;
		try {
			conn = open(url.toString());
			connection = conn;
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (body != null) {
				conn.setRequestProperty("Content-Type", "image/jpeg");
				// Fixed-length mode sends the exact byte count up front. With a url instead of a
				// photo the body has length 0, but the request is still a POST.
				conn.setFixedLengthStreamingMode(photo.length());
			} else {
				conn.setFixedLengthStreamingMode(0);
			}
			OutputStream out = conn.getOutputStream();
			try {
				if (body != null) {
					copy(body, out);
				}
			} finally {
				out.close();
			}
			// Statuses of 400 and above answer on the error stream; getResponseCode also completes
			// the upload.
			int code = conn.getResponseCode();
			String answer = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
			try {
				JSONObject json = new JSONObject(answer);
				// The ServerException thrown here is not a JSONException, so it passes the catch
				// below. A non-200 answer without an error field becomes http_ plus the status,
				// e.g. http_503.
				if (code != HttpURLConnection.HTTP_OK) {
					throw new ServerException(json.optString("error", "http_" + code));
				}
				return new ProcessResult(json.getString("source"),
						Uri.parse(json.getString("result")), json.getString("points"));
			} catch (JSONException e) {
				// Reached for an empty or non-JSON body, or a 200 answer lacking source, result or
				// points. For example, a missing points field gives http_200.
				throw new ServerException("http_" + code);
			}
		} finally {
			if (body != null) {
				body.close();
			}
			// Cleared before disconnecting, so a late cancel() finds nothing to abort.
			connection = null;
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Aborts the request in progress, if any; it then fails with an IOException. */
	public void cancel() {
		// Copied to a local so the field cannot turn null between the check and the call.
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * Downloads the result image into the files dir under a new name (result_*.jpeg). Any failure
	 * is thrown as FileNotFoundException.
	 */
	public static File downloadResult(ProcessResult result) throws FileNotFoundException {
		if (result == null || result.resultUri == null) {
			throw new FileNotFoundException("no result to download");
		}
		File file = null;
		try {
			HttpURLConnection conn = open(result.resultUri.toString());
			try {
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new FileNotFoundException(result.resultUri + ": HTTP " + code);
				}
				File dir = new File(FILES_DIR);
				dir.mkdirs();
				// createTempFile picks a unique name, so earlier results are never overwritten.
				file = File.createTempFile("result_", ".jpeg", dir);
				ImageUtils.copyStreamToFile(conn.getInputStream(), file);
				return file;
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			// Removes a partly written file. file is still null when the failure came before
			// createTempFile.
			if (file != null) {
				file.delete();
			}
			// The non-200 FileNotFoundException thrown above also lands here and is passed on
			// unchanged. Other IOExceptions are wrapped, keeping the cause.
			if (e instanceof FileNotFoundException) {
				throw (FileNotFoundException) e;
			}
			FileNotFoundException failure = new FileNotFoundException(result.resultUri + ": " + e);
			failure.initCause(e);
			throw failure;
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// ImageUtils.isUrlReachable turns redirects off for every connection; turn them on here.
		conn.setInstanceFollowRedirects(true);
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			// getErrorStream can give null when no body was sent. The "" returned then makes the
			// JSON parse fail into http_ plus the status.
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			copy(in, bytes);
		} finally {
			in.close();
		}
		return bytes.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		// read returns -1 at end of stream, which ends the loop; the callers close both streams.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
	}

	private static String flag(boolean on) {
		return on ? "1" : "0";
	}
}
