/*
 * Payee bank account for one currency. Simple XML fills the three fields from children with the
 * same names and leaves any missing one null.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One entry inside the bank_accs wrapper of client_bank_acc_enq_response.
 */
@Root(name = "bank_acc", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class client_bank_acc_enq_response_bank_acc
{
    public String ccy;
    public String payee_bank_code;
    public String payee_bank_acc;
}
