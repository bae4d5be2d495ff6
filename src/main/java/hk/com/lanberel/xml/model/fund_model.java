/*
 * Holds fund fields as strings and a switch flag. The testing overloads fill some of them with
 * placeholder values for a depth.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

import java.util.Random;

public class fund_model {

    public String fundHouseID;
    public String fundHouseName;
    public String fundCode;
    public String fundDividend;
    public boolean isAllowIntraSwitch;
    public String fundName;
    public String fundCurrency;
    public String fundQty;
    public String min_sub_initamount;
    public String min_sub_amount;
    public String fundInvRiskLevel;


    public void testing(int deep) {

        // Only deep % 4 is appended, so ids repeat every four depths; depths 1 and 5 share an id,
        // and -1 keeps a negative suffix.
        fundHouseID = DebugLog.builder("Random ID").append(deep % 4).toString();
        fundHouseName = DebugLog.concat("RfundHouseName", deep); // Fund House Name
        fundCode = DebugLog.concat("RfundCode", deep); // Fund Code
        fundName = DebugLog.concat("RfundName", deep); // Fund Name

        Random mRandom = new Random();
        // nextInt(5) yields 0 to 4. Values 0 to 3 pick a letter code, and 4 leaves the dividend
        // empty.
        int ff = mRandom.nextInt(5);
        fundDividend = ff == 0 ? "A" : ff == 1 ? "N" : ff == 2 ? "C" : ff == 3 ? "R" : ""; // RANDOM
        fundCurrency = "Temp"; // Fund Currency

    }

    public void testing() {

        // Fills the fields as for depth -1.
        testing(-1);
    }
}
