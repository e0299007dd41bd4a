/*
 * Shows dialog fragments whose title and message are looked up from string resources, keyed by a
 * fragment tag. A tag ending in "Once" is shown at most once while the static list holds it. A tag
 * already held by the fragment manager is not added again. Removal is handed to ThreadPoolManager
 * rather than done inline.
 */
package app.resource;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import java.util.ArrayList;

public abstract class DialogHelper {
  /** このセッションでダイアログが表示されたリスト */
  private static volatile ArrayList shownOnceTags = new ArrayList();

  /**
   * ダイアログ表示
   *
   * @param activity
   * @param newFragment
   * @param titleName
   * @param tagId
   * @param dialogCallback
   */
  public static void showDialog(Activity activity, Fragment newFragment, String titleName, String tagId, DialogCallback dialogCallback) {
    // Derives both keys from one base name; for example, "intro" looks up "intro.title" and
    // "intro.body".
    showDialog(activity, newFragment, titleName + ".title", titleName + ".body", tagId, dialogCallback);
  }

  /**
   * ダイアログ表示
   *
   * @param activity
   * @param newFragment
   * @param titleName
   * @param messageName
   */
  public static void showDialog(Activity activity, Fragment newFragment, String titleName, String messageName, String tagId, DialogCallback dialogCallback) {
    String title = new ResourceStrings(activity).getString(titleName);
    String message = new ResourceStrings(activity).getString(messageName);


    // The tag is recorded before the fragment-manager check, so a "Once" tag counts as shown even
    // when an existing fragment with that tag stops this call.
    if (tagId.endsWith("Once")) {
      if (DialogHelper.shownOnceTags.contains(tagId)) {
        return;
      }
      DialogHelper.shownOnceTags.add(tagId);
    }

    FragmentManager dialogManager = activity.getFragmentManager();

    Fragment oldFragment = dialogManager.findFragmentByTag(tagId);
    if (oldFragment != null) {
      return;
    }

    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("message", message);
    newFragment.setArguments(args);

    // The callback gets the same bundle that was set as arguments, so it can add entries before
    // the fragment is committed.
    if (dialogCallback != null) {
      dialogCallback.onShow(newFragment, args);
    }
    dialogManager.beginTransaction().add(newFragment, tagId).show(newFragment).commitAllowingStateLoss();
  }

  public static void dismissDialog(Activity activity, Fragment fragment) {
    ThreadPoolManager.obtain().execute(ThreadPoolManager.TaskType.Dialog, () -> removeFragment(activity, fragment), null);
  }

  private static void removeFragment(Activity activity, Fragment fragment) {
    activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
  }

  public interface DialogCallback {
    void onShow(Fragment fragment, Bundle bundle);
  }

}
