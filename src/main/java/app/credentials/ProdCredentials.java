package app.credentials;

import hk.com.lanberel.ExtendedApplication;

/**
 * Holds the prod part of the com key: the AES key of the bundled databases' text columns is the
 * test part followed by the prod part. The part is deployment configuration, read from
 * ExtendedApplication.configMap under "prod_com_key".
 */
public class ProdCredentials {

	private static ProdCredentials instance;

	private ProdCredentials() {
	}

	public static synchronized ProdCredentials getInstance() {
		if (instance == null) {
			instance = new ProdCredentials();
		}
		return instance;
	}

	public String getComKey() {
		String key = ExtendedApplication.configMap.get("prod_com_key");
		return key != null ? key : "";
	}
}
