package app.credentials;

import hk.com.lanberel.ExtendedApplication;

/**
 * Holds the test part of the com key: the AES key of the bundled databases' text columns is the
 * test part followed by the prod part. The part is deployment configuration, read from
 * ExtendedApplication.configMap under "test_com_key".
 */
public class TestCredentials {

	private static TestCredentials instance;

	private TestCredentials() {
	}

	public static synchronized TestCredentials getInstance() {
		if (instance == null) {
			instance = new TestCredentials();
		}
		return instance;
	}

	public String getComKey() {
		String key = ExtendedApplication.configMap.get("test_com_key");
		return key != null ? key : "";
	}
}
