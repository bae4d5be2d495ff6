/*
 * Callback for quote maps and request status, delivered by PriceStreamingManager.
 */
package hk.com.lanberel.api;

import java.util.HashMap;

public interface PriceStreamingCallback {
	public void onQuotesReceived(HashMap<Integer, String> map);
	public void onRequestStatus(ProtocolMessage message, int success, int pending);

}
