/*
 * Sets up process-wide services when the app starts: crash reporting through ACRA and Bugly,
 * TrustKit with the network security configuration, a per-process WebView data directory, and the
 * shared application context. ACRA is configured in attachBaseContext, before onCreate, with an
 * HTTP POST sender, a toast and a dialog. onCreate initialises the rest and stores the context in
 * AppContextProvider, which onTerminate clears. The class annotations declare ACRA settings that
 * the builder in attachBaseContext also sets in code.
 */
package hk.com.lanberel.LanberelAuthenticator;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.datatheorem.android.trustkit.TrustKit;
import com.tencent.bugly.crashreport.CrashReport;

import hk.com.lanberel.LanberelAuthenticator.testability.AppContextProvider;
import hk.com.lanberel.boa.trade.R;

import java.util.List;

import org.acra.ACRA;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraHttpSender;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.DialogConfigurationBuilder;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.config.ToastConfigurationBuilder;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

@AcraCore(buildConfigClass = org.acra.BuildConfig.class, reportFormat = StringFormat.JSON)
@AcraHttpSender(
        httpMethod = HttpSender.Method.POST,
        uri = "https://reports.example:8443/acra/report.php?api_key=YOUR_API_KEY"
)
public class AuthenticatorApplication extends Application {

    /**
     * Matches this process's pid against ActivityManager's running processes and returns that
     * entry's name. It returns null when the context is null or when no entry matches.
     */
    public String getCurrentProcessName(Context context) {
        if (context == null) {
            return null;
        }

        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            //1)通过Context.getSystemService(Context.ACTIVITY_SERVICE)获取ActivityManager；
            //2)通过ActivityManager.getRunningAppProcesses()获取运行的进程信息

            if (processInfo.pid == android.os.Process.myPid()) {
                //3)通过当前进程的pid获取匹配的进程名
                return processInfo.processName;
            }
        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // The builder repeats the annotation settings (build config class and JSON format) in
        // code.
        CoreConfigurationBuilder config = new CoreConfigurationBuilder(this);
        config.setBuildConfigClass(org.acra.BuildConfig.class);
        config.setReportFormat(StringFormat.JSON);

        HttpSenderConfigurationBuilder http = config.getPluginConfigurationBuilder(HttpSenderConfigurationBuilder.class);

        String api_key = "YOUR_API_KEY";
        String server_url2 = "https://reports.example:8443/acra/report.php?";
        // The query carries the key, the package name and the current time in milliseconds, giving
        // for example "...report.php?api_key=...&package=<package>&time=<millis>". The time is
        // read once, when the context is attached.
        server_url2 = server_url2+"api_key="+api_key+"&package="+getPackageName()+"&time="+System.currentTimeMillis();

        http.setUri(server_url2);

        http.setHttpMethod(org.acra.sender.HttpSender.Method.POST);
        http.setEnabled(true);

        ToastConfigurationBuilder toast = config.getPluginConfigurationBuilder(ToastConfigurationBuilder.class);
        toast.setResText(R.string.ACRA_toast_text);
        toast.setEnabled(true);

        DialogConfigurationBuilder dialog = config.getPluginConfigurationBuilder(DialogConfigurationBuilder.class);
        dialog.setResText(R.string.ACRA_dialog_text);
        dialog.setResIcon(android.R.drawable.ic_dialog_info);
        dialog.setTitle(getResources().getString(R.string.ACRA_dialog_title));
        dialog.setResTheme(R.style.Theme_AppCompat_Dialog);
        dialog.setEnabled(true);

        // Init comes after every plugin builder is configured, so the HTTP sender, toast and
        // dialog settings are included.
        ACRA.init(this, config);
    }

    @Override public void onCreate() {
        super.onCreate();

        TrustKit.initializeWithNetworkSecurityConfiguration(this, R.xml.network_security_config);

        Log.e("morgan oc", "onCreate Application 4 : ");

        // From API 28, WebView data cannot be shared between processes, so each process's
        // directory is given a suffix taken from its process name.
        if ((Build.VERSION.SDK_INT >= 28)) {
            Log.e("morgan oc", "onCreate Application 4 : setDataDirectorySuffix started");

            String processName = getCurrentProcessName(this);
            Log.e("morgan oc", "onCreate Application 4 : setDataDirectorySuffix ended " + processName);
            android.webkit.WebView.setDataDirectorySuffix(processName);

            Log.e("morgan oc", "onCreate Application 4 : setDataDirectorySuffix ended");
        }

        Log.e("morgan oc", "onCreate Application 4 : ");

        int sdkVersionCode = Build.VERSION.SDK_INT;
        // FLAG_DEBUGGABLE is set only in debuggable builds, so remote WebView debugging is enabled
        // only there.
        boolean debuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (debuggable)
        {
            android.webkit.WebView.setWebContentsDebuggingEnabled(true);
        }

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // Any Throwable from AesCipher.init is swallowed, so startup goes on even if the cipher
        // could not be set up with the app's data directory.
        try {
            AesCipher.init(this.getApplicationContext().getApplicationInfo().dataDir);
        } catch (Throwable t) {
            // Failed, do nothing
        }
        // The context is stored only after the other setup steps, so code running earlier in
        // onCreate cannot read it from AppContextProvider.
        AppContextProvider.setContext(this.getApplicationContext());
    }

    @Override public void onTerminate() {
        AppContextProvider.clearContext();
        super.onTerminate();
    }
}
