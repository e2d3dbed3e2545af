/*
 * Points the app's server settings at StubServers and opens the search panel on a started
 * Launcher. The test waits for the trending tags to be laid out and checks their count and rows.
 * It taps the first tag and feeds the resulting intent to a BrowserActivity to read the URL it
 * loads. Finally, back is pressed to hide the panel.
 */
package com.welrovan.smart.android;

import static com.welrovan.smart.android.news.NewsListLayoutTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welrovan.smart.android.core.widget.FlowLayout;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.ui.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SearchPanelTest {

    @Test
    public void trendsShowAsTagsAndATapSearchesTheKeyword() throws IOException {
        StubServers.pointSettingsAtStubServer();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        launcher.onSearchClick(null);
        View trends = launcher.findViewById(R.id.search_trending);
        // The trends come from the server asynchronously, and a height above zero shows the panel
        // has been laid out.
        waitUntil(() -> trends.getVisibility() == View.VISIBLE && trends.getHeight() > 0);

        // ten tags, laid out in at most two rows
        FlowLayout tags = trends.findViewById(R.id.flow_tag_layout);
        assertEquals(10, tags.getChildCount());
        Set<Integer> rows = new HashSet<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Tags in the same row share a top value, so the set's size is the number of rows.
            // Children with zero width are not laid out and are skipped.
            if (tags.getChildAt(i).getWidth() > 0) rows.add(tags.getChildAt(i).getTop());
        }
        assertTrue(rows.size() >= 1 && rows.size() <= 2);

        TextView tag = (TextView) tags.getChildAt(0);
        tag.performClick();
        Intent search = shadowOf(launcher).getNextStartedActivity();
        // The browser is started from the tap's intent so the test can check which page it loads.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, search).setup().get();
        WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        // The keyword is encoded the way the browser URL is expected to be, so a tag like "a b"
        // ends in "a%20b".
        assertEquals(AppSettings.DEFAULT_SEARCH_ENGINE + Uri.encode(tag.getText().toString()),
                shadowOf(page).getLastLoadedUrl());

        launcher.onBackPressed();
        // The trends view's parent is the panel, and it is expected to be gone after back.
        assertEquals(View.GONE, ((View) trends.getParent()).getVisibility());
    }
}
