/*
 * Two-button confirm dialog. The title and message come from DialogManager arguments, and the
 * button labels come from YES_TEXT and NO_TEXT, with Japanese defaults.
 */
package jp.wellario.support;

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
    public YesNoDialogFragment() { super(); }

    /**
     * Call this before the dialog is created, as onCreateDialog reads both fields only then. A
     * null listener lets that button just close the dialog.
     */
    public void setOnClickListeners(final DialogInterface.OnClickListener yesListener, final DialogInterface.OnClickListener noListener) {
        onYesClickListener = yesListener;
        onNoClickListener = noListener;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Bundle args = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(DialogManager.TITLE, ""))
                .setMessage(args.getString(DialogManager.MESSAGE, ""));
        // Back press and outside touches do not close it, so the user must pick a button, or code
        // such as the dismiss in onPause closes it.
        setCancelable(false);
        String yesText = args.getString(YES_TEXT, "はい");
        String noText = args.getString(NO_TEXT, "いいえ");
        builder.setPositiveButton(yesText, onYesClickListener);
        builder.setNegativeButton(noText, onNoClickListener);
        return builder.create();
    }

    @Override
    public void onAttach(final Context context) { super.onAttach(context); }

    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }
}
