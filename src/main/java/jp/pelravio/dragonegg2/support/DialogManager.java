/*
 * Shows and removes dialog fragments. The title and message are stored in an arguments Bundle
 * under TITLE and MESSAGE, which NoButtonDialogFragment and OKDialogFragment read back when
 * building their dialogs.
 */
package jp.pelravio.dragonegg2.support;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

/**
 * ダイアログの表示を管理します。
 */
public class DialogManager {

    public interface OnShowFragmentListener {
        void onShowFragment(Fragment fragment, Bundle bundle);
    }

    static final String TITLE = "title";
    static final String MESSAGE = "message";

    /**
     * ダイアログの構成を行います。
     * @param activity Activity
     * @param dialog ダイアログ
     * @param title ダイアログのタイトル
     * @param message ダイアログのメッセージ
     * @param tag ダイアログのタグ名
     * @param listener 作成時に引数をセット出来るリスナー
     */
    public static void setDialogFragmentBase(Activity activity, Fragment dialog,
                                             String title, String message, String tag, OnShowFragmentListener listener) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);

        // The bundle is attached before the listener runs, so keys the listener adds, such as
        // OKDialogFragment.OK_TEXT, end up in the dialog's arguments.
        dialog.setArguments(args);

        if(listener != null) {
            listener.onShowFragment(dialog, args);
        }

        final FragmentManager manager = activity.getFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        // The fragment is added under tag without a container. commit schedules the transaction
        // instead of running it at once.
        transaction.add(dialog, tag).show(dialog).commit();
    }

    public static void hideFragment(Activity activity, Fragment dialog) {
        final FragmentManager manager = activity.getFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();

        // The fragment passed in must be the one that was added for the removal to close it.
        transaction.remove(dialog).commit();
    }
}
