/*
 * Declares the client-facing calls: subscribe, unsubscribe, several query variants that each take
 * one String argument, and an onMessage callback for raw text.
 */
package app.api;

import app.pmp.client.notify.ClientOptions;
import app.pmp.model.PmpException;

public interface SubscriptionApi extends ClientOptions {

    void onMessage(String msg);

    void query(String name) throws PmpException;

    /**
     * Day and page are passed as strings here, while TopicItem stores them as ints.
     */
    void queryDay(String dayOfWeek) throws PmpException;

    void queryPage(String pageNo) throws PmpException;

    void queryTopic(String name) throws PmpException;

    void subscribe(String name) throws PmpException;

    void unsubscribe(String name) throws PmpException;

}
