/*
 * Declares an empty public class with no fields or methods.
 */
package hk.com.lanberel.api;

public class EmptyStub {
}
