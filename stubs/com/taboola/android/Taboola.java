/*
 * Stand-in for the Taboola SDK (an ad and recommendation service, not rebuilt): only the members
 * the news code calls. It serves no ads and no recommendations.
 */
package com.taboola.android;

public final class Taboola {

    private Taboola() {
    }

    /**
     * Sets nothing up, unlike Taboola.
     */
    public static void init(TBLPublisherInfo publisherInfo) {
    }

    public static TBLClassicPage getClassicPage(String pageUrl, String pageType) {
        return new TBLClassicPage();
    }
}
