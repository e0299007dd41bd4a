/*
 * A header view holding a single reload icon; clicking it reloads the page through WebViewHelper
 * with LOAD_DEFAULT caching. Sizes and padding are given in units of a 320-wide reference screen
 * and scaled to disp.getWidth(), so the icon keeps its place and proportion on any width.
 */
package jp.zenvania.support;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.zenvania.R;
import jp.zenvania.web.WebViewHelper;

public class RenewButton extends LinearLayout implements View.OnClickListener{
	
	private final int ICON_COUNT = 1;
	private final int[] icon = { R.drawable.header_reload };

	private final boolean ICON_RIGHT = true;
	private final int PADDING_X = 4;
	private final int PADDING_Y = 1;

	private final int ICON_WIDTH_BASE = 42;
	private final double FIX_HEIGHT_ASPECT = 1.0;

	private ImageView btn;

	private DisplayInfo disp;

	private Activity activity;
	private WebViewHelper helper;
	private LinearLayout linerLayout;


	private int getDisplayWidth(){
		return 320;
	}
		
	public RenewButton(Activity activity, WebViewHelper helper) {
		super(activity);
		this.activity = activity;
		this.helper = helper;
	this.disp = new DisplayInfo(activity);


		setRenewButton();
	}

	protected void setRenewButton() {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.TOP);

		linerLayout = new LinearLayout(activity);
		linerLayout.setOrientation(LinearLayout.HORIZONTAL);

		int pl = 0;
		int pt = 0;
		int pr = 0;
		int pb = 0;

		// With ICON_RIGHT, the left padding pushes the icon to the right edge. On a 1080-wide
		// display the icon is 1080*42/320 = 141 wide, so the left padding is 1080*316/320 - 141 =
		// 925 and the top padding is 1080*1/320 = 3.
		if (ICON_RIGHT) {
			pl = getPaddingSize(PADDING_X, true);
			pt = getPaddingSizeY(PADDING_Y);
			linerLayout.setPadding(pl, pt, pr, pb);
		}
		else {
			pl = getPaddingSize(PADDING_X, false);
			pt = getPaddingSizeY(PADDING_Y);
			linerLayout.setPadding(pl, pt, pr, pb);
		}

		for (int i = 0; i < ICON_COUNT; i++) {
			btn = new ImageView(activity);
			btn.setImageResource(icon[i]);
			btn.setScaleType(ImageView.ScaleType.FIT_XY);
			// onClick matches on the id 10 + i; with ICON_COUNT at 1, only id 10 exists.
			btn.setId(10 + i);
			btn.setOnClickListener(this);
			linerLayout.addView(btn, new LayoutParams(getIconWidth(), getIconHeight()));
		}

		addView(linerLayout);
	}

	private int getPaddingSizeY(int pct) {
		return getPaddingSize(pct, false);
	}

	private int getPaddingSize(int pct, boolean right) {
		if (right) {
			return (disp.getWidth() * (getDisplayWidth() - pct))/getDisplayWidth() - getIconWidth();
		}
		else {
			return (disp.getWidth() * pct)/getDisplayWidth();
		}
	}

	public int getIconHeight() {
		Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), icon[0]);
		int width = bmp.getWidth();
		// Keeps the drawable's aspect ratio: an 84x84 bitmap at icon width 141 gives height 141.
		// The bitmap is decoded on every call.
		return (int)(getIconWidth() * bmp.getHeight() * FIX_HEIGHT_ASPECT)/width;
	}

	public int getIconWidth() {
		return ((disp.getWidth() * ICON_WIDTH_BASE)/getDisplayWidth());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == 10) {
			helper.reload(WebSettings.LOAD_DEFAULT);
		}
	}

	
}
