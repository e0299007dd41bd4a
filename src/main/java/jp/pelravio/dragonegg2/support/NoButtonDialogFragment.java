/*
 * Builds a message dialog with no buttons from the title and message that DialogManager puts in
 * its arguments. The dialog can't be cancelled by the user and is dismissed as soon as the
 * fragment pauses.
 */
package jp.pelravio.dragonegg2.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class NoButtonDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must have been set, as DialogManager does. Missing keys fall back to empty
        // text.
        final Bundle args = getArguments();

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
            .setTitle(args.getString(DialogManager.TITLE, ""))
            .setMessage(args.getString(DialogManager.MESSAGE, ""));

        // With no buttons and no cancel, the dialog closes only through code such as
        // DialogManager.hideFragment, or on pause below.
        setCancelable(false);

        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();

        dismiss(); //ダイアログを閉じる
    }
}
