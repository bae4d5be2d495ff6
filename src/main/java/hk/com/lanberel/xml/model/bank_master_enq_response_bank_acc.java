/*
 * Maps a bank element through Simple XML: each field takes the text of the child element with the
 * same name and is left null when that child is absent.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One bank entry of bank_master_enq_response, read from an inline "bank" element.
 */
@Root(name = "bank", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class bank_master_enq_response_bank_acc
{
    public String ccy;
    public String bank_code;
    public String bank_name;
    public String bank_acc;
}
