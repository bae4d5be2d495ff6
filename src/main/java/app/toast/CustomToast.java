/*
 * Toast variant that passes its constructor arguments straight to ToastBase and overrides hide
 * with an empty body.
 */
package app.toast;

import android.content.Context;

class CustomToast extends ToastBase {

    public CustomToast(Context context, String toastTag, CharSequence toastText) {
        super(context, toastTag, toastText);
    }

    @Override
    public void hide() {
    }

}
