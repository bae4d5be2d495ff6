package app.notify;

/**
 * Subscription notifier kinds, made by QueryJson.createNotifierByType: 1 simple, 2 extended.
 */
public interface Notifier {

}
