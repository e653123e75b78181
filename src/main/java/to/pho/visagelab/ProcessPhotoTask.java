/*
 * Turns a chosen photo or model drawable into a preview and starts the upload. The constructor
 * obtains the source bitmap. doInBackground sizes and scales it, caches and saves a bordered
 * "rect" image, and starts CropRunnable on another thread; that thread reads and writes this
 * task's bitmap fields. onPostExecute then runs on the main thread and either starts the
 * VisageUploader service and ProcessingActivity or routes to Oops when the network, storage or
 * bitmap is missing.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.psoft.photobeautifier.R;

import java.io.File;

import to.pho.visagelab.bitmaps.AppConfig;
import to.pho.visagelab.bitmaps.BitmapLoader;
import to.pho.visagelab.bitmaps.ImageUtils;
import to.pho.visagelab.errors.ErrorCodeStore;
import to.pho.visagelab.services.VisageUploader;

/**
 * Process loaded photo in background and inflate image preview
 */
class ProcessPhotoTask extends AsyncTask<Void, Void, Bitmap> {

	final MainActivity activity;
	private double width;
	private double height = 0;
	private boolean sendFlag = false;
	/**
	 * hasModel is true when either model flag is set and is forwarded as the uploader's "model"
	 * extra.
	 */
	private boolean hasModel = false;
	/**
	 * sendPhoto becomes true only when processPhoto reuses a stored source URL, and it is
	 * forwarded as the "send" extra.
	 */
	private boolean sendPhoto = false;
	private int orientation = 0;
	private int photoOrientation = 0;
	private boolean manModel;
	private boolean womanModel;
	/**
	 * These bitmap fields are package-visible so CropRunnable can read the first two and write
	 * cropBitmap from its own thread.
	 */
	Bitmap scaledBitmap;
	Bitmap sourceBitmap;
	Bitmap cropBitmap;

	public ProcessPhotoTask(MainActivity activity, Uri photoUri, boolean girl,
			boolean man, boolean send) {
		super();
		this.activity = activity;
		this.manModel = man;
		this.womanModel = girl;
		this.sendFlag = send;

		if (man == true)
			hasModel = true;
		if (girl == true)
			hasModel = true;
		// The URI load happens in the constructor, on the thread that creates the task, and is
		// bounded by the display's width and height.
		if (photoUri != null)
			sourceBitmap = BitmapLoader.loadBitmap(activity, photoUri,
					activity.display.getWidth(), activity.display
							.getHeight());
		else
			sourceBitmap = activity.previewBitmap;
	}

	/**
	 * Main Process photo method
	 * 
	 * @param params
	 *            - empty
	 * @return processed bitmap or null at failure
	 */
	protected Bitmap processPhoto(Void... params) {

		// Sharing starts disabled and is re-enabled only in the reused-source-URL branch below.
		AppConfig.setShareEnabled(false);

		File filesDir = new File("/mnt/sdcard//Android/data/VisageLab/files/");

		if (!filesDir.exists()) {
			ImageUtils.createFilesDir();
		}

		if (sourceBitmap != null) {

			Log.i("orn", "orientation = " + orientation + "photo_orientation = "
					+ photoOrientation);
			// Example: a 1200x1600 source is over 900 wide and becomes 600x800. It is halved only
			// once, so a 2000-wide source stays 1000 wide.
			if (sourceBitmap.getWidth() > 900) {
				sourceBitmap = Bitmap.createScaledBitmap(
						sourceBitmap,
						sourceBitmap.getWidth() / 2,
						sourceBitmap.getHeight() / 2, true);
			}

			// Landscape example on a 720-wide display with a 600x400 source: the ratio is 1.5,
			// width = 720*2/5 = 288 and height = 192. Since 288 is under 720/2-50 = 310, no cap
			// applies.
			if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {

				double aspectRatio = 1.0 * sourceBitmap.getWidth() * 1.0
						/ sourceBitmap.getHeight() * 1.0;
				width = activity.display.getWidth() * 2 / 5 * 1.0;
				height = width / aspectRatio;
				if (width > activity.display.getWidth() / 2 - 50
						&& activity.display.getWidth() > 480) {
					width = activity.display.getWidth() / 2 - 50;
					height = width / aspectRatio;
				}
				// A display exactly 480 wide gets a 200 cap instead, because the cap above only
				// applies to widths over 480.
				if (width > 200 && activity.display.getWidth() == 480) {
					width = 200;
					height = width / aspectRatio;
				}
			}

			// Portrait example, 600x800 on a 720x1280 display: height = 1280/3 = 426 and width ≈
			// 319.5. That exceeds 310, so width becomes 310 and height is recomputed as 310*1.333
			// ≈ 413.3.
			if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {

				double aspectRatio = 1.0 * sourceBitmap.getHeight() * 1.0
						/ sourceBitmap.getWidth() * 1.0;
				height = activity.display.getHeight() / 3 * 1.0;
				width = height / aspectRatio;
				if (width > activity.display.getWidth() / 2 - 50
						&& activity.display.getWidth() > 480) {
					width = activity.display.getWidth() / 2 - 50;
					height = width * aspectRatio;
				}
				if (width > 200 && activity.display.getWidth() == 480) {
					width = 200;
					height = width * aspectRatio;
				}
			}

			// Square example on a 720-wide display: width = 720/3 - 10 = 230, and height equals
			// it, which is under the 310 cap.
			if (sourceBitmap.getWidth() == sourceBitmap.getHeight()) {

				double aspectRatio = 1.0 * sourceBitmap.getWidth()
						/ sourceBitmap.getHeight();
				// integer arithmetic: a third of the screen width, minus a margin
				width = (int) (activity.display.getWidth() * aspectRatio) / 3 - 10;
				height = width;

				if (width > activity.display.getWidth() / 2 - 50
						&& activity.display.getWidth() > 480) {
					width = activity.display.getWidth() / 2 - 50;
					height = width * aspectRatio;
				}
				if (width > 200 && activity.display.getWidth() == 480) {
					width = 200;
					height = width * aspectRatio;
				}
			}

			// This applies only to a plain photo (no model, no send flag) and only when send.png
			// exists. A non-empty stored source URL becomes the upload URI and marks the photo as
			// sent; otherwise send.png's path is used.
			if (manModel == false
					&& womanModel == false
					&& sendFlag == false
					&& new File("/mnt/sdcard//Android/data/VisageLab/files/send.png").exists()) {
				String url = activity.settings.getSourcePhotoUrl();
				if (!url.equals("")) {
					sendPhoto = true;
					AppConfig.setShareEnabled(true);
					activity.photoUri = Uri.parse(url);
				} else {
					activity.photoUri = Uri.parse("/mnt/sdcard//Android/data/VisageLab/files/send.png");
				}
			}
			// The preview is 1.7 times the computed size and is truncated to ints; 288x192 becomes
			// 489x326.
			scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap,
					(int) (width * 1.7), (int) (height * 1.7), true);

			// addBorderAndRotate runs twice, once for the in-memory cache and once for the "rect"
			// file that ProcessingActivity displays from disk.
			ImageUtils.setCachedBitmap(ImageUtils.addBorderAndRotate(
					scaledBitmap, -10));
			ImageUtils.saveProcessedImage(activity,
					ImageUtils.addBorderAndRotate(scaledBitmap, -10),
					"rect",0);

			// The crop thread is not joined, so onProcessed can run before cropBitmap or the
			// "crop" file exists.
			Thread thread = new Thread(new CropRunnable(this));
			
			thread.start();

		}
		// With a null source, scaledBitmap stays null, which onProcessed reports as an unreadable
		// photo when storage is mounted.
		return scaledBitmap;

	}

	/**
	 * Starts the upload service and the preview screen for the processed
	 * bitmap, or shows an error screen
	 * 
	 * @param processedBitmap
	 *            - result of {@link #processPhoto(Void...)}
	 */
	protected void onProcessed(Bitmap processedBitmap) {

		// Network is checked first; without it the error code goes to ErrorCodeStore and Oops
		// opens with no extra.
		if (!(ImageUtils.isNetworkAvailable(activity))) {
			ErrorCodeStore.setCode(activity.getResources().getString(
					R.string.error_connect_to_wi_fi));
			Intent intent = new Intent(activity, Oops.class);
			activity.startActivity(intent);
			activity.finish();
		} else {
			// The non-short-circuit & evaluates all three checks, so network availability is
			// queried again.
			if (processedBitmap != null & ImageUtils.isNetworkAvailable(activity)
					& ImageUtils.isExternalStorageMounted()) {
				// Clearing the pending result URL keeps ProcessingActivity.onResume from jumping
				// to an older result.
				AppConfig.setPendingResultUrl(null);
				// For a model, the upload URI becomes a fixed remote model image rather than a
				// local file.
				if (this.womanModel) {
					activity.photoUri = Uri
							.parse("http://models.example/settings/"
									+ "visage_lab" + "/models/woman.png");
				} else if (this.manModel) {
					activity.photoUri = Uri
							.parse("http://models.example/settings/"
									+ "visage_lab" + "/models/man.jpg");
				}

				// onCancelled sets activity.cancelled; once it is set, this task cancels itself
				// instead of starting the upload.
				if (!activity.cancelled) {
					Intent uploaderService = new Intent(activity,
							VisageUploader.class);
					uploaderService.setData(activity.photoUri);
					uploaderService.putExtra("model", hasModel);
					uploaderService.putExtra("skin", true);
					uploaderService.putExtra("eye", true);
					uploaderService.putExtra("teeth", true);
					uploaderService.putExtra("shine", true);
					uploaderService.putExtra("wrinkle", true);
					uploaderService.putExtra("color", true);
					uploaderService.putExtra("send", sendPhoto);
					activity.startService(uploaderService);
					// Progress is reset to 1, and ProcessingActivity shows this value in its time
					// text.
					ImageUtils.setProgress(1);

					Intent previewIntent = new Intent(activity,
							ProcessingActivity.class);

					previewIntent.putExtra("model_woman", womanModel);
					previewIntent.putExtra("model_man", manModel);

					activity.startActivity(previewIntent);
					activity.finish();
				} else {
					cancel(true);
				}
			} else if (!ImageUtils.isExternalStorageMounted()) {
				Intent intent = new Intent(activity, Oops.class);
				intent.putExtra(
						"check",
						activity.getResources().getString(
								R.string.error_no_sd_card));
				activity.startActivity(intent);
				activity.finish();

			} else {
				Intent intent = new Intent(activity, Oops.class);
				intent.putExtra(
						"check",
						activity.getResources().getString(
								R.string.photo_not_readimg));
				activity.startActivity(intent);
				activity.finish();
			}
		}

		activity.progressBar.setVisibility(View.GONE);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return processPhoto(params);
	}
	
	@Override
	protected void onCancelled() {
		activity.cancelled = true;
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		onProcessed(result);
	}

	@Override
	protected void onPreExecute() {
		// Only four entry buttons are disabled here; the info button and last-used image stay as
		// the click listeners left them.
		activity.cameraButton.setEnabled(false);
		activity.galleryButton.setEnabled(false);
		activity.girlModelButton.setEnabled(false);
		activity.guyModelButton.setEnabled(false);
		activity.progressBar.setVisibility(View.VISIBLE);
	}
}
