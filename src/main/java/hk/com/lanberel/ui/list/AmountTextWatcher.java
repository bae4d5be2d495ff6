/*
 * Reformats a key-value row's edit field after each change and copies the result into the row's
 * entry. With DecimalQtyInput on, letters are stripped and decimals are limited; with
 * NonNegativeInput on, a negative value becomes "0".
 */
package hk.com.lanberel.ui.list;

import android.text.Editable;
import android.text.TextWatcher;

import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;

class AmountTextWatcher implements TextWatcher {
    final KeyValueAdapter.ViewHolder holder;
    boolean updating;

    AmountTextWatcher(KeyValueAdapter.ViewHolder holder) {
        this.holder = holder;
        this.updating = false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // setText below fires this watcher again; the flag turns that nested call into a no-op.
        if (!updating) {
            updating = true;

            if (ExtendedApplication.DecimalQtyInput) {
                // The quantity row, found by its title matching the orderinput_qty string, allows
                // 4 decimals; every other row allows 2.
                if (holder.titleText.getText().equals(ExtendedApplication.getInstance().getApplicationContext().getResources().getString(R.string.orderinput_qty))) {
                    holder.editText.setText(CommonUtils.formatWithMaxDecimals(holder.editText.getText().toString().replaceAll("[a-zA-Z]", "").trim(), 4));
                } else {
                    holder.editText.setText(CommonUtils.formatWithMaxDecimals(holder.editText.getText().toString().replaceAll("[a-zA-Z]", "").trim(), 2));
                }
            }
            // setText moves the cursor to the start, so it is put back at the end for continued
            // typing.
            holder.editText.setSelection(holder.editText.getText().length());

            updating = false;

            if (ExtendedApplication.NonNegativeInput) {
                double number = CommonUtils.parseDoubleSafe(holder.editText.getText().toString());
                if (number < 0) {
                    holder.editText.setText("0");
                }
            }

            KeyValueAdapter.ViewHolder vh = holder;
            String text = vh.editText.getText().toString();
            vh.item.value = text;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

}
