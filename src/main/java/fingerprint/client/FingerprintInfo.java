/*
 * Declares the calls a fingerprint client uses: creating a client binder from an
 * IFingerprintClient callback, registering, verifying and releasing clients by IBinder token, and
 * querying enrolled fingers, sensor type and service readiness.
 */
package fingerprint.client;

import android.os.Bundle;
import android.os.IBinder;

import com.samsung.android.fingerprint.IFingerprintClient;

public interface FingerprintInfo {
  IBinder createClientBinder(IFingerprintClient client, Bundle options);

  String getFingerprintId(int index);

  String getFingerprintName(int index);

  int getVersion();

  int registerClient(IBinder token, String clientName);

  boolean releaseClient(IBinder token);

  void notifyEvent(int event, Bundle data);

  int getEnrolledFingers();
  boolean isEnrolling();
  boolean verifyClient(IBinder token);
  boolean isSupportBackupPassword();
  boolean isSupportFingerprintIds();
  int getSensorType();
  boolean isServiceReady();
}
