/*
 * Builds the Launcher with its left page in view and checks which ContentLeftPage mode is shown.
 * It covers the _pref_left_mode value the two switch buttons write, the game pausing when hidden,
 * the offline fallback to the game, and the path from the news page's search-settings control
 * through SettingsActivity to a BrowserActivity search. Each test points the settings at the
 * StubServers server first, and start() builds the Launcher only after that. assertShows checks
 * the mode and both views together after idling the main looper.
 */
package com.welrovan.smart.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.StubServers;
import com.welrovan.smart.android.news.NewsListLayoutTest;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.ui.SettingsActivity;
import com.welrovan.smart.android.snakegame.GameView;
import com.welrovan.smart.android.ui.BrowserActivity;
import com.welrovan.smart.android.widget.ContentLeftPage.MODE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.time.Duration;

/** The started Launcher's left page: the news or the game, switched with the two buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN")
public class ContentLeftPageTest {

    /**
     * Both fields are set by start(), which each test calls before using them.
     */
    private Launcher launcher;
    private ContentLeftPage page;

    @Before
    public void setUp() throws IOException {
        StubServers.pointSettingsAtStubServer();
    }

    @Test
    public void showsTheNewsAndSwitchesToTheGameAndBack() {
        start();
        // The news list fills asynchronously, so the test waits until a title view exists before
        // checking the first headline.
        NewsListLayoutTest.waitUntil(() -> launcher.findViewById(R.id.textViewTitle) != null);
        assertShows(MODE.NEWS);
        assertEquals("City council approves new metro line to the airport",
                ((TextView) launcher.findViewById(R.id.textViewTitle)).getText().toString());

        click(R.id.fab_to_game);
        assertShows(MODE.GAME);
        // Each switch writes the mode's ordinal. The default of -1 matches no mode, so a missing
        // key fails the check.
        assertEquals(MODE.GAME.ordinal(), AppSettings.get().getInt("_pref_left_mode", -1));

        click(R.id.btn_pause); // play
        GameView game = launcher.findViewById(R.id.game_view);
        assertTrue(game.isRunningOrStarting());

        click(R.id.fab_to_news);
        assertShows(MODE.NEWS);
        assertEquals(MODE.NEWS.ordinal(), AppSettings.get().getInt("_pref_left_mode", -1));
        // Switching back to the news pauses a game that was running.
        assertFalse(game.isRunningOrStarting()); // paused while hidden
    }

    @Test
    public void fallsBackToTheGameOfflineAndReturnsToTheNewsOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later; setting it to null makes
        // the device appear offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        assertShows(MODE.GAME);
        // While offline, the button back to the news is not shown.
        assertFalse(launcher.findViewById(R.id.fab_to_news).isShown());

        // After the network is restored, the pager leaves the page and returns to it before the
        // news is expected, so the check covers re-entering the page.
        shadowOf(cm).setActiveNetworkInfo(online);
        ((ViewPager) launcher.findViewById(R.id.launcher_pager)).setCurrentItem(1, false);
        ((ViewPager) launcher.findViewById(R.id.launcher_pager)).setCurrentItem(0, false);
        assertShows(MODE.NEWS);
    }

    @Test
    public void theNewsPagesSettingsControlOpensTheSearchSectionThatSetsTheEngineThatSearchesUse() {
        start();
        // The button must both exist and be shown before it is clicked.
        NewsListLayoutTest.waitUntil(() -> launcher.findViewById(R.id.btn_search_setting) != null
                && launcher.findViewById(R.id.btn_search_setting).isShown());
        click(R.id.btn_search_setting);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The settings intent carries the id of the search section, lin_search, as EXTRA_ID.
        assertEquals(R.id.lin_search, intent.getIntExtra(SettingsActivity.EXTRA_ID, 0));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The engine button is looked up inside the search section and tapped there.
        settings.findViewById(R.id.lin_search).findViewById(R.id.engine_bing).performClick();

        // The browser is built from the intent openKeyword started. Its content's first child is
        // taken to be the WebView, and the loaded URL must carry the keyword as the q parameter of
        // the chosen engine.
        BrowserActivity.openKeyword(settings, "monsoon");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        WebView web = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.bing.com/search?q=monsoon", shadowOf(web).getLastLoadedUrl());
    }

    /** The Launcher as it starts, with its left page brought into view. */
    private void start() {
        // Builds the Launcher, turns the pager to page 0 and idles the main looper so work posted
        // by the page change has run.
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        page = launcher.findViewById(R.id.left_page);
        ((ViewPager) launcher.findViewById(R.id.launcher_pager)).setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // Unlike start, this does not idle; assertShows idles afterwards.
        launcher.findViewById(id).performClick();
    }

    /** The mode's view is the one shown once the cross-fade is over. */
    private void assertShows(MODE mode) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The page's mode and the shown state of both views must agree: news_layout is shown only
        // for NEWS and scroll_page only for GAME.
        assertEquals(mode, page.getCurrentMode());
        assertEquals(mode == MODE.NEWS, launcher.findViewById(R.id.news_layout).isShown());
        assertEquals(mode == MODE.GAME, launcher.findViewById(R.id.scroll_page).isShown());
    }
}
