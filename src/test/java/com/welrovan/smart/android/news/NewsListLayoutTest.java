/*
 * Drives NewsListLayout inside a bare FragmentActivity against a news server whose base address
 * the settings point at before each test. It checks paging, switching language, the empty row, and
 * how a row opens or shares an article. showNews builds a fresh activity and layout, wires a
 * listener that does nothing, and shows the layout. It then polls until no spinner row remains and
 * stores the list in a shared field that later assertions read. Network replies come on other
 * threads, so waitUntil alternates idling the main looper and sleeping until a condition holds or
 * ten seconds pass.
 */
package com.welrovan.smart.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.StubServers;
import com.welrovan.smart.android.news.adapter.RVNewsAdapter;
import com.welrovan.smart.android.news.utils.DateUtlsKt;
import com.welrovan.smart.android.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The news page as the left page holds it, in a country the news server covers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN")
public class NewsListLayoutTest {

    private String server;
    private FragmentActivity activity;
    private NewsListLayout layout;
    private RecyclerView list;

    @Before
    public void setUp() throws IOException {
        // Runs before each test, so every showNews call reads its feed from the returned base
        // address; one test appends a path to it to reach an address that has no feed.
        server = StubServers.pointSettingsAtStubServer();
    }

    @Test
    public void showsPagesOfNewsInTheChosenLanguage() {
        showNews();
        // Row 0 sits ahead of the articles, so 1 + 10 is that row plus the ten articles of the
        // first load.
        assertEquals(1 + 10, list.getAdapter().getItemCount());
        assertEquals("City council approves new metro line to the airport", text(R.id.textViewTitle));
        // Asserts only that the time field no longer holds this literal.
        assertNotEquals("● sss", text(R.id.textViewPublishedAt));

        // The long scroll reaches the end of the list, after which the count grows from 11 to 15
        // once no spinner row is left.
        list.scrollBy(0, 100000);
        waitUntil(this::loaded);
        assertEquals(1 + 14, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        // The view tagged "hi" lives near the top, so the list scrolls back and is polled until
        // RecyclerView has bound that view again.
        waitUntil(() -> list.findViewWithTag("hi") != null);
        list.findViewWithTag("hi").performClick();
        // Both conditions are needed: loaded() alone can already hold while the previous feed is
        // still shown, so the wait also requires exactly seven articles.
        waitUntil(() -> loaded() && list.getAdapter().getItemCount() == 1 + 7);
        assertEquals("शहर में नई मेट्रो लाइन को मंज़ूरी", text(R.id.textViewTitle));

        // shown again, the loaded feed refreshes its trends header
        int[] changed = {-1};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changed[0] = positionStart;
            }
        });
        layout.onShow(() -> { });
        // onShow on an already loaded feed reported a change starting at position 0, the header
        // row.
        assertEquals(0, changed[0]);
    }

    @Test
    public void aNewsRowOpensTheArticleAndShares() {
        showNews();
        // findViewById returns the first matching view, so this click opens the first article.
        list.findViewById(R.id.itemRoot).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullNewsActivity.class.getName(), open.getComponent().getClassName());
        FullNewsActivity page = Robolectric.buildActivity(FullNewsActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.newswebview);
        assertEquals("https://news.example.com/en/1", shadowOf(web).getLastLoadedUrl());
        assertEquals("City council approves new metro line to the airport", page.getSupportActionBar().getTitle());

        list.findViewById(R.id.imageViewShare).performClick();
        // The started intent is a chooser that carries the share intent in EXTRA_INTENT; its text
        // is the title, " Read more...", a newline and the URL.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("City council approves new metro line to the airport Read more...\nhttps://news.example.com/en/1",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // a page opened without a title takes the page's own
        FullNewsActivity.openTaboola(activity, "https://news.example.com/en/2");
        page = Robolectric.buildActivity(FullNewsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        web = page.findViewById(R.id.newswebview);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Monsoon arrives early");
        assertEquals("Monsoon arrives early", page.getSupportActionBar().getTitle());
    }

    @Test
    public void aFailingOrEmptyServerGivesTheEmptyRow() {
        // A path under the server that serves no feed makes the load fail, which must still end in
        // the empty row rather than a spinner.
        AppSettings.get().setString(AppSettings.KEY_NEWS_SERVER, server + "missing/");
        showNews();
        assertEquals(RVNewsAdapter.TYPE_EMPTY, list.getAdapter().getItemViewType(1));

        AppSettings.get().setString(AppSettings.KEY_NEWS_SERVER, server);
        // For news language "or" the server gives no articles, so only row 0 and the empty row
        // remain.
        DateUtlsKt.setNewsLanguage(activity, "or");
        showNews();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(RVNewsAdapter.TYPE_EMPTY, list.getAdapter().getItemViewType(1));
    }

    private void showNews() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        layout = new NewsListLayout(activity);
        activity.setContentView(layout);
        // Every callback is empty and isProInstalled returns false, so only the layout's own
        // behavior is exercised.
        layout.create(activity, new IOnNewsLayoutListener() {
            @Override
            public void onSwithToGameClicked() {
            }

            @Override
            public void onSearchClicked() {
            }

            @Override
            public boolean isProInstalled() {
                return false;
            }

            @Override
            public void onSearchSetting() {
            }
        });
        // onShow starts the first load; the list is looked up afterwards and polled until that
        // load ends.
        layout.onShow(() -> { });
        list = layout.findViewById(R.id.rv_news);
        waitUntil(this::loaded);
    }

    /** No row of the feed is a spinner. */
    private boolean loaded() {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Only the last row's type is read: a center spinner or a load-more row there means a load
        // is still pending.
        int last = adapter.getItemViewType(adapter.getItemCount() - 1);
        return last != RVNewsAdapter.TYPE_CENTER_LOADING && last != RVNewsAdapter.TYPE_LOAD_MORE;
    }

    private String text(int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    /** Runs the main thread until the condition holds (the network answers on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        // Ten seconds of wall time; the do-while checks the condition at least once even if the
        // deadline is already near.
        long end = System.currentTimeMillis() + 10_000;
        do {
            // idleFor runs main-looper tasks due within 20 ms of the shadow clock, which delivers
            // results that network threads posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // A real sleep gives network threads time to post; an interrupt fails the test
                // rather than being swallowed.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }
}
