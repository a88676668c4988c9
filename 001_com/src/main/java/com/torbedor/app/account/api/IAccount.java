package com.torbedor.app.account.api;

/** The signed-in (or visitor) user. */
public interface IAccount {

    /** Where the app registers its account with the router. */
    String PATH = "/main/account/account/";

    /** The user name the server knows this user by. */
    String getName();
}
