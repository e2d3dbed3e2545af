/* Stand-in for Appnext's banner sizes (an ad service, not rebuilt). */
package com.appnext.banners;

public enum BannerSize {
    BANNER
}
