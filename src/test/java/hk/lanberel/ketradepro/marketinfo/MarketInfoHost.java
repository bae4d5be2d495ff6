/*
 * Test helpers that let the market-info screens run under Robolectric after a real login.
 * bindMarketInfoService creates MarketInfoService and registers its binder with the shadow
 * Application, so a later bindService for that component receives it. openQuotePage runs the
 * login, that binding and the drawer tap in that order. newProcess clears a static field of
 * MarketInfoTabFragment between tests. texts walks a view tree and collects the text of every
 * visible TextView.
 */
package hk.lanberel.ketradepro.marketinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import hk.com.lanberel.LoginHost;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.activity.BOAAfterLoginMainActivity;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoTabFragment;
import hk.lanberel.ketradepro.marketinfo.network.MarketInfoService;

/**
 * The host's part for the market-info screens under Robolectric: a service declared in the manifest
 * is created and bound by Android; here the RoboSpice MarketInfoService is created once and its binder
 * handed to every bindService of that component (what the system does for a running service).
 */
public final class MarketInfoHost {

    /**
     * Not instantiable: every member is static.
     */
    private MarketInfoHost() {
    }

    /** Creates MarketInfoService and answers binds to it (call after login: it reads the quote-meter URL once). */
    public static MarketInfoService bindMarketInfoService() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric.setupService creates the service and runs its onCreate before the binder is
        // requested.
        MarketInfoService service = Robolectric.setupService(MarketInfoService.class);
        ComponentName name = new ComponentName(app, MarketInfoService.class);
        // The binder comes from the service's own onBind, called with an Intent naming the same
        // component, and is registered under that ComponentName; a later bindService for that
        // component is handed this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
        return service;
    }

    /** Logs in from the start, binds the market-info service and opens the Quote page (drawer), the market-info tab host. */
    public static BOAAfterLoginMainActivity openQuotePage() throws Exception {
        BOAAfterLoginMainActivity main = LoginHost.logIn("C1001", "pass1001");
        // The bind comes after logIn, as bindMarketInfoService requires, and before the drawer tap
        // that opens the market-info screens.
        bindMarketInfoService();
        LoginHost.tapDrawerRow(main, R.string.leftdrawer_quote_title_text);
        return main;
    }

    /** A new app process starts without the singleton tab host of the last one. */
    public static void newProcess() throws Exception {
        // The field is found by its name "instance"; a rename of that field makes getDeclaredField
        // throw NoSuchFieldException.
        Field f = MarketInfoTabFragment.class.getDeclaredField("instance");
        f.setAccessible(true);
        // A null target is allowed because the field is static; this writes null into it.
        f.set(null, null);
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so its children are
        // skipped even if they are VISIBLE themselves.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            // Children are visited depth-first in index order, so texts come out parent first,
            // then each child's subtree in turn.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
