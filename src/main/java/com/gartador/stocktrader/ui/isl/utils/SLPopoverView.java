/*
 * Turns a ToggleButton into a drop-down selector over a String array. setup must run first: it
 * styles the button, builds the PopoverView list and wires three click paths. Checking the button
 * shows a screen-filling PopupWindow with the list placed below or beside the button. Unchecking
 * it, tapping outside the list, or picking a row hides the popup. A pick updates selectedIndex and
 * the button text, then tells the SelectListener. selectedIndex is shared by all of these paths
 * and by setSelectedIndex.
 */
package com.gartador.stocktrader.ui.isl.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import app.util.AppManager;
import hk.com.lanberel.boa.trade.R;

public class SLPopoverView extends LinearLayout implements PopupWindow.OnDismissListener
{
	public interface SelectListener
	{
		public void onSelect(int index);
	}

	ToggleButton anchorButton;
	private RelativeLayout container;
	private PopupWindow popupWindow;
	private PopoverView listView;

	SelectListener selectListener;

	public enum Direction
	{
		Down, Right
	}
	
	private Direction direction;

	String[] items;

	/**
	 * Null until setup runs, so getSelectedItem and setSelectedIndex need setup first.
	 */
	Integer selectedIndex;


	public SLPopoverView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Takes its context from AppManager rather than from the button, then does all the wiring
	 * through setup.
	 */
	public SLPopoverView(ToggleButton btn, String[] items, Direction direction, int startIndex)
	{
		super(AppManager.getInstance().getContext());
		setup(btn, items, direction, startIndex);
	}

	public Integer getSelectedIndex()
	{
		return selectedIndex;
	}
	
	public String getSelectedItem()
	{
		return items[selectedIndex];
	}
	
	/**
	 * Returns the top of the main activity's visible frame, which is the status bar height. The
	 * click handler subtracts it to turn screen coordinates into positions inside the popup.
	 */
	public int getStatusBarHeight()
	{
	    Rect rectgle= new Rect();
	    Window window= AppManager.getInstance().getMainActivity().getWindow();
	    window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
	    return rectgle.top;
	}
	
	/**
	 * Unchecks the button as well, so the next click reads as "show". Returns true only when a
	 * showing popup was dismissed.
	 */
	public boolean hidePopup()
	{
		if (popupWindow != null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
			anchorButton.setChecked(false);
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void onDismiss()
	{
		popupWindow.showAtLocation(anchorButton, Gravity.NO_GRAVITY, 0, 0);
		popupWindow.setOnDismissListener(null);
	}

	public void setOnSelectListener(SelectListener l)
	{
		selectListener = l;
	}

	/**
	 * Any index at or above items.length is ignored. The button text and list highlight are
	 * updated in a task posted to the UI handler.
	 */
	public void setSelectedIndex(int index)
	{
		if (index < items.length)
		{
			selectedIndex = index;
			AppManager.getHandlerUI().post(new Runnable()
			{
				@Override
				public void run()
				{
					anchorButton.setText(items[selectedIndex]);
					listView.adapter.setSelectedPosition(selectedIndex);
				}
			});
			
		}
	}

	private void showPopup()
	{
		popupWindow.showAtLocation(anchorButton, Gravity.NO_GRAVITY, 0, 0);
	}
	
	public void setup(ToggleButton anchor, String[] items, Direction direction, int startIndex)
	{
		this.items = items;

		listView = new PopoverView(items);

		this.direction = direction;

		selectedIndex = startIndex;
		listView.adapter.setSelectedPosition(selectedIndex);

		anchorButton = anchor;
		anchorButton.setTextOff(null);
		anchorButton.setTextOn(null);
		anchorButton.setBackgroundResource(R.drawable.popup_border);
		anchorButton.setPadding((int) (5 * getResources().getDisplayMetrics().density), 2, 2, 0);
		anchorButton.setSingleLine(true);
		Drawable d = AppManager.getInstance().getContext().getResources().getDrawable(R.drawable.expand_tab_selector);

		anchorButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
		anchorButton.setText(items[selectedIndex]);

		container = new RelativeLayout(AppManager.getInstance().getContext());
		anchorButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (popupWindow == null)
				{
					container.addView(listView);
					// The popup fills the window, so a tap outside the list lands on the container
					// and hides it. It is built once, on the first click.
					popupWindow = new PopupWindow(container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					popupWindow.setFocusable(false);
					popupWindow.setOutsideTouchable(true);
				}
				int[] location = new int[2];
				anchorButton.getLocationOnScreen(location);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(anchorButton.getWidth(),
						LayoutParams.WRAP_CONTENT);

				// Example: a button at screen (40, 300), 200 wide and 50 high, with a 60 px status
				// bar. Down gives margins (40, 300), since 300 + 50 + 10 - 60 = 300. Right gives
				// (250, 240).
				if (SLPopoverView.this.direction == Direction.Down)
				{
					params.leftMargin = location[0];
					params.topMargin = location[1] + anchorButton.getHeight() + 10 - getStatusBarHeight();
				}
				else if(SLPopoverView.this.direction == Direction.Right)
				{
					params.leftMargin = location[0] + anchorButton.getWidth() + 10;
					params.topMargin = location[1] - getStatusBarHeight();
				}
				listView.setLayoutParams(params);

				if (anchorButton.isChecked())
				{
					showPopup();
				}
				else
				{
					popupWindow.dismiss();
				}
			}
		});

		container.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hidePopup();
			}
		});

		this.listView.setOnSelectListener(new PopoverView.OnSelectListener()
		{
			@Override
			public void onSelect(int pos)
			{
				hidePopup();
				selectedIndex = pos;
				anchorButton.setText(SLPopoverView.this.items[selectedIndex]);
				if (selectListener != null)
				{
					selectListener.onSelect(selectedIndex);
				}
			}
		});
		
		// Sets the button text again in a task posted to the UI handler. It runs after the current
		// work on that queue.
		AppManager.getHandlerUI().post(new Runnable()
		{
			@Override
			public void run()
			{
				anchorButton.setText(SLPopoverView.this.items[selectedIndex]);
			}
		});
	}
}
