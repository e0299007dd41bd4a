package jp.pelleria.support;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

/**
 * Adds a reload icon near the top-right corner, but only when the app package contains a
 * "header_reload" drawable. Every size scales a 320-unit-wide design to the real width that
 * DisplayInfo reports. A horizontal inner layout holds the icon, and its left padding pushes the
 * icon toward the right edge. When the drawable is missing, nothing is added and getRenewButton
 * returns null.
 */
public class RenewButtonLayout extends LinearLayout {
	private Activity activity;
	private DisplayInfo disp;
	private LinearLayout linerLayout;
	private ImageView btn;

    public RenewButtonLayout(Activity activity) {
        super(activity);

        this.activity = activity;
		this.disp = new DisplayInfo( this.activity );
		
		if ( this.useReloadButton() ) {
			this.setRenewButton();
		}
	}
	
	public boolean useReloadButton() {
		// getIdentifier returns 0 when the resource does not exist.
		return this.getDrawableId() > 0;
	}
	
	private int getDrawableId() {
		return this.activity.getResources().getIdentifier("header_reload", "drawable", this.activity.getPackageName());
	}
	
	protected void setRenewButton() {
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.TOP);
		
		this.linerLayout = new LinearLayout(this.activity);
		this.linerLayout.setOrientation(HORIZONTAL);
		this.linerLayout.setPadding(
				this.getPaddingSize(5, true),
				this.getPaddingSizeY(3),
				0,
				0
		);

		this.btn = new ImageView(this.activity);
		this.btn.setImageResource(this.getDrawableId());
		this.btn.setScaleType(ScaleType.FIT_XY);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				this.getIconWidth(),
				this.getIconHeight()
		);
		
		this.linerLayout.addView(this.btn, lp);
		this.addView(this.linerLayout);
	}
	
	private int getPaddingSizeY( int paddingSize ) {
		return this.getPaddingSize(paddingSize, false);
	}
	
	private int getPaddingSize( int paddingSize, boolean reverse) {
		if ( reverse ) {
			// For width 1080: 1080*315/320 = 1063, minus icon width 145, gives 918. This places
			// the icon's right edge 5 design units from the right.
			return (this.disp.getWidth() * (this.getDisplayWidth() - paddingSize) / this.getDisplayWidth() ) - this.getIconWidth();
		} else {
			// For example, 3 units at width 1080 gives 1080*3/320 = 10 pixels.
			return this.disp.getWidth() * paddingSize / this.getDisplayWidth();
		}
	}
	
	public int getIconHeight() {
		// Decodes the drawable on every call to keep its aspect ratio. An 86x86 bitmap at icon
		// width 145 gives height 145.
		Bitmap bmp = BitmapFactory.decodeResource(this.activity.getResources(), this.getDrawableId());
		
		int iw = bmp.getWidth();
		int ih = bmp.getHeight();
		int iconWidth = this.getIconWidth();
		
		return (int) ((ih * iconWidth * 1.0) / iw);
	}

	public int getIconWidth() {
		// The icon is 43 of the 320 design units wide; width 1080 gives 145 pixels.
		return this.disp.getWidth() * 43/*pt*/ / this.getDisplayWidth();
	}
	
	public ImageView getRenewButton() {
		return this.btn;
	}
	
	private int getDisplayWidth() {
		return 320; // 横幅320pt
	}
}
