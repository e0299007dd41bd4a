/*
 * Shows and removes dialog fragments through the Activity's FragmentManager. setDialogFragmentBase
 * puts the title and message into the fragment's arguments under the keys the dialog fragments
 * here read. It lets a listener adjust the fragment first, then adds the fragment under a tag.
 * Tags ending in "Once" are remembered in a static list, so they appear at most once per process,
 * and an existing fragment with the same tag blocks a second copy.
 */
package jp.zenvania.support;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import java.util.ArrayList;

public class DialogManager {
    static final String TITLE = "title";
    static final String MESSAGE = "message";
    public static final String SHOW_ONCE_SUFFIX = "Once";
    private static volatile ArrayList<String> showedOnceFragmentList = new ArrayList<>();
    public static void hideFragment(Activity activity, Fragment fragment) {
        // The removal is handed to ThreadPoolManager's Dialog pool rather than run inline.
        ThreadPoolManager.getInstance().add(  ThreadPoolManager.PoolKey.Dialog, () -> {
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit();
        }, null);
    }

    public static void setDialogFragmentBase(Activity activity, Fragment fragment, String title, String message, String tag, OnShowFragmentListener onShowFragmentListener) {
        if(tag.endsWith(DialogManager.SHOW_ONCE_SUFFIX)) {
            if(showedOnceFragmentList.contains(tag)) {
                // シーン遷移時などに2回以上呼ばれるものの表示するのは１度だけにする
                return;
            }
            // The tag is recorded before the FragmentManager check below, so a call that is
            // skipped because the fragment is already shown still counts as its one showing.
            showedOnceFragmentList.add(tag);
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager.findFragmentByTag(tag) != null) {
            // すでに表示してある場合は再度表示しない
            return;
        }
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        fragment.setArguments(args);
        if (onShowFragmentListener != null) {
            onShowFragmentListener.onShowFragment(fragment, args);
        }
        fragmentManager.beginTransaction()
                .add(fragment, tag)
                .show(fragment)
                .commit();
    }

    public interface OnShowFragmentListener {
        public void onShowFragment(Fragment fragment, Bundle bundle);
    }
}
