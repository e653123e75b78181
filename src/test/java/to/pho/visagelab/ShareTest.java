package to.pho.visagelab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.psoft.photobeautifier.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import to.pho.visagelab.services.DownloadToGallery;

/** Job 12: the result's share button, the two previews, download to the gallery and each share target. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/** The gallery's media provider, as far as the scanner uses it: records the files it is asked to scan. */
	public static class MediaProvider extends ContentProvider {
		static final List<String> scanned = new CopyOnWriteArrayList<>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			if ("scan_file".equals(method)) {
				scanned.add(arg);
			}
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		Host.freshDevice();
		MediaProvider.scanned.clear();
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** A camera photo retouched to the result screen, whose share button opens the share screen. */
	private static ShareActivity shareScreen() throws Exception {
		Host.shoot(Robolectric.buildActivity(MainActivity.class).setup().get(), Host::facePhoto);
		Host.processed().findViewById(R.id.btnShares).performClick();
		return Host.next(ShareActivity.class);
	}

	/** Clicks a share button and returns what the app sent once the upload to the sharing API is done. */
	private static Intent shareTo(ShareActivity share, int button) throws InterruptedException {
		String before = share.webPath;
		share.findViewById(button).performClick();
		Host.waitFor(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
		assertNotEquals("a new post", before, share.webPath);
		assertTrue(share.webPath.startsWith("http://api.share.example/v1/page/"));
		assertTrue(share.findViewById(button).isEnabled());
		assertEquals(View.GONE, share.findViewById(R.id.progressBarShareLayout).getVisibility());
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	private static Bitmap preview(ShareActivity share, int id) {
		return ((BitmapDrawable) ((ImageView) share.findViewById(id)).getDrawable()).getBitmap();
	}

	/** How far the photo's top edge (its first opaque row) drops across the middle 30 %, in 40ths of the side. */
	private static int tilt(Bitmap preview) {
		int side = preview.getWidth();
		int[] top = new int[2];
		for (int i = 0; i < 2; i++) {
			int x = side * (35 + 30 * i) / 100;
			while (Color.alpha(preview.getPixel(x, top[i])) < 128) {
				top[i]++;
			}
		}
		return (top[1] - top[0]) * 40 / side;
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static void install(String packageName) {
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = packageName;
		shadowOf(Host.app().getPackageManager()).installPackage(app);
	}

	@Test
	public void resultIsDownloadedAndShared() throws Exception {
		ShareActivity share = shareScreen();
		Bitmap large = preview(share, R.id.imgLarge);
		Bitmap small = preview(share, R.id.imgSmall);
		assertTrue("the large photo leans one way", tilt(large) > 0);
		assertTrue("the small photo leans the other way", tilt(small) < 0);
		byte[] result = fetch(share.thumbUrl);

		share.findViewById(R.id.btnDownload).performClick();
		Host.nextService(DownloadToGallery.class);
		Host.waitFor(() -> "Photo saved to gallery".equals(ShadowToast.getTextOfLatestToast()));
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Retouched").listFiles();
		assertEquals(1, saved.length);
		assertArrayEquals(result, Files.readAllBytes(saved[0].toPath()));
		assertEquals(List.of(saved[0].getCanonicalPath()), MediaProvider.scanned);

		Uri page = shareTo(share, R.id.btnFacebook).getData();
		assertTrue(page.getQueryParameter("u").endsWith("\n" + share.webPath));
		Uri tweet = shareTo(share, R.id.btnTwitter).getData();
		assertTrue(tweet.getQueryParameter("text").contains(" " + share.webPath + " "));
		Intent mail = shareTo(share, R.id.btnEmail).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(share.webPath + "\n"));
		Uri pin = shareTo(share, R.id.btnPinterest).getData();
		assertEquals(share.webPath, pin.getQueryParameter("url"));
		assertEquals(share.shareLink, pin.getQueryParameter("media"));
		assertArrayEquals("the result was posted", result, fetch(share.shareLink));
		// a post the sharing API refuses shares nothing, not the earlier link
		share.thumbUrl = "http://api.share.example/v1/page/none";
		share.findViewById(R.id.btnFacebook).performClick();
		Host.waitFor(() -> share.findViewById(R.id.btnFacebook).isEnabled());
		assertNull(share.webPath);
		assertNull(shadowOf(Host.app()).peekNextStartedActivity());

		share.findViewById(R.id.btnInstagramm).performClick();
		assertEquals(share.getString(R.string.insta_is_absent), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(Host.app()).peekNextStartedActivity());
		install("com.instagram.android");
		share.findViewById(R.id.btnInstagramm).performClick();
		Intent image = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals("com.instagram.android", image.getPackage());
		assertEquals("image/*", image.getType());
		assertTrue(new File(((Uri) image.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());

		share.findViewById(R.id.btnGetProVersion).performClick();
		Intent store = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=to.pho.visagelab_pro", store.getDataString());

		share.findViewById(R.id.txtLimit).performClick();
		FaqActivity faq = Host.next(FaqActivity.class);
		assertEquals(View.VISIBLE, faq.findViewById(R.id.title3_color).getVisibility());
		assertEquals(View.GONE, faq.findViewById(R.id.title3).getVisibility());

		// without a crop to show, the screen opens with empty previews
		new File(Host.FILES, "crop.jpeg").delete();
		new File(Host.FILES, "crop_ef.jpeg").delete();
		ShareActivity bare = Robolectric.buildActivity(ShareActivity.class, share.getIntent()).setup().get();
		assertNull(((ImageView) bare.findViewById(R.id.imgLarge)).getDrawable());
	}
}
