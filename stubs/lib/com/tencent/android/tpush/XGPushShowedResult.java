// Stand-in for the Tencent push SDK (not served on Maven Central): a result the receiver is given.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
