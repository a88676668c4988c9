package com.torbedor.app.account.api;

/** The signed-in account. */
public interface IAccount {
    String PATH = "/main/account/account/";

    /** The account's user name; "" for a guest. */
    String getName();

    boolean isVip();
}
