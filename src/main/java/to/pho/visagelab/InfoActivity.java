/*
 * Builds the portrait-only, title-less info screen. It inflates the info layout and wires the
 * contacts, Facebook, Twitter, developer-link and FAQ controls to their listeners. It also applies
 * a Roboto Medium font from assets to four text views.
 */
package to.pho.visagelab;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.psoft.photobeautifier.R;

import to.pho.visagelab.bitmaps.AppConfig;

public class InfoActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Orientation and window features are set before setContentView, because
		// requestWindowFeature throws if content is already set.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info);

		Button contacts = (Button) findViewById(R.id.btnContacts);
		ImageButton facebook = (ImageButton) findViewById(R.id.btnF);
		ImageButton twitter = (ImageButton) findViewById(R.id.btnT);

		contacts.setOnClickListener(new ContactsClickListener(this));
		facebook.setOnClickListener(new FacebookClickListener(this));
		twitter.setOnClickListener(new TwitterClickListener(this));

		TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
		TextView txtAllRights = (TextView) findViewById(R.id.txtAllRights);
		TextView firsttextView = (TextView) findViewById(R.id.textView1);
		TextView secondtextView = (TextView) findViewById(R.id.textView2);
		Button faq = (Button) findViewById(R.id.btnFaq);

		// Loaded from the app's assets on every onCreate; if the file is missing, createFromAsset
		// throws and the screen fails to open.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

		txtVersion.setTypeface(tf);
		txtAllRights.setTypeface(tf);
		firsttextView.setTypeface(tf);
		secondtextView.setTypeface(tf);

		// Set in onCreate, so AppConfig already holds it before any click on this screen is
		// handled.
		AppConfig.setStoreUrl("https://play.google.com/store/apps/developer?id=Example+Studio&hl=en");

		secondtextView.setOnClickListener(new DeveloperLinkClickListener(this));
		faq.setOnClickListener(new FaqClickListener(this));

	}
}
