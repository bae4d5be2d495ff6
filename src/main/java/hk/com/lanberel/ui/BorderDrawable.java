/*
 * Draws a filled rectangle over the drawable's bounds, then draws grey border strips along
 * whichever of its four edges are visible. Each border is one density-independent pixel thick.
 * Fill colour, border colour and edge visibility can be changed through the setters.
 */
package hk.com.lanberel.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import hk.com.lanberel.util.UiHelper;

public class BorderDrawable extends Drawable {
	/**
	 * One dp converted to pixels once, when the class loads, and shared by every instance; on a 3x
	 * screen it is 3 px.
	 */
	private static final float borderWidth = UiHelper.getInstance().dpToPx(1.0F);
	private boolean topVisible = true;
	private boolean bottomVisible = true;
	private boolean leftVisible = true;
	private boolean rightVisible = true;

	private final Paint fillPaint;
	private final Paint strokePaint;
	
	public BorderDrawable()
	{
		fillPaint = new Paint();
		fillPaint.setARGB(255, 255, 255, 255);
		fillPaint.setStrokeWidth(2f);
		fillPaint.setStyle(Paint.Style.FILL);
		
		strokePaint = new Paint();
		strokePaint.setARGB(255, 170, 170, 170);
		// FILL style is used because each border is drawn as a solid rectangle borderWidth thick
		// rather than as a stroked line.
		strokePaint.setStyle(Paint.Style.FILL);
	}

	/*
	 * Set the fill color of the box.
	 */
	public void setFillArgb(int alpha, int red, int green, int blue)
	{
		fillPaint.setARGB(alpha, red, green, blue);
	}

	/*
	 * Set the border color of the box.
	 */
	public void setStrokeArgb(int alpha, int red, int green, int blue)
	{
		strokePaint.setARGB(alpha, red, green, blue);
	}

	@Override
	public void draw(Canvas canvas)
	{
		// The fill covers the whole bounds first and the borders are painted over it, inside the
		// bounds. Example: bounds (0,0,100,50) with a 3 px width gives a left strip of (0,0,3,50).
		// Where two visible edges meet, their strips overlap at the corner.
		Rect bounds = getBounds();
		canvas.drawRect(
				bounds.left, bounds.top, 
				bounds.right, bounds.bottom, fillPaint);
		
		if(leftVisible)
			canvas.drawRect(bounds.left, bounds.top, bounds.left + borderWidth, bounds.bottom, strokePaint);

		if(topVisible)
			canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.top + borderWidth, strokePaint);

		if(rightVisible)
			canvas.drawRect(bounds.right - borderWidth, bounds.top, bounds.right, bounds.bottom, strokePaint);

		if(bottomVisible)
			canvas.drawRect(bounds.left, bounds.bottom - borderWidth, bounds.right, bounds.bottom, strokePaint);

	}
	
	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

	/**
	 * Alpha and colour filters passed in from outside are ignored; colours change only through the
	 * fill and stroke setters.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	/**
	 * Splits a packed ARGB int into channels, so 0x80FF0000 becomes alpha 128, red 255, green 0
	 * and blue 0.
	 */
	public void setFillColor(int color){
		setFillArgb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
	}
	
	public void setStrokeColor(int color){
		setStrokeArgb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
	}
	
	/**
	 * The parameter order is top, bottom, left, right. Nothing here requests a redraw, so the
	 * change shows the next time draw runs.
	 */
	public void setBorderVisibility(boolean topVisibility,boolean bottomVisibility,boolean leftVisibility,boolean rightVisibility){
		topVisible = topVisibility;
		bottomVisible = bottomVisibility;
		leftVisible = leftVisibility;
		rightVisible = rightVisibility;
	}

}
