/*
 * Handles a tap on one filter button of the colorize gallery. The tapped button's content
 * description becomes the current effect name. If that name equals the applied effect nothing more
 * happens, and when offline only a toast is shown. Otherwise the matching layout and label are
 * highlighted by list position. The name then decides between restoring the plain result locally,
 * uploading the result for processing, or the upgrade flow. All state lives on the shared
 * ResultActivity, so its effect lists, paths and bitmaps must be set up before any tap.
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
 * Click handler for the filter effects. Five names lead to the upgrade screen, "None" resets
 * locally, and any other name is uploaded.
 */
class ColorizeEffectClickListener implements View.OnClickListener
{
	final ResultActivity editor;
	private final Button button;

	ColorizeEffectClickListener(ResultActivity act, Button b)
	{
		editor = act;
		button = b;
	}

	@Override
	public void onClick(View v)
	{
		// Saved before currentEffect is overwritten, so the upgrade branch can put the previous
		// name back.
		String oldEffect = editor.currentEffect;

		// Every check below compares this text with fixed names, so the content description must
		// match them exactly, case included. It is written before any check, so an offline tap
		// still leaves it as currentEffect.
		editor.currentEffect = button.getContentDescription().toString();

		// In this class appliedEffect is set only by the None branch. So after an upload, tapping
		// the same name again passes this check and uploads once more.
		if (!editor.currentEffect.equals(editor.appliedEffect))
		{

			boolean networkAvailable = ImageUtils.isNetworkAvailable(editor);

			if (networkAvailable)
			{

				// indexOf gives -1 when the button is not in currentButtons. Then no layout
				// matches in the loop below, and for names outside the five every layout gets the
				// unselected look.
				editor.effectIndex = editor.currentButtons.indexOf(button);

				for (LinearLayout layout : editor.effectLayouts)
				{

					// Layouts, labels and buttons are paired by list position, so the three lists
					// must keep the same order.
					if (editor.effectLayouts.indexOf(layout) == editor.currentButtons.indexOf(button))
					{

						// The highlight is not changed for these five names, because they go to
						// the upgrade branch.
						if (editor.currentEffect.equals("Retro Sepia") == false && editor.currentEffect.equals("Caramel Haze") == false
								&& editor.currentEffect.equals("Fantasy Blue") == false && editor.currentEffect.equals("Hot Sunset") == false
								&& editor.currentEffect.equals("Hdr") == false)
						{
							layout.setBackgroundResource(R.drawable.effects_selected);

							for (TextView text : editor.effectLabels)
							{
								if (editor.effectLabels.indexOf(text) == editor.currentButtons.indexOf(button))
									text.setTextColor(Color.BLACK);
							}
						}
					}

					// Example: tapping the button at index 2 gives layouts 0, 1 and 3 the plain
					// background and turns every label except index 2 white. The label loop
					// repeats for each layout with the same result.
					if (editor.effectLayouts.indexOf(layout) != editor.currentButtons.indexOf(button))
					{
						if (editor.currentEffect.equals("Retro Sepia") == false && editor.currentEffect.equals("Caramel Haze") == false
								&& editor.currentEffect.equals("Fantasy Blue") == false && editor.currentEffect.equals("Hot Sunset") == false
								&& editor.currentEffect.equals("Hdr") == false)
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

				// "None" puts back the unprocessed path and bitmaps without any upload.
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

					if (editor.plainResultBitmap != null)
					{
						// If plainResultBitmap is null, resultBitmap keeps its earlier value.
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

					// Storing None as applied makes a second tap on None stop at the first check.
					editor.appliedEffect = editor.currentEffect;
				}
				else if (editor.currentEffect.equals("Retro Sepia") == false && editor.currentEffect.equals("None") == false
						&& editor.currentEffect.equals("Caramel Haze") == false && editor.currentEffect.equals("Fantasy Blue") == false
						&& editor.currentEffect.equals("Hot Sunset") == false && editor.currentEffect.equals("Hdr") == false)
				{

					// Names outside the fixed list are processed by uploading the local result
					// file.
					editor.startUpload(Uri.parse(editor.resultLocalPath), editor.resultUrl);
				}
				else
				{
					// Open the upgrade screen if it hasn't been opened yet

					if (editor.resumedFlag == false)
					{
						// The flag is set first, so only the first click on a listed filter opens
						// the upgrade screen; the previous effect name is restored.
						editor.resumedFlag = true;
						editor.currentEffect = oldEffect;

						// An explicit intent. The result screen is not finished, so it stays
						// underneath the upgrade screen.
						Intent intent = new Intent(editor, ProUpgradeActivity.class);
						editor.startActivity(intent);
					}
					else
					{
						// After that first time, clicking a listed filter disables the main
						// controls instead.
						editor.leftImageView.setEnabled(false);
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
