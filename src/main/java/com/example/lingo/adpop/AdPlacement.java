/*
 * Configuration for one ad slot, pairing the AdItem to show with its display rules such as
 * probability, interval, daily cap, delay, duration and position. The constructor stores each
 * argument as given, with no validation. The constants list the slot keys and position values.
 */
package com.example.lingo.adpop;

/**
 * 广告位配置。
 */
public class AdPlacement {
    public static final String SPLASH = "splash";
    public static final String INTERSTITIAL = "interstitial";
    public static final String BANNER = "banner";

    /**
     * Position strings offered for the position field; the constructor does not limit position to
     * these two.
     */
    public static final String POSITION_TOP = "top";
    public static final String POSITION_BOTTOM = "bottom";

    public final String key;
    public final boolean enabled;
    /**
     * Stored unchanged, so nothing here keeps it within 0 to 1.
     */
    public final double probability;
    public final long minIntervalHours;
    public final int dailyCap;
    public final long delayMs;
    public final int durationSec;
    public final String position;
    public final AdItem ad;

    public AdPlacement(String key, boolean enabled, double probability, long minIntervalHours,
                       int dailyCap, long delayMs, int durationSec, String position, AdItem ad) {
        this.key = key;
        this.enabled = enabled;
        this.probability = probability;
        this.minIntervalHours = minIntervalHours;
        this.dailyCap = dailyCap;
        this.delayMs = delayMs;
        this.durationSec = durationSec;
        this.position = position;
        this.ad = ad;
    }
}
