/*
 * Receives each decoded server message through its own callback, one per model type, and also
 * carries the ClientOptions contract. Every callback except handleCodeMessage may throw
 * PmpException, so an implementation can reject a message by throwing.
 */
package app.api;

import app.pmp.client.notify.ClientOptions;
import app.model.ClientConfig;
import app.model.CodeMessage;
import app.model.KeyMessage;
import app.model.QueryResult;
import app.model.StatusMessage;
import app.model.SubscribeResult;
import app.model.ValueResult;
import app.pmp.model.PmpException;

public interface ResponseHandler extends ClientOptions {

    void handleClientConfig(ClientConfig clientConfig) throws PmpException;

    /**
     * The only callback with no checked exception, so callers can invoke it without a try block.
     */
    void handleCodeMessage(CodeMessage codeMessage);

    void handleKeyMessage(KeyMessage keyMessage) throws PmpException;

    void handleQueryResult(QueryResult queryResult) throws PmpException;

    void handleStatusMessage(StatusMessage statusMessage) throws PmpException;

    void handleSubscribeResult(SubscribeResult subscribeResult) throws PmpException;

    void handleValueResult(ValueResult valueResult) throws PmpException;

}
