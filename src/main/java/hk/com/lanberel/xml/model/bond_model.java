/*
 * Holds a bond's issuer, code, name and currency. The testing methods fill these with placeholder
 * values.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

import java.util.Random;

public class bond_model {

	public String	bondIssuerID;
	public String	bondIssuerName;
	public String	bondCurrency;
	public String	bondCode;
	public String	bondName;

	public void testing(int i)
	{
		// Java's % keeps the sign, so i of 5 gives 1 and i of -1 gives -1; issuer IDs repeat every
		// four indices.
		bondIssuerID = DebugLog.newBuilder("Random ID").append(i%4).toString();
		bondIssuerName = DebugLog.join("RbondIssuerName",i);
		bondCode = DebugLog.join("RbondCode",i);
		bondName = DebugLog.join("RbondName",i);
		
		Random rand = new Random();
		
		int _currency = rand.nextInt(5);
		
		bondCurrency = "Temp";
	}
	
	public void testing()
	{
		testing(-1);
	}
}
