package hk.com.lanberel.xinge;

/**
 * Only used as the component class of the notification intent built in XingeCustomReceiver.
 */
public class TradeMessageActivity {
}
