package com.torbedor.ireader.zyadsdk.ads.model;

/** The parameters of an API ad load: the ad position and the book it shows in. */
public class LoadApiAdParams {
    public String adPos;
    public String bookId;
}
