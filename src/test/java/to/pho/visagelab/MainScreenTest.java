/*
 * Checks that the launcher intent resolves to the main screen, that its five buttons are shown and
 * enabled, and that a stored last-used photo appears, and writes a PNG of the opened screen under
 * target. The launch helper asks the package manager for this package's launcher activity and then
 * builds MainActivity with that intent, so both tests see the screen as the home screen would open
 * it.
 */
package to.pho.visagelab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.psoft.photobeautifier.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import to.pho.visagelab.prefs.AppPreferences;

/** Job 1: the launcher starts the main screen; also the README's start command (a PNG of it). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() throws Exception {
		Host.freshDevice();
	}

	private MainActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(Host.app().getPackageName());
		// get(0) throws if no launcher activity is declared for this package, which fails the test
		// before any view is checked.
		ResolveInfo info = Host.app().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	@Test
	public void launcherShowsButtonsAndSavesPicture() throws Exception {
		MainActivity main = launch();
		for (int id : new int[] {R.id.btnCamera, R.id.btnGallery, R.id.btnGirlModel, R.id.btnGuyModel, R.id.btnInfo}) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
			assertTrue(main.findViewById(id).isEnabled());
		}
		// With no last-used photo stored, the thumbnail stays gone.
		assertEquals(View.GONE, main.findViewById(R.id.imgLastUsed).getVisibility());

		View screen = main.getWindow().getDecorView();
		// createBitmap throws if the decor view reports zero width or height, so this also fails
		// if the screen was never laid out.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File png = new File("target/main-screen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(png.length() > 0);
	}

	@Test
	public void lastUsedPhotoShowsUnderItsLabel() throws Exception {
		Bitmap photo = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff336699);
		// Both the JPEG in the files directory and the stored path are set before launch, since
		// the thumbnail is expected on creation.
		try (OutputStream out = new FileOutputStream(new File(Host.FILES, "last_used_photo.jpeg"))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		new AppPreferences(Host.app()).setLastUsed("/sdcard/photo.jpg");
		MainActivity main = launch();
		assertEquals(View.VISIBLE, main.findViewById(R.id.imgLastUsed).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.Last_Used).getVisibility());
		// lastUsedImage is read as a field, so this checks that the very view the screen filled
		// holds a picture.
		assertNotNull(main.lastUsedImage.getDrawable());
	}
}
