/*
 * Builds a single-button message dialog from its arguments. The title and message come from
 * DialogManager's keys, and the button label comes from OK_TEXT, falling back to "OK". The click
 * listener must be set before the dialog is created, and the dialog dismisses itself when the
 * fragment pauses.
 */
package jp.pelravio.dragonegg2.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * <p>
 *     OKボタンのみを持つメッセージ表示用のダイアログです。
 * </p>
 */
public class OKDialogFragment extends DialogFragment {

    /**
     * Argument key for the button label, which a DialogManager.OnShowFragmentListener can put into
     * the bundle.
     */
    public static final String OK_TEXT = "OKText";

    DialogInterface.OnClickListener onClickListener;

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
            .setTitle(arguments.getString(DialogManager.TITLE, ""))
            .setMessage(arguments.getString(DialogManager.MESSAGE, ""));
        setCancelable(false);
        // The listener is captured when the dialog is built, so a later setOnClickListener call
        // does not reach this dialog. If it is null, the button only closes the dialog.
        final DialogInterface.OnClickListener listener = onClickListener;

        builder.setPositiveButton(arguments.getString(OK_TEXT, "OK"), listener);

        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog whenever the screen is paused, so it never stays open after returning
        // from the background.
        dismiss();
    }
}
