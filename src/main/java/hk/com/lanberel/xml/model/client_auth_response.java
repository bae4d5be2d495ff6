/*
 * Maps the first-stage client authentication reply into public string fields and adds helpers that
 * interpret them. These helpers compare two_factor_mode against single-letter mode constants, read
 * password-change flags as "true" strings, look up managed clients by position or code, and build
 * auth tokens through DebugLog. copyFrom merges non-null second-stage values back in,
 * complementing client_2nd_auth_response.copyFrom. isUserAuth is a local flag, defaulting to
 * false, that is written only through setIsUserAuth.
 */
package hk.com.lanberel.xml.model;

import base.app.debug.util.DebugLog;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class client_auth_response extends XMLApiResponseMessage
{
    private boolean isUserAuth = false;

    /**
     * Each mode is a single letter compared case-sensitively with two_factor_mode, so "p" matches
     * none of them.
     */
    public static final String TwoFactorModeNone                    = "N";
    public static final String TwoFactorModeSecondPassword          = "P";
    public static final String TwoFactorModeEmail                   = "E";
    public static final String TwoFactorModeSMS                     = "S";
    public static final String TwoFactorModeToken                   = "T";
    public static final String TwoFactorModeActiviateSecondPassword = "A";

    public String client_acc_code;
    public String client_acc_name;
    public String enable_internet_trading;
    public String enable_mobile_trading;
    public String alert_change_pwd;
    public String force_change_pwd;
    public String pwd_expiry_date;
    public String last_login_time;
    public String last_logout_time;
    public String gtsx_acc;
    public String client_acc_type;
    public String price_entitlement;
    public String master_user;
    public String rtquotes;
    public String two_factor_mode;
    public String second_pwd_hints;
    public String random_code;
    public String source_user_name;
    public String account_name;
    public String msg_tag;
    public String user_code;
    public String default_acc;
    public String email;
    public String mobile;
    public String managed_clients_skipped;

    @ElementList(required = false)
    public ArrayList<client_auth_response_client> managed_clients;
    @ElementList(required = false, inline = true)
    public ArrayList<client_auth_response_msg> response_msg;

    public String swtoken_activate;
    public String swtoken_activation_date;
    public String swtoken_activate_expiry_date;
    public String client_session_id;
    public String restrict_activation_setup;

    /**
     * Compares case-insensitively with "true", e.g. "TRUE" gives true and "Y" gives false. A null
     * field throws NullPointerException inside the try, and the catch turns that into false.
     */
    public boolean alert_change_pwd()
    {
        try
        {
            return "true".equals(alert_change_pwd.toLowerCase());
        }
        catch (final Throwable t)
        {
            return false;
        }
    }

    /**
     * Applies the same null-skipping merge as the other direction. This direction also copies
     * managed_clients_skipped and source_user_name, but not client_session_id, response_msg or
     * user_code. The managed_clients list is shared by reference, not copied.
     */
    public void copyFrom(final client_2nd_auth_response response)
    {
        if (response.client_acc_code != null)
        {
            this.client_acc_code = response.client_acc_code;
        }
        if (response.client_acc_name != null)
        {
            this.client_acc_name = response.client_acc_name;
        }
        if (response.enable_internet_trading != null)
        {
            this.enable_internet_trading = response.enable_internet_trading;
        }
        if (response.enable_mobile_trading != null)
        {
            this.enable_mobile_trading = response.enable_mobile_trading;
        }
        if (response.alert_change_pwd != null)
        {
            this.alert_change_pwd = response.alert_change_pwd;
        }
        if (response.force_change_pwd != null)
        {
            this.force_change_pwd = response.force_change_pwd;
        }
        if (response.pwd_expiry_date != null)
        {
            this.pwd_expiry_date = response.pwd_expiry_date;
        }
        if (response.last_login_time != null)
        {
            this.last_login_time = response.last_login_time;
        }
        if (response.last_logout_time != null)
        {
            this.last_logout_time = response.last_logout_time;
        }
        if (response.gtsx_acc != null)
        {
            this.gtsx_acc = response.gtsx_acc;
        }
        if (response.client_acc_type != null)
        {
            this.client_acc_type = response.client_acc_type;
        }
        if (response.price_entitlement != null)
        {
            this.price_entitlement = response.price_entitlement;
        }
        if (response.master_user != null)
        {
            this.master_user = response.master_user;
        }
        if (response.rtquotes != null)
        {
            this.rtquotes = response.rtquotes;
        }
        if (response.two_factor_mode != null)
        {
            this.two_factor_mode = response.two_factor_mode;
        }
        if (response.restrict_activation_setup != null)
        {
            this.restrict_activation_setup = response.restrict_activation_setup;
        }
        if (response.second_pwd_hints != null)
        {
            this.second_pwd_hints = response.second_pwd_hints;
        }
        if (response.random_code != null)
        {
            this.random_code = response.random_code;
        }
        if (response.swtoken_activate != null)
        {
            this.swtoken_activate = response.swtoken_activate;
        }
        if (response.swtoken_activation_date != null)
        {
            this.swtoken_activation_date = response.swtoken_activation_date;
        }
        if (response.swtoken_activate_expiry_date != null)
        {
            this.swtoken_activate_expiry_date = response.swtoken_activate_expiry_date;
        }
        if (response.account_name != null)
        {
            this.account_name = response.account_name;
        }
        if (response.msg_tag != null)
        {
            this.msg_tag = response.msg_tag;
        }
        if (response.default_acc != null)
        {
            this.default_acc = response.default_acc;
        }
        if (response.managed_clients != null)
        {
            this.managed_clients = response.managed_clients;
        }
        if (response.managed_clients_skipped != null)
        {
            this.managed_clients_skipped = response.managed_clients_skipped;
        }
        if (response.email != null)
        {
            this.email = response.email;
        }
        if (response.mobile != null)
        {
            this.mobile = response.mobile;
        }
        if (response.source_user_name != null)
        {
            this.source_user_name = response.source_user_name;
        }
    }

    /**
     * A non-empty default_acc wins; otherwise the first managed client's code is used. A null or
     * empty managed_clients list throws inside the try, and the method prints the stack trace and
     * returns null.
     */
    public String defaultClientAccountCode()
    {
        try
        {
            if (default_acc != null && !default_acc.equals(""))
            {
                return default_acc;
            }
            return managed_clients.get(0).client_acc_code;
        }
        catch (final Throwable t)
        {
            t.printStackTrace();
            return null;
        }
    }

    public boolean force_change_pwd()
    {
        try
        {
            return "true".equals(force_change_pwd.toLowerCase());
        }
        catch (final Throwable t)
        {
            return false;
        }
    }

    /**
     * Passes random_code first and code second to DebugLog.authToken, exactly as given, nulls
     * included.
     */
    public static String getAuthTokenWithCode(final String code, final String random_code)
    {
        return DebugLog.authToken(random_code, code);
    }

    public String getAuthTokenWithCode(final String code)
    {
        // Unlike the static overload, this one uses this response's random_code and replaces
        // either null with "" before building the token.
        return DebugLog.authToken((this.random_code != null) ? this.random_code : "", (code != null) ? code : "");
    }

    /**
     * Returns a constant regardless of any field; it is separate from defaultClientAccountCode,
     * which reads default_acc and managed_clients.
     */
    public String getDefaultClientAccCode()
    {
        return "USER01";
    }

    public String getSecond_pwd_hints()
    {
        return second_pwd_hints;
    }

    public String getSwtoken_activate()
    {
        return swtoken_activate;
    }

    public String getSwtoken_activate_expiry_date()
    {
        return swtoken_activate_expiry_date;
    }

    public String getSwtoken_activation_date()
    {
        return swtoken_activation_date;
    }

    public boolean isUserAuth()
    {
        return this.isUserAuth;
    }

    /**
     * Codes come out in list order, and null codes are kept as null entries. A null
     * managed_clients list throws in size() and yields an empty array.
     */
    public String[] managed_client_codes()
    {
        try
        {
            final ArrayList<String> codes = new ArrayList<String>();
            for (int i = 0; i < managed_clients.size(); i++)
            {
                codes.add(managed_clients.get(i).client_acc_code);
            }
            return codes.toArray(new String[codes.size()]);
        }
        catch (final Throwable t)
        {
            return new String[0];
        }
    }

    /**
     * Follows the same rules as managed_client_codes, but reads client_acc_name, so the two arrays
     * line up index for index.
     */
    public String[] managed_client_names()
    {
        try
        {
            final ArrayList<String> names = new ArrayList<String>();
            for (int i = 0; i < managed_clients.size(); i++)
            {
                names.add(managed_clients.get(i).client_acc_name);
            }
            return names.toArray(new String[names.size()]);
        }
        catch (final Throwable t)
        {
            return new String[0];
        }
    }

    /**
     * After this, both alert_change_pwd() and force_change_pwd() return false, because "n" is not
     * "true".
     */
    public void resetOnPasswordChanged()
    {
        alert_change_pwd = "N";
        force_change_pwd = "N";
    }

    /**
     * Returns the index of the first matching code, e.g. codes [A, B, A] searched for "A" give 0.
     * No match gives -1, and a null argument or null list throws inside the try and also gives -1.
     */
    public int selectedClientIndexByClientAccCode(final String clientAccCode)
    {
        try
        {
            for (int i = 0; i < managed_clients.size(); i++)
            {
                if (clientAccCode.equals(managed_clients.get(i).client_acc_code))
                {
                    return i;
                }
            }
            return -1;
        }
        catch (final Throwable t)
        {
            return -1;
        }
    }

    public void setIsUserAuth(final boolean isUserAuth)
    {
        this.isUserAuth = isUserAuth;
    }

    public void setSwtoken_activate(final String swtoken_activate)
    {
        this.swtoken_activate = swtoken_activate;
    }

    public void setSwtoken_activate_expiry_date(final String swtoken_activate_expiry_date)
    {
        this.swtoken_activate_expiry_date = swtoken_activate_expiry_date;
    }

    public void setSwtoken_activation_date(final String swtoken_activation_date)
    {
        this.swtoken_activation_date = swtoken_activation_date;
    }

    /**
     * True only for modes "A" and "P"; a null or any other mode gives false.
     */
    public boolean should2ndPasswordUpdateSupported()
    {
        try
        {
            if (two_factor_mode != null)
            {
                return two_factor_mode.equals(TwoFactorModeActiviateSecondPassword) || two_factor_mode.equals(TwoFactorModeSecondPassword);
            }

        }
        catch (final Throwable t)
        {
            t.printStackTrace();
        }
        return false;
    }

    public boolean shouldForceToSetupSetup2ndPassword()
    {
        // Requires restrict_activation_setup to be non-null, since nothing here catches the
        // exception, and it matches only the exact string "True".
        return this.restrict_activation_setup.equals("True");
    }

    /**
     * Covers the modes where the user types a code (second password, email or SMS) and excludes
     * "T" and "A".
     */
    public boolean shouldPromotFor2ndPasswordAuth()
    {
        if (two_factor_mode != null)
        {
            return two_factor_mode.equals(TwoFactorModeSecondPassword) || two_factor_mode.equals(TwoFactorModeEmail) || two_factor_mode.equals(TwoFactorModeSMS);
        }
        return false;
    }

    public boolean shouldPromotFor2ndPasswordAuthDialog()
    {
        if (two_factor_mode != null)
        {
            // True for any of the five non-"N" modes; "N", null or an unknown letter gives false.
            return two_factor_mode.equals(TwoFactorModeSecondPassword) || two_factor_mode.equals(TwoFactorModeEmail) || two_factor_mode.equals(TwoFactorModeSMS) || two_factor_mode.equals(TwoFactorModeToken) || two_factor_mode.equals(TwoFactorModeActiviateSecondPassword);
        }
        return false;
    }

    public boolean shouldPromptForSetup2ndPassword()
    {
        if (two_factor_mode != null)
        {
            // A null restrict_activation_setup counts as not restricted, and the match is
            // case-sensitive. For example, mode "A" with restrict "true" is not restricted, so the
            // method returns true.
            final boolean isRestricted = (restrict_activation_setup != null) && restrict_activation_setup.equals("True");
            return two_factor_mode.equals(TwoFactorModeActiviateSecondPassword) && !isRestricted;
        }
        return false;
    }

    public boolean shouldUse2ndPasswordAuth()
    {
        // Each should-use check below is true for exactly one mode letter and false when
        // two_factor_mode is null.
        return two_factor_mode != null && two_factor_mode.equals(TwoFactorModeSecondPassword);
    }

    public boolean shouldUseEmailAuthCode()
    {
        return two_factor_mode != null && two_factor_mode.equals(TwoFactorModeEmail);
    }

    public boolean shouldUseSMSAuthCode()
    {
        return two_factor_mode != null && two_factor_mode.equals(TwoFactorModeSMS);
    }

    public boolean shouldUseTokenAuth()
    {
        return two_factor_mode != null && two_factor_mode.equals(TwoFactorModeToken);
    }

    public boolean shouldUseTwoFactorModeActiviateSecondPassword()
    {
        return two_factor_mode != null && two_factor_mode.equals(TwoFactorModeActiviateSecondPassword);
    }

    @Override
    public void validate()
    {
        // The built message is not used further.
        final String message = "XMLApiResponseMessage " + client_auth_response.class;
    }
}
