/*
 * Titleless dialog that shows the bitmap given to newInstance and offers cancel and OK. Cancel
 * only closes it, while OK closes it and then notifies the ConfirmListener if one is set.
 */
package hk.com.lanberel.ui.fragment.dialog;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import hk.com.lanberel.boa.trade.R;

public class IpoConfirmationDialogFragment extends DialogFragment {

    public interface ConfirmListener {

        public void onConfirm();
    }

    /**
     * Kept as a plain field rather than in fragment arguments, and applied to the image view each
     * time onCreateView runs.
     */
    private Bitmap bitmap;
    ConfirmListener callback = null;

    public IpoConfirmationDialogFragment() {

    }

    public static IpoConfirmationDialogFragment newInstance(Bitmap bitmap) {
        IpoConfirmationDialogFragment df = new IpoConfirmationDialogFragment();
        df.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        df.bitmap = bitmap;
        return df;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_ipo_confirmation, container, false);
        ImageView orderDetailsImageView = (ImageView) rootView.findViewById(R.id.orderDetailsImageView);
        orderDetailsImageView.setImageBitmap(this.bitmap);
        rootView.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal comes first, so the listener runs after the dialog has started closing
                // and is skipped entirely when no callback was set.
                dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        return rootView;
    }

    public void setCallback(ConfirmListener callback) {
        this.callback = callback;
    }
}
