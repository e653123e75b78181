/*
 * Handles a tap on one effect button by reading the effect name from the button's content
 * description and storing it in shared state on the activity, reached through the owning
 * StylizeTabClickListener. With a network connection, it highlights the layout and label at the
 * button's list position. It then restores the plain result for "None", starts an upload for most
 * effects, or, for five named effects, either opens ProUpgradeActivity or disables the main
 * controls, depending on resumedFlag. Without a network, only a toast appears, but currentEffect
 * still holds the new name.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.psoft.photobeautifier.R;

import java.io.File;

import to.pho.visagelab.bitmaps.AppConfig;
import to.pho.visagelab.bitmaps.ImageUtils;

class EffectButtonClickListener implements View.OnClickListener {

    final StylizeTabClickListener owner;
	private final Button button;
	
	EffectButtonClickListener(StylizeTabClickListener owner, Button button) {
		this.owner = owner;
		this.button = button;
	}
	
	@Override
	public void onClick(View v) {
		
		// Kept so the previous name can be put back if the upgrade screen opens instead of
		// applying the effect.
		String oldEffect = owner.activity.currentEffect;
		
		owner.activity.currentEffect = button.getContentDescription().toString();

		// Tapping the effect already recorded in appliedEffect does nothing; appliedEffect is updated
		// only on the "None" path here.
		if (!(owner.activity.currentEffect.equals(owner.activity.appliedEffect))) {

			if (ImageUtils.isNetworkAvailable(owner.activity)) {
			
				// Buttons, layouts and labels are matched purely by list position, so
				// currentButtons, effectLayouts and effectLabels must share the same order; a
				// button missing from currentButtons gives -1 and matches nothing.
				owner.activity.effectIndex = owner.activity.currentButtons.indexOf(button);
					
					for (LinearLayout l : owner.activity.effectLayouts) {
						if ((owner.activity.effectLayouts.indexOf(l) == owner.activity.currentButtons.indexOf(button))) {
							// The five named effects skip all highlighting, so the previous
							// selection stays highlighted while they are handled.
							if ((!owner.activity.currentEffect.equals("Retro Film")) & (!owner.activity.currentEffect.equals("Triptych Effect")) & (!owner.activity.currentEffect.equals("Soft Lilac")) & (!owner.activity.currentEffect.equals("Dramatic Bronze")) & (!owner.activity.currentEffect.equals("Glamour"))) {
								
								l.setBackgroundResource(R.drawable.effects_selected);
								for (TextView t : owner.activity.effectLabels) {
									if (owner.activity.effectLabels.indexOf(t) == owner.activity.currentButtons.indexOf(button)) {
										t.setTextColor(Color.BLACK);
									}
								}
							}
						}
						
						
						// Every other layout gets the plain background; its inner loop whitens
						// every label except the selected one, repeating that work once per
						// unselected layout.
						if (owner.activity.effectLayouts.indexOf(l) != owner.activity.currentButtons.indexOf(button)) {
							if ((!owner.activity.currentEffect.equals("Retro Film")) & (!owner.activity.currentEffect.equals("Triptych Effect")) & (!owner.activity.currentEffect.equals("Soft Lilac")) & (!owner.activity.currentEffect.equals("Dramatic Bronze")) & (!owner.activity.currentEffect.equals("Glamour"))) {
								
								l.setBackgroundResource(R.drawable.effects_background);
								for (TextView t : owner.activity.effectLabels) {
									if (owner.activity.effectLabels.indexOf(t) != owner.activity.currentButtons.indexOf(button)) {
										t.setTextColor(Color.WHITE);
									}
								}
							}
						}	
						
					} // end for effect layouts
				
				  // "None" needs no upload: it points every path at the plain result stored in
				  // prefs and shows the unprocessed bitmap.
				  if (owner.activity.currentEffect.equals("None")) {
					  
					  AppConfig.setCurrentResultPath(owner.activity.prefs.getPlainResultPath());
					  owner.activity.effectPath = owner.activity.prefs.getPlainResultPath();
					  owner.activity.extraPath = owner.activity.prefs.getPlainResultPath();

					  if (new File("/mnt/sdcard//Android/data/VisageLab/files//crop_ef.jpeg").exists()) {   
					  owner.activity.displayedCropBitmap = ImageUtils.decodeFileTo500("/mnt/sdcard//Android/data/VisageLab/files//crop_ef.jpeg");
					  }
					  // pendingPath takes resultString here.
					  owner.activity.pendingPath = owner.activity.resultString;
					  
					  // A null plainResultBitmap leaves resultBitmap unchanged.
					  if (owner.activity.plainResultBitmap != null) {
					  owner.activity.resultBitmap = owner.activity.plainResultBitmap;
					  }
					  owner.activity.extraBitmap = null;
					  
					  owner.activity.effectContainer.setVisibility(View.VISIBLE);
					  owner.activity.sepiaContainer.setVisibility(View.GONE);
					
					  // The zoomed view gets the plain bitmap with the static crop bounds held on
					  // ResultActivity.
					  owner.activity.setZoomedBitmap(null, owner.activity.plainResultBitmap, ResultActivity.cropLeft, ResultActivity.cropTop, ResultActivity.cropRight, ResultActivity.cropBottom);		
					
					  owner.activity.displayedCropBitmap = owner.activity.cropBitmap;
					
					owner.activity.cropResultView.setImageBitmap(owner.activity.displayedCropBitmap);
					
					// The crop area ends up showing the original view, and the toggle icon is
					// reset to match.
					owner.activity.cropResultView.setVisibility(View.GONE);
					owner.activity.cropOriginalView.setVisibility(View.VISIBLE);
					
					owner.activity.toggleOriginalView.setBackgroundResource(R.drawable.ic_see_original);

					// Recording appliedEffect makes a second tap on "None" a no-op.
					owner.activity.resultShown = true;
					
					owner.activity.appliedEffect = owner.activity.currentEffect;

				  } else {
					  
					  // Any effect other than "None" and the five named ones is sent through
					  // startUpload with the local result file and resultUrl.
					  if (((!owner.activity.currentEffect.equals("Retro Film")) & (!owner.activity.currentEffect.equals("Triptych Effect")) & (!owner.activity.currentEffect.equals("Soft Lilac")) & (!owner.activity.currentEffect.equals("Dramatic Bronze")) & (!owner.activity.currentEffect.equals("Glamour")))) {
						owner.activity.startUpload(Uri.parse(owner.activity.resultLocalPath), owner.activity.resultUrl);  
					  } else {
					
						  // On the first such tap, resultShown is not touched; the flag is set,
						  // currentEffect reverts to oldEffect so the tap leaves no selection
						  // behind, and the upgrade activity is launched.
						  if (!owner.activity.resumedFlag) {
						  
							owner.activity.resumedFlag = true;
							owner.activity.currentEffect = oldEffect;
							
							Intent intent = new Intent(owner.activity, ProUpgradeActivity.class);
							owner.activity.startActivity(intent);
						  
						  } else {
					
							// Once resumedFlag is already true, these seven controls are disabled,
							// and nothing in this listener enables them again.
							owner.activity.leftImageView.setEnabled(false);
							owner.activity.faceButton.setEnabled(false);
							owner.activity.effectsButton.setEnabled(false);
							owner.activity.sharesButton.setEnabled(false);
							owner.activity.adsButton.setEnabled(false);
							owner.activity.cropOriginalView.setEnabled(false);
							owner.activity.cropResultView.setEnabled(false);
					  }
					  }
					
				  }
			
				
			} else {
				// No state other than currentEffect changes when there is no network.
				Toast.makeText(owner.activity, R.string.no_network_connection_toast, Toast.LENGTH_LONG).show();
			} // end else if no network available message
		} // end if current effect not equals temp effect 
		
	} // end on click
	
} // end button click listener
