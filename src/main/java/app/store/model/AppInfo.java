package app.store.model;

/**
 * One app entry of an AppListResponse.
 */
public class AppInfo {
}
