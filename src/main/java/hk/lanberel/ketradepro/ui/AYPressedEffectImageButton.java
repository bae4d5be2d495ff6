/*
 * Image button that fades while touched, because both constructors attach PressedEffect's listener
 * after the parent is set up.
 */
package hk.lanberel.ketradepro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class AYPressedEffectImageButton extends ImageButton {
    public AYPressedEffectImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        PressedEffect.attachPressedEffect(this);
    }

    public AYPressedEffectImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        PressedEffect.attachPressedEffect(this);
    }
}
