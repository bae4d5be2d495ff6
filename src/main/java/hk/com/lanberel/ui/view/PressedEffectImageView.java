/*
 * ImageView whose constructors all install the PressEffectUtil touch listener, dimming it to half
 * opacity while pressed; setting another OnTouchListener afterwards removes that effect.
 */
package hk.com.lanberel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PressedEffectImageView extends ImageView {
    public PressedEffectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        PressEffectUtil.applyPressEffect(this);
    }
    public PressedEffectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        PressEffectUtil.applyPressEffect(this);
    }
    public PressedEffectImageView(Context context) {
        super(context);
        PressEffectUtil.applyPressEffect(this);
    }
}
