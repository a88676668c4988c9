package com.torbedor.app.account.api;

/** The signed-in (or visitor) account. */
public interface IAccount {
    String PATH = "/main/account/account/";

    /** The account name; empty when no account exists. */
    String getName();

    void addAccountStatusListener(IAccountStatusListener listener);

    void removeAccountStatusListener(IAccountStatusListener listener);

    void addAccountPropertyChangedListener(IAccountPropertyChangedListener listener);

    void removeAccountPropertyChangedListener(IAccountPropertyChangedListener listener);

    /** An extra value stored on the account, or null. */
    <T> T getExtra(String key);

    /** Whether the account has an active membership. */
    boolean isVip();
}
