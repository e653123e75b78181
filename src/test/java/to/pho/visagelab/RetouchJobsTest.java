/*
 * Follows a photo from each entry point of the main screen, the camera, the gallery, the two model
 * buttons and the last-used thumbnail, through the uploader to the result screen, and checks the
 * paths that end on Oops instead: no SD card, an unreadable provider, no network, a stored URL the
 * server no longer has and a photo without a face. Host supplies the camera shot and runs
 * processing up to ResultActivity, or through failed up to Oops. One test listens to the
 * uploader's local broadcasts and watches its worker thread to show that Cancel stops the upload
 * and nothing is delivered after it.
 */
package to.pho.visagelab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.psoft.photobeautifier.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import to.pho.visagelab.prefs.AppPreferences;
import to.pho.visagelab.services.VisageUploader;

/** Jobs 2 to 6: a photo goes from its button through the uploader to the result or to Oops. */
@RunWith(RobolectricTestRunner.class)
public class RetouchJobsTest {

	@Before
	public void setUp() throws Exception {
		Host.freshDevice();
	}

	private static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String text(int id) {
		return Host.app().getString(id);
	}

	private static AppPreferences prefs() {
		return new AppPreferences(Host.app());
	}

	/** Clicks the gallery button; the gallery picked from the chooser answers with the photo Uri. */
	private static void pick(MainActivity main, Uri photo) {
		main.findViewById(R.id.btnGallery).performClick();
		// startActivityForResult is recorded in both queues, so the plain queue's next entry is
		// the same chooser intent, checked on the next line.
		ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
		Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Request code 2 is the one the main screen is expected to use for the gallery pick.
		assertEquals(2, chooser.requestCode);
		// The answer is delivered to the chooser's request with the photo Uri as data, as a
		// gallery app would send it.
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
	}

	/** A gallery photo with a face, served by the content provider under a media Uri. */
	private static Uri galleryPhoto() throws IOException {
		File file = File.createTempFile("gallery", ".jpg");
		file.deleteOnExit();
		// The face photo goes to a temp file only to get its bytes; the registered supplier then
		// serves a fresh stream over those bytes on every open.
		byte[] jpeg = Files.readAllBytes(Host.facePhoto(file).toPath());
		Uri uri = Uri.parse("content://media/external/images/media/42");
		shadowOf(Host.app().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg));
		return uri;
	}

	private static void flatPhoto(File file) throws IOException {
		Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		// An even grey picture, so there is no face in it to find.
		photo.eraseColor(0xff808080);
		try (OutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static void awaitStart() throws InterruptedException {
		// Polls because the next screen may be started from background work after the click has
		// returned.
		Host.waitFor(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
	}

	private static String oopsText() {
		return ((TextView) Host.next(Oops.class).findViewById(R.id.textOops)).getText().toString();
	}

	/** As Host.processed(), ending on Oops instead: its text. */
	private static String failed() throws Exception {
		Host.processing();
		return oopsText();
	}

	/** The live threads of the app that are of the named class or run its code. */
	private static List<Thread> running(String simpleName) {
		List<Thread> found = new ArrayList<>();
		// A thread counts if its class's direct superclass has that simple name, or if any frame
		// on its stack is in a class whose name ends with it; a plain Thread has Object as
		// superclass, which never matches.
		Thread.getAllStackTraces().forEach((thread, stack) -> {
			if (thread.getClass().getSuperclass().getSimpleName().equals(simpleName)
					|| Arrays.stream(stack).anyMatch(f -> f.getClassName().endsWith("." + simpleName))) {
				found.add(thread);
			}
		});
		return found;
	}

	@Test
	public void cameraPhotoIsRetouched() throws Exception {
		Host.shoot(main(), Host::facePhoto);

		ResultActivity result = Host.processed();
		assertNotNull(result.leftImageView.getDrawable());
		assertNotNull(result.originalImageView.getDrawable());
		assertTrue(new File(result.effectPath).exists());
	}

	@Test
	public void withoutSdCardPhotosGoToOops() throws Exception {
		Host.shoot(main(), file -> {
			Host.facePhoto(file);
			// Storage goes away only after the shot is written, so the failure comes during
			// processing and not at the camera button.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		});
		// Oops is awaited before its text is read, because it may start after the shot returns.
		awaitStart();
		assertEquals(text(R.string.error_no_sd_card), oopsText());

		// With the card still gone, each button on a fresh main screen goes straight to Oops with
		// the shorter no-SD-card text and finishes the main screen.
		for (int button : new int[] {R.id.btnCamera, R.id.btnGallery}) {
			MainActivity main = main();
			main.findViewById(button).performClick();
			assertEquals(text(R.string.no_sd_card), oopsText());
			assertTrue(main.isFinishing());
		}
	}

	@Test
	public void galleryPhotoIsRetouched() throws Exception {
		pick(main(), galleryPhoto());

		ResultActivity result = Host.processed();
		assertNotNull(result.leftImageView.getDrawable());
		// modelPath doubles as the failure message, so a wrong path shows in the report; a gallery
		// pick is expected to end in name.png.
		assertTrue(result.modelPath, result.modelPath.endsWith("name.png"));
	}

	@Test
	public void galleryPhotoFromSamsungProviderOrWithoutNetworkGoesToOops() throws Exception {
		// No stream is registered for this provider's Uri, and the app is expected to refuse it
		// with a text starting with Bad image.
		pick(main(), Uri.parse("content://com.sec.android.gallery3d.provider/picasa/item/5"));
		assertTrue(oopsText().startsWith("Bad image"));

		ConnectivityManager net = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline, a readable gallery photo ends on the error_connect_to_wi_fi text instead.
		shadowOf(net).setActiveNetworkInfo(null);
		pick(main(), galleryPhoto());
		awaitStart();
		assertEquals(text(R.string.error_connect_to_wi_fi), oopsText());
	}

	@Test
	public void modelButtonsRetouchTheModelTheServerHolds() throws Exception {
		// Each row pairs a model button with the path that the stored source URL and modelPath
		// must end with.
		for (Object[] model : new Object[][] {{R.id.btnGirlModel, "models/woman.png"}, {R.id.btnGuyModel, "models/man.jpg"}}) {
			main().findViewById((Integer) model[0]).performClick();

			ResultActivity result = Host.processed();
			assertEquals("http://models.example/settings/visage_lab/" + model[1], prefs().getSourcePhotoUrl());
			assertNotNull(result.leftImageView.getDrawable());
			assertTrue(result.modelPath, result.modelPath.endsWith((String) model[1]));
			// The original layer shows the model at its full bitmap width.
			assertEquals(result.modelBitmap.getWidth(), result.originalImageView.getDrawable().getIntrinsicWidth());
			// the retouch is of that same picture
			BitmapFactory.Options size = new BitmapFactory.Options();
			// inJustDecodeBounds reads only the header, so the saved result's size is compared
			// without loading its pixels.
			size.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(result.effectPath, size);
			assertEquals(result.modelBitmap.getWidth() + "x" + result.modelBitmap.getHeight(), size.outWidth + "x" + size.outHeight);
		}
	}

	@Test
	public void lastUsedThumbnailRetouchesTheEarlierUploadAgain() throws Exception {
		Host.shoot(main(), Host::facePhoto);
		ResultActivity first = Host.processed();
		// Waits until send.png is written and no ImageLoadRunnable thread is left, so the stored
		// upload URL is final before it is read.
		Host.waitFor(() -> new File(Host.FILES, "send.png").exists() && running("ImageLoadRunnable").isEmpty());
		String upload = prefs().getSourcePhotoUrl();
		first.onBackPressed();

		MainActivity main = Host.next(MainActivity.class);
		assertEquals(View.VISIBLE, main.lastUsedImage.getVisibility());
		main.lastUsedImage.performClick();
		ResultActivity result = Host.processed();
		// The second run through the thumbnail must keep the same stored URL.
		assertEquals(upload, prefs().getSourcePhotoUrl());
		assertNotNull(result.leftImageView.getDrawable());
		assertTrue(result.modelPath, result.modelPath.endsWith("send.png"));
	}

	@Test
	public void storedUrlTheServerNoLongerHasGoesToOopsAndIsForgotten() throws Exception {
		// Both files are laid down by hand so the thumbnail shows without a first run; only the
		// stored URL points at a file the server lacks.
		Host.facePhoto(new File(Host.FILES, "send.png"));
		Host.facePhoto(new File(Host.FILES, "last_used_photo.jpeg"));
		prefs().setSourcePhotoUrl("http://api.example/visage/files/gone.jpg");
		MainActivity main = main();
		assertEquals(View.VISIBLE, main.lastUsedImage.getVisibility());
		main.lastUsedImage.performClick();

		assertEquals(text(R.string.url_not_found), failed());
		// After that failure the stored URL is cleared to the empty string.
		assertEquals("", prefs().getSourcePhotoUrl());
	}

	@Test
	public void processingCountsAndCancelStopsTheUpload() throws Exception {
		List<Intent> broadcasts = new ArrayList<>();
		// All three actions the uploader sends locally are watched, so any delivery after Cancel
		// would be caught.
		IntentFilter filter = new IntentFilter("result");
		filter.addAction("exception");
		filter.addAction("progress");
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		};
		LocalBroadcastManager.getInstance(Host.app()).registerReceiver(receiver, filter);
		main().findViewById(R.id.btnGirlModel).performClick();
		awaitStart();
		// The service intent is taken off the queue and started by hand below, so the upload
		// begins only once the processing screen is up.
		Intent upload = shadowOf(Host.app()).getNextStartedService();
		ActivityController<ProcessingActivity> screen = Host.start(ProcessingActivity.class);
		TextView counter = screen.get().findViewById(R.id.txtTime);
		// The counter must tick to at least 4 before the upload is started.
		Host.waitFor(() -> Integer.parseInt(counter.getText().toString()) >= 4);

		ServiceController<VisageUploader> uploader = Robolectric.buildService(VisageUploader.class, upload).create().startCommand(0, 1);
		// Exactly one UploadTask thread is alive after the start command; it is kept so the test
		// can join it after Cancel.
		List<Thread> task = running("UploadTask");
		assertEquals(1, task.size());
		// Cancel must stop the uploader service and start the main screen.
		screen.get().findViewById(R.id.btnClick).performClick();
		assertEquals(VisageUploader.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
		uploader.destroy();
		assertEquals(MainActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		screen.pause().stop().destroy();

		// Joining the task thread and then idling the looper lets anything it would still send be
		// delivered before the count is checked; 60 s bounds each join.
		for (Thread thread : task) {
			thread.join(60000);
		}
		shadowOf(Looper.getMainLooper()).idle();
		LocalBroadcastManager.getInstance(Host.app()).unregisterReceiver(receiver);
		// No result, exception or progress broadcast reached the receiver, and no further screen
		// was started.
		assertEquals(0, broadcasts.size());
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void flatPhotoIsRefusedWithTheNoFaceMessage() throws Exception {
		Host.shoot(main(), RetouchJobsTest::flatPhoto);
		// A flat grey photo ends with the no-face text.
		assertEquals(text(R.string.error_face_has_not_been_detected), failed());
		// a refused photo does not become the last used one
		assertEquals(View.GONE, main().lastUsedImage.getVisibility());
	}
}
