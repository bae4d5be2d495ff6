package app.toast;

/**
 * Contract for an object that can be shown and hidden through two calls that take no arguments and
 * return nothing.
 */
public interface Actions {
    void show();
    void hide();
}
