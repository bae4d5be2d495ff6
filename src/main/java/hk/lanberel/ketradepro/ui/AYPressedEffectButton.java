/*
 * Button that dims while pressed, because both constructors attach the shared PressedEffect touch
 * listener.
 */
package hk.lanberel.ketradepro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AYPressedEffectButton extends Button {
    public AYPressedEffectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        PressedEffect.attachPressedEffect(this);

    }

    public AYPressedEffectButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        PressedEffect.attachPressedEffect(this);
    }
}
