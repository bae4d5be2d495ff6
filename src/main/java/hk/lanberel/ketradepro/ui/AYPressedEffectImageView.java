/*
 * Image view that fades while touched; every constructor attaches PressedEffect's listener, so it
 * behaves the same whether it is built in code or inflated from a layout.
 */
package hk.lanberel.ketradepro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AYPressedEffectImageView extends ImageView {

    public AYPressedEffectImageView(Context context) {
        super(context);
        PressedEffect.attachPressedEffect(this);
    }

    public AYPressedEffectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        PressedEffect.attachPressedEffect(this);
    }

    public AYPressedEffectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        PressedEffect.attachPressedEffect(this);
    }
}
