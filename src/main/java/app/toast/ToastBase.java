package app.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * A tagged short toast: show() displays the text, hide() cancels it.
 */
class ToastBase implements Actions {

    protected final Context context;
    protected final String toastTag;
    protected final CharSequence toastText;
    private Toast toast;

    ToastBase(Context context, String toastTag, CharSequence toastText) {
        this.context = context;
        this.toastTag = toastTag;
        this.toastText = toastText;
    }

    @Override
    public void show() {
        if (toast == null) {
            toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    @Override
    public void hide() {
        if (toast != null) {
            toast.cancel();
        }
    }
}
