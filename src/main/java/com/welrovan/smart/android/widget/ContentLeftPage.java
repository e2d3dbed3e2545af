/*
 * The launcher's left-hand page shows either a game layout inside a scroll view or a news list,
 * and cross-fades between the two. init inflates the children, and onCreate must run next. It
 * binds the child views, sets up the news, game and game-banner floating buttons, and picks the
 * starting mode from the persisted "_pref_left_mode" ordinal. onShow, onHide, onResume and
 * resetScroll then act on whichever layout matches mCurrentMode. News mode is skipped or left for
 * game mode when the pro flag is set, the SDK is below Lollipop or the network is unavailable.
 */
package com.welrovan.smart.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.common.ExtensionKt;
import com.welrovan.smart.android.diy.Tool;
import com.welrovan.smart.android.news.FloatingActionButton;
import com.welrovan.smart.android.news.FullNewsActivity;
import com.welrovan.smart.android.news.IOnNewsLayoutListener;
import com.welrovan.smart.android.news.NewsListLayout;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.ui.SettingsActivity;
import com.welrovan.smart.android.snakegame.IGameLayout;
import com.welrovan.smart.android.weather.util.GameZopUtils;

public class ContentLeftPage extends FrameLayout {

    /**
     * The ordinals are stored in "_pref_left_mode" (GAME is 0, NEWS is 1), so reordering these
     * constants changes what saved values mean.
     */
    public enum MODE {GAME, NEWS}

    private MODE mCurrentMode = MODE.GAME;
    /**
     * This is true from the start of a cross-fade until its end callback. Both switch handlers
     * check it, so a second switch cannot begin during a fade.
     */
    private volatile boolean animating = false;

    public ContentLeftPage(Context context) {
        this(context, null);
    }

    public ContentLeftPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentLeftPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The children are only inflated here. The fields below stay null until onCreate looks
        // them up.
        inflate(getContext(), R.layout.layout_game_legacy, this);
    }

    /**
     * Outside game mode this returns false without touching gameLayout. In game mode it depends on
     * onCreate having set gameLayout.
     */
    public boolean isGamePlaying() {
        if (mCurrentMode == MODE.GAME) {
            return gameLayout.isGamePlaying();
        }
        return false;
    }

    /**
     * This passes the back press to the game layout, so it also needs onCreate to have run.
     */
    public boolean handleBackPress() {
        return gameLayout.onBackPressed();
    }

    /**
     * Cross-fades over 500 ms: inView goes from alpha 0 to 1 while outView goes from 1 to 0, and
     * both animate together.
     */
    private void animateShowHide(final View inView, final View outView) {
        animating = true;
        inView.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator inAnimation = ObjectAnimator.ofFloat(inView, View.ALPHA, 0f, 1f);
        ObjectAnimator outAnimation = ObjectAnimator.ofFloat(outView, View.ALPHA, 1f, 0f);
        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The alpha is reset before hiding, so a later plain setVisibility(VISIBLE) shows
                // the view fully opaque rather than transparent.
                outView.setAlpha(1f);
                outView.setVisibility(View.GONE);
                animating = false;
            }

        });
        set.setDuration(500);
        set.playTogether(inAnimation, outAnimation);
        set.start();
    }

    /**
     * The game URL opens only when a network is available; otherwise the user gets a short "no
     * internet" toast.
     */
    private static void openGameZop(Activity activity, String gameUrl) {
        if (Utilities.isNetworkAvailable(activity)) {
            FullNewsActivity.openGameZop(gameUrl, activity);
        } else {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    private @Nullable
    NestedScrollView scroll;

    private @Nullable
    IGameLayout gameLayout;

    private ThemesLayout mThemesLayout;
    private @Nullable
    NewsListLayout mNewsLayout;
    private @Nullable
    FloatingActionButton mFabToNews;
    /**
     * This is set only when onCreate enables the game banner, and updateContent does nothing while
     * it is false.
     */
    private         boolean isVisible = false;

    /**
     * Looks up the child views, so it needs the inflation done by init. afterShow is handed on to
     * whichever layout is shown first and to later mode switches.
     */
    public void onCreate(final Launcher context, Runnable afterShow) {
        mNewsLayout = findViewById(R.id.news_layout);
        gameLayout = findViewById(R.id.game_layout);
        gameLayout.initView(context);
        mThemesLayout = findViewById(R.id.layout_themes);
        scroll = findViewById(R.id.scroll_page);

        int height = ExtensionKt.getStatusBarHeight(context);
        // The news list is padded by the status bar height, and the game side's status view gets
        // the same height, so neither page draws under the status bar.
        mNewsLayout.setPadding(0, height, 0, 0);

        mFabToNews = findViewById(R.id.fab_to_news);
        View statusView = findViewById(R.id.status_view);
        statusView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        FrameLayout.LayoutParams fabLp = (LayoutParams) mFabToNews.getLayoutParams();
        // The margin is 64 dp when the window has soft navigation keys and 16 dp otherwise. Both
        // switch buttons share this same params object.
        fabLp.bottomMargin = Tool.dp2px(Utilities.hasSoftKeys(context.getWindowManager()) ? 64 : 16, context);
        View banner = findViewById(R.id.gamaezop_banner);
        if (LauncherApplication.showGameZop(context.getApplicationContext())) {
            findViewById(R.id.im_gamaezop_banner).setOnClickListener((v) -> {
                // A String tag on the view is used as the URL; otherwise the default game URL is
                // used. An empty URL does nothing.
                String url = v.getTag() instanceof String
                        ? v.getTag().toString() : GameZopUtils.getAppGameUrl();
                if (!url.isEmpty()) {
                    openGameZop(context, url);
                }
            });

            mNewsLayout.findViewById(R.id.fab_to_game).setLayoutParams(fabLp);
            mFabToNews.setLayoutParams(fabLp);

            ImageView fab = mNewsLayout.findViewById(R.id.fab_gamezop_banner);
            FrameLayout.LayoutParams fabIconLp = (LayoutParams) fab.getLayoutParams();
            // The banner button sits 72 dp above the switch buttons. Without soft keys that is
            // dp2px(16) + dp2px(72) from the bottom.
            fabIconLp.bottomMargin = fabLp.bottomMargin + Tool.dp2px(72, context);
            fab.setLayoutParams(fabIconLp);
            fab.setOnClickListener((v) -> {
                String url = v.getTag() instanceof String
                        ? v.getTag().toString() : GameZopUtils.getAppGameUrl();
                if (!url.isEmpty()) {
                    openGameZop(context, url);
                }
            });

            banner.setVisibility(View.VISIBLE);
            isVisible = true;

            // Passing false only sets the bundled icon. Remote banner images load later, when
            // onShow calls updateContent(true).
            updateContent(false);
        } else {
            banner.setVisibility(View.GONE);
            mNewsLayout.findViewById(R.id.fab_gamezop_banner).setVisibility(View.GONE);
            mNewsLayout.findViewById(R.id.fab_to_game).setLayoutParams(fabLp);
            mFabToNews.setLayoutParams(fabLp);
        }

        // The news button is shown only without pro, with a network, and on Lollipop or later.
        mFabToNews.setVisibility(!LauncherApplication.isProInstalled && Utilities.isNetworkAvailable(context)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? View.VISIBLE : View.GONE);
        mFabToNews.setImageResource(R.drawable.ic_mt_news);
        mFabToNews.setColor(0xFFFFFFFF);
        mFabToNews.setOnClickListener((v) -> {
            // onHide runs before the mode becomes NEWS, because onHide returns early in news mode
            // and would then not pause the game.
            if (mCurrentMode == MODE.GAME && !animating) {
                if (LauncherApplication.isProInstalled) {
                    return;
                }
                onHide();
                mCurrentMode = MODE.NEWS;
                AppSettings.get().setInt("_pref_left_mode", mCurrentMode.ordinal());
                animateShowHide(mNewsLayout, scroll);
                mNewsLayout.onShow(afterShow);
                v.setVisibility(View.GONE);
            }
        });
        mNewsLayout.create(context, new IOnNewsLayoutListener() {

            @Override
            public void onSwithToGameClicked() {
                // Mirrors the news button: it restores game mode, saves it, fades the scroll view
                // in and runs onShow.
                if (mCurrentMode == MODE.NEWS && !animating) {
                    mCurrentMode = MODE.GAME;
                    mFabToNews.setVisibility(View.VISIBLE);
                    AppSettings.get().setInt("_pref_left_mode", mCurrentMode.ordinal());
                    animateShowHide(scroll, mNewsLayout);
                    onShow(afterShow);
                }
            }

            @Override
            public boolean isProInstalled() {
                // The news layout treats pre-Lollipop devices the same as a pro install.
                return LauncherApplication.isProInstalled || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
            }

            @Override
            public void onSearchClicked() {
                context.onSearchClick(null);
            }

            @Override
            public void onSearchSetting() {
                Utilities.startActivitySafely(
                        context, new Intent(context, SettingsActivity.class).putExtra(SettingsActivity.EXTRA_ID, R.id.lin_search));
            }

        });

        // When nothing is stored, the default is NEWS; any stored value other than GAME's ordinal
        // also gives NEWS.
        if (AppSettings.get().getInt("_pref_left_mode", MODE.NEWS.ordinal()) == MODE.GAME.ordinal()) {
            mCurrentMode = MODE.GAME;
        } else {
            mCurrentMode = MODE.NEWS;
        }

        // Game mode is forced whenever news cannot be shown. The news button is then hidden only
        // for the conditions that rule news out, not when game mode was simply the saved choice.
        if (mCurrentMode == MODE.GAME || LauncherApplication.isProInstalled
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || !Utilities.isNetworkAvailable(context)) {
            mCurrentMode = MODE.GAME;
            mFabToNews.setVisibility(LauncherApplication.isProInstalled || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                    || !Utilities.isNetworkAvailable(context) ? View.GONE : View.VISIBLE);
            animateShowHide(scroll, mNewsLayout);
            onShow(afterShow);
        } else {
            animateShowHide(mNewsLayout, scroll);
            // The delayed news show runs only once "_left_v223" is true, and onShow sets it after
            // the news layout first reports a successful show.
            if (shouldShow()) {
                mNewsLayout.onShowDelayed(afterShow);
            }
            mFabToNews.setVisibility(View.GONE);
        }
    }

    private boolean shouldShow() {
        return AppSettings.get().getBool("_left_v223", false);
    }

    public void destroy() {
        if (mNewsLayout != null) {
            mNewsLayout.destroy();
        }
        if (gameLayout != null) {
            gameLayout.destroy();
        }
    }

    public boolean isTaboolaVisible() {
        // In game mode this returns false without touching mNewsLayout.
        return mCurrentMode == MODE.NEWS && mNewsLayout.isTaboola();
    }

    public void onShow(Runnable postExecute) {
        // This handles a saved choice of NEWS that onCreate had to drop. For example, if the
        // network was down at creation, the page started in game mode; once the network returns,
        // it switches to news here and pauses the game.
        if (mCurrentMode == MODE.GAME
                && !LauncherApplication.isProInstalled
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && AppSettings.get().getInt("_pref_left_mode", MODE.NEWS.ordinal()) == MODE.NEWS.ordinal()
                && Utilities.isNetworkAvailable(getContext())) {
            mCurrentMode = MODE.NEWS;
            animateShowHide(mNewsLayout, scroll);
            mNewsLayout.onShow(postExecute);
            mFabToNews.setVisibility(View.GONE);
            if (gameLayout != null) {
                gameLayout.onHide();
            }
            return;
        }
        if (mCurrentMode == MODE.NEWS) {
            // The flag is written only the first time the news layout's onShow returns true; after
            // that, shouldShow is already true.
            if (mNewsLayout != null && mNewsLayout.onShow(postExecute) && !shouldShow()) {
                AppSettings.get().setBool("_left_v223", true);
            }
            // If news is showing but the network is gone, the page fades back to the game and
            // carries on into the game path below. With a network, it stops here.
            if (!Utilities.isNetworkAvailable(getContext())) {
                mCurrentMode = MODE.GAME;
                animateShowHide(scroll, mNewsLayout);
            } else {
                return;
            }
        }
        if (gameLayout != null) {
            gameLayout.onShow();
        }
        // In game mode postExecute runs after the game layout's onShow, and then the banner images
        // are refreshed.
        postExecute.run();
        updateContent(true);
        if (mCurrentMode == MODE.GAME) {
            mFabToNews.setVisibility(!LauncherApplication.isProInstalled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && Utilities.isNetworkAvailable(getContext()) ? View.VISIBLE : View.GONE);
        }
        if (mThemesLayout != null) {
            mThemesLayout.reload();
        }
    }

    /**
     * With update true, the banner is made visible and remote banner and icon images are loaded.
     * With false, only the bundled icon is set. It does nothing unless onCreate enabled the
     * banner.
     */
    private void updateContent(boolean update) {
        if (isVisible) {
            ImageView bannerImage = findViewById(R.id.im_gamaezop_banner);
            ImageView fabImage = mNewsLayout.findViewById(R.id.fab_gamezop_banner);
            if (update) {
                findViewById(R.id.gamaezop_banner).setVisibility(View.VISIBLE);
                GameZopUtils.Banner banner = GameZopUtils.loadBanner(bannerImage);
                loadImage(bannerImage, banner, R.drawable.banner_large);
                loadImage(fabImage, GameZopUtils.loadIcon(fabImage), R.drawable.fab_gamezop);
            } else {
                fabImage.setImageResource(R.drawable.fab_gamezop);
            }
        }
    }

    /**
     * A null banner leaves the view unchanged, and an empty URL shows def. Otherwise Glide loads
     * the URL, as a GIF when the banner type says so, and falls back to def. Any exception is
     * swallowed and leaves the view as it was.
     */
    private void loadImage(ImageView view, GameZopUtils.Banner banner, int def) {
        if (banner == null) {
            return;
        }
        try {
            if (banner.getUrl().isEmpty()) {
                view.setImageResource(def);
            } else {
                if (banner.getType() == GameZopUtils.TYPE.GIF) {
                    Glide.with(view.getContext()).asGif().load(banner.getUrl())
                            .apply(new RequestOptions().fallback(def)).into(view);
                } else {
                    Glide.with(view.getContext()).load(banner.getUrl()).apply(new RequestOptions().fallback(def)).into(view);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * In news mode this does nothing, so callers that switch to news must call it first.
     */
    public void onHide() {
        if (mCurrentMode == MODE.NEWS) {
            return;
        }
        if (gameLayout != null) {
            gameLayout.onHide();
        }
    }

    public void resetColor(Launcher context) {
        if (gameLayout != null) {
            gameLayout.resetColor(context);
        }
    }

    /**
     * Like onHide, it only resumes the game layout when the page is in game mode.
     */
    public void onResume() {
        if (mCurrentMode == MODE.NEWS) {
            return;
        }
        if (gameLayout != null) {
            gameLayout.onResume();
        }
    }


    /**
     * Scrolls the game side back to the top; in news mode the scroll view is hidden, so nothing is
     * done.
     */
    public void resetScroll() {
        if (mCurrentMode == MODE.NEWS) {
            return;
        }
        if (scroll != null) {
            scroll.scrollTo(0, 0);
        }
    }

    public MODE getCurrentMode() {
        return mCurrentMode;
    }

}
