/*
 * Hosts the before-login main screen, where drawer positions map to page fragments that
 * createFragment builds on demand and fragmentCache keeps by page index. showPage switches pages
 * in one of two ways: it hides the old fragment and shows or adds the new one, or, when
 * useBackStack is set, it replaces the old one on the fragment back stack. beforeGoToPage and
 * afterGoToPage bracket each switch, keeping the visited-page list for the back key and the drawer
 * selection in step. onCreate opens the first page through initPages, registers a receiver for
 * logout, reload and page-jump broadcasts when a session is logged in, and asks a server whether
 * the app must be updated. onResume routes notification intents to drawer pages.
 */
package hk.com.lanberel.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarFragment;
import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.LanberelAuthenticator.settings.AppUtils;
import hk.com.lanberel.CommonUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.api.SessionManager;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.flag.Checker;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.DeviceInfo;
import hk.com.lanberel.util.HttpClient2;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.fragment.LoginFragment2;
import hk.com.lanberel.ui.fragment.SettingFragment;
import hk.com.lanberel.ui.list.DrawerAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BeforeLoginMainActivity extends ExtendedActivity implements MarketInfoFragment.OnFragmentViewCreatedListener {

    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, so this field
     * must keep one object.
     */
    private BroadcastReceiver receiver = new Receiver();
    /**
     * Dispatches on the broadcast action: ForceLogout logs out with the message_prompt text,
     * ForceReload re-announces the current page and logout label, and the three quote actions
     * switch to a page index carried as a string extra. Any exception, such as a null action or a
     * non-numeric page, is printed and dropped.
     */
    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            try {
                if (intent.getAction().equals("ForceLogout")) {
                    String msgmsg = "msgmsg3 : " + intent.getAction();

                    String msg = (String) intent.getSerializableExtra("message_prompt");
                    ExtendedApplication.getInstance().logout(msg);
                } else if (intent.getAction().equals("ForceReload")) {

                    //Don't do ForceReload function for non-login app
                    if (!loggedIn)
                        return;

                    try {
                        Integer page = currentPage;



                        Fragment fg = fragmentCache.get(page);
                        // ExtendedFragment pages get notifyAllChildWillAppear; if that cast fails,
                        // the page is treated as a TabBarFragment and told onVisible.
                        try {
                            String msgmsg3 = "ex_willAppear_2 : " + fg.getClass().getName();
                            ((ExtendedFragment)fg).notifyAllChildWillAppear();
                        } catch (Throwable t) {
                            ((TabBarFragment)fg).onVisible();
                        }
                        // The progress dialog and the logout label are applied to whatever
                        // activity is current, not necessarily this one, and failures in either
                        // are swallowed.
                        try {
                            SessionManager tradeClient = SessionManager.getInstance();
                            if (tradeClient.shouldShowRequestLoading()) {
                                ((ExtendedActivity)ExtendedApplication.getCurrentActivity()).showProgressDialog();

                            }
                        } catch (Throwable t) {
                            //suppress
                        }
                        if (ExtendedApplication.getInstance().showLogoutLabel) {
                            // With the "%s - %s" format, a logout text of "Logout" and an account
                            // code of "A1" give "Logout - A1".
                            String label = String.format("%s - %s", AppLanguage.getInstance().getStringRes(R.string.leftdrawer_logout_title_text), SessionManager.getInstance().getClientAccCode());

                            ((TextView)((ExtendedActivity)ExtendedApplication.getCurrentActivity()).findViewById(R.id.logoutTextView)).setText(label);
                        }
                    } catch (Throwable t) {
                        //suppress
                    }

                }
                else if (intent.getAction().equals("fromQuoteToPortfolio")) {
                    // The page index arrives as a decimal string; a missing or non-numeric extra
                    // makes parseInt throw, which the outer catch prints.
                    Integer page = Integer.parseInt(intent.getStringExtra("portfolioPage"));
                    showPage(page);
                } else if (intent.getAction().equals("fromQuoteToProduct")) {
                    Integer page = Integer.parseInt(intent.getStringExtra("fromQuoteToProduct"));
                    showPage(page);
                } else if (intent.getAction().equals("QuotePriceToFragment")) {
                    Integer page = Integer.parseInt(intent.getStringExtra("position"));
                    showPage(page);
                }



            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }


    /**
     * The fragment now on screen; showPage compares against it and hides it, and in back-stack
     * mode the listener in onCreate resets it from the container.
     */
    Fragment currentFragment = null;
    /**
     * -1 means no page has been shown yet, so beforeGoToPage pushes nothing for the first page.
     */
    private int currentPage = -1;
    /**
     * Stays null until initPages runs, and initPages treats null as its first-run signal; each
     * page index maps to one fragment, so a page is created only once.
     */
    private HashMap<Integer, Fragment> fragmentCache = null;

    //When true, pages replace each other on the fragment back stack instead of being hidden and shown.
    protected boolean useBackStack = false;

    //When true, visited pages are pushed onto backStack so the back key can return to them.
    protected boolean backNavEnabled = true;

    //A single skip mechanism, that in the next goto page call, it will not push current page to the stack.
    protected boolean skipBackStackPush = false;

    /**
     * Visited page indices with the most recent last; onKeyDown pops from the end.
     */
    private ArrayList<Integer> backStack = new ArrayList<Integer>();

    /**
     * Read once in onCreate; it gates ForceReload handling and whether onDestroy unregisters the
     * receiver.
     */
    public boolean loggedIn = false;

    /**
     * Maps a drawer position to a new page fragment, and subclasses replace it with their own
     * pages; an unknown index gives null.
     */
    protected Fragment createFragment(int index){
        Fragment fragment = null;
        if (index == 0) {
            fragment = new LoginFragment2();
        } else if (index == 1) {
            fragment = new SettingFragment();
        }

        return fragment;
    }



    /** Finds the fragment by the page flag, then hide it and show another one.
     *  If a new fragment is never loaded before, it creates a new instance of fragment by the given flag and add it to the UI.
     * @param page It is a integer flag which identfies a specific fragment.
     */
    public void showPage(int page) {
        updateActionBar();

        //When quotes require login, page 4 opens the quote price screen instead.
        if ( ExtendedApplication.quoteRequiresLogin &&
              page == 4 &&
              SessionManager.getInstance().isLoggedIn()   ) {

            // The page switch is abandoned here, so currentPage, the visited list and the drawer
            // selection stay on the previous page.
            QuotePriceActivity.launch(ExtendedApplication.getCurrentActivity(), "", "", "", "");

            return;
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Choosing the page already shown only reruns afterGoToPage, with no fragment change and
        // no push onto the visited list.
        if (currentPage == page) {
            //Update the left panel's selection when ActionBar title is clicked
            afterGoToPage(page);
            return;
        }

        Integer pageKey = page;
        // A cached fragment keeps this true and is only shown again. For a newly created one it is
        // true only if the same instance is already cached under another index, and so is already
        // in the container; a fresh instance gets false and is added below.
        boolean keepPreviousFragInStack = true;
        Fragment fragment = fragmentCache.get(pageKey);

        if (fragment == null) {
            fragment = createFragment(page);
            keepPreviousFragInStack = fragmentCache.values().contains(fragment);
            fragmentCache.put(pageKey, fragment);
        }

        // beforeGoToPage runs while currentPage still holds the page being left, so that page is
        // what gets pushed onto backStack.
        beforeGoToPage(page);

        Fragment prevFragment = currentFragment;

        // This happens when two page indices share one fragment instance.
        if (prevFragment == fragment) {
            //Update the left panel's selection when ActionBar title is clicked
            afterGoToPage(page);
            return;
        }


        // In hide/show mode the old fragment is hidden in its own committed transaction, and the
        // new one is shown or added in a second transaction.
        if (useBackStack == false) {
            if (prevFragment != null) {
                try {
                    ((ExtendedFragment) prevFragment).hideAllChildFragments(transaction);
                } catch (Throwable ex2) {
                    ex2.printStackTrace();
                }

                transaction.hide(currentFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                transaction.commit();

                // A committed transaction cannot be committed again, so a new one is started for
                // the incoming page.
                transaction = getFragmentManager().beginTransaction();

                // Hide notifications go to ExtendedFragment children, falling back to
                // TabBarFragment.onHidden when that cast fails.
                try {

                    String msgppp = "ex_willHidden_3 : " + currentFragment.getClass().toString();
                    ((ExtendedFragment) currentFragment).notifyAllChildWillHidden();
                } catch (Throwable t) {
                    ((TabBarFragment) currentFragment).onHidden();
                }

            }


            //A fragment already in the container is shown again; otherwise it is added.
            if (keepPreviousFragInStack == true) {


                transaction.show(fragment);

                try {
                    ((ExtendedFragment) fragment).showAllChildFragments(transaction);
                } catch (Throwable ex2) {
                    ex2.printStackTrace();
                }

                // Appear notifications use the same ExtendedFragment-then-TabBarFragment fallback
                // as the hide path.
                try {
                    String msgppp = "ex_willAppear_3 : " + fragment.getClass().toString();
                    ((ExtendedFragment) fragment).notifyAllChildWillAppear();
                } catch (Throwable t) {
                    ((TabBarFragment) fragment).onVisible();
                }

            } else {

                String msgppp = "pauseresume add : " + fragment.getClass().toString();
                // The tag page_<index>, for example page_2, is what initPages searches for when it
                // clears fragments left by an earlier instance of the activity.
                transaction.add(R.id.fragmentContainerLayout, fragment,  "page_" + page);

            }
        }



        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // currentFragment switches before the commit, so the next call compares against the new
        // page.
        currentFragment = fragment;

        // In back-stack mode the hide/show block above was skipped; the fragment replaces the
        // container content, and each switch adds one back stack entry, which onKeyDown counts.
        if (useBackStack == true) {
            transaction.replace(R.id.fragmentContainerLayout, fragment, "page_" + page);
            transaction.addToBackStack("");
            transaction.commit();
        } else {
            transaction.commit();
        }
        //Update the page.
        currentPage = page;

        //Update the left panel's selection
         afterGoToPage(page);
    }

    /**
     * Rows must follow createFragment's order, login at 0 and settings at 1, and initPages clears
     * one page_ tag per row.
     */
    public DrawerAdapter getLeftDrawerListViewAdapter() {
        DrawerAdapter adapter = new DrawerAdapter();

        adapter.addNamedIconItem(getString(R.string.leftdrawer_login_title_text),"left_drawer_login")
                .addNamedIconItem(getString(R.string.leftdrawer_setting_title_text), "left_drawer_setting");

        return adapter;
    }

    /*
     * Asks the server whether this app version must be updated and, if so, shows its message with the target link.
     */

    public void checkAppUpdate(){
        // Seconds since the epoch; the same value is sent as req_time and hashed into req_key, so
        // the two must match.
        long requestTime = System.currentTimeMillis()/1000L;



        String targetURL;
        String targetURLTemplate;
        // With none of the three languages active, lang stays empty and the query carries "&lang="
        // with no value.
        String lang = "";
        if (AppLanguage.getInstance().isLangEng()) {
            lang = "en";
        } else if (AppLanguage.getInstance().isLangBig5()) {
            lang = "tc";
        } else if (AppLanguage.getInstance().isLangGB()) {
            lang = "sc";
        }
        // Each parameter begins with "&", and the whole string is appended directly to the update
        // URL.
        String params = "";
        params += "&app_id=" + this.getPackageName().toString();
        params += "&version=" + DeviceInfo.getAppVersion();
        params += "&lang=" + lang;
        params += "&device_id=" + DeviceInfo.getUniqueId();
        params += "&model=" + DeviceInfo.getDeviceModel();
        params += "&req_time=" + requestTime;

        // Production and other environments use different endpoints and different fixed strings.
        // req_key is the MD5 hex of req_time followed by that string, so req_time 1000 hashes
        // "1000" plus the fixed string.
        if (ExtendedApplication.getInstance().environment.equals(ExtendedApplication.Environment2.PRODUCTION)) {
            targetURL = ExtendedApplication.appUpdateUrlWs;
            targetURLTemplate = params +  "&req_key=" + CommonUtils.md5Hex(requestTime+"" + "PROD_SALT_PLACEHOLDER");
        } else {
            targetURL = ExtendedApplication.appUpdateUrlMobile;
            targetURLTemplate = params +  "&req_key=" + CommonUtils.md5Hex(requestTime+""+"SALT_PLACEHOLDER");
        }



        try {
            // Network failures are ignored; showAlertWithUrl posts its dialog through
            // runOnUiThread, so it can be called from this callback.
            HttpClient2.getInstance().get(targetURL+targetURLTemplate, new Callback() {
                @Override
                public void onFailure(Call httpcall, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // Only a successful response whose JSON code is "11000" shows an alert
                        // with its msg and target_url; any other code does nothing, and parse
                        // errors are printed.
                        if(!response.isSuccessful())throw new IOException("Unexpected code "+response);
                        String body = response.body().string().toString();
                        JSONObject jObject = new JSONObject(body);

                        if(jObject.getString("code").equals("11000") ){
                            showAlertWithUrl(jObject.getString("msg"),jObject.getString("target_url"));
                        }

                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the help URL from the language and device parameters and shows it in a full-screen
     * WebView dialog with a close button.
     */
    public void showHelpDialog() {
        String params = "&app_id=" + getPackageName() + "&device_id=" + DeviceInfo.getUniqueId() + "&model=" + DeviceInfo.getDeviceModel();
        String helpUrl;
        if (AppLanguage.getInstance().isLangEng()) {
            helpUrl = ExtendedApplication.helpUrl + "eng" + params;
        } else if (AppLanguage.getInstance().isLangBig5()) {
            helpUrl = ExtendedApplication.helpUrl + "big5" + params;
        } else if (AppLanguage.getInstance().isLangGB()) {
            helpUrl = ExtendedApplication.helpUrl + "gb" + params;
        } else {
            helpUrl = "";
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back does not dismiss the dialog, so the close button is what closes it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.help_dialog);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // The full-screen size is applied to the window after dialog.show() at the end.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        WebView webView = (WebView) dialog.findViewById(R.id.webView_dialog);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Returning false lets the WebView load the URL itself; http and https links are also
            // passed to loadUrl.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                }
                return false;
            }
        });

        Button closeButton = (Button) dialog.findViewById(R.id.btn_dialog);
        closeButton.setVisibility(View.VISIBLE);

        // Settings 1, 2 and 3 all load the same helpUrl; any other setting leaves the WebView
        // blank.
        if (AppUtils.getInstance().getLanguageSetting(getApplicationContext()) == 2) {
            webView.loadUrl(helpUrl);
        } else if (AppUtils.getInstance().getLanguageSetting(getApplicationContext()) == 3) {
            webView.loadUrl(helpUrl);
        } else if (AppUtils.getInstance().getLanguageSetting(getApplicationContext()) == 1) {
            webView.loadUrl(helpUrl);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language is reloaded before super.onCreate, so anything built during it uses the
        // current setting.
        AppLanguage.getInstance().reloadLanguage();
        super.onCreate(savedInstanceState);
        try {
            SessionManager tradeClient = SessionManager.getInstance();
            loggedIn = tradeClient.isLoggedIn();
        } catch (Throwable t) {
            //suppress
        }

        System.gc();

        // initPages must come before the listener and receiver below, because it creates
        // fragmentCache, which both read.
        initPages();


        if(useBackStack == true){
            // In back-stack mode, popping the back stack changes the page without showPage, so
            // this listener takes the fragment now in the container and finds its page index by
            // identity in fragmentCache.
            getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null){
                        Fragment prev = fragmentManager.findFragmentById(R.id.fragmentContainerLayout);
                        currentFragment = prev;
                        //Update currentPage
                        for (Map.Entry<Integer, Fragment> entry : fragmentCache.entrySet()) {
                            if (entry.getValue() == prev) {
                                currentPage = entry.getKey().intValue();
                            }
                        }
                    }

                }
            });
        }

        // The receiver is registered only for a logged-in session; onDestroy uses loggedIn, read
        // from the same session above, to decide whether to unregister.
        if (SessionManager.getInstance().isLoggedIn()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ForceLogout");
            intentFilter.addAction("ForceReload");
            intentFilter.addAction("fromQuoteToPortfolio");
            intentFilter.addAction("fromQuoteToProduct");
            intentFilter.addAction("QuotePriceToFragment");


            // From API 33 the receiver is registered as not exported; earlier versions instead
            // require senders to hold AppContext.BROADCAST_PERMISSION.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                AppContext.getGlobalContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                AppContext.getGlobalContext().registerReceiver(receiver, intentFilter, AppContext.BROADCAST_PERMISSION, null);
            }
        }
        // This runs on every creation, including recreation after a configuration change.
        checkAppUpdate();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Let the current fragment consume the back key first.
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK && isTaskRoot()) {
                // A current page that implements Checker and returns true from check() consumes
                // the key; for any other page the cast fails and is ignored.
                if (((Checker) currentFragment).check() == true) return true;
            }
        } catch (Throwable thro2) {
        }

        //Backward navigation to the previously visited page.
        try{
            if (keyCode == KeyEvent.KEYCODE_BACK && isTaskRoot() && backNavEnabled==true && backStack.size() > 0) {
                int prevPage = backStack.get(backStack.size() - 1);
                backStack.remove(backStack.size() - 1);
                // skipBackStackPush stops beforeGoToPage from pushing the page being left, so each
                // press shrinks the list by one. Visiting 0, then 2, then 1 leaves [0, 2]; back
                // shows 2 and leaves [0], back again shows 0 and leaves [], and the next back
                // reaches the quit handling.
                skipBackStackPush = true;
                showPage(prevPage);
                return true;
            }
        }catch(Throwable t2){
            //suppress
        }

        // With more than one fragment back stack entry, the system pops it; at one entry or fewer,
        // quitting is confirmed first and resets the session.
        if(useBackStack == true){
            if ((keyCode == KeyEvent.KEYCODE_BACK) && isTaskRoot() == true) {
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 1) {
                    return super.onKeyDown(keyCode, event);
                }  else {
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(R.string.alert_really_quit)
                            .setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    SessionManager.getInstance().resetSession();
                                    BeforeLoginMainActivity.this.finish();
                                }
                            })
                            .setNegativeButton(R.string.alert_cancel_title, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //Do nothing
                                }
                            })
                            .show();
                    return true;

                }

            }
        }else{
            // Once the visited list is empty, back at the task root always asks before quitting;
            // the null negative listener just dismisses the dialog.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && isTaskRoot() == true) {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.alert_really_quit)
                        .setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                SessionManager.getInstance().resetSession();
                                BeforeLoginMainActivity.this.finish();
                            }
                        })
                        .setNegativeButton(R.string.alert_cancel_title, null)
                        .show();
                return true;
            }
        }
        // Other keys, or back when this activity is not the task root, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the intent that first created the
        // activity.
        setIntent(intent);
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Returning true without inflating anything shows an empty options menu.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
    }

    @Override
    public boolean handleAction(int code1, int code2, Object data) {
        // Every action is reported as unhandled.
        return false;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_before_login_main;
    }

    protected int getDefaultPage() {
        // Page index that initPages opens first; subclasses can override it.
        return 0;
    }

    /**
     * The first call, when fragmentCache is null, clears leftovers and opens the default page.
     * Every call checks for a pending help dialog, and since afterGoToPage calls this method, that
     * check repeats after each page switch.
     */
    protected void initPages() {
        if (fragmentCache == null) {
            //delete the previous fragments in MainActivity.
            try {

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Fragments restored from an earlier instance of the activity may still sit under
                // tags page_0 up to page_<count-1>; a three-row drawer clears page_0, page_1 and
                // page_2, so showPage adds fresh ones.
                int numFootersToCatch = getLeftDrawerListViewAdapter().getCount();
                for (int i=0;i<numFootersToCatch;i++) {
                    String tag = "page_"+i;
                    Fragment frag = (Fragment) getFragmentManager().findFragmentByTag(tag);
                    if (frag != null)
                        transaction.remove(frag);
                }
                transaction.commit();

                FragmentManager manager = getFragmentManager();
                int backStackEntryCount = manager.getBackStackEntryCount();

                // popBackStack is asynchronous, so this queues one pop for each entry present now.
                for(int i = 0 ; i< backStackEntryCount; i++){
                    manager.popBackStack();
                }

            } catch (Throwable t2) {
                t2.printStackTrace();
            }

            // The cache is assigned before showPage, because showPage ends in afterGoToPage, which
            // calls back into initPages; the non-null cache keeps that nested call from repeating
            // this block.
            fragmentCache = new HashMap<Integer, Fragment>();
            String msgfra = "getDefaultActivePageIndex = " + getDefaultPage();
            showPage(getDefaultPage());
            ExtendedApplication.initialLoad = false;
        }




        //Show the help dialog once, after the configured delay.
        if (ExtendedApplication.isHelpDialogPending()) {
            // The flag is cleared before posting, so further initPages calls during the delay do
            // not post again.
            ExtendedApplication.helpDialogPending = false;
            Handler handler = new Handler();

            // The delay is given in seconds and converted to milliseconds, so a value of 3 waits
            // 3000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A screen closed or recreated in the meantime leaves the help to the next one.
                    if (isFinishing() || isDestroyed()) {
                        ExtendedApplication.helpDialogPending = true;
                    } else {
                        showHelpDialog();
                    }
                }
            }, ExtendedApplication.helpDialogDelaySeconds * 1000);
        }


    }

    /**
     * Pushes the page being left unless a back-key navigation set skipBackStackPush, which is
     * consumed here. Nothing is pushed for the first page, where currentPage is -1, or when
     * backNavEnabled is false. Overrides must call super to keep the visited list.
     */
    protected void beforeGoToPage(int page){
        CommonUtils.logMemoryUsage();
        String msgfra = "----------beforeGoToPage " + currentPage + " " + page ;

        if(skipBackStackPush == true) skipBackStackPush=false;
        else
        if(backNavEnabled==true && currentPage != -1) backStack.add(currentPage);

    }

    /**
     * Runs after currentPage is updated on a normal switch, and also on the early returns for a
     * page that is already shown.
     */
    protected void afterGoToPage(int page){
        CommonUtils.logMemoryUsage();
        String msgfra = "----------afterGoToPage " + currentPage + " " + page ;
        //Update the left panel's selection to the current page.
        ListView drawerList = (ListView) findViewById(R.id.leftDrawerList);
        if (drawerList != null) {
            DrawerAdapter drawerListAdapter = (DrawerAdapter) drawerList.getAdapter();
            if (drawerListAdapter != null) {
                // The drawer row index is taken to equal the page index, so drawer rows and
                // createFragment indices must line up.
                drawerListAdapter.setSelectedPosition(page);
            }
        }
        initPages();
    }

    /**
     * The builder is prepared on the calling thread, but the dialog is shown through
     * runOnUiThread. It cannot be cancelled, and OK finishes this activity before opening
     * targetUrl with ACTION_VIEW.
     */
    public void  showAlertWithUrl(String msg, final String targetUrl){


        final AlertDialog.Builder builder = new AlertDialog.Builder(this, ExtendedApplication.getInstance().getDialogTheme());
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton( R.string.alert_ok_title, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                BeforeLoginMainActivity.this.finish();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(targetUrl));
                BeforeLoginMainActivity.this.startActivity(intent);

            }
        });

        runOnUiThread(new Runnable() {
            public void run() {

                builder.create().show();
            }
        });
    }


    /**
     * Acts only on an intent with extras whose fromPath is "xinge" and whose customData JSON has a
     * type. With a session, the type picks a drawer row that is opened by its title; without one,
     * the login row opens. Any failure, including a missing drawer list, is printed and dropped.
     */
    public void handleNotificationIntent(Intent intent) {
        if(intent == null)
            intent = getIntent();
        try {
            if (intent.getExtras() == null) {
                return;
            }

            if (intent.getStringExtra("fromPath") == null || !intent.getStringExtra("fromPath").equals("xinge")) {
                return;
            }
            //The xinge notification carries its message type in the customData JSON.
            String type = null;
            try {
                if (intent.hasExtra("customData")) {
                    JSONObject customDataJson = new JSONObject(intent.getStringExtra("customData"));
                    if (customDataJson.has("type"))
                        type = customDataJson.getString("type");
                    if (customDataJson.has("client_acc_code"))
                        customDataJson.getString("client_acc_code ");
                    if (customDataJson.has("user_code"))
                        customDataJson.getString("user_code");
                }
            } catch (Throwable t2) {
                t2.printStackTrace();
            }

            if (type == null)
                return;

            ListView drawerList = (ListView) findViewById(R.id.leftDrawerList);
            DrawerAdapter drawerListAdapter = (DrawerAdapter) drawerList.getAdapter();
            if (SessionManager.getInstance().isLoggedIn()) {
                //Only 1 (order journal) and 3 (price alert) open a drawer page.
                int toDoPros = -1;
                // Type "11" maps to 1 and "14" maps to 3; "10" and "12" map to 0 and 2, which the
                // switch ignores, and unknown types stay -1.
                if (type.equals("10")) {
                    toDoPros = 0;
                } else if (type.equals("11")) {

                    toDoPros = 1;
                } else if (type.equals("12")) {
                    toDoPros = 2;
                } else if (type.equals("14")) {
                    toDoPros = 3;
                }

                String title = "";
                switch (toDoPros) {
                    case 1: {
                        title = getString(R.string.leftdrawer_orderjournal_title_text);
                        // The row is found by its displayed text, so it follows whatever order the
                        // drawer adapter was built in.
                        int index = drawerListAdapter.indexOfTitle(title);
                        // performItemClick calls the list's item click listener as a tap would.
                        drawerList.performItemClick(drawerList, index, drawerList.getItemIdAtPosition(index));
                        break;
                    }
                    case 3: {
                        title = getString(R.string.leftdrawer_price_alert_title_text);
                        int index = drawerListAdapter.indexOfTitle(title);
                        drawerList.performItemClick(drawerList, index, drawerList.getItemIdAtPosition(index));
                        break;
                    }
                    default:
                        break;
                }
            } else {

                // Without a session, any notification that carries a type opens the login row.
                String title = getString(R.string.leftdrawer_login_title_text);
                int index = drawerListAdapter.indexOfTitle(title);
                drawerList.performItemClick(drawerList, index, drawerList.getItemIdAtPosition(index));


            }

        }  catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null argument makes handleNotificationIntent read the activity's current intent,
        // which onNewIntent keeps up to date. The intent is then marked handled, so a later resume
        // does not open its page again.
        handleNotificationIntent(null);
        getIntent().removeExtra("fromPath");
    }

    @Override
    protected void onDestroy() {
        // The receiver registered on the application context for a logged-in start goes with
        // this activity.
        if (loggedIn) {
            AppContext.getGlobalContext().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
