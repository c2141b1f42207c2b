package com.zentafen.m.common;

import com.zentafen.m.model.Account;

/**
 * The session: the signed-in account, read from and saved to SharedPreferences through Account.
 */
public class AppData {
    /**
     * Eager singleton. Access to the account is synchronized.
     */
    private static final AppData sInstance = new AppData();

    private Account mAccount;

    private AppData() {
    }

    public static AppData getInstance() {
        return sInstance;
    }

    /**
     * Never null: the stored account, or a logged-out one.
     */
    public synchronized Account getAccount() {
        // Loaded from SharedPreferences on first access only. Later calls return the cached
        // account.
        if (mAccount == null) {
            mAccount = Account.getFromSP();
            if (mAccount == null) {
                mAccount = new Account();
            }
        }
        return mAccount;
    }

    /**
     * @param account the new account; null logs out
     * @param persist also save it (null removes the stored one)
     */
    public synchronized void setAccount(Account account, boolean persist) {
        mAccount = account != null ? account : new Account();
        if (persist) {
            // Saves the argument as passed, so a logout stores null rather than the empty
            // in-memory account.
            Account.save2SP(account);
        }
    }
}
