/*
 * Run after the account list resumes from another app's call. It clears AppUtils.isBackground,
 * clicks the pin-list item of the main screen's bottom navigation, and refreshes the account
 * adapter so it shows current codes.
 */
package hk.com.lanberel.LanberelAuthenticator;

import hk.com.lanberel.LanberelAuthenticator.settings.AppUtils;
import hk.com.lanberel.boa.trade.R;

/**
 * Run shortly after the account list resumes from a call by another app: shows the pin list with
 * fresh codes and ends the background state.
 */
public class DelayedTask implements Runnable {

    @Override
    public void run() {
        AppUtils.isBackground = false;
        // Both targets are static fields of other classes and may be null when no screen holds
        // them, so each is used only if set.
        if (LanberelFragmentMainActivity.bottomNavigation != null) {
            // performClick runs the item's own click handling, as if the user had tapped it.
            LanberelFragmentMainActivity.bottomNavigation.findViewById(R.id.action_pinlist).performClick();
        }
        if (AccountModel.adapter != null) {
            AccountModel.adapter.notifyDataSetChanged();
        }
    }
}
