/*
 * Drives a store theme from the ThemesActivity list into ThemeDetailActivity under Robolectric,
 * then checks what applying it changes elsewhere: the theme folder, the KEY_THEME setting,
 * UIHelper's text colour, the Launcher drawer's icon and label, the ThemesLayout wallpaper row and
 * the system wallpaper. The @Before step runs before every test, so each store built later reads
 * from the server StubServers sets up. openDetail is the shared entry point: it builds the store,
 * clicks the row with the matching name, and builds the detail activity from the intent that click
 * started. Loads, downloads and applies are awaited with HelperTest.waitFor, never asserted
 * straight after a click.
 */
package com.welrovan.smart.android.settings.ui;

import static com.welrovan.smart.android.dytheme.db.HelperTest.waitFor;
import static com.welrovan.smart.android.dytheme.db.HelperTest.waitForMasters;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.welrovan.smart.android.AppDrawer;
import com.welrovan.smart.android.HomeScreenTest;
import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.StubServers;
import com.welrovan.smart.android.dytheme.db.TagType;
import com.welrovan.smart.android.dytheme.db.entity.DyThemeEntity;
import com.welrovan.smart.android.dytheme.db.entity.DyWallpaperEntity;
import com.welrovan.smart.android.dytheme.repository.DyLocalPrefRepository;
import com.welrovan.smart.android.dytheme.repository.DyThemeRepository;
import com.welrovan.smart.android.dytheme.utils.UIHelper;
import com.welrovan.smart.android.gesture.DesktopGestureListener;
import com.welrovan.smart.android.ob.LocalAppInfo;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.utils.AppOpenManager;
import com.welrovan.smart.android.widget.ThemesLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A store theme's detail: download, apply, the drawer and ThemesLayout after it, the ad slots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ThemeDetailActivityTest {

    /**
     * Package name of the Ember theme: the theme folder is looked up by it, and the older saved
     * entry in the update test carries it.
     */
    private static final String EMBER = "dy.theme.ember";
    /**
     * The Robolectric application, used for the repository calls and the wallpaper manager, and
     * cast to LauncherApplication in the ad test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pointAtStubServer() throws Exception {
        // Setting the server comes before waitForMasters, so the masters it waits for come from
        // that server.
        StubServers.pointSettingsAtStubServer();
        waitForMasters(app);
    }

    /**
     * Builds and sets up a ThemesActivity for one tag type, and returns only once the view model's
     * sections are non-null, so callers can read sections or list rows at once.
     */
    private static ThemesActivity store(TagType type) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemesActivity.class)
                .putExtra(ThemesActivity.EXTRA_TAG_TYPE, type.name());
        ThemesActivity store = Robolectric.buildActivity(ThemesActivity.class, intent).setup().get();
        waitFor(() -> store.viewModel.getSections().getValue() != null);
        return store;
    }

    /** Opens the detail of the store's theme with that name, as a tap on its row does. */
    private static ThemeDetailActivity openDetail(String name) throws InterruptedException {
        ThemesActivity store = store(TagType.Theme);
        RecyclerView list = store.findViewById(R.id.themes_list);
        // Only rows currently laid out as children of the RecyclerView are searched, and the null
        // check skips children without a dy_item_name view; the break stops at the first matching
        // name.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.dy_item_name);
            if (text != null && text.getText().toString().equals(name)) {
                list.getChildAt(i).performClick();
                break;
            }
        }
        // The click's intent is taken from the store's started-activity queue. After the check
        // that it targets the detail screen, that same intent builds the detail, so every extra
        // the store put on it reaches the detail.
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().get();
    }

    /**
     * The view with that id must be a TextView; any other view fails the cast.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aStoreThemeIsDownloadedAppliedAndShownInTheDrawerAndThemesLayout() throws Exception {
        ThemeDetailActivity detail = openDetail("Ember");
        assertEquals("Ember", text(detail, R.id.dy_detail_name));
        // Before any download the action reads "Download". One click downloads and applies the
        // theme, and the test polls until the label turns to "Applied".
        assertEquals("Download", text(detail, R.id.dy_detail_action));
        detail.findViewById(R.id.dy_detail_action).performClick();
        waitFor(() -> text(detail, R.id.dy_detail_action).equals("Applied"));

        // After the apply, the theme's folder holds images/app_camera.png, and KEY_THEME stores
        // that folder's name.
        File folder = DyLocalPrefRepository.INSTANCE.getThemeFolder(app, EMBER);
        assertTrue(new File(folder, "images/app_camera.png").isFile());
        assertEquals(folder.getName(), AppSettings.get().getString(AppSettings.KEY_THEME, ""));
        assertEquals(0xFFFFCC80, UIHelper.INSTANCE.getTextColor());
        // Once applied, the action button is disabled.
        assertFalse(detail.findViewById(R.id.dy_detail_action).isEnabled());

        // The Launcher is built after the apply. An app installed as Camera and the swipe-up
        // gesture on the workspace then open the drawer with that app as its first item.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        HomeScreenTest.installApp(launcher, HomeScreenTest.CAMERA, "Camera");
        launcher.onDrawerGesture(launcher.findViewById(R.id.workspace), DesktopGestureListener.Type.SwipeUp);
        AppDrawer drawer = launcher.findViewById(R.id.app_drawer);
        // The drawer's first icon is checked by its centre pixel against a fixed colour, so the
        // check fails if the drawer does not show the applied theme's icon.
        Bitmap icon = ((BitmapDrawable) ((LocalAppInfo) drawer.getItemAtPosition(0)).getIcon()).getBitmap();
        assertEquals(0xFFFF5722, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        // The drawer label built by the adapter must carry the same colour UIHelper reported after
        // the apply.
        assertEquals(0xFFFFCC80, ((TextView) drawer.getAdapter().getView(0, null, drawer)).getCurrentTextColor());

        // a downloaded store wallpaper beside the theme's
        ThemesActivity wallpapers = store(TagType.Wallpaper);
        // The first item of the first wallpaper section is set as the wallpaper. The wait ends
        // when the repository knows a downloaded file for its uuid.
        DyWallpaperEntity wallpaper = (DyWallpaperEntity) wallpapers.viewModel.getSections().getValue().get(0).getItems().get(0);
        wallpapers.setWallpaper(wallpaper);
        waitFor(() -> DyLocalPrefRepository.INSTANCE.getDownloadedWallpaperFile(app, wallpaper.getUuid()) != null);

        // A fresh ThemesLayout on the launcher is reloaded. Its wallpaper row must fill to exactly
        // two entries: the applied theme first, then the downloaded wallpaper, in that order.
        ThemesLayout themes = new ThemesLayout(launcher, null);
        themes.reload();
        ViewGroup row = themes.findViewById(R.id.themes_wallpapers);
        waitFor(() -> row.getChildCount() == 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            names.add(((TextView) row.getChildAt(i).findViewById(R.id.themes_wallpaper_name)).getText().toString());
        }
        assertEquals(List.of("Ember", wallpaper.getName()), names);
        // The open-store button starts ThemesActivity from the launcher.
        themes.findViewById(R.id.themes_open_store).performClick();
        assertEquals(ThemesActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // Tapping the row's first entry, the theme's, sets the system wallpaper. The poll accepts
        // a null bitmap while the set is pending and ends when the top-left pixel equals a fixed
        // colour.
        row.getChildAt(0).performClick();
        ShadowWallpaperManager manager = Shadow.extract(WallpaperManager.getInstance(app));
        waitFor(() -> {
            Bitmap set = manager.getBitmap(WallpaperManager.FLAG_SYSTEM);
            return set != null && set.getPixel(0, 0) == 0xFF4E1A0A;
        });
    }

    @Test
    public void theAppliedThemesLabelColourStaysAfterARestart() throws Exception {
        // The same download and apply as above, after which UIHelper's colours are overwritten in
        // memory with white values.
        ThemeDetailActivity detail = openDetail("Ember");
        detail.findViewById(R.id.dy_detail_action).performClick();
        waitFor(() -> text(detail, R.id.dy_detail_action).equals("Applied"));
        UIHelper.INSTANCE.setTextColor(Color.WHITE);
        UIHelper.INSTANCE.setTextShadow(0xbf000000);
        UIHelper.INSTANCE.setTimeColor(Color.WHITE);
        UIHelper.INSTANCE.setDateColor(Color.WHITE);

        // Re-running the application's onCreate and building a new Launcher means the drawer label
        // can only get the theme colour back from what they restore, not from the white values
        // UIHelper was just given.
        app.onCreate();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        HomeScreenTest.installApp(launcher, HomeScreenTest.CAMERA, "Camera");
        launcher.onDrawerGesture(launcher.findViewById(R.id.workspace), DesktopGestureListener.Type.SwipeUp);
        AppDrawer drawer = launcher.findViewById(R.id.app_drawer);
        assertEquals(0xFFFFCC80, ((TextView) drawer.getAdapter().getView(0, null, drawer)).getCurrentTextColor());
    }

    @Test
    public void anOlderDownloadedVersionOffersTheUpdate() throws Exception {
        // Only packageName and version 1 are set on the saved entry, and both extra arguments to
        // saveDownloadedTheme are null. With this entry present, the detail's action reads
        // "Update" instead of "Download".
        DyThemeEntity older = DyThemeRepository.fromJSON(new JSONObject().put("packageName", EMBER).put("version", 1));
        DyLocalPrefRepository.INSTANCE.saveDownloadedTheme(app, older, null, null);
        assertEquals("Update", text(openDetail("Ember"), R.id.dy_detail_action));
    }

    @Test
    public void theAdSlotStaysEmptyWithTheAdStandIns() throws Exception {
        // The test relies on isProInstalled being false and stops here otherwise.
        assertFalse(LauncherApplication.isProInstalled);
        ThemeDetailActivity detail = openDetail("Ember");
        // Right after setup, the ad slot's first child is an AdView.
        ViewGroup slot = detail.findViewById(R.id.ad_parent);
        assertTrue(slot.getChildAt(0) instanceof AdView);
        // offline, AdMob fails after about a minute; the Appnext stand-in then fails too
        waitFor(() -> {
            // Each poll advances the main looper by five seconds of fake time, so the minute-long
            // failure is reached in about twelve polls (60 / 5) with no real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return slot.getChildCount() == 0;
        });
        // Once the slot is empty, shouldShowAdMobBanner reports false.
        assertFalse(ThemesActivity.shouldShowAdMobBanner());

        // Each adShowed report is recorded, and getActivity hands the detail activity to
        // showOpenAd. The assertion below expects exactly one report, false: no open ad was shown.
        List<Boolean> shown = new ArrayList<>();
        ((LauncherApplication) app).showOpenAd(new AppOpenManager.OnAdDismissListener() {
            @Override
            public void onAdDismissed() {
            }

            @Override
            public void adShowed(boolean showed) {
                shown.add(showed);
            }

            @Override
            public Activity getActivity() {
                return detail;
            }
        });
        assertEquals(List.of(false), shown);
    }
}
