/*
 * Checks the rules the retouch jobs rest on, one at a time and mostly below the screen flows: face
 * point parsing, the Apply button's comparison with the applied set, the result screen's error
 * paths, preview sizing in ProcessPhotoTask, the bitmap helpers, the rating threshold cap, how
 * Oops picks its message, the uploader's refusals, LinkParser and the zoom range of
 * ImageViewTouch. Tests build single activities or services directly with Robolectric and write
 * their own JPEGs into Host.FILES. Animations are played by idling the main looper against real
 * time. ErrorCodeStore is static state shared by the screens, so the order of setCode and screen
 * creation in each test matters.
 */
package to.pho.visagelab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.psoft.photobeautifier.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.DisplayType;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import to.pho.visagelab.bitmaps.ImageUtils;
import to.pho.visagelab.errors.ErrorCodeStore;
import to.pho.visagelab.errors.InvalidRequestException;
import to.pho.visagelab.parsers.LinkParser;
import to.pho.visagelab.prefs.AppPreferences;
import to.pho.visagelab.services.VisageUploader;

/** The rules, branches and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void setUp() throws Exception {
		Host.freshDevice();
	}

	private static String text(int id) {
		return Host.app().getString(id);
	}

	/**
	 * Writes a solid-color JPEG of the given size into Host.FILES and returns the file.
	 */
	private static File jpeg(String name, int width, int height, int color) throws Exception {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		File file = new File(Host.FILES, name);
		try (OutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static int facePoint(String field) throws Exception {
		// getInt(null) works only because the face point fields are static; setAccessible lets the
		// test read them by name.
		java.lang.reflect.Field f = ResultActivity.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.getInt(null);
	}

	@Test
	public void facePointsAreReadByPosition() throws Exception {
		StringBuilder points = new StringBuilder();
		for (int i = 0; i < 30; i++) {
			// Builds 30 pairs in the form ( x , y ) joined by commas, where pair i holds 10i+1 and
			// 10i+2: pair 0 is ( 1 , 2 ) and pair 29 is ( 291 , 292 ).
			points.append(i == 0 ? "" : ", ").append("( ").append(i * 10 + 1).append(" , ").append(i * 10 + 2).append(')');
		}
		// true returns the x of the last pair, 291, and false its y, 292; parsing also fills the
		// point fields from pairs 1, 7 and 11, giving 11 and 12, 71 and 72, 111 and 112.
		assertEquals(291, ResultActivity.parseFacePoints(points.toString(), true));
		assertEquals(292, ResultActivity.parseFacePoints(points.toString(), false));
		assertEquals(11, facePoint("pointOneX"));
		assertEquals(12, facePoint("pointOneY"));
		assertEquals(71, facePoint("pointTwoX"));
		assertEquals(72, facePoint("pointTwoY"));
		assertEquals(111, facePoint("pointThreeX"));
		assertEquals(112, facePoint("pointThreeY"));
		// an entry that is not a number counts as 0
		String bad = points.toString().replace("291", "2x1");
		// Replacing 291 with 2x1 spoils only the last x, so 0 comes back while the y, 292, still
		// parses.
		assertEquals(0, ResultActivity.parseFacePoints(bad, true));
		assertEquals(292, ResultActivity.parseFacePoints(bad, false));
	}

	/** The result screen opened on a stored result, as the processing screen opens it. */
	private static ResultActivity resultScreen() throws Exception {
		File result = jpeg("result_1.jpeg", 300, 400, 0xff8899aa);
		// The extras give the screen a remote URL and a local file, as if processing had just
		// finished.
		Intent intent = new Intent(Host.app(), ResultActivity.class)
				.putExtra("resultURL", "http://api.example/visage/files/res-1.jpg")
				.putExtra("resultLocal", result.getPath());
		return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
	}

	@Test
	public void applyIsActiveWhileAnOptionDiffersFromTheAppliedSet() throws Exception {
		ResultActivity screen = resultScreen();
		Button apply = screen.findViewById(R.id.btnApplied);
		int[] boxes = {R.id.btnSkin, R.id.btnEye, R.id.btnTeeth, R.id.btnShine, R.id.btnWrinkle, R.id.btnColor};
		// each box's listener weighs the other five too: Apply stays on while another box differs
		for (int i = 0; i < boxes.length; i++) {
			View other = screen.findViewById(boxes[i]);
			View box = screen.findViewById(boxes[(i + 1) % boxes.length]);
			other.performClick();
			// box is tapped twice so it ends where it began; Apply must stay on because other
			// still differs.
			box.performClick();
			box.performClick();
			assertTrue(apply.isEnabled());
			assertEquals(text(R.string.apply), apply.getText().toString());
			// Tapping other back restores the applied set, so Apply turns off and reads applied.
			other.performClick();
			assertFalse(apply.isEnabled());
			assertEquals(text(R.string.applied), apply.getText().toString());
		}
		// offline a tap changes nothing
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		screen.findViewById(R.id.btnEye).performClick();
		// eyeEnabled is unchanged by the offline tap, and Apply stays off.
		assertTrue(screen.eyeEnabled);
		assertFalse(apply.isEnabled());
	}

	@Test
	public void resultScreenSurvivesItsErrorPaths() throws Exception {
		// relaunched by bringing its task to the front, it finishes at once and is destroyed quietly
		Intent front = new Intent(Host.app(), ResultActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// Create then destroy with no resume in between: the screen must get through this short
		// path without throwing.
		Robolectric.buildActivity(ResultActivity.class, front).create().destroy();

		// any error the uploader reports, not only an I/O one, gives the screen back
		ResultActivity screen = resultScreen();
		screen.findViewById(R.id.btnColorize).performClick();
		screen.findViewById(R.id.btn_col2).performClick();
		// Picking a colorize effect starts processing, shown by the progress layout.
		assertEquals(View.VISIBLE, screen.progressLayout.getVisibility());
		// The error arrives as a global broadcast carrying an InvalidRequestException; the screen
		// must still hide the progress and let Back finish it.
		Host.app().sendBroadcast(new Intent("exception_tabgellary")
				.putExtra("content_tab", new InvalidRequestException("no source")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, screen.progressLayout.getVisibility());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	private static Bitmap preview(MainActivity main, int width, int height, int[] sourceWidth) {
		// The task reads previewBitmap from the screen; sourceWidth is a one-element out parameter
		// for the width of the task's source bitmap.
		main.previewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		ProcessPhotoTask task = new ProcessPhotoTask(main, null, false, false, true);
		Bitmap preview = task.processPhoto();
		sourceWidth[0] = task.sourceBitmap.getWidth();
		return preview;
	}

	private static void assertSize(int width, int height, Bitmap bitmap) {
		assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	@Test
	@Config(qualifiers = "w720dp-h1280dp")
	public void previewSizeFollowsScreenAndPhotoShape() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The qualifiers give a 720 by 1280 display, the numbers the sizes below derive from.
		assertEquals(720, main.display.getWidth());
		assertEquals(1280, main.display.getHeight());
		int[] source = new int[1];
		// landscape: 2/5 of the screen width, 1.7 times
		assertSize(489, 367, preview(main, 800, 600, source));
		// portrait: a third of the screen height, capped at half the width minus 50
		assertSize(527, 702, preview(main, 600, 800, source));
		// square: a third of the width minus 10
		assertSize(391, 391, preview(main, 500, 500, source));
		// a source wider than 900 px is halved first
		assertSize(489, 326, preview(main, 1800, 1200, source));
		assertEquals(900, source[0]);
		// A source exactly 900 wide is not halved, so only widths above 900 are.
		preview(main, 900, 1200, source);
		assertEquals(900, source[0]);

		// a 480 px screen caps the width at 200
		RuntimeEnvironment.setQualifiers("w480dp-h800dp");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(480, main.display.getWidth());
		assertSize(340, 348, preview(main, 390, 400, source));
		// a 490 px screen caps a landscape width at half the width minus 50, keeping its shape
		RuntimeEnvironment.setQualifiers("w490dp-h800dp");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertSize(331, 248, preview(main, 800, 600, source));
		// the crop threads the tasks started finish before the next test clears the files
		Host.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("CropRunnable")));
	}

	@Test
	public void imageHelpersFitTheBoxAndKeepTheProcess() throws Exception {
		// a portrait wider than the box is fitted inside it by its width
		Bitmap portrait = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
		// Both scaler classes, in the bitmap and bitmaps packages, must agree: 600 by 800 fitted
		// to width 500 gives 800 times 500/600 = 666.67, truncated to 666.
		assertSize(500, 666, to.pho.visagelab.bitmap.BitmapScaler.scaleBitmap(portrait, 500, 1000, 0));
		assertSize(500, 666, to.pho.visagelab.bitmaps.BitmapScaler.scaleAndRotate(portrait, 500, 1000, 0));
		// a photo smaller than the sampled size keeps its size
		assertSize(300, 400, ImageUtils.decodeFileSampled(jpeg("small.jpeg", 300, 400, 0xff8899aa)));
		// a copy from a missing file fails alone
		File copy = new File(Host.FILES, "copy.png");
		// copyFile must not throw and must create no file when the source is missing.
		ImageUtils.copyFile(new File(Host.FILES, "missing.png").getPath(), copy.getPath());
		assertFalse(copy.exists());
	}

	@Test
	public void prdfIsCappedAt100() {
		AppPreferences prefs = new AppPreferences(Host.app());
		// Values above 100 read back as 100; 100 and below, even -5, read back unchanged.
		prefs.setRatePromptThreshold(101);
		assertEquals(100, prefs.getRatePromptThreshold());
		prefs.setRatePromptThreshold(100);
		assertEquals(100, prefs.getRatePromptThreshold());
		prefs.setRatePromptThreshold(99);
		assertEquals(99, prefs.getRatePromptThreshold());
		prefs.setRatePromptThreshold(-5);
		assertEquals(-5, prefs.getRatePromptThreshold());
	}

	private static Oops oops(String check) {
		Intent intent = new Intent(Host.app(), Oops.class);
		// Without a check extra the screen gets no message from the intent.
		if (check != null) {
			intent.putExtra("check", check);
		}
		return Robolectric.buildActivity(Oops.class, intent).setup().get();
	}

	private static void assertOops(String header, String message, Oops screen) {
		assertEquals(header, ((TextView) screen.findViewById(R.id.txtVicman)).getText().toString());
		assertEquals(message, ((TextView) screen.findViewById(R.id.textOops)).getText().toString());
	}

	@Test
	public void oopsChoosesItsMessage() {
		String generic = text(R.string.error_ocurred);
		String face = text(R.string.error_face_has_not_been_detected);
		// no stored code: the check extra, with the generic header
		assertOops(generic, "Disk full", oops("Disk full"));
		// The photo-not-read text is not shown as given; it is replaced by the generic text.
		assertOops(generic, generic, oops(text(R.string.photo_not_readimg)));
		assertOops(generic, generic, oops(null));
		// a stored code wins over the extra, once; the face text keeps the layout's header
		ErrorCodeStore.setCode(face);
		assertOops(text(R.string.oops), face, oops("Disk full"));
		// The stored code is used up by the first screen, so the next one falls back to the check
		// extra.
		assertOops(generic, "Disk full", oops("Disk full"));
		// without an SD card the stored code gives way to the no-SD-card text
		ErrorCodeStore.setCode(face);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// With storage unmounted, the no-SD-card text wins even over a stored code.
		assertOops(generic, text(R.string.no_sd_card), oops(null));
	}

	/** Starts the uploader as Android would and returns the first broadcast it answers with. */
	private static Serializable refusal(Intent start, String action, String key) throws Exception {
		List<Intent> got = new ArrayList<>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		};
		LocalBroadcastManager local = LocalBroadcastManager.getInstance(Host.app());
		// The receiver is registered both locally and globally, so the answer is caught whichever
		// way it is sent; only the first one is returned.
		local.registerReceiver(receiver, new IntentFilter(action));
		// RECEIVER_NOT_EXPORTED limits the global registration to this app's own broadcasts.
		Host.app().registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
		try {
			Robolectric.buildService(VisageUploader.class, start).create().startCommand(0, 1);
			// The answer may come from another thread after startCommand returns, so the list is
			// polled.
			Host.waitFor(() -> !got.isEmpty());
			return got.get(0).getSerializableExtra(key);
		} finally {
			local.unregisterReceiver(receiver);
			Host.app().unregisterReceiver(receiver);
		}
	}

	@Test
	public void uploaderRefusesWhatItCannotProcess() throws Exception {
		Intent start = new Intent(Host.app(), VisageUploader.class);
		// nothing to process; the message of an earlier error does not outlive the new request
		ErrorCodeStore.setCode(text(R.string.url_not_found));
		// new Intent(start) copies the base intent, so each call begins without data or extras
		// from an earlier one.
		Serializable e = refusal(new Intent(start), "exception", "content");
		assertTrue(String.valueOf(e), e instanceof InvalidRequestException);
		// The stored code from before is cleared to the empty string once the new request is
		// refused.
		assertEquals("", ErrorCodeStore.getCode());
		// a source that is neither a file, content nor http
		e = refusal(new Intent(start).setData(Uri.parse("ftp://api.example/photo.jpg")), "exception", "content");
		assertTrue(String.valueOf(e), e instanceof InvalidRequestException);
		// a start from the result screen (it carries an effect) is answered with the tab broadcast
		e = refusal(new Intent(start).putExtra("effect", "None"), "exception_tabgellary", "content_tab");
		assertTrue(String.valueOf(e), e instanceof InvalidRequestException);
	}

	@Test
	public void linkParserPicksTheLinkAsked() throws Exception {
		// Holds both page links and both image links, so each flag picks a different letter.
		String json = "{\"id\":\"7\",\"links\":{\"web_page\":\"W\",\"delete_page\":\"D\",\"large\":\"L\",\"original\":\"O\"}}";
		LinkParser parser = new LinkParser();
		assertEquals("W", parser.parseWebOrDeletePage(json, false));
		assertEquals("D", parser.parseWebOrDeletePage(json, true));
		assertEquals("L", parser.parseLargeLink(json, false));
		assertEquals("O", parser.parseLargeLink(json, true));
		// Truncated JSON, a response with no links object and one without an original link must
		// each throw JSONException.
		assertThrows(JSONException.class, () -> parser.parseLargeLink("[{\"id\":\"7\"", false));
		assertThrows(JSONException.class, () -> parser.parseWebOrDeletePage("{\"id\":\"7\"}", false));
		assertThrows(JSONException.class, () -> parser.parseLargeLink("{\"links\":{\"large\":\"L\"}}", true));
	}

	/** Runs the main looper for the given real time, so the view's animations play out. */
	private static void play(long ms) throws InterruptedException {
		// Loops on real wall time with 10 ms sleeps, so animations that read the clock advance
		// frame by frame as the looper is idled.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each double tap is moved 5 s past the previous one, so a new tap is never read as a further
	 * tap of the last gesture.
	 */
	private static long clock = 1000;

	private static void doubleTap(View view) {
		long t = SystemClock.uptimeMillis() + (clock += 5000);
		for (long[] e : new long[][] {{0, MotionEvent.ACTION_DOWN}, {60, MotionEvent.ACTION_UP},
				{160, MotionEvent.ACTION_DOWN}, {220, MotionEvent.ACTION_UP}}) {
			// The first tap's down and up share down time t; the second tap's events use t + 160,
			// 160 ms later and within the double-tap window.
			MotionEvent event = MotionEvent.obtain(t + (e[0] < 160 ? 0 : 160), t + e[0], (int) e[1], 100, 100, 0);
			// onTouchEvent is called on the view directly, bypassing dispatch, so only the view's
			// own gesture handling sees the events.
			view.onTouchEvent(event);
			// The event goes back to the pool once the view has handled it.
			event.recycle();
		}
	}

	@Test
	public void zoomStaysWithinItsRange() throws Exception {
		ImageViewTouch view = new ImageViewTouch(Host.app());
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 200);
		// In a 200 square view, a 400 square image scales by 200/400 = 0.5; a 100 by 50 image
		// stays at 1 and is centered, offset by (200-100)/2 = 50 and (200-50)/2 = 75.
		view.setDisplayType(DisplayType.FIT_IF_BIGGER);
		float[] m = new float[9];
		// a bigger image is fitted, a smaller one keeps its size, centered
		view.setImageBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), null, 1, 1);
		view.getImageMatrix().getValues(m);
		assertEquals(0.5f, m[Matrix.MSCALE_X], 1e-4);
		view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), null, 1, 1);
		view.getImageMatrix().getValues(m);
		assertEquals(1f, m[Matrix.MSCALE_X], 1e-4);
		assertEquals(50f, m[Matrix.MTRANS_X], 1e-4);
		assertEquals(75f, m[Matrix.MTRANS_Y], 1e-4);

		// the animated zoom is clamped to the range
		view.setZoomRange(1.5f, 3f);
		// 10 lies above the maximum 3 and 0.2 below the minimum 1.5; each animated zoom ends at
		// the nearer bound.
		view.zoomTo(10f, 100, 100, 100);
		play(300);
		assertEquals(3f, view.getScale(), 1e-3);
		view.zoomTo(0.2f, 100, 100, 100);
		play(300);
		assertEquals(1.5f, view.getScale(), 1e-3);

		// a new image replaces the range only when its end lies above its start
		Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// A range of 1 to 1 leaves the 1.5 to 3 range set before in place; 5 and 2 give a range of
		// 2 to 5.
		view.setImageBitmap(image, null, 1, 1);
		assertEquals(1.5f, view.getMinScale(), 0);
		assertEquals(3f, view.getMaxScale(), 0);
		view.setImageBitmap(image, null, 5, 2);
		assertEquals(2f, view.getMinScale(), 0);
		assertEquals(5f, view.getMaxScale(), 0);

		// double taps go toward the maximum, then back to the minimum
		view.setZoomRange(1f, 3f);
		view.setImageBitmap(image, null, 1, 1);
		// From scale 1 in the range 1 to 3, taps step to 2 and then 3, the tap at the maximum
		// returns to 1, and the next starts over at 2.
		float[] expected = {2f, 3f, 1f, 2f};
		for (float scale : expected) {
			doubleTap(view);
			// 450 ms of real time lets each zoom animation finish before the scale is read.
			play(450);
			assertEquals(scale, view.getScale(), 1e-3);
		}
	}
}
