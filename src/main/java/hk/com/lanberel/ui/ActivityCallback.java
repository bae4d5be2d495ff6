/*
 * An empty marker interface that ExtendedActivity implements.
 */
package hk.com.lanberel.ui;

public interface ActivityCallback {}
