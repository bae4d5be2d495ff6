package hk.com.lanberel.xinge;

/**
 * Not an Activity; the notifications that XingeCustomReceiver builds open PushResultActivity.
 */
public class TradeMessageActivity {
}
