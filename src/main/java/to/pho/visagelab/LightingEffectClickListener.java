/*
 * Handles a tap on one lighting effect button in the result gallery. The button's content
 * description names the effect. A name equal to appliedEffect is ignored, and an offline tap only
 * shows a toast. An online tap updates the highlight by list position, then routes on the name.
 * None restores the plain result locally. The three listed names open the upgrade screen once, and
 * after that lock the main controls. Every other name uploads resultLocalPath to resultUrl. The
 * activity's effect lists, prefs and bitmaps must be set before the first tap.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.psoft.photobeautifier.R;

import java.io.File;

import to.pho.visagelab.bitmaps.AppConfig;
import to.pho.visagelab.bitmaps.ImageUtils;

/**
 * Click handler for the light effects. The name check works as in the other effect handlers, but
 * only three names lead to the upgrade screen here.
 */
class LightingEffectClickListener implements View.OnClickListener
{
	/**
	 * The handler both reads and writes selection state on this activity, so it has to be the same
	 * instance that owns the effect lists.
	 */
	final ResultActivity editor;
	private final Button button;

	LightingEffectClickListener(ResultActivity act, Button b)
	{
		editor = act;
		button = b;
	}

	@Override
	public void onClick(View v)
	{
		// Saved before currentEffect is overwritten, so the upgrade branch can put it back.
		String oldEffect = editor.currentEffect;

		// Written to the shared activity before any check, so even an ignored or offline tap
		// leaves this name as currentEffect.
		editor.currentEffect = button.getContentDescription().toString();

		// In this class appliedEffect is set only in the None branch. So after an upload, a second
		// tap on the same name passes this check and uploads again.
		if (!editor.currentEffect.equals(editor.appliedEffect))
		{

			boolean networkAvailable = ImageUtils.isNetworkAvailable(editor);

			if (networkAvailable)
			{

				// Buttons, layouts and labels are paired by list position; the three lists must
				// stay in the same order. A button that is not in currentButtons gives -1, which
				// leaves every layout unselected.
				editor.effectIndex = editor.currentButtons.indexOf(button);

				for (LinearLayout layout : editor.effectLayouts)
				{

					if (editor.effectLayouts.indexOf(layout) == editor.currentButtons.indexOf(button))
					{

						// The highlight is not changed for these three names, because they open
						// the upgrade screen instead of being applied.
						if (editor.currentEffect.equals("Floodlights") == false && editor.currentEffect.equals("Dawn Light") == false
								&& editor.currentEffect.equals("Romantic Landscape") == false)
						{
							layout.setBackgroundResource(R.drawable.effects_selected);

							for (TextView text : editor.effectLabels)
							{
								if (editor.effectLabels.indexOf(text) == editor.currentButtons.indexOf(button))
									text.setTextColor(Color.BLACK);
							}
						}
					}

					// Example: with the button at index 2 tapped, layouts 0, 1 and 3 get the plain
					// background and every label except index 2 turns white. The inner loop
					// repeats this for each layout.
					if (editor.effectLayouts.indexOf(layout) != editor.currentButtons.indexOf(button))
					{

						if (editor.currentEffect.equals("Floodlights") == false && editor.currentEffect.equals("Dawn Light") == false
								&& editor.currentEffect.equals("Romantic Landscape") == false)
						{

							layout.setBackgroundResource(R.drawable.effects_background);

							for (TextView text : editor.effectLabels)
							{
								if (editor.effectLabels.indexOf(text) != editor.currentButtons.indexOf(button))
									text.setTextColor(Color.WHITE);
							}
						}
					}
				}

				Log.i("effect", editor.currentEffect);

				// "None" restores the unprocessed path and bitmaps without uploading. Unlike the
				// other effect handlers, this path leaves crop_ef.jpeg on disk.
				if (editor.currentEffect.equals("None"))
				{
					// The plain result path becomes the global current result path and both effect
					// paths, so all three point at the unprocessed image.
					AppConfig.setCurrentResultPath(editor.prefs.getPlainResultPath());
					editor.effectPath = editor.prefs.getPlainResultPath();
					editor.extraPath = editor.prefs.getPlainResultPath();
					File file = new File("/mnt/sdcard//Android/data/VisageLab/files//crop_ef.jpeg");

					if (file.exists())
					{
						editor.displayedCropBitmap = ImageUtils.decodeFileTo500("/mnt/sdcard//Android/data/VisageLab/files//crop_ef.jpeg");
					}
					editor.pendingPath = editor.resultString;

					// If plainResultBitmap is null, resultBitmap keeps its earlier value.
					if (editor.plainResultBitmap != null)
					{
						editor.resultBitmap = editor.plainResultBitmap;
					}

					editor.extraBitmap = null;

					// Show the effects and hide the sepia container

					editor.effectContainer.setVisibility(View.VISIBLE);
					editor.sepiaContainer.setVisibility(View.GONE);

					// Reset the original v. crop view to show the crop

					editor.setZoomedBitmap(null, editor.plainResultBitmap, ResultActivity.cropLeft, ResultActivity.cropTop, ResultActivity.cropRight,
							ResultActivity.cropBottom);

					editor.displayedCropBitmap = editor.cropBitmap;
					editor.cropResultView.setImageBitmap(editor.displayedCropBitmap);
					// The effect crop view is hidden and the original crop view shown, which
					// matches the see-original icon set on the toggle.
					editor.cropResultView.setVisibility(View.GONE);
					editor.cropOriginalView.setVisibility(View.VISIBLE);
					editor.toggleOriginalView.setBackgroundResource(R.drawable.ic_see_original);

					editor.resultShown = true;

					// Storing None as applied makes a repeat tap on None stop at the first check.
					editor.appliedEffect = editor.currentEffect;

				}
				else if (editor.currentEffect.equals("Floodlights") == false && editor.currentEffect.equals("None") == false
						&& editor.currentEffect.equals("Dawn Light") == false && editor.currentEffect.equals("Romantic Landscape") == false)
				{
					// Every name outside the fixed list is sent for processing.
					editor.startUpload(Uri.parse(editor.resultLocalPath), editor.resultUrl);
				}
				else
				{
					// Open the upgrade screen if it hasn't been opened yet

					if (editor.resumedFlag == false)
					{
						// Set before the activity starts, so the upgrade screen opens only once;
						// currentEffect is put back so the rejected name is not kept.
						editor.resumedFlag = true;
						editor.currentEffect = oldEffect;

						// An explicit intent. The result screen is not finished, so it stays
						// underneath the upgrade screen.
						Intent intent = new Intent(editor, ProUpgradeActivity.class);
						editor.startActivity(intent);

					}
					else
					{
						// Later clicks on a listed effect disable the main controls instead of
						// reopening the upgrade screen.
						editor.leftImageView.setEnabled(false);
						// Nothing in this class enables these controls again.
						editor.faceButton.setEnabled(false);
						editor.effectsButton.setEnabled(false);
						editor.sharesButton.setEnabled(false);
						editor.adsButton.setEnabled(false);
						editor.cropOriginalView.setEnabled(false);
						editor.cropResultView.setEnabled(false);
					}
				}

			}
			else
			{
				// Tell the user there is no network connection

				Toast.makeText(editor, R.string.no_network_connection_toast, Toast.LENGTH_LONG).show();
			}

		}

	}
}
