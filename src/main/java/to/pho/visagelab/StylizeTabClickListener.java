/*
 * Each tap of the stylize tab rebuilds the effect gallery's state from fields in ResultActivity.
 * The panel is opened first if it is gone. Each button in currentButtons is then resized and
 * rebound, and if None is current, the None entry is highlighted and its position is stored in
 * appliedEffectIndex. The tab colours are set last, so stylizeTab always ends up looking selected,
 * whatever state the other tabs were in.
 */
package to.pho.visagelab;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.psoft.photobeautifier.R;

/**
 * Click handler for the stylize tab. It shows the stylize panel if hidden, resizes every effect
 * button, highlights the "None" entry when that is current, and restyles the four tabs.
 */
class StylizeTabClickListener implements View.OnClickListener {

    final ResultActivity activity;

    StylizeTabClickListener(ResultActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public void onClick(View v) {

		if (activity.stylizeLayout.getVisibility() == View.GONE) {
			activity.showStylizeGallery();
		}
		
		// refresh the effect buttons from the scroll view
		for (final Button b : activity.currentButtons) {
			
			// Every button is reset to the activity's buttonWidth and buttonHeight on every tap,
			// even when nothing else changes.
			b.setWidth(activity.buttonWidth);
            b.setHeight(activity.buttonHeight);
            
            // Only when the current effect is "None". The layout and label at the "None" button's
            // list position are highlighted, so currentButtons, effectLayouts and effectLabels
            // must stay in the same order.
            if ((activity.currentEffect.equals("None")) && (b.getContentDescription().toString().equals("None"))) {
	
		        // indexOf gives b's first position in the list. That position always exists
		        // because b is taken from currentButtons itself.
		        int index = activity.currentButtons.indexOf(b);
					
					for (LinearLayout l : activity.effectLayouts) {
						
						if (activity.effectLayouts.indexOf(l) == index) {	
							// Example: with None as the first button, index is 0, so layout 0 gets
							// effects_selected, label 0 turns black and appliedEffectIndex becomes
							// 0.
							activity.appliedEffectIndex = activity.effectLayouts.indexOf(l);
							l.setBackgroundResource(R.drawable.effects_selected);
							for (TextView t : activity.effectLabels) {
								if (activity.effectLabels.indexOf(t) == index) {
									t.setTextColor(Color.BLACK);
								}
							}
						}
						
					}
			
			}  // end if
			
			// Each tab click gives every button a new listener that refers back to this owner.
			b.setOnClickListener(new EffectButtonClickListener(this, b));
			
		} // end for buttons in list
		
        
        // set button colors
        activity.stylizeTab.setBackgroundColor(activity.getResources().getColor(R.color.button_gallery_selected));
        activity.stylizeTab.setTextColor(activity.getResources().getColor(android.R.color.white));
        
        // The other three tabs go back to the unselected background and text colour.
        activity.backgroundTab.setBackgroundResource(R.drawable.tabs_background);
		// The three unselected tabs get the tabs_background drawable, while stylizeTab gets a flat
		// colour, so the selected look replaces the drawable instead of layering on it.
		activity.backgroundTab.setTextColor(activity.getResources().getColor(R.color.gal_item_active));
		
		activity.lightingTab.setBackgroundResource(R.drawable.tabs_background);
		activity.lightingTab.setTextColor(activity.getResources().getColor(R.color.gal_item_active));
		
		activity.colorizeTab.setBackgroundResource(R.drawable.tabs_background);
		activity.colorizeTab.setTextColor(activity.getResources().getColor(R.color.gal_item_active));
	}
	
}
