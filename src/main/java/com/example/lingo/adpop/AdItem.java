/*
 * Holds one ad's text, image and link fields, all assigned without checks, so any of them may be
 * null. The banner and the dialog treat a null or empty badge, title, subtitle or image URL as
 * absent.
 */
package com.example.lingo.adpop;

/**
 * 单条广告数据。
 */
public class AdItem {
    public final String id;
    public final String placement;
    public final String badge;
    public final String title;
    public final String subtitle;
    public final String imageUrl;
    public final String landingUrl;

    public AdItem(String id, String placement, String badge, String title, String subtitle,
                  String imageUrl, String landingUrl) {
        this.id = id;
        this.placement = placement;
        this.badge = badge;
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.landingUrl = landingUrl;
    }
}
