/*
 * Shows a title and message with no buttons, reading both from arguments set by
 * DialogManager.setDialogFragmentBase.
 */
package jp.wellario.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class NoButtonDialogFragment extends DialogFragment {
    public NoButtonDialogFragment() { super(); }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Bundle args = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(DialogManager.TITLE, ""))
                .setMessage(args.getString(DialogManager.MESSAGE, ""));
        // The dialog is not cancelable and has no buttons, so it closes only through code such as
        // DialogManager.hideFragment or the dismiss in onPause.
        setCancelable(false);
        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }
}
