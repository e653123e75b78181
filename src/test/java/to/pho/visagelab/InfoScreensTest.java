/*
 * Drives the pro, info, FAQ and error screens under Robolectric and checks the intents their
 * buttons send, the fonts and links the FAQ shows, and the header and message the error screen
 * picks. Each test builds an activity directly or follows a click to the next one through
 * Host.next. Sent intents are read from the application shadow's queue, which pops the oldest
 * entry, so each click must be matched by exactly one read for the next assertion to see its own
 * intent.
 */
package to.pho.visagelab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.psoft.photobeautifier.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import to.pho.visagelab.errors.ErrorCodeStore;

/** Jobs 11, 13, 14 and 15: the pro, info, FAQ and error screens. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	@Before
	public void setUp() throws Exception {
		Host.freshDevice();
	}

	/** Clicks a view and returns the intent the app sent for it. */
	private static Intent click(Activity screen, int id) {
		// The click must start its activity at once: an unread intent left in the queue would be
		// returned here instead, and an empty queue gives null, which fails at getAction.
		screen.findViewById(id).performClick();
		Intent sent = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		return sent;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void proButtonOpensStore() {
		ProUpgradeActivity pro = Robolectric.buildActivity(ProUpgradeActivity.class).setup().get();
		assertEquals("market://details?id=to.pho.visagelab_pro", click(pro, R.id.imgProButton).getDataString());
	}

	@Test
	public void infoOpensMailPagesStoreAndFaq() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnInfo).performClick();
		InfoActivity info = Host.next(InfoActivity.class);

		info.findViewById(R.id.btnContacts).performClick();
		// Read straight from the queue because contacts sends ACTION_SENDTO, which the click
		// helper's ACTION_VIEW check would reject.
		Intent mail = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@app.example", mail.getDataString());
		// Both buttons must open an http page with the same path, so only the scheme and path are
		// compared.
		for (int id : new int[] {R.id.btnF, R.id.btnT}) {
			Uri page = click(info, id).getData();
			assertEquals("http", page.getScheme());
			assertEquals("/ExampleStudio", page.getPath());
		}
		Uri store = click(info, R.id.textView2).getData();
		assertEquals("/store/apps/developer", store.getPath());
		// textView2 opens the developer listing, and the developer name travels as the id query
		// parameter.
		assertEquals("Example Studio", store.getQueryParameter("id"));

		info.findViewById(R.id.btnFaq).performClick();
		FaqActivity faq = Host.next(FaqActivity.class);
		assertEquals(View.VISIBLE, faq.findViewById(R.id.title3).getVisibility());
		assertEquals(View.GONE, faq.findViewById(R.id.title3_color).getVisibility());
	}

	@Test
	public void faqShowsFontsAndLinks() {
		FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
		AssetManager assets = faq.getAssets();
		Typeface bold = Typeface.createFromAsset(assets, "fonts/Roboto-Bold.ttf");
		Typeface medium = Typeface.createFromAsset(assets, "fonts/Roboto-Medium.ttf");
		Typeface light = Typeface.createFromAsset(assets, "fonts/Roboto-Light.ttf");
		// Guards the checks below: if every font file gave equal typefaces, the equality checks
		// would prove nothing.
		assertNotEquals(bold, light);
		assertEquals(bold, ((TextView) faq.findViewById(R.id.head)).getTypeface());
		int[] titles = {R.id.title1, R.id.title2, R.id.title3, R.id.title4, R.id.title5, R.id.title6, R.id.title7};
		int[] texts = {R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7};
		// titles and texts are index-aligned, seven pairs: each title uses the medium face and
		// each body the light one.
		for (int i = 0; i < titles.length; i++) {
			assertEquals(medium, ((TextView) faq.findViewById(titles[i])).getTypeface());
			assertEquals(light, ((TextView) faq.findViewById(texts[i])).getTypeface());
		}

		String[] links = {"http://ideas.app.example", "mailto:feedback@app.example"};
		int[] linked = {R.id.text6, R.id.text7};
		for (int i = 0; i < links.length; i++) {
			TextView view = faq.findViewById(linked[i]);
			// Without a LinkMovementMethod the URLSpan would be shown but would never react to a
			// touch.
			assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
			CharSequence shown = view.getText();
			URLSpan[] spans = ((Spanned) shown).getSpans(0, shown.length(), URLSpan.class);
			assertEquals(1, spans.length);
			// The mail link shows as the bare address, so the mailto prefix is stripped before
			// searching the visible text.
			assertTrue(shown.toString().contains(links[i].replace("mailto:", "")));
			// URLSpan.onClick starts a view intent for its URL, which the next line takes off the
			// queue.
			spans[0].onClick(view);
			assertEquals(links[i], shadowOf(Host.app()).getNextStartedActivity().getDataString());
		}
	}

	private static Oops oops(String code) {
		// The code is stored before the screen is built, because the assertions expect it to be
		// read during setup.
		ErrorCodeStore.setCode(code);
		return Robolectric.buildActivity(Oops.class).setup().get();
	}

	@Test
	public void errorScreenShowsMessageAndTriesAgain() {
		String noFace = Host.app().getString(R.string.error_face_has_not_been_detected);
		String header = Host.app().getString(R.string.oops);
		String generic = Host.app().getString(R.string.error_ocurred);

		// Three cases: the no-face text keeps the oops header, any other code shows under the
		// generic header, and an empty code puts the generic text in both views.
		Oops screen = oops(noFace);
		assertEquals(header, text(screen, R.id.txtVicman));
		assertEquals(noFace, text(screen, R.id.textOops));
		screen = oops("No such image");
		assertEquals(generic, text(screen, R.id.txtVicman));
		assertEquals("No such image", text(screen, R.id.textOops));
		screen = oops("");
		assertEquals(generic, text(screen, R.id.txtVicman));
		assertEquals(generic, text(screen, R.id.textOops));

		screen.findViewById(R.id.btnTryAgain).performClick();
		Host.next(MainActivity.class);
		assertTrue(screen.isFinishing());
	}
}
