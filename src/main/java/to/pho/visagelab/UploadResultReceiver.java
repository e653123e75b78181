/*
 * Dispatches on the intent action. "progress" stores a percentage in the activity.
 * "exception_tabgellary", and a "result_tabgallery" whose URI is empty, both enable the UI again,
 * roll back the retouch checkbox flags and show a toast. A successful "result_tabgallery" decodes
 * the result file, updates the activity's views, effect fields, counters and preferences, then
 * calls applyResult. The receiver keeps no state of its own and reads and writes ResultActivity's
 * fields directly, so the two classes share that state.
 */
package to.pho.visagelab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.psoft.photobeautifier.R;

import java.io.File;

import to.pho.visagelab.bitmaps.AppConfig;
import to.pho.visagelab.bitmaps.ImageUtils;
import to.pho.visagelab.errors.ErrorCodeStore;

/**
 * Broadcast receiver which handles progress, errors and results
 * of effect processing.
 */
class UploadResultReceiver extends BroadcastReceiver {
    
    /**
     * The activity whose fields every branch of onReceive reads and mutates.
     */
    final ResultActivity activity;

	UploadResultReceiver( ResultActivity activity ){
		this.activity = activity;
	}
	
	@Override
	public void onReceive( Context context, Intent intent ) {
		final String previousContentPath = activity.effectPath;
		if( "progress".equals( intent.getAction() ) ) {
			// The progress value travels under "content_tab" and falls back to 17 when the extra
			// is missing.
			int progress = intent.getIntExtra( "content_tab", 17 );
			activity.uploadProgress = progress;
		} else if( "exception_tabgellary".equals( intent.getAction() ) ) {
		
		       // The same "content_tab" key carries a serialized Throwable here. If it is absent,
		       // the cast yields null and the toast reads "Code of error: null".
		       Throwable exception = (Throwable) intent.getSerializableExtra
		       ( "content_tab" );
		       
		       Log.i( "res_error", ErrorCodeStore.getCode() );
		       
		       activity.handleUploadError( exception );
		       
		       // Enables the buttons, crop views and tabs so the screen responds again after the
		       // failure.
		       activity.faceButton.setEnabled( true );
       			activity.effectsButton.setEnabled( true );
       			activity.sharesButton.setEnabled( true );
       			activity.adsButton.setEnabled( true );
       			activity.cropOriginalView.setEnabled(true);
                activity.cropResultView.setEnabled(true);
                activity.adsButton.setEnabled( true );
                activity.cropOriginalView.setEnabled(true);
                activity.cropResultView.setEnabled(true);
		     
                activity.stylizeTab.setEnabled(true);
                activity.shadowView.setEnabled(true);
                activity.backgroundTab.setEnabled(true);
                activity.colorizeTab.setEnabled(true);
                activity.lightingTab.setEnabled(true);
                
                // An empty currentEffect marks a retouch run. The checkbox flags go back to their
                // Temp copies, which drops the options that run tried to apply.
                if(activity.currentEffect.equals("")){
                	
                	activity.skinEnabled 	= activity.skinEnabledTemp;
        			activity.eyeEnabled 	= activity.eyeEnabledTemp;
        			activity.teethEnabled 	= activity.teethEnabledTemp;
        			activity.shineEnabled 	= activity.shineEnabledTemp;
        			activity.wrinkleEnabled = activity.wrinkleEnabledTemp;
        			activity.colorEnabled 	= activity.colorEnabledTemp;
        			activity.optionsJustApplied = false;
                }
		       
		       
		       
			Toast.makeText( activity.getApplicationContext(), "Code of error: "+exception, Toast.LENGTH_LONG ).show();
		} else if( "result_tabgallery".equals( intent.getAction() ) ) {
		    
		    // The remote result URI is kept on the activity, and its string form is what decides
		    // success below.
		    activity.resultUri = Uri.parse( intent.getStringExtra( "uri_result" ) );

	        // The non-short-circuit & evaluates both sides. An empty URI string sends control to
	        // the failure branch.
	        final boolean responseOK = activity.resultUri!=null & !activity.resultUri.toString().equals("") ;
	        
	        if(responseOK){
	       
	        // Local path of the processed image, used for decoding, extraPath, the plain-result
	        // preference and applyResult.
	        String result = intent.getStringExtra( "content_result" );
                       


			// Only retouch runs, with an empty effect, record the remote URI string as resultUrl.
			if ((activity.currentEffect !=null) & (activity.currentEffect.equals("")))
			{
				activity.resultUrl = activity.resultUri.toString();
				Log.i("url_result", "url_result = "+ activity.resultUrl);
			}
			
			// Decoded to fit the screen's width and height, then shared as both resultBitmap and,
			// for retouch runs, plainResultBitmap.
			Bitmap buts = ImageUtils.decodeFileScaled(result, activity.screenDisplay.getWidth(), activity.screenDisplay.getHeight());
			
			activity.resultBitmap = buts;
			
			activity.extraPath = result;
        	
        	// When the crop file is absent, displayedCropBitmap keeps its earlier value, and that
        	// value is what the crop view receives.
        	File f = new File("/mnt/sdcard//Android/data/VisageLab/files//crop_ef.jpeg");
			if(f.exists()){
				
        	activity.displayedCropBitmap = ImageUtils.decodeFileTo500("/mnt/sdcard//Android/data/VisageLab/files//crop_ef.jpeg");
        	}
			
			activity.cropResultView.setImageBitmap(activity.displayedCropBitmap);
			
			
			// After a result, the crop result view is hidden and the original crop is shown, with
			// the toggle icon set to match.
			activity.cropResultView.setVisibility(View.GONE);
			activity.cropOriginalView.setVisibility(View.VISIBLE);
			
			activity.toggleOriginalView.setBackgroundResource(R.drawable.ic_see_original);
			
			activity.resultShown = true;
			
			// Records the effect just rendered. For a retouch run, the block below overwrites it
			// with null.
			activity.appliedEffect = activity.currentEffect;
			
			activity.progressLayout.setVisibility(View.GONE);
			// Enables the effect buttons currently on screen.
			for (Button button : activity.currentButtons) {
				button.setEnabled(true);
			}
			
			// A global flag in AppConfig, so sharing becomes available outside this activity as
			// well.
			AppConfig.setShareEnabled(true);
			
			activity.sharesButton.setEnabled(true);
			
			activity.faceButton.setEnabled(true);
			activity.sharesButton.setEnabled(true);
			activity.adsButton.setEnabled(true);
			activity.effectsButton.setEnabled(true);
			activity.stylizeTab.setEnabled(true);
	             activity.backgroundTab.setEnabled(true);
	             activity.colorizeTab.setEnabled(true);
	             activity.lightingTab.setEnabled(true);
	             activity.cropOriginalView.setEnabled(true);
			activity.cropResultView.setEnabled(true);
			activity.shadowView.setEnabled(true);
			
			// Like appliedEffect, this is reset to 0 below when the run was a retouch.
			activity.appliedEffectIndex = activity.effectIndex;
			
			/** increments the counter and stores it */
			activity.usageCount++;
			// The count is persisted on each success. For example, 4 becomes 5 in memory and 5 is
			// stored as the rate-prompt count.
			activity.prefs.setRatePromptCount(activity.usageCount);
			
			// After an empty-effect success, the current checkbox flags become the new Temp
			// baseline, the result becomes the plain one that "None" restores, the tab flags
			// clear, and currentEffect becomes None.
			if(activity.currentEffect.equals("")){
				// This path and bitmap become the plain result that later effect runs start from.
				activity.prefs.setPlainResultPath(result);
				activity.plainResultBitmap = buts;
	       		activity.stylizeFlag = false; activity.backgroundFlag = false; activity.colorizeFlag = false; activity.lightingFlag = false;
	       		
	       		activity.skinEnabledTemp 	= activity.skinEnabled;
    			activity.eyeEnabledTemp 	= activity.eyeEnabled;
    			activity.teethEnabledTemp 	= activity.teethEnabled;
    			activity.shineEnabledTemp 	= activity.shineEnabled;
    			activity.wrinkleEnabledTemp = activity.wrinkleEnabled;
    			activity.colorEnabledTemp 	= activity.colorEnabled;
    			
    			// RetouchPanelClickListener reads this: when true, its next click keeps the current flags
    			// instead of restoring Temp.
    			activity.optionsJustApplied = true;
    			// Resetting both indexes to 0 and the effect to "None" leaves the activity showing
    			// the plain result with no effect selected.
    			activity.appliedEffect = null;
    			
    			activity.appliedEffectIndex = 0;
    			activity.effectIndex = 0;
    			activity.currentEffect = "None";
	       		}
                        
			
			// Runs after every field update above, so applyResult sees the final effect fields and
			// bitmaps.
			activity.applyResult(result, false, activity.leftImageView);
			
			
                // Only this success branch sets serviceRunning back to false.
                activity.serviceRunning = false;
                
                Log.i("service_upload", "finished service "+Boolean.toString(activity.serviceRunning));
		      	       
	        }else{
			
			// An empty URI counts as a failure and gets the same UI recovery as the exception
			// branch.
			activity.faceButton.setEnabled( true );
       			activity.effectsButton.setEnabled( true );
       			activity.sharesButton.setEnabled( true );
       			activity.adsButton.setEnabled( true );
       			activity.cropOriginalView.setEnabled(true);
                activity.cropResultView.setEnabled(true);
                
                activity.cropOriginalView.setEnabled(true);
                activity.cropResultView.setEnabled(true);
		     
                activity.stylizeTab.setEnabled(true);
                activity.shadowView.setEnabled(true);
                activity.backgroundTab.setEnabled(true);
                activity.colorizeTab.setEnabled(true);
                activity.lightingTab.setEnabled(true);
                
                // Rolls the flags back as in the exception branch, because the retouch options
                // never produced a result.
                if(activity.currentEffect.equals("")){
                	
                	activity.skinEnabled 	= activity.skinEnabledTemp;
        			activity.eyeEnabled 	= activity.eyeEnabledTemp;
        			activity.teethEnabled 	= activity.teethEnabledTemp;
        			activity.shineEnabled 	= activity.shineEnabledTemp;
        			activity.wrinkleEnabled = activity.wrinkleEnabledTemp;
        			activity.colorEnabled 	= activity.colorEnabledTemp;
        			activity.optionsJustApplied = false;
                }
		       
		       
		       Log.i("res_error hhh", ErrorCodeStore.getCode());
	             // With no exception available, the toast shows the code held in ErrorCodeStore
	             // instead.
	             Toast.makeText( activity.getApplicationContext(), "Code of error: "+ErrorCodeStore.getCode(), Toast.LENGTH_LONG ).show();
	             
	            
			
		}
		}
		
	}
}
