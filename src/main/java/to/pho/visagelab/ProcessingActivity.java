/*
 * Shows the waiting screen while the uploader works. onCreate builds the layout, reads the model
 * flags and shows the saved "rect" preview. onResume registers ProcessingReceiver for "exception",
 * "result" and "progress" local broadcasts and starts a ProgressTimerTask; onPause unregisters the
 * receiver. The screen ends through the receiver or showError, which open ResultActivity or Oops.
 * The model flags travel through the intent and saved state and on to ResultActivity.
 */
package to.pho.visagelab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.psoft.photobeautifier.R;

import java.io.IOException;

import to.pho.visagelab.bitmaps.AppConfig;
import to.pho.visagelab.bitmaps.ErrorLogger;
import to.pho.visagelab.bitmaps.ImageUtils;
import to.pho.visagelab.errors.ServerException;
import to.pho.visagelab.prefs.AppPreferences;

/**
 * Waits for the uploader's local broadcasts, then opens ResultActivity with the result, or Oops on
 * error.
 */
public class ProcessingActivity extends Activity {
	/**
	 * finished is set once a result or error arrives; progressValue holds the last "progress"
	 * broadcast's value.
	 */
	boolean finished;
	boolean cancelled;
	protected Uri resultUri;
	AppPreferences prefs;
	Button cancelButton;
	protected final IntentFilter connectivityFilter = new IntentFilter(
			"android.net.conn.CONNECTIVITY_CHANGE");
	TextView timeText;
	protected int progressValue;
	Display display;
	private ImageView previewImage;
	private int state = 1;
	private final String prefKey = "saved_text";
	private String savedText = null;
	boolean womanModel = false;
	boolean manModel = false;
	ProgressTimerTask loadTask;

	final BroadcastReceiver receiver;

	public ProcessingActivity() {
		finished = false;
		// The receiver is created once per instance, so every register and unregister call works
		// on the same object.
		receiver = new ProcessingReceiver(this);
	}

	final void finishLoading() {

		finished = true;
		if (loadTask == null)
			return;
	}

	/**
	 * Walks the view tree depth-first, detaching each background drawable's callback. Each
	 * ViewGroup is emptied after its children are handled; a plain view only has its background
	 * detached.
	 */
	private void recycleViews(final View v) {

		if (v.getBackground() != null) {
			v.getBackground().setCallback(null);
		}

		if (v instanceof ViewGroup) {
			for (int index = 0; index < ((ViewGroup) v).getChildCount(); ++index) {
				recycleViews(((ViewGroup) v).getChildAt(index));
			}
			((ViewGroup) v).removeAllViews();
		} else {
			return;
		}
	}

	/**
	 * Logs the throwable, then takes the same steps in both branches: mark loading finished, clear
	 * the downloaded flag, open Oops with the throwable's text, unregister and finish.
	 */
	void showError(Throwable e) {
		ErrorLogger.logError(getApplicationContext(), "PP", e);


		if (e instanceof ServerException || e instanceof IOException) {
			finished = true;
			finishLoading();

			AppConfig.setResultDownloaded(false);
			Intent intent = new Intent(getApplicationContext(), Oops.class);
			intent.putExtra("error", e.toString());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			try {
				// Unregister since the activity is about to be closed.
				LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
			} catch (Throwable e11) {
			}

			this.finish();
		} else {
			finished = true;
			finishLoading();



			AppConfig.setResultDownloaded(false);
			Intent intent = new Intent(getApplicationContext(), Oops.class);
			intent.putExtra("error", e.toString());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			try {
				// Unregister since the activity is about to be closed.
				LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
			} catch (Throwable e11) {
			}

			this.finish();
		}
	}

	/**
	 * Each call starts a new thread running ImageLoadRunnable for this activity; both callers
	 * invoke it just before opening ResultActivity.
	 */
	final void startProcessing() {
		new Thread(new ImageLoadRunnable(this)).start();
	}

	/**
	 * The empty override swallows the back key, keeping the user on this screen while processing
	 * runs.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		display = this.getWindowManager().getDefaultDisplay();

		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		// Integer division gives whole inches per axis. For example, 720x1280 at 320 dpi gives 2
		// and 4, so screenInches ≈ 4.47; the value is only logged.
		int width = dm.widthPixels / dm.densityDpi;
		int height = dm.heightPixels / dm.densityDpi;
		double screenInches = Math.sqrt(width * width + height * height);
		Log.d("wwww", "Screen inches : " + screenInches);


		this.setContentView(R.layout.processing);
		AppConfig.setProcessingShown(true);

		timeText = (TextView) findViewById(R.id.txtTime);

		// Above 1 the shown number is progress plus 7, so 5 shows 12; at 0 or 1 it is shown as is.
		if (ImageUtils.getProgress() > 1) {
			timeText.setText(Integer.toString(ImageUtils.getProgress() + 7));
		} else {
			timeText.setText(Integer.toString(ImageUtils.getProgress()));
		}
		// The extras default to the current fields, which are false on a fresh instance.
		manModel = getIntent().getBooleanExtra("model_man", manModel);
		womanModel = getIntent().getBooleanExtra("model_woman", womanModel);

		while (state == -1) {
		}

		prefs = new AppPreferences(getApplicationContext());
		previewImage = (ImageView) this.findViewById(R.id.imgView);

		cancelButton = (Button) findViewById(R.id.btnClick);
		cancelButton.setOnClickListener( new CancelClickListener(this));
		Typeface tf = Typeface.createFromAsset(
				this.getAssets(), "fonts/Roboto-Medium.ttf");
		TextView textView = (TextView) findViewById(R.id.txtPop);
		TextView textView2 = (TextView) findViewById(R.id.textView2);
		TextView point1 = (TextView) findViewById(R.id.TextView04);
		TextView point2 = (TextView) findViewById(R.id.TextView06);
		TextView point3 = (TextView) findViewById(R.id.TextView09);
		TextView point4 = (TextView) findViewById(R.id.TextView10);
		TextView point5 = (TextView) findViewById(R.id.TextView12);
		textView.setTypeface(tf);
		textView2.setTypeface(tf);
		point1.setTypeface(tf);
		point2.setTypeface(tf);
		point3.setTypeface(tf);
		point4.setTypeface(tf);
		point5.setTypeface(tf);

		cancelButton.setTypeface(tf);

		// Shows the bordered "rect" preview that ProcessPhotoTask or CropRunnable saved.
		previewImage.setImageURI(Uri.parse("/mnt/sdcard//Android/data/VisageLab/files/rect.jpeg"));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// loadTask is assigned in onResume, and it is cancelled here before the receiver and
		// preview views are released.
		loadTask.cancel(true);
		// The receiver is unregistered here only when the always-finish-activities setting is on;
		// onPause unregisters it in the normal path.
		if (ImageUtils.isAlwaysFinishActivitiesEnabled(getApplicationContext())) {
			try {
				// Unregister since the activity is about to be closed.
				LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
			} catch (Throwable e11) {
			}
		}

		recycleViews(previewImage);
		System.gc();
	}

	@Override
	protected void onPause() {
		// This pairs with the registration in onResume, so broadcasts sent while paused are not
		// delivered here.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate, so the saved model flags override the intent extras read
		// there.
		womanModel = savedInstanceState.getBoolean("model_woman");
		manModel = savedInstanceState.getBoolean("model_man");

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("photo_preview", "onResume");
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("exception");
		intentFilter.addAction("result");
		intentFilter.addAction("progress");
		localBroadcastManager.registerReceiver(receiver, intentFilter);
		// A non-null pending result URL skips waiting: it opens ResultActivity with the stored URLs and
		// finishes. Execution still continues below. ProcessPhotoTask clears this value before
		// each upload.
		if (AppConfig.getPendingResultUrl() != null) {
			this.startProcessing();
			AppConfig.setResultDownloaded(false);
			Intent intent = new Intent(this, ResultActivity.class);
			intent.putExtra("model_woman", womanModel);
			intent.putExtra("model_man", manModel);
			intent.putExtra("resultURL", AppConfig.getPendingResultUrl());
			intent.putExtra("resultLocal", AppConfig.getPendingResultPath());
			this.startActivity(intent);
			try {

				LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
			} catch (Throwable e) {


			}
			Log.i("restart_resume", "restart resume");
			finish();
		}

		// Whether or not a task was retained, a new ProgressTimerTask is created and started.
		loadTask = (ProgressTimerTask) getLastNonConfigurationInstance();
		if (loadTask == null) {

			loadTask = new ProgressTimerTask(this);
			this.loadTask.execute();

		} else {

			loadTask = new ProgressTimerTask(this);
			loadTask.execute();
		}
		// setTarget points the task at this activity; onRetainNonConfigurationInstance clears it
		// before handing the task over.
		this.loadTask.setTarget(this);

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.loadTask.clearTarget();
		return this.loadTask;
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// "restore" is saved alongside the model flags, but onRestoreInstanceState reads only the
		// flags.
		savedInstanceState.putBoolean("restore", true);
		savedInstanceState.putBoolean("model_woman", womanModel);
		savedInstanceState.putBoolean("model_man", manModel);

	}
}
