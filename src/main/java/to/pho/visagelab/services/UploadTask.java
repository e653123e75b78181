/*
 * Runs uploader.processImage on its own thread, using the options captured at construction. Each
 * caught failure is printed and then broadcast. The Tab variant is used when uploader.useLocalUri
 * is set or a tag was given; otherwise the plain variant is used. Runtime exceptions other than
 * NullPointerException are not caught and end the thread.
 */
package to.pho.visagelab.services;

import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import to.pho.visagelab.errors.InvalidRequestException;

class UploadTask extends Thread {
	final VisageUploader uploader;
	private Uri uri;
	private boolean keepOriginal;
	private boolean showProgress;
	private boolean notifyUser;
	private boolean isSilent;
	private boolean deleteAfter;
	private boolean wifiOnly;
	private String tag;
	private boolean forceReupload;
	private boolean async;
	
	/**
	 * Flags and tag are stored unchanged and forwarded as-is to processImage when the thread runs.
	 */
	public UploadTask(VisageUploader ref, Uri uri, String effect,
			boolean forceReupload, boolean keepOriginal, boolean showProgress,
			boolean notifyUser, boolean isSilent, boolean deleteAfter,
			boolean wifiOnly, String tag, boolean async) {
		super();
		uploader = ref;
        this.uri = uri;
        this.keepOriginal = keepOriginal;
        this.showProgress = showProgress;
        this.notifyUser = notifyUser;
        this.isSilent = isSilent;
        this.deleteAfter = deleteAfter;
        this.wifiOnly = wifiOnly;
        this.tag = tag;
        this.forceReupload = forceReupload;
        this.async = async;
	}

	@Override
	public void run() {
		try {
            // uploader.timeUrl is read when the thread runs, not when the task is created.
            uploader.processImage(uri, uploader.timeUrl, forceReupload, keepOriginal, showProgress, notifyUser, isSilent, deleteAfter, wifiOnly, tag, async);
        } catch (InvalidRequestException e) {
            e.printStackTrace();
			// Here routing depends on tag rather than on an effect, so a tagged upload reports
			// through the Tab broadcast.
			if (uploader.useLocalUri || tag != null) {
				uploader.broadcastExceptionTab(e);
			} else {
				uploader.broadcastException(e);
			}
        } catch (ConnectException e) {
            e.printStackTrace();
			if (uploader.useLocalUri || tag != null) {
				uploader.broadcastExceptionTab(e);
			} else {
				uploader.broadcastException(e);
			}
        } catch (UnknownHostException e) {
            e.printStackTrace();
			if (uploader.useLocalUri || tag != null) {
				uploader.broadcastExceptionTab(e);
			} else {
				uploader.broadcastException(e);
			}
        } catch (FileNotFoundException e) {
            e.printStackTrace();
			if (uploader.useLocalUri || tag != null) {
				uploader.broadcastExceptionTab(e);
			} else {
				uploader.broadcastException(e);
			}
        } catch (IOException e) {
            e.printStackTrace();
			if (uploader.useLocalUri || tag != null ) {
				uploader.broadcastExceptionTab(e);
			} else {
				uploader.broadcastException(e);
			}
        } catch (InterruptedException e) {
            e.printStackTrace();
			if (uploader.useLocalUri || tag != null) {
				uploader.broadcastExceptionTab(e);
			} else {
				uploader.broadcastException(e);
			}
        } catch (NullPointerException e) {
            e.printStackTrace();
			if (uploader.useLocalUri || tag != null) {
				uploader.broadcastExceptionTab(e);
			} else {
				uploader.broadcastException(e);
			}
        }
	}
}
