package com.welrovan.smart.android.diy.themepack;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the image names of an appfilter tag such as {@code <iconback img1="back1" img2="back2"/>}.
 */
public final class CustomIconUtils {

    private CustomIconUtils() {
    }

    /** The values of the tag's img1, img2... attributes, in order. */
    public static List<String> getBaseImg(XmlPullParser xpp) {
        List<String> images = new ArrayList<>();
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            // Any attribute whose name starts with "img" counts, in tag order: img1="back1"
            // img2="back2" gives [back1, back2]. The parser must be on a start tag.
            if (xpp.getAttributeName(i).startsWith("img")) {
                images.add(xpp.getAttributeValue(i));
            }
        }
        return images;
    }

    /** The tag's first image (an exception when it has none). */
    public static String getImg(XmlPullParser xpp) {
        // Throws IndexOutOfBoundsException when the tag has no img attribute.
        return getBaseImg(xpp).get(0);
    }
}
