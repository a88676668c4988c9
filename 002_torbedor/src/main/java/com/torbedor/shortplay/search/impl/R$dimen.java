/*
 * Maps each named dimension to the integer identifier that Android resource lookups take, as
 * compile-time constants on a holder class that cannot be instantiated.
 */
package com.torbedor.shortplay.search.impl;

public final class R$dimen {
  /**
   * Every value here has top byte 0x73 and type byte 0x05; only the low 16 bits differ, and they
   * rise as the names sort as text.
   */
  public static final int cardview_compat_inset_shadow=0x73050000;
  public static final int cardview_default_elevation=0x73050001;
  public static final int cardview_default_radius=0x73050002;
  /**
   * Text order puts dp_10 to dp_19 (0x73050006 to 0x7305000f) between dp_1 and dp_2 (0x73050010),
   * so a size's ID cannot be derived from dp_1 plus an offset.
   */
  public static final int dp_1=0x73050005;
  public static final int dp_10=0x73050006;
  public static final int dp_11=0x73050007;
  public static final int dp_12=0x73050008;
  public static final int dp_13=0x73050009;
  public static final int dp_14=0x7305000a;
  public static final int dp_15=0x7305000b;
  public static final int dp_16=0x7305000c;
  public static final int dp_17=0x7305000d;
  public static final int dp_18=0x7305000e;
  public static final int dp_19=0x7305000f;
  public static final int dp_2=0x73050010;
  public static final int dp_20=0x73050011;
  public static final int dp_22=0x73050012;
  public static final int dp_23=0x73050013;
  public static final int dp_24=0x73050014;
  public static final int dp_25=0x73050015;
  public static final int dp_26=0x73050016;
  public static final int dp_28=0x73050017;
  public static final int dp_3=0x73050018;
  public static final int dp_30=0x73050019;
  public static final int dp_31=0x7305001a;
  public static final int dp_34=0x7305001b;
  public static final int dp_36=0x7305001c;
  public static final int dp_38=0x7305001e;
  public static final int dp_4=0x7305001f;
  public static final int dp_40=0x73050020;
  public static final int dp_44=0x73050021;
  public static final int dp_5=0x73050022;
  public static final int dp_55=0x73050023;
  public static final int dp_6=0x73050024;
  public static final int dp_60=0x73050025;
  public static final int dp_7=0x73050026;
  public static final int dp_8=0x73050027;
  public static final int dp_9=0x73050029;
  public static final int vest_dimen_def_retry_width=0x7305003c;
  public static final int vest_dimen_width_cover_stroke=0x7305003d;

  /**
   * Private, so no instance can be made.
   */
  private R$dimen() {
  }
}
