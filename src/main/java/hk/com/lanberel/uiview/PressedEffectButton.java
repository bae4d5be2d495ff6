/*
 * Button that gets the fade-on-press effect from each of its three constructors.
 */
package hk.com.lanberel.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PressedEffectButton extends Button {

    public PressedEffectButton(Context context) {
        super(context);

        PressEffectHelper.attachPressEffect(this);
    }

    public PressedEffectButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The effect is attached after super, so the captured original alpha includes any alpha
        // set by XML attributes or style.
        PressEffectHelper.attachPressEffect(this);
    }

    public PressedEffectButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        PressEffectHelper.attachPressEffect(this);
    }
}
