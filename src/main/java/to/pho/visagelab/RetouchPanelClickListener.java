/*
 * Runs on each tap of the retouch control and decides what the six retouch checkboxes show before
 * it opens or closes the panel. It works on flags shared in ResultActivity. When
 * optionsJustApplied is set, it draws the current flags as they are and then clears that flag.
 * Otherwise it first resets each flag from its Temp copy, which discards edits made by the
 * checkbox listeners, and greys out the applied button. Both paths then toggle contextLayout and
 * shadowView according to contextVisible.
 */
package to.pho.visagelab;

import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.psoft.photobeautifier.R;

/**
 * Toggles the retouch panel and syncs the six checkbox backgrounds with their enabled flags.
 */
class RetouchPanelClickListener implements View.OnClickListener{

	final ResultActivity activity;

	RetouchPanelClickListener( ResultActivity activity ){
		this.activity = activity;
	}
	
	@Override
	public void onClick( View v ) {
		// The zoom range is reset to 1.0 to 10.0 on every tap, before either branch runs and
		// whatever the panel state is.
		activity.leftImageView.setZoomRange(1.0f, 10.0f);
		
	          	              	           	        	
	           // Set true by an empty-effect success in UploadResultReceiver; the current flags
	           // are then shown unchanged.
	           if( activity.optionsJustApplied ){
	        	   
	        	   
	        	   
	           
	        // Each flag picks the checked or unchecked drawable; the six are independent.
	        if(activity.skinEnabled){
		        	
		        	
		        	activity.skinButton.setBackgroundResource(R.drawable.checkbox_cheked);
		        }else{
		        	activity.skinButton.setBackgroundResource(R.drawable.checkbox_uncheked);
		        }
		        
		        if(activity.eyeEnabled){
		        
		        	activity.eyeButton.setBackgroundResource(R.drawable.checkbox_cheked);
		        }else{
		        	activity.eyeButton.setBackgroundResource(R.drawable.checkbox_uncheked);
		        }
		        
		        
		        if(activity.teethEnabled){
		        	activity.teethButton.setBackgroundResource(R.drawable.checkbox_cheked);
		        	
			        }else{
			        	activity.teethButton.setBackgroundResource(R.drawable.checkbox_uncheked);
			        }

		        
		        if(activity.shineEnabled){
		        	activity.shineButton.setBackgroundResource(R.drawable.checkbox_cheked);
		        	
			        }else{
			        	activity.shineButton.setBackgroundResource(R.drawable.checkbox_uncheked);
			        }
		        
		        
		        
		        
		        if(activity.wrinkleEnabled){
		        	activity.wrinkleButton.setBackgroundResource(R.drawable.checkbox_cheked);
				        }else{
				        	activity.wrinkleButton.setBackgroundResource(R.drawable.checkbox_uncheked);
				        }
		        
		        if(activity.colorEnabled){
		        	activity.colorButton.setBackgroundResource(R.drawable.checkbox_cheked);
			        }else{
			        	activity.colorButton.setBackgroundResource(R.drawable.checkbox_uncheked);
			        }	        			        
				
			
		           // Opening the panel blocks clicks on the image and shows the shadow; closing
		           // reverses both, with contextVisible tracking which state holds.
		           if(!activity.contextVisible){
		        	   
		        	   // Example: contextVisible is false on entry, so the panel and shadow
		        	   // appear, the image stops taking clicks and contextVisible becomes true.
		        	   // The next tap takes the closing branch.
		        	   activity.leftImageView.setClickable(false);
		               activity.contextLayout.setVisibility(View.VISIBLE);
					   activity.shadowView.setVisibility(View.VISIBLE);										       
						   activity.contextVisible = true;
						                    	   
				    
		           }
		           else if (activity.contextVisible){
		        	   activity.leftImageView.setClickable(true);
		        	   activity.contextLayout.setVisibility(View.GONE);
		        	   activity.shadowView.setVisibility(View.GONE);										       
					   activity.contextVisible = false;
						
		           }
		           
		           // Cleared so later clicks take the other branch and restore the Temp copies.
		           activity.optionsJustApplied = false;
	           
		           
	           }else if( !activity.optionsJustApplied ) {
	        	   // Unapplied checkbox changes are discarded; the flags revert to the saved Temp
	        	   // set.
	        	   activity.skinEnabled 	= activity.skinEnabledTemp;
			       		// Only the skin flag is logged, under the tag skin, and only after it has
			       		// been restored.
			       		Log.i("skin", String.valueOf(activity.skinEnabled));
			       		// Example: eyeEnabledTemp is false and a pending eye tick made eyeEnabled
			       		// true. The flag goes back to false, and the redraw below shows the
			       		// unchecked image.
			       		activity.eyeEnabled 	= activity.eyeEnabledTemp;
			       		activity.teethEnabled 	= activity.teethEnabledTemp;
			       		activity.shineEnabled 	= activity.shineEnabledTemp;
			       		activity.wrinkleEnabled = activity.wrinkleEnabledTemp;
			       		activity.colorEnabled 	= activity.colorEnabledTemp;

		        
		        
		        // This redraw and the panel toggle below repeat the applied branch step for step,
		        // but now run on the restored flags.
		        if(activity.skinEnabled){
		        	activity.skinButton.setBackgroundResource(R.drawable.checkbox_cheked);
		        	
		        }else{
		        	activity.skinButton.setBackgroundResource(R.drawable.checkbox_uncheked);
		        }
		       
		        if(activity.eyeEnabled){
		        
		        	activity.eyeButton.setBackgroundResource(R.drawable.checkbox_cheked);
		        }else{
		        	activity.eyeButton.setBackgroundResource(R.drawable.checkbox_uncheked);
		        }
		        
		        
		        if(activity.teethEnabled){
		        	activity.teethButton.setBackgroundResource(R.drawable.checkbox_cheked);
		        	
			        }else{
			        	activity.teethButton.setBackgroundResource(R.drawable.checkbox_uncheked);
			        }

		        
		        if(activity.shineEnabled){
		        	activity.shineButton.setBackgroundResource(R.drawable.checkbox_cheked);
		        	
			        }else{
			        	activity.shineButton.setBackgroundResource(R.drawable.checkbox_uncheked);
			        }
		        
		        
		        
		        
		        if(activity.wrinkleEnabled){
		        	activity.wrinkleButton.setBackgroundResource(R.drawable.checkbox_cheked);
				        }else{
				        	activity.wrinkleButton.setBackgroundResource(R.drawable.checkbox_uncheked);
				        }
		        
		        if(activity.colorEnabled){
		        	activity.colorButton.setBackgroundResource(R.drawable.checkbox_cheked);
			        }else{
			        	activity.colorButton.setBackgroundResource(R.drawable.checkbox_uncheked);
			        }	
		        
		           // Opening here shows the restored ticks. Closing also reverts them, so
		           // unapplied edits disappear whichever way the panel toggles.
		           if(!activity.contextVisible){
		        	   
		        	   activity.leftImageView.setClickable(false);
		               activity.contextLayout.setVisibility(View.VISIBLE);
					   activity.shadowView.setVisibility(View.VISIBLE);										       
						   activity.contextVisible = true;
						                    	   
				    
		           }
		           else if (activity.contextVisible){
		        	   activity.leftImageView.setClickable(true);
		        	   activity.contextLayout.setVisibility(View.GONE);
		        	   activity.shadowView.setVisibility(View.GONE);										       
					   activity.contextVisible = false;
						
		           }

				   // The applied button is shown greyed and disabled, since the flags now match
				   // the applied set.
				   activity.appliedButton.setText(activity.getResources().getString(R.string.applied));
				   // The button stays disabled until a checkbox listener finds a flag that differs
				   // from its Temp copy. The applied branch never changes this button.
				   activity.appliedButton.setTextColor(Color.GRAY);
				   activity.appliedButton.setBackgroundResource(R.drawable.button_disabled);
				   activity.appliedButton.setEnabled(false);
			   
	           }
	       	
	}

}
