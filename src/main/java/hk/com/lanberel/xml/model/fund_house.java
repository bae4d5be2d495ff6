/*
 * Holds a fund house id and name. Both testing overloads fill them with placeholder text, one
 * suffixed by a given depth.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

public class fund_house {

    public String fundHouseID;
    public String fundHouseName;

    public void testing(int deep) {

        fundHouseID = DebugLog.concat("Random ID", deep);
        fundHouseName = DebugLog.concat("RfundHouseName", deep); // Fund House Name
    }

    public void testing() {

        fundHouseID = "Random ID-1";
        fundHouseName = "RfundHouseName-1"; // Fund House Name

    }

}
