/*
 * Variant of SecOrderTradesActivity that swaps in its own layout. It leaves content setup,
 * fragment callbacks and action handling empty.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.os.Bundle;

import hk.com.lanberel.boa.trade.R;

public class DeOrderTradesActivity extends SecOrderTradesActivity {

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_de_ordertrades;
    }

    @Override
    public void initContent(android.os.Bundle savedInstanceState) {

    };

    @Override
    public void onFragmentViewCreated(Fragment fragment) {

    }

    @Override
    public boolean handleAction(int sourceId, int actionType, Object object) {
        return false;
    }

    /**
     * A confirmation closes this screen. A cancellation goes to the empty onCancelled below, which
     * leaves it open.
     */
    @Override
    public void onConfirmed() {
        this.finish();
    }

    @Override
    public void onCancelled() {

    }

}
