package com.torbedor.app.account.api;

/** The signed-in (or visitor) account. */
public interface IAccount {
    String PATH = "/main/account/account/";

    /** The account name; empty when no account exists. */
    String getName();

    /** Whether the account has a VIP membership; an account without membership data has none. */
    default boolean isVip() {
        return false;
    }

    void addAccountStatusListener(IAccountStatusListener listener);

    void removeAccountStatusListener(IAccountStatusListener listener);

    /** An extra value stored on the account, or null. */
    <T> T getExtra(String key);
}
