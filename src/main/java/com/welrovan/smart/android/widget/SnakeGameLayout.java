/*
 * Hosts the snake game's view and control buttons, copies score changes into two text views, and
 * reacts to game state changes by locking or freeing the page scroll, switching the pause icon,
 * showing or hiding the news button and, every third pause or game over, trying an interstitial
 * ad. onFinishInflate binds the child views and the listeners. The host activity must then call
 * initView, because it binds the scroll page and the news button that the state listener and
 * onShow use. After that the host drives onShow, onHide, onResume, onBackPressed and destroy. The
 * interstitial and adCount fields are shared between the state listener and these lifecycle calls.
 */
package com.welrovan.smart.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.diy.Tool;
import com.welrovan.smart.android.news.FloatingActionButton;
import com.welrovan.smart.android.news.FullNewsActivity;
import com.welrovan.smart.android.snakegame.GameColor;
import com.welrovan.smart.android.snakegame.GameView;
import com.welrovan.smart.android.snakegame.IGameLayout;
import com.welrovan.smart.android.snakegame.STATE;
import com.welrovan.smart.android.weather.util.GameZopUtils;

public class SnakeGameLayout extends LinearLayout implements IGameLayout {
    protected static final String TAG = "GAMELAYOUT";
    /**
     * Bound in onFinishInflate. onResume, onShow and onHide check it for null, but isGamePlaying
     * and onBackPressed use it directly.
     */
    private GameView mGameView;
    private TextView mTvScore, mTvBest;
    private ImageView image_controller;
    /**
     * Looked up in the host activity rather than in this layout, so it can be null; every use
     * checks it first.
     */
    private GameScrollView scrollView;

    /**
     * Created lazily, by onShow or create, and only on Lollipop or newer. On older devices it
     * stays null, so show and load do nothing.
     */
    private Interstitial interstitial;

    /**
     * Assigned in initView and used without a null check in onShow and the state listener, so
     * initView must run before either.
     */
    private FloatingActionButton mFabToNews;

    public SnakeGameLayout(Context context) {
        super(context);
        init();
    }

    public SnakeGameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SnakeGameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Releases the ad. It does nothing if no ad was ever created.
     */
    @Override
    public void destroy() {
        if (interstitial != null) {
            interstitial.destroy();
        }
    }

    @Override
    public void onResume() {
        if (mGameView != null) {
            Context context = getContext().getApplicationContext();
            // The play-more button is visible only while the network is up and the application
            // flag allows it; otherwise it is set to GONE.
            boolean show = Utilities.isNetworkAvailable(context) && LauncherApplication.showGameZop(context);
            findViewById(R.id.btn_play_more).setVisibility(show ? VISIBLE : GONE);
        }
    }

    @Override
    public void resetColor(final Activity activity) {
        // The whole body is in one catch-all, so a failure at any step keeps the colours already
        // applied and skips the rest.
        try {
            GameColor gameColor = ThemeHelper.get().getTheme().getGameColor();
            if (gameColor == null) {
                return;
            }
            if (image_controller != null) {
                image_controller.setColorFilter(gameColor.colorController, PorterDuff.Mode.SRC_ATOP);
            }
            View view = activity.findViewById(R.id.status_view);
            if (view != null) {
                // The status bar colour is also reused for the game frame, the theme tag and the
                // floating button.
                view.setBackgroundColor(gameColor.colorStatusBar);
            }
            view = findViewById(R.id.game_parent);
            if (view != null) {
                view.setBackgroundColor(gameColor.colorStatusBar);
            }
            if (mGameView != null) {
                mGameView.setGameColor(gameColor);
            }

            view = activity.findViewById(R.id.theme_tag);
            if (view != null) {
                view.setBackgroundColor(gameColor.colorStatusBar);
            }
            FloatingActionButton fab = (FloatingActionButton) activity.findViewById(R.id.fab_to_game);
            if (fab != null) {
                fab.setColor(gameColor.colorStatusBar);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void initView(final Activity activity) {
        scrollView = (GameScrollView) activity.findViewById(R.id.scroll_page);
        image_controller = (ImageView) findViewById(R.id.image_controller);
        mFabToNews = (FloatingActionButton) activity.findViewById(R.id.fab_to_news);
        View controls = findViewById(R.id.game_contol_layout);
        if (controls != null) {
            // The control panel's height is 215dp plus the navigation bar height, padded at the
            // bottom by that same height so the buttons sit above the bar. For example, if dp2px
            // returns 430 and the bar is 96px, the panel is 526px tall with 96px of bottom
            // padding.
            controls.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Tool.dp2px(215, getContext()) + Tool.getNavigationHeight(activity)));
            controls.setPadding(0, 0, 0, Tool.getNavigationHeight(activity));
        }
        // Called after image_controller is bound, so the controller tint is applied too.
        resetColor(activity);
        View btn = findViewById(R.id.btn_play_more);
        if (btn != null) {
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Network access is checked again at click time because it may have dropped
                    // since onResume. When offline, the button hides itself and a toast explains
                    // why.
                    if (Utilities.isNetworkAvailable(activity)) {
                        FullNewsActivity.openGameZop(GameZopUtils.getOptimalGameUrl(activity), activity);
                    } else {
                        v.setVisibility(GONE);
                        Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mGameView = findViewById(R.id.game_view);
        FrameLayout game_parent = findViewById(R.id.game_parent);
        // Each arrow calls the GameView method named for the matching direction of motion. For
        // example, the left arrow calls right2left.
        findViewById(R.id.left).setOnClickListener(view -> mGameView.right2left(view));
        findViewById(R.id.right).setOnClickListener(view -> mGameView.left2right(view));
        findViewById(R.id.up).setOnClickListener(view -> mGameView.bottom2top(view));
        findViewById(R.id.bottom).setOnClickListener(view -> mGameView.top2bottom(view));

        // The frame and the game view both take the size GameView reports, so the frame matches
        // the board exactly.
        game_parent.setLayoutParams(new LinearLayout.LayoutParams(mGameView.getmyWidth(), mGameView.getmyHeight()));
        mGameView.setLayoutParams(new FrameLayout.LayoutParams(mGameView.getmyWidth(), mGameView.getmyHeight()));

        ImageButton pauseButton = (ImageButton) findViewById(R.id.btn_pause);
        pauseButton.setOnClickListener(view -> mGameView.onPlayButton());
        findViewById(R.id.btn_restart).setOnClickListener(view -> mGameView.restart());
        mTvScore = (TextView) findViewById(R.id.tv_score);
        mTvBest = (TextView) findViewById(R.id.tv_best_score);

        setFocusable(true);
        mGameView.setIScoreUpdateListener(new GameView.IScoreUpdateListener() {
            @Override
            public void onScoreUpdate(long score) {
                mTvScore.setText(score + "");
            }

            @Override
            public void onBestScoreUpdate(long bestScore, boolean isHighest) {
                mTvBest.setText(bestScore + "");
            }

            @Override
            public void onStateChange(STATE state) {
                // On INIT the ad is prepared and the page is locked. The scroll to the bottom is
                // posted so it runs after the pending layout pass has set getBottom(). The return
                // keeps the running and stopped branches from also running.
                if (state == STATE.INIT) {
                    create();
                    if (scrollView != null) {
                        scrollView.setScrolling(false);
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.scrollTo(0, scrollView.getBottom());
                            }
                        });
                    }
                    return;
                }
                // Covers every state in which the game is neither running nor starting: the news
                // button returns, the page can scroll again and the button shows the play icon.
                if (!mGameView.isRunningOrStarting()) {
                    {
                        mFabToNews.show();
                        if (scrollView != null) {
                            scrollView.setScrolling(true);
                        }
                        pauseButton.setImageResource(R.drawable.icon_game_play);
                        // Try an interstitial on every third pause or game over
                        if (Utilities.isNetworkAvailable(getContext()) && (state == STATE.PAUSED || state == STATE.OVER)) {
                            // Worked example: the third qualifying event while online brings
                            // adCount to 3 and calls show. The count resets only when an ad is
                            // actually shown, so if no ad is loaded it stays at 3 or more and the
                            // next pause or game over tries again.
                            adCount++;
                            if (adCount >= 3) {
                                if (show((Activity) getContext())) {
                                    adCount = 0;
                                }
                            }
                        }
                    }
                } else {
                    // While the game runs, scrolling and the news button are disabled so touches
                    // go to the game.
                    if (scrollView != null) {
                        scrollView.setScrolling(false);
                    }
                    mFabToNews.hide();
                    pauseButton.setImageResource(R.drawable.icon_game_pause);
                    if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
                        return;
                    }
                    // Preloads during play so an ad is ready by the next pause or game over.
                    if (interstitial != null && !interstitial.isAdLoaded()) {
                        load((Activity) getContext());
                    }
                }
            }
        });
    }

    /**
     * Counts qualifying pause and game-over events since the last interstitial was shown. It
     * belongs to this instance.
     */
    private int adCount = 0;

    @Override
    public void onShow() {
        if (mGameView != null) {
            // Refreshes the play-more button, then writes the stored best and current scores
            // before any game reset.
            onResume();
            mFabToNews.show();
            mTvBest.setText(mGameView.getHightscore() + "");
            mTvScore.setText(mGameView.getscore() + "");
            // When ads are off, this return also skips the onReset call below.
            if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
                return;
            }
            // On devices older than Lollipop no ad object is created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (interstitial == null) {
                    interstitial = new Interstitial(getContext(), "YOUR_APPNEXT_PLACEMENT_ID");
                }
                if (!interstitial.isAdLoaded()) {
                    interstitial.loadAd();
                }
            }

            mGameView.onReset();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onHide() {
        if (mGameView != null) {
            mGameView.onHide();
        }
    }

    @Override
    public boolean isGamePlaying() {
        // Delegates to the game view; true while running or starting.
        return mGameView.isRunningOrStarting();
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press by pausing a running game. Returning false lets the caller
        // handle back normally.
        if (mGameView.isRunningOrStarting()) {
            mGameView.pause();
            return true;
        }
        return false;
    }

    public static final String PLACEMENT_ID = "interstitaldynamic1";

    /**
     * Casts getContext() to Activity, so the layout must be inflated with an Activity context. It
     * returns early when the flag is off or the activity is finishing, and it configures the ad
     * only if none exists yet.
     */
    private void create() {
        if (!LauncherApplication.SHOW_ADMOB()) {
            return;
        }
        Activity activity = (Activity) getContext();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (interstitial == null) {
                interstitial = new Interstitial(activity, "YOUR_APPNEXT_PLACEMENT_ID");
                // Reloads after each close so the next show call can find a loaded ad.
                interstitial.setOnAdClosedCallback(() -> interstitial.loadAd());
                interstitial.setOrientation("portrait");
                interstitial.setBackButtonCanClose(true);
                interstitial.loadAd();
            }
        }
    }

    static int adCounter = 0;

    /**
     * Returns true only when a loaded ad was actually shown; the state listener resets adCount
     * only on true.
     */
    private boolean show(Activity activity) {
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return false;
        }
        adCounter++;
        if (interstitial != null && interstitial.isAdLoaded()) {
            interstitial.showAd();
            return true;
        } else {
            Log.i(TAG, "Unable to show interstitial ad content, InterstitialAd instance is null.");
        }
        return false;
    }

    private void load(Activity activity) {
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return;
        }
        // Requests an ad only when one exists and is not already loaded, which avoids duplicate
        // load requests.
        if (interstitial != null && !interstitial.isAdLoaded()) {
            interstitial.loadAd();
        }
    }


    private void init() {
    }
}
