/*
 * Response model carrying two public lists of AppInfo entries, apps and diffApps.
 */
package app.store.model;

import app.store.network.BaseResponse2;

import java.util.List;

public class AppListResponse extends BaseResponse2 {
    public List<AppInfo> apps;
    public List<AppInfo> diffApps;
}
