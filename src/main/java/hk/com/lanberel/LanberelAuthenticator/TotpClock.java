/*
 * Computes one-time codes from an account's stored secret. generatePin reads the secret and type
 * from the account database and picks the counter. A counter-based account first moves its stored
 * counter on. A time-based account gets the counter from TotpCounter and the time from
 * TotpClockSource. computePin then applies HMAC-SHA1 and dynamic truncation to 6 digits, and any
 * failure surfaces as OtpException.
 */
package hk.com.lanberel.LanberelAuthenticator;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import hk.com.lanberel.LanberelAuthenticator.AccountDatabase.OtpType;

/**
 * Computes the one-time passwords of the accounts: TOTP (RFC 6238) for time-based accounts and
 * HOTP (RFC 4226) for counter-based ones, HMAC-SHA1 with 6 digits.
 */
public class TotpClock {

    public static final int PIN_LENGTH = 6;

    /**
     * Used by the one-argument generatePin; the two-argument form uses the database it is given.
     */
    private final AccountDatabase accountDb;
    private final TotpCounter totpCounter;
    /**
     * Replaceable so the time read by time-based codes can come from somewhere other than the
     * system clock.
     */
    private final TotpClockSource totpClock;

    public TotpClock(AccountDatabase accountDb, TotpClockSource totpClock) {
        this(accountDb, new TotpCounter(), totpClock);
    }

    public TotpClock(AccountDatabase accountDb, TotpCounter totpCounter, TotpClockSource totpClock) {
        this.accountDb = accountDb;
        this.totpCounter = totpCounter;
        this.totpClock = totpClock;
    }

    public TotpCounter getTotpCounter() {
        return totpCounter;
    }

    public TotpClockSource getTotpClock() {
        return totpClock;
    }

    /**
     * The current code of the account. A counter-based account moves to its next counter value
     * first.
     */
    public String generatePin(String account) throws OtpException {
        return generatePin(accountDb, account);
    }

    /**
     * A null name, an unknown name or an account without a type fails with OtpException. For
     * counter-based accounts, each call uses up one counter value, even when the code is only
     * being displayed.
     */
    public String generatePin(AccountDatabase db, String account) throws OtpException {
        if (account == null) {
            throw new OtpException("No account name");
        }
        String secret = db.getSecret(account);
        OtpType type = db.getOtpType(account);
        if (secret == null || type == null) {
            throw new OtpException("No account " + account);
        }
        long counter;
        if (type == OtpType.HOTP) {
            // The counter is incremented before it is read, so the code uses the new value.
            db.incrementCounter(account);
            counter = db.getCounter(account);
        } else {
            // Milliseconds are cut to whole seconds: 90,500 ms is 90 s, which is counter 3 with a
            // 30-second step.
            counter = totpCounter.getValueAtTime(totpClock.currentTimeMillis() / 1000);
        }
        return computePin(secret, counter);
    }

    /** The code of the Base32 secret at the counter value. */
    public static String computePin(String secret, long counter) throws OtpException {
        byte[] key = AccountDatabase.decodeSecret(secret);
        // A secret that does not decode, or decodes to no bytes, is rejected before HMAC is set
        // up.
        if (key == null || key.length == 0) {
            throw new OtpException("Invalid secret");
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            // The counter is hashed as 8 big-endian bytes, the ByteBuffer default order.
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            // The low 4 bits of the last byte give an offset of 0–15. Reading 4 bytes from it
            // stays within SHA-1's 20-byte output.
            int offset = hash[hash.length - 1] & 0xf;
            // Masking the first byte with 0x7f clears the sign bit, so the 31-bit value is never
            // negative.
            int truncated = ((hash[offset] & 0x7f) << 24)
                    | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8)
                    | (hash[offset + 3] & 0xff);
            // Keeps the last 6 decimal digits: 1,234,001,234 gives 1234.
            int pin = truncated % 1000000;
            String result = Integer.toString(pin);
            // Pads with leading zeros to PIN_LENGTH, so 1234 is shown as "001234".
            while (result.length() < PIN_LENGTH) {
                result = "0" + result;
            }
            return result;
        } catch (GeneralSecurityException e) {
            throw new OtpException("Crypto failure", e);
        }
    }
}
