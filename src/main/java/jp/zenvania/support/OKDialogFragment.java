/*
 * Non-cancelable AlertDialog with one positive button, built from the "title" and "message"
 * arguments; it dismisses itself when the host pauses.
 */
package jp.zenvania.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class OKDialogFragment extends DialogFragment {
	public static final String OK_TEXT = "OKText";
	DialogInterface.OnClickListener onClickListener;
	/**
	 * Must be called before onCreateDialog, because the listener is read only when the builder is
	 * set up. A null listener leaves a button that just closes the dialog.
	 */
	public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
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
        // An OK_TEXT argument overrides the label; otherwise the "dialog.select.ok" text from
        // MessageManager is used.
        String okText = args.getString(OK_TEXT, getMessage("dialog.select.ok"));
        builder.setPositiveButton(okText, onClickListener);
        return builder.create();
	}
	private String getMessage(String key) {
		return new MessageManager(getActivity()).get(key);

	}

	@Override
	public void onPause() {
		super.onPause();
		dismiss();
	}
	
}
