package com.welrovan.smart.android.diy.themepack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.util.Xml;

import com.welrovan.smart.android.core.utils.ThemeUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A dynamic (downloaded) theme: the folder ThemeUtils.getAppDir(context, "theme")/&lt;name&gt;, whose
 * name starts with "_" (BaseThemeHelper.DIY_THEME_STARTS). It holds:
 * <pre>
 * appfilter.xml   icon rules: &lt;iconback img1="back" img2=".."/&gt;, &lt;iconmask img1=".."/&gt;,
 *                 &lt;iconupon img1=".."/&gt;, &lt;scale factor="0.8"/&gt;, &lt;offsetX factor=".."/&gt;,
 *                 &lt;offsetY factor=".."/&gt;, &lt;light value="true"/&gt;, &lt;wallpaper drawable=".."/&gt;,
 *                 &lt;font typeface=".."/&gt;, &lt;fontwidget typeface=".."/&gt;, &lt;fontwidgetDate typeface=".."/&gt;
 *                 (without it no icon of the theme is used)
 * config.xml      &lt;color name=".." value="#RRGGBB"/&gt; (or #AARRGGBB), &lt;bool name=".." value="true"/&gt;,
 *                 &lt;drawable name=".." value="image"/&gt;, &lt;bitmap name=".." value="image"/&gt;
 * lockscreen.xml  &lt;color name=".." value="#.."/&gt;, &lt;drawable name=".." value="image"/&gt;,
 *                 &lt;bitmap name=".." value="image"/&gt;, &lt;time font=".."/&gt;, &lt;date font=".."/&gt;
 * images/         &lt;image&gt;.png, .jpg or .webp: the images named above, the wallpaper, and the app
 *                 icons named by the launcher's res/xml/appfilter.xml (app_camera, app_phone...)
 * fonts/          the fonts named above
 * </pre>
 */
public class DyThemeHelper extends BaseThemeHelper {

    /**
     * The theme's folder under the app's files dir: <dir>/<name>.
     */
    private final File folder;

    public DyThemeHelper(Context context, String name, String dir) {
        super(context, name);
        folder = new File(ThemeUtils.getAppDir(context, dir), name);
    }

    @Override
    public int getDrawableId(String drawableName) {
        // A file theme has no resource ids; every image comes from the folder.
        return 0;
    }

    @Override
    Bitmap getBitmap(String drawable) {
        // Extensions are tried in this order, the bare name last. The first file that exists
        // decides; if it cannot be decoded, no other extension is tried.
        for (String extension : new String[]{".png", ".jpg", ".webp", ""}) {
            File file = new File(folder, "images/" + drawable + extension);
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    // A read error counts as a missing image.
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public Drawable getDrawable(String drawable) {
        Bitmap bitmap = getBitmap(drawable);
        // Null when the image is missing or cannot be decoded.
        return bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
    }

    @Override
    Typeface getTypeface(String name) {
        File file = new File(folder, "fonts/" + name);
        // Font names are used as given, extension included.
        return file.isFile() ? Typeface.createFromFile(file) : null;
    }

    @Override
    public Drawable getAppIconDrawable(String component) {
        // App icons are images named by their appfilter tag, e.g. images/app_camera.png.
        return getDrawable(component);
    }

    @Override
    public Bitmap getWallpaper(String drawable) {
        return getBitmap(drawable);
    }

    @Override
    public Pair<XmlPullParser, InputStream> parseXml(String xml) {
        // E.g. parseXml("config") opens config.xml in the theme folder.
        return open(new File(folder, xml + ".xml"));
    }

    @Override
    public Pair<XmlPullParser, InputStream> parseDrawableXml(String xml) {
        return open(new File(folder, "images/" + xml + ".xml"));
    }

    /**
     * The caller gets the open stream and must close it. Null when the file is missing or the
     * parser cannot be set up.
     */
    private static Pair<XmlPullParser, InputStream> open(File file) {
        if (!file.isFile()) return null;
        try {
            XmlPullParser xpp = Xml.newPullParser();
            InputStream in = new FileInputStream(file);
            // Theme XML files are read as UTF-8.
            xpp.setInput(in, "UTF-8");
            return new Pair<>(xpp, in);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Bitmap getAppIconBitmap(String drawable) {
        return getBitmap(drawable);
    }
}
