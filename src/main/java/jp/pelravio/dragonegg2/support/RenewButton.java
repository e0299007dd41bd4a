/*
 * Builds a one-row strip of tappable icon images above an XWalkView and reloads that view when the
 * first icon is tapped. Sizes and paddings are given against a 320-unit base width and scaled to
 * disp.getWidth(), so the constructor has to create disp before setRenewButton runs.
 */
package jp.pelravio.dragonegg2.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.pelravio.dragonegg2.R;

import org.xwalk.core.XWalkView;

public class RenewButton extends LinearLayout implements View.OnClickListener {

	// Buttonのアイコンの個数とそのID
	private final int ICON_COUNT = 1;
	private final int[] icon = new int[]{R.drawable.header_reload};

	// アイコンは右につけるかどうか
	private final boolean ICON_RIGHT = false;

	// Buttonの余白(BaseWidth:320)
	private final int PADDING_X = 7;
	private final int PADDING_Y = 5;

	// Buttonのアイコンの幅(BaseWidth:320)
	private final int ICON_WIDTH_BASE = 44;


	// Buttonのアイコンの高さを端末の解像度に合わせるか(アイコン画像の比率がわからない際に使ってください)
	// 1にするとアイコンの比率を維持したまま拡大・縮小されます
	private final double FIX_HEIGHT_ASPECT = 1;


	private Context context;
	private XWalkView webview;

	public RenewButton(Context _context, XWalkView _webview)
	{
		super(_context);
		this.context = _context;
		this.webview = _webview;
		disp = new DisplayInfo(this.context);
		setRenewButton();
	}

	protected void setRenewButton()
	{
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.TOP);
		this.linerLayout = new LinearLayout(this.context);
		this.linerLayout.setOrientation(LinearLayout.HORIZONTAL);


		// With a disp width of 640 the left pad is 640*7/320 = 14 and the top pad is 640*5/320 =
		// 10; right and bottom padding stay 0.
		int pad = this.getPaddingSize(PADDING_X, ICON_RIGHT);
		int pad_y = this.getPaddingSizeY(PADDING_Y);
		this.linerLayout.setPadding(pad, pad_y, 0, 0);

		for(int i = 0; i < this.ICON_COUNT; i++)
		{
			this.btn = new ImageView(this.context);
			btn.setImageResource(icon[i]);
			btn.setScaleType(ImageView.ScaleType.FIT_XY);
			// Ids start at 10 so onClick can map a view back to its icon index; only id 10 is
			// handled there.
			btn.setId(10 + i);
			btn.setOnClickListener(this);
			this.linerLayout.addView(btn,
					new LinearLayout.LayoutParams(this.getIconWidth(), this.getIconHeight()));
		}
		this.addView(linerLayout);
	}

	private int getPaddingSizeY(int _y)
	{
		return this.getPaddingSize(_y, false);
	}

	private int getPaddingSize(int _x, boolean _right)
	{
		if(_right)
		{
			// The right-aligned case puts the icon's right edge _x base units from the right edge:
			// with width 640 this gives 640*313/320 - 88 = 626 - 88 = 538.
			return disp.getWidth() * (this.getDisplayWidth() - _x) / this.getDisplayWidth() - this.getIconWidth();
		} else {
			return disp.getWidth() * _x / this.getDisplayWidth();
		}
	}

	public int getIconHeight()
	{
		Bitmap b = BitmapFactory.decodeResource(this.context.getResources(), this.icon[0]);
		int sx = b.getWidth();
		int sy = b.getHeight();

		// Keeps the bitmap's aspect ratio: a 100x50 bitmap with icon width 88 gives 50*88*1 =
		// 4400, then 4400/100 = 44; the bitmap is decoded on every call, and the final division is
		// integer and truncates.
		return (int)((double)(sy * this.getIconWidth()) * this.FIX_HEIGHT_ASPECT) / sx;
	}

	public int getIconWidth()
	{
		// Multiplies before dividing so truncation happens only once, e.g. 640*44/320 = 88.
		return disp.getWidth() * this.ICON_WIDTH_BASE / this.getDisplayWidth();
	}

	// 基準幅(320)
	private int getDisplayWidth()
	{
        return 320;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case 10:

				this.webview.reload(XWalkView.RELOAD_NORMAL);
				break;

		}
	}

    private DisplayInfo disp;
	private LinearLayout linerLayout;
	private ImageView btn;


}
