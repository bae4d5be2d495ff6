package hk.com.lanberel.ui.list;

import android.view.View;

import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.OrderHelper;
import hk.com.lanberel.api.SessionManager;

/**
 * Steps the field down by one tick in securities mode, or by one in whole-number mode.
 */
class MinusClickListener implements View.OnClickListener {

    final KeyValueAdapter.ViewHolder holder;

    MinusClickListener(KeyValueAdapter.ViewHolder holder) { this.holder = holder; }

    @Override
    public void onClick(View v) {
        String enText = holder.editText.getText().toString();
        // An empty field is treated as 0 so the parse and the step have a value to work on.
        if (enText.isEmpty()) { enText = "0"; }
        double number = CommonUtils.parseDoubleSafe(enText);

        if (SessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
            OrderHelper instance = OrderHelper.getInstance();
            double tickSize = instance.tickSize(KeyValueAdapter.exchangeCode, number);
            // A step that would go below zero stops at 0 instead.
            if ((number - tickSize)< 0) {
                number = 0.0;
            }else {
                number = number - tickSize; //the tick size depends on the price level and the exchange
            }

                //round the number to a multiple of the tick size
            double cleanedNumber = (double) holder.roundToStep(number,tickSize);
            holder.editText.setText(CommonUtils.formatThreeDecimals(cleanedNumber));

        }
        else  {
            // Commas are removed before parsing; a decimal value is truncated to a whole number.
            Integer intValue = (int) CommonUtils.parseDoubleSafe(enText.replace(",", "")) - 1;
            holder.editText.setText("" + intValue);
        }
    }
}
