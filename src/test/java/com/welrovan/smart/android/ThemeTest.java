/*
 * Each test writes a theme folder under ThemeUtils.getAppDir(context, "theme"), containing
 * appfilter.xml, config.xml, lockscreen.xml and an images folder. It then selects the folder by
 * name in AppSettings and calls ThemeHelper.init. The first test reads the icons, colours,
 * wallpaper and lock drawables back from a well-formed folder. The second truncates every XML file
 * and checks that the defaults come through. After each test, the theme setting is put back to the
 * system theme.
 */
package com.welrovan.smart.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.welrovan.smart.android.core.utils.ThemeUtils;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.diy.theme.LockInterface;
import com.welrovan.smart.android.diy.themepack.BaseThemeHelper;
import com.welrovan.smart.android.diy.themepack.ThemePack;
import com.welrovan.smart.android.gesture.DesktopGestureListener;
import com.welrovan.smart.android.ob.LocalAppInfo;
import com.welrovan.smart.android.settings.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A dynamic theme folder, applied through AppSettings and ThemeHelper, themes icons, colours and the lock screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ThemeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void systemTheme() {
        AppSettings.get().setString(AppSettings.KEY_THEME, BaseThemeHelper.SYSTEM_THEME);
    }

    @Test
    public void aThemeFolderGivesItsIconsColoursAndLockScreen() throws IOException {
        // appfilter names "back" as the icon background, a 0.5 scale and "wall" as the wallpaper.
        // config and lockscreen each give colours, and lockscreen also maps the drawable "arrow".
        File folder = apply("_red",
                "<resources><iconback img1=\"back\"/><scale factor=\"0.5\"/><wallpaper drawable=\"wall\"/></resources>",
                "<config><color name=\"game_snake\" value=\"#FF00FF00\"/><color name=\"clock_time\" value=\"#FF123456\"/></config>",
                "<lockscreen><color name=\"lock_control_bg\" value=\"#FF112233\"/><drawable name=\"arrow\" value=\"arrow\"/></lockscreen>");
        // Each image is a solid 8×8 PNG, so a single pixel is enough to tell which one was used.
        image(folder, "app_camera", Color.RED);
        image(folder, "back", Color.BLUE);
        image(folder, "arrow", Color.GREEN);
        image(folder, "wall", Color.GRAY);

        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Camera is expected to get the theme's app_camera image; Notes has no image of its own.
        HomeScreenTest.installApp(launcher, HomeScreenTest.CAMERA, "Camera");
        HomeScreenTest.installApp(launcher, HomeScreenTest.NOTES, "Notes");
        launcher.onDrawerGesture(launcher.findViewById(R.id.workspace), DesktopGestureListener.Type.SwipeUp);
        AppDrawer drawer = launcher.findViewById(R.id.app_drawer);
        // Both stay null if an app is missing from the drawer, and the getPixel calls then fail.
        Bitmap camera = null, notes = null;
        for (int i = 0; i < drawer.getCount(); i++) {
            LocalAppInfo app = (LocalAppInfo) drawer.getItemAtPosition(i);
            Bitmap icon = ((BitmapDrawable) app.getIcon()).getBitmap();
            if (app.getComponentName().equals(HomeScreenTest.CAMERA)) camera = icon;
            if (app.getComponentName().equals(HomeScreenTest.NOTES)) notes = icon;
        }
        assertEquals(Color.RED, camera.getPixel(camera.getWidth() / 2, camera.getHeight() / 2));
        // Notes is drawn at scale 0.5 over the blue background, which leaves a quarter of the
        // width free on each side. Pixel (1, 1) therefore lies outside the icon.
        assertEquals(Color.BLUE, notes.getPixel(1, 1)); // the theme's iconback around the scaled-down icon

        ThemePack theme = ThemeHelper.get().getTheme();
        assertEquals(0xFF123456, theme.getColor("clock_time", 0));
        assertEquals(0xFF00FF00, theme.getGameColor().colorSnake);
        // The lock-screen wallpaper is the gray "wall" image that appfilter names.
        assertEquals(Color.GRAY, theme.getWallpaperForLockScreen().getPixel(0, 0));
        LockInterface lock = ThemeHelper.get(context).getLock();
        assertEquals(0xFF112233, lock.getColor("lock_control_bg", 0));
        ImageView arrow = new ImageView(context);
        // lockscreen.xml maps "arrow" to images/arrow.png, so the green theme image is used rather
        // than R.drawable.overlay.
        lock.setImageDrawable(arrow, "arrow", R.drawable.overlay);
        assertEquals(Color.GREEN, ((BitmapDrawable) arrow.getDrawable()).getBitmap().getPixel(0, 0));
        // "lock" is not named in lockscreen.xml, so no drawable is loaded.
        assertNull(lock.loadDrawable("lock"));
    }

    @Test
    public void malformedXmlKeepsTheDefaults() throws IOException {
        // Each file is cut off in the middle of a tag, so none of them parses.
        apply("_broken", "<resources><iconback img1=",
                "<config><color name=\"game_snake\" value=\"#FF00FF00\"",
                "<lockscreen><color name=\"lock_control_bg\" value=");
        ThemePack theme = ThemeHelper.get(context);
        // A colour that was not read returns the caller's default, here 7.
        assertEquals(7, theme.getColor("game_snake", 7));
        // The snake colour matches a pack built for the system theme, not the broken file's value.
        assertEquals(new ThemePack(context, BaseThemeHelper.SYSTEM_THEME).getGameColor().colorSnake,
                theme.getGameColor().colorSnake);
        assertEquals(7, theme.getLock().getColor("lock_control_bg", 7));
    }

    private File apply(String name, String appfilter, String config, String lockscreen) throws IOException {
        // The folder's name is what KEY_THEME is set to below.
        File folder = new File(ThemeUtils.getAppDir(context, "theme"), name);
        new File(folder, "images").mkdirs();
        Files.write(new File(folder, "appfilter.xml").toPath(), appfilter.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "config.xml").toPath(), config.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "lockscreen.xml").toPath(), lockscreen.getBytes(StandardCharsets.UTF_8));
        // The setting and the files are in place before ThemeHelper.init runs.
        AppSettings.get().setString(AppSettings.KEY_THEME, name);
        ThemeHelper.init(context);
        return folder;
    }

    private static void image(File folder, String name, int color) throws IOException {
        // A PNG is lossless, so the colour read back matches the one erased in.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "images/" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
