/*
 * Builds a portrait FAQ screen with no title bar from the faq layout, styling the header bold, the
 * titles medium and the body texts light with Roboto fonts loaded from assets. Two body texts
 * become clickable HTML, one with a web link and one with a mail link. A boolean "show" extra,
 * read once in onCreate, picks the plain or the colored third title.
 */
package to.pho.visagelab;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.psoft.photobeautifier.R;

public class FaqActivity extends Activity{

	/**
	 * Stays false unless the launching intent carries "show" as true, because getBoolean also
	 * returns false when the key is missing.
	 */
	private boolean	isColored;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);	
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.faq);
		
		Bundle extras = getIntent().getExtras();
		if( extras != null ){
			isColored = extras.getBoolean("show");
		}
		
		Typeface typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		Typeface typefaceMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		Typeface typefaceLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		
		TextView head 			= (TextView)findViewById(R.id.head);
		TextView title1 		= (TextView)findViewById(R.id.title1);
		TextView title2 		= (TextView)findViewById(R.id.title2);
		TextView title3 		= (TextView)findViewById(R.id.title3);
		
		TextView title3Colored = (TextView)findViewById(R.id.title3_color);
		// Only one of the two third-title views should show, and the colored one replaces the
		// plain one when the flag is set.
		if( isColored ){
			title3.setVisibility(View.GONE);
			title3Colored.setVisibility(View.VISIBLE);
		}
		
		TextView title4 		= (TextView)findViewById(R.id.title4);
		TextView title5 		= (TextView)findViewById(R.id.title5);
		TextView title6 		= (TextView)findViewById(R.id.title6);
		TextView title7 		= (TextView)findViewById(R.id.title7);
		
		TextView text1 			= (TextView)findViewById(R.id.text1);
		TextView text2 			= (TextView)findViewById(R.id.text2);
		TextView text3 			= (TextView)findViewById(R.id.text3);
		TextView text4 			= (TextView)findViewById(R.id.text4);
		TextView text5 			= (TextView)findViewById(R.id.text5);
		TextView text6 			= (TextView)findViewById(R.id.text6);
		TextView text7 			= (TextView)findViewById(R.id.text7);
		
		head.setTypeface(typefaceBold);
		title1.setTypeface(typefaceMedium);
		title2.setTypeface(typefaceMedium);
		title3.setTypeface(typefaceMedium);
		// Both third-title variants get the font, since either one may be the visible one.
		title3Colored.setTypeface(typefaceMedium);
		title4.setTypeface(typefaceMedium);
		title5.setTypeface(typefaceMedium);
		title6.setTypeface(typefaceMedium);
		title7.setTypeface(typefaceMedium);
		text1.setTypeface(typefaceLight);
		text2.setTypeface(typefaceLight);
		text3.setTypeface(typefaceLight);
		text4.setTypeface(typefaceLight);
		text5.setTypeface(typefaceLight);
		text6.setTypeface(typefaceLight);
		text7.setTypeface(typefaceLight);
		

		String text6_s = getResources().getString(R.string.text6);
		String text8_s1 = getResources().getString(R.string.text8_first);
		String text8_s2 = getResources().getString(R.string.text8_second);
		// Html.fromHtml turns the anchor after the resource text into a link span, and the
		// movement method set below is what makes it respond to taps.
		text6.setText(Html.fromHtml(text6_s + " " +"<a href=\"http://ideas.app.example\"><font color='blue'>http://ideas.app.example</font></a>."));
		text6.setMovementMethod(LinkMovementMethod.getInstance());
		// The two text8 resource strings wrap a mailto link inside text7, joined as first part,
		// link, a period, then second part.
		text7.setText(Html.fromHtml(text8_s1 + " "+"<a href=\"mailto:feedback@app.example\">feedback@app.example</a>" + ". "+text8_s2));
		text7.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
}
