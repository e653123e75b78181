/*
 * Responds to a tap on one effect button. It records the button's content description as
 * currentEffect. Unless that name equals appliedEffect, it needs the network: it highlights the
 * tapped entry, then takes one of four paths. None restores the plain result and crop views
 * locally. Ordinary effects start an upload. A premium effect opens ProUpgradeActivity on its
 * first tap, and on later taps disables the main controls. All state is read from and written to
 * the shared ResultActivity.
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
import java.util.ArrayList;

import to.pho.visagelab.bitmaps.AppConfig;
import to.pho.visagelab.bitmaps.ImageUtils;

/**
 * Handles a tap on one effect button in the result gallery.
 */
class StylizeEffectClickListener implements View.OnClickListener {
    final ResultActivity activity;
    /**
     * The button this listener was created for. Its content description is the effect name, and
     * its position in currentButtons gives the effect index.
     */
    private final Button button;

    StylizeEffectClickListener(ResultActivity resultActivity, Button button) {
        this.activity = resultActivity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {

        // The previous effect is kept so it can be restored when a premium effect leads to the
        // upgrade screen.
        String oldEffect = this.activity.currentEffect;
        this.activity.currentEffect = this.button.getContentDescription().toString();
        // The comparison is with appliedEffect, the last effect applied, not with the local oldEffect.
        // Tapping the applied effect again does nothing. By this point currentEffect has already
        // changed, even when offline.
        if (!this.activity.currentEffect.equals(this.activity.appliedEffect)) {
            if (ImageUtils.isNetworkAvailable(this.activity)) {

                // effectIndex is set before any path is chosen, so it changes for premium effects
                // too, even when currentEffect is later put back.
                this.activity.effectIndex = this.activity.currentButtons.indexOf(this.button);

                // effectLayouts, effectLabels and currentButtons are matched by index, so they
                // must stay parallel. If the button is not in currentButtons, indexOf gives -1 and
                // nothing is highlighted.
                for (LinearLayout layout : this.activity.effectLayouts) {
                    // The five names in this list are premium effects. Tapping one leaves the
                    // highlight unchanged.
                    if (this.activity.effectLayouts.indexOf(layout) == this.activity.currentButtons.indexOf(this.button) &&
                            (!this.activity.currentEffect.equals("Retro Film") & !this.activity.currentEffect.equals("Triptych Effect") & !this.activity.currentEffect.equals("Soft Lilac") & !this.activity.currentEffect.equals("Dramatic Bronze") & !this.activity.currentEffect.equals("Glamour"))) {
                        layout.setBackgroundResource(R.drawable.effects_selected);
                        // This inner loop runs only for the single matching layout and turns the
                        // label at the same position black.
                        for (TextView label : this.activity.effectLabels) {
                            if (this.activity.effectLabels.indexOf(label) == this.activity.currentButtons.indexOf(this.button)) {
                                label.setTextColor(Color.BLACK);
                            }
                        }
                    }
                    // Every other layout gets the plain background and the other labels turn
                    // white. Example: tapping the third of five buttons (index 2) leaves layout 2
                    // selected and labels 0, 1, 3 and 4 white.
                    if (this.activity.effectLayouts.indexOf(layout) != this.activity.currentButtons.indexOf(this.button) &&
                            (!this.activity.currentEffect.equals("Retro Film") & !this.activity.currentEffect.equals("Triptych Effect") & !this.activity.currentEffect.equals("Soft Lilac") & !this.activity.currentEffect.equals("Dramatic Bronze") & !this.activity.currentEffect.equals("Glamour"))) {
                        layout.setBackgroundResource(R.drawable.effects_background);
                        for (TextView label2 : this.activity.effectLabels) {
                            if (this.activity.effectLabels.indexOf(label2) != this.activity.currentButtons.indexOf(this.button)) {
                                label2.setTextColor(Color.WHITE);
                            }
                        }
                    }
                }

                // "None" restores the saved original. It is the only branch here that updates
                // appliedEffect.
                if (this.activity.currentEffect.equals("None")) {
                    // The plain result path from prefs becomes the current, effect and extra path
                    // alike, so ShareButtonClickListener later passes the unstyled image's path.
                    AppConfig.setCurrentResultPath(this.activity.prefs.getPlainResultPath());
                    this.activity.effectPath = this.activity.prefs.getPlainResultPath();
                    this.activity.extraPath = this.activity.prefs.getPlainResultPath();
                    if (new File("/mnt/sdcard//Android/data/VisageLab/files//crop_ef.jpeg").exists()) {
                        this.activity.displayedCropBitmap = ImageUtils.decodeFileTo500("/mnt/sdcard//Android/data/VisageLab/files//crop_ef.jpeg");
                    }
                    this.activity.pendingPath = this.activity.resultString;
                    // The null check keeps the existing resultBitmap when no plain bitmap is held.
                    if (this.activity.plainResultBitmap != null) {
                        this.activity.resultBitmap = this.activity.plainResultBitmap;
                    }
                    this.activity.extraBitmap = null;
                    this.activity.effectContainer.setVisibility(View.VISIBLE);
                    this.activity.sepiaContainer.setVisibility(View.GONE);
                    // setZoomedBitmap receives the plain bitmap and the static crop bounds held on
                    // ResultActivity.
                    this.activity.setZoomedBitmap(null, this.activity.plainResultBitmap, ResultActivity.cropLeft, ResultActivity.cropTop, ResultActivity.cropRight, ResultActivity.cropBottom);
                    this.activity.displayedCropBitmap = this.activity.cropBitmap;
                    this.activity.cropResultView.setImageBitmap(this.activity.displayedCropBitmap);
                    // Together with the icon and resultShown below, this leaves the crop toggle in
                    // the same state after every None tap, whatever its state was before.
                    this.activity.cropResultView.setVisibility(View.GONE);
                    this.activity.cropOriginalView.setVisibility(View.VISIBLE);
                    this.activity.toggleOriginalView.setBackgroundResource(R.drawable.ic_see_original);
                    this.activity.resultShown = true;

                    // Once this is set, the check at the top makes another tap on None do nothing.
                    this.activity.appliedEffect = this.activity.currentEffect;
                } else if (!this.activity.currentEffect.equals("None") & (!this.activity.currentEffect.equals("Retro Film") & !this.activity.currentEffect.equals("Triptych Effect") & !this.activity.currentEffect.equals("Soft Lilac") & !this.activity.currentEffect.equals("Dramatic Bronze") & !this.activity.currentEffect.equals("Glamour"))) {
                    // startUpload gets the parsed local path and resultUrl. The effect name is not
                    // among its arguments and stays in currentEffect, and appliedEffect is not
                    // updated on this path.
                    this.activity.startUpload(Uri.parse(this.activity.resultLocalPath), this.activity.resultUrl);
                } else if (this.activity.resumedFlag) {
                    // Reached for the five premium names once resumedFlag is set. The image, the
                    // main buttons, share, ads and both crop views are disabled, and currentEffect
                    // keeps the premium name.
                    this.activity.leftImageView.setEnabled(false);
                    this.activity.faceButton.setEnabled(false);
                    this.activity.effectsButton.setEnabled(false);
                    this.activity.sharesButton.setEnabled(false);
                    this.activity.adsButton.setEnabled(false);

                    this.activity.cropOriginalView.setEnabled(false);
                    this.activity.cropResultView.setEnabled(false);
                } else {
                    // The first premium tap restores the previous effect name and opens the
                    // upgrade screen.
                    this.activity.resumedFlag = true;
                    this.activity.currentEffect = oldEffect;
                    Intent intent = new Intent(this.activity, ProUpgradeActivity.class);
                    this.activity.startActivity(intent);
                }
            } else {
                // This toast uses no_network_connection_toast, which is a different string from
                // the not_internet text that the checkbox listeners show.
                Toast.makeText(this.activity, R.string.no_network_connection_toast, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
