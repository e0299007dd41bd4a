/*
 * Builds a non-cancelable AlertDialog with no buttons from the "title" and "message" arguments
 * that DialogManager sets, each defaulting to "". The arguments Bundle must be set before the
 * dialog is created. The dialog dismisses itself whenever the host pauses.
 */
package jp.zenvania.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class NoButtonDialogFragment extends DialogFragment {
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// title文字列及びbody文字列を取得.
		Bundle args = getArguments();
		String title = args.getString("title", "");
		String message = args.getString("message", "");

		// dialog生成.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message);

		// dialogはcancel不可とする.
		setCancelable(false);

		return builder.create();
	}

	@Override
	public void onPause() {
		super.onPause();
		dismiss();
	}
	
}
