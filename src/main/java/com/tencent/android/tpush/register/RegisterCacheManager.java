/*
 * Keeps three registration records (register state, device details and account result) in memory
 * and persists each to its own SharedPreferences file. Every public method first calls loadCaches
 * so all three are read from disk once, then changes one record and saves it. Saving writes
 * numbers unconditionally but skips null strings, so a string stored earlier stays on disk when
 * the new value is null. Each public method swallows any exception, so callers cannot tell whether
 * a write happened.
 */
package com.tencent.android.tpush.register;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * 注册相关缓存管理
 */
public class RegisterCacheManager {

    static String TAG = "RegisterCacheManager";
    /**
     * Created eagerly when the class is initialised, so getInstance always returns this one object
     * and needs no locking.
     */
    private static RegisterCacheManager INSTANCE = new RegisterCacheManager();

    /**
     * volatile lets loadCaches check these fields without a lock and still see a fully built cache
     * that another thread assigned.
     */
    private volatile RegisterStateCache stateCache;
    private volatile DeviceCache deviceCache;
    private volatile AccountCache accountCache;

    public static RegisterCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Uses double-checked locking per field on the class lock: two threads making the first call
     * at the same time load each cache only once, and later calls skip the lock entirely. Each
     * field is handled independently, so a cache still null after a failed load is retried on the
     * next call.
     */
    private void loadCaches(Context ctx) {
        if (stateCache == null) {
            synchronized (RegisterCacheManager.class) {
                if (stateCache == null) {
                    stateCache = RegisterStateCache.load(ctx);
                }
            }
        }
        if (deviceCache == null) {
            synchronized (RegisterCacheManager.class) {
                if (deviceCache == null) {
                    deviceCache = DeviceCache.load(ctx);
                }
            }
        }
        if (accountCache == null) {
            synchronized (RegisterCacheManager.class) {
                if (accountCache == null) {
                    accountCache = AccountCache.load(ctx);
                }
            }
        }
    }

    /**
     * Only succeed changes; lastRegisterTime and registerMd5 are written back with whatever values
     * were loaded from disk.
     */
    public void markRegistered(Context ctx) {
        try {
            loadCaches(ctx);
            stateCache.succeed = true;
            stateCache.save(ctx);
        } catch (Exception e) {
        }
    }

    public void markUnregistered(Context ctx) {
        try {
            loadCaches(ctx);
            stateCache.succeed = false;
            stateCache.save(ctx);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the account record wholesale instead of merging. For example, an intent carrying
     * accId 5 and no "data" extra makes the in-memory record hold 5 and null, while the file gets
     * ACCESS_ID 5 and keeps its previous TOKEN string.
     */
    public void saveAccount(Context ctx, Intent intent) {
        try {
            loadCaches(ctx);
            accountCache = AccountCache.fromIntent(intent);
            accountCache.save(ctx);
        } catch (Exception e) {
        }
    }

    /**
     * Overwrites all eight device fields in memory; a null string argument clears the field in
     * memory but leaves the previously stored value in the file until the next load, so memory and
     * disk can disagree.
     */
    public void saveDevice(Context ctx, long accessId, String deviceId, String account, String ticket, short ticketType, String token, int pushChannel, String otherPushToken) {
        try {
            loadCaches(ctx);
            deviceCache.accessId = accessId;
            deviceCache.deviceId = deviceId;
            deviceCache.account = account;
            deviceCache.ticket = ticket;
            deviceCache.ticketType = ticketType;
            deviceCache.token = token;
            deviceCache.pushChannel = pushChannel;
            deviceCache.otherPushToken = otherPushToken;
            deviceCache.save(ctx);
        } catch (Exception e) {
        }
    }

    /**
     * 注册状态
     */
    private static class RegisterStateCache {

        private boolean succeed;
        private long lastRegisterTime;
        private String registerMd5;

        /**
         * Mode 0 is Context.MODE_PRIVATE; missing keys yield false, 0 and null, matching a device
         * that never registered.
         */
        private static RegisterStateCache load(Context ctx) {
            SharedPreferences sp = ctx.getSharedPreferences(RdKeys.PREFS_NAME, 0);
            RegisterStateCache cache = new RegisterStateCache();
            cache.succeed = sp.getBoolean(RdKeys.SUCCEED_KEY, false);
            cache.lastRegisterTime = sp.getLong(RdKeys.LAST_REGISTER_TIME_KEY, 0L);
            cache.registerMd5 = sp.getString(RdKeys.REGISTER_MD5_KEY, null);
            return cache;
        }

        /**
         * apply() updates the in-memory preferences at once and writes to disk in the background
         * without reporting failure; a null registerMd5 is skipped, so a stored hash is never
         * removed here.
         */
        private void save(Context ctx) {
            SharedPreferences.Editor editor = ctx.getSharedPreferences(RdKeys.PREFS_NAME, 0).edit();
            editor.putBoolean(RdKeys.SUCCEED_KEY, succeed);
            editor.putLong(RdKeys.LAST_REGISTER_TIME_KEY, lastRegisterTime);
            if (registerMd5 != null) {
                editor.putString(RdKeys.REGISTER_MD5_KEY, registerMd5);
            }
            editor.apply();
        }

        /**
         * All three keys live in the preference file named PREFS_NAME; renaming any string orphans
         * data already stored under the old name.
         */
        private static class RdKeys {
            private static String SUCCEED_KEY = "com.tencent.tpush.RD.SUCCEED";
            private static String LAST_REGISTER_TIME_KEY = "com.tencent.tpush.RD.LAST_REGISTER_TM";
            private static String REGISTER_MD5_KEY = "com.tencent.tpush.RD.REGISTER_MD5";
            private static String PREFS_NAME = "com.tencent.tpush.RD";
        }
    }

    /**
     * 设备信息
     */
    private static class DeviceCache {

        private long accessId;
        private String deviceId;
        private String account;
        private String ticket;
        private short ticketType;
        private String token;
        private int pushChannel;
        private String otherPushToken;

        /**
         * Missing keys give -1 for accessId and ticketType but 0 for pushChannel.
         */
        private static DeviceCache load(Context ctx) {
            DeviceCache cache = new DeviceCache();
            SharedPreferences sp = ctx.getSharedPreferences(RfhdKeys.PREFS_NAME, 0);
            cache.accessId = sp.getLong(RfhdKeys.ACCESS_ID_KEY, -1L);
            cache.deviceId = sp.getString(RfhdKeys.DEVICE_ID_KEY, null);
            cache.account = sp.getString(RfhdKeys.ACCOUNT_KEY, null);
            cache.ticket = sp.getString(RfhdKeys.TICKET_KEY, null);
            // ticketType is stored as an int and narrowed back to short here; the -1 default
            // survives the cast unchanged.
            cache.ticketType = (short) sp.getInt(RfhdKeys.TICKET_TYPE_KEY, -1);
            cache.token = sp.getString(RfhdKeys.TOKEN_KEY, null);
            cache.pushChannel = sp.getInt(RfhdKeys.PUSH_CHANNEL_KEY, 0);
            cache.otherPushToken = sp.getString(RfhdKeys.OTHER_PUSH_TOKEN_KEY, null);
            return cache;
        }

        private void save(Context ctx) {
            SharedPreferences.Editor editor = ctx.getSharedPreferences(RfhdKeys.PREFS_NAME, 0).edit();
            editor.putLong(RfhdKeys.ACCESS_ID_KEY, accessId);
            if (deviceId != null) {
                editor.putString(RfhdKeys.DEVICE_ID_KEY, deviceId);
            }
            if (account != null) {
                editor.putString(RfhdKeys.ACCOUNT_KEY, account);
            }
            if (ticket != null) {
                editor.putString(RfhdKeys.TICKET_KEY, ticket);
            }
            // The short is widened to int for storage, which load reverses.
            editor.putInt(RfhdKeys.TICKET_TYPE_KEY, ticketType);
            if (token != null) {
                editor.putString(RfhdKeys.TOKEN_KEY, token);
            }
            editor.putInt(RfhdKeys.PUSH_CHANNEL_KEY, pushChannel);
            if (otherPushToken != null) {
                editor.putString(RfhdKeys.OTHER_PUSH_TOKEN_KEY, otherPushToken);
            }
            editor.apply();
        }

        private static class RfhdKeys {
            private static String ACCESS_ID_KEY = "com.tencent.tpush.RFHD.ACCESS_ID";
            private static String DEVICE_ID_KEY = "com.tencent.tpush.RFHD.DEVICE_ID";
            private static String ACCOUNT_KEY = "com.tencent.tpush.RFHD.ACCOUNT";
            private static String TICKET_KEY = "com.tencent.tpush.RFHD.TICKET";
            private static String TICKET_TYPE_KEY = "com.tencent.tpush.RFHD.TICKET_TYPE";
            private static String TOKEN_KEY = "com.tencent.tpush.RFHD.TOKEN";
            private static String PUSH_CHANNEL_KEY = "com.tencent.tpush.RFHD.PUSH_CHANNEL";
            private static String OTHER_PUSH_TOKEN_KEY = "com.tencent.tpush.RFHD.OTHER_PUSH_TOKEN";
            private static String PREFS_NAME = "com.tencent.tpush.RFHD";
        }
    }

    /**
     * Holds the account result either built from intent extras or read back from its own
     * preference file, with the same fields in both paths.
     */
    private static class AccountCache {
        private long accId;
        private String data;
        private int flag;
        private int code;
        private int operation;
        private long otherPushType;
        private String otherPushToken;

        /**
         * A null intent returns Java defaults (0 and null), unlike an intent lacking an extra,
         * which gets -1 for numeric fields and null for strings.
         */
        private static AccountCache fromIntent(Intent intent) {
            AccountCache cache = new AccountCache();
            if (intent != null) {
                cache.accId = intent.getLongExtra("accId", -1L);
                cache.data = intent.getStringExtra("data");
                cache.flag = intent.getIntExtra("flag", -1);
                cache.code = intent.getIntExtra("code", -1);
                cache.operation = intent.getIntExtra("operation", -1);
                cache.otherPushType = intent.getLongExtra("otherPushType", -1L);
                cache.otherPushToken = intent.getStringExtra("otherPushToken");
            }
            return cache;
        }

        private static AccountCache load(Context ctx) {
            AccountCache cache = new AccountCache();
            SharedPreferences sp = ctx.getSharedPreferences(RtrdKeys.PREFS_NAME, 0);
            cache.accId = sp.getLong(RtrdKeys.ACCESS_ID_KEY, -1L);
            // The data field is stored and loaded under the TOKEN key, so both places must use the
            // same key.
            cache.data = sp.getString(RtrdKeys.TOKEN_KEY, null);
            cache.flag = sp.getInt(RtrdKeys.FLAG_KEY, -1);
            cache.code = sp.getInt(RtrdKeys.RESPONSE_CODE_KEY, -1);
            cache.operation = sp.getInt(RtrdKeys.OPERATION_KEY, -1);
            cache.otherPushType = sp.getLong(RtrdKeys.OTHER_PUSH_TYPE_KEY, -1L);
            cache.otherPushToken = sp.getString(RtrdKeys.OTHER_PUSH_TOKEN_KEY, null);
            return cache;
        }

        /**
         * Numeric fields are always written, so -1 defaults from an intent without those extras
         * overwrite stored values, while null data or otherPushToken keep the old stored strings.
         */
        private void save(Context ctx) {
            SharedPreferences.Editor editor = ctx.getSharedPreferences(RtrdKeys.PREFS_NAME, 0).edit();
            editor.putLong(RtrdKeys.ACCESS_ID_KEY, accId);
            if (data != null) {
                editor.putString(RtrdKeys.TOKEN_KEY, data);
            }
            editor.putInt(RtrdKeys.FLAG_KEY, flag);
            editor.putInt(RtrdKeys.RESPONSE_CODE_KEY, code);
            editor.putInt(RtrdKeys.OPERATION_KEY, operation);
            editor.putLong(RtrdKeys.OTHER_PUSH_TYPE_KEY, otherPushType);
            if (otherPushToken != null) {
                editor.putString(RtrdKeys.OTHER_PUSH_TOKEN_KEY, otherPushToken);
            }
            editor.apply();
        }

        /**
         * Keys for the account preference file; like the other key holders, changing these strings
         * leaves previously saved values unreadable.
         */
        static class RtrdKeys {
            private static String ACCESS_ID_KEY = "com.tencent.tpush.RTRD.ACCESS_ID";
            private static String TOKEN_KEY = "com.tencent.tpush.RTRD.TOKEN";
            private static String FLAG_KEY = "com.tencent.tpush.RTRD.FLAG";
            private static String RESPONSE_CODE_KEY = "com.tencent.tpush.RTRD.RESPONSE_CODE";
            private static String OPERATION_KEY = "com.tencent.tpush.RTRD.OPERATION";
            private static String OTHER_PUSH_TYPE_KEY = "com.tencent.tpush.RTRD.OTHER_PUSH_TYPE";
            private static String OTHER_PUSH_TOKEN_KEY = "com.tencent.tpush.RTRD.OTHER_PUSH_TOKEN";
            private static String PREFS_NAME = "com.tencent.tpush.RTRD";
        }
    }
}
