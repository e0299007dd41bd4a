/*
 * Builds a header holding one reload image, laid out against a 320-unit-wide design and scaled to
 * the real screen width taken from ScreenMetrics. The constructor builds the layout only when a
 * drawable named header_reload exists in the app package; otherwise the view stays empty and
 * getRenewButton returns null. Icon width, padding and offsets all use the same width-ratio
 * scaling, and the icon height follows the bitmap's aspect ratio.
 */
package app.resource;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ReloadHeaderView extends LinearLayout {

    private ImageView renewButton;
    private Activity activity;
    private ScreenMetrics metrics;
    private LinearLayout container;

    public ReloadHeaderView(Activity activity) {
        super(activity);
        this.activity = activity;
        this.metrics = new ScreenMetrics(activity);
        if (!hasReloadIcon()) return;
        buildLayout();
    }

    /**
     * With alignFromRight, gives the x position that puts the icon's right edge designValue units
     * from the right; e.g. on a 1080-pixel screen computeOffset(5, true) is 1080*315/320 = 1063
     * minus the icon width 145, giving 918.
     */
    private int computeOffset(int designValue, boolean alignFromRight) {
        return alignFromRight
            ? metrics.getScreenWidth() * (getDisplayWidth() - designValue) / getDisplayWidth() - getIconWidth()
            : metrics.getScreenWidth() * designValue / getDisplayWidth();
    }

    private int toScreenPixels(int dpValue) {
        return computeOffset(dpValue, false);
    }

    private int getDisplayWidth() {
        return 320;
    }

    /**
     * getIdentifier returns 0 when no such resource exists, which is what hasReloadIcon tests for.
     */
    private int getDrawableId() {
        return activity.getResources().getIdentifier("header_reload", "drawable", activity.getPackageName());
    }

    protected void buildLayout() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.TOP);

        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setPadding(computeOffset(5, true), toScreenPixels(3), 0, 0);

        renewButton = new ImageView(activity);
        renewButton.setImageResource(getDrawableId());
        renewButton.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(renewButton, new LinearLayout.LayoutParams(getIconWidth(), getIconHeight()));

        addView(container);
    }

    public boolean hasReloadIcon() {
        return getDrawableId() > 0;
    }

    public int getIconHeight() {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), getDrawableId());
        int srcWidth = bitmap.getWidth();
        // The cast applies to the product only, so the division is integer: e.g. width 145 with a
        // 60x30 bitmap gives 4350 / 60 = 72.
        return (int) (getIconWidth() * 1. * bitmap.getHeight()) / srcWidth;
    }

    public int getIconWidth() {
        // 43 design units scaled to the screen, e.g. 43*1080/320 = 145 on a 1080-pixel-wide
        // screen.
        return 43 * metrics.getScreenWidth() / getDisplayWidth();
    }

    public ImageView getRenewButton() {
        return renewButton;
    }
}
