package to.pho.visagelab;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;


import to.pho.visagelab.bitmaps.AppConfig;
import to.pho.visagelab.services.VisageUploader;

/**
 * Cancel button on the processing screen. It stops loading and uploading, returns to MainActivity
 * and clears stored state.
 */
class CancelClickListener implements View.OnClickListener {

    final ProcessingActivity activity;

    CancelClickListener(ProcessingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The flag is set first because the progress loop polls it and jumps to 100 once it sees
        // it.
        activity.cancelled = true;
        activity.loadTask.cancel(true);
        activity.finishLoading();

        final Intent uploaderStop = new Intent(activity, VisageUploader.class);
        activity.stopService(uploaderStop);
        // Any Throwable is ignored so the rest of the cancel always runs.
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(activity.receiver);
        } catch (Throwable ignored) {
        }

        final Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
        // CLEAR_TOP closes activities above an existing MainActivity instead of stacking a new
        // one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();

        // URLs and face data are wiped only when the processing screen was never shown. The
        // pending result URL is cleared either way.
        if (!AppConfig.isProcessingShown()) {
            AppConfig.setResultUrl("");
            AppConfig.setFacePoints("");
            activity.prefs.setPlainResultPath("");
            activity.prefs.setSourcePhotoUrl("");
            activity.prefs.setFacePoints(null);
        }
        AppConfig.setPendingResultUrl(null);
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(activity.receiver);
        } catch (Throwable ignored) {
        }
    }

}
