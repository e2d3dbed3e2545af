/*
 * The home activity. Its layout holds a two-page ViewPager (page 0 the left content page, page 1
 * the home screen, shown first), an app drawer that desktop gestures open and close, and a search
 * panel inflated on first use. Torch commands arrive as local broadcasts or as an "action" extra
 * on the incoming intent, and both routes end in switchFlashlight. The left page is driven from
 * here through creation, show and hide on page changes, recolouring after a theme change, resume,
 * back presses and destroy.
 */
package com.welrovan.smart.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.diy.themepack.ThemePack;
import com.welrovan.smart.android.gesture.DesktopGestureListener;
import com.welrovan.smart.android.news.SearchTrendingLayout;
import com.welrovan.smart.android.search.utils.FlashlightController;
import com.welrovan.smart.android.widget.ContentLeftPage;

public class Launcher extends FragmentActivity implements DesktopGestureListener.DesktopGestureCallback {

    private AppDrawer appDrawer;

    private View mSearchPanel;

    private ViewPager mPager;
    private ContentLeftPage mLeftPage;
    /**
     * The same Runnable instance is handed to the left page at creation and on every show.
     */
    private final Runnable mAfterLeftPageShow = () -> { };
    /** The theme the left page has its colours from. */
    private ThemePack mTheme;

    private FlashlightController flashlight;

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach it;
     * the intent's action is the command itself.
     */
    private final BroadcastReceiver flashlightReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switchFlashlight(intent.getAction());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        appDrawer = findViewById(R.id.app_drawer);

        // two pages, the left page and the home screen, which is current at start
        mPager = findViewById(R.id.launcher_pager);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The pages are the pager's own children from the layout, so instantiating just
                // returns the existing child; destroyItem leaves them attached, so both pages stay
                // alive.
                return container.getChildAt(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Set before the listener is added, so starting on the home page fires no onPageSelected.
        mPager.setCurrentItem(1, false);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    mLeftPage.onShow(mAfterLeftPageShow);
                } else {
                    mLeftPage.onHide();
                }
            }
        });
        mLeftPage = findViewById(R.id.left_page);
        mLeftPage.onCreate(this, mAfterLeftPageShow);
        mTheme = ThemeHelper.get().getTheme();
        flashlight = new FlashlightController(this);
        IntentFilter filter = new IntentFilter(FlashlightController.ACTION_FLASH_ON);
        filter.addAction(FlashlightController.ACTION_FLASH_OFF);
        LocalBroadcastManager.getInstance(this).registerReceiver(flashlightReceiver, filter);
        // Handles a torch command carried by the creating intent; a missing extra is null and
        // changes nothing.
        switchFlashlight(getIntent().getStringExtra("action"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        switchFlashlight(intent.getStringExtra("action"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Compares by reference: ThemeHelper.init builds a new ThemePack, so any reload since the
        // last resume counts as a change and recolours the left page once.
        if (mTheme != ThemeHelper.get().getTheme()) {
            mTheme = ThemeHelper.get().getTheme();
            mLeftPage.resetColor(this);
        }
        mLeftPage.onResume();
    }

    @Override
    protected void onDestroy() {
        mLeftPage.destroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(flashlightReceiver);
        super.onDestroy();
    }

    /** From SDK 34 the lock screen's FlashlightController asks the Launcher to switch the torch. */
    private void switchFlashlight(String action) {
        if (FlashlightController.ACTION_FLASH_ON.equals(action)) {
            flashlight.toggleFlashlight(true);
        } else if (FlashlightController.ACTION_FLASH_OFF.equals(action)) {
            flashlight.toggleFlashlight(false);
        }
    }

    /** The up gestures open the app drawer, the down ones close it, a double tap toggles it. */
    @Override
    public boolean onDrawerGesture(Workspace workspace, DesktopGestureListener.Type type) {
        switch (type) {
            case SwipeUp:
            case SwipeUp2:
            case Unpinch:
                return showAppDrawer(true);
            case SwipeDown:
            case SwipeDown2:
            case Pinch:
                return showAppDrawer(false);
            default:
                // Every other gesture type toggles: it opens the drawer when it is not visible and
                // closes it when it is.
                return showAppDrawer(appDrawer.getVisibility() != View.VISIBLE);
        }
    }

    /** @return true when the drawer was opened or closed */
    private boolean showAppDrawer(boolean show) {
        // Already in the wanted state: nothing changes, and false tells the caller the gesture was
        // not used; e.g. a SwipeUp while the drawer is open returns false.
        if (show == (appDrawer.getVisibility() == View.VISIBLE)) {
            return false;
        }
        if (show) {
            // The app list is reloaded on every open, so installs and theme changes show up
            // without a restart.
            appDrawer.loadApps();
        }
        appDrawer.setVisibility(show ? View.VISIBLE : View.GONE);
        return true;
    }

    /** Shows the search panel with the trending searches; back closes it. */
    public void onSearchClick(View view) {
        ViewGroup root = findViewById(R.id.launcher_root);
        // Inflated, attached and created only once, then just shown again; the trending list is
        // refreshed on every click.
        if (mSearchPanel == null) {
            mSearchPanel = getLayoutInflater().inflate(R.layout.layout_search_panel, root, false);
            root.addView(mSearchPanel);
            ((SearchTrendingLayout) mSearchPanel.findViewById(R.id.search_trending)).create(this);
        }
        mSearchPanel.setVisibility(View.VISIBLE);
        ((SearchTrendingLayout) mSearchPanel.findViewById(R.id.search_trending)).update(false);
    }

    @Override
    public void onBackPressed() {
        if (mSearchPanel != null && mSearchPanel.getVisibility() == View.VISIBLE) {
            mSearchPanel.setVisibility(View.GONE);
            return;
        }
        // The left page only gets the key while it is the current page; true means it consumed it.
        if (mPager.getCurrentItem() == 0 && mLeftPage.handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }
}
