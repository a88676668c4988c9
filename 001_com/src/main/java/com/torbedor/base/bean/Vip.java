package com.torbedor.base.bean;

import com.google.gson.annotations.SerializedName;

/** The user's VIP state: 1 while a VIP period runs, with its end (epoch ms). */
public class Vip {
    private int status;
    @SerializedName("expire_time")
    private long expireTime;

    public int getStatus() { return status; }

    public long getExpireTime() { return expireTime; }
}
