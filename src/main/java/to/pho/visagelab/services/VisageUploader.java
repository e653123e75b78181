/*
 * Runs one retouching request at a time on a worker thread. onStartCommand cancels any older
 * request, captures the intent's extras and starts an UploadTask whose run always ends in
 * finished(). The task calls processImage, which prepares the photo, calls VisageClient.process,
 * stores the answer in AppConfig and waits for a CropTask. Which request is current is decided by
 * the identity of the task and crop threads. cancel() clears them, aborts the client's connection
 * and interrupts the worker, and broadcasts and shared writes first check that they run on a
 * current thread.
 */
package to.pho.visagelab.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.psoft.photobeautifier.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import to.pho.visagelab.api.ProcessResult;
import to.pho.visagelab.api.VisageClient;
import to.pho.visagelab.bitmaps.AppConfig;
import to.pho.visagelab.bitmaps.BitmapLoader;
import to.pho.visagelab.bitmaps.ImageUtils;
import to.pho.visagelab.errors.ErrorCodeStore;
import to.pho.visagelab.errors.InvalidRequestException;
import to.pho.visagelab.errors.ServerException;
import to.pho.visagelab.prefs.AppPreferences;

/**
 * Sends the photo of its start intent, or the remote URL of one, to the retouching server and
 * broadcasts the outcome. A start from the result screen carries an "effect" extra and is answered
 * with the *Tab broadcasts (sendBroadcast); any other start through LocalBroadcastManager.
 * Stopping the service cancels the request, and nothing is broadcast for it afterwards.
 */
public class VisageUploader extends Service {
	/**
	 * processImage expects the photo for sending at send.jpeg here and deletes name.png from here.
	 */
	private static final String FILES_DIR = "/mnt/sdcard//Android/data/VisageLab/files/";

	/** Remote URL of the image to process again ("time_url"); wins over the data when set. */
	String timeUrl;
	/** True for a request from the result screen, answered with the *Tab broadcasts. */
	boolean useLocalUri;
	/** The effect to apply ("effect" extra), null when the start intent has none. */
	String effect;

	/**
	 * Start intent of the current request; processImage reads its boolean option extras.
	 */
	private Intent request;
	/**
	 * Worker of the current request, null when none runs. It is volatile because isCurrent reads
	 * it outside the lock.
	 */
	private volatile Thread task;
	/**
	 * The CropTask started for the current request. It counts as current too, so its broadcasts go
	 * out.
	 */
	private volatile Thread crop;
	/**
	 * Client to abort on cancel; processImage sets it under the lock.
	 */
	private volatile VisageClient client;

	@Override
	public IBinder onBind(Intent intent) {
		return new UploadBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent only stops this start.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		synchronized (this) {
			// A new request replaces one still running.
			cancel();
			request = intent;
			timeUrl = intent.getStringExtra("time_url");
			effect = intent.getStringExtra("effect");
			useLocalUri = intent.hasExtra("effect");
			task = new UploadTask(this, intent.getData(), effect, false, !useLocalUri, true,
					false, false, false, false, useLocalUri ? "tab" : null, false) {
				@Override
				public void run() {
					// The finally makes finished() run however the upload ends, exceptions
					// included.
					try {
						super.run();
					} finally {
						finished(this, startId);
					}
				}
			};
			task.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		synchronized (this) {
			// Aborts the request in progress; its threads then see isCurrent as false.
			cancel();
		}
		super.onDestroy();
	}

	/**
	 * Sends uri (a file path, file: or content: photo, or an http URL), or timeUrl when set, to the
	 * server with the start intent's options and effect, records the answer in AppConfig and hands
	 * it to CropTask. keepOriginal (a start from the main screen) also keeps the photo as name.png,
	 * which ImageLoadRunnable makes the last used photo once a result arrives, or records a URL as
	 * the last used source; showProgress broadcasts
	 * "progress" once the server has answered. The other flags are not used.
	 */
	void processImage(Uri uri, String timeUrl, boolean forceReupload, boolean keepOriginal,
			boolean showProgress, boolean notifyUser, boolean isSilent, boolean deleteAfter,
			boolean wifiOnly, String tag, boolean async)
			throws InvalidRequestException, IOException, InterruptedException {
		// Read once up front, since a new start may replace request and effect while this call
		// runs.
		Intent req = request;
		String fx = effect;
		VisageClient visage = new VisageClient(this);
		// Under the lock, so a request replaced before this point cannot clear the error text or
		// take the client slot.
		synchronized (this) {
			checkCurrent();
			client = visage;
			ErrorCodeStore.setCode("");
		}
		try {
			String scheme = uri == null ? null : uri.getScheme();
			String sourceUrl = null;
			// A non-empty timeUrl wins, then an http(s) uri; otherwise the uri must be a plain
			// path or a file: or content: photo. Example: a content: uri with no timeUrl keeps
			// sourceUrl null and sends the photo bytes.
			if (timeUrl != null && timeUrl.length() > 0) {
				sourceUrl = timeUrl;
			} else if ("http".equals(scheme) || "https".equals(scheme)) {
				// a model, or an earlier upload (model=true or send=true)
				sourceUrl = uri.toString();
			} else if (uri == null || uri.toString().length() == 0) {
				throw new InvalidRequestException("No photo and no URL to process");
			} else if (scheme != null && !"file".equals(scheme) && !"content".equals(scheme)) {
				throw new InvalidRequestException("Unsupported photo " + uri);
			}

			File photo = null;
			AppPreferences prefs = new AppPreferences(this);
			if (sourceUrl == null) {
				ImageUtils.createFilesDir();
				int size = ImageUtils.getTargetSize(this);
				// The local photo is decoded within the target size in both dimensions and then
				// re-encoded as send.jpeg for upload.
				Bitmap bitmap = BitmapLoader.loadBitmap(this, uri, size, size);
				if (bitmap == null) {
					throw new FileNotFoundException("Cannot read the photo " + uri);
				}
				// Checked again after the slow decode, so a cancelled request writes no files.
				checkCurrent();
				if (keepOriginal) {
					ImageUtils.saveBitmapPng(bitmap, "name");
				}
				// BitmapLoader has already turned the photo upright.
				ImageUtils.saveProcessedImage(this, bitmap, "send", 0);
				photo = new File(FILES_DIR, "send.jpeg");
			} else if (keepOriginal) {
				// No photo of the user's own in this request: drop an old one.
				new File(FILES_DIR, "name.png").delete();
				prefs.setLastUsed(sourceUrl);
			}
			// Last check before the network call. After this, cancellation works through the
			// client's disconnect.
			checkCurrent();

			ProcessResult result;
			try {
				result = visage.process(photo, sourceUrl, req.getBooleanExtra("skin", false),
						req.getBooleanExtra("eye", false), req.getBooleanExtra("teeth", false),
						req.getBooleanExtra("shine", false), req.getBooleanExtra("wrinkle", false),
						req.getBooleanExtra("color", false), fx);
			} catch (ServerException e) {
				String message;
				// Only the two known refusals become a translated message stored for the Oops
				// screen. Any other code, such as http_500, is passed on raw.
				if ("no_face".equals(e.getMessage())) {
					message = getString(R.string.error_face_has_not_been_detected);
				} else if ("url_not_found".equals(e.getMessage())) {
					message = getString(R.string.url_not_found);
				} else {
					throw e;
				}
				// The check under the lock keeps a cancelled request from overwriting the message
				// of the request that replaced it.
				synchronized (this) {
					checkCurrent();
					ErrorCodeStore.setCode(message);
				}
				throw new ServerException(message);
			}
			if (showProgress) {
				broadcastProgress(100);
			}

			Thread cropTask;
			// AppConfig is written and the crop thread published in one locked step, so a cancel
			// cannot fall between them.
			synchronized (this) {
				checkCurrent();
				AppConfig.setSourcePhotoUrl(result.sourceUrl);
				AppConfig.setFacePoints(result.points);
				AppConfig.setResultUrl(result.resultUri.toString());
				cropTask = new CropTask(this, result);
				crop = cropTask;
				cropTask.start();
			}
			// Waiting keeps the service alive until the result is broadcast.
			cropTask.join();
		} catch (RuntimeException e) {
			// Other runtime failures are wrapped so the caller sees an IOException; only a
			// NullPointerException escapes unwrapped.
			if (e instanceof NullPointerException) {
				throw e;
			}
			throw new IOException(e);
		}
	}

	/**
	 * Result for a start without an effect, sent in-process with the remote URL and the local file
	 * path.
	 */
	void broadcastResult(Uri resultUri, File result) {
		sendLocal(new Intent("result").putExtra("uri", resultUri.toString())
				.putExtra("content", result.getPath()));
	}

	/**
	 * Result for a start with an effect, sent as a broadcast limited to this app's package.
	 */
	void broadcastResultTab(Uri resultUri, File result) {
		sendGlobal(new Intent("result_tabgallery").putExtra("uri_result", resultUri.toString())
				.putExtra("content_result", result.getPath()));
	}

	void broadcastException(Throwable e) {
		sendLocal(new Intent("exception").putExtra("content", e));
	}

	void broadcastExceptionTab(Throwable e) {
		sendGlobal(new Intent("exception_tabgellary").putExtra("content_tab", e));
	}

	/**
	 * Example: a start with an effect gets a package broadcast with content_tab=100, any other
	 * start a local broadcast with content=100.
	 */
	private void broadcastProgress(int percent) {
		if (useLocalUri) {
			sendGlobal(new Intent("progress").putExtra("content_tab", percent));
		} else {
			sendLocal(new Intent("progress").putExtra("content", percent));
		}
	}

	private void sendLocal(Intent intent) {
		if (isCurrent()) {
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}

	private void sendGlobal(Intent intent) {
		if (isCurrent()) {
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	}

	/** True on the threads of the request in progress; a cancelled one broadcasts nothing. */
	private boolean isCurrent() {
		// cancel() and finished() null both fields, so the threads of an old request stop
		// matching.
		Thread thread = Thread.currentThread();
		return thread == task || thread == crop;
	}

	private void checkCurrent() throws InterruptedException {
		// Thread.interrupted clears the flag while testing it, so the interrupt is consumed into
		// the exception thrown here.
		if (Thread.interrupted() || !isCurrent()) {
			throw new InterruptedException("request cancelled");
		}
	}

	private void cancel() {
		// Always called with the lock held. The client disconnect unblocks a network call, and the
		// interrupt unblocks join on the worker.
		Thread running = task;
		task = null;
		crop = null;
		if (client != null) {
			client.cancel();
			client = null;
		}
		if (running != null) {
			running.interrupt();
		}
	}

	private synchronized void finished(Thread thread, int startId) {
		// A worker that was replaced and finishes late leaves its successor's fields and the
		// service alone. stopSelf(startId) also stops only when startId is the latest start.
		if (task == thread) {
			task = null;
			crop = null;
			client = null;
			stopSelf(startId);
		}
	}
}
