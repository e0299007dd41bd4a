/*
 * Controls a loading view and its spinner, both found by id in the activity's layout. Either may
 * be absent, and every method then does nothing for it. The spinner's background is started as a
 * looping AnimationDrawable on construction and again on each show.
 */
package app.resource;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import res.ViewIds;

public final class LoadingOverlay {

	private final RelativeLayout overlay; // we may hide it
	private final ImageView spinner; // just for animation

	public LoadingOverlay(final Activity activity) {
		this.overlay = activity.findViewById(ViewIds.loadingOverlay);
		this.spinner = activity.findViewById(ViewIds.loadingSpinner);

		this.startSpinnerAnimation();
	}

	private final void startSpinnerAnimation() {
		Drawable spinnerDrawable = null;
		if (this.spinner == null) {
			spinnerDrawable = null;
		} else {
			spinnerDrawable = this.spinner.getBackground();
		}

		// Backgrounds of any other drawable type stay static.
		if (spinnerDrawable instanceof AnimationDrawable) {
			((AnimationDrawable) spinnerDrawable).setOneShot(false);
			((AnimationDrawable) spinnerDrawable).start();
		}

	}

	public final void hide() {
		if (this.overlay != null) {
			this.overlay.setVisibility(View.GONE);
		}
	}

	public final boolean isShowing() {
		// GONE and INVISIBLE both count as not showing.
		return this.overlay != null && this.overlay.getVisibility() == View.VISIBLE;
	}

	public final void show() {
		if (this.overlay != null) {
			// Raised above its siblings first, so it covers views added after it.
			this.overlay.bringToFront();
			this.overlay.setVisibility(View.VISIBLE);
		}

		this.startSpinnerAnimation();
	}
}
