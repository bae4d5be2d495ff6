/*
 * Builds a horizontal row of equal-width toggle buttons that act as a single-choice segmented
 * control. XML attributes set the titles, a one-based initial selection, the backgrounds and the
 * count. checkedListener watches every button: when one becomes checked it unchecks the others,
 * and when the only checked one is unchecked it checks it again. Both the listener and
 * setSelectedIndex detach listeners while changing buttons, so their own setChecked calls do not
 * re-enter it. Each change is followed by a text style update.
 */
package com.gartador.stocktrader.ui.isl.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import app.json.AttrIds;
import hk.com.lanberel.boa.trade.R;

import java.util.ArrayList;
import java.util.List;

public class SLSwitch extends LinearLayout {
    private SwitchListener listener;
    /**
     * Buttons in left-to-right order; a button's list index is its segment index.
     */
    public List<ToggleButton> buttons;

    /**
     * Returns the index of the first checked button, or -1 when none is checked.
     */
    public int getSelectedIndex() {
        for (ToggleButton tb : buttons) {
            if (tb.isChecked())
                return buttons.indexOf(tb);
        }
        return -1;
    }

    /**
     * Listeners are detached while each button changes, so this does not trigger checkedListener,
     * and styles are updated here directly. An index outside the list leaves every button
     * unchecked.
     */
    public void setSelectedIndex(int index) {
        for (ToggleButton tb : buttons) {
            tb.setOnCheckedChangeListener(null);

            if (buttons.indexOf(tb) == index) {
                tb.setChecked(true);
            } else {
                tb.setChecked(false);
            }

            updateButtonStyle(tb);

            tb.setOnCheckedChangeListener(checkedListener);
        }
    }

    public SLSwitch(Context context) {
        this(context, null);
    }

    public SLSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        // The configuration values below are read from this array by position.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.iconAttrs);

        // text
        TypedValue tv = new TypedValue();
        String[] items = null;
        // Titles come from a string-array resource. Without it, or for buttons beyond its length,
        // the title is empty.
        if (a.getValue(3, tv))
            items = getContext().getResources().getStringArray(tv.resourceId);
        // select index
        int selectedIndex = a.getInteger(2, 1);
        // The attribute is one-based: the default 1 becomes index 0, and a value of 3 selects the
        // third button. A value of 0, or one above count, leaves no button checked.
        selectedIndex--;
        // styles
        TypedValue arrayOfId = new TypedValue();
        TypedArray styles = null;
        // Optional per-button backgrounds; missing entries fall back to bg_segment.
        if (a.getValue(1, arrayOfId))
            styles = getContext().getResources().obtainTypedArray(arrayOfId.resourceId);
        // count
        int count = a.getInteger(AttrIds.zeroIdC, 2);

        buttons = new ArrayList<ToggleButton>();
        for (int i = 0; i < count; i++) {
            ToggleButton button = new ToggleButton(context);
            // Zero width with weight 1 gives every button an equal share of the row.
            LayoutParams params = new LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            button.setLayoutParams(params);
            button.setEnabled(true);
            button.setClickable(true);
            // With no on/off text, toggling keeps the title instead of replacing it.
            button.setTextOff(null);
            button.setTextOn(null);
            button.setSingleLine(true);
            button.setPadding(0, 2, 0, 2);
            button.setGravity(Gravity.CENTER); // always centre horizontally and vertically

            String title = "";
            if (items != null) {
                if (items.length > i)
                    title = items[i];
            }
            button.setText(title);

            // Set before checkedListener is attached, so building the buttons does not run it.
            if (i == selectedIndex)
                button.setChecked(true);
            else
                button.setChecked(false);

            int resId = R.drawable.bg_segment;
            if (styles != null) {
                if (styles.length() > i)
                    resId = styles.getResourceId(i, R.drawable.bg_segment);
            }
            button.setBackgroundResource(resId);

            button.setOnCheckedChangeListener(checkedListener);

            // The segment text styles are skipped when the view is drawn in the layout editor.
            if (!isInEditMode()) {
                updateButtonStyle(button);
            }

            addView(button);
            buttons.add(button);
        }
    }

    private void updateButtonStyle(ToggleButton button) {
        Context context = getContext();
        // change the style
        if (button.isChecked()) {
            button.setTextAppearance(context, R.style.ThemeTypeSegmentSelected);
        } else {
            button.setTextAppearance(context,
                    R.style.ThemeTypeSegmentUnselected);
        }
    }

    public void setListener(SwitchListener listener) {

    }

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean state) {
            // The clicked button already holds its new state here, so the scan sees the result of
            // the click.
            boolean isZero = true;
            for (ToggleButton tb : buttons) {
                if (tb.isChecked()) {
                    isZero = false;
                    break;
                }
            }
            if (isZero) {
                // never leave every segment unchecked
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(true);
                updateButtonStyle((ToggleButton) buttonView);
                buttonView.setOnCheckedChangeListener(this);
            } else {

                // turn off all temporarily
                for (ToggleButton tb : buttons)
                    tb.setOnCheckedChangeListener(null);

                for (ToggleButton tb : buttons) {
                    if (buttonView == tb) {
                        // do nothing
                    } else {
                        // When the clicked button became checked, every other checked button is
                        // turned off. For example, with segment 0 checked, tapping segment 2
                        // unchecks segment 0.
                        if (tb.isChecked() == state)
                            tb.setChecked(!state);
                    }
                    // Every button's style, including the clicked one's, is refreshed to match its
                    // final state.
                    updateButtonStyle(tb);
                }

                SwitchListener listener = SLSwitch.this.listener;

                // turn on all again
                for (ToggleButton tb : buttons)
                    tb.setOnCheckedChangeListener(checkedListener);
            }
        }
    };

    public static interface SwitchListener {

    }
}
