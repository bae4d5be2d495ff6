/*
 * Button whose constructors all install the PressEffectUtil touch listener, so it dims to half
 * opacity while pressed; setting another OnTouchListener later removes that effect.
 */
package hk.com.lanberel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PressedEffectButton extends Button {
    public PressedEffectButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        PressEffectUtil.applyPressEffect(this);
    }
    public PressedEffectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        PressEffectUtil.applyPressEffect(this);
    }
    public PressedEffectButton(Context context) {
        super(context);
        PressEffectUtil.applyPressEffect(this);
    }
}
