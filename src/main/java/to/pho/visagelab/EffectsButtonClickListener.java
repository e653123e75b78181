/*
 * Opens the effects panel of the result screen when online. It sets the main image's zoom range,
 * shows galleryLayout and emptyLayout, marks the panel open, and then picks one category from four
 * flags on ResultActivity. For that category it sets the matching Copy flag, shows only that
 * category's layout and styles the four tab buttons. It then asks the activity to show the
 * gallery, and for three categories also to rebuild its buttons. Every branch repeats this
 * pattern, so a new category needs its flag, Copy flag, layout and tab handled in all branches.
 */
package to.pho.visagelab;

import android.view.View;
import android.widget.Toast;

import com.psoft.photobeautifier.R;

import to.pho.visagelab.bitmaps.ImageUtils;

/**
 * Opens the effect gallery with the tab that matches the current category flag.
 */
class EffectsButtonClickListener implements View.OnClickListener {
    /**
     * The activity whose flags, layouts and tabs this listener reads and writes. It is set once in
     * the constructor.
     */
    final ResultActivity activity;

    EffectsButtonClickListener(ResultActivity resultActivity) {
        this.activity = resultActivity;
    }

    @Override
    public void onClick(View view) {
        // Without a network connection the gallery stays closed and only a toast is shown.
        if (ImageUtils.isNetworkAvailable(this.activity)) {
            // The main image's zoom is limited to factors from 1.0 to 10.0 each time the panel
            // opens.
            this.activity.leftImageView.setZoomRange(1.0f, 10.0f);
            this.activity.galleryLayout.setVisibility(View.VISIBLE);
            // Both layouts become visible even when no category flag is set and no tab is chosen
            // below.
            this.activity.emptyLayout.setVisibility(View.VISIBLE);
            // The panel counts as open here. DismissListener sets galleryOpen back to false.
            this.activity.galleryOpen = true;
            // Flags are checked in the order stylize, background, lighting, colorize, and the
            // first true one wins. If none is set, the panel opens without changing any tab.
            if (this.activity.stylizeFlag) {
                // Exactly one Copy flag ends up true. It records which tab the panel is showing.
                this.activity.stylizeFlagCopy = true;
                this.activity.backgroundFlagCopy = false;
                this.activity.lightingFlagCopy = false;
                this.activity.colorizeFlagCopy = false;

                // Afterwards only one of the four layouts is visible, whatever was visible before.
                this.activity.stylizeLayout.setVisibility(View.VISIBLE);
                this.activity.backgroundLayout.setVisibility(View.GONE);
                this.activity.lightingLayout.setVisibility(View.GONE);
                this.activity.colorizeLayout.setVisibility(View.GONE);

                // The selected tab gets a solid color and white text, and the other tabs go back
                // to the drawable background.
                this.activity.stylizeTab.setBackgroundColor(this.activity.getResources().getColor(R.color.button_gallery_selected));
                // The selected tab uses the platform's white text, while unselected tabs use the
                // app's gal_item_active color.
                this.activity.stylizeTab.setTextColor(this.activity.getResources().getColor(android.R.color.white));
                this.activity.backgroundTab.setBackgroundResource(R.drawable.tabs_background);
                this.activity.backgroundTab.setTextColor(this.activity.getResources().getColor(R.color.gal_item_active));
                this.activity.lightingTab.setBackgroundResource(R.drawable.tabs_background);
                this.activity.lightingTab.setTextColor(this.activity.getResources().getColor(R.color.gal_item_active));
                this.activity.colorizeTab.setBackgroundResource(R.drawable.tabs_background);
                this.activity.colorizeTab.setTextColor(this.activity.getResources().getColor(R.color.gal_item_active));
                this.activity.showStylizeGallery();
            } else if (this.activity.backgroundFlag) {
                // Example: stylizeFlag false and backgroundFlag true lead here. backgroundFlagCopy
                // becomes true, only backgroundLayout is visible, and backgroundTab gets the
                // selected color.
                this.activity.stylizeFlagCopy = false;
                this.activity.backgroundFlagCopy = true;
                this.activity.lightingFlagCopy = false;
                this.activity.colorizeFlagCopy = false;

                this.activity.stylizeLayout.setVisibility(View.GONE);
                this.activity.backgroundLayout.setVisibility(View.VISIBLE);
                this.activity.lightingLayout.setVisibility(View.GONE);
                this.activity.colorizeLayout.setVisibility(View.GONE);

                this.activity.stylizeTab.setBackgroundResource(R.drawable.tabs_background);
                this.activity.stylizeTab.setTextColor(this.activity.getResources().getColor(R.color.gal_item_active));
                this.activity.backgroundTab.setBackgroundColor(this.activity.getResources().getColor(R.color.button_gallery_selected));
                this.activity.backgroundTab.setTextColor(this.activity.getResources().getColor(android.R.color.white));
                this.activity.lightingTab.setBackgroundResource(R.drawable.tabs_background);
                this.activity.lightingTab.setTextColor(this.activity.getResources().getColor(R.color.gal_item_active));
                this.activity.colorizeTab.setBackgroundResource(R.drawable.tabs_background);
                this.activity.colorizeTab.setTextColor(this.activity.getResources().getColor(R.color.gal_item_active));
                // The background, lighting and colorize tabs also refresh their buttons. Stylize
                // only shows its tab.
                this.activity.showBackgroundGallery();
                this.activity.setupBackgroundButtons();
            } else if (this.activity.lightingFlag) {
                // Reached only when stylizeFlag and backgroundFlag are both false. So lightingFlag
                // true with colorizeFlag also true still opens lighting.
                this.activity.stylizeFlagCopy = false;
                this.activity.backgroundFlagCopy = false;
                this.activity.lightingFlagCopy = true;
                this.activity.colorizeFlagCopy = false;

                this.activity.stylizeLayout.setVisibility(View.GONE);
                this.activity.backgroundLayout.setVisibility(View.GONE);
                this.activity.lightingLayout.setVisibility(View.VISIBLE);
                this.activity.colorizeLayout.setVisibility(View.GONE);

                this.activity.stylizeTab.setBackgroundResource(R.drawable.tabs_background);
                this.activity.stylizeTab.setTextColor(this.activity.getResources().getColor(R.color.gal_item_active));
                this.activity.backgroundTab.setBackgroundResource(R.drawable.tabs_background);
                this.activity.backgroundTab.setTextColor(this.activity.getResources().getColor(R.color.gal_item_active));
                this.activity.lightingTab.setBackgroundColor(this.activity.getResources().getColor(R.color.button_gallery_selected));
                this.activity.lightingTab.setTextColor(this.activity.getResources().getColor(android.R.color.white));
                this.activity.colorizeTab.setBackgroundResource(R.drawable.tabs_background);
                this.activity.colorizeTab.setTextColor(this.activity.getResources().getColor(R.color.gal_item_active));
                this.activity.showLightingGallery();
                this.activity.setupLightingButtons();
            } else if (this.activity.colorizeFlag) {
                // Colorize is the last choice. If its flag is false too, the Copy flags keep their
                // old values while the panel opens.
                this.activity.stylizeFlagCopy = false;
                this.activity.backgroundFlagCopy = false;
                this.activity.lightingFlagCopy = false;
                this.activity.colorizeFlagCopy = true;

                this.activity.stylizeLayout.setVisibility(View.GONE);
                this.activity.backgroundLayout.setVisibility(View.GONE);
                this.activity.lightingLayout.setVisibility(View.GONE);
                this.activity.colorizeLayout.setVisibility(View.VISIBLE);

                this.activity.stylizeTab.setBackgroundResource(R.drawable.tabs_background);
                this.activity.stylizeTab.setTextColor(this.activity.getResources().getColor(R.color.gal_item_active));
                this.activity.backgroundTab.setBackgroundResource(R.drawable.tabs_background);
                this.activity.backgroundTab.setTextColor(this.activity.getResources().getColor(R.color.gal_item_active));
                this.activity.lightingTab.setBackgroundResource(R.drawable.tabs_background);
                this.activity.lightingTab.setTextColor(this.activity.getResources().getColor(R.color.gal_item_active));
                this.activity.colorizeTab.setBackgroundColor(this.activity.getResources().getColor(R.color.button_gallery_selected));
                this.activity.colorizeTab.setTextColor(this.activity.getResources().getColor(android.R.color.white));
                this.activity.showColorizeGallery();
                this.activity.setupColorizeButtons();
            }
        } else {
            // Uses the same string resource as the effect handlers, passed by resource id.
            Toast.makeText(this.activity, R.string.no_network_connection_toast, Toast.LENGTH_LONG).show();
        }
    }
}
