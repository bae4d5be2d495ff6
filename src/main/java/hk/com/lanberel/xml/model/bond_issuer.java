/*
 * Holds a bond issuer's ID and name; both testing methods fill them with placeholder values.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

public class bond_issuer {

	public String	bondIssuerID;
	public String	bondIssuerName;

	public void testing(int i)
	{
		bondIssuerID = DebugLog.join("Random ID",i);
		bondIssuerName = DebugLog.join("RbondIssuerName",i);
	}
	
	public void testing()
	{
		bondIssuerID = "Random ID-1";
		bondIssuerName = "RbondIssuerName-1";
	}
}
