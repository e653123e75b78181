package to.pho.visagelab;

import android.content.DialogInterface;

/**
 * Each click resets the base to 0 and raises strength by 5 while it is at most 50. So 50 becomes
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

		editor.prefs.setCount(0);
		if (editor.prefs.getPrdf() <= 50)
		{
			editor.prefs.setPrdf(editor.prefs.getPrdf() + 5);
		}
		else
		{
			editor.prefs.setPrdf(50);
		}
		dialog.cancel();

	}
}
