/*
 * One-button dialog. The title and message come from DialogManager arguments, and the button label
 * comes from OK_TEXT, falling back to "OK".
 */
package jp.wellario.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class OKDialogFragment extends DialogFragment {
    public static final String OK_TEXT = "OKText";
    DialogInterface.OnClickListener onClickListener;

    public OKDialogFragment() { super(); }
    /**
     * Must be called before the dialog is created, since onCreateDialog reads the field only then.
     * A null listener leaves the button simply closing the dialog.
     */
    public void setOnClickListener(final DialogInterface.OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Bundle args = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(DialogManager.TITLE, ""))
                .setMessage(args.getString(DialogManager.MESSAGE, ""));
        setCancelable(false);
        builder.setPositiveButton(args.getString(OK_TEXT, "OK"), onClickListener);
        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog whenever the host is paused, so it is not shown again on return.
        dismiss();
    }
}
