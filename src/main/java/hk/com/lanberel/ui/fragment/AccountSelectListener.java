/*
 * Callback interface that passes a chosen account number to its listener.
 */
package hk.com.lanberel.ui.fragment;

public interface AccountSelectListener {
    void onAccountSelected(String accountNumber);
}
