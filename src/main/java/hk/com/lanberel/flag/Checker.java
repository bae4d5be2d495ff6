/*
 * Declares a single no-argument boolean test that implementations supply.
 */
package hk.com.lanberel.flag;

public interface Checker {
    boolean check();
}
