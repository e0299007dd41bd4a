/*
 * Non-cancelable AlertDialog with yes and no buttons, built from the "title" and "message"
 * arguments; it dismisses itself when the host pauses.
 */
package jp.zenvania.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class YesNoDialogFragment extends DialogFragment {
	public static final String YES_TEXT = "YesText";
	public static final String NO_TEXT = "NoText";
	DialogInterface.OnClickListener onYesClickListener;
	DialogInterface.OnClickListener onNoClickListener;
	/**
	 * Call this before onCreateDialog, because the listeners are read only when the buttons are
	 * built. A null listener leaves a button that just closes the dialog.
	 */
	public void setOnClickListeners(DialogInterface.OnClickListener onYesClickListener, DialogInterface.OnClickListener onNoClickListener) {
		this.onYesClickListener = onYesClickListener;
		this.onNoClickListener = onNoClickListener;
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
		// YES_TEXT and NO_TEXT arguments override the labels; otherwise MessageManager's
		// "dialog.select.yes" and "dialog.select.no" texts are used. Each default text is looked
		// up even when the argument is present.
		String yesText = args.getString(YES_TEXT, getMessage("dialog.select.yes"));
		String noText = args.getString(NO_TEXT, getMessage("dialog.select.no"));
		
		builder.setPositiveButton(yesText, onYesClickListener);
		builder.setNegativeButton(noText, onNoClickListener);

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

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
}
