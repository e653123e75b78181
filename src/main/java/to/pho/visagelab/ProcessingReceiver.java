/*
 * Receives the uploader's local broadcasts for ProcessingActivity and writes the activity's fields
 * directly. Every broadcast disables the cancel button. "progress" stores the value, "exception"
 * passes the serialized throwable to showError, and "result" saves the outcome and opens
 * ResultActivity.
 */
package to.pho.visagelab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;


import to.pho.visagelab.bitmaps.AppConfig;

class ProcessingReceiver extends BroadcastReceiver {

	final ProcessingActivity activity;

	ProcessingReceiver(ProcessingActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.cancelButton.setEnabled(false);
		if ("progress".equals(intent.getAction())) {
			// If the "content" extra is missing, progress falls back to 17.
			activity.progressValue = intent.getIntExtra("content", 17);

		} else if ("exception".equals(intent.getAction())) {

			// showError already marks loading finished and closes the activity, so the
			// finishLoading call after it only sets finished again.
			Throwable e = (Throwable) intent.getSerializableExtra("content");
			activity.showError(e);
			activity.finishLoading();
		} else if ("result".equals(intent.getAction())) {


			// On a result, the URLs and face points are stored and the timer is cancelled. Then
			// ResultActivity opens with the result URI and the "content" extra as the local result,
			// and the activity unregisters and finishes.
			activity.finished = true;
			activity.cancelButton.setEnabled(false);
			activity.resultUri = Uri.parse(intent.getStringExtra("uri"));
			String supportUrl = intent.getStringExtra("content");
			String resUrl = activity.resultUri.toString();
			// The source photo URL and face points are copied from AppConfig into the app
			// preferences; setFacePoints receives null first, then the current points.
			activity.prefs.setSourcePhotoUrl(AppConfig.getSourcePhotoUrl().toString());
			activity.prefs.setFacePoints(null);
			activity.prefs.setFacePoints(AppConfig.getFacePoints());
			Log.i("prefName",activity.prefs.getSourcePhotoUrl());
			Log.i("resres", resUrl);

			activity.finishLoading();

			// loadTask is assigned in the activity's onResume, and the receiver is registered
			// there first, so it is set by the time a result arrives.
			activity.loadTask.cancel(true);

			AppConfig.setResultDownloaded(false);
			activity.startProcessing();
			Intent processingIntent = new Intent(activity, ResultActivity.class);
			processingIntent.putExtra("model_woman", activity.womanModel);
			processingIntent.putExtra("model_man", activity.manModel);
			processingIntent.putExtra("resultURL", resUrl);
			processingIntent.putExtra("resultLocal", supportUrl);
			activity.startActivity(processingIntent);
			try {

				LocalBroadcastManager.getInstance(activity).unregisterReceiver(activity.receiver);
			} catch (Throwable e) {


			}
			activity.finish();

		}

	}
}
