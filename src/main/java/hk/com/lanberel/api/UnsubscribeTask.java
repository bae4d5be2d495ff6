/*
 * Timer task that sends the unsubscribe request for one PmpFeedSession and is scheduled by
 * rescheduleUnsubscribe. Any exception, including one from a null connection, is printed and the
 * run ends.
 */
package hk.com.lanberel.api;

import java.util.TimerTask;

class UnsubscribeTask extends TimerTask {
    final PmpFeedSession session;

    UnsubscribeTask(final PmpFeedSession dispatcher) {
        super();
        this.session = dispatcher;
    }

    @Override
    public void run() {
        try {
            new StringBuilder().append("MessageListener : pmpConnection : unsubscribeTopics  ")
                    .append(this.session.connection.getStatus()).toString();
            this.session.unsubscribeTopics();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
