/*
 * Handles clicks on the compare toggle by reading and writing ResultActivity's fields directly.
 * Each click first fills effectPath from AppConfig if needed and decodes resultBitmap once, scaled
 * to screenDisplay. It then either builds a crop of modelBitmap, sized to the result or to
 * extraBitmap, or takes the decoded result. Whichever bitmap is chosen goes to setZoomedBitmap
 * with the activity's static crop bounds. The resultShown flag on the activity carries the toggle
 * state between clicks, so its starting value decides what the first click shows.
 */
package to.pho.visagelab;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import com.psoft.photobeautifier.R;

import to.pho.visagelab.bitmaps.AppConfig;
import to.pho.visagelab.bitmaps.BitmapCropper;
import to.pho.visagelab.bitmaps.ImageUtils;

/**
 * Switches the crop view between the processed result and the original picture. A true resultShown
 * means the next click shows the original and clears the flag; a false resultShown shows the result
 * and sets it again.
 */
class CompareToggleClickListener implements View.OnClickListener
{
	/**
	 * Activity whose views, bitmaps and flags this listener reads and changes on every click.
	 */
	final ResultActivity editor;

	CompareToggleClickListener(ResultActivity act)
	{
		editor = act;
	}

	@Override
	public void onClick(View v)
	{
		Matrix matrix;
		// Filled only on first use; later clicks reuse the path already stored on the activity.
		if (editor.effectPath == null)
		{
			editor.effectPath = AppConfig.getCurrentResultPath();
		}

		if (editor.resultBitmap == null)
		{
			// Decoded once and cached on the activity; its size becomes the target size of the
			// model crop when extraBitmap is null.
			editor.resultBitmap = ImageUtils.decodeFileScaled(editor.effectPath, editor.screenDisplay.getWidth(),
					editor.screenDisplay.getHeight());

			ImageUtils.decodeFileScaled(editor.effectPath, editor.screenDisplay.getWidth(),
					editor.screenDisplay.getHeight());
		}

		Bitmap bitmap = editor.resultBitmap;
		int resultViewWidth = bitmap.getWidth();
		int resultViewHeight = bitmap.getHeight();
		int modelViewWidth = 0;
		int modelViewHeight = 0;
		// When modelBitmap is null the width falls back to the default display width instead of
		// failing the click.
		try
		{
			modelViewWidth = editor.modelBitmap.getWidth();
		}
		catch (NullPointerException e)
		{
			modelViewWidth = editor.defaultDisplay.getWidth();

			e.printStackTrace();
		}

		// Same fallback for height, here catching any exception, not only a null one.
		try
		{
			modelViewHeight = editor.modelBitmap.getHeight();
		}
		catch (Exception e)
		{
			modelViewHeight = editor.defaultDisplay.getHeight();

			e.printStackTrace();
		}

		editor.toggleOriginalView.setBackgroundResource(R.drawable.ic_see_original);

		// Done before either branch, so the left view is freed whichever picture is drawn next.
		editor.releaseView(editor.leftImageView);

		// Toggle between the processed and the original picture
		Bitmap resultPic;
		if (editor.resultShown == true)
		{
			editor.cropResultView.setVisibility(View.VISIBLE);

			editor.cropOriginalView.setVisibility(View.GONE);
			editor.toggleOriginalView.setBackgroundResource(R.drawable.ic_see_result);
			editor.toggleOriginalView.invalidate();

			// Display the result top view

			if (editor.extraBitmap == null)
			{

				matrix = new Matrix();
				matrix.postScale((resultViewWidth / modelViewWidth), (resultViewHeight / modelViewHeight));

				resultPic = BitmapCropper.centerCropWithMatrix(matrix, editor.modelBitmap, resultViewWidth, resultViewHeight, true);
			}
			else if (editor.extraBitmap != null)
			{
				// squareRatioHeight is how much taller than wide extraBitmap is (720x1000 gives
				// 280), and squareRatioWidth is how much wider than tall the model is.
				int squareRatioHeight = (editor.extraBitmap.getHeight() - editor.extraBitmap.getWidth());
				int squareRatioWidth = (modelViewWidth - modelViewHeight);

				// A model less than 100 px wider than tall picks its crop from the extra's
				// portrait excess.
				if (squareRatioWidth < 100)
				{
					// An excess of 61 to 340 px is left null here and filled by the centre crop
					// just below; any other excess uses the Glamour centre crop or
					// scaleBitmapToFill.
					if ((squareRatioHeight > 60 && squareRatioHeight <= 340))
					{
						resultPic = null;
					}
					else
					{
						if (editor.extraText.equals("Glamour"))
						{
							matrix = new Matrix();
							matrix.postScale((editor.extraBitmap.getWidth() / modelViewWidth),
									(editor.extraBitmap.getHeight() / modelViewHeight));

							resultPic = BitmapCropper.centerCropWithMatrix(matrix, editor.modelBitmap, editor.extraBitmap.getWidth(),
									editor.extraBitmap.getHeight(), true);
						}
						else
						{
							resultPic = editor.scaleBitmapToFill(editor.modelBitmap, editor.extraBitmap.getWidth(), editor.extraBitmap.getHeight());
						}
					}

					if ((squareRatioHeight > 60 && squareRatioHeight <= 340))
					{
						matrix = new Matrix();
						matrix.postScale((editor.extraBitmap.getWidth() / modelViewWidth), (editor.extraBitmap.getHeight() / modelViewHeight));

						resultPic = BitmapCropper.centerCropWithMatrix(matrix, editor.modelBitmap, editor.extraBitmap.getWidth(),
								editor.extraBitmap.getHeight(), true);
					}
				}
				else
				{
					// A model at least 100 px wider than tall always gets a centre crop to
					// extraBitmap's size.
					matrix = new Matrix();
					matrix.postScale((editor.extraBitmap.getWidth() / modelViewWidth), (editor.extraBitmap.getHeight() / modelViewHeight));

					resultPic = BitmapCropper.centerCropWithMatrix(matrix, editor.modelBitmap, editor.extraBitmap.getWidth(),
							editor.extraBitmap.getHeight(), true);
				}
			}
			else
			{
				resultPic = null;
			}

			// Whatever resultPic holds, null included, is shown with the shared static crop
			// bounds.
			editor.setZoomedBitmap(null, resultPic, ResultActivity.cropLeft, ResultActivity.cropTop, ResultActivity.cropRight,
					ResultActivity.cropBottom);

			editor.resultShown = false;

		}
		else if (editor.resultShown == false)
		{
			editor.cropResultView.setVisibility(View.VISIBLE);
			editor.toggleOriginalView.setBackgroundResource(R.drawable.ic_see_original);
			editor.toggleOriginalView.invalidate();
			editor.releaseView(editor.leftImageView);

			// Both branches show the same image, since bitmap was read from resultBitmap above.
			if (editor.extraBitmap != null)
			{
				editor.setZoomedBitmap(null, editor.resultBitmap, ResultActivity.cropLeft, ResultActivity.cropTop, ResultActivity.cropRight,
						ResultActivity.cropBottom);
			}
			else if (editor.extraBitmap == null)
			{
				editor.setZoomedBitmap(null, bitmap, ResultActivity.cropLeft, ResultActivity.cropTop, ResultActivity.cropRight,
						ResultActivity.cropBottom);
			}
			editor.resultShown = true;

		}
	}
}
