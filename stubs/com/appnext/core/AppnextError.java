/* Stand-in for Appnext's error (an ad service, not rebuilt). */
package com.appnext.core;

public class AppnextError {

    public static final String NO_ADS = "No Ads";

    private final String errorMessage;

    public AppnextError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorMessage;
    }
}
