/*
 * Takes a camera photo with a face through to the result screen and exercises it: zoom by double
 * tap, the fading original, the compare thumbnails, the rating prompt and its stored counters, the
 * face options with their Apply button, the effect galleries and the back key. The result helper
 * runs the whole pipeline through Host. The click helper idles the main looper after each tap, so
 * dialogs and visibility changes posted by the tap are in place before the assertions. Work that
 * goes through the uploader is started by Host.nextService, and each test then waits for
 * effectPath to change before comparing pixels.
 */
package to.pho.visagelab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.psoft.photobeautifier.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import to.pho.visagelab.prefs.AppPreferences;
import to.pho.visagelab.services.VisageUploader;

/** Jobs 7 to 10: the result screen of a retouched camera photo. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

	@Before
	public void setUp() throws Exception {
		Host.freshDevice();
	}

	/** A camera photo with a face, retouched up to the result screen. */
	private static ResultActivity result() throws Exception {
		Host.shoot(Robolectric.buildActivity(MainActivity.class).setup().get(), Host::facePhoto);
		return Host.processed();
	}

	private static void doubleTap(View view) {
		long down = SystemClock.uptimeMillis();
		for (int[] event : new int[][] {{0, 0, MotionEvent.ACTION_DOWN}, {0, 60, MotionEvent.ACTION_UP},
				{150, 150, MotionEvent.ACTION_DOWN}, {150, 200, MotionEvent.ACTION_UP}}) {
			// Each row is down-time offset, event-time offset and action: the first tap's down and
			// up share one down time, the second tap starts 150 ms later, inside the platform's
			// double-tap window, and every event lands on the point 100, 120.
			view.dispatchTouchEvent(MotionEvent.obtain(down + event[0], down + event[1], event[2], 100, 120, 0));
		}
	}

	/** The pixels that the view's drawable shows. */
	private static Bitmap shown(ImageView view) {
		Drawable drawable = view.getDrawable();
		// A BitmapDrawable already holds its pixels; any other drawable is rendered into a new
		// bitmap of its intrinsic size, which throws if that size is not positive.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		Bitmap pixels = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		drawable.draw(new Canvas(pixels));
		return pixels;
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idling runs everything the click posted to the main looper, so its effects are visible
		// to the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The compare thumbnails: the original over the result, then the result again. */
	private static void compare(ResultActivity result) {
		// Tapping the original thumbnail and then the result thumbnail leaves the big view back on
		// the result; the rating test checks the prompt after such rounds.
		click(result, R.id.imageCropOriginal);
		click(result, R.id.imageCropResult);
	}

	@Test
	public void resultZoomsFadesComparesAndAsksForRating() throws Exception {
		// each fresh result screen counts 3, so this one reaches the first rating threshold, 20
		new AppPreferences(Host.app()).setRatePromptCount(17);
		ResultActivity result = result();
		// the bottom labels each stay on one line
		for (int label : new int[] {R.id.btnFace, R.id.btnEffects}) {
			// A label that wrapped would report two lines here.
			assertEquals(1, ((TextView) result.findViewById(label)).getLineCount());
		}
		// the original over the result fades out (1 s wait, 2.5 s fade) and is then hidden
		assertSame(result.fadeOutAnimation, result.originalImageView.getAnimation());
		assertNotNull(result.originalImageView.getDrawable());
		// Four seconds covers the 1 s wait plus the 2.5 s fade, 3.5 s, with half a second to
		// spare.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.GONE, result.originalImageView.getVisibility());

		ImageViewTouch view = result.leftImageView;
		Bitmap retouched = shown(view);
		// the result opens zoomed onto the face; a double tap on the screen zooms it out, the next
		// in to twice the scale
		assertTrue(view.getScale() > view.getMinScale());
		// The zoom is animated, so the scale is polled through Host.waitFor rather than read at
		// once.
		doubleTap(result.getWindow().getDecorView());
		Host.waitFor(() -> view.getScale() == view.getMinScale());
		doubleTap(result.getWindow().getDecorView());
		// 1.9 instead of 2 leaves room for float rounding at the end of the animation.
		Host.waitFor(() -> view.getScale() > view.getMinScale() * 1.9f);

		// the compare thumbnails show the original, then the result again and the rating prompt
		assertEquals(View.GONE, result.cropResultView.getVisibility());
		click(result, R.id.imageCropOriginal);
		assertEquals(View.VISIBLE, result.cropResultView.getVisibility());
		assertEquals(View.GONE, result.cropOriginalView.getVisibility());
		// sameAs compares pixels, so this shows the big view now holds the original and not merely
		// another drawable object.
		assertFalse(shown(view).sameAs(retouched));
		click(result, R.id.imageCropResult);
		assertEquals(View.VISIBLE, result.cropOriginalView.getVisibility());
		assertTrue(shown(view).sameAs(retouched));

		// No other dialog was opened in this test, so the latest one Robolectric recorded must be
		// the rating prompt.
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rate.isShowing());
		rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(rate.isShowing());
		// later: the count starts again and the threshold rises by 5
		assertEquals(0, result.prefs.getRatePromptCount());
		assertEquals(25, result.prefs.getRatePromptThreshold());
		compare(result);
		// With the count back at 0 and the threshold at 25, another compare round must not open a
		// new dialog, so the latest is still the declined one.
		assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
		// asked again once the count reaches the new threshold; rate opens the store
		result.prefs.setRatePromptCount(25);
		compare(result);
		rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rate.isShowing());
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + Host.app().getPackageName(), store.getDataString());
		// After rating, the threshold jumps to 100, the highest value the preferences keep.
		assertEquals(100, result.prefs.getRatePromptThreshold());
	}

	@Test
	public void changedOptionsAreAppliedToANewResult() throws Exception {
		ResultActivity result = result();
		// The first result's path is kept so the wait below can tell when a new result has
		// arrived.
		String first = result.effectPath;
		Bitmap retouched = shown(result.leftImageView);
		click(result, R.id.btnFace);
		assertEquals(View.VISIBLE, result.contextLayout.getVisibility());
		// Back closes the options panel first
		result.onBackPressed();
		assertEquals(View.GONE, result.contextLayout.getVisibility());
		assertFalse(result.isFinishing());
		click(result, R.id.btnFace);
		// Each box is toggled on and then off: Apply is enabled only while the choices differ from
		// the applied set, so the second tap turns it off again.
		for (int box : new int[] {R.id.btnSkin, R.id.btnEye, R.id.btnTeeth, R.id.btnShine, R.id.btnWrinkle, R.id.btnColor}) {
			click(result, box);
			assertTrue(result.appliedButton.isEnabled());
			click(result, box);
			assertFalse(result.appliedButton.isEnabled());
		}
		// Only wrinkle is switched off; the fallbacks given to getBooleanExtra below are the
		// opposite of the expected values, so a missing extra fails the check.
		click(result, R.id.btnWrinkle);
		click(result, R.id.btnApplied);
		// peek leaves the service intent queued for Host.nextService to start below.
		Intent request = shadowOf(Host.app()).peekNextStartedService();
		assertFalse(request.getBooleanExtra("wrinkle", true));
		assertTrue(request.getBooleanExtra("skin", false));
		// no leaving while the options are processed
		result.onBackPressed();
		assertFalse(result.isFinishing());
		// The queued request is handled only from here, which is why Back above could be checked
		// while the options were still being processed.
		Host.nextService(VisageUploader.class);
		Host.waitFor(() -> !first.equals(result.effectPath));
		assertTrue(new File(result.effectPath).exists());
		assertFalse(shown(result.leftImageView).sameAs(retouched));
		// Once the new result is in, the choices match the applied set again, so Apply is off.
		assertFalse(result.appliedButton.isEnabled());

		// an effect on top, then "None": back to the result of the applied options
		String applied = result.effectPath;
		Bitmap appliedPixels = shown(result.leftImageView);
		click(result, R.id.btnEffects);
		click(result, R.id.btnBackground);
		// btn_b1 puts a background effect on top of the applied options; btn_bg below is the None
		// entry.
		click(result, R.id.btn_b1);
		Host.nextService(VisageUploader.class);
		Host.waitFor(() -> !applied.equals(result.effectPath));
		click(result, R.id.btn_bg);
		// None must restore the exact stored path and pixels of the applied result.
		assertEquals(applied, result.effectPath);
		assertTrue(shown(result.leftImageView).sameAs(appliedPixels));
	}

	@Test
	public void effectIsAddedAndTakenOff() throws Exception {
		ResultActivity result = result();
		// Lets the original's fade run out before the plain result's pixels and path are captured.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		String plain = result.effectPath;
		Bitmap retouched = shown(result.leftImageView);
		// The compare thumbnail is captured too, since an effect must change it as well as the big
		// view.
		Bitmap thumbnail = shown(result.cropResultView);
		click(result, R.id.btnEffects);
		assertEquals(View.VISIBLE, result.galleryLayout.getVisibility());
		int[] tabs = {R.id.btnStylize, R.id.btnLighting, R.id.btnColorize, R.id.btnBackground};
		int[] galleries = {R.id.gal_ar_style, R.id.gal_ar_light, R.id.gal_ar_colorize, R.id.gal_ar_bckg};
		// tabs and galleries are index-aligned: each tab shows its own gallery and hides the other
		// three.
		for (int tab : tabs) {
			click(result, tab);
			for (int i = 0; i < tabs.length; i++) {
				assertEquals(tabs[i] == tab ? View.VISIBLE : View.GONE, result.findViewById(galleries[i]).getVisibility());
			}
		}
		click(result, R.id.btn_b11); // Sunny Field, a pro effect
		// A pro effect opens the upgrade screen instead of starting the uploader, so no service is
		// queued.
		assertEquals(ProUpgradeActivity.class.getName(),
				shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(Host.app()).peekNextStartedService());

		click(result, R.id.btn_b1);
		// The service request names the effect by its display name.
		assertEquals("Dreams of Love", shadowOf(Host.app()).peekNextStartedService().getStringExtra("effect"));
		Host.nextService(VisageUploader.class);
		Host.waitFor(() -> !plain.equals(result.effectPath));
		assertFalse(shown(result.leftImageView).sameAs(retouched));
		assertFalse(shown(result.cropResultView).sameAs(thumbnail));
		// with the effects closed, the faded original does not take the new result's touches
		click(result, R.id.empty);
		// The wait below passes only once the scale changes, which shows the result view itself
		// took the double tap.
		float scale = result.leftImageView.getScale();
		doubleTap(result.getWindow().getDecorView());
		Host.waitFor(() -> result.leftImageView.getScale() != scale);

		click(result, R.id.btn_bg); // None
		// None returns to the plain result's path and pixels.
		assertEquals(plain, result.effectPath);
		assertTrue(shown(result.leftImageView).sameAs(retouched));

		// a colorize effect is remembered by its own place in the gallery
		click(result, R.id.btnColorize);
		click(result, R.id.btn_col2);
		// At this point currentButtons holds the colorize gallery's buttons, so effectIndex is
		// counted within that gallery.
		assertEquals(result.currentButtons.indexOf(result.findViewById(R.id.btn_col2)), result.effectIndex);
		Host.nextService(VisageUploader.class);
		Host.waitFor(() -> !plain.equals(result.effectPath));

		ConnectivityManager network = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection: the tap must then show the toast
		// and queue no service.
		shadowOf(network).setActiveNetworkInfo(null);
		click(result, R.id.btn_b2);
		assertEquals(Host.app().getString(R.string.no_network_connection_toast), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(Host.app()).peekNextStartedService());
	}

	@Test
	public void backLeadsToMainScreenWithLastUsedPhoto() throws Exception {
		ResultActivity result = result();
		// With no panel open, Back finishes the result screen, and the main screen opened next
		// shows the photo just retouched.
		result.onBackPressed();
		assertTrue(result.isFinishing());
		MainActivity main = Host.next(MainActivity.class);
		assertEquals(View.VISIBLE, main.lastUsedImage.getVisibility());
		assertNotNull(main.lastUsedImage.getDrawable());
	}
}
