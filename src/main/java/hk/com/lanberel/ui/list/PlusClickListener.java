/*
 * Steps a key-value row's edit field up by one unit when its plus button is tapped: one tick in
 * securities mode, one whole number otherwise.
 */
package hk.com.lanberel.ui.list;

import android.view.View;

import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.OrderHelper;
import hk.com.lanberel.api.SessionManager;

class PlusClickListener implements View.OnClickListener {

    final KeyValueAdapter.ViewHolder holder;
    PlusClickListener(KeyValueAdapter.ViewHolder holder) { this.holder = holder; }

    @Override
    public void onClick(View v) {
        String enText = holder.editText.getText().toString();
        if (enText.isEmpty()) { enText = "0"; }
        double number = CommonUtils.parseDoubleSafe(enText);

        if (SessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
            OrderHelper instance = OrderHelper.getInstance();
            // The tick comes from tickSizeStrict for the exchange code last recorded by
            // KeyValueAdapter; the result is snapped to a multiple of that tick and formatted with
            // three decimals.
            double tickSize = instance.tickSizeStrict(KeyValueAdapter.exchangeCode, number);
            number = number + tickSize; //the tick size depends on the price level and the exchange
            if (number < 0) {
                number = 0.0;
            }
            // For example, 10.00 with a tick of 0.05 becomes 10.05, which rounds to 201 ticks and
            // stays 10.05.
            double cleanedNumber = (double) holder.roundToStep(number,tickSize);
            holder.editText.setText(CommonUtils.formatThreeDecimals(cleanedNumber));
        }
        else  {
            // Commas are removed before parsing; a decimal value is truncated to a whole number.
            Integer intValue = (int) CommonUtils.parseDoubleSafe(enText.replace(",", "")) + 1;
            holder.editText.setText("" + intValue);
        }
    }
}
