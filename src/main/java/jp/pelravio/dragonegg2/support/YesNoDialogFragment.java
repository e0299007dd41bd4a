/*
 * Shows a non-cancelable two-button alert whose title, message and button labels come from the
 * fragment arguments. The buttons call the listeners that were set beforehand through
 * setOnClickListeners.
 */
package jp.pelravio.dragonegg2.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Yes/Noダイアログ
 * (タイトル, 文章, ボタンのテキストを指定可能)
 */
public class YesNoDialogFragment extends DialogFragment {

	/**
	 * argument keys for button texts.
	 */
	public final static String YES_TEXT = "YesText";
	public final static String NO_TEXT = "NoText";

	/**
	 * buttons actions.
	 */
	DialogInterface.OnClickListener onYesClickListener;
	DialogInterface.OnClickListener onNoClickListener;

	/**
	 * set each buttons listeners.
	 * @param onYesClickListener
	 * @param onNoClickListener
	 */
	public void setOnClickListeners(DialogInterface.OnClickListener onYesClickListener, DialogInterface.OnClickListener onNoClickListener)
	{
		this.onYesClickListener = onYesClickListener;
		this.onNoClickListener = onNoClickListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Arguments must be set before the dialog is shown, since they are read without a null
		// check; missing title and message keys fall back to "".
		Bundle args = getArguments();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setTitle(args.getString("title", ""))
			.setMessage(args.getString("message", ""));

		// The back key and outside taps cannot close the dialog, so only the two buttons end it.
		setCancelable(false);

		// それぞれのテキストを取り出す。
		String yesText = args.getString(YES_TEXT, "はい");
		String NoText = args.getString(NO_TEXT, "いいえ");

		// 登録
		builder.setPositiveButton(yesText, onYesClickListener);
		builder.setNegativeButton(NoText, onNoClickListener);

		return builder.create();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The dialog is dismissed on pause, so it is gone when the screen resumes.
		dismiss();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
}
