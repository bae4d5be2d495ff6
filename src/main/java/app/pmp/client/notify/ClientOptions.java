package app.pmp.client.notify;

/**
 * Marks the objects a client hands to its MessageNotifier to receive the server's messages
 * (an app.api.ResponseHandler or an app.api.SubscriptionApi).
 */
public interface ClientOptions {

}
