/*
 * Simple XML maps a "message" root onto these optional string fields and ignores unknown elements;
 * getInstance returns whatever the private static feature field holds.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class system_feature_response extends XMLApiResponseMessage {


    private static system_feature_response feature;

    public String PwdResetInputIDCode;
    public String IDCodeInputPattern;

    public String DisableResetPasswordLinkSMS;


    public static system_feature_response getInstance(){
        return feature;
    }




}
