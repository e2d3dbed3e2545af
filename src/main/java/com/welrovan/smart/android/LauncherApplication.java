package com.welrovan.smart.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.diy.Tool;
import com.welrovan.smart.android.dytheme.db.Helper;
import com.welrovan.smart.android.dytheme.repository.DyThemeRepository;
import com.welrovan.smart.android.screenlock.LockService;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;
import com.welrovan.smart.android.utils.AppOpenManager;

/**
 * Sets up settings, the theme and the lock screen at process start, and decides whether ads show.
 */
public class LauncherApplication extends Application {

    /**
     * The paid edition of this launcher; when it is installed the free one shows no ads or games.
     */
    public static final String PRO_PACKAGE = "com.welrovan.smart.android.pro";

    public static boolean isProInstalled;

    private AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // AppSettings must come first: ThemeHelper.init reads the theme name from it.
        AppSettings.initInstance(this);
        ThemeHelper.init(this);
        DyThemeRepository.loadAppliedTheme(this);
        Helper.insertMasters(this);
        // Checked once per process; installing or removing the pro app is seen only after a
        // restart.
        isProInstalled = Tool.isPackageInstalled(this, PRO_PACKAGE);
        // Must precede LockSetting.get() below.
        LockSetting.init(this);
        if (LockSetting.get().isLockScreenEnable()) {
            startService(new Intent(this, LockService.class));
        }
    }

    /**
     * Shows the app-open ad over the listener's activity when one is loaded (ads only without the pro
     * app); the listener hears whether one was shown.
     */
    public boolean showOpenAd(AppOpenManager.OnAdDismissListener listener) {
        // The listener hears false at once, so the caller does not wait for an ad.
        if (!LAUNCHER_SHOW_ADS()) {
            listener.adShowed(false);
            return false;
        }
        // Made on the first request that may show an ad.
        if (appOpenManager == null) {
            appOpenManager = new AppOpenManager(this);
        }
        return appOpenManager.showAdIfAvailable(listener);
    }

    /**
     * Every ad and game check comes down to the pro app being absent.
     */
    public static boolean LAUNCHER_SHOW_ADS() {
        return !isProInstalled;
    }

    public static boolean SHOW_ADMOB() {
        return LAUNCHER_SHOW_ADS();
    }

    public static boolean showGameZop(Context context) {
        return !isProInstalled;
    }
}
