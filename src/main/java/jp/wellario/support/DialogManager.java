/*
 * Shows and removes dialog fragments. setDialogFragmentBase packs the title and message into the
 * fragment's arguments under TITLE and MESSAGE, which the dialog fragments read back in
 * onCreateDialog. It then adds the fragment under the given tag.
 */
package jp.wellario.support;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

public class DialogManager {
    final static String TITLE = "title";
    final static String MESSAGE = "message";

    public interface OnShowFragmentListener {
        void onShowFragment(final Fragment fragment, final Bundle args);
    }

    public static void hideFragment(final Activity activity, final Fragment fragment) {
        activity.getFragmentManager()
                .beginTransaction().remove(fragment).commit();
    }

    public static void setDialogFragmentBase(
            final Activity activity,
            final Fragment fragment,
            final String title,
            final String message,
            final String tag,
            final OnShowFragmentListener listener) {

        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        fragment.setArguments(args);

        if (listener != null) {
            // The listener gets the same Bundle already set on the fragment, so keys it adds, such
            // as button labels, are seen when the dialog is built.
            listener.onShowFragment(fragment, args);
        }

        activity.getFragmentManager()
                .beginTransaction()
                .add(fragment, tag)
                .show(fragment).commit();

    }
}
