/*
 * Keeps an application context and an activity in static fields that the setters fill. The two
 * getters do not read those fields; they return what ExtendedApplication reports.
 */
package hk.com.lanberel.context;

import android.app.Activity;
import android.content.Context;

import hk.com.lanberel.ExtendedApplication;

public class ContextHolder {

    public static Context applicationContext;
    public static Activity activityContext;

    public ContextHolder(){

    }

    /**
     * The result comes from ExtendedApplication's current activity, not from activityContext, so
     * setAcitivityContext has no effect on it.
     */
    public static Context getActivityContext(){
        return ExtendedApplication.getCurrentActivity();
    }

    public static Context getApplicationContent(){
        return ExtendedApplication.getAppContext();
    }

    public static void setAcitivityContext(Activity activityContext){
        ContextHolder.activityContext = activityContext;
    }

    public static void setApplicationContext(Context applicationContext){
        ContextHolder.applicationContext = applicationContext;
    }
}
