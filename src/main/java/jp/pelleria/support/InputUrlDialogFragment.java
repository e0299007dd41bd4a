/*
 * Shows a dialog that cannot be cancelled and asks for a base domain. The positive button passes
 * the typed text to UrlManager.setBaseUrl and stores it in the "baseUrl" preferences under
 * "inputDomain". onResume reads that same entry to prefill the field, so a previously saved domain
 * replaces the default text. The dialog dismisses itself on pause, and each dismissal is reported
 * to the optional listener. Arguments must be set before showing, because onCreateDialog reads
 * them without a null check.
 */
package jp.pelleria.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import jp.pelleria.R;

public class InputUrlDialogFragment extends DialogFragment {

    /**
     * Used as an argument key for the button label, not as the label itself.
     */
    public final static String BTN_TEXT = "Submit";
    private InputUrlDialogFragment.OnDismissFragmentListener mDismissFragmentListener;

    public InputUrlDialogFragment() {
    }

    public void setDismissFragmentListener(InputUrlDialogFragment.OnDismissFragmentListener listener) {
        mDismissFragmentListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(bundle.getString("title", ""))
                .setMessage(bundle.getString("message", ""))
                .setCancelable(false)
                .setView(R.layout.input_url_dialog);

        // The label comes from the argument stored under the key "Submit", falling back to the
        // localized "dialog.select.ok" text.
        builder.setPositiveButton(bundle.getString(BTN_TEXT,
        this.getMessage("dialog.select.ok")),
            (DialogInterface dialog, int which) -> {
                // The field is looked up through getDialog because the layout is supplied as a
                // resource id and exists only once the dialog is built.
                EditText editText = getDialog().findViewById(R.id.input_base_url);
                UrlManager.setBaseUrl(editText.getText().toString());

                SharedPreferences.Editor editor = getActivity().getSharedPreferences("baseUrl", Context.MODE_PRIVATE).edit();
                editor.putString("inputDomain", editText.getText().toString());
                // commit writes synchronously, so the saved domain is already stored when onResume
                // next reads it.
                editor.commit();
        });

        Dialog dialog = builder.create();
        // Back presses and outside touches are ignored, so the positive button or the onPause
        // dismissal are the only ways the dialog closes.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    private String getMessage(String key) {
        MessageManager messageManager = new MessageManager( getActivity());
        return messageManager.get(key);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog does not survive going to the background, and this dismissal also fires the
        // listener.
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences prefs = getActivity().getSharedPreferences("baseUrl", Context.MODE_PRIVATE);
        String domain = prefs.getString("inputDomain", "");
        // onResume runs after the dialog has been created, so the lookup finds the view.
        EditText editText = getDialog().findViewById(R.id.input_base_url);
        editText.setHint("check.service.example");
        editText.setText("check.service.example");

        // Only a non-empty saved domain overrides the default text set just above.
        if (domain.length() > 0) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            inflater.inflate(R.layout.input_url_dialog, null, false);
            editText.setText(domain, TextView.BufferType.EDITABLE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.mDismissFragmentListener != null) {
            this.mDismissFragmentListener.onDismissFragment(dialog);
        }
    }

    public interface OnDismissFragmentListener {
        void onDismissFragment(DialogInterface dialog);
    }
}
