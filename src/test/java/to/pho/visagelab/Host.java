/*
 * Test fixture that drives the app under Robolectric the way Android and a user would. A test
 * calls freshDevice first, which launches the local server process once per JVM and resets files
 * and static state. It then uses shoot to feed a camera photo, processing or processed to run the
 * processing screen and the uploader, and next, start or nextService to take what the app
 * launched. Every wait goes through waitFor, which idles the main looper so that posted work and
 * broadcasts are delivered while background threads run.
 */
package to.pho.visagelab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.psoft.photobeautifier.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import to.pho.visagelab.bitmaps.AppConfig;
import to.pho.visagelab.bitmaps.ImageUtils;
import to.pho.visagelab.errors.ErrorCodeStore;
import to.pho.visagelab.services.VisageUploader;

/**
 * Plays Android's part in the job tests: starts the stand-in server of stubs/, gives a fresh
 * device (SD card mounted, empty app files, the app's static state as at process start), starts
 * the activities and services that the app asks for, and lets the main looper run.
 */
final class Host {
	/**
	 * The directory the app's uploader and client write into; freshDevice wipes it.
	 */
	static final File FILES = new File("/mnt/sdcard//Android/data/VisageLab/files/");

	private Host() {
	}

	static void freshDevice() throws Exception {
		startStandIn();
		// Emptied and recreated so that no send.jpeg, name.png or result file from an earlier test
		// is picked up.
		MainActivity.deleteRecursive(FILES);
		FILES.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Static fields survive between tests in one JVM, so each is reset by hand here.
		ErrorCodeStore.setCode("");
		ImageUtils.setProgress(1);
		ImageUtils.setCameraFile(null);
		AppConfig.setCurrentResultPath(null);
		AppConfig.setPendingResultPath(null);
		AppConfig.setPendingResultUrl(null);
		AppConfig.setResultUrl(null);
		AppConfig.setIntroPlayed(false);
		AppConfig.setResultUndecodable(false);
		AppConfig.setResultDownloaded(false);
		AppConfig.setProcessingShown(false);
	}

	private static synchronized void startStandIn() throws Exception {
		// Synchronized and probed first, so only one server process starts per JVM however often
		// this is called.
		if (listening()) {
			return;
		}
		// The server runs as a single-file source program. The jdk.net.hosts.file property makes
		// its host-name lookups use stubs/hosts.
		Process server = new ProcessBuilder("java", "-Djdk.net.hosts.file=stubs/hosts", "stubs/StandInServer.java")
				.inheritIO().start();
		// The hook ends the server when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		long end = System.currentTimeMillis() + 60000;
		while (!listening()) {
			// Polls every 200 ms and fails after 60 s, or at once if the server process has died.
			if (System.currentTimeMillis() > end || !server.isAlive()) {
				fail("the stand-in server did not start");
			}
			Thread.sleep(200);
		}
	}

	private static boolean listening() {
		// Any successful TCP connect to loopback port 80 counts as up; a refused connect means not
		// yet.
		try (Socket socket = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The next activity the app started, checked against the expected screen, started. */
	static <T extends Activity> T next(Class<T> screen) {
		return start(screen).get();
	}

	/** As next(), giving the controller, to run the screen's later life as Android would. */
	static <T extends Activity> ActivityController<T> start(Class<T> screen) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		// Comparing class names makes a wrong screen fail here, before it is built.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup() runs the activity with the app's own intent through create, start, resume and
		// visible.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The next service the app started, checked and started the way Android starts it. */
	static <T extends Service> T nextService(Class<T> type) {
		Intent intent = shadowOf(app()).getNextStartedService();
		assertNotNull("no service was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Creates the service and delivers the intent once, with flags 0 and startId 1, on the
		// test thread.
		return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
	}

	interface Photo {
		void writeTo(File file) throws IOException;
	}

	/** Clicks the camera button; the camera answers with the photo written to its output file. */
	static void shoot(MainActivity main, Photo photo) throws Exception {
		main.findViewById(R.id.btnCamera).performClick();
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is written to the camera's output path before the result is delivered, as a
		// camera app would do.
		photo.writeTo(new File(output.getPath()));
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
	}

	/**
	 * The processing screen and the uploader that the main screen started, run until the screen
	 * finishes; the screen is up before the server answers, as on a device, and once finished it is
	 * destroyed as Android does, which stops its counter task (left running, it would hold up the
	 * AsyncTasks of the next test for 43 s).
	 */
	static void processing() throws Exception {
		// The screen's intent must be queued before start() takes it, and the main looper is idled
		// meanwhile.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		ActivityController<ProcessingActivity> screen = start(ProcessingActivity.class);
		nextService(VisageUploader.class);
		waitFor(screen.get()::isFinishing);
		screen.pause().stop().destroy();
	}

	/** processing(), ending on the result screen it opened. */
	static ResultActivity processed() throws Exception {
		processing();
		return next(ResultActivity.class);
	}

	/** Writes a portrait photo with a face (a light oval with eyes on a dark ground) as JPEG. */
	static File facePhoto(File file) throws IOException {
		// Geometry: a 300x400 picture with an oval 140 wide and 200 tall centred at (150,190), and
		// eyes of radius 9 at (120,170) and (180,170).
		Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		canvas.drawColor(0xff35506e);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xfff0c8a8);
		canvas.drawOval(new RectF(80, 90, 220, 290), paint);
		paint.setColor(0xff202020);
		canvas.drawCircle(120, 170, 9, paint);
		canvas.drawCircle(180, 170, 9, paint);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 90; try-with-resources closes the stream even if compress throws.
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Runs the main looper until the condition holds; background threads go on meanwhile. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// Idling before each check delivers what background threads posted. It polls every 50
			// ms and fails after 60 s.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(50);
		}
	}
}
