package app.store.network.request;

/**
 * The app-store "front" request, registered as client.https.front.
 */
public class FrontEndpoint {
}
