/*
 * Records the display size and the window's visible frame once, at construction. The getters
 * return those stored values, which are not refreshed after rotation or keyboard changes.
 */
package jp.zenvania.support;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

/**
 * 画面サイズ情報
 *
 */
public class DisplayInfo {

  private Point screenSize = new Point();
  private Rect windowFrame = new Rect();
  private DisplayMetrics displayMetrics;

  public DisplayInfo(Activity activity) {
    Display display = activity.getWindowManager().getDefaultDisplay();
    display.getSize(screenSize);

    View screen = activity.getWindow().getDecorView();
    // The visible frame excludes areas covered by system bars or the soft keyboard at the time of
    // this call.
    screen.getWindowVisibleDisplayFrame(windowFrame);
    displayMetrics = new DisplayMetrics();
    displayMetrics.setToDefaults();
  }

  public int getViewHeight() {
    return windowFrame.height();
  }

  public int getViewWidth() {
    return windowFrame.width();
  }

  public int getWidth() {
    return screenSize.x;
  }
}
