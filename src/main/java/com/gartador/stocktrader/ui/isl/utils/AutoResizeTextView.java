package com.gartador.stocktrader.ui.isl.utils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View.MeasureSpec;
import android.widget.TextView;

/**
 * TextView that shrinks its text size until the text fits inside the view's padded bounds, when
 * adjustSizeToFitWidth is on.
 */
public class AutoResizeTextView extends TextView
{

	/**
	 * Text size in pixels to start from on each resize: the one the layout file or a caller's
	 * setTextSize gave. The resize sets its sizes through super, so shorter text grows back to it.
	 */
	private float fullTextSize;
	private float minTextSize;
	/**
	 * Set when size or text changes so the next onLayout resizes even if the layout bounds did not
	 * change.
	 */
	private boolean pendingResize = false;
	
	private float lineSpacingMultiplier;
	private float lineSpacingExtra;
	private float maxTextSize;
	private boolean adjustSizeToFitWidth;
	
	public AutoResizeTextView(Context context) 
	{
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		
		lineSpacingMultiplier = 1.0f;
		lineSpacingExtra = 0.0f;
		maxTextSize = 0;
		adjustSizeToFitWidth = false;
		
		if (!isInEditMode())
		{			
			// save the font size specified in layout file
			fullTextSize = getTextSize();
			
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// Default floor of 10 density-independent pixels, e.g. 20px on a density-2.0 screen.
			minTextSize = metrics.density * 10f;
		}
	}

	
	
	public void resizeText(int width, int height)
	{
		CharSequence text = getText();

		// Do not resize if the view does not have dimensions or there is no
		// text
		// or if fullTextSize has not been initialized
		if (text == null || text.length() == 0 || height <= 0 || width <= 0 || fullTextSize == 0)
		{
			return;
		}
		
		//Get the text paint
		TextPaint textPaint = getPaint();
		
		float originalTextSize = textPaint.getTextSize();

		//Start from the full text size
		float targetTextSize = fullTextSize;
		
		//Cap the text size at maxTextSize if one is set
		if(maxTextSize > 0)
		{
			targetTextSize = Math.min(fullTextSize, maxTextSize);
		}

		//Get the total text height of the text using the font size
		int textHeight = measureTextHeight(text, textPaint, width, targetTextSize);

		//Reduce the text size until it fits
		while (textHeight > height * 0.9 && targetTextSize > minTextSize)
		{
			targetTextSize = Math.max(targetTextSize - 2, minTextSize);
			
			textHeight = measureTextHeight(text, textPaint, width, targetTextSize);
		}

		//If an ellipsis was applied to the last line,
		//reduce the text size further to see if the line will fit
		Layout layout = getLayout();
		if(layout != null)
		{
			int lineCount = layout.getLineCount();
			boolean hasReturnToOriginalTextSize = false;
			while(lineCount > 0 && layout.getEllipsisCount(lineCount - 1) > 0)
			{
				targetTextSize = targetTextSize - 2;
				// Below the floor, the loop stops without applying the final setTextSize and
				// leaves pendingResize set.
				if(targetTextSize < minTextSize)
				{
					//can no longer reduce size
					hasReturnToOriginalTextSize = true;
					break;
				}
				super.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
				// The new size drops the layout; measuring at the view's size builds the one to check next.
				measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
				layout = getLayout();
				lineCount = layout.getLineCount();
			}
			
			if(hasReturnToOriginalTextSize)
			{
				//return immediately and keep existing textSizeInPixels
				return;
			}
		}
		//Update the new text size
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
		// Reapplies the stored spacing so it matches what measureTextHeight assumed.
		setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
		
		pendingResize = false;	//Reset flag
		
	}

	public float getMaxTextSize()
	{
		return maxTextSize;
	}
	
	public float getMinTextSize()
	{
		return minTextSize;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Resizes before super.onLayout so the parent lays out with the new size; only runs when
		// auto-fit is enabled.
		if(adjustSizeToFitWidth && (changed || pendingResize))
		{
			int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
			resizeText(widthLimit, heightLimit);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldwidth, int oldheight)
	{
		// Only marks a pending resize; the work happens in the following onLayout.
		if (width != oldwidth || height != oldheight)
		{
			pendingResize = true;
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after)
	{
		// Text changes force a new layout pass so onLayout can refit the text.
		pendingResize = true;
		requestLayout();
		invalidate();
	}

	public void setAdjustSizeToFitWidth(boolean value)
	{
		adjustSizeToFitWidth = value;
	}
	
	/**
	 * Keeps a copy of the spacing because measureTextHeight needs it.
	 */
	@Override
	public void setLineSpacing(float add, float mult)
	{
		super.setLineSpacing(add, mult);
		lineSpacingMultiplier = mult;
		lineSpacingExtra = add;
	}

	public void setMaxTextSize(float maxTextSize)
	{
		this.maxTextSize = maxTextSize;
		requestLayout();
		invalidate();
	}
	
	public void setMinTextSize(float minTextSize)
	{
		this.minTextSize = minTextSize;
		requestLayout();
		invalidate();
	}

	/**
	 * The listener is accepted but never stored or called.
	 */
	public void setOnResizeListener(OnResizeListener listener)
	{

	}

	@Override
	public void setTextAppearance(Context context, int resid)
	{
		super.setTextAppearance(context, resid);
		// remember the text size of the applied appearance
		fullTextSize = getTextSize();
	}

	@Override
	public void setTextSize(float size)
	{
		super.setTextSize(size);
		fullTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size)
	{
		super.setTextSize(unit, size);
		fullTextSize = getTextSize();
	}

	public interface OnResizeListener
	{
	}

	/**
	 * Measures on a copy of the paint so the view's own paint keeps its text size; spPixels is
	 * already in pixels.
	 */
	private int measureTextHeight(CharSequence text, TextPaint paint, int width, float spPixels)
	{
		TextPaint tPaint = new TextPaint(paint);
		tPaint.setTextSize(spPixels);
		StaticLayout sl = new StaticLayout(text, tPaint, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);
		return sl.getHeight();
	}
}
