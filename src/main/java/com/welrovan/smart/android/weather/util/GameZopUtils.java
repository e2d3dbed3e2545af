package com.welrovan.smart.android.weather.util;

import android.app.Activity;
import android.widget.ImageView;

import com.welrovan.smart.android.settings.AppSettings;

/**
 * The GameZop game page and its banners, as the settings give them. With no setting the game page
 * is the GameZop home page and a banner's url is empty (the caller then shows its own drawable).
 */
public final class GameZopUtils {

    /** The GameZop page that the banners and the game's play-more button open. */
    public static final String KEY_GAME_URL = "gamezop_url";
    /**
     * The images of the banner and the floating icon; each may name its own page under its key
     * plus "_link".
     */
    public static final String KEY_BANNER = "gamezop_banner";
    public static final String KEY_ICON = "gamezop_icon";
    public static final String DEFAULT_GAME_URL = "https://www.gamezop.com/";

    /**
     * Chosen only by the url's ending; see getType.
     */
    public enum TYPE {IMAGE, GIF}

    public static final class Banner {
        private final String url;

        Banner(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public TYPE getType() {
            // Only the exact ending counts. "a.GIF" gives GIF, but "a.gif?x=1" gives IMAGE. An
            // empty url, as with no setting, gives IMAGE.
            return url.toLowerCase().endsWith(".gif") ? TYPE.GIF : TYPE.IMAGE;
        }
    }

    private GameZopUtils() {
    }

    public static String getAppGameUrl() {
        return AppSettings.get().getString(KEY_GAME_URL, DEFAULT_GAME_URL);
    }

    public static String getOptimalGameUrl(Activity activity) {
        return getAppGameUrl();
    }

    public static Banner loadBanner(ImageView view) {
        return load(view, KEY_BANNER);
    }

    public static Banner loadIcon(ImageView view) {
        return load(view, KEY_ICON);
    }

    /** The image the setting names; the view's tag becomes the page it opens, if one is set. */
    private static Banner load(ImageView view, String key) {
        // An empty link setting means no page.
        String link = AppSettings.get().getString(key + "_link", "");
        // The tag is set on every load, so a reused view loses a page from an earlier banner.
        view.setTag(link.isEmpty() ? null : link);
        // The url is "" when the setting is absent; the caller then shows its own drawable.
        return new Banner(AppSettings.get().getString(key, ""));
    }
}
