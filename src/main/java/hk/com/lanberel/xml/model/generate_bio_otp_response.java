/*
 * Reply message with four OTP strings. otp_resend_interval is text, so any wait based on it must
 * be parsed by the caller.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class generate_bio_otp_response extends XMLApiResponseMessage
{
    public String otp_type;
    public String otp_destination;
    public String otp_resend_interval;
    public String otp_random_code;
}
