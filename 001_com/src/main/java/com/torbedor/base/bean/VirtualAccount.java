/*
 * Gson fills totalAmount from "total_amount"; it stays 0 when that key is absent.
 */
package com.torbedor.base.bean;

import com.google.gson.annotations.SerializedName;

/** The user's coin balance. */
public class VirtualAccount {
    @SerializedName("total_amount")
    private int totalAmount;

    public int getTotalAmount() { return totalAmount; }
}
