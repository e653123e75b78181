package to.pho.visagelab;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.psoft.photobeautifier.R;

import to.pho.visagelab.bitmaps.ImageUtils;
import to.pho.visagelab.errors.ErrorCodeStore;
import to.pho.visagelab.prefs.AppPreferences;

/**
 * Error screen. The message comes from ErrorCodeStore, or from the check extra when no code is
 * stored; a stored code is shown once.
 */
public class Oops extends Activity
{
		
	@Override
	public void onBackPressed() 
	{		
		// Back leads to MainActivity rather than to the previous screen.
		startActivity(new Intent(this, MainActivity.class));		
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must come before setContentView, which would otherwise make it throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.oops);
		
		String errorCode = ErrorCodeStore.getCode();
		String check = null;
		if(errorCode == null || errorCode.equals("")){
			Intent intent = getIntent();
			
			check = intent.getStringExtra("check");
			
		}else{
			
			// Without mounted external storage, the stored code is replaced by the no-SD-card
			// text.
			if(ImageUtils.isExternalStorageMounted()){
				
			if(errorCode.equals(getResources().getString(R.string.url_not_found))){
				
				AppPreferences prefs = new AppPreferences(getApplicationContext());
				prefs.setSourcePhotoUrl("");
			}
				
			}else {
				errorCode = getResources().getString(R.string.no_sd_card);
			}
			check = errorCode;
			// Shown once: a later error passes its own message.
			ErrorCodeStore.setCode("");
		}
		
		TextView txtVicman = (TextView)findViewById(R.id.txtVicman);
		String err_check = getResources().getString(R.string.error_face_has_not_been_detected);
		// Only the face-not-detected message keeps the layout's header text; any other, including
		// null, gets the generic one, and a connection error the check-connection text.
		if(check != null && check.equals(err_check)){
			// the header text stays
		}else{
			if(check != null && check.contains("Connection")){
				
				String errCon = getResources().getString(R.string.check_connection);
				check = errCon;
			}
			txtVicman.setText(getResources().getString(R.string.error_ocurred));
		}
		
		TextView textOops = (TextView)findViewById(R.id.textOops);
		Button btnTryAgain = (Button)findViewById(R.id.btnTryAgain);
		
		textOops.setText(check);
		
		// Null, empty, a single space and the photo-not-readable text all show the generic message
		// instead.
		if(check == null || check.equals("") || check.equals(" ") || check.equals(getResources().getString(R.string.photo_not_readimg))){
			
			textOops.setText(getResources().getString(R.string.error_ocurred));
		}
		
		Typeface medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		textOops.setTypeface(medium);
		btnTryAgain.setTypeface(medium);
		
		btnTryAgain.setOnClickListener(
				
				new TryAgainClickListener(this));
		
	}
	
}
