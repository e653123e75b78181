/*
 * Uploads the activity's effect bitmap on a background thread, then opens a share screen for one
 * chosen target with the resulting web path. onPreExecute shows the progress layout and disables
 * the six share buttons. doInBackground runs uploadImage, which calls activity.postToShare and
 * reads activity.webPath. onPostExecute hands that string to shareToApp, which starts the target's
 * intent and re-enables the buttons; onCancelled does the same restore if the task is cancelled.
 * The task reads and writes the activity's fields directly, so webPath, shareLink, prefs and the
 * button views must exist before execute.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import com.psoft.photobeautifier.R;

import java.util.ArrayList;
import java.util.List;

class ShareTask extends AsyncTask {
	final ShareActivity activity;
	/**
	 * Picks the branch in shareToApp; a value matching none of the four handled strings starts no
	 * intent, but the buttons are still restored.
	 */
	private String shareTarget = null;

	public ShareTask(ShareActivity activity, String target) {
		this.activity = activity;
		this.shareTarget = target;
	}

	/**
	 * Returns activity.webPath whether or not postToShare threw. A failed upload clears it, and
	 * null skips sharing.
	 */
	protected String uploadImage(Void... args) {
		try {
			this.activity.postToShare(this.activity.effectBitmap);
			return this.activity.webPath;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.activity.webPath;
	}

	protected void shareToApp(String result) {
		// The gate reads activity.webPath rather than the result argument; when it is null no
		// intent starts, but the UI restore after this block still runs.
		if (activity.webPath != null) {
			if (shareTarget == "facebook") {
				
					// If the package is installed, the text goes straight to it through
					// ACTION_SEND; otherwise the web sharer URL is opened with ACTION_VIEW by
					// whatever handles the link.
					if(activity.isAppInstalled("com.facebook.katana")){
			    		
						List<Intent> targettedShareIntents = new ArrayList<Intent>();
						Intent share = new Intent(android.content.Intent.ACTION_SEND);
						share.setPackage("com.facebook.katana");
						share.putExtra(Intent.EXTRA_SUBJECT, "8888833334565666");
				        share.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.enhancement)+"\n"+activity.webPath);
				        share.setType("text/plain");
			    		activity.startActivity(share);
			    	}
					else{
						Intent share = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/sharer/sharer.php?u=" + activity.getResources().getString(R.string.enhancement) + "\n" + activity.webPath));
						activity.startActivity(share);
					}
				// Each share that reaches this point adds 10 to the stored rate-prompt count by
				// reading prefs, adding and writing back, so a stored 5 becomes 15; activeCount on
				// the activity mirrors the new value.
				activity.activeCount = activity.prefs.getRatePromptCount();
				Log.i("activeC","share facebook start = "+activity.activeCount);
				activity.activeCount = activity.activeCount+10;
				activity.prefs.setRatePromptCount(activity.activeCount);
				Log.i("activeC","after share facebook = "+activity.activeCount);
			} else if (shareTarget == "twitter") {

				if(activity.isAppInstalled("com.twitter.android")){
		    		
		    		List<Intent> targettedShareIntents = new ArrayList<Intent>();
					Intent share = new Intent(android.content.Intent.ACTION_SEND);
					share.setPackage("com.twitter.android");
					share.setType("text/plain");
	        	   share.putExtra(Intent.EXTRA_TEXT, this.activity.webPath + " " + activity.getResources().getString(R.string.enhancement) + " #visagelab");
	        	   targettedShareIntents.add(share);
	        	   // The only intent is taken out of the list to become the chooser's main intent,
	        	   // so EXTRA_INITIAL_INTENTS receives an empty array.
	        	   Intent chooserIntent = Intent.createChooser(targettedShareIntents.remove(0), "Share Image");
	        	   chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targettedShareIntents.toArray(new Parcelable[]{}));
	        	   activity.startActivity(chooserIntent);
	    		}
				else{
						// In the URL the hashtag is written as %23 so it stays in the text and is
						// not read as a URL fragment; the in-app branch above uses a plain '#'.
						Intent share = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text= " + 
				                this.activity.webPath + " "+ activity.getResources().getString(R.string.enhancement) + " %23visagelab"));
						activity.startActivity(share);
						}
				// Same +10 bump as the first branch, done after startActivity; the email branch
				// below does not bump the count.
				activity.activeCount = activity.prefs.getRatePromptCount();
				Log.i("activeC","share facebook start = "+activity.activeCount);
				activity.activeCount = activity.activeCount+10;
				activity.prefs.setRatePromptCount(activity.activeCount);
				Log.i("activeC","after share facebook = "+activity.activeCount);
			} else if (shareTarget == "email") {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.activity.getResources().getString(R.string.email_theme));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, this.activity.webPath + "\n" + this.activity.getResources().getString(R.string.enhancement) + " #visagelab");
				// The chooser lets the user pick which installed app handles the send.
				activity.startActivity(Intent.createChooser(emailIntent, "Send Email via:"));
			} else if (shareTarget == "pinterest") {
				// The url parameter carries the web path and media carries activity.shareLink;
				// here the count bump runs before startActivity.
				Intent share = new Intent(Intent.ACTION_VIEW, Uri.parse("http://pinterest.com/pin/create/button/?"+"url="+this.activity.webPath+"&"+
		"media="+this.activity.shareLink+"&"+
				"description="+this.activity.getResources().getString(R.string.enhancement) + " %23visagelab"));
				activity.activeCount = activity.prefs.getRatePromptCount();
				Log.i("activeC","share pinterest start = "+activity.activeCount);
				activity.activeCount = activity.activeCount+10;
				activity.prefs.setRatePromptCount(activity.activeCount);
				Log.i("activeC","share pinterest start = "+activity.activeCount);
				activity.startActivity(share);
			}
		}
		// Runs whether or not any branch started an intent, undoing what onPreExecute disabled.
		activity.progressLayout.setVisibility(View.GONE);
		activity.facebookButton.setEnabled(true);
		activity.twitterButton.setEnabled(true);
		activity.pinterestButton.setEnabled(true);
		activity.downloadButton.setEnabled(true);
		activity.instagramButton.setEnabled(true);
		activity.emailButton.setEnabled(true);
		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// uploadImage is called with no arguments; its String, possibly null, becomes the result
		// passed to onPostExecute.
		return uploadImage();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// When a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the
		// buttons would otherwise stay disabled.
		activity.progressLayout.setVisibility(View.GONE);
		activity.facebookButton.setEnabled(true);
		activity.twitterButton.setEnabled(true);
		activity.pinterestButton.setEnabled(true);
		activity.downloadButton.setEnabled(true);
		activity.instagramButton.setEnabled(true);
		activity.emailButton.setEnabled(true);
	}

	@Override
	protected void onPostExecute(Object result) {
		// The cast holds because doInBackground only ever returns uploadImage's String or null.
		shareToApp((String)result);
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before the upload starts, so the buttons cannot be tapped again
		// until shareToApp or onCancelled re-enables them.
		activity.progressLayout.setVisibility(View.VISIBLE);
		activity.twitterButton.setEnabled(false);
		activity.facebookButton.setEnabled(false);
		activity.pinterestButton.setEnabled(false);
		activity.downloadButton.setEnabled(false);
		activity.instagramButton.setEnabled(false);
		activity.emailButton.setEnabled(false);
		super.onPreExecute();
	}
}
