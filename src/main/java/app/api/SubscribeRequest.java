/*
 * Bundles one request: an int type code and the array of TopicItem entries it applies to.
 */
package app.api;

public class SubscribeRequest {
    /**
     * The setter stores the caller's array itself, so later changes to that array show through the
     * getter.
     */
    private TopicItem[] subscribeOrQueryBeans;
    private int requestType;

    public int getRequestType() {
        return requestType;
    }

    public TopicItem[] getSubscribeOrQueryBean() {
        return subscribeOrQueryBeans;
    }

    public void setRequestType(int type) {
        requestType = type;
    }

    public void setSubscribeOrQueryBean(TopicItem[] beans) {
        subscribeOrQueryBeans = beans;
    }
}
