/*
 * Builds ThemesActivity for a TagType and checks its view model's categories, trending list and
 * sections, paging when scrolled to the end, the error state when the theme server can't be
 * reached, download-status callbacks and the wallpaper tap. open returns once loading is over and
 * either sections or an error are present, so a test can inspect either outcome. section finds a
 * section by its own index field, not by its position in the list. texts gathers every TextView's
 * text from a view tree, so assertions can read what the list shows.
 */
package com.welrovan.smart.android.settings.ui;

import static com.welrovan.smart.android.dytheme.db.HelperTest.waitFor;
import static com.welrovan.smart.android.dytheme.db.HelperTest.waitForMasters;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.StubServers;
import com.welrovan.smart.android.dytheme.db.TagType;
import com.welrovan.smart.android.dytheme.db.entity.DyThemeEntity;
import com.welrovan.smart.android.dytheme.db.entity.DyWallpaperEntity;
import com.welrovan.smart.android.dytheme.model.DySectionItem;
import com.welrovan.smart.android.dytheme.repository.DyLocalPrefRepository;
import com.welrovan.smart.android.dytheme.vm.DyViewModelX;
import com.welrovan.smart.android.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/** The theme store, from the stand-in theme server and the masters in the database. */
@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {

    /**
     * Robolectric's application, passed to intents, the repository and the wallpaper manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pointAtStubServerAndWaitForMasters() throws Exception {
        // Runs before every test, so the later stores read from the server StubServers sets up;
        // the error test overrides this address afterwards.
        StubServers.pointSettingsAtStubServer();
        waitForMasters(app);
    }

    /**
     * Builds and sets up the activity for a tag type, with the type's enum name as the extra.
     */
    private ThemesActivity open(TagType type) throws InterruptedException {
        Intent intent = new Intent(app, ThemesActivity.class).putExtra(ThemesActivity.EXTRA_TAG_TYPE, type.name());
        ThemesActivity activity = Robolectric.buildActivity(ThemesActivity.class, intent).setup().get();
        DyViewModelX<Object> viewModel = activity.viewModel;
        // The wait ends only when loading has finished and sections are present or the error flag
        // is set, so a failed load returns too.
        waitFor(() -> !viewModel.getLoadingState().getValue()
                && (viewModel.getSections().getValue() != null || viewModel.getErrorState().getValue()));
        return activity;
    }

    /**
     * Picks the section whose getIndex equals the argument, wherever it sits in the list. If none
     * matches, the test fails with an AssertionError such as "no section 2".
     */
    private static List<Object> section(DyViewModelX<Object> viewModel, int index) {
        for (DySectionItem<Object> section : viewModel.getSections().getValue()) {
            if (section.getIndex() == index) {
                return section.getItems();
            }
        }
        throw new AssertionError("no section " + index);
    }

    /**
     * Walks the tree depth-first in child order and appends each TextView's text. Texts therefore
     * come in on-screen tree order, which is why the showsTheSections test can check texts.get(1).
     */
    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void showsTheSectionsFromTheServerAndTheCategoriesFromTheDatabase() throws Exception {
        ThemesActivity activity = open(TagType.Theme);
        DyViewModelX<Object> viewModel = activity.viewModel;

        // These counts are fixed by the data the test server and database supply.
        assertEquals(6, viewModel.getCategories().getValue().size());
        assertEquals(10, viewModel.getTrendingList().getValue().size());
        assertEquals(3, viewModel.getSections().getValue().size());
        List<Object> recent = section(viewModel, 2);
        assertEquals(10, recent.size());
        assertEquals("Pixel", ((DyThemeEntity) recent.get(0)).getName());
        List<Object> suggested = section(viewModel, 1);
        // Only the first and tenth suggested ratings are compared, so the check shows a descending
        // order at its ends but not at each step.
        assertTrue(((DyThemeEntity) suggested.get(0)).getRating() >= ((DyThemeEntity) suggested.get(9)).getRating());
        // top: the themes marked isTop
        assertEquals(4, section(viewModel, 3).size());
        assertFalse(viewModel.getErrorState().getValue());

        List<String> texts = new ArrayList<>();
        texts(activity.findViewById(R.id.themes_list), texts);
        assertTrue(texts.contains("Categories"));
        // The second collected text must start with the Abstract and Nature counts. Only its start
        // and the absence of Retro are checked, so further categories may follow.
        assertTrue(texts.get(1).startsWith("Abstract (3)  ·  Nature (4)"));
        assertFalse(texts.get(1).contains("Retro"));
        // A section title is a string resource id, resolved with getString before the lookup.
        assertTrue(texts.contains(activity.getString(viewModel.getSections().getValue().get(0).getTitle())));
        assertTrue(texts.contains(((DyThemeEntity) suggested.get(0)).getName()));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLast() throws Exception {
        ThemesActivity activity = open(TagType.Theme);
        DyViewModelX<Object> viewModel = activity.viewModel;
        RecyclerView list = activity.findViewById(R.id.themes_list);
        assertTrue(viewModel.canLoadMore());

        // Scrolling to the last adapter position makes the list load the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Section 2 grows from 10 items to 14: a final page of 4 items, ending with Aurora, after
        // which canLoadMore is false.
        waitFor(() -> section(viewModel, 2).size() == 14);
        assertEquals("Aurora", ((DyThemeEntity) section(viewModel, 2).get(13)).getName());
        assertFalse(viewModel.canLoadMore());
    }

    @Test
    public void anUnreachableServerGivesTheErrorState() throws Exception {
        int port;
        // Port 0 makes the system pick a free port. The socket is closed before use, so nothing in
        // the test listens there.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Overrides the theme server set in @Before for this test only.
        AppSettings.get().setString(AppSettings.KEY_THEME_SERVER, "http://127.0.0.1:" + port + "/");

        ThemesActivity activity = open(TagType.Theme);

        assertTrue(activity.viewModel.getErrorState().getValue());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.themes_error).getVisibility());
    }

    @Test
    public void updateDownloadStatusReportsADownloadedTheme() throws Exception {
        ThemesActivity activity = open(TagType.Theme);
        DyThemeEntity theme = (DyThemeEntity) section(activity.viewModel, 2).get(0);
        // The theme starts as not downloaded and is then recorded as downloaded, with both extra
        // arguments null.
        assertFalse(theme.isDownloaded());
        DyLocalPrefRepository.INSTANCE.saveDownloadedTheme(app, theme, null, null);

        List<DyThemeEntity> reported = new ArrayList<>();
        // The callback is a Kotlin function type, so the Java lambda has to return Unit.INSTANCE.
        // The result is awaited with waitFor rather than read at once.
        activity.viewModel.updateDownloadStatus(theme.getUuid(), item -> {
            reported.add((DyThemeEntity) item);
            return Unit.INSTANCE;
        });
        waitFor(() -> !reported.isEmpty());
        assertEquals(theme.getUuid(), reported.get(0).getUuid());
        assertTrue(reported.get(0).isDownloaded());
    }

    @Test
    public void aWallpaperTapDownloadsItAndSetsIt() throws Exception {
        ThemesActivity activity = open(TagType.Wallpaper);
        RecyclerView list = activity.findViewById(R.id.themes_list);
        View row = null;
        // Finds the first laid-out child that has a dy_item_name view, skipping children without
        // one.
        for (int i = 0; row == null; i++) {
            row = list.getChildAt(i).findViewById(R.id.dy_item_name) == null ? null : list.getChildAt(i);
        }
        String name = ((TextView) row.findViewById(R.id.dy_item_name)).getText().toString();
        // Tapping the row both downloads the wallpaper and sets it, which the wait on the system
        // bitmap confirms.
        row.performClick();

        ShadowWallpaperManager wallpaperManager = Shadow.extract(WallpaperManager.getInstance(app));
        waitFor(() -> wallpaperManager.getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        DyWallpaperEntity wallpaper = null;
        // The tapped wallpaper is found in section 1 by its name. If names repeat, the last match
        // is kept.
        for (Object item : section(activity.viewModel, 1)) {
            if (((DyWallpaperEntity) item).getName().equals(name)) {
                wallpaper = (DyWallpaperEntity) item;
            }
        }
        assertNotNull(DyLocalPrefRepository.INSTANCE.getDownloadedWallpaperFile(app, wallpaper.getUuid()));
        List<String> texts = new ArrayList<>();
        waitFor(() -> {
            // The list is re-read on each poll, and clearing first keeps texts from earlier polls
            // out of the check for "Downloaded".
            texts.clear();
            texts(list, texts);
            return texts.contains("Downloaded");
        });
    }
}
