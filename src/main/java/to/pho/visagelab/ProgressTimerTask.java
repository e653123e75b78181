/*
 * Runs the percentage counter on the processing screen in a background AsyncTask. countProgress
 * counts from the shared ImageUtils progress value up to 100, sleeping a different interval in
 * each range, storing every value back and publishing it. updateProgress writes the value into
 * progressTarget's timeText. setTarget has to be called before the task runs, because both the log
 * line and the text update dereference progressTarget. The activity's cancelled flag ends the
 * count with a final 100.
 */
package to.pho.visagelab;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.psoft.photobeautifier.R;

import java.util.concurrent.TimeUnit;

import to.pho.visagelab.bitmaps.ImageUtils;

class ProgressTimerTask extends AsyncTask {

    final ProcessingActivity activity;

    ProcessingActivity progressTarget;

    ProgressTimerTask(ProcessingActivity activity) {
        this.activity = activity;
    }

    protected Void countProgress(Integer... args) {
        // A resumed run (stored progress above 1) jumps 15 points ahead; for example, 40 continues
        // from 55.
        if (ImageUtils.getProgress() > 1) {
            ImageUtils.setProgress(ImageUtils.getProgress() + 15);
        }
        int i;
        try {
            i = ImageUtils.getProgress();
            // Pacing per value: up to 15 waits 150 ms, 16 to 45 waits 450 ms, 46 to 75 waits 200
            // ms, and the rest wait 150 ms. A run from 0 therefore takes 2400 + 13500 + 6000 +
            // 3750 = 25650 ms to reach 100.
            while (i <= 100) {
                if (i <= 15) {
                    TimeUnit.MILLISECONDS.sleep(150);
                } else if (i > 15 && i <= 45) {
                    TimeUnit.MILLISECONDS.sleep(450);
                } else if (i > 45 && i <= 75) {
                    TimeUnit.MILLISECONDS.sleep(200);
                } else {
                    TimeUnit.MILLISECONDS.sleep(150);
                }
                ImageUtils.setProgress(i);
                publishProgress(new Integer[]{i});
                // The current value is published before the flag is checked, and then 100 is
                // published, so a cancelled run still ends showing 100.
                if (activity.cancelled) {
                    publishProgress(new Integer[]{100});
                    break;
                }
                Log.d("qwe", "i = " + i + ", MyTask: " + hashCode() + ", MainActivity: " + progressTarget.hashCode());
                // At 100 the task holds for 71 sleeps of 250 ms, about 17.75 s. The inner loop
                // leaves i at 171, so the outer loop ends after the increment.
                if (i == 100) {
                    for (i = 100; i <= 170; i++) {
                        TimeUnit.MILLISECONDS.sleep(250);
                    }
                }
                i++;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    void clearTarget() {
        progressTarget = null;
    }

    void setTarget(ProcessingActivity progressTarget) {
        this.progressTarget = progressTarget;
    }

    protected void updateProgress(Integer... progress) {
        super.onProgressUpdate(progress);
        // Looks up the activity's timeText only if it is still unset, but the value itself is
        // written to progressTarget's timeText.
        if (activity.timeText == null) {
            activity.timeText = (TextView) activity.findViewById(R.id.txtTime);
        }
        // A null value is shown as "100".
        if (progress[0] != null) {
            progressTarget.timeText.setText(Integer.toString(progress[0]));
        } else {
            progressTarget.timeText.setText("100");
        }
    }

    @Override
    protected Object doInBackground(Object... args) {
        return this.countProgress();
    }

    @Override
    protected void onCancelled() {
        // Records the cancellation in the same activity flag that the counting loop polls.
        activity.cancelled = true;
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Object... progress) {
        // publishProgress is always given an Integer[], and AsyncTask passes that same array on,
        // so the cast back from Object[] holds.
        this.updateProgress((Integer[]) progress);
    }
}
