/*
 * One client account with its code and its name in three variants, each taken from a child element
 * with the same name or null.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "cacc", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class managed_client_acc_enq_response_cacc
{
    public String client_acc_code;
    public String name_eng;
    public String name_big5;
    public String name_gb;
}
