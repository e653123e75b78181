/*
 * Starts an ACTION_SENDTO intent with a mailto URI. Android offers only apps that handle mailto
 * links, and the new message opens already addressed to the feedback mailbox.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Contacts Listener class: opens a new mail to the feedback address that the FAQ names.
 */
class ContactsClickListener implements View.OnClickListener {

	final InfoActivity activity;

	ContactsClickListener(InfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The info screen stays open underneath.
		Intent contact_mail = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("mailto:feedback@app.example"));
		activity.startActivity(contact_mail);
	}

}
