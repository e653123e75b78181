/*
 * Dialog click handler that puts off the rate prompt. It zeroes the prompt count, adjusts the
 * threshold as the class comment describes, and then cancels the dialog.
 */
package to.pho.visagelab;

import android.content.DialogInterface;

/**
 * Each click resets the rate prompt count to 0 and raises the threshold by 5 while it is at most 50. So 50 becomes
 * 55, and the next click sets it back to 50.
 */
class RateLaterClickListener implements DialogInterface.OnClickListener
{
	final ResultActivity editor;

	RateLaterClickListener(ResultActivity act)
	{
		editor = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{

		editor.prefs.setRatePromptCount(0);
		if (editor.prefs.getRatePromptThreshold() <= 50)
		{
			editor.prefs.setRatePromptThreshold(editor.prefs.getRatePromptThreshold() + 5);
		}
		else
		{
			editor.prefs.setRatePromptThreshold(50);
		}
		// cancel() runs only after both preference setters have returned, so the dialog closes
		// with the new count and threshold already set.
		dialog.cancel();

	}
}
