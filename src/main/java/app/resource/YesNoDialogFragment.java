/*
 * Shows a two-button dialog whose title, message and button labels come from the fragment's
 * arguments, with the labels falling back to strings looked up by key through ResourceStrings.
 * Listeners are set through setListeners before the dialog is shown and are held only in fields.
 */
package app.resource;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class YesNoDialogFragment extends DialogFragment {
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;

    private String translate(String key) {
        return new ResourceStrings(getActivity()).getString(key);
    }

    public void setListeners(DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        positiveListener = positive;
        negativeListener = negative;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before showing; getArguments returns null otherwise and the
        // getString calls throw.
        Bundle args = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
            .setTitle(args.getString("title", ""))
            .setMessage(args.getString("message", ""));

        // Not cancelable, so the back key and outside taps do not close the dialog; only a button
        // or onPause does.
        setCancelable(false);

        // The fallback lookup runs even when YesText or NoText is supplied, since the default
        // argument is evaluated before the call.
        String positive = args.getString("YesText", translate("dialog.select.yes"));
        String negative = args.getString("NoText", translate("dialog.select.no"));

        builder.setPositiveButton(positive, positiveListener);
        builder.setNegativeButton(negative, negativeListener);

        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause means the dialog never survives the host going to the background.
        dismiss();
    }
}
