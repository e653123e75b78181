/*
 * Handles a click on one effect button of the result screen. The name in currentEffect picks one
 * of three paths. "None" restores the plain result locally; any name outside the fixed list is
 * uploaded for processing; the seven listed names open the upgrade screen on first use and
 * afterwards disable the main controls. Before that, the highlight of the effect rows moves to the
 * clicked one, except for listed names. Nothing happens when the name equals appliedEffect, and
 * without network only a toast is shown.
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
 * Click handler for one effect button. The button's content description is the effect name, and
 * every branch below is chosen by comparing that name with fixed strings.
 */
class BackgroundEffectClickListener implements View.OnClickListener
{
	final ResultActivity editor;
	private final Button button;

	BackgroundEffectClickListener(ResultActivity act, Button b)
	{
		editor = act;
		button = b;
	}

	@Override
	public void onClick(View v)
	{
		// Kept so the previous selection can be put back when the upgrade screen opens instead of
		// the effect being applied.
		String oldEffect = editor.currentEffect;

		// The content description must be set, or toString throws here before any other step.
		editor.currentEffect = button.getContentDescription().toString();

		// A click on the effect already applied does nothing. appliedEffect is updated only on the
		// "None" path.
		if (!editor.currentEffect.equals(editor.appliedEffect))
		{
			// The check comes after currentEffect is replaced, so without network currentEffect
			// holds the new name while nothing else has changed.
			boolean networkAvailable = ImageUtils.isNetworkAvailable(editor);

			if (networkAvailable)
			{
				// Buttons, layouts and labels are paired by list position, so currentButtons,
				// effectLayouts and effectLabels must keep the same order. A button missing from
				// currentButtons gives -1, and then every layout is treated as unselected.
				editor.effectIndex = editor.currentButtons.indexOf(button);

				for (LinearLayout layout : editor.effectLayouts)
				{

					// indexOf is looked up again for each layout and label, so if a list holds
					// duplicates, only the first position counts.
					if (editor.effectLayouts.indexOf(layout) == editor.currentButtons.indexOf(button))
					{

						// For the seven names listed here the highlight is left as it was, because
						// these names go to the upgrade branch rather than being applied.
						if (editor.currentEffect.equals("Sunny Field") == false && editor.currentEffect.equals("Tropical Butterflies") == false
								&& editor.currentEffect.equals("Christmas Bokeh") == false && editor.currentEffect.equals("Winter Scenery") == false
								&& editor.currentEffect.equals("Old Cityscape") == false && editor.currentEffect.equals("Flower Dream") == false
								&& editor.currentEffect.equals("Dreamlike Scenery") == false)
						{
							// Example: a click on the button at position 2 gives layout 2 the
							// selected background and label 2 black text. Every other layout and
							// label goes back to the normal background and white text in the block
							// below.
							layout.setBackgroundResource(R.drawable.effects_selected);

							for (TextView text : editor.effectLabels)
							{
								if (editor.effectLabels.indexOf(text) == editor.currentButtons.indexOf(button))
									text.setTextColor(Color.BLACK);
							}
						}
					}

					if (editor.effectLayouts.indexOf(layout) != editor.currentButtons.indexOf(button))
					{
						// These are the same seven names as above; both lists must stay in step
						// with each other and with the branch choice further down.
						if (editor.currentEffect.equals("Sunny Field") == false && editor.currentEffect.equals("Tropical Butterflies") == false
								&& editor.currentEffect.equals("Christmas Bokeh") == false && editor.currentEffect.equals("Winter Scenery") == false
								&& editor.currentEffect.equals("Old Cityscape") == false && editor.currentEffect.equals("Flower Dream") == false
								&& editor.currentEffect.equals("Dreamlike Scenery") == false)
						{

							layout.setBackgroundResource(R.drawable.effects_background);

							for (TextView text : editor.effectLabels)
							{
								// Labels are reset to white by their own index, independent of the
								// enclosing layout, so this inner loop runs again for each
								// unselected layout.
								if (editor.effectLabels.indexOf(text) != editor.currentButtons.indexOf(button))
									text.setTextColor(Color.WHITE);
							}
						}

					}
				}

				Log.i("effect", editor.currentEffect);

				// "None" restores the unprocessed path and bitmaps locally; nothing is uploaded.
				if (editor.currentEffect.equals("None"))
				{
					// The config path and the two activity paths all take the stored plain result
					// path, so none of them still refers to an effect output.
					AppConfig.setCurrentResultPath(editor.prefs.getPlainResultPath());
					editor.effectPath = editor.prefs.getPlainResultPath();
					editor.extraPath = editor.prefs.getPlainResultPath();
					// The effect crop is looked up at a fixed absolute path on external storage.
					File file = new File("/mnt/sdcard//Android/data/VisageLab/files//crop_ef.jpeg");

					if (file.exists())
					{
						editor.displayedCropBitmap = ImageUtils.decodeFileTo500("/mnt/sdcard//Android/data/VisageLab/files//crop_ef.jpeg");
					}
					editor.pendingPath = editor.resultString;

					if (editor.plainResultBitmap != null)
					{
						editor.resultBitmap = editor.plainResultBitmap;
					}

					// With extraBitmap cleared, the compare toggle builds its view from the result
					// size alone.
					editor.extraBitmap = null;

					// Show the effects and hide the sepia container

					editor.effectContainer.setVisibility(View.VISIBLE);
					editor.sepiaContainer.setVisibility(View.GONE);

					// Reset the original v. crop view to show the crop

					editor.setZoomedBitmap(null, editor.plainResultBitmap, ResultActivity.cropLeft, ResultActivity.cropTop, ResultActivity.cropRight,
							ResultActivity.cropBottom);

					// The crop pair is reset so the original crop view shows with its see-original
					// icon, while the hidden result crop view already holds cropBitmap.
					editor.displayedCropBitmap = editor.cropBitmap;
					editor.cropResultView.setImageBitmap(editor.displayedCropBitmap);
					editor.cropResultView.setVisibility(View.GONE);
					editor.cropOriginalView.setVisibility(View.VISIBLE);
					editor.toggleOriginalView.setBackgroundResource(R.drawable.ic_see_original);

					// resultShown and appliedEffect are set only on this path, so a second "None"
					// click returns at the first check.
					editor.resultShown = true;

					editor.appliedEffect = editor.currentEffect;

					// Removing the effect crop means a later "None" click skips the decode above.
					File cropPath = new File("/mnt/sdcard//Android/data/VisageLab/files//crop_ef.jpeg");
					cropPath.delete();

				}
				else if (editor.currentEffect.equals("Sunny Field") == false && editor.currentEffect.equals("None") == false
						&& editor.currentEffect.equals("Tropical Butterflies") == false && editor.currentEffect.equals("Christmas Bokeh") == false
						&& editor.currentEffect.equals("Winter Scenery") == false && editor.currentEffect.equals("Old Cityscape") == false
						&& editor.currentEffect.equals("Flower Dream") == false && editor.currentEffect.equals("Dreamlike Scenery") == false)
				{
					// Any name not in the fixed list is processed through an upload of the local
					// result file.
					editor.startUpload(Uri.parse(editor.resultLocalPath), editor.resultUrl);
				}
				else
				{
					// Open the upgrade screen if it hasn't been opened yet

					if (editor.resumedFlag == false)
					{
						// The flag is set before the activity starts, so only the first click on a
						// listed effect opens the upgrade screen.
						editor.resumedFlag = true;

						// currentEffect goes back to the name held before the click, so on the
						// first visit a listed effect does not stay as the current selection.
						editor.currentEffect = oldEffect;

						// startActivity returns at once, so this handler finishes before the
						// upgrade screen appears.
						Intent intent = new Intent(editor, ProUpgradeActivity.class);
						editor.startActivity(intent);
					}
					else
					{

						// After the upgrade screen has been shown once, another click on a listed
						// effect disables the main controls; nothing in this handler enables them
						// again.
						editor.leftImageView.setEnabled(false);
						editor.faceButton.setEnabled(false);
						editor.effectsButton.setEnabled(false);
						editor.sharesButton.setEnabled(false);
						editor.adsButton.setEnabled(false);
						editor.cropOriginalView.setEnabled(false);
						editor.cropResultView.setEnabled(false);

					}
				}

				// The applied index and the new index are joined with no separator; for example, 3
				// and 5 log as 35.
				Log.i("temp_index", String.valueOf(editor.appliedEffectIndex) + String.valueOf(editor.effectIndex));
			}
			else
			{
				// Tell the user there is no network connection

				Toast.makeText(editor, R.string.no_network_connection_toast, Toast.LENGTH_LONG).show();
			}
		}
	}
}
