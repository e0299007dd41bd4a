/*
 * Non-cancelable alert dialog with no buttons, showing the "title" and "message" arguments, or
 * empty text if they are absent. It leaves the screen when dismissed, including on every pause.
 */
package app.resource;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * 共用メッセージダイアログ
 *
 */
public class MessageDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
              .setTitle(bundle.getString("title", ""))
              .setMessage(bundle.getString("message", ""));

        // With no buttons and cancel disabled, back presses and outside taps do not close it.
        setCancelable(false);

        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 画面から消す
        dismiss();
    }

}
