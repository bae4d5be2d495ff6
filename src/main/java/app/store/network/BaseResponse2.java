package app.store.network;

/**
 * Base type of the app-store service replies.
 */
public class BaseResponse2 {
}
