/*
 * Checks that Helper loads categories into DyThemesDatabase from two asset zips. The first test
 * waits for the loading started with the application, checks the theme categories' names, counts
 * and timestamps, and then runs insertMasters again to confirm no rows are added twice. The second
 * test builds an APK holding only wallpapers.zip and exposes it through a ContextWrapper. It runs
 * initMasterInDB against an in-memory Room database and expects only the wallpaper categories.
 * categories bridges the suspending DAO call for Java through runBlocking.
 */
package com.welrovan.smart.android.dytheme.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import androidx.room.Room;

import com.welrovan.smart.android.dytheme.db.entity.DyCategoryEntity;
import com.welrovan.smart.android.news.NewsListLayoutTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The masters (categories, tags, colours) that Helper loads from assets/themes.zip and wallpapers.zip. */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    /** Runs the main looper until the condition holds (background work included), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        NewsListLayoutTest.waitUntil(condition);
    }

    public static List<DyCategoryEntity> categories(DyThemesDatabase db, TagType type) {
        try {
            // From Java, the suspend DAO call takes the continuation as its last argument, and
            // runBlocking waits for it to finish.
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> db.dyCategoriesDao().getCategories(type, continuation));
        } catch (InterruptedException e) {
            // Wraps the checked InterruptedException from runBlocking so that callers need not
            // declare it.
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the masters that the application's start loads (Helper.insertMasters); the wallpapers' come last. */
    public static DyThemesDatabase waitForMasters(Context context) {
        DyThemesDatabase db = DyThemesDatabase.getDatabase(context);
        // Four wallpaper categories is the point at which this treats loading as finished.
        waitFor(() -> categories(db, TagType.Wallpaper).size() == 4);
        return db;
    }

    @Test
    public void mastersLandOnceFromTheZips() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DyThemesDatabase db = waitForMasters(app);

        List<DyCategoryEntity> themes = categories(db, TagType.Theme);
        assertEquals(6, themes.size());
        assertEquals("Nature", themes.get(1).getName());
        // Nature, at index 1, is expected to count 4, and Retro, at index 5, to count -1.
        assertEquals(4, themes.get(1).getCount());
        // "Retro" has status false
        assertEquals(-1, themes.get(5).getCount());
        assertTrue(themes.get(1).getUpdatedAt() > themes.get(1).getCreatedAt());

        // Runs the loading a second time. The sleep gives its background work 300 ms, after which
        // the theme count must still be 6.
        Helper.insertMasters(app);
        Thread.sleep(300);
        assertEquals(6, categories(db, TagType.Theme).size());
    }

    @Test
    public void aMissingZipLeavesTheOtherLoading() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file is a zip with a single entry, assets/wallpapers.zip. Added as an asset path, it
        // supplies wallpapers.zip but not themes.zip.
        File apk = new File(app.getCacheDir(), "wallpapers-only.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
             InputStream in = app.getAssets().open("wallpapers.zip")) {
            zip.putNextEntry(new ZipEntry("assets/wallpapers.zip"));
            in.transferTo(zip);
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // Only getAssets is overridden; every other call goes to the application.
        Context withoutThemesZip = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // An in-memory database, so the application's own database is not touched; it is closed at
        // the end.
        DyThemesDatabase db = Room.inMemoryDatabaseBuilder(app, DyThemesDatabase.class).build();

        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> Helper.INSTANCE.initMasterInDB(withoutThemesZip, db, continuation));

        // The missing themes.zip leaves no theme categories, yet all four wallpaper categories
        // still load.
        assertTrue(categories(db, TagType.Theme).isEmpty());
        assertEquals(4, categories(db, TagType.Wallpaper).size());
        db.close();
    }
}
