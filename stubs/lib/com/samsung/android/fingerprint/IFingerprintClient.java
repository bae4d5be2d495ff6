// Stand-in for a phone maker's fingerprint SDK (not served on Maven Central): a client of its service.
package com.samsung.android.fingerprint;

public interface IFingerprintClient {
}
