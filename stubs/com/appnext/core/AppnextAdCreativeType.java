/* Stand-in for Appnext's kind of ad creative (an ad service, not rebuilt; the stand-in loads none). */
package com.appnext.core;

public enum AppnextAdCreativeType {
}
