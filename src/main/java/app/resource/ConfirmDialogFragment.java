/*
 * Non-cancelable alert dialog with a single positive button. Its title, message and optional
 * button label come from the argument bundle, and a click goes to a listener set beforehand.
 */
package app.resource;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class ConfirmDialogFragment extends DialogFragment {
	DialogInterface.OnClickListener okListener;
	private Boolean dismissOnPause = Boolean.TRUE;

	private String localize(String stringId) {
		return (new ResourceStrings(this.getActivity())).getString(stringId);
	}

	public void disableDismiss() {
		this.dismissOnPause = Boolean.FALSE;
	}

	/**
	 * Set this before the dialog is built, since onCreateDialog passes the listener held at that
	 * moment to the button.
	 */
	public void setOnOkListener(DialogInterface.OnClickListener listener) {
		this.okListener = listener;
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = this.getArguments();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity())
				.setTitle(bundle.getString("title", ""))
				.setMessage(bundle.getString("message", ""));

		this.setCancelable(false);
		// Without an "OKText" argument, the label is the "dialog.select.ok" string resource, or
		// that key itself if the resource is missing.
		builder.setPositiveButton(bundle.getString("OKText", 
				this.localize("dialog.select.ok")), 
				this.okListener);
		return builder.create();
	}

	public void onPause() {
		super.onPause();
		if (this.dismissOnPause) {
			this.dismiss();
		}

	}
}
