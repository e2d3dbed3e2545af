/*
 * Adds ads to the theme detail screen. After the parent class builds its views, this code fills
 * the ad_parent container with a banner and asks the application to show an app-open ad. AdMob is
 * tried first when both the application flag and the ThemesActivity flag allow it, and an AdMob
 * load failure swaps in an AppNext banner. Otherwise AppNext is used straight away. The two banner
 * fields and bannerParentLayout are shared by these steps, and onDestroy releases whichever banner
 * exists.
 */
package com.welrovan.smart.android.settings.ui;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ironsource.sdk.utils.SDKUtils;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.dytheme.DyThemeDetailActivity;
import com.welrovan.smart.android.utils.AppOpenManager;

public class ThemeDetailActivity extends DyThemeDetailActivity {
    private BannerView mBannerAppNext;
    private AdView mBannerAdmob;
    private FrameLayout bannerParentLayout;

    @Override
    protected void setViews() {
        // The parent must build the layout first, so that R.id.ad_parent can be found by
        // loadBanner.
        super.setViews();
        loadBanner();
        // This runs after loadBanner because it reads the bannerParentLayout that loadBanner
        // assigns.
        initSplashAd();
    }

    @Override
    protected void onDestroy() {
        // Each banner is checked for null because either may never have been created, and the
        // AdMob field is cleared after a fallback.
        if (mBannerAppNext != null)
            mBannerAppNext.destroy();
        if (mBannerAdmob != null)
            mBannerAdmob.destroy();
        super.onDestroy();
    }

    private void initSplashAd() {
        System.out.println("initSplashAd :");
        // The app-open ad is requested only when the container was found and the application is a
        // LauncherApplication.
        if (bannerParentLayout != null) {
            Application application = getApplication();

            if (!(application instanceof LauncherApplication)) {
                System.out.println("returned :");
                return;
            }

            ((LauncherApplication) application).showOpenAd(new AppOpenManager.OnAdDismissListener() {

                @Override
                public void onAdDismissed() {
                    System.out.println("onAdDismissed :");
                }

                @Override
                public void adShowed(boolean showed) {
                    System.out.println("adShowed :");
                }

                @Override
                public Activity getActivity() {
                    // This listener hands the activity to the app-open manager as the screen to
                    // show on; its other callbacks only log.
                    return ThemeDetailActivity.this;
                }
            });
        }
    }

    private void loadBanner() {

        bannerParentLayout = findViewById(R.id.ad_parent);

        // The container is cleared before the ads flag is checked, so it ends up empty when ads
        // are off and never stacks banners on a repeat call.
        bannerParentLayout.removeAllViews();
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return;
        }
        if (LauncherApplication.SHOW_ADMOB() && ThemesActivity.shouldShowAdMobBanner()) {
            try {
                mBannerAdmob = new AdView(this);
                // The 16dp top padding is used only for AdMob; the AppNext path resets the padding
                // to zero.
                int padding = SDKUtils.dpToPx(16);

                AdSize adaptiveSize = getAdSize();
                mBannerAdmob.setAdSize(adaptiveSize);
                mBannerAdmob.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

                bannerParentLayout.setPadding(0, padding, 0, 0);
                bannerParentLayout.addView(mBannerAdmob, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

                mBannerAdmob.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The load result is passed to ThemesActivity, which also supplies the
                        // shouldShowAdMobBanner check above.
                        ThemesActivity.setAdMobBannerLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int adError) {
                        super.onAdFailedToLoad(adError);
                        ThemesActivity.setAdMobBannerError();
                        // fall back to the AppNext banner when AdMob fails
                        ThemeDetailActivity.this.runOnUiThread(() -> {
                            ThemeDetailActivity.this.bannerParentLayout.removeAllViews();
                            if (mBannerAdmob != null) {
                                mBannerAdmob.destroy();
                            }
                            mBannerAdmob = null;
                            loadAppNextBanner();
                        });

                    }

                });
                AdRequest adRequest = new AdRequest.Builder().build();

                mBannerAdmob.loadAd(adRequest);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            loadAppNextBanner();
        }
    }

    private AdSize getAdSize() {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;
        // The pixel width is converted to dp. For example, 1080 px at density 2.75 gives 392.7,
        // which is truncated to 392 and used for the anchored adaptive size.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

    }

    private void loadAppNextBanner() {
        // Clearing again removes any failed AdMob view, and the ads flag is checked once more
        // before AppNext is created.
        bannerParentLayout.removeAllViews();
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return;
        }

        mBannerAppNext = new BannerView(this);

        mBannerAppNext.setPlacementId("YOUR_APPNEXT_PLACEMENT_ID");
        mBannerAppNext.setBannerSize(BannerSize.BANNER);
        mBannerAppNext.setBannerListener(new BannerListener() {
            @Override
            public void onError(AppnextError appnextError) {
                super.onError(appnextError);
                // On error the container is emptied so no blank banner stays, but the view is
                // still held and destroyed in onDestroy.
                ThemeDetailActivity.this.bannerParentLayout.removeAllViews();
            }

            @Override
            public void onAdLoaded(String s, AppnextAdCreativeType appnextAdCreativeType) {
                super.onAdLoaded(s, appnextAdCreativeType);
            }
        });
        mBannerAppNext.loadAd(new BannerAdRequest());
        bannerParentLayout.setPadding(0, 0, 0, 0);
        // Color 0 is fully transparent ARGB, so no background shows around the AppNext banner.
        bannerParentLayout.setBackgroundColor(0);
        bannerParentLayout.addView(mBannerAppNext, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }

}
