/* Stand-in for the Taboola SDK's publisher settings (see Taboola.java). */
package com.taboola.android;

public class TBLPublisherInfo {

    public TBLPublisherInfo(String publisherName) {
    }
}
