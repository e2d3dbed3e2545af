package com.welrovan.smart.android;

import com.welrovan.smart.android.settings.AppSettings;

import java.io.IOException;

import stubserver.StubServer;

/** Starts the stand-in server (stubs/) and points the app's server settings at it. */
public final class StubServers {

    private StubServers() {
    }

    /**
     * All three settings get the same base url, which is also returned. Call this before building
     * views that load from these servers.
     */
    public static String pointSettingsAtStubServer() throws IOException {
        String url = StubServer.start();
        AppSettings settings = AppSettings.get();
        settings.setString(AppSettings.KEY_NEWS_SERVER, url);
        settings.setString(AppSettings.KEY_TRENDS_SERVER, url);
        settings.setString(AppSettings.KEY_THEME_SERVER, url);
        return url;
    }
}
