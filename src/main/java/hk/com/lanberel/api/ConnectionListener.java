/*
 * Callback contract for connection start, received protocol messages with type and error code, and
 * completed XML request/response pairs.
 */
package hk.com.lanberel.api;

import hk.com.lanberel.xml.model.XMLApiResponseMessage;

public interface ConnectionListener {

    public void onStarted();

    public void onMessageResult(ProtocolMessage msg, int type, int errCod);

    public void onResponse2(XmlRequestPacket request, XMLApiResponseMessage response, int errCod);
}
